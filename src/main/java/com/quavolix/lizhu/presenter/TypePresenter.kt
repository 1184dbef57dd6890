/*
 * Fetches the type list through PostApi on each getTypeList call and reports the result to the
 * HttpObserver given at construction.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**任职类型
 */
class TypePresenter(private val observer: HttpObserver) : ITypePresenter {
    private val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
    override fun getTypeList() {
        RxJavaUtils.subscribe(postApi.getTypeList(), observer, "posts/posts/PostsType")
    }
}
