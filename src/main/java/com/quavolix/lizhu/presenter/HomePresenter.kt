/*
 * Home data and a post detail become IndexApi calls handed to RxJavaUtils.subscribe with one
 * observer, which the MessagePresenter base also receives, so home and message responses reach the
 * same observer, told apart by tag.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.IndexApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class HomePresenter(private val httpObserver: HttpObserver) : MessagePresenter(httpObserver),IHomePresenter{
    /**
     * Built at construction; the !! throws NullPointerException if RetrofitUtils.instance is still
     * null then.
     */
    private val homeApi=RetrofitUtils.instance!!.create(IndexApi::class.java)
    override fun getHomeData() {
        RxJavaUtils.subscribe(homeApi.getHomeData(),httpObserver,"recruitment/job/indexData")
    }

    override fun getPostDetail(id: String) {
        RxJavaUtils.subscribe(homeApi.getPostDetail(id),httpObserver, "article/article/postDetail")
    }
}
