/*
 * Rewrites every outgoing request body to add a debug flag and, when userId is not empty, the user
 * id, then sends the request as POST. Multipart bodies keep their type and parts and get the
 * fields added at the end. Any other body becomes a form with the added fields first, followed by
 * the original form pairs.
 */
package com.quavolix.lizhu.tools

import com.quavolix.BaseApplication

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response

class SignInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body()
        val newBody: RequestBody
        if (body is MultipartBody) {
            val multipartBuilder = MultipartBody.Builder().setType(body.type())
            for (part in body.parts()) {
                multipartBuilder.addPart(part)
            }
            multipartBuilder.addFormDataPart("debug", DEBUG)
            if (BaseApplication.userId.isNotEmpty()) multipartBuilder.addFormDataPart("user_id", BaseApplication.userId)
            newBody = multipartBuilder.build()
        } else {
            // A null body or any body that is neither form nor multipart is replaced by a form
            // that holds only the added fields.
            val formBuilder = FormBody.Builder().add("debug", DEBUG)
            if (BaseApplication.userId.isNotEmpty()) formBuilder.add("user_id", BaseApplication.userId)

            if (body is FormBody) {
                for (i in 0 until body.size()) {
                    formBuilder.add(body.name(i), body.value(i))
                }
            }
            newBody = formBuilder.build()
        }

        val requestBuilder = request
                .newBuilder()
                .url(request.url())
                .post(newBody)
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val DEBUG = "1"
    }
}
