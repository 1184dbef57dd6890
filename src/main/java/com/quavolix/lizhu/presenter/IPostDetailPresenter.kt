/*
 * Contract for a post's detail and applying by recruit id, name and phone.
 */
package com.quavolix.lizhu.presenter

interface IPostDetailPresenter {
    //获取职位详情
    fun getPostDetail(id:String)

    //报名
    fun applyDayPost(recruitId: String,name: String,phone: String)
}
