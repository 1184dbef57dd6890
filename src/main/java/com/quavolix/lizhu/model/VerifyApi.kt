/*
 * Submits a real-name verification request as a caller-built multipart part list through Retrofit.
 * It returns an RxJava Observable of a BaseEntity.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.BaseEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface VerifyApi {
    /**
     * 申请实名认证
     */
    @POST("user/user/authentication")
    @Multipart
    fun applyVerify(@Part partList: List<MultipartBody.Part>): Observable<BaseEntity>
}
