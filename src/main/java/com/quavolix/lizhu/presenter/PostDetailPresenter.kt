/*
 * Fetches a post's detail and submits a day-post application, building the application here as
 * multipart form parts so callers pass only plain strings.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils
import okhttp3.MultipartBody

class PostDetailPresenter(private val httpObserver: HttpObserver) : IPostDetailPresenter {
    private val postApi=RetrofitUtils.instance!!.create(PostApi::class.java)
    override fun getPostDetail(id: String) {
        RxJavaUtils.subscribe(postApi.getPostDetail(id),httpObserver,"recruitment/job/JobInfo")
    }

    override fun applyDayPost(recruitId: String,name:String,phone: String) {
        // Only parts() of the built body is sent, so the builder's content type is dropped while
        // each part keeps its form-data field name; build() needs at least one part, which the
        // three adds below always supply.
        val bodyBuilder=MultipartBody.Builder()
        bodyBuilder.addFormDataPart("recruit_id",recruitId)
        bodyBuilder.addFormDataPart("phone",phone)
        bodyBuilder.addFormDataPart("name",name)
        RxJavaUtils.subscribe(postApi.applyPost(bodyBuilder.build().parts()),httpObserver,"recruitment/UserApply/Apply")
    }
}
