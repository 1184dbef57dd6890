package com.quavolix.lizhu.utils.retrofitframe.util

import android.os.Environment
import java.io.File

/**
 * Where downloaded files go.
 */
object StorageUtil {
    /**
     * The app's download folder.
     */
    val PATH_APP_DOWNLOAD: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/Lizhu/download"

    /**
     * The download folder, created if missing.
     */
    fun getDownloadPath(): String {
        val dir = File(PATH_APP_DOWNLOAD)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }
}
