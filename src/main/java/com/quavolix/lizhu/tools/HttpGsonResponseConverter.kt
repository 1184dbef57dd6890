/*
 * Converts a Retrofit response body to the requested type and treats the server's status code as
 * part of the result.
 */
package com.quavolix.lizhu.tools

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.utils.StringAdapterFactory

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

class HttpGsonResponseConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {


        // string() consumes the body, so the text is kept here and used for both parses.
        val response = value.string()


        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapterFactory(StringAdapterFactory())
        val builderGson = gsonBuilder.create()
        val entity = builderGson.fromJson(response, BaseEntity::class.java)
        // Any code other than OK (1) throws with the server's msg. Only a successful payload is
        // parsed into the target type.
        if (entity.code != OK) {
            throw Throwable(entity.msg)
        }
        return builderGson.fromJson(response, type)
    }

    companion object {

        const val OK = 1
    }
}
