/*
 * Adds password reset to GetCodePresenter, sending phone, code and new password through the
 * inherited loginApi, with the result going to the shared httpObserver.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.utils.RxJavaUtils

/**重置密码
 */
class ResetPasswordPresenter(private val httpObserver: HttpObserver) : GetCodePresenter(httpObserver),
    IResetPasswordPresenter {
    override fun resetPassword(phone: String, code: String, password: String) {
        RxJavaUtils.subscribe(
            loginApi.resetPassword(phone, code, password),
            httpObserver,
            "user/login/passwordReset"
        )
    }
}
