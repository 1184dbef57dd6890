/*
 * Sends the logout request through its own LoginApi client and hands it to RxJavaUtils.subscribe
 * with the given observer and a tag string.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.LoginApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class LogoutPresenter(private val httpObserver: HttpObserver) : ILogoutPresenter {
    /**
     * Created at construction; !! throws if RetrofitUtils.instance is still null then.
     */
    private val loginApi=RetrofitUtils.instance!!.create(LoginApi::class.java)
    override fun logout() {
        RxJavaUtils.subscribe(loginApi.logout(),httpObserver, "user/user/logoutForApp")
    }
}
