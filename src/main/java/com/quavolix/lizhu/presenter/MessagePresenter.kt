/*
 * Each message operation maps to one InfoApi call, passed to RxJavaUtils.subscribe with the shared
 * observer and its own tag, so one observer can tell responses apart. The class is open, and
 * HomePresenter and MinePresenter inherit all four calls.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

open class MessagePresenter(private val httpObserver: HttpObserver) : IMessagePresenter {
    private val infoApi=RetrofitUtils.instance!!.create(InfoApi::class.java)
    override fun getUnreadCount() {
        RxJavaUtils.subscribe(infoApi.getUnreadCount(),httpObserver,"message/Message/getNotReadCount")
    }

    /**
     * ids goes through unchanged as one string, so joining several ids is left to the caller.
     */
    override fun deleteMessage(ids: String) {
        RxJavaUtils.subscribe(infoApi.deleteMessage(ids),httpObserver,"message/Message/delAll")
    }

    override fun getMessageList() {
        RxJavaUtils.subscribe(infoApi.getMessageList(),httpObserver,"message/Message/index")
    }

    override fun setMessageAsRead(ids: String) {
        RxJavaUtils.subscribe(infoApi.setMessageAsRead(ids),httpObserver,"message/Message/readAll")
    }
}
