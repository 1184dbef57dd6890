/*
 * Declares Retrofit endpoints for SMS codes, registration, code or password login, password reset,
 * logout and changing the mobile number. All are form-encoded or bodiless POSTs returning RxJava
 * Observables. A code is requested with getCode or getCodeByUser. The caller then passes it as
 * verification_code, together with the mobile, to verifyCode, register, login, resetPassword or
 * changePhone.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.LoginEntity
import com.quavolix.lizhu.entity.RegisterEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    @POST("sms/sms/getCode")
    @FormUrlEncoded
    fun getCode(@Field("mobile") mobile: String): Observable<BaseEntity>

    /**
     * All three values go out as plain strings, including noClear, so the caller supplies it
     * already formatted.
     */
    @POST("sms/sms/checkVerificationCode")
    @FormUrlEncoded
    fun verifyCode(@Field("mobile") mobile: String,
                   @Field("verification_code") code: String,
                   @Field("noclear") noClear: String): Observable<BaseEntity>

    /**
     * register sends device_type, mobile, code and password in one request and parses the reply as
     * a RegisterEntity.
     */
    @POST("user/login/doRegister")
    @FormUrlEncoded
    fun register(@Field("device_type") deviceType: String,
                 @Field("mobile") mobile: String,
                 @Field("verification_code") code: String,
                 @Field("password") password: String): Observable<RegisterEntity>

    /**
     * login sends the SMS code where passwordLogin sends a password. Both begin with device_type
     * and return a LoginEntity.
     */
    @POST("user/login/validateCodeLogin")
    @FormUrlEncoded
    fun login(@Field("device_type") deviceType: String,
              @Field("mobile") mobile: String,
              @Field("verification_code") code: String): Observable<LoginEntity>

    @POST("user/login/doLogin")
    @FormUrlEncoded
    fun passwordLogin(@Field("device_type") deviceType: String,
                      @Field("mobile") mobile: String,
                      @Field("password") password: String): Observable<LoginEntity>

    @POST("")
    @FormUrlEncoded
    fun bindPhone(@Field("content") sessionId: String,
                       @Field("verification_code") code: String): Observable<BaseEntity>

    /**
     * Mobile, code and the new password travel together in a single request.
     */
    @POST("user/login/passwordReset")
    @FormUrlEncoded
    fun resetPassword(@Field("mobile") mobile: String,
                      @Field("verification_code") code: String,
                      @Field("password") password: String): Observable<BaseEntity>

    /**
     * Takes no parameters, so the POST carries no body.
     */
    @POST("user/user/logoutForApp")
    fun logout(): Observable<BaseEntity>

    /**
     * Sends the same mobile field as getCode but to a different path.
     */
    @POST("sms/sms/getCodeByUser")
    @FormUrlEncoded
    fun getCodeByUser(@Field("mobile") mobile: String): Observable<BaseEntity>

    /**
     * Sends the mobile to switch to along with its verification code.
     */
    @POST("user/login/editMobile")
    @FormUrlEncoded
    fun changePhone(@Field("mobile") mobile: String,
                    @Field("verification_code") code: String): Observable<BaseEntity>
}
