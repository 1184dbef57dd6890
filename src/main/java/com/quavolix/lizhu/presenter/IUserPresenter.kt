/*
 * Contract for user info, an avatar upload given as a string and recommendations.
 */
package com.quavolix.lizhu.presenter

interface IUserPresenter {
    //获取个人信息
    fun getUserInfo()
    //更新头像
    fun uploadAvatar(imgFile:String)
    //获取推荐职位
    fun getRecommendList()
}
