/*
 * Builds, fills and reads back one education experience entry for a card list. onCreateChildView
 * inflates the row and opens a date picker from each of its two date labels. onBindChildView
 * copies an EducationExperience into the fields, and getItem reads them back into a map under the
 * same property names. Both pickers report through the one onTimeSelectListener passed in.
 * Subclasses can swap the layout through getChildViewId.
 */
package com.quavolix.lizhu.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.cardview.ChildViewLoader
import com.quavolix.lizhu.entity.EducationExperience
import java.util.Calendar

/**教育经历子view加载器
 */
open class EducationExpChildViewLoader(private val context: Context,
                                  private val onTimeSelectListener: OnTimeSelectListener) : ChildViewLoader {
    /**
     * Both pickers are built once, when the loader is constructed, and every child view shares
     * them; the type flags turn on only the year and month columns.
     */
    protected val startTimePicker: TimePickerView = createPickerBuilder()
        .setTitleText(context.resources.getString(R.string.start_date_hint))
        .setType(booleanArrayOf(true, true, false, false, false, false)).build()
    protected val endTimePicker: TimePickerView = createPickerBuilder()
        .setTitleText(context.resources.getString(R.string.end_date_hint))
        .setType(booleanArrayOf(true, true, false, false, false, false)).build()

    /**
     * Click listeners are attached only here, not in onBindChildView, so a row that is bound again
     * keeps opening the same shared pickers.
     */
    override fun onCreateChildView(parent: View): View {
        val childView =
            LayoutInflater.from(context).inflate(getChildViewId(), parent as ViewGroup, false)

        val tvStartDate: TextView = childView.findViewById(R.id.tv_start)
        val tvEndDate: TextView = childView.findViewById(R.id.tv_end)
        tvStartDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The label handed to show is the view the shared listener can use to tell whether
                // a start or an end date was picked.
                startTimePicker.show(tvStartDate)
            }
        })
        tvEndDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                endTimePicker.show(tvEndDate)
            }
        })
        return childView
    }

    /**
     * data must be an EducationExperience or the cast throws ClassCastException; the view ids read
     * here must match those in getItem.
     */
    override fun onBindChildView(childView: View, data: Any, position: Int) {
        val educationExperience = data as EducationExperience
        val tvStart = childView.findViewById<TextView>(R.id.tv_start)
        tvStart.text = educationExperience.start_jiaoyu
        val tvEnd = childView.findViewById<TextView>(R.id.tv_end)
        tvEnd.text = educationExperience.end_jiaoyu
        val etCampusName = childView.findViewById<EditText>(R.id.et_campus_name)
        etCampusName.setText(educationExperience.school)
        val etDegree = childView.findViewById<EditText>(R.id.et_degree)
        etDegree.setText(educationExperience.recode)
        val etMajority = childView.findViewById<EditText>(R.id.et_majority)
        etMajority.setText(educationExperience.major)
        val etContent = childView.findViewById<EditText>(R.id.et_content)
        etContent.setText(educationExperience.school_content)
    }

    /**
     * Returns an unbuilt builder so each picker can set its own title and column type before
     * build(); the picker opens on today's date.
     */
    private fun createPickerBuilder(): TimePickerBuilder {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val min_year = selectedDate[Calendar.YEAR] - 3
        val max_year = selectedDate[Calendar.YEAR] + 3
        startDate.set(Calendar.YEAR, min_year)
        endDate.set(Calendar.YEAR, max_year)
        val bg_color_white = context.resources.getColor(android.R.color.white)
        val submit_color = context.resources.getColor(R.color.colorGray33)
        val title_color = context.resources.getColor(R.color.colorGray66)
        // Tapping outside closes the picker; labels are set for all six columns although both
        // callers show only year and month.
        return TimePickerBuilder(context, onTimeSelectListener)
                .setCancelText(context.resources.getString(R.string.cancel))
                .setSubmitText(context.resources.getString(R.string.sure))
                .setContentTextSize(18)
                .setTitleSize(14)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTitleColor(title_color)
                .setSubmitColor(submit_color)
                .setCancelColor(submit_color)
                .setTitleBgColor(bg_color_white)
                .setBgColor(bg_color_white)
                .setDate(selectedDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
    }

    /**
     * The dates are taken as displayed without trimming, while the four text inputs are trimmed,
     * so reading back a bound item unchanged gives the same values except for surrounding
     * whitespace.
     */
    override fun getItem(childView: View): Map<String, String> {
        val tvStart = childView.findViewById<TextView>(R.id.tv_start)
        val tvEnd = childView.findViewById<TextView>(R.id.tv_end)
        val etCampusName = childView.findViewById<EditText>(R.id.et_campus_name)
        val etDegree = childView.findViewById<EditText>(R.id.et_degree)
        val etMajority = childView.findViewById<EditText>(R.id.et_majority)
        val etContent = childView.findViewById<EditText>(R.id.et_content)
        return mapOf(
            Pair("start_jiaoyu", tvStart.text.toString()),
            Pair("end_jiaoyu", tvEnd.text.toString()),
            Pair("school", etCampusName.text.toString().trim()),
            Pair("recode", etDegree.text.toString().trim()),
            Pair("major", etMajority.text.toString().trim()),
            Pair("school_content", etContent.text.toString().trim())
        )
    }

    /**
     * An override must return a layout that holds tv_start, tv_end, et_campus_name, et_degree,
     * et_majority and et_content, or the lookups above fail with a NullPointerException.
     */
    protected open fun getChildViewId() = R.layout.layout_add_education_exp
}
