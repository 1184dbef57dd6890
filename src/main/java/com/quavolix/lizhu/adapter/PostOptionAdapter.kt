/*
 * Lists posts by name in an option list; unless emptyOption is null, a placeholder post carrying
 * that text goes in front.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataPost

class PostOptionAdapter(context: Context, list: MutableList<DataPost>, emptyOption: String? = "") :
    BaseOptionAdapter<DataPost>(context, list) {

    init {
        emptyOption?.let {
            // The caller's list is changed in place, so its indices shift by one.
            list.add(0, DataPost("", 0, 0, "", emptyOption, 0))
        }
    }

    override fun convert(holder: BaseOptionAdapter.ViewHolder, data: DataPost, position: Int) {
        (holder.itemView as TextView).text = data.posts_name
    }

    override fun getLayoutId(): Int = R.layout.item_option

}
