/*
 * Wraps PopupWindow so that each show call hides the soft keyboard and, when isAlpha is set, dims
 * the hosting activity's window to half opacity; dismiss restores full opacity. Both constructors
 * inflate the layout, close the keyboard and then call the overridable intitPop. That call runs
 * before any subclass field initializers or init blocks. The context is cast to Activity for the
 * keyboard and dimming calls, so it must be an Activity.
 */
package com.quavolix.lizhu.popup

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.quavolix.lizhu.utils.SoftInputUtil

open class CommonPopupWindow : PopupWindow {
    var context: Context
    var view: View
    var isDismiss = false
    var isAlpha = true

    constructor(context: Context, layout: Int) : super() {
        this.context = context
        view = LayoutInflater.from(context).inflate(layout, null)
        colseKeyBoard()
        intitPop()
    }

    constructor(context: Context, layout: Int, isDismiss: Boolean) : super() {
        this.context = context
        view = LayoutInflater.from(context).inflate(layout, null)
        this.isDismiss = isDismiss
        colseKeyBoard()
        intitPop()
    }

    /**
     * A subclass replacing this must call setContentView and set its own size and focus flags, as
     * CVPopupWindow does.
     */
    protected open fun intitPop() {
        setContentView(view)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        if (isAlpha) {
            backgroundAlpha(0.5f)
        }
        colseKeyBoard()
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        if (isAlpha) {
            backgroundAlpha(0.5f)
        }
        colseKeyBoard()
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        if (isAlpha) {
            backgroundAlpha(0.5f)
        }
        colseKeyBoard()
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        if (isAlpha) {
            backgroundAlpha(0.5f)
        }
        colseKeyBoard()
    }

    /**
     * Restores alpha 1 only when isAlpha is set, matching the 0.5 applied by the show overrides.
     */
    override fun dismiss() {
        super.dismiss()
        if (isAlpha) {
            backgroundAlpha(1f)
        }
    }

    fun colseKeyBoard() {
        SoftInputUtil.hideSoftKeyboard(context as Activity);

    }

    /**
     * Reads the window attributes, changes alpha and writes them back, because the change only
     * reaches the window when the attributes are reassigned.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val lp = (context as Activity).window.attributes
        lp.alpha = bgAlpha
        (context as Activity).window.attributes = lp
    }

}
