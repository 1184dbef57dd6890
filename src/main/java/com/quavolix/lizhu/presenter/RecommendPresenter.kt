/*
 * Requests the recommend list through UserApi and routes it via RxJavaUtils.subscribe to
 * httpObserver; UserPresenter.getRecommendList makes the same call with the same path string.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.UserApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**推荐岗列表
 */
class RecommendPresenter(private val httpObserver: HttpObserver) : IRecommendPresenter {
    private val userApi = RetrofitUtils.instance!!.create(UserApi::class.java)
    override fun getRecommendList() {
        RxJavaUtils.subscribe(
            userApi.getRecommendList(), httpObserver, "user/user/getChildrenList"
        )
    }
}
