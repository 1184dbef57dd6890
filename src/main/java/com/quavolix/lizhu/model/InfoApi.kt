/*
 * Declares Retrofit endpoints for the registration protocol, feedback, the message inbox and
 * profile edits. All are POSTs, and each returns an RxJava Observable of a parsed entity. Calls
 * without parameters send no body; the rest are form-encoded.
 */
package com.quavolix.lizhu.model

import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.MessageDetailEntity
import com.quavolix.lizhu.entity.MessageEntity
import com.quavolix.lizhu.entity.ProtocolEntity
import com.quavolix.lizhu.entity.UnreadEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * setMessageAsRead and deleteMessage each send one ids field as a single string, so the caller
 * builds that string. changeUserInfo sends every map entry as its own form field, so only the keys
 * present in the map are submitted.
 */
interface InfoApi {
    /**
     * 获取协议
     */
    @POST("article/article/registProtocol")
    fun getProtocol(): Observable<ProtocolEntity>

    /**
     * 提交反馈
     */
    @POST("feedback/feedback/do_feedback")
    @FormUrlEncoded
    fun commitFeedback(@Field("type") type: String, @Field("content") content: String): Observable<BaseEntity>

    /**
     * 获取消息列表
     */
    @POST("message/Message/index")
    fun getMessageList(): Observable<MessageEntity>

    /**
     * 获取消息详情
     */
    @POST("message/Message/info")
    @FormUrlEncoded
    fun getMessageDetail(@Field("id") id: String): Observable<MessageDetailEntity>

    /**
     * 获取未读消息数
     */
    @POST("message/Message/getNotReadCount")
    fun getUnreadCount(): Observable<UnreadEntity>

    /**
     * 将消息设置为已读
     */
    @POST("message/Message/readAll")
    @FormUrlEncoded
    fun setMessageAsRead(@Field("ids") id: String): Observable<BaseEntity>

    /**
     * 删除消息
     */
    @POST("message/Message/delAll")
    @FormUrlEncoded
    fun deleteMessage(@Field("ids") id: String): Observable<BaseEntity>

    /**
     * 修改个人信息
     */
    @POST("user/user/editInfo")
    @FormUrlEncoded
    fun changeUserInfo(@FieldMap fields: Map<String, String>): Observable<BaseEntity>
}
