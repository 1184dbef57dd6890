/*
 * Saves a downloaded response body to a Lizhu folder on external storage and reports the outcome
 * to subclasses. onNext takes the file name from the URL, streams the body to disk, then calls
 * success with the file's absolute path or error with an empty message. onError also goes to
 * error, so subclasses only implement those two callbacks.
 */
package com.quavolix.lizhu.utils

import android.os.Environment

import io.reactivex.observers.DisposableObserver

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

abstract class DownloadObserver(var url: String) : DisposableObserver<ResponseBody>() {
    override fun onNext(responseBody: ResponseBody) {
        // 截取url最后一个"/"及其后的部分作为文件名
        val startIndex = url.lastIndexOf("/")
        val endIndex = url.length
        val fileName = url.substring(startIndex, endIndex)

        val sdPath = Environment.getExternalStorageDirectory().absolutePath
        val downloadPath = "$sdPath/Lizhu"
        val dir = File(downloadPath)
        if (!dir.exists() && !dir.isDirectory) {
            dir.mkdirs()
        }

        val file = File(downloadPath + "/" + fileName)
        val inputStream = responseBody.byteStream()
        val buffer = ByteArray(4096)
        val out: FileOutputStream
        try {
            out = FileOutputStream(file)
        } catch (e: IOException) {
            // The body is closed here because the finally below is never reached when the output
            // file cannot be opened.
            error("")
            e.printStackTrace()
            responseBody.close()
            return
        }

        var len = 0
        try {
            len = inputStream.read(buffer)
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while (len > 0) {
                out.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            out.flush()
            out.close()
            success(file.absolutePath)
        } catch (e: IOException) {
            error("")
            e.printStackTrace()
        } finally {
            try {
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            responseBody.close()
        }

    }

    override fun onError(e: Throwable) {
        error("")
    }

    override fun onComplete() {
    }

    protected abstract fun error(msg: String)
    protected abstract fun success(path: String)
}
