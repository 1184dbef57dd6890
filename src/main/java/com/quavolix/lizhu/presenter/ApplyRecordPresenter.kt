/*
 * Starts application-record requests (list, deleted list, deletion) and passes each response to
 * the HttpObserver given at construction, along with a tag string that lets that one observer tell
 * which request answered.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.UserApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**
 * getDelApply goes through userApiN, built from RetrofitUtils.instanceN; the other calls go
 * through userApi, built from RetrofitUtils.instance.
 */
class ApplyRecordPresenter(private val httpObserver: HttpObserver) : IApplyRecordPresenter {
    /**
     * Both clients are built when the presenter is constructed, so the !! throws at once if either
     * RetrofitUtils instance is still null.
     */
    private val userApi = RetrofitUtils.instance!!.create(UserApi::class.java)
    private val userApiN = RetrofitUtils.instanceN!!.create(UserApi::class.java)
    override fun getApplyRecordList() {
        RxJavaUtils.subscribe(
            userApi.getApplyRecordList(),
            httpObserver,
            "recruitment/UserApply/ApplyListByUser"
        )
    }

    override fun getDeleteRecordList(recruitId: String) {
        RxJavaUtils.subscribe(
            userApi.getDeleteRecordList(recruitId),
            httpObserver,
            "http://service.example/UrlConstantapi/newly_added/index/DelePosition"
        )
    }

    override fun getDelApply(recruitId: String, user_id: String) {
        RxJavaUtils.subscribe(
            userApiN.getDelApply(recruitId,user_id),
            httpObserver,
            "api/recruitment/userApply/delApply"
        )

    }
}
