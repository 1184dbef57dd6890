package com.quavolix.lizhu.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object SoftInputUtil {
    /**
     * Hides the soft keyboard shown for the activity's window.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
