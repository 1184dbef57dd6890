/*
 * Fetches cast records, either the current user's list or the list for one recruitId, through one
 * UserApi client, and reports them to the shared HttpObserver.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.UserApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class CastRecordPresenter(private val httpObserver: HttpObserver) : ICastRecordPresenter {
    private val userApi = RetrofitUtils.instance!!.create(UserApi::class.java)
    override fun getCastRecordList() {
        RxJavaUtils.subscribe(userApi.getCastRecordList(),httpObserver,"recruitment/UserApply/ApplyListByUser")
    }

    override fun getCVCastRecordList(recruitId: String) {
        // The tag differs from getCastRecordList's, so the observer can tell the two lists apart.
        RxJavaUtils.subscribe(userApi.getCVCastRecordList(recruitId),httpObserver,"recruitment/UserApply/ApplyList")
    }
}
