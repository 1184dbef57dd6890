/*
 * Builds the settings screen: it shows the app version and the image cache size, opens the
 * agreement pages in WebViewActivity, clears the image cache after the user confirms, and logs the
 * user out. initView sets this activity as the click listener for each row. LogoutPresenter gets
 * this activity as its HttpObserver, so the logout result comes back through onSuccess or onError.
 * The cacheSize field carries the shown size from initView to the clear-cache branch.
 * loadingDialog is shared by the logout click and both result callbacks.
 */
package com.quavolix.lizhu.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.LogoutPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.GlideUtils
import com.quavolix.lizhu.utils.LoginUtil
import com.quavolix.lizhu.utils.PackageUtils
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : ToolbarActivity(), HttpObserver {


    /**
     * Left empty; the loading dialog is closed in onSuccess and onError instead.
     */
    override fun onComplete() {}

    /**
     * Set from GlideUtils.getCacheSize in initView. The clear-cache branch compares by exact
     * string, so that text must match CACHE_NONE for an empty cache to count as empty.
     */
    private var cacheSize = "0.0KB"
    /**
     * Created in initView with this activity as observer, so a logout tap before initView would
     * hit an uninitialized property.
     */
    private lateinit var logoutPresenter: LogoutPresenter
    private lateinit var loadingDialog: LoadingDialog
    /**
     * A failed logout only closes the spinner; the user stays logged in and the screen stays open.
     */
    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        logoutPresenter = LogoutPresenter(this)
        // The version resource is formatted with the package's version name filled in.
        tv_version.text = java.lang.String.format(getString(R.string.version, PackageUtils.getVersionName(this)))
        cacheSize = GlideUtils.getCacheSize(this)
        tv_cache.text = cacheSize
        rl_clear_storage.setOnClickListener(this)
        tv_update_version.setOnClickListener(this)
        rl_yonghu.setOnClickListener(this)
        rl_yisi.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        // Re-read from preferences under key "user_id" each time the screen is built and copied
        // into the global; the non-null assertion throws if the lookup returns null.
        BaseApplication.userId = ShareUtil(this).getUserId("user_id")!!
        // Logout shows only for a non-empty id; INVISIBLE keeps the button's space in the layout.
        if (BaseApplication.userId.length >0) {
            tv_logout.setVisibility(View.VISIBLE)
        } else {
            tv_logout.setVisibility(View.INVISIBLE)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v === rl_yonghu) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://site.example/article/regist_protocol")
            startActivity(intent)
        } else if (v === rl_yisi) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://site.example/article/yinsi")
            startActivity(intent)
        } else if (v === rl_clear_storage) {
            // Exact string match: only text equal to CACHE_NONE shows the empty-cache toast and
            // skips the dialog.
            if (cacheSize == CACHE_NONE) {
                ToastUtils.showToast(this, getString(R.string.empty_cache_hint))
                return
            }
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.clear_cache_hint))
                    .setPositiveButton(getString(R.string.sure), DialogInterface.OnClickListener { dialog, which ->
                        GlideUtils.clearImageAllCache(this)
                        // Field and label are both set, so a second tap takes the empty-cache
                        // branch.
                        cacheSize = CACHE_NONE
                        tv_cache.text = CACHE_NONE
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show()

        } else if (v === tv_update_version) {

        } else if (v === tv_logout) {
            //退出登录
            if (loadingDialog != null) {
                loadingDialog.show()
            }
            // The spinner closes after 1500 ms whether or not the request has answered; onSuccess
            // and onError close it again.
            Handler().postDelayed(java.lang.Runnable {
                if (loadingDialog != null) {
                    loadingDialog.close()
                }
            }, 1500)
            // Issued after the timer is scheduled; the answer arrives through onSuccess or
            // onError.
            logoutPresenter.logout()
        }
    }

    /**
     * value is asserted non-null before its msg is toasted.
     */
    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        ToastUtils.showToast(this, value!!.msg)
        // Local login state is cleared before the event is posted and the screen finishes.
        LoginUtil.logout(this)
        val message = Message()
        message.msg = "Logout"
        // Any EventBus subscriber can react to the "Logout" text; it is posted before finish.
        EventBus.getDefault().post(message)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getToolBarTitle(): Int {
        return R.string.setting
    }

    companion object {
        /**
         * The text that counts as an empty cache in the clear-cache branch.
         */
        const val CACHE_NONE = "0.0B"
    }
}
