/*
 * Turns a TextView into a countdown button, 60 seconds by default: startCount disables it and
 * starts the timer, each one-second tick shows the seconds left, and onFinish restores the
 * original text and enables it again.
 */
package com.quavolix.lizhu.tools

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

class CodeCountDownTimer(private val textView: TextView, millisInFuture: Long = MILLIS_IN_FUTURE) : CountDownTimer(millisInFuture, INTERVAL) {

    companion object {
        const val MILLIS_IN_FUTURE = 60000L
        const val INTERVAL = 1000L
    }

    /**
     * Captured once at construction, so text set on the view later is replaced by this value when
     * the timer finishes.
     */
    private var text: CharSequence? = null

    init {
        text = textView.text
        // The countdown holds the button: it stops when the button leaves the window with its screen.
        textView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = cancel()
        })
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = text
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59,400 ms left reads "59s".
        textView.text = "${millisUntilFinished / INTERVAL}s"
    }

    fun startCount() {
        textView.isEnabled = false
        start()
    }
}
