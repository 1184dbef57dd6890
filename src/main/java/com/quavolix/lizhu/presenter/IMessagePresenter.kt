/*
 * Contract for message list, unread count and batch read or delete, where ids travel as one
 * string.
 */
package com.quavolix.lizhu.presenter

interface IMessagePresenter {
    //获取未读消息数量
    fun getUnreadCount()
    //标记为已读
    fun setMessageAsRead(ids:String)
    //删除消息
    fun deleteMessage(ids:String)
    //获取消息列表
    fun getMessageList()
}
