/*
 * Loads the region tree for the address picker and hands it to IGetAddressView, not to an
 * HttpObserver. getRegionList builds a cache path in the app's files directory. It then either
 * fetches regions from PostApi, converts them with RegionEntityConverter into a YwpAddressBean,
 * shows them and writes them back as JSON, or parses cached JSON instead. In both branches the
 * view receives the data on the main thread.
 */
package com.quavolix.lizhu.presenter

import android.content.Context

import com.google.gson.Gson
import com.quavolix.lizhu.entity.RegionEntity
import com.quavolix.lizhu.model.PostApi
import com.quavolix.lizhu.tools.RegionEntityConverter
import com.quavolix.lizhu.utils.FileUtils
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.view.IGetAddressView
import com.evdavia.addresspickerlib.YwpAddressBean

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class GetAddressPresenter(private val context: Context, private val view: IGetAddressView) :
    IGetAddressPresenter {

    companion object {
        /**
         * File name of the cached region JSON, placed directly under context.filesDir.
         */
        private const val ADDRESS_JSON = "address.json"
    }

    override fun getRegionList() {
        val postApi = RetrofitUtils.instance!!.create(PostApi::class.java)
        val filesDir = context.filesDir
        val jsonFilePath = filesDir.absolutePath + "/" + ADDRESS_JSON
        var cachedJson = FileUtils.readString(jsonFilePath)
        // the cached content is discarded, so the region list is always fetched
        cachedJson = ""
        if (cachedJson.length == 0) {
            postApi.getRegionList().subscribeOn(Schedulers.io()).map { t: RegionEntity? ->
                val converter = RegionEntityConverter(t!!.data)
                converter.convert()
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ywpAddressBean: YwpAddressBean ->
                    view.onGetAddress(ywpAddressBean)
                    // The JSON is written only after the view has been updated, so the file
                    // reflects what the view received.
                    val toJson = Gson().toJson(ywpAddressBean)
                    FileUtils.writeString(toJson, jsonFilePath)
                }, {
                    // A failed request leaves the view without regions instead of crashing the app.
                })
        } else {
            // Runs only for non-empty cachedJson. The cached JSON is parsed on a new thread and
            // delivered on the main thread.
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<YwpAddressBean> ->
                emitter.onNext(
                    Gson().fromJson(
                        cachedJson,
                        YwpAddressBean::class.java
                    )
                )
            })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ywpAddressBean: YwpAddressBean ->
                    view.onGetAddress(
                        ywpAddressBean
                    )
                }
        }
    }

}
