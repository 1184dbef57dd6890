/*
 * Submits edited user-info fields as a string map through InfoApi and passes the response to the
 * caller's HttpObserver.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class ChangeInfoPresenter(private val httpObserver: HttpObserver) : IChangeInfoPresenter {

    /**
     * The !! throws at construction if RetrofitUtils.instance is null.
     */
    private val infoApi = RetrofitUtils.instance!!.create(InfoApi::class.java)
    /**
     * The map goes to InfoApi unchanged, tagged user/user/editInfo.
     */
    override fun changeUserInfo(fields: Map<String, String>) {
        RxJavaUtils.subscribe(infoApi.changeUserInfo(fields),httpObserver,"user/user/editInfo")
    }
}
