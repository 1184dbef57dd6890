/*
 * Binds each education entry to a row: it formats start_jiaoyu and end_jiaoyu into a date range
 * and copies school, recode, major and school_content into their text views.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View

import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.EducationExperience

class EducationExpRvAdapter(context: Context, list: MutableList<EducationExperience>) : BaseRvAdapter<EducationExperience>(context, list) {

    override fun convert(holder: ViewHolder, data: EducationExperience, position: Int) {
        val lineTop = holder.getView(R.id.line_top)
        val lineBottom = holder.getView(R.id.line_bottom)
        // The top connector is hidden on the first row and the bottom one on the last, so a
        // single-entry list shows neither; with three items, row 0 hides line_top and row 2 hides
        // line_bottom.
        lineTop.visibility = if (position == 0) View.GONE else View.VISIBLE
        lineBottom.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
        val dateRange = String.format(context.resources.getString(R.string.date_range), data.start_jiaoyu, data.end_jiaoyu)
        holder.setText(R.id.tv_time, dateRange)
        holder.setText(R.id.tv_campus, data.school)
        holder.setText(R.id.tv_degree, data.recode)
        holder.setText(R.id.tv_majority, data.major)
        holder.setText(R.id.tv_content, data.school_content)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_experience
    }

}
