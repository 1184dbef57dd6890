/*
 * Binds cast records to rows that show the creation time and a description formatted from the
 * record's name and job title, and reports taps on the tv_read_cv view to onItemChildClick with
 * the row's position.
 */
package com.quavolix.lizhu.adapter

import android.content.Context

import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataCastRecord

class CastRecordRvAdapter(context: Context, list: MutableList<DataCastRecord>): BaseRvAdapter<DataCastRecord>(context, list) {

    override fun getLayoutId(): Int {
        return R.layout.item_publish_record
    }

    override fun convert(holder: ViewHolder, data: DataCastRecord, position: Int) {
        holder.setText(R.id.tv_time, data.create_time)

        // A null job title is formatted as an empty string, not as the text null.
        val desc = String.format(context.resources.getString(R.string.publish_desc), data.name, data.job_title ?: "")
        holder.setText(R.id.tv_publish_desc, desc)

        holder.getView(R.id.tv_read_cv).run {
            setOnClickListener{
                onItemClickListener?.onItemChildClick(this, position)
            }
        }
    }

}
