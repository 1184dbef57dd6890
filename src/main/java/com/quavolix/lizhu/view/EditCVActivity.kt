package com.quavolix.lizhu.view

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.StringOptionAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.common.cardview.ChildViewLoader
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.CVEntity
import com.quavolix.lizhu.entity.DataCV
import com.quavolix.lizhu.presenter.EditCVPresenter
import com.quavolix.lizhu.presenter.MinePresenter
import com.quavolix.lizhu.tools.EducationExpChildViewLoader
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.tools.WorkExpChildViewLoader
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_edit_cv.*
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * [编辑简历] Type 1 (CVActivity, "data" = the résumé as Gson JSON): saves the résumé, through addCV
 * when the user has none yet and editCV otherwise. Type 2 (PostDetailActivity, "recruit_id"): sends
 * the résumé as an application to that job through applyPost.
 */
class EditCVActivity : ToolbarActivity(), HttpObserver, OnTimeSelectListener {

    private var type = 1
    private var recruitId = ""
    private var talentsId = ""
    private lateinit var editCVPresenter: EditCVPresenter
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var workExpLoader: WorkExpChildViewLoader
    private lateinit var educationExpLoader: EducationExpChildViewLoader

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_cv
    }

    override fun getToolBarTitle(): Int {
        return if (type == 2) R.string.edit_cv_apply else R.string.edit_cv
    }

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 1)
        recruitId = intent.getStringExtra("recruit_id") ?: ""

        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)

        sp_sex.adapter = StringOptionAdapter(this, resources.getStringArray(R.array.sex).toMutableList())

        // One picker listener serves every date field of both lists: the tapped TextView comes back
        // as v.
        workExpLoader = WorkExpChildViewLoader(this, this)
        educationExpLoader = EducationExpChildViewLoader(this, this)

        tv_add_work_exp.setOnClickListener(this)
        tv_add_education_exp.setOnClickListener(this)
        tv_commit.setOnClickListener(this)

        editCVPresenter = EditCVPresenter(this)

        val json = intent.getStringExtra("data")
        if (!TextUtils.isEmpty(json)) {
            setupView(Gson().fromJson(json, DataCV::class.java))
        } else if (type == 2) {
            // Applying starts from the user's saved résumé, when there is one.
            loadingDialog.show()
            Handler().postDelayed({
                loadingDialog.close()
            }, 20000)
            MinePresenter(this).getCVInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.close()
    }

    private fun text(value: Any?): String {
        return value?.toString() ?: ""
    }

    private fun setupView(data: DataCV?) {
        if (data == null) {
            return
        }
        // A user with no résumé yet gets an empty one with no talents_id.
        talentsId = text(data.talents_id)
        if (talentsId == "0") {
            talentsId = ""
        }
        et_name.setText(text(data.name))
        val sex = text(data.sex).toIntOrNull() ?: 0
        if (sex in 0 until sp_sex.adapter.count) {
            sp_sex.setSelection(sex)
        }
        et_age.setText(text(data.age))
        et_phone.setText(text(data.phone))
        et_mail.setText(text(data.email))
        et_marriage.setText(text(data.merry_status))
        et_id_card.setText(text(data.id_card))
        et_ethnic.setText(text(data.nation))
        et_hometown.setText(text(data.native_place))
        et_province.setText(text(data.province_name))
        et_city.setText(text(data.city_name))
        et_area.setText(text(data.area_name))
        et_address.setText(text(data.address))
        et_work_status.setText(text(data.position_work_status))
        et_expected_work.setText(text(data.position_desired))
        et_work_region.setText(text(data.position_work_area))
        et_expected_salary.setText(text(data.position_expected_salary))
        et_advantage.setText(text(data.advantages))
        et_comment.setText(text(data.evaluation))

        ll_work_exp.removeAllViews()
        data.work_experience?.forEach { addChildView(ll_work_exp, workExpLoader, it) }
        ll_education_exp.removeAllViews()
        data.education_experience?.forEach { addChildView(ll_education_exp, educationExpLoader, it) }
    }

    /**
     * Adds one experience editor to the list, with a delete text under it that removes the editor
     * again. data null gives an empty editor.
     */
    private fun addChildView(container: LinearLayout, loader: ChildViewLoader, data: Any?) {
        val item = LinearLayout(this)
        item.orientation = LinearLayout.VERTICAL
        val childView = loader.onCreateChildView(container)
        if (data != null) {
            loader.onBindChildView(childView, data, container.childCount)
        }
        item.addView(childView)
        val tvDelete = TextView(this)
        val padding = resources.getDimensionPixelSize(R.dimen.dp_5)
        tvDelete.setPadding(padding * 3, padding * 2, padding * 3, padding * 2)
        tvDelete.text = getString(R.string.delete)
        tvDelete.setTextColor(resources.getColor(R.color.colorRed))
        tvDelete.setOnClickListener { container.removeView(item) }
        item.addView(tvDelete, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        container.addView(item)
    }

    /**
     * The entries of one list as the loader reads them; an editor left wholly empty is not sent.
     */
    private fun getItems(container: LinearLayout, loader: ChildViewLoader): List<Map<String, String>> {
        val list = ArrayList<Map<String, String>>()
        for (i in 0 until container.childCount) {
            val item = loader.getItem((container.getChildAt(i) as LinearLayout).getChildAt(0))
            if (item.values.any { it.isNotEmpty() }) {
                list.add(item)
            }
        }
        return list
    }

    override fun onTimeSelect(date: Date?, v: View?) {
        (v as TextView).text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(date)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            tv_add_work_exp -> addChildView(ll_work_exp, workExpLoader, null)
            tv_add_education_exp -> addChildView(ll_education_exp, educationExpLoader, null)
            tv_commit -> commit()
        }
    }

    private fun commit() {
        val name = et_name.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.name_hint))
            return
        }
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.phone_hint))
            return
        }

        val gson = Gson()
        val multipartBuilder = MultipartBody.Builder()
        multipartBuilder.addFormDataPart("name", name)
        multipartBuilder.addFormDataPart("sex", sp_sex.selectedItemPosition.toString())
        multipartBuilder.addFormDataPart("age", et_age.text.toString().trim())
        multipartBuilder.addFormDataPart("phone", phone)
        multipartBuilder.addFormDataPart("email", et_mail.text.toString().trim())
        multipartBuilder.addFormDataPart("merry_status", et_marriage.text.toString().trim())
        multipartBuilder.addFormDataPart("id_card", et_id_card.text.toString().trim())
        multipartBuilder.addFormDataPart("nation", et_ethnic.text.toString().trim())
        multipartBuilder.addFormDataPart("native_place", et_hometown.text.toString().trim())
        multipartBuilder.addFormDataPart("province_name", et_province.text.toString().trim())
        multipartBuilder.addFormDataPart("city_name", et_city.text.toString().trim())
        multipartBuilder.addFormDataPart("area_name", et_area.text.toString().trim())
        multipartBuilder.addFormDataPart("address", et_address.text.toString().trim())
        multipartBuilder.addFormDataPart("position_work_status", et_work_status.text.toString().trim())
        multipartBuilder.addFormDataPart("position_desired", et_expected_work.text.toString().trim())
        multipartBuilder.addFormDataPart("position_work_area", et_work_region.text.toString().trim())
        multipartBuilder.addFormDataPart("position_expected_salary", et_expected_salary.text.toString().trim())
        multipartBuilder.addFormDataPart("advantages", et_advantage.text.toString().trim())
        multipartBuilder.addFormDataPart("evaluation", et_comment.text.toString().trim())
        // Each list goes as a JSON array of the loaders' maps in one form field.
        multipartBuilder.addFormDataPart("work_experience", gson.toJson(getItems(ll_work_exp, workExpLoader)))
        multipartBuilder.addFormDataPart("education_experience", gson.toJson(getItems(ll_education_exp, educationExpLoader)))
        if (talentsId.isNotEmpty()) {
            multipartBuilder.addFormDataPart("talents_id", talentsId)
        }

        loadingDialog.show()
        Handler().postDelayed({
            loadingDialog.close()
        }, 20000)

        if (type == 2) {
            multipartBuilder.addFormDataPart("recruit_id", recruitId)
            editCVPresenter.applyPost(multipartBuilder.build().parts())
        } else if (talentsId.isEmpty()) {
            editCVPresenter.addCV(multipartBuilder.build().parts())
        } else {
            editCVPresenter.editCV(multipartBuilder.build().parts())
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog.close()
        when (value!!.tag) {
            "recruitment/talents/talentsInfo" -> setupView((value as CVEntity).data)
            "recruitment/talents/addTalents", "recruitment/talents/updateTalents", "recruitment/UserApply/Apply" -> {
                ToastUtils.showToast(this, value.msg)
                // CVActivity reloads the résumé on this message.
                val message = Message()
                message.msg = "UpdateCVInfo"
                EventBus.getDefault().post(message)
                finish()
            }
        }
    }

    override fun onError(value: String?) {
        loadingDialog.close()
    }
}
