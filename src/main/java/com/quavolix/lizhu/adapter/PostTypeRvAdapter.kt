package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataPostType

class PostTypeRvAdapter(context: Context, list: MutableList<DataPostType>) :
    BaseRvAdapter<DataPostType>(context, list) {

    var onItemSelectedListener: OnItemSelectedListener? = null
    /**
     * Position of the only highlighted type, which keeps the selection single-choice; a row is
     * highlighted by the type it is bound to, so a recycled row never carries it to another type.
     */
    private var selectedPosition = -1

    override fun convert(holder: ViewHolder, data: DataPostType, position: Int) {
        val itemView = (holder.itemView as TextView).also {
            holder.setText(it, data.type_name)
        }
        itemView.isSelected = position == selectedPosition

        itemView.setOnClickListener {
            // Clicking the type that is already selected is ignored, so onItemSelected runs only on
            // a real change.
            if (selectedPosition == position) return@setOnClickListener
            // Rebinding the rows moves the highlight from the old type to this one, so one row
            // stays selected.
            selectedPosition = position
            notifyDataSetChanged()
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
