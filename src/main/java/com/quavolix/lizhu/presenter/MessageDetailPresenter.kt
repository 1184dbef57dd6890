/*
 * Fetches one message's detail by id through its own InfoApi client, passing the call, the given
 * observer and a tag to RxJavaUtils.subscribe.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class MessageDetailPresenter(private val httpObserver: HttpObserver) : IMessageDetailPresenter {
   /**
    * Created at construction; !! throws if RetrofitUtils.instance is still null then.
    */
   private val infoApi=RetrofitUtils.instance!!.create(InfoApi::class.java)
    override fun getMessageDetail(id: String) {
        RxJavaUtils.subscribe(infoApi.getMessageDetail(id),httpObserver,"message/Message/info")
    }
}
