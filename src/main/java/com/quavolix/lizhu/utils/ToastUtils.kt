package com.quavolix.lizhu.utils

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

object ToastUtils {

    private var toast: Toast? = null
    fun showToast(context: Context, msg: String?) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

    /**
     * 避免重复显示Toast
     *
     * @param context  上下文
     * @param msg      信息
     * @param duration 时间长短显示
     */
    fun showToast(context: Context, msg: String?, duration: Int) {
        if (msg == null) return
        if (toast == null) {
            // The kept toast holds the application, never an activity that may be destroyed.
            toast = Toast.makeText(context.applicationContext, "", duration)
            toast?.setGravity(Gravity.CENTER, 0, 0)
            val messageView = toast?.view?.findViewById<TextView>(android.R.id.message)
            messageView?.textSize = 18F
        }
        toast?.setText(msg)
        toast?.show()
    }
}
