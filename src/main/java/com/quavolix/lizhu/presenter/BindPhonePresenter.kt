/*
 * Adds phone binding to the code calls inherited from GetCodePresenter and reuses its loginApi.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindPhonePresenter(private val httpObserver: HttpObserver) : GetCodePresenter(httpObserver),
    IBindPhonePresenter {
    override fun bindPhone() {
        // Subscribed directly instead of through RxJavaUtils, so no tag is attached; it runs on io
        // and is delivered on the main thread.
        loginApi.bindPhone("13800000000","123456")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(httpObserver)
    }

}
