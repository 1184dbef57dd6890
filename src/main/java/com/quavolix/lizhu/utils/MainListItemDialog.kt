package com.quavolix.lizhu.utils

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * A dialog in the given style showing view as its content, placed at gravity.
 */
class MainListItemDialog(context: Context, view: View, cancelable: Boolean, gravity: Int, styleRes: Int) :
    Dialog(context, styleRes) {

    init {
        setContentView(view)
        setCancelable(cancelable)
        window?.setGravity(gravity)
    }
}
