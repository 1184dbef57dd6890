/*
 * Contract for reading, editing and adding job data; edits and additions arrive as multipart
 * parts, and image deletion also carries a list position.
 */
package com.quavolix.lizhu.presenter

import okhttp3.MultipartBody

interface IEditPostPresenter {
    //获取职位信息
    fun getJobData()
    //修改职位信息
    fun editPost(partList:List<MultipartBody.Part>)
    //增加职位信息
    fun addPost(partList:List<MultipartBody.Part>)
    //删除职位照片
    fun deleteImg(id:String,types:String,img:String,position:Int)
}
