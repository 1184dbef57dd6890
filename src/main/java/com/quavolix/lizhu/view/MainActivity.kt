/*
 * Runs the app's main screen, which hosts a home fragment and a mine fragment in one container and
 * switches between them by hiding one and showing the other. Tapping publish checks the cached
 * user id, shows a loading dialog and asks UserPresenter for the user's info. The result comes
 * back through onSuccess, which stores the account statuses in preferences and BaseApplication and
 * then calls getJob to decide between opening EditPostActivity and showing a toast. On creation
 * the screen also asks for storage and phone-state permissions and shows a privacy dialog until
 * the user accepts it. initView must run first, because it sets the lateinit loadingDialog and
 * userPresenter that the click and network callbacks use.
 */
package com.quavolix.lizhu.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.hunuo.chuanqi.http.RetrofitHttpApi.utils.VCommonApi
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.BaseActivity
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.presenter.UserPresenter
import com.quavolix.lizhu.tools.HttpGsonResponseConverter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.FastClickUtil
import com.quavolix.lizhu.utils.MainListItemDialog
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), View.OnClickListener, HttpObserver {

    /**
     * EasyPermissions hands this request code back through onRequestPermissionsResult; both
     * permission requests below use it.
     */
    val RC_WRITE_STOREGE = 1
    /**
     * Closed by onError, getJob's callbacks and requestUserInfo's callbacks, so none of them may
     * run before initView assigns it.
     */
    private lateinit var loadingDialog: LoadingDialog
    private val TAG = "TBSInit"
    /**
     * Index 0 holds the home fragment and index 1 holds the mine fragment; selectedPosition
     * indexes this list.
     */
    private val fragmentList = mutableListOf<Fragment>()
    /**
     * Built with this activity as its HttpObserver, so its results arrive in onSuccess or onError.
     */
    private lateinit var userPresenter: UserPresenter
    /**
     * A failed user-info request only hides the spinner, and nothing further happens.
     */
    override fun onError(value: String?) {
        loadingDialog.close()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main

    }

    override fun initView(savedInstanceState: Bundle?) {
        userPresenter = UserPresenter(this)

        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)

        // statusBarColor exists only from API 21. The fullscreen layout flag lets content draw
        // under the now transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }

        // A recreated screen gets both fragments back from the fragment manager, with the one that
        // was hidden still hidden, so they are reused and not added again.
        fragmentList.add(supportFragmentManager.findFragmentByTag("home") ?: HomeFragment())
        fragmentList.add(supportFragmentManager.findFragmentByTag("mine") ?: MineFragment())
        // On a first creation both fragments go into R.id.fl in one transaction, and mine is
        // hidden so that home is the visible tab.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl, fragmentList[0], "home").add(R.id.fl, fragmentList[1], "mine")
                .hide(fragmentList[1]).commit()
        } else {
            // If mine is hidden then home was showing, so the tab index becomes 0; otherwise it
            // becomes 1.
            selectedPosition = if (fragmentList[1].isHidden) 0 else 1
        }

        findViewById<TextView>(R.id.tv_home).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_publish).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine).setOnClickListener(this)
        requestPermissions()
        // A missing FIRST flag reads as true, so the dialog appears on every launch until the user
        // taps tv_hint_2, which stores false.
        if (getSharedPreferences("Sysini1", Context.MODE_PRIVATE).getBoolean("FIRST", true)) {
            showPrivacyDialog("")
        }
    }

    override fun onClick(v: View?) {
        // Publish does not switch tabs: it returns before the fragment code, and FastClickUtil
        // drops repeated taps.
        if (v!!.id == R.id.tv_publish) {
            if (FastClickUtil.isFastClick()) {
                return
            }
            // A non-empty userId counts as signed in here; an empty one goes straight to
            // LoginActivity with no network call.
            if (BaseApplication.userId.isNotEmpty()){
                loadingDialog.show()
                // The dialog is closed after 3000 ms even if the response has not come back yet,
                // so the spinner shows for at most three seconds.
                Handler().postDelayed({
                    loadingDialog.close()
                }, 3000)
                userPresenter.getUserInfo()
            }else{
                startActivity(Intent(this,LoginActivity::class.java))
            }

            return
        }
        // selectedPosition starts at 0, which matches the home fragment shown at start (a recreated
        // screen sets it from the restored fragments).
        val lastIndex: Int = selectedPosition
        // Any id other than tv_home maps to 1. For example, with lastIndex 0, tapping tv_mine
        // hides fragmentList[0] and shows fragmentList[1].
        selectedPosition = if (v.id == R.id.tv_home) 0 else 1
        supportFragmentManager.beginTransaction().hide(fragmentList[lastIndex])
            .show(fragmentList[selectedPosition]).commit()
        // Each tab switch posts a Message on the default EventBus, "UpdateHomeData" for home and
        // "Login" for mine, for whatever subscribers are registered.
        when (selectedPosition) {
            0 -> EventBus.getDefault().post(Message().apply { msg = "UpdateHomeData" })
            1 -> {
                EventBus.getDefault().post(Message().apply { msg = "Login" })
            }
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        // Only the "user/user/userBase" tag is handled, and other tags are ignored. A null value
        // throws here.
        when (value!!.tag) {
            "user/user/userBase" -> {
                // The cast smart-casts value, so the data fields below are read as InfoEntity.
                value as InfoEntity
                // The three statuses are kept in preferences and mirrored into BaseApplication,
                // where getJob reads companyStatus and personalStatus.
                ShareUtil(this).apply {
                    setIntContent("user_type", value.data.user_type)
                    setIntContent("company_status", value.data.company_status)
                    setIntContent("personal_status", value.data.personal_status)
                }
                BaseApplication.userType = value.data.user_type
                BaseApplication.companyStatus = value.data.company_status
                BaseApplication.personalStatus = value.data.personal_status
                // userId is checked again because it may have been cleared between the tap and the
                // response.
                if (BaseApplication.userId.isEmpty()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    getJob()
                }
            }
        }
    }
    /**
     * Holds the index into fragmentList of the visible tab; onClick reads it as the fragment to
     * hide.
     */
    private var selectedPosition: Int = 0


    /**
     * Stays null unless the first-run dialog was built; onDestroy dismisses it.
     */
    private var privacyDialog: MainListItemDialog? = null

    /**
     * Enqueues an async getToJob call for the current userId. The callback runs after the request
     * finishes and closes the loading dialog before it checks the result.
     */
    fun getJob() {
        val api = RetrofitUtils
            .instanceV!!.create(VCommonApi::class.java)
        api?.getToJob(BaseApplication.userId)!!.enqueue(object : Callback<BaseEntity> {
            override fun onResponse(call: Call<BaseEntity>, response: Response<BaseEntity>) {
                // Any exception, such as a null body, is swallowed here, after the dialog has
                // already been closed.
                try {
                    loadingDialog.close()
                    if (response.body()!!.code == HttpGsonResponseConverter.OK) {
                        // A status of 1 for either the company or the personal account unlocks
                        // EditPostActivity. For example, companyStatus 0 with personalStatus 1
                        // still opens the editor.
                        if (BaseApplication.companyStatus == 1 || BaseApplication.personalStatus == 1) {
                            startActivity(Intent(this@MainActivity, EditPostActivity::class.java))
                        } else {
                            ToastUtils.showToast(
                                this@MainActivity,
                                "发布兼职信息需要个人身份验证\n发布全职、实习信息需要营业执照验证"
                            )
                        }
                    } else {
                        // A non-OK code shows the server's own msg text.
                        ToastUtils.showToast(this@MainActivity, response.body()!!.msg)
                    }

                } catch (e: Exception) {
                }
            }

            // A network failure only closes the spinner and shows no message.
            override fun onFailure(call: Call<BaseEntity>, t: Throwable) {
                try {
                    loadingDialog.close()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Does the same work as the userBase branch of onSuccess, but calls Retrofit directly instead
     * of going through UserPresenter. A non-OK code only closes the dialog.
     */
    fun requestUserInfo() {
        val api = RetrofitUtils.instanceV!!.create(VCommonApi::class.java)
        api?.getUserInfoV(BaseApplication.userId)!!.enqueue(object : Callback<InfoEntity> {
            override fun onResponse(call: Call<InfoEntity>, response: Response<InfoEntity>) {
                try {
                    loadingDialog.close()
                    if (response.body()!!.code == HttpGsonResponseConverter.OK) {
                        val data = response.body()!!.data
                        ShareUtil(this@MainActivity).apply {
                            setIntContent("user_type", data.user_type)
                            setIntContent("company_status", data.company_status)
                            setIntContent("personal_status", data.personal_status)
                        }
                        BaseApplication.userType = data.user_type
                        BaseApplication.companyStatus = data.company_status
                        BaseApplication.personalStatus = data.personal_status
                        if (BaseApplication.userId.isEmpty()) {
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        } else {
                            getJob()
                        }
                    }

                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<InfoEntity>, t: Throwable) {
                try {
                    loadingDialog.close()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Asks only when at least one of the three permissions is missing, and shows a rationale with
     * confirm and cancel buttons.
     */
    private fun requestPermissions() {
        val perms =
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, RC_WRITE_STOREGE, *perms)
                    .setRationale("请求权限")
                    .setPositiveButtonText("确认")
                    .setNegativeButtonText("取消")
                    .build()
            )
        }
    }

    /**
     * The system result is forwarded to EasyPermissions with this activity as the receiver of its
     * callbacks.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }
    /**
     * Uses the same request code as requestPermissions, so a result cannot be told apart by code
     * alone.
     */
    private fun methodRequiresTwoPermission() {
        val perms = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, "请求权限", RC_WRITE_STOREGE, *perms)
        }
    }

    private fun showPrivacyDialog(data: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_inter_shouci, null, false)
        privacyDialog = MainListItemDialog(this, view, true, Gravity.CENTER, R.style.DialogCenterEnter)
        view.bringToFront()
        // The dialog cannot be cancelled by back or outside taps, so only tv_hint_1 or tv_hint_2
        // closes it.
        privacyDialog!!.setCancelable(false)
        privacyDialog!!.setCanceledOnTouchOutside(false)
        // The dialog is shown before its text and listeners are set up. If a step below throws,
        // the catch prints the trace and leaves the dialog shown.
        try {
            privacyDialog!!.show()
            val tv_hint_1 = view.findViewById<TextView>(R.id.tv_hint_1)
            val cb_service_rules_1 = view.findViewById<TextView>(R.id.cb_service_rules)
            val tv_hint_2 = view.findViewById<TextView>(R.id.tv_hint_2)
            val txtPrivacyTips = SpannableStringBuilder()
            txtPrivacyTips.append(getString(R.string.txt_privacy_tips_1))
            val protocolSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(
                        this@MainActivity,
                        WebViewActivity::class.java
                    )
                    intent.putExtra("url", "http://app.example/article/regist_protocol")
                    startActivity(intent)
                }

                // Takes the link colour and removes the underline; the ForegroundColorSpan added
                // later on the same range also sets the colour.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
            val privacySpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(
                        this@MainActivity,
                        WebViewActivity::class.java
                    )
                    intent.putExtra("url", "http://app.example/article/yinsi")
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
            // The offsets 21–27 and 28–34 index into the txt_privacy_tips_1 text, so that string
            // must be at least 34 characters long or setSpan throws.
            txtPrivacyTips.setSpan(protocolSpan, 21, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtPrivacyTips.setSpan(privacySpan, 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorSpan1 = ForegroundColorSpan(Color.parseColor("#0000FF"))
            val colorSpan2 = ForegroundColorSpan(Color.parseColor("#0000FF"))
            txtPrivacyTips.setSpan(colorSpan1, 21, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtPrivacyTips.setSpan(colorSpan2, 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            cb_service_rules_1.movementMethod = LinkMovementMethod.getInstance()
            cb_service_rules_1.text = txtPrivacyTips
            // Accepting stores FIRST as false; commit writes synchronously, so later launches skip
            // the dialog.
            tv_hint_2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getSharedPreferences("Sysini1", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit()
                    privacyDialog!!.dismiss()
                }
            })
            // Declining stores FIRST as true, so the dialog appears again on the next creation.
            tv_hint_1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getSharedPreferences("Sysini1", Context.MODE_PRIVATE).edit().putBoolean("FIRST", true).commit()
                    privacyDialog!!.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog is dismissed here so that its window is not left attached to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (privacyDialog != null) {
            privacyDialog?.dismiss()
        }
    }

}
