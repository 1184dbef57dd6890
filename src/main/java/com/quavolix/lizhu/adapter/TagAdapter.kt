/*
 * Holds editable tags, seeded from the tag string array and grown by addTag or addTags; each row's
 * delete button removes its tag. tagList returns the backing list itself.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import com.quavolix.lizhu.R

class TagAdapter(context: Context) : BaseRvAdapter<String>(context, mutableListOf()) {

    init {
        val array = context.resources.getStringArray(R.array.tag)
        dataList.addAll(array)
    }

    override fun convert(holder: ViewHolder, data: String, position: Int) {
        holder.setText(R.id.tv_tag, data)
        holder.getView(R.id.btn_delete).setOnClickListener {
            // position is captured at bind time; rebinding every row afterwards gives later delete
            // buttons their new positions.
            dataList.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(0, dataList.size)
        }
    }

    fun addTag(tag: String) {
        dataList.add(tag)
        notifyItemInserted(dataList.size - 1)
    }

    fun addTags(tags: MutableList<String>) {
        dataList.addAll(tags)
        notifyDataSetChanged()
    }

    val tagList: MutableList<String> get() {
        return dataList
    }

    override fun getLayoutId(): Int = R.layout.item_tag
}
