/*
 * Requests and checks SMS codes through one LoginApi client, with each call tagged by its own path
 * for the HttpObserver; subclasses reuse both the client and these calls.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.LoginApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

open class GetCodePresenter(private val httpObserver: HttpObserver) : IGetCodePresenter {

    /**
     * Protected so that BindPhonePresenter and ChangePhonePresenter send their requests through
     * this same client.
     */
    protected val loginApi: LoginApi = RetrofitUtils.instance!!.create(LoginApi::class.java)

    override fun getCode(mobile: String) {
        RxJavaUtils.subscribe(loginApi.getCode(mobile),httpObserver,"sms/sms/getCode")
    }

    override fun getCodeByUser(mobile: String) {
        RxJavaUtils.subscribe(loginApi.getCodeByUser(mobile),httpObserver,"sms/sms/getCodeByUser")
    }

    override fun verifyCode(mobile: String, code: String) {
        RxJavaUtils.subscribe(loginApi.verifyCode(mobile, code,"1"),httpObserver,"sms/sms/checkVerificationCode")
    }
}
