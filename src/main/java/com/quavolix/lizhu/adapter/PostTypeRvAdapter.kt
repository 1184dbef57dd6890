package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataPostType

class PostTypeRvAdapter(context: Context, list: MutableList<DataPostType>) :
    BaseRvAdapter<DataPostType>(context, list) {

    var onItemSelectedListener: OnItemSelectedListener? = null
    /**
     * Holds the only highlighted type row, which keeps the selection single-choice.
     */
    private var selectedView: View? = null

    override fun convert(holder: ViewHolder, data: DataPostType, position: Int) {
        val itemView = (holder.itemView as TextView).also {
            holder.setText(it, data.type_name)
        }

        itemView.setOnClickListener {
            // Clicking the row that is already selected is ignored, so onItemSelected runs only on
            // a real change.
            if (selectedView == holder.itemView) return@setOnClickListener
            itemView.isSelected = true
            // The old highlight is cleared after the new row is marked, so one row stays selected.
            selectedView?.isSelected = false
            selectedView = itemView
            onItemSelectedListener?.onItemSelected(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_type
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

}
