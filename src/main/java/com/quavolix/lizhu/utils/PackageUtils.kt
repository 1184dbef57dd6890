/*
 * Reads the installed app's version name from the package manager.
 */
package com.quavolix.lizhu.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * 获取应用程序版本（versionName）
     */
    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        var packInfo: PackageInfo?
        var versionName = ""
        try {
            packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Stays an empty string when the app's own package cannot be found.
        return versionName
    }
}
