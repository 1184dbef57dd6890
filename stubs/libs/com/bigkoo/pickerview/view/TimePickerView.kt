// Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview, not served): a dialog with one
// NumberPicker per field asked for by setType (year, month, day, hour, minute, second), kept within the range
// of setRangDate and starting at setDate. Its confirm button (a Button with the submit text, default "确定")
// calls onTimeSelect(date, view given to show); cancel just closes. It keeps its last position between shows.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView internal constructor(private val options: Options) {

    internal class Options(val context: Context, val listener: OnTimeSelectListener) {
        var cancelText: String? = null
        var submitText: String? = null
        var titleText: String? = null
        var titleSize = 16
        var outSideCancelable = true
        var cyclic = false
        var titleColor = Color.BLACK
        var submitColor = Color.BLUE
        var cancelColor = Color.BLUE
        var titleBgColor = Color.WHITE
        var bgColor = Color.WHITE
        var labels: Array<String?> = arrayOf("", "", "", "", "", "")
        var date: Calendar? = null
        var startDate: Calendar? = null
        var endDate: Calendar? = null
        var type = booleanArrayOf(true, true, true, false, false, false)
    }

    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)

    /** The current (last confirmed) value. */
    private val current: Calendar = (options.date?.clone() as Calendar?) ?: Calendar.getInstance()
    private val pickers = arrayOfNulls<NumberPicker>(6)
    private var dialog: Dialog? = null
    private var target: View? = null

    init {
        clampToRange(current)
    }

    /**
     * This always opens a Dialog of NumberPickers, so tests find it with ShadowDialog. The library
     * draws its own wheels and, unless built as a dialog, adds its view to the activity's decor
     * view.
     */
    fun show(v: View?) {
        target = v
        dialog?.dismiss()
        val newDialog = createDialog()
        dialog = newDialog
        newDialog.show()
    }

    private fun createDialog(): Dialog {
        val context = options.context
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(options.outSideCancelable)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(options.bgColor)

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(options.titleBgColor)
        val cancel = Button(context)
        cancel.text = options.cancelText ?: "取消"
        cancel.setTextColor(options.cancelColor)
        cancel.setOnClickListener { dialog.dismiss() }
        val title = TextView(context)
        title.text = options.titleText ?: ""
        title.textSize = options.titleSize.toFloat()
        title.setTextColor(options.titleColor)
        title.gravity = Gravity.CENTER
        val submit = Button(context)
        submit.text = options.submitText ?: "确定"
        submit.setTextColor(options.submitColor)
        submit.setOnClickListener {
            readPickers()
            dialog.dismiss()
            options.listener.onTimeSelect(current.time, target)
        }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        root.addView(bar)

        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER
        for (i in 0 until 6) {
            pickers[i] = null
            if (i >= options.type.size || !options.type[i]) continue
            val picker = NumberPicker(context)
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            picker.setOnValueChangedListener { _, _, _ ->
                readPickers()
                updatePickers()
            }
            pickers[i] = picker
            row.addView(picker)
            val label = TextView(context)
            label.text = options.labels.getOrNull(i) ?: ""
            label.setTextColor(options.titleColor)
            row.addView(label)
        }
        root.addView(row)
        updatePickers()

        dialog.setContentView(root)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    /** Copies the shown fields into current, keeping the day within the month, then keeps it in range. */
    private fun readPickers() {
        val day = pickers[2]?.value ?: current.get(Calendar.DAY_OF_MONTH)
        current.set(Calendar.DAY_OF_MONTH, 1)
        pickers[0]?.let { current.set(Calendar.YEAR, it.value) }
        pickers[1]?.let { current.set(Calendar.MONTH, it.value - 1) }
        current.set(Calendar.DAY_OF_MONTH, minOf(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)))
        for (i in 3 until 6) pickers[i]?.let { current.set(fields[i], it.value) }
        clampToRange(current)
    }

    /** Sets each shown picker's bounds (year from the range, day from the month) and value from current. */
    private fun updatePickers() {
        val minYear = options.startDate?.get(Calendar.YEAR) ?: minOf(1900, current.get(Calendar.YEAR))
        val maxYear = options.endDate?.get(Calendar.YEAR) ?: maxOf(2100, current.get(Calendar.YEAR))
        val bounds = arrayOf(intArrayOf(minYear, maxYear), intArrayOf(1, 12),
                intArrayOf(1, current.getActualMaximum(Calendar.DAY_OF_MONTH)),
                intArrayOf(0, 23), intArrayOf(0, 59), intArrayOf(0, 59))
        for (i in 0 until 6) {
            val picker = pickers[i] ?: continue
            picker.minValue = bounds[i][0]
            picker.maxValue = bounds[i][1]
            picker.wrapSelectorWheel = options.cyclic
            picker.value = if (i == 1) current.get(Calendar.MONTH) + 1 else current.get(fields[i])
        }
    }

    private fun clampToRange(calendar: Calendar) {
        options.startDate?.let { if (calendar.before(it)) calendar.timeInMillis = it.timeInMillis }
        options.endDate?.let { if (calendar.after(it)) calendar.timeInMillis = it.timeInMillis }
    }
}
