/*
 * Collects the fields of a job posting and sends them as multipart form parts to add it or update
 * it; an edit starts from a DataEmploy passed in the intent, an add starts blank. initView sets up
 * adapters and spinners, then asks GetAddressPresenter for regions and EditPostPresenter for job
 * data. Their replies arrive in onGetAddress and onSuccess, which fill the province, city and
 * district cascade and pick the post type and post. The radio group chooses day, month or student
 * work, which shows or hides the company section and sets postType. Saving validates by type,
 * builds the form in commitPost, and on success posts an EventBus message and finishes.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.Gson
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.AddressOptionAdapter
import com.quavolix.lizhu.adapter.PostOptionAdapter
import com.quavolix.lizhu.adapter.StringOptionAdapter
import com.quavolix.lizhu.adapter.TagAdapter
import com.quavolix.lizhu.adapter.ThumbAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataEmploy
import com.quavolix.lizhu.entity.DeleteImgEntity
import com.quavolix.lizhu.entity.PostDataEntity
import com.quavolix.lizhu.presenter.EditPostPresenter
import com.quavolix.lizhu.presenter.GetAddressPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.RxJavaUtils
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import com.evdavia.addresspickerlib.YwpAddressBean

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_edit_post.*

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

/**
 * The activity is its own listener for HTTP replies, region data, spinner selections, thumbnail
 * taps, time picks and the type radio group. Each handler tells its sources apart by comparing the
 * view or adapter it receives with the fields below.
 */
class EditPostActivity : ToolbarActivity(), HttpObserver, IGetAddressView,
        AdapterView.OnItemSelectedListener, ThumbAdapter.OnThumbClickListener, OnTimeSelectListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes let onActivityResult tell the image pickers and the post chooser apart. The
     * TYPES values are sent with deleteImg and matched again in the deleteImg reply to decide
     * which adapter loses a row.
     */
    companion object {
        const val REQUEST_THUMB = 120// 缩略图
        const val REQUEST_BANNER = 100// banner 图
        const val REQUEST_COMPANY_INTRO = 150// 企业介绍图
        const val REQUEST_POST_ID = 130

        private const val TYPES_BANNER = "banner"
        private const val TYPES_COMPANY = "company_pic"

        const val TYPE_ADD = 0
        const val TYPE_EDIT = 1
        /**
         * Upper limit on the characters of the other-description field; commitPost compares it
         * with String.length and stops with a hint when the text is longer.
         */
        const val OTHER_MAX_WORDS = 20

        /**
         * The upload checks treat a ThumbAdapter's itemCount as its images plus one, so 5 banners
         * give itemCount 6, which blocks further picking.
         */
        const val MAX_BANNER_COUNT = 5
        const val MAX_COMPANY_INTRO = 5
    }

    /**
     * The three image adapters share this activity as listener, so onUploadClick and
     * onUrlImgDelete tell them apart by identity.
     */
    private lateinit var thumbAdapter: ThumbAdapter
    private lateinit var bannerAdapter: ThumbAdapter
    private lateinit var companyIntroAdapter: ThumbAdapter
    private lateinit var tagAdapter: TagAdapter// 标签
    private lateinit var provinceAdapter: AddressOptionAdapter
    private lateinit var cityAdapter: AddressOptionAdapter
    private lateinit var districtAdapter: AddressOptionAdapter
    private lateinit var salaryAdapter: StringOptionAdapter// 薪水单位
    private lateinit var baseSalaryAdapter: StringOptionAdapter// 基础薪资单位
    private lateinit var sexAdapter: StringOptionAdapter//性别
    private lateinit var postAdapter: PostOptionAdapter

    /**
     * These lists are handed to the address adapters at construction and refilled in place, so
     * every change must be followed by notifyDataSetChanged.
     */
    private val provinceList = mutableListOf<YwpAddressBean.AddressItemBean>()
    private val cityList = mutableListOf<YwpAddressBean.AddressItemBean>()
    private val districtList = mutableListOf<YwpAddressBean.AddressItemBean>()

    /**
     * Hold the text of the selected unit entries. initView seeds them from the spinners' current
     * items, so they have values before any selection event; commitPost sends them as
     * comprehensive_time and basic_time.
     */
    private lateinit var salaryUnit: String
    private lateinit var baseSalaryUnit: String

    /**
     * Index of the selected sp_sex entry, sent unchanged as the sex field and restored from
     * DataEmploy.sex in edit mode.
     */
    private var sex = 0

    // 职位列表
    private var postDataEntity: PostDataEntity? = null
    /**
     * Set only in edit mode; its id is required by deleteImg and by the update request.
     */
    private var dataEmploy: DataEmploy? = null

    /**
     * Index into postDataEntity.data for the current post type, handed to ChoosePostActivity.
     */
    private var position = 0

    /**
     * Assigned in onGetAddress; initCityList and initDistrictList read it, so they must not run
     * before the region reply.
     */
    private lateinit var ywpAddrBean: YwpAddressBean
    private lateinit var getAddressPresenter: GetAddressPresenter

    /**
     * Holds a digit string, mapped by the edit branch of onSuccess as 1 for day, 2 for month and 3
     * for student work; every comparison converts it with toInt.
     */
    private lateinit var postType: String// 发布类型
    /**
     * Comes from the job data or DataEmploy, and is replaced by the post chosen in
     * ChoosePostActivity.
     */
    private lateinit var postId: String// 职位id

    /**
     * Region ids stay empty until the edit data or the region reply fills them; both validators
     * reject a save while any of them is empty.
     */
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""

    private lateinit var editPostPresenter: EditPostPresenter

    private var firstLoadDistrict = true

    private lateinit var loadingDialog: LoadingDialog

    /**
     * Holds TYPE_ADD or TYPE_EDIT.
     */
    private var type = 0 // 0:添加 1：编辑

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_post
    }

    override fun getToolBarTitle(): Int {
        return if (type == TYPE_ADD) {
            R.string.add_job
        } else {
            R.string.edit_job
        }
    }

    /**
     * Order matters here: the adapters exist before the presenters are asked for data, because
     * their replies write into them. The three address spinners get their selection listener only
     * in onGetAddress, after their lists are filled.
     */
    override fun initView(savedInstanceState: Bundle?) {
        rg_post_type.setOnCheckedChangeListener(this)

        // Without the extra the screen opens in add mode.
        type = intent.getIntExtra("type", TYPE_ADD)

        provinceAdapter = AddressOptionAdapter(this, provinceList, getString(R.string.default_province))
        sp_province.adapter = provinceAdapter

        cityAdapter = AddressOptionAdapter(this, cityList, getString(R.string.default_city))
        sp_city.adapter = cityAdapter

        districtAdapter = AddressOptionAdapter(this, districtList, getString(R.string.default_district))
        sp_district.adapter = districtAdapter

        getAddressPresenter = GetAddressPresenter(this, this)
        // Asynchronous; the regions arrive in onGetAddress.
        getAddressPresenter.getRegionList()

        // 缩略图
        thumbAdapter = ThumbAdapter(this)
        thumbAdapter.onThumbClickListener = this
        rv_thumb.layoutManager = GridLayoutManager(this, 3)
        rv_thumb.adapter = thumbAdapter
        rv_thumb.isNestedScrollingEnabled = false

        // banner 图
        bannerAdapter = ThumbAdapter(this)
        bannerAdapter.onThumbClickListener = this
        rv_banner.layoutManager = GridLayoutManager(this, 3)
        rv_banner.adapter = bannerAdapter
        rv_banner.isNestedScrollingEnabled = false

        // 待遇
        salaryAdapter = StringOptionAdapter(this, resources.getStringArray(R.array.salary).toMutableList())
        sp_salary.adapter = salaryAdapter
        sp_salary.onItemSelectedListener = this
        // Seeded from the default selection, so a save without touching the spinner still sends a
        // unit; sp_money below does the same.
        salaryUnit = sp_salary.selectedItem.toString()

        // 基础薪资
        baseSalaryAdapter = StringOptionAdapter(this, resources.getStringArray(R.array.salary).toMutableList())
        sp_money.adapter = baseSalaryAdapter
        sp_money.onItemSelectedListener = this
        baseSalaryUnit = sp_money.selectedItem.toString()

        // 性别
        sexAdapter = StringOptionAdapter(this, resources.getStringArray(R.array.sex).toMutableList())
        sp_sex.adapter = sexAdapter
        sp_sex.onItemSelectedListener = this

        // 企业风采
        companyIntroAdapter = ThumbAdapter(this)
        companyIntroAdapter.onThumbClickListener = this
        rv_company_img.layoutManager = GridLayoutManager(this, 3)
        rv_company_img.adapter = companyIntroAdapter
        rv_company_img.isNestedScrollingEnabled = false

        // 标签
        tagAdapter = TagAdapter(this)
        rv_tag.layoutManager = GridLayoutManager(this, 4)
        rv_tag.adapter = tagAdapter
        rv_tag.isNestedScrollingEnabled = false

        loadingDialog = LoadingDialog(this@EditPostActivity)
        loadingDialog.setLoadingText(null)

        // All of these views route into onClick, which dispatches by view identity.
        sp_post.setOnClickListener(this)
        tv_add_tag.setOnClickListener(this)
        tv_start_work_time.setOnClickListener(this)
        tv_end_work_time.setOnClickListener(this)
        tv_approach_time.setOnClickListener(this)
        tv_start_employ_time.setOnClickListener(this)
        tv_end_employ_time.setOnClickListener(this)

        tv_other_desc.text = String.format(resources.getString(R.string.other_desc), OTHER_MAX_WORDS)
        tv_other_desc.text = "工资说明（限20字）"

        tv_save.setOnClickListener(this)

        // Edit mode needs a parcelable under "data"; without it the first !! throws
        // NullPointerException.
        if (type == TYPE_EDIT) {
            // 编辑界面数据回填
            dataEmploy = intent.getParcelableExtra("data")
            provinceId = dataEmploy!!.province_id
            cityId = dataEmploy!!.city_id
            districtId = dataEmploy!!.area_id
            postType = dataEmploy!!.type
            postId = dataEmploy!!.posts_id

            et_company_name.setText(dataEmploy!!.company_name)
            // Server image paths are relative, so each one gets the fixed host prefix to load.
            // onUrlImgDelete splits on the same prefix to get the path back.
            thumbAdapter.addThumb("http://jobs.example/public" + dataEmploy!!.img)

            if (dataEmploy!!.banner != null) {
                for (thumb in dataEmploy!!.banner!!) {
                    bannerAdapter.addThumb("http://jobs.example/public" + thumb)
                }
            }

            et_salary.setText(dataEmploy!!.comprehensive_wages)
            et_base_salary.setText(dataEmploy!!.basic_wages)
            // indexOf gives -1 when the stored unit is not in the array, and coerceAtLeast(0) then
            // falls back to the first entry; an unknown unit therefore selects index 0.
            sp_salary.setSelection(resources.getStringArray(R.array.salary).indexOf(dataEmploy!!.comprehensive_time).coerceAtLeast(0))
            sp_money.setSelection(resources.getStringArray(R.array.salary).indexOf(dataEmploy!!.basic_time).coerceAtLeast(0))
            et_hour_salary.setText(dataEmploy!!.hour_wages)
            et_other_desc.setText(dataEmploy!!.other_des)

            et_work_time.setText(dataEmploy!!.work_time)

            tv_start_work_time.text = dataEmploy!!.start_date
            tv_end_work_time.text = dataEmploy!!.end_date
            tv_approach_time.text = dataEmploy!!.to_time
            tv_start_employ_time.text = dataEmploy!!.recruit_start
            tv_end_employ_time.text = dataEmploy!!.recruit_end

            sp_sex.setSelection(dataEmploy!!.sex)
            et_quantity.setText(dataEmploy!!.need_num)
            et_address.setText(dataEmploy!!.address)
            et_contact.setText(dataEmploy!!.contact)

            // Type 1 leaves the company section alone. Any other type shows the section and fills
            // its fields, images and tags.
            if (postType.toInt() != 1) {
                hideCompanyInfo(false)
                et_education.setText(dataEmploy!!.education)
                et_experience.setText(dataEmploy!!.experence)
                et_company_type.setText(dataEmploy!!.company_nature)
                et_industry.setText(dataEmploy!!.industry_type)
                et_company_scale.setText(dataEmploy!!.company_size)
                et_company_introduction.setText(dataEmploy!!.company_desc)

                if (dataEmploy!!.company_pic != null) {
                    for (thumb in dataEmploy!!.company_pic!!) {
                        companyIntroAdapter.addThumb("http://jobs.example/public" + thumb)
                    }
                }

                // Cleared first, so the list ends up holding exactly the server's tags.
                tagAdapter.tagList.clear()

                if (dataEmploy!!.work_tag != null) {
                    tagAdapter.addTags(dataEmploy!!.work_tag!!)
                }
            }

            et_explanation.setText(dataEmploy!!.work_explain)
            et_traffic.setText(dataEmploy!!.traffic_explain)
            et_phone.setText(dataEmploy!!.contact_mobile)
        }

        editPostPresenter = EditPostPresenter(this)

        if (loadingDialog != null) {
            // Opens the dialog while the job data loads. onSuccess or onError closes it, and the
            // delayed task below closes it after 3000 ms in any case.
            loadingDialog.show()
        }

        Handler().postDelayed({
            if (loadingDialog != null) loadingDialog.close()
        }, 3000)

        // The reply comes to onSuccess under the tag posts/posts/JobData.
        editPostPresenter.getJobData()
    }

    /**
     * Replies are told apart by their tag string. The loading dialog is closed before any branch
     * runs, and a null value throws at the !!.
     */
    override fun onSuccess(value: BaseEntity?) {

        if (loadingDialog != null) {
            loadingDialog.close()
        }

        when (value!!.tag) {
            "posts/posts/JobData" -> {
                postDataEntity = value as PostDataEntity

                // In add mode the first type and the first post of that type become the defaults.
                if (type == TYPE_ADD) {
                    position = 0
                    postType = postDataEntity!!.data[position].posts_type
                    postId = postDataEntity!!.data[position]
                            .posts_list[position].posts_id
                    // A type tapped before this reply takes its postType from the list now.
                    if (!rb_day.isChecked) onCheckedChanged(rg_post_type, rg_post_type.checkedRadioButtonId)
                } else {// 编辑
                    // Checking a button fires onCheckedChanged, which sets postType from the list
                    // and shows or hides the company section for that type.
                    when (postType.toInt()) {
                        1 -> {
                            rg_post_type.check(R.id.rb_day)
                        }
                        2 -> {
                            rg_post_type.check(R.id.rb_month)
                        }
                        3 -> {
                            rg_post_type.check(R.id.rb_student)
                        }
                    }
                    // Here the type is turned into a zero-based index; type "2" gives position 1.
                    // Within its posts_list the post is found by its posts_id.
                    position = postType.toInt() - 1
                    // first throws NoSuchElementException when no post in that list has the stored
                    // posts_id.
                    sp_post.text = postDataEntity!!.data[position]
                            .posts_list.first { it.posts_id == postId }.posts_name
                }
            }
            "recruitment/job/addJob" -> {// 添加职位回调
                ToastUtils.showToast(this@EditPostActivity, "发布成功")
                val message = Message()
                message.msg = "UpdateHomeData"
                EventBus.getDefault().post(message)
                finish()
            }
            "recruitment/job/deleteImg" -> {
                ToastUtils.showToast(this@EditPostActivity, value.msg)

                // The adapter row is removed only here, after the server reply, using the types
                // and position carried by the reply.
                val deleteImgEntity = value as DeleteImgEntity

                when (deleteImgEntity.types) {
                    TYPES_COMPANY -> {
                        companyIntroAdapter.removeAt(deleteImgEntity.position)
                    }
                    TYPES_BANNER -> {
                        bannerAdapter.removeAt(deleteImgEntity.position)
                    }
                }

                val message = Message()
                message.msg = "UpdatePublishList"
                EventBus.getDefault().post(message)
            }

            "recruitment/job/updateJob" -> {
                ToastUtils.showToast(this@EditPostActivity, value.msg)
                val message = Message()
                message.msg = "UpdatePublishList"
                EventBus.getDefault().post(message)
                finish()
            }
        }
    }

    /**
     * Only closes the dialog; no message is shown here and no field is reset.
     */
    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    /**
     * Closes the dialog so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.close()
    }

    /**
     * In edit mode each list is filled and the saved ids are matched on the i field. Cities are
     * those whose parent p equals provinceId, districts those whose p equals cityId. An id with no
     * match leaves its spinner on the first row, while the stored id stays unchanged;
     * setSelection(i, false) moves without animation.
     */
    override fun onGetAddress(addressBean: YwpAddressBean) {
        ywpAddrBean = addressBean

        if (type == EditPostActivity.TYPE_EDIT) {
            provinceList.addAll(addressBean.province)
            provinceAdapter.notifyDataSetChanged()
            for (i in provinceList.indices) {
                if (provinceId == provinceList[i].i) {
                    sp_province.setSelection(i, false)
                    break
                }
            }

            cityList.addAll(ywpAddrBean.city.filter { it.p==provinceId })
            cityAdapter.notifyDataSetChanged()
            for (i in cityList.indices) {
                if (cityId == cityList[i].i) {
                    sp_city.setSelection(i, false)
                    break
                }
            }

            districtList.addAll(ywpAddrBean.district.filter { it.p==cityId })
            districtAdapter.notifyDataSetChanged()
            for (i in districtList.indices) {
                if (districtId == districtList[i].i) {
                    sp_district.setSelection(i, false)
                    break
                }
            }
        } else {
            // Add mode takes the first province, and initCityList and initDistrictList take the
            // first city and district; an empty province list throws at index 0.
            provinceId = addressBean.province[0].i
            provinceList.addAll(addressBean.province)
            provinceAdapter.notifyDataSetChanged()

            initCityList()
            initDistrictList()
        }

        // Attached only now, after the lists are filled and the selections made.
        sp_province.onItemSelectedListener = this@EditPostActivity
        sp_city.onItemSelectedListener = this@EditPostActivity
        sp_district.onItemSelectedListener = this@EditPostActivity
    }

    /**
     * Day work is always accepted; month and student work need BaseApplication.companyStatus equal
     * to 1. Otherwise a toast is shown and rb_day is checked again, which fires this method a
     * second time with rb_day. That nested call runs the day branch and sets postType from index
     * 0, while the rejected call returns before its own update.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        var index = 0
        when (checkedId) {
            R.id.rb_day -> {
                // Day work keeps the phone editable and hides the company section and basic
                // salary; the hour marker replaces the salary marker.
                et_phone.isEnabled = true
                et_phone.isFocusable = true
                et_phone.isFocusableInTouchMode = true

                hideCompanyInfo(true)
                ll_basic_salary.visibility = View.GONE

                tv_hour_sign.visibility = View.VISIBLE
                tv_salary_sign.visibility = View.GONE

                index = 0
            }

            R.id.rb_month -> {

                if (BaseApplication.companyStatus != 1) {
                    ToastUtils.showToast(this@EditPostActivity, "需升级为企业用户，请在“我的”上传营业执照后发布")

                    rb_day.isChecked = true
                    rb_month.isChecked = false
                    rb_student.isChecked = false

                    return
                }

                // Month work needs a basic salary, so its row and the salary marker are shown.
                tv_hour_sign.visibility = View.GONE
                ll_basic_salary.visibility = View.VISIBLE

                et_phone.isEnabled = true
                et_phone.isFocusable = true
                hideCompanyInfo(false)

                tv_hour_sign.visibility = View.GONE
                tv_salary_sign.visibility = View.VISIBLE

                index = 1
            }

            else -> {

                // Any other id, student work included, goes through the same company check and
                // shows the same rows as month work.
                if (BaseApplication.companyStatus != 1) {
                    ToastUtils.showToast(this@EditPostActivity, "需升级为企业用户，请在“我的”上传营业执照后发布")

                    rb_day.isChecked = true
                    rb_month.isChecked = false
                    rb_student.isChecked = false

                    return
                }

                tv_hour_sign.visibility = View.GONE

                ll_basic_salary.visibility = View.VISIBLE

                et_phone.isEnabled = true
                et_phone.isFocusable = true

                tv_salary_sign.visibility = View.VISIBLE

                hideCompanyInfo(false)

                index = 2
            }
        }
        // Indexes 0, 1 and 2 pick the day, month and student entries of postDataEntity.data. postType
        // therefore comes from the server list, not from the button itself. Before the job data
        // has loaded, postType is left as it is.
        postDataEntity?.let { postType = it.data[index].posts_type }
    }

    /**
     * Shared by all six spinners and dispatched on parent. A province change clears both lower
     * lists and refills the cities for the new provinceId, which makes cityId the first city. It
     * then refills the districts for that cityId, so picking the fourth province leaves cityId and
     * districtId on the first city and district under it.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent) {
            sp_province -> {
                provinceId = provinceList[position].i
                cityAdapter.clearAddress()
                districtAdapter.clearAddress()
                initCityList()
                initDistrictList()
                sp_district.setSelection(0)
                sp_city.setSelection(0)
            }
            // A city change resets only the district list and districtId.
            sp_city -> {
                cityId = cityList[position].i
                districtAdapter.clearAddress()
                initDistrictList()
                sp_district.setSelection(0)

            }
            sp_district -> {
                districtId = districtList[position].i
            }

            sp_sex -> {
                sex = position
            }

            // The unit text is kept, not its index.
            sp_salary -> {
                salaryUnit = sp_salary.selectedItem.toString()
            }

            sp_money -> {
                baseSalaryUnit = sp_money.selectedItem.toString()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            tv_add_tag -> {
                addTag()
            }
            tv_start_work_time -> {
                // Each picker is built on its first tap and reused. The type array selects only
                // the hour and minute columns, matching the HH:mm format that onTimeSelect uses
                // for these two fields.
                if (workStartTimePicker == null) {
                    workStartTimePicker = createPickerBuilder()
                            .setTitleText(resources.getString(R.string.start_date_hint))
                            .setType(booleanArrayOf(false, false, false, true, true, false))
                            .build()
                }
                // The view passed to show comes back as v in onTimeSelect, where it picks the
                // format and receives the text.
                workStartTimePicker?.show(tv_start_work_time)
            }
            tv_end_work_time -> {
                if (workEndTimePicker == null) {
                    workEndTimePicker = createPickerBuilder()
                            .setTitleText(resources.getString(R.string.end_date_hint))
                            .setType(booleanArrayOf(false, false, false, true, true, false))
                            .build()
                }
                workEndTimePicker?.show(tv_end_work_time)
            }
            tv_approach_time -> {
                // There is no setType call here, so these pickers keep the builder's default
                // columns; onTimeSelect formats their result as year, month and day.
                if (approachTimePicker == null) {
                    approachTimePicker = createPickerBuilder()
                            .setTitleText(resources.getString(R.string.start_date_hint))
                            .build()
                }
                approachTimePicker?.show(tv_approach_time)
            }
            tv_start_employ_time -> {
                if (employStartTimePicker == null) {
                    employStartTimePicker = createPickerBuilder()
                            .setTitleText(resources.getString(R.string.start_date_hint))
                            .build()
                }
                employStartTimePicker?.show(tv_start_employ_time)
            }
            tv_end_employ_time -> {
                if (employEndTimePicker == null) {
                    employEndTimePicker = createPickerBuilder()
                            .setTitleText(resources.getString(R.string.end_date_hint))
                            .build()
                }
                employEndTimePicker?.show(tv_end_employ_time)
            }
            // postType 1 runs the day checks plus the salary and hourly wage checks; every other
            // type runs the month and student checks. commitPost runs only when all of them pass.
            tv_save -> {
                // In add mode postType is set only once the job data has arrived.
                if (!::postType.isInitialized) return
                if (postType.toInt() == 1) {
                    if (checkInputByDay()) {
                        if (et_salary.text.toString().trim().isEmpty()) {
                            ToastUtils.showToast(this@EditPostActivity, getString(R.string.txt_salary_hint))
                            return
                        }

                        if (et_hour_salary.text.toString().trim().isEmpty()) {
                            ToastUtils.showToast(this@EditPostActivity, getString(R.string.txt_w_pay_hint))
                            return
                        }

                        commitPost()
                    }
                } else {
                    if (checkInputByMonthAndTPractice()) {
                        commitPost()
                    }
                }

            }

            sp_post -> {
                // The post list comes with the job data, so the chooser cannot open before it
                // arrives.
                if (postDataEntity == null)return

                val intent = Intent(this@EditPostActivity, ChoosePostActivity::class.java)
                intent.putExtra("is_edit_post_pager", true)
                intent.putExtra("posts_type", postType)
                // The whole job data goes as JSON, together with the current type and index; the
                // pick comes back to onActivityResult as posts_id and posts_name.
                intent.putExtra("json_data", Gson().toJson(postDataEntity))
                intent.putExtra("position", position)
                startActivityForResult(intent, REQUEST_POST_ID)
            }

        }
    }

    override fun onUploadClick(adapter: ThumbAdapter) {
        when (adapter) {
            // The thumbnail takes a single image, which onActivityResult puts into slot 0.
            thumbAdapter -> {// 缩略图
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(true)
                        .setViewImage(true)
                        .start(this, REQUEST_THUMB)
            }
            bannerAdapter -> {// banner
                // Full when the image count, itemCount minus one, reaches the limit.
                if (bannerAdapter.itemCount - 1 == MAX_BANNER_COUNT) {
                    var hint = getString(R.string.upload_img_hint)
                    hint = String.format(hint, MAX_BANNER_COUNT)
                    ToastUtils.showToast(this@EditPostActivity, hint)
                    return
                }

                // Remaining room: with 3 banners itemCount is 4, so 5 - 4 + 1 = 2 more may be
                // picked.
                val selectCount = MAX_BANNER_COUNT - bannerAdapter.itemCount + 1

                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(false)
                        .setMaxSelectCount(selectCount)
                        .start(this, REQUEST_BANNER)
            }
            companyIntroAdapter -> {// 风采展示
                if (companyIntroAdapter.itemCount - 1 == MAX_COMPANY_INTRO) {
                    var hint = getString(R.string.upload_img_hint)
                    hint = String.format(hint, MAX_COMPANY_INTRO)
                    ToastUtils.showToast(this@EditPostActivity, hint)
                    return
                }

                val selectCount = MAX_COMPANY_INTRO - companyIntroAdapter.itemCount + 1

                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(false)
                        .setMaxSelectCount(selectCount)
                        .start(this, REQUEST_COMPANY_INTRO)
            }
        }
    }

    override fun onUrlImgDelete(adapter: ThumbAdapter, position: Int) {
        when (adapter) {
            // Only the row is dropped and no server call is made; commitPost sends a thumbnail
            // only when its local list has one.
            thumbAdapter -> {// URL缩略图
                thumbAdapter.removeAt(position)
            }
            else -> {
                // Any adapter other than the banner one is treated as the company image adapter.
                val type = when (adapter) {
                    bannerAdapter -> TYPES_BANNER
                    else -> TYPES_COMPANY
                }

                // The part after the host prefix is the relative path the server knows. A path
                // without the prefix yields one piece, and split[1] then throws
                // IndexOutOfBoundsException.
                val split = adapter.getThumb(position).split("http://jobs.example/public")
                val url = split[1]
                // 删除网络图片
                editPostPresenter.deleteImg(dataEmploy!!.id, type, url, position)
            }
        }
    }

    /**
     * No server call is made for local images; removing the row is enough.
     */
    override fun onLocalImgDelete(adapter: ThumbAdapter, position: Int) {
        // 移除本地图片
        adapter.removeAt(position)
    }

    /**
     * Start and end work time get HH:mm; every other field gets a year, month and day format.
     */
    override fun onTimeSelect(date: Date?, v: View?) {

        val timeFormat = if (v == tv_start_work_time || v == tv_end_work_time) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        }

        (v as TextView).text = timeFormat.format(date)
    }

    /**
     * Acts whenever data is present, whatever resultCode says. The image selector returns paths
     * under select_result: the thumbnail replaces slot 0, while banners and company images are
     * appended.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            val result = data.getStringArrayListExtra("select_result")

            when (requestCode) {

                REQUEST_THUMB -> {
                    thumbAdapter.setThumb(result[0], 0)
                }
                REQUEST_BANNER -> {
                    bannerAdapter.addThumbs(result)
                }
                REQUEST_COMPANY_INTRO -> {
                    companyIntroAdapter.addThumbs(result)
                }
                REQUEST_POST_ID -> {
                    // The chosen id is kept for saving and its name is shown.
                    postId = data.getStringExtra("posts_id")
                    sp_post.text = data.getStringExtra("posts_name")
                }
            }
        }
    }

    /**
     * Built lazily in onClick and kept for reuse.
     */
    private var approachTimePicker: TimePickerView? = null

    private var workStartTimePicker: TimePickerView? = null
    private var workEndTimePicker: TimePickerView? = null

    private var employStartTimePicker: TimePickerView? = null
    private var employEndTimePicker: TimePickerView? = null
    /**
     * Appends the cities whose parent p equals provinceId and makes the first one current; a
     * province with no cities throws at index 0. Callers clear the adapter before switching
     * province.
     */
    private fun initCityList() {
        cityList.addAll(ywpAddrBean.city.filter { it.p==provinceId })
        cityAdapter.notifyDataSetChanged()
        cityId = cityList[0].i
    }

    /**
     * Does the same for districts under cityId, making the first district current.
     */
    private fun initDistrictList() {
        districtList.addAll(ywpAddrBean.district.filter { it.p==cityId })
        districtAdapter.notifyDataSetChanged()
        districtId = districtList[0].i
    }

    /**
     * 添加标签
     */
    private fun addTag() {

        // Blank or whitespace-only input is rejected with a toast; otherwise the trimmed text goes
        // to the tag adapter.
        val tag = et_add_tag.text.toString().trim()

        if (tag.isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.add_tag_hint1))
            return
        }

        tagAdapter.addTag(tag)
    }

    /**
     * 隐藏/显示企业详情，日结时隐藏
     */
    private fun hideCompanyInfo(hide: Boolean) {
        // true hides the company rows and their required markers, which is used for day work;
        // false shows them all. The salary marker is visible either way.
        if (hide) {
            ll_education.visibility = View.GONE
            ll_experience.visibility = View.GONE
            ll_company_type.visibility = View.GONE
            ll_industry.visibility = View.GONE
            ll_company_scale.visibility = View.GONE
            ll_company_introduction.visibility = View.GONE
            ll_company_img.visibility = View.GONE
            ll_tag.visibility = View.GONE
            rl_work_time.visibility = View.GONE
            ll_employ_time.visibility = View.GONE
            ll_basic_salary.visibility = View.GONE
            tv_salary_sign.visibility = View.VISIBLE
            tv_sex_sign.visibility = View.GONE
            tv_education_sign.visibility = View.GONE
            tv_company_img_sign.visibility = View.GONE
            tv_tag_sign.visibility = View.GONE
        } else {
            ll_education.visibility = View.VISIBLE
            ll_experience.visibility = View.VISIBLE
            ll_company_type.visibility = View.VISIBLE
            ll_industry.visibility = View.VISIBLE
            ll_company_scale.visibility = View.VISIBLE
            ll_company_introduction.visibility = View.VISIBLE
            ll_company_img.visibility = View.VISIBLE
            ll_tag.visibility = View.VISIBLE
            rl_work_time.visibility = View.VISIBLE
            ll_employ_time.visibility = View.VISIBLE
            ll_basic_salary.visibility = View.VISIBLE
            tv_salary_sign.visibility = View.VISIBLE
            tv_sex_sign.visibility = View.VISIBLE
            tv_education_sign.visibility = View.VISIBLE
            tv_company_img_sign.visibility = View.VISIBLE
            tv_tag_sign.visibility = View.VISIBLE
        }

    }

    /**
     * 日结输入框手动校验
     */
    private fun checkInputByDay(): Boolean {
        // Checks run in order and stop at the first empty field with its toast. An itemCount of 1
        // means the thumbnail slot holds no image.
        if (provinceId.isEmpty() || cityId.isEmpty() || districtId.isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.address_empty_hint))
            return false
        }

        if (et_company_name.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.company_name_hint))
            return false
        }

        if (thumbAdapter.itemCount == 1) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.upload_thumb_hint))
            return false
        }

        // postId is assigned together with postType in both modes, so it is initialized once the
        // save handler's guard passes.
        if (postId.isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.choose_post_hint))
            return false
        }

        if (et_address.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.address_hint1))
            return false
        }

        if (et_phone.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.phone_hint2))
            return false
        }

        if (et_contact.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.contact_hint))
            return false
        }

        if (et_explanation.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.company_explanation_hint))
            return false
        }

        if (et_traffic.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.traffic_hint))
            return false
        }

        return true
    }

    /**
     * 月结、实习输入框手动校验
     */
    private fun checkInputByMonthAndTPractice(): Boolean {
        // Besides the day checks, month and student work need a salary, education, at least one
        // company image (itemCount 2 or more) and at least one tag.
        if (provinceId.isEmpty() || cityId.isEmpty() || districtId.isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.address_empty_hint))
            return false
        }

        if (et_company_name.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.company_name_hint))
            return false
        }

        if (thumbAdapter.itemCount == 1) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.upload_thumb_hint))
            return false
        }

        if (postId.isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.choose_post_hint))
            return false
        }

        if (et_salary.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.txt_salary_hint))
            return false
        }

        if (sex == -1) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.txt_select_sex_hint))
            return false
        }

        if (et_education.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, getString(R.string.education_hint))
            return false
        }

        if (et_address.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.address_hint1))
            return false
        }

        if (et_phone.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.phone_hint2))
            return false
        }

        if (et_contact.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.contact_hint))
            return false
        }

        if (companyIntroAdapter.itemCount < 2) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.company_introduction_img_hint))
            return false
        }

        if (tagAdapter.itemCount == 0) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.tag_hint))
            return false
        }

        if (et_explanation.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.company_explanation_hint))
            return false
        }

        if (et_traffic.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this@EditPostActivity, resources.getString(R.string.traffic_hint))
            return false
        }

        return true
    }

    /**
     * 提交发布
     */
    private fun commitPost() {

        // Every field is read first, and only the other description is length-checked before
        // anything is sent.
        val toTime = tv_approach_time.text.toString().trim()
        val needNum = et_quantity.text.toString().trim()
        val recruitStart = tv_start_employ_time.text.toString().trim()
        val recruitEnd = tv_end_employ_time.text.toString().trim()
        val wages = et_salary.text.toString().trim()
        val wagesTime = salaryUnit
        val basicWages = et_base_salary.text.toString().trim()
        val basicTime = baseSalaryUnit
        val hourWages = et_hour_salary.text.toString().trim()
        val otherDes = et_other_desc.text.toString()

        if (otherDes.length > OTHER_MAX_WORDS) {
            var hint = resources.getString(R.string.other_desc_hint)
            hint = String.format(hint, OTHER_MAX_WORDS)
            ToastUtils.showToast(this@EditPostActivity, hint)
            return
        }

        val education = et_education.text.toString().trim()
        val experience = et_experience.text.toString().trim()
        val cpType = et_company_type.text.toString().trim()
        val industryType = et_industry.text.toString().trim()
        val cpScale = et_company_scale.text.toString().trim()
        val cpDes = et_company_introduction.text.toString().trim()
        val workTimeExplanation = et_work_time.text.toString().trim()
        val startDate = tv_start_work_time.text.toString().trim()
        val endDate = tv_end_work_time.text.toString().trim()
        val address = et_address.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val contact = et_contact.text.toString().trim()
        val workExplanation = et_explanation.text.toString().trim()
        val trafficExplanation = et_traffic.text.toString().trim()

        // Each path in a localThumbList becomes a file part through RxJavaUtils.partReq, and the
        // array keys with [] repeat once per path.
        val multipartBuilder = MultipartBody.Builder()
        multipartBuilder.addFormDataPart("posts_id", postId)
        multipartBuilder.addFormDataPart("company_name", et_company_name.text.toString().trim())
        multipartBuilder.addFormDataPart("province_id", provinceId)
        multipartBuilder.addFormDataPart("city_id", cityId)
        multipartBuilder.addFormDataPart("area_id", districtId)
        multipartBuilder.addFormDataPart("type", postType)

        if (thumbAdapter.localThumbList.isNotEmpty()) {
            multipartBuilder.addPart(RxJavaUtils.partReq("img", thumbAdapter.localThumbList[0]))
        }

        for (bannerPath in bannerAdapter.localThumbList) {
            multipartBuilder.addPart(RxJavaUtils.partReq("banner[]", bannerPath))
        }

        multipartBuilder.addFormDataPart("comprehensive_wages", wages)
        multipartBuilder.addFormDataPart("comprehensive_time", wagesTime)
        multipartBuilder.addFormDataPart("basic_wages", basicWages)
        multipartBuilder.addFormDataPart("basic_time", basicTime)
        multipartBuilder.addFormDataPart("hour_wages", hourWages)
        multipartBuilder.addFormDataPart("other_des", otherDes)
        multipartBuilder.addFormDataPart("to_time", toTime)
        multipartBuilder.addFormDataPart("sex", sex.toString())
        multipartBuilder.addFormDataPart("need_num", needNum)
        multipartBuilder.addFormDataPart("recruit_start", recruitStart)
        multipartBuilder.addFormDataPart("recruit_end", recruitEnd)
        multipartBuilder.addFormDataPart("address", address)
        multipartBuilder.addFormDataPart("contact", contact)
        multipartBuilder.addFormDataPart("contact_mobile", phone)
        multipartBuilder.addFormDataPart("work_explain", workExplanation)
        multipartBuilder.addFormDataPart("traffic_explain", trafficExplanation)

        // Company fields, company images, the tag list encoded by Gson and the work times are sent
        // only for types other than 1.
        if (postType.toInt() != 1) {
            multipartBuilder.addFormDataPart("education", education)
            multipartBuilder.addFormDataPart("experence", experience)
            multipartBuilder.addFormDataPart("company_nature", cpType)
            multipartBuilder.addFormDataPart("industry_type", industryType)
            multipartBuilder.addFormDataPart("company_size", cpScale)
            multipartBuilder.addFormDataPart("company_desc", cpDes)

            for (imgPath in companyIntroAdapter.localThumbList) {
                multipartBuilder.addPart(RxJavaUtils.partReq("company_pics[]", imgPath))
            }

            val gson = Gson()
            multipartBuilder.addFormDataPart("work_tag", gson.toJson(tagAdapter.tagList))
            multipartBuilder.addFormDataPart("work_time", workTimeExplanation)
            multipartBuilder.addFormDataPart("start_date", startDate)
            multipartBuilder.addFormDataPart("end_date", endDate)
        }

        if (loadingDialog != null) {
            loadingDialog.show()
        }

        // Closes the dialog after 1000 * 60 * 5 = 300000 ms, five minutes, if no reply has closed
        // it first.
        Handler().postDelayed({
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, (1000 * 60 * 5).toLong())

        // Add sends the parts as built. Edit also appends the posting's id, so editing needs
        // dataEmploy.
        if (type == TYPE_ADD) {
            val parts = multipartBuilder.build().parts()
            editPostPresenter.addPost(parts)
        } else {
            multipartBuilder.addFormDataPart("id", dataEmploy!!.id)
            val parts = multipartBuilder.build().parts()
            editPostPresenter.editPost(parts)
        }
    }

    private fun createPickerBuilder(): TimePickerBuilder {
        //时间选择器
        val instance = Calendar.getInstance()
        // Only the year is shifted, so in year Y the range runs from today's date in Y-3 to
        // today's date in Y+3.
        val startYear = instance.get(Calendar.YEAR) - 3
        val endYear = instance.get(Calendar.YEAR) + 3

        val startCalendar = Calendar.getInstance()
        startCalendar.set(Calendar.YEAR, startYear)

        val endCalendar = Calendar.getInstance()
        endCalendar.set(Calendar.YEAR, endYear)

        val bgColor = resources.getColor(android.R.color.white)
        val okColor = resources.getColor(R.color.colorGray33)
        val titleColor = resources.getColor(R.color.colorGray66)

        // The activity serves as both context and select listener, and the picker opens on the
        // current date.
        return TimePickerBuilder(this, this)
                .setCancelText(resources.getString(R.string.cancel))
                .setSubmitText(resources.getString(R.string.sure))
                .setContentTextSize(18)
                .setTitleSize(14)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTitleColor(titleColor)
                .setSubmitColor(okColor)
                .setCancelColor(okColor)
                .setTitleBgColor(bgColor)
                .setBgColor(bgColor)
                .setDate(instance)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
    }


}
