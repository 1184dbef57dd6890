/*
 * Adds registration to GetCodePresenter and reuses its loginApi; the first argument sent to
 * register is always the fixed string "android".
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.utils.RxJavaUtils

/**注册
 */
class RegisterPresenter(private val httpObserver: HttpObserver) :
    GetCodePresenter(httpObserver), IRegisterPresenter {

    override fun register(phone: String, code: String, password: String) {
        RxJavaUtils.subscribe(
            loginApi.register("android", phone, code, password),
            httpObserver,
            "user/login/doRegister"
        )
    }
}
