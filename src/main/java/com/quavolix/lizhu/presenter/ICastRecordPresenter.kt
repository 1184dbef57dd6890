/*
 * Contract for two record lists, one unfiltered and one scoped to a recruit id.
 */
package com.quavolix.lizhu.presenter

interface ICastRecordPresenter {
    fun getCastRecordList()

    fun getCVCastRecordList(recruitId: String)
}
