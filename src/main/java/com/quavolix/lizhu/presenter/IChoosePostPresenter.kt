/*
 * Contract for fetching the post list of one type, passed as a string.
 */
package com.quavolix.lizhu.presenter

interface IChoosePostPresenter {
    //获取职位列表
    fun getPostList(type:String)
}
