/*
 * Runs request Observables on the IO scheduler and delivers their results to the observer on the
 * Android main thread. It also wraps a file as a JPEG multipart form part.
 */
package com.quavolix.lizhu.utils

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.BaseEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object RxJavaUtils {

    fun subscribe(observable: Observable<out BaseEntity>, observer: HttpObserver, tag: String) {
        // The tag is set on the IO thread before observeOn, so the observer sees it on every
        // emitted entity.
        observable.subscribeOn(Schedulers.io())
            .doOnNext { it.tag = tag }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    //创建picture的body
    fun partReq(param: String, filePath: String): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            param, filePath, RequestBody.create(MediaType.parse(FORMAT_JPEG), File(filePath))
        )
    }

    private const val FORMAT_JPEG = "image/jpeg"
}
