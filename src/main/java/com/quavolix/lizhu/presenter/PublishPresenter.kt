/*
 * Fetches the publish list and deletes a post by id; both calls go through RxJavaUtils.subscribe
 * with the one shared httpObserver and are told apart only by the path string passed with each.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**我的发布
 */
class PublishPresenter(private val httpObserver: HttpObserver) : IPublishPresenter {
    private val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
    override fun getPublishList() {
        RxJavaUtils.subscribe(postApi.getPublishList(), httpObserver, "recruitment/job/my")
    }

    override fun deletePost(id: String) {
        RxJavaUtils.subscribe(postApi.deletePost(id), httpObserver, "recruitment/job/deleteJob")
    }
}
