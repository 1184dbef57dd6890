/*
 * Callbacks a downloader uses to get its target directory and file name and to report start,
 * progress, finish or failure.
 */
package com.quavolix.lizhu.common

import java.io.File

interface DownloadListener {
    fun onGetDownloadDir(): String
    fun onGetFileName(): String
    fun onStartDownload()
    fun onProgress(percent: Int)
    fun onFinishedDownLoad(file: File?)
    fun onErrorDownload(e: Throwable?)
}
