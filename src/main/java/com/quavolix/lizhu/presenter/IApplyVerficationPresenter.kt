/*
 * Contract taking the verification form already split into multipart parts.
 */
package com.quavolix.lizhu.presenter

import okhttp3.MultipartBody

interface IApplyVerficationPresenter {
    //报名验证
    fun applyVerify(parts:List<MultipartBody.Part>)
}
