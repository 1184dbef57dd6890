/*
 * Contract whose three calls each take the form as prebuilt multipart parts, so callers build the
 * body themselves.
 */
package com.quavolix.lizhu.presenter

import okhttp3.MultipartBody

interface IEditCVPresenter {
        fun editCV(parts:List<MultipartBody.Part>)

        fun addCV(parts: List<MultipartBody.Part>)
        //报名
        fun applyPost(parts: List<MultipartBody.Part>)

}
