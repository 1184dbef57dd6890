/*
 * Lets the user replace their account's phone number, reusing a generic phone-edit layout that
 * initView relabels. The get-code and commit buttons lead to getCode and verifyCode, which check
 * the inputs before calling ChangePhonePresenter. Results come back through the HttpObserver
 * callbacks: onSuccess picks the next step by the response's tag, and onError only hides the
 * loading dialog. initView must create loadingDialog before any click or callback, since all of
 * them close it.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.ChangePhonePresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import org.greenrobot.eventbus.EventBus

class ChangePhoneActivity : ToolbarActivity(), HttpObserver {
    override fun getLayoutId(): Int {
        return R.layout.layout_edit_phone
    }

    override fun getToolBarTitle(): Int {
        return R.string.change_phone
    }

    private lateinit var changePhonePresenter: ChangePhonePresenter
    private lateinit var loadingDialog: LoadingDialog
    private val handler = Handler()
    /**
     * One shared instance for every changePhone call, so removeCallbacks can cancel the pending
     * timeout before a new one is posted.
     */
    private val closeLoading = Runnable { loadingDialog.close() }
    override fun onError(value: String?) {
        loadingDialog.close()
    }

    override fun initView(savedInstanceState: Bundle?) {
        changePhonePresenter = ChangePhonePresenter(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        findViewById<TextView>(R.id.tv_phone_label).text = resources.getString(R.string.new_phone)
        findViewById<EditText>(R.id.et_phone).hint = resources.getString(R.string.new_phone_hint)
        findViewById<TextView>(R.id.tv_commit).text = resources.getString(R.string.change_phone)
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog.close()
        // The request path is matched against value.tag, and an unknown tag only closes the
        // dialog. value is force-unwrapped, so a null result throws.
        when (value!!.tag) {
            "sms/sms/getCode" -> {
                ToastUtils.showToast(this, value.msg)
            }
            "sms/sms/checkVerificationCode" -> {
                // Once the code is confirmed, the new number is submitted straight away.
                changePhone()
            }
            "user/login/editMobile" -> {
                // After a successful edit, subscribers listening for the "UpdateUserInfo" message
                // are told to refresh, and then the screen closes.
                val message=Message()
                message.msg="UpdateUserInfo"
                EventBus.getDefault().post(message)
                ToastUtils.showToast(this, value.msg)
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Buttons are matched by reference against the views looked up from the layout.
        if (v == findViewById<TextView>(R.id.tv_commit)) {
            verifyCode()
        } else if (v == findViewById<TextView>(R.id.tv_get_code)) {
            getCode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.close()
    }

    private fun getCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // An empty or whitespace-only number stops here with a hint, before any request is sent.
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.phone_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this)
        changePhonePresenter.getCode(phone)
    }

    private fun verifyCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.phone_hint))
            return
        }
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.code_hint))
            return
        }
        // Both fields are non-empty here. changePhone reads them again itself rather than taking
        // them as arguments.
        changePhone()
    }

    private fun changePhone() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        loadingDialog.show()
        // Fallback: close the loading dialog if no response arrives in time. An earlier request's
        // fallback is dropped, so it cannot close this request's dialog early.
        handler.removeCallbacks(closeLoading)
        // 20000 ms, so the dialog closes after 20 seconds even if neither callback fires.
        handler.postDelayed(closeLoading, 20000)
        changePhonePresenter.changePhone(phone, code)
    }
}
