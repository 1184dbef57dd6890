package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataPost

class PostRvAdapter(context: Context, list: MutableList<DataPost>) :
    BaseRvAdapter<DataPost>(context, list) {

    var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * Holds the only highlighted row, which keeps the selection single-choice.
     */
    private var selectedView: View? = null

    override fun convert(holder: ViewHolder, data: DataPost, position: Int) {
        val tvPost = holder.itemView as TextView
        tvPost.text = data.posts_name
        tvPost.setOnClickListener {
            // Clicking the row that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if (selectedView == holder.itemView)
                return@setOnClickListener
            tvPost.isSelected = true
            // The previous row is cleared after the new one is marked, so exactly one row stays
            // highlighted.
            selectedView?.isSelected = false
            selectedView = tvPost
            onItemSelectedListener?.onItemSelected(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_post
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
