/*
 * Sends a verification request made of multipart parts and reports the result to the HttpObserver
 * given at construction.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.VerifyApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

import okhttp3.MultipartBody

class ApplyVerficationPresenter(private val httpObserver: HttpObserver) : IApplyVerficationPresenter{

    /**
     * Created once per presenter; the !! throws during construction if RetrofitUtils.instance is
     * null.
     */
    private val verifyApi = RetrofitUtils.instance!!.create(VerifyApi::class.java)
    /**
     * The parts list is passed on unchanged. The result is tagged user/user/authentication.
     */
    override fun applyVerify(parts: List<MultipartBody.Part>) {
        RxJavaUtils.subscribe(verifyApi.applyVerify(parts),httpObserver,"user/user/authentication")
    }
}
