/*
 * Adds both login calls on top of the GetCodePresenter base, reusing its loginApi and the same
 * observer, so code and login responses reach one observer.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.utils.RxJavaUtils

class LoginPresenter(private val httpObserver: HttpObserver) : GetCodePresenter(httpObserver),ILoginPresenter  {
    override fun passwordLogin(mobile: String, password: String) {
        // Both login calls send the fixed literal "android" ahead of the credentials.
        RxJavaUtils.subscribe(loginApi.passwordLogin("android",mobile,password),httpObserver,"user/login/validateCodeLogin")
    }

    override fun login(mobile: String,code: String) {
        RxJavaUtils.subscribe(loginApi.login("android",mobile,code),httpObserver, "user/login/doLogin")
    }
}
