/*
 * Contract for listing application records, cancelling one and a delete-by-recruit call.
 */
package com.quavolix.lizhu.presenter

interface IApplyRecordPresenter {
    //获取报名记录
    fun getApplyRecordList()

    //取消报名
    fun getDelApply(recruitId: String,user_id:String)

    fun getDeleteRecordList(recruitId: String)
}
