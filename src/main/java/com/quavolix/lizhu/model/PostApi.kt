/*
 * Declares Retrofit endpoints for job posts: lookup lists of types, regions and form data, plus
 * listing, detail, publishing, editing, deleting, applying and removing an image. Each is a POST
 * returning an RxJava Observable. addPost, editPost and applyPost are multipart and take a part
 * list that the caller assembles with text fields and files. The other calls are form-encoded or
 * have no body.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DeleteImgEntity
import com.quavolix.lizhu.entity.EmployEntity
import com.quavolix.lizhu.entity.PostDataEntity
import com.quavolix.lizhu.entity.PostDetailEntity
import com.quavolix.lizhu.entity.PostEntity
import com.quavolix.lizhu.entity.PostTypeEntity
import com.quavolix.lizhu.entity.RegionEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * getPostDetail and deletePost both identify a post by a form field named id. getPostList filters
 * by the posts_type string.
 */
interface PostApi {
    /**
     * 获取招聘类型列表
     */
    @POST("posts/posts/PostsType")
    fun getTypeList(): Observable<PostTypeEntity>

    /**
     * 获取地区列表
     */
    @POST("region/region/alldistrict")
    fun getRegionList(): Observable<RegionEntity>

    /**
     * 获取招聘所需数据
     */
    @POST("posts/posts/JobData")
    fun getPostData(): Observable<PostDataEntity>

    /**
     * 获取招聘信息列表
     */
    @POST("posts/posts/PostsList")
    @FormUrlEncoded
    fun getPostList(@Field("posts_type") type: String): Observable<PostEntity>

    /**
     * 获取我发布的招聘列表
     */
    @POST("recruitment/job/my")
    fun getPublishList(): Observable<EmployEntity>

    /**
     * 获取招聘详情
     */
    @POST("recruitment/job/JobInfo")
    @FormUrlEncoded
    fun getPostDetail(@Field("id") id: String): Observable<PostDetailEntity>

    /**
     * 删除招聘信息
     */
    @POST("recruitment/job/deleteJob")
    @FormUrlEncoded
    fun deletePost(@Field("id") id: String): Observable<BaseEntity>

    /**
     * 添加招聘
     */
    @Multipart
    @POST("recruitment/job/addJob")
    fun addPost(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>

    /**
     * 编辑招聘
     */
    @Multipart
    @POST("recruitment/job/updateJob")
    fun editPost(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>

    /**
     * Multipart like addPost, so an application can carry file parts alongside its text fields.
     */
    @POST("recruitment/UserApply/Apply")
    @Multipart
    fun applyPost(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>

    /**
     * Sends three form fields: the record id, a types string and the img value. The reply is
     * parsed as a DeleteImgEntity rather than a BaseEntity.
     */
    @POST("recruitment/job/deleteImg")
    @FormUrlEncoded
    fun deleteImg(@Field("id") id: String,@Field("types") types: String,@Field("img") img: String): Observable<DeleteImgEntity>
}
