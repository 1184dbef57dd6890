/*
 * Declares Retrofit endpoints to download, fetch, create and edit a résumé. Each returns an RxJava
 * Observable that emits the parsed reply after the request runs. Form-encoded calls send single
 * named fields. Multipart calls take a list of parts the caller has already built, so field names
 * and file parts are set by the caller.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.CVEntity
import com.quavolix.lizhu.entity.DownEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CVApi {
    /**
     * 下载简历
     */
    @FormUrlEncoded
    @POST("recruitment/talents/downLoadTalents_new")
    fun downloadCV(@Field("user_id") id: String): Observable<ResponseBody>

    /**
     * Unlike downloadCV, this posts talents_id rather than user_id and parses the reply into a
     * DownEntity instead of handing back the raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("recruitment/talents/downLoadTalents")
    fun downloadCVNew(@Field("talents_id") talents_id: String): Observable<DownEntity>

    /**
     * 获取简历信息（详情）
     */
    @POST("recruitment/talents/talentsInfo")
    fun getCVInfo(): Observable<CVEntity>

    /**
     * 添加简历
     */
    @Multipart
    @POST("recruitment/talents/addTalents")
    fun addCV(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>

    /**
     * 编辑简历
     */
    @Multipart
    @POST("recruitment/talents/updateTalents")
    fun editCV(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>
}
