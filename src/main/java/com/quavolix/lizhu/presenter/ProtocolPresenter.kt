package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**注册协议
 */
class ProtocolPresenter(private val httpObserver: HttpObserver) : IProtocolPresenter {
    /**
     * RetrofitUtils.instance is asserted non-null, so a null instance throws NullPointerException
     * when this presenter is constructed.
     */
    private val infoApi = RetrofitUtils.instance!!.create(InfoApi::class.java)
    override fun getProtocol() {
        RxJavaUtils.subscribe(
            infoApi.getProtocol(), httpObserver, "article/article/registProtocol"
        )
    }
}
