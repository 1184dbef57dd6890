/*
 * Binds one work-experience entry to a child view and reads it back, and reuses the education
 * loader's behavior with a different layout. onBindChildView fills two date TextViews and four
 * EditTexts from a WorkExperience. getItem reads the same views into a map whose keys match the
 * WorkExperience field names.
 */
package com.quavolix.lizhu.tools

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.WorkExperience

/**
 * 工作经验子视图
 */
class WorkExpChildViewLoader(context: Context, onTimeSelectListener: OnTimeSelectListener) :
        EducationExpChildViewLoader(context, onTimeSelectListener) {

    /**
     * The layout must contain tv_start, tv_end, et_unit, et_department, et_post and et_content,
     * because both binding and reading look these views up.
     */
    override fun getChildViewId(): Int
        = R.layout.layout_add_work_exp

    override fun onBindChildView(childView: View, data: Any, position: Int) {
        // data must be a WorkExperience, or this cast throws.
        val workExperience = data as WorkExperience
        childView.run {
            findViewById<TextView>(R.id.tv_start).apply {
                text = workExperience.start_date1
            }
            findViewById<TextView>(R.id.tv_end).apply {
                text = workExperience.end_date1
            }
            findViewById<EditText>(R.id.et_unit).apply {
                setText(workExperience.company_name)
            }
            findViewById<EditText>(R.id.et_department).apply {
                setText(workExperience.depart)
            }
            findViewById<EditText>(R.id.et_post).apply {
                setText(workExperience.job)
            }
            findViewById<EditText>(R.id.et_content).apply {
                setText(workExperience.experence)
            }
        }
    }

    override fun getItem(childView: View): Map<String, String> {
        val tvStart = childView.findViewById<TextView>(R.id.tv_start)
        val tvEnd = childView.findViewById<TextView>(R.id.tv_end)
        val unit = childView.findViewById<EditText>(R.id.et_unit)
        val department = childView.findViewById<EditText>(R.id.et_department)
        val post = childView.findViewById<EditText>(R.id.et_post)
        val content = childView.findViewById<EditText>(R.id.et_content)
        // Dates are taken as shown, while typed fields are trimmed, so " Sales " becomes "Sales".
        return mapOf(
                "start_date1" to tvStart.text.toString(),
                "end_date1" to tvEnd.text.toString(),
                "company_name" to unit.text.toString().trim(),
                "depart" to department.text.toString().trim(),
                "job" to post.text.toString().trim(),
                "experence" to content.text.toString().trim()
        )
    }
}
