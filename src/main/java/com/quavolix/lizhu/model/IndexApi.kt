/*
 * Declares two Retrofit POST endpoints. One has no body and fetches home-page data. The other
 * form-encodes an article id to fetch a post's details. Each returns an RxJava Observable.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.ArticleDetailsEntity
import com.quavolix.lizhu.entity.IndexEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IndexApi {
    /**
     * 首页数据
     */
    @POST("recruitment/job/indexData")
    fun getHomeData(): Observable<IndexEntity>

    /**
     * 获取帖子详情
     */
    @POST("article/article/postDetail")
    @FormUrlEncoded
    fun getPostDetail(@Field("id") id: String): Observable<ArticleDetailsEntity>
}
