package com.quavolix.lizhu.utils

import android.os.SystemClock

/**
 * Tells a repeated tap apart from a deliberate one.
 */
object FastClickUtil {
    private const val MIN_CLICK_DELAY_TIME = 1000L

    /**
     * 0 until the first call, which is never a fast click.
     */
    private var lastClickTime = 0L

    /**
     * True when called again within MIN_CLICK_DELAY_TIME ms of the previous call.
     */
    fun isFastClick(): Boolean {
        val curClickTime = SystemClock.elapsedRealtime()
        val isFast = lastClickTime != 0L && curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME
        lastClickTime = curClickTime
        return isFast
    }
}
