/*
 * Changes the account's mobile number using a code, through the loginApi inherited from
 * GetCodePresenter, which also offers getCode.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.utils.RxJavaUtils

class ChangePhonePresenter(private val httpObserver: HttpObserver) : GetCodePresenter(httpObserver), IChangePhonePresenter {

    override fun changePhone(mobile: String, code: String) {
        RxJavaUtils.subscribe(
            loginApi.changePhone(
                mobile,
                code
            ),httpObserver,"user/login/editMobile"
        )
    }
}
