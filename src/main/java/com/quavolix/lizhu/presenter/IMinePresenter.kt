/*
 * Contract for CV info and two download paths, only one of which reports through a
 * DownloadListener.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.DownloadListener

interface IMinePresenter {
    fun getCVInfo()

    fun downloadCVNew(talents_id: String)

    fun downloadCV(userId: String,downloadListener: DownloadListener)

}
