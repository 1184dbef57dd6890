/*
 * Declares Retrofit endpoints for the user's profile, application records, deleting applications,
 * avatar upload and the recommended-users list. Each is a POST returning an RxJava Observable.
 * uploadAvatar sends a single multipart part; the other calls are form-encoded or have no body.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.AvatarEntity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.CastRecordEntity
import com.quavolix.lizhu.entity.EmployEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.entity.RecommendEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * getApplyRecordList takes no id. getCVCastRecordList narrows the records to one recruitment
 * through recruit_id and parses them as a CastRecordEntity.
 */
interface UserApi {
    /**
     * 获取个人信息
     */
    @POST("user/user/userBase")
    fun getUserInfo(): Observable<InfoEntity>

    /**
     * 获取用户投递记录列表
     */
    @POST("recruitment/UserApply/ApplyListByUser")
    fun getApplyRecordList(): Observable<EmployEntity>

    /**
     * 获取招聘投递记录列表
     */
    @POST("recruitment/UserApply/ApplyList")
    @FormUrlEncoded
    fun getCVCastRecordList(@Field("recruit_id") id: String): Observable<CastRecordEntity>
    /**
     * Posts to the same path as getApplyRecordList but parses the reply only as a BaseEntity.
     */
    @POST("recruitment/UserApply/ApplyListByUser")
    fun getCastRecordList(): Observable<BaseEntity>

    /**
     * 删除投递
     */
    @POST("http://api.example/UrlConstantapi/newly_added/index/DelePosition")
    @FormUrlEncoded
    fun getDeleteRecordList(@Field("recruit_id") id: String): Observable<BaseEntity>
    /**
     * Sends both the application id and user_id as form fields.
     */
    @POST("api/recruitment/userApply/delApply")
    @FormUrlEncoded
    fun getDelApply(@Field("id") id: String,@Field("user_id") user_id: String): Observable<BaseEntity>

    /**
     * 上传头像
     */
    @POST("user/user/doHeadimg")
    @Multipart
    fun uploadAvatar(@Part avatar: MultipartBody.Part): Observable<AvatarEntity>

    /**
     * 获取帐户推荐用户列表
     */
    @POST("user/user/getChildrenList")
    fun getRecommendList(): Observable<RecommendEntity>
}
