/*
 * Builds and caches three Retrofit clients that share one request setup: 30-second read, connect
 * and write timeouts, a pool of up to 32 idle connections kept for 5 minutes, a logging
 * interceptor and a SignInterceptor. The getters instance, instanceV and instanceN differ only in
 * base URL and converter. The first two point at host plus "api.php/" and instanceN at the host
 * root, and only instance uses HttpGsonResponseConverterFactory. Each getter builds its Retrofit
 * at most once under a lock on the RetrofitUtils class, and later calls return the cached object.
 */
package com.quavolix.lizhu.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import com.quavolix.BaseApplication
import com.quavolix.lizhu.tools.HttpGsonResponseConverterFactory
import com.quavolix.lizhu.tools.SignInterceptor
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitUtils {
    @Volatile
    var retrofit: Retrofit? = null

    var retrofitV: Retrofit? = null

    var retrofitN: Retrofit? = null

    /**
     * The API host, from the system property lizhu.api.host (tests point it at a local server).
     */
    private val host: String
        get() = System.getProperty("lizhu.api.host", "http://api.example/")

    /**
     * This is a getter, not a stored value, so every read builds a new OkHttpClient and each of
     * the three Retrofit objects gets its own client and connection pool.
     */
    private val okHttpClient: OkHttpClient
        get() {
            val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                //打印retrofit日志
                if (message.length > 4000) {

                    // Messages longer than 4000 chars are logged in 4000-char pieces whose tag
                    // carries the offset; a 9000-char body gives pieces at 0, 4000 and 8000, the
                    // last holding 1000 chars.
                    var i = 0

                    while (i < message.length) {
                        if (i + 4000 < message.length)
                            Log.i("http请求参数" + i, message.substring(i, i + 4000))
                        else
                            Log.i("http请求参数" + i, message.substring(i, message.length))
                        i += 4000
                    }

                } else {
                    Log.i("resinfo", message)
                }
            })
            // Bodies carry passwords, tokens and user data, so only a debuggable build logs them.
            interceptor.level = if (BaseApplication.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
                HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

            val okHttpClientBuilder = OkHttpClient.Builder()
            //设置超时
            okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)

            okHttpClientBuilder.connectionPool(ConnectionPool(32, 5, TimeUnit.MINUTES))
            // Added before SignInterceptor, so the request it logs is the one before
            // SignInterceptor handles it.
            okHttpClientBuilder.addInterceptor(interceptor)
            okHttpClientBuilder.addInterceptor(SignInterceptor())
            return okHttpClientBuilder.build()
        }

    val instance: Retrofit?
        get() {
            if (retrofit == null) {
                // Double-checked locking: the outer check skips the lock once built, and the inner
                // one stops a thread that waited on the lock from building a second Retrofit.
                synchronized(RetrofitUtils::class.java) {
                    if (retrofit == null) {
                        retrofit = Retrofit.Builder()
                            .baseUrl(host + "api.php/")
                            .addConverterFactory(HttpGsonResponseConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build()
                    }
                }
            }
            return retrofit
        }
    val instanceV: Retrofit?
        get() {
            if (retrofitV == null) {
                synchronized(RetrofitUtils::class.java) {
                    if (retrofitV == null) {
                        retrofitV = Retrofit.Builder()
                            .baseUrl(host + "api.php/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build()
                    }
                }
            }
            return retrofitV
        }
    val instanceN: Retrofit?
        get() {
            if (retrofitN == null) {
                synchronized(RetrofitUtils::class.java) {
                    if (retrofitN == null) {
                        // The base URL is the host alone, so service paths resolve at the host
                        // root instead of under api.php/.
                        retrofitN = Retrofit.Builder()
                            .baseUrl(host)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build()
                    }
                }
            }
            return retrofitN
        }
}
