/*
 * Shows each string as the text of an option row, whose item view is itself the TextView from
 * item_option.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView
import com.quavolix.lizhu.R

class StringOptionAdapter(context:Context,list:MutableList<String>):BaseOptionAdapter<String>(context,list) {
    override fun convert(holder: BaseOptionAdapter.ViewHolder, data: String, position: Int) {
        (holder.itemView as TextView).text = data
    }
    override fun getLayoutId(): Int  = R.layout.item_option

}
