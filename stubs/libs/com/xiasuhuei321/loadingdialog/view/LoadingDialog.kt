// Stand-in for com.xiasuhuei321:loadingdialog (LoadingDialog, not served): a modal loading indicator
// (a Dialog with a ProgressBar and an optional text), with only the members the app calls.
package com.xiasuhuei321.loadingdialog.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingDialog(private val context: Context) {
    private val textView = TextView(context)
    private val dialog = Dialog(context)

    init {
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(context))
        textView.gravity = Gravity.CENTER
        textView.visibility = View.GONE
        layout.addView(textView)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /** A null text shows the spinner alone. */
    fun setLoadingText(text: String?): LoadingDialog {
        textView.text = text ?: ""
        textView.visibility = if (text == null) View.GONE else View.VISIBLE
        return this
    }

    /** Opens the dialog; does nothing while it is open or once the activity is finishing. */
    fun show() {
        if (isHostGone() || dialog.isShowing) return
        dialog.show()
    }

    /** Dismisses the dialog; harmless when never shown, already closed or the activity is gone. */
    fun close() {
        if (!dialog.isShowing) return
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // the window was already removed with its activity
        }
    }

    private fun isHostGone(): Boolean {
        val activity = context as? Activity ?: return false
        return activity.isFinishing || activity.isDestroyed
    }
}
