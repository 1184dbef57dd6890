/*
 * Binds a job posting to a home-list row: the logo is loaded from a fixed base address plus the
 * image path, then company, title, gender, headcount, wage, start date and recruiting period are
 * filled in. Row, delete-button and item-container clicks all go to the shared item-click listener
 * with the bound position. The wage text is set once and then overridden for type "1" after
 * everything else is bound.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.text.TextUtils
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataEmploy

open class HomeEmployRvAdapter(context: Context, list: MutableList<DataEmploy>) :
    BaseRvAdapter<DataEmploy>(context, list) {
    override fun convert(holder: ViewHolder, data: DataEmploy, position: Int) {
        holder.setImageRes(context, "http://api.example/public" + data.img, R.id.iv_logo)

        // An empty company or job title clears the field, so a recycled row keeps no earlier text.
        holder.setText(R.id.tv_company, if (TextUtils.isEmpty(data.company_name)) "" else data.company_name)

        holder.setText(R.id.tv_work, if (TextUtils.isEmpty(data.job_title)) "" else data.job_title)

        // data.sex indexes the sex string array, so a value outside its range throws; the chosen
        // label then fills the sex format string.
        holder.setText(R.id.tv_gender, String.format(context.resources.getString(R.string.sex),context.resources.getStringArray(R.array.sex)[data.sex]))

        // An empty headcount shows only the label; need_num "3" gives "人数：3人".
        holder.setText(
            R.id.tv_count,
            if (TextUtils.isEmpty(data.need_num)) "人数：" else "人数：${data.need_num}人"
        )

        holder.setText(
            R.id.tv_money,
            "${data.comprehensive_wages}元${data.comprehensive_time}"
        )

        holder.setText(
            R.id.tv_to_job_time,
            if (TextUtils.isEmpty(data.to_time)) "到岗时间：" else "到岗时间：${data.to_time}"
        )

        // The period shows only when both start and end are present; if either is empty, only the
        // label appears.
        holder.setText(R.id.tv_recruit_time,
            if (TextUtils.isEmpty(data.recruit_start) || TextUtils.isEmpty(data.recruit_end))
                "招聘时间："
            else "招聘时间：${data.recruit_start}至${data.recruit_end}")

        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.itemView, position) }
        holder.getView(R.id.btn_delete).setOnClickListener { onItemClickListener?.onItemChildClick(holder.getView(R.id.btn_delete), position) }
        holder.getView(R.id.cl_item).setOnClickListener { onItemClickListener?.onItemChildClick(holder.getView(R.id.cl_item), position) }

        // Binding ends here, after every field and listener is set, so rows with no type keep the
        // comprehensive wage, as do types other than "1".
        if (TextUtils.isEmpty(data.type))
            return
        // Type "1" is an hourly job, so the hourly wage replaces the comprehensive wage
        when (data.type) {
            "1" -> {
                holder.setText(R.id.tv_money, "${data.hour_wages}元/小时")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_employ_home
    }
}
