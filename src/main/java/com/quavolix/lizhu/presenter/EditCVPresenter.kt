/*
 * Sends CV creation, CV edits and post applications as lists of multipart parts, each tagged with
 * its own path string and reported to the one HttpObserver.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.CVApi
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

import okhttp3.MultipartBody

class EditCVPresenter(private val httpObserver: HttpObserver) : IEditCVPresenter {


    private val cvApi = RetrofitUtils.instance!!.create(CVApi::class.java)
    override fun addCV(parts: List<MultipartBody.Part>) {
        RxJavaUtils.subscribe(
            cvApi.addCV(parts),
            httpObserver,
            "recruitment/talents/addTalents"
        )
    }

    override fun editCV(parts: List<MultipartBody.Part>) {
        RxJavaUtils.subscribe(
            cvApi.editCV(parts),
            httpObserver,
            "recruitment/talents/updateTalents"
        )
    }

    override fun applyPost(parts: List<MultipartBody.Part>) {
        // Unlike cvApi, this PostApi client is created on every applyPost call, so the !! is
        // checked then and not at construction.
        val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
        RxJavaUtils.subscribe(
            postApi.applyPost(parts),
            httpObserver,
            "recruitment/UserApply/Apply"
        )
    }
}
