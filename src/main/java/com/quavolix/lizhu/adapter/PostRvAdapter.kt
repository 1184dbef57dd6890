package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataPost

class PostRvAdapter(context: Context, list: MutableList<DataPost>) :
    BaseRvAdapter<DataPost>(context, list) {

    var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * Position of the only highlighted post, which keeps the selection single-choice; a row is
     * highlighted by the post it is bound to, so a recycled row never carries it to another post.
     */
    private var selectedPosition = -1

    override fun convert(holder: ViewHolder, data: DataPost, position: Int) {
        val tvPost = holder.itemView as TextView
        tvPost.text = data.posts_name
        tvPost.isSelected = position == selectedPosition
        tvPost.setOnClickListener {
            // Clicking the post that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if (selectedPosition == position)
                return@setOnClickListener
            // Rebinding the rows moves the highlight from the previous post to this one, so exactly
            // one row stays highlighted.
            selectedPosition = position
            notifyDataSetChanged()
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
