/*
 * Groups static file helpers for recursive deletion, whole-file string reading and writing,
 * turning Uris into paths and back, and resolving storage directories. delAllFile and delFolder
 * call each other: one empties a directory tree and the other removes the emptied directory. The
 * directory helpers prefer external storage while it is mounted and fall back to the app's
 * internal directories.
 */
package com.quavolix.lizhu.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

object FileUtils {
    /**
     * Subdirectory name that getPath uses under both the external and the internal files
     * directory.
     */
    var APP_PATH: String = "lizhu"

    /**
     * 删除folder文件夹以及文件夹下所有的子文件
     */
    fun delAllFile(path: String): Boolean {
        val file = File(path)
        if (!file.exists()) {
            return false
        }
        if (!file.isDirectory) {
            return false
        }
        val childNames = file.list()
        var child: File
        // Becomes true once any child directory is met, and this, not the success of the deletes,
        // is the return value; a missing path or a plain file returns false.
        var hasSubFolder = false
        for (i in childNames!!.indices) {
            child = if (path.endsWith(File.separator)) {
                File(path + childNames[i])
            } else {
                File(path + File.separator + childNames[i])
            }
            if (child.isFile) {
                child.delete()
            }
            if (child.isDirectory) {
                //先删除文件夹里面的文件
                hasSubFolder = true
                // Each subfolder is emptied recursively and then passed to delFolder, which
                // empties it once more before deleting the directory itself.
                delAllFile("$path/${childNames[i]}")
                //再删除空文件夹
                delFolder("$path/${childNames[i]}")
            }
        }
        return hasSubFolder
    }

    /**
     * 删除文件夹及其子文件
     */
    fun delFolder(folderPath: String) {
        try {
            delAllFile(folderPath)
            //删除空文件夹
            val folder = File(folderPath)
            // File.delete only removes an empty directory, which is why it follows the emptying;
            // any exception is swallowed.
            folder.delete()
        } catch (ignored: Exception) {

        }
    }

    /**
     * 读取存储的字符串
     */
    fun readString(path: String): String {
        val file = File(path)
        if (!file.isDirectory && file.exists()) {
            val inputStream = FileInputStream(path)
            val read = BufferedReader(InputStreamReader(inputStream))
            val builder = StringBuilder()
            var line = read.readLine()
            while (line != null) {
                // Lines are appended without their breaks, so a file holding "a" and "b" on two
                // lines reads back as "ab"; a directory or missing path gives an empty string.
                builder.append(line)
                line = read.readLine()
            }
            read.close()
            inputStream.close()
            return builder.toString()
        }
        return ""
    }

    /**
     * 文件写入字符串数据
     */
    @Throws(IOException::class)
    fun writeString(content: String, path: String) {
        val file = File(path)
        if (file.isDirectory) {
            return
        }
        if (!file.exists()) {
            // createNewFile needs the parent directory to exist; the stream below then replaces
            // any earlier content with the UTF-8 bytes of content.
            file.createNewFile()
        }
        val os = FileOutputStream(file)
        val bytes = content.toByteArray()
        os.write(bytes)
        os.close()
    }

    /**
     * 获取文件的真实路径
     */
    fun getRealFilePathFromUri(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        val scheme = uri.scheme
        var data: String? = null
        // A null or file scheme already carries the path; only content Uris are resolved, and any
        // other scheme returns null.
        if (scheme == null)
            data = uri.path
        else if (ContentResolver.SCHEME_FILE.equals(scheme, true)) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme, true)) {
            // Only the first row's DATA value is read; no cursor, no rows or no such column leaves
            // data null.
            val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    /**
     * 获取文件的uri，供7.0文件使用
     */
    fun getFileUri(context: Context, authority: String = ".fileProvider", file: File): Uri {
        // From Android N a FileProvider content Uri with a fixed authority string is returned;
        // older versions get a plain file Uri.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "com.quavolix.lizhu.fileProvider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun checkDirPath(dirPath: String): String {
        // An empty path returns an empty string; otherwise the directory tree is created if
        // missing and the same string comes back.
        if (TextUtils.isEmpty(dirPath)) {
            return ""
        }
        val fileDir = File(dirPath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return dirPath
    }

    fun getCacheDir(context: Context, directory: String): String {
        var cachePath = ""

        //选择存储路径，判断SD卡是否存在
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // The returned subdirectory path is only built here, not created.
            cachePath = context.externalCacheDir!!.path
        } else {
            cachePath = context.cacheDir.path
        }
        //返回缓存路径
        return cachePath + File.separator + directory
    }

    fun getPath(context: Context, myPath: String): File {
        var path: File
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) { // 优先保存到SD卡中
            path = File(context.getExternalFilesDir(APP_PATH).toString() + File.separator + myPath)
        } else { // 如果SD卡不存在就保存到本应用的目录下
            path = File(context.filesDir.path + File.separator + APP_PATH + File.separator + myPath)
        }
        // mkdirs creates the whole chain, so callers always get back a directory such as
        // .../lizhu/img for myPath "img".
        if (!path.exists()) {
            path.mkdirs()
        }
        return path
    }

}
