/*
 * Requests the post list for a given type string and reports it to the caller's HttpObserver under
 * the tag posts/posts/PostsList.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class ChoosePostPresenter(private val httpObserver: HttpObserver) : IChoosePostPresenter {

    private val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
    override fun getPostList(type: String) {
        RxJavaUtils.subscribe(postApi.getPostList(type),httpObserver,"posts/posts/PostsList")
    }
}
