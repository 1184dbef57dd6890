/*
 * Wraps Glide for image loading and cache housekeeping. Both loaders show the default avatar as
 * placeholder and on error, and cache all variants on disk. clearImageAllCache clears Glide's disk
 * and memory caches and then deletes the disk cache folder under the external cache directory.
 * getCacheSize walks the internal cache folder of the same name and formats its byte total through
 * getFormatSize.
 */
package com.quavolix.lizhu.utils

import android.content.Context
import android.os.Looper
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quavolix.lizhu.R

import java.io.File
import java.math.BigDecimal

object GlideUtils {
    /**
     * 加载图片
     */
    fun loadImageView(mContext: Context, path: String, mImageView: ImageView) {
        val options = RequestOptions()
        options.placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(mContext).load(path).apply(options).into(mImageView)
    }

    fun loadImageView(mContext: Context, @DrawableRes resource: Int, mImageView: ImageView) {
        val options = RequestOptions()
        options.placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(mContext).load(resource).apply(options).into(mImageView)
    }

    /**
     * 清除全部图片缓存，包括内存缓存和磁盘缓存
     */
    fun clearImageAllCache(context: Context) {
        // Glide's own clears run first; the folder walk below then removes whatever files remain
        // under the disk cache directory.
        clearImageDiskCache(context)
        clearImageMemoryCache(context)
        val stringBuilder = StringBuilder()
        stringBuilder.append(context.externalCacheDir!!.toString()).append(File.separator).append("image_manager_disk_cache")
        deleteFolderFile(stringBuilder.toString(), true)
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(context: Context): String {
        try {
            // Any failure while sizing the folder yields an empty string instead of a size.
            return getFormatSize(getFolderSize(File(context.cacheDir.toString() + File.separator + "image_manager_disk_cache")).toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取文件大小
     */
    @Throws(java.lang.Exception::class)
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // Recurses into subdirectories and adds file lengths; an exception stops the walk and
            // the partial total gathered so far is returned.
            for (child in file.listFiles()) {
                if (child.isDirectory) {
                    size += getFolderSize(child)
                } else {
                    size += child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * 格式化单位
     */
    private fun getFormatSize(size: Double): String {
        // Each step divides by 1024 and stops at the first unit whose value reaches 1, rounding
        // half up to two places: 1536 bytes gives 1.5 KB, printed "1.50KB", while 512 bytes stays
        // unrounded as "512.0B".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return size.toString() + "B"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
        }
        return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }

    private fun deleteFolderFile(filePath: String?, deleteThisPath: Boolean) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val file = File(filePath)
                if (file.isDirectory) {// 处理目录
                    // Children are handled first so that a directory is empty by the time its own
                    // deletion is tried.
                    for (fi in file.listFiles()) {
                        deleteFolderFile(fi.absolutePath, true)
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory) {
                        file.delete()
                    } else {// 如果是目录
                        val files = file.listFiles()
                        // A directory is deleted only when nothing remains in it, so one file that
                        // could not be deleted keeps all its parent folders.
                        if (files.isEmpty()) {// 如果目录为空，删除
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 清除Glide本地缓存
     */
    fun clearImageDiskCache(context: Context) {
        try {
            // Glide's disk clear must not run on the main thread, so from the main thread it goes
            // to a new thread and otherwise runs in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread(Runnable { Glide.get(context).clearDiskCache() }).start()
            } else {
                Glide.get(context).clearDiskCache()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 清除Glide内存缓存
     */
    fun clearImageMemoryCache(context: Context) {
        try {
            // Glide's memory clear must run on the main thread; called from any other thread, this
            // method does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
