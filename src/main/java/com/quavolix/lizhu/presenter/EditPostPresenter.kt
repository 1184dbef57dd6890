/*
 * Handles post editing: loading job data, adding and updating posts from multipart parts, and
 * deleting an image, all reported to the HttpObserver given at construction.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.DeleteImgEntity
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class EditPostPresenter(private val httpObserver: HttpObserver) : IEditPostPresenter {

    private val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
    override fun getJobData() {
        RxJavaUtils.subscribe(postApi.getPostData(),httpObserver,"posts/posts/JobData")
    }

    override fun addPost(partList: List<MultipartBody.Part>) {
        RxJavaUtils.subscribe(postApi.addPost(partList),httpObserver,"recruitment/job/addJob")
    }

    override fun editPost(partList: List<MultipartBody.Part>) {
        RxJavaUtils.subscribe(postApi.editPost(partList),httpObserver,"recruitment/job/updateJob")
    }

    override fun deleteImg(id: String, types: String, img: String, position: Int) {
        // Subscribed directly instead of through RxJavaUtils, so doOnNext can stamp the entity on
        // the io thread before it is delivered on the main thread.
        postApi.deleteImg(id, types, img).subscribeOn(Schedulers.io()).doOnNext { t: DeleteImgEntity
            ->t.run {
                // position and types are copied from the arguments so the observer can link the
                // response back to the image it came from.
                this.position=position
                this.types=types
                this.tag="recruitment/job/deleteImg"
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(httpObserver)
    }
}
