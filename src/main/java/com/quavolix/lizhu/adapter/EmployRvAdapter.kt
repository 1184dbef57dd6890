/*
 * Binds job postings to rows. It loads the logo from a fixed base address with img appended, and
 * fills the company, title, sex, headcount, salary and date texts. Taps on the whole card and on
 * the delete button both go through onItemChildClick. Fields that may be empty fall back to a bare
 * label or to empty text, so a recycled row is overwritten. The class is open, so subclasses may
 * override its binding.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View

import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataEmploy

open class EmployRvAdapter(context: Context, list: MutableList<DataEmploy>) : BaseRvAdapter<DataEmploy>(context, list) {

    override fun getLayoutId(): Int {
        return R.layout.item_employ
    }

    override fun convert(holder: ViewHolder, data: DataEmploy, position: Int) {
        holder.setImageRes(context, "http://api.example/public" + data.img, R.id.iv_logo)
        // An empty company or job title clears the field, so a recycled row keeps no earlier text.
        holder.setText(R.id.tv_company, if (!TextUtils.isEmpty(data.company_name)) data.company_name else "")
        holder.setText(R.id.tv_work, if (!TextUtils.isEmpty(data.job_title)) data.job_title else "")
        val sexArray = context.resources.getStringArray(R.array.sex)
        // data.sex indexes the sex string array directly, so its value must lie within that
        // array's bounds.
        val sexStr = String.format(context.resources.getString(R.string.sex), sexArray[data.sex])
        holder.setText(R.id.tv_sex, sexStr)
        // When need_num is empty, the label is still shown without a count.
        holder.setText(R.id.tv_people, if (!TextUtils.isEmpty(data.need_num)) "人数：" + data.need_num + "人" else "人数：")
        // The salary is set only when both the wages and the time are present.
        if (!TextUtils.isEmpty(data.comprehensive_wages) && !TextUtils.isEmpty(data.comprehensive_time)) {
            val salary = String.format(context.resources.getString(R.string.salary), data.comprehensive_wages, data.comprehensive_time)
            val spannable = SpannableString(salary)
            // AbsoluteSizeSpan with true measures in dip, so the first three characters of the
            // formatted salary are drawn at 14dp.
            spannable.setSpan(AbsoluteSizeSpan(14, true), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder.setText(R.id.tv_salary, spannable)
        }
        holder.setText(R.id.tv_to_job_time, if (!TextUtils.isEmpty(data.to_time)) "到岗时间：" + data.to_time else "")
        holder.setText(R.id.tv_recruit_time, if (!TextUtils.isEmpty(data.recruit_start) && !TextUtils.isEmpty(data.recruit_end)) "招聘时间：" + data.recruit_start + "至" + data.recruit_end else "")
        // Both listeners are replaced on each bind, so they report the position from the latest
        // bind.
        holder.getView(R.id.cl_item_employ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.onItemChildClick(holder.getView(R.id.cl_item_employ), position)
            }
        })
        holder.getView(R.id.btn_delete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onItemClickListener?.onItemChildClick(holder.getView(R.id.btn_delete), position)
            }
        })
    }

}
