/*
 * Holds a CharSequence given at construction, with textColor and textSize calls that each take a
 * start index, end index and flag.
 */
package com.quavolix.lizhu.utils.stateBar

import android.graphics.Color

class SpannableBuilder(val charSequence: CharSequence){

    fun textColor(color: Color, from: Int, to: Int, flag: Int) {

    }

    fun textSize(textSize: Int, from: Int, to: Int, flag: Int) {

    }
}
