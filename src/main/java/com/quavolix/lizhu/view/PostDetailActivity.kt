/*
 * Shows one job posting and lets the user apply to it. initView takes the posting id from the
 * launching intent and asks a PostDetailPresenter for the detail. The presenter answers through
 * the HttpObserver callbacks, where onSuccess uses the response tag to pick one of two paths:
 * setupView fills the screen, or an apply-result toast is shown and the detail is loaded again.
 * setupView fills the layout in one of two ways depending on the posting type and also decides
 * what the commit button does: nothing, an already-applied toast, opening EditCVActivity, or
 * opening a CVPopupWindow whose confirm callback sends the application. A contact text that holds
 * a digit can be tapped to open a confirm dialog and then the system dialer.
 */
package com.quavolix.lizhu.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataEmploy
import com.quavolix.lizhu.entity.PostDetailEntity
import com.quavolix.lizhu.popup.CVPopupWindow
import com.quavolix.lizhu.presenter.PostDetailPresenter
import com.quavolix.lizhu.tools.PostBannerLoader
import com.quavolix.lizhu.utils.MainListItemDialog
import com.quavolix.lizhu.utils.ToastUtils
import com.quavolix.lizhu.utils.WebViewUtil
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import com.youth.banner.Banner

/*
* 职位详情
* */
class PostDetailActivity:ToolbarActivity(), HttpObserver, TabLayout.OnTabSelectedListener,
    CVPopupWindow.OnCommitClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_post_detail
    }

    /**
     * Assigned in initView only when the posts_type extra is non-empty; onClick converts it with
     * toInt to choose between the popup (value 1) and EditCVActivity (any other value).
     */
    private lateinit var postType: String

    override fun getToolBarTitle(): Int {
        return R.string.post_detail
    }


    /**
     * Posting id from the id extra; it is reused for every detail reload and for both ways of
     * applying.
     */
    private lateinit var jobId: String
    /**
     * Created first thing in initView; shown only when an application is sent, and closed from
     * onSuccess, onError, onDestroy or the three-second timeout in onCommitClick.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Created on the first commit tap with postType 1 and then reused, so its commit listener is
     * attached only once.
     */
    private var cvPopupWindow: CVPopupWindow? = null


    /**
     * The three TabLayout callbacks are empty, so selecting a tab changes nothing on this screen.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * Called by CVPopupWindow with the name and phone entered there, and only after onClick has
     * created the popup.
     */
    override fun onCommitClick(name: String, phone: String) {
        //点击立即投递按钮 提交申请
        if (loadingDialog != null) {
            loadingDialog.show()
        }
        // A Handler created on the UI thread posts to the main looper, so the close runs on the UI
        // thread. It fires after three seconds even if no reply has come; an earlier onSuccess or
        // onError closes the dialog sooner.
        Handler().postDelayed({
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, 3000)
        // The reply arrives in onSuccess under the tag recruitment/UserApply/Apply. That branch
        // shows the message and reloads the detail, so the new apply_status reaches setupView.
        postDetailPresenter.applyDayPost(jobId,name, phone)
    }
    /**
     * Kept as a field so the button listeners and onDestroy can dismiss the dialog; each
     * showDialDialog call replaces it with a new instance.
     */
    private var dialDialog: MainListItemDialog? = null

    /**
     * Shows a modal confirm dialog for the contact number phone. It cannot be cancelled by back or
     * an outside tap, so the user must pick confirm or cancel.
     */
    private fun showDialDialog(phone: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_inter_invitation, null, false)
        dialDialog  = MainListItemDialog(this, view, true, Gravity.CENTER, R.style.DialogCenterEnter)
        dialDialog!!.setCancelable(false)
        dialDialog!!.setCanceledOnTouchOutside(false)

        // An exception while showing or wiring the dialog is printed and not rethrown.
        try {
            dialDialog!!.show()
            val queding = view.findViewById(R.id.tv_hint_q) as TextView
            val tel = view.findViewById(R.id.tv_tel) as TextView
            val quxiao = view.findViewById(R.id.tv_hint_c) as TextView
            // With an empty phone the layout's own text stays and confirm only closes the dialog.
            if(!TextUtils.isEmpty(phone)){
                tel.setText("Tel：" + phone)
            }
            // Confirm closes the dialog before handing the number to the dialer; cancel only
            // closes it.
            queding.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {

                    dialDialog!!.dismiss()
                    if(!TextUtils.isEmpty(phone)){
                        callphone(this@PostDetailActivity,phone)
                    }

                }
            })
            quxiao.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    dialDialog!!.dismiss()

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Dismisses the dial dialog and closes the loading dialog, so neither window outlives the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialDialog?.dismiss()
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    /**
     * 调用拨号
     */
    fun callphone(context: Context, tel: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call. For example, tel 12345 becomes the URI tel:12345.
        val intent = Intent("android.intent.action.DIAL")
        intent.data = Uri.parse("tel:" + tel)
        context.startActivity(intent)
    }

    /**
     * Returns true at the first digit found, so any contact text holding a number opens the dial
     * dialog. Example: "Tel 12" stops at '1' and returns true, while "" and "none" return false.
     * Character.isDigit also counts digits of other scripts, such as full-width ones.
     */
    fun isContainsNum(input: String): Boolean {
        for (i in 0 until input.length) {
            if (Character.isDigit(input[i])) return true
        }
        return false
    }

    /**
     * Assigned only when the id extra is non-empty; onSuccess, onCommitClick and the reload after
     * an apply all call it.
     */
    private lateinit var postDetailPresenter: PostDetailPresenter

    override fun initView(savedInstanceState: Bundle?) {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null);
        // The let skips a null id and the emptiness check skips an empty one. With no usable id,
        // nothing is requested and the screen keeps its layout defaults.
        intent.getStringExtra("id")?.let {
            if (!TextUtils.isEmpty(intent.getStringExtra("id"))){
                jobId=intent.getStringExtra("id")
                var loader = PostBannerLoader()
                // The banner starts with an empty image list; setupView later passes data.banner
                // to update.
                findViewById<Banner>(R.id.banner).setImageLoader(loader)
                    .setImages(arrayListOf()).start( )
                postDetailPresenter = PostDetailPresenter(this)
                postDetailPresenter.getPostDetail(jobId)
            }

        }

        intent.getStringExtra("posts_type")?.let{
            if (!TextUtils.isEmpty(intent.getStringExtra("posts_type"))){
                postType=intent.getStringExtra("posts_type")
            }
        }
        // The contact text is read at tap time, so it is whatever setupView last wrote there. Text
        // with no digit makes the tap do nothing.
        findViewById<TextView>(R.id.tv_contact).setOnClickListener {
            if(isContainsNum(findViewById<TextView>(R.id.tv_contact).text.trim().toString())){
                showDialDialog(findViewById<TextView>(R.id.tv_contact).text.trim().toString())
            }

        }

    }



    /**
     * Only closes the loading dialog; no message is shown and the screen keeps its current
     * content.
     */
    override fun onError(error: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    /**
     * Works on the tag carried by the response, and the !! requires value to be non-null. Tags
     * other than the two handled here only close the loading dialog.
     */
    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        when(value!!.tag){
            "recruitment/job/JobInfo"->{
                // The JobInfo reply is cast to PostDetailEntity to reach its DataEmploy payload.
                setupView((value as PostDetailEntity).data)
            }
            "recruitment/UserApply/Apply"->{//申请 接口返回
                ToastUtils.showToast(this@PostDetailActivity, value.msg)
                // Reloading after an apply brings back the new apply_status, which lets setupView
                // switch the commit button to the already-applied state.
                postDetailPresenter.getPostDetail(jobId)
            }
        }
    }


    /**
     * Rebuilds the screen from one DataEmploy. It runs on every JobInfo reply, including the
     * reload after an apply, so each view it touches is set again each time.
     */
    private fun setupView(data: DataEmploy) {
        findViewById<Banner>(R.id.banner).update(data.banner)
        findViewById<TextView>(R.id.tv_post).text=data.job_title

        // Type is compared as the string "1". That type gets the daily-pay notice, hides the
        // education, work-way and experience rows, shows each salary row only when both its amount
        // and its period are present, and leaves tv_commit with no click action. Every other type
        // gets the commit action, all salary rows and the company section.
        when(data.type){
            "1"->{
                findViewById<TextView>(R.id.tv_salary_hour_title).visibility=View.VISIBLE//时薪
                findViewById<TextView>(R.id.tv_salary_hour).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_salary_hour).text=String.format(resources.getString(R.string.hour),data.hour_wages)
                findViewById<TextView>(R.id.tv_remark).text="注：本招聘岗位为兼职，工资日结，请不要相信任何收费、押金、高薪、与岗位不符或者不实日结的招聘信息，日结网不承担任何交易损失，请提高警惕，谨慎判断相关信息的真实性。"

                findViewById<TextView>(R.id.tv_company_address_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_company_address).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_company_address).text=
                    String.format(resources.getString(R.string.address3),data.province_name,
                        data.city_name,data.area_name,data.address)

                if (data.apply_status!!){
                    findViewById<TextView>(R.id.tv_contact).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_contact).text=data.contact_mobile
                    findViewById<TextView>(R.id.tv_commit).setOnClickListener(null)
                }else{
                    findViewById<TextView>(R.id.tv_contact).visibility=View.VISIBLE
                }
                // In this branch tv_commit shows the contact person's name instead of an apply
                // label, unless the apply_status block near the end of setupView replaces its
                // text.
                findViewById<TextView>(R.id.tv_commit).setOnClickListener(null)
                findViewById<TextView>(R.id.tv_contact).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_contact).text=data.contact_mobile
                findViewById<TextView>(R.id.tv_commit).text="联系人："+data.contact

                // These rows are hidden first. Only the work-time row is shown again, and only
                // when work_time is non-empty.
                findViewById<TextView>(R.id.tv_degree_title).visibility=View.GONE
                findViewById<TextView>(R.id.tv_education).visibility=View.GONE
                findViewById<TextView>(R.id.tv_work_way_title).visibility=View.GONE
                findViewById<TextView>(R.id.tv_work_way).visibility=View.GONE
                findViewById<TextView>(R.id.tv_experience_title).visibility=View.GONE
                findViewById<TextView>(R.id.tv_experience).visibility=View.GONE
                findViewById<TextView>(R.id.tv_work_time_title).visibility=View.GONE
                findViewById<TextView>(R.id.tv_work_time).visibility=View.GONE

                if (!TextUtils.isEmpty(data.work_time)){
                    findViewById<TextView>(R.id.tv_work_time_title).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_work_time).visibility=View.VISIBLE
                }

                // Example: comprehensive_wages "200" with an empty comprehensive_time hides both
                // salary views instead of formatting a half-filled string.
                if (!TextUtils.isEmpty(data.comprehensive_wages)&&!TextUtils.isEmpty(data.comprehensive_time)){
                    findViewById<TextView>(R.id.tv_salary_title).visibility=View.VISIBLE//综合工资
                    findViewById<TextView>(R.id.tv_salary).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_salary).text=
                        String.format(resources.getString(R.string.salary),
                            data.comprehensive_wages,data.comprehensive_time)
                }else{
                    findViewById<TextView>(R.id.tv_salary_title).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_salary).visibility=View.GONE
                }

                if (!TextUtils.isEmpty(data.basic_wages)&&!TextUtils.isEmpty(data.basic_time)){
                    findViewById<TextView>(R.id.tv_base_salary_title).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_base_salary).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_base_salary).text=
                        String.format(resources.getString(R.string.salary),
                            data.basic_wages,data.basic_time)
                }else{
                    findViewById<TextView>(R.id.tv_base_salary_title).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_base_salary).visibility=View.GONE
                }
            }
            else->{
                // Sends taps on tv_commit to onClick, which picks the popup or EditCVActivity
                // according to postType.
                findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
                findViewById<TextView>(R.id.tv_salary_hour_title).visibility=View.VISIBLE//时薪
                findViewById<TextView>(R.id.tv_salary_hour).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_salary_hour).text=String.format(resources.getString(R.string.hour),data.hour_wages)
                findViewById<TextView>(R.id.tv_remark).text="注：该职位承诺不收取任何费用，请不要相信任何收费、押金、高薪或者与岗位不符的招聘信息，日结网不承担任何交易损失，请提高警惕，谨慎判断相关信息的真实性。"

                findViewById<TextView>(R.id.tv_salary_title).visibility=View.VISIBLE//综合工资
                findViewById<TextView>(R.id.tv_salary).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_salary).text=
                    String.format(resources.getString(R.string.salary),
                        data.comprehensive_wages,data.comprehensive_time)


                findViewById<TextView>(R.id.tv_company_address_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_company_address).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_company_address).text=
                    String.format(resources.getString(R.string.address3),data.province_name,
                        data.city_name,data.area_name,data.address)

                findViewById<TextView>(R.id.tv_base_salary_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id. tv_base_salary).visibility=View.VISIBLE
                findViewById<TextView>(R.id. tv_base_salary).text=
                    String.format(resources.getString(R.string.salary),
                        data.basic_wages,data.basic_time)

                //企业简介
                findViewById<ConstraintLayout>(R.id.cl_company_info).visibility=View.VISIBLE
                // The company section made visible just above is filled only for types other than
                // "1".
                findViewById<TextView>(R.id.tv_company_name).text=data.company_name

                findViewById<TextView>(R.id.tv_address).text=data.address
                findViewById<TextView>(R.id.tv_company_type).text=data.company_nature

                findViewById<TextView>(R.id.tv_industry).text=data.industry_type

                // An empty company_size keeps the layout's text; otherwise a size such as "50" is
                // shown as "50人".
                if (!TextUtils.isEmpty(data.company_size)){
                    findViewById<TextView>(R.id.tv_scale).text=data.company_size+"人"//企业规模
                }

                // Joins the province, city and area names with dashes, for example "A-B-C".
                findViewById<TextView>(R.id.tv_region).text=data.province_name+"-"+
                    data.city_name+"-"+data.area_name

                findViewById<TextView>(R.id.tv_contact).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_contact).text=data.contact_mobile

            }
        }
        // Overview mode with a wide viewport lays the HTML out at page width and scales it to fit,
        // and zoom is turned off.
        findViewById<WebView>(R.id.wv).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.wv).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.wv).settings.useWideViewPort = true
        findViewById<WebView>(R.id.wv).settings.javaScriptEnabled = true
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        findViewById<WebView>(R.id.wv).setOnLongClickListener( object :android.view.View.OnLongClickListener{
            override fun onLongClick(v: android.view.View?): Boolean {
                return true
            }
        })
        // The charset is carried in the MIME type; the HTML goes base64-encoded.
        findViewById<WebView>(R.id.wv).loadData(WebViewUtil.toBase64(data.html),"text/html;charset=UTF-8","base64")
        // Page console output is logged under the tag webConsole. Both the ConsoleMessage overload
        // and the older string overload are overridden, and both still call the base handler.
        findViewById<WebView>(R.id.wv).webChromeClient = object: WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

                Log.e("webConsole",consoleMessage.toString() + ", " + consoleMessage!!.lineNumber() )
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                Log.e("webConsole",message + ", " + lineNumber )
                super.onConsoleMessage(message, lineNumber, sourceID)
            }
        }



        // tv_sex shows entry 0 first; the try block at the end replaces it with the entry at
        // data.sex.
        var sexArray=resources.getStringArray(R.array.sex)

        findViewById<TextView>(R.id.tv_sex).text=sexArray[0]
        findViewById<TextView>(R.id.tv_num).text=
            String.format(resources.getString(R.string.number2),data.need_num)


        findViewById<TextView>(R.id.tv_education).text=data.education
        findViewById<TextView>(R.id.tv_work_way).text=data.company_nature
        findViewById<TextView>(R.id.tv_work_time).text=data.work_time


        findViewById<TextView>(R.id.tv_approach_time).text=data.to_time


        findViewById<TextView>(R.id.tv_employ_time).text=
            String.format(getString(R.string.employ_date_range),
                data.recruit_start,data.recruit_end)


        findViewById<TextView>(R.id.tv_experience).text=data.experence

        // An applied posting of either type gets the casted label and a listener that only shows a
        // toast. This replaces any listener set earlier in setupView, including the one that opens
        // onClick.
        if(data.apply_status!!) {
            findViewById<TextView>(R.id.tv_commit).text=getString(R.string.casted)
            findViewById<TextView>(R.id.tv_commit).setOnClickListener( object :android.view.View.OnClickListener{
                override fun onClick(v: android.view.View?) {
                    ToastUtils.showToast(this@PostDetailActivity,
                        "已申请请勿重复提交")
                }
            })
        }
        //自定义提示
        if (!TextUtils.isEmpty(data.other_des)){
            // The hint row is only ever made visible here, never hidden, so once shown it stays
            // visible across reloads.
            findViewById<TextView>(R.id.tv_work_time_hint).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_work_time_hint).text=data.other_des
        }
        //性别
        try{
            // An index outside the sex array throws, and the empty catch keeps the entry-0 text.
            // Example: with a three-entry array, sex 3 leaves entry 0 on screen.
            findViewById<TextView>(R.id.tv_sex).text=sexArray[data.sex]
        }catch (e:Exception){
        }
    }

    /**
     * ToolbarActivity gets the event first. Only tv_commit is handled here: postType "2" opens
     * EditCVActivity with type 2 and recruit_id set to jobId, while "1" shows the CVPopupWindow
     * centred over the root layout.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if(v==findViewById<TextView>(R.id.tv_commit)){
            if(postType.toInt()!=1){
                startActivity(
                    Intent(
                        this@PostDetailActivity,
                        EditCVActivity::class.java
                    ).putExtra("type", 2).putExtra("recruit_id", jobId)
                )
            }else{
                if (cvPopupWindow == null) {
                    cvPopupWindow= CVPopupWindow(this@PostDetailActivity)
                    cvPopupWindow!!.onCommitClickListener = this@PostDetailActivity
                }
                cvPopupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.activity_post_detail),
                    Gravity.CENTER,0,0)
            }
        }
    }


}
