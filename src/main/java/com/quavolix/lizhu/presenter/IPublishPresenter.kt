/*
 * Contract for the published post list and deleting one post by id.
 */
package com.quavolix.lizhu.presenter

interface IPublishPresenter {
    //获取发布职位列表
    fun getPublishList()
    //删除职位
    fun deletePost(id: String)
}
