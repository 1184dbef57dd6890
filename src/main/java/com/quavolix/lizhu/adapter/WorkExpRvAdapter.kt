/*
 * Binds each work experience into a timeline row showing the date range, company, department, job
 * and description. The top connector is hidden on the first row and the bottom one on the last, so
 * lines run only between entries.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.WorkExperience

class WorkExpRvAdapter(context: Context, list: MutableList<WorkExperience>) :
        BaseRvAdapter<WorkExperience>(context, list) {

    override fun getLayoutId(): Int = R.layout.item_experience

    override fun convert(holder: ViewHolder, data: WorkExperience, position: Int) {
        val lineTop = holder.getView(R.id.line_top)
        val lineBottom = holder.getView(R.id.line_bottom)
        lineTop.visibility = if (position == 0) View.GONE else View.VISIBLE
        // With a single entry both lines are hidden, since position 0 is also the last.
        lineBottom.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
        val dateFormat = context.resources.getString(R.string.date_range)
        // The date_range string is used as a format pattern that takes the start date and then the
        // end date.
        val time = String.format(dateFormat, data.start_date1, data.end_date1)
        holder.setText(R.id.tv_time, time)
        holder.setText(R.id.tv_campus, data.company_name)
        holder.setText(R.id.tv_degree, data.depart)
        holder.setText(R.id.tv_majority, data.job)
        // A null text clears tv_content, so a recycled row keeps no earlier text.
        holder.setText(R.id.tv_content, data.experence ?: "")
    }
}
