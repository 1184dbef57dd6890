// Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview, not served): collects the
// settings the app chains and builds a TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) {
    private val options = TimePickerView.Options(context, listener)

    fun setCancelText(text: String?): TimePickerBuilder { options.cancelText = text; return this }
    fun setSubmitText(text: String?): TimePickerBuilder { options.submitText = text; return this }
    fun setTitleText(text: String?): TimePickerBuilder { options.titleText = text; return this }
    /**
     * The size is ignored here, unlike the library, which applies it to the wheel text.
     */
    fun setContentTextSize(size: Int): TimePickerBuilder = this
    fun setTitleSize(size: Int): TimePickerBuilder { options.titleSize = size; return this }
    fun setOutSideCancelable(cancelable: Boolean): TimePickerBuilder { options.outSideCancelable = cancelable; return this }
    fun isCyclic(cyclic: Boolean): TimePickerBuilder { options.cyclic = cyclic; return this }
    /**
     * Ignored here, unlike the library, which sets whether labels show only on the centre item.
     */
    fun isCenterLabel(centerLabel: Boolean): TimePickerBuilder = this
    fun setTitleColor(color: Int): TimePickerBuilder { options.titleColor = color; return this }
    fun setSubmitColor(color: Int): TimePickerBuilder { options.submitColor = color; return this }
    fun setCancelColor(color: Int): TimePickerBuilder { options.cancelColor = color; return this }
    fun setTitleBgColor(color: Int): TimePickerBuilder { options.titleBgColor = color; return this }
    fun setBgColor(color: Int): TimePickerBuilder { options.bgColor = color; return this }

    fun setLabel(year: String?, month: String?, day: String?, hours: String?, minutes: String?, seconds: String?): TimePickerBuilder {
        options.labels = arrayOf(year, month, day, hours, minutes, seconds)
        return this
    }

    /** The starting value. */
    fun setDate(date: Calendar?): TimePickerBuilder { options.date = date; return this }

    /** The allowed range. */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?): TimePickerBuilder {
        options.startDate = startDate
        options.endDate = endDate
        return this
    }

    /** Which of year, month, day, hour, minute, second are picked (default: year, month, day). */
    fun setType(type: BooleanArray): TimePickerBuilder { options.type = type; return this }

    fun build(): TimePickerView = TimePickerView(options)
}
