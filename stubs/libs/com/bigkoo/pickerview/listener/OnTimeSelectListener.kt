// Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview, not served): the listener a
// TimePickerView calls on confirm with the chosen date and the view that was passed to show().
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    fun onTimeSelect(date: Date?, v: View?)
}
