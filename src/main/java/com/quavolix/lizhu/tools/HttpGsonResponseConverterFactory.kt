/*
 * Connects HttpGsonResponseConverter to Retrofit and hands that converter to every response body
 * type, whatever its annotations.
 */
package com.quavolix.lizhu.tools

import com.google.gson.Gson

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class HttpGsonResponseConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // This never returns null, so Retrofit uses this converter for every response type this
        // factory is asked about.
        return HttpGsonResponseConverter<Any>(gson, type)
    }

    companion object {

        /**
         * Uses a new default Gson instance.
         */
        fun create(): HttpGsonResponseConverterFactory {
            return create(Gson())
        }


        fun create(gson: Gson): HttpGsonResponseConverterFactory {
            return HttpGsonResponseConverterFactory(gson)
        }
    }
}
