/*
 * Adds record, edit and delete buttons to the employ row on the publish layout, each reporting
 * itself and the row position to the item-child-click listener, which tells the action apart by
 * the view it receives.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataEmploy

class PublishRvAdapter(context: Context, list: MutableList<DataEmploy>) :
    EmployRvAdapter(context, list) {

    override fun convert(holder: ViewHolder, data: DataEmploy, position: Int) {
        // The parent fields and listeners are bound first, and these three are added on top.
        super.convert(holder, data, position)

        val tvRecord = holder.getView(R.id.tv_record)
        tvRecord.setOnClickListener { onItemClickListener?.onItemChildClick(tvRecord, position) }
        val tvEdit = holder.getView(R.id.tv_edit)
        tvEdit.setOnClickListener { onItemClickListener?.onItemChildClick(tvEdit, position) }
        val tvDelete = holder.getView(R.id.tv_delete)
        tvDelete.setOnClickListener { onItemClickListener?.onItemChildClick(tvDelete, position) }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_publish
    }
}
