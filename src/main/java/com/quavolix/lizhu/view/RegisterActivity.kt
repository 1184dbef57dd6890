/*
 * Runs sign-up in three steps: ask for an SMS code, send the phone and code to be checked, then
 * check the passwords and the protocol box locally and send the registration. Clicks arrive at
 * onClick, which calls private methods that read the input fields and call RegisterPresenter.
 * Results return through onSuccess, which picks the next step by the response tag. Because
 * register() is reached only from onSuccess, the password checks run after the server has answered
 * the code check.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.RegisterPresenter
import com.quavolix.lizhu.tools.CodeCountDownTimer
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册页面
 */
class RegisterActivity : ToolbarActivity(), HttpObserver {

    // Created in initView with this activity as its HttpObserver; lateinit, so a click handled
    // before initView would throw.
    private lateinit var registerPresenter: RegisterPresenter

    override fun getLayoutId() = R.layout.activity_register

    override fun getToolBarTitle() = R.string.register

    override fun initView(savedInstanceState: Bundle?) {
        registerPresenter = RegisterPresenter(this)
        // Every listener is this activity, so all five views are handled by the when in onClick.
        tv_get_code.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_protocol2.setOnClickListener(this)
    }

    override fun onSuccess(value: BaseEntity?) {
        // The server message is shown for every success before the tag is checked; a null value
        // throws here.
        ToastUtils.showToast(this, value!!.msg)
        // Tags are matched as exact strings; any tag other than these two falls to register(), and
        // this is the only call to register() in the class.
        when (value.tag) {
            "sms/sms/getCode" -> {
                // A new timer is started on each successful code request, bound to the button that
                // sent it.
                CodeCountDownTimer(tv_get_code).startCount()
            }
            "user/login/doRegister" -> {
                startActivity(Intent(this, RegisterSuccessActivity::class.java))
            }
            else -> register()
        }
    }

    override fun onClick(v: View?) {
        // The base class handler runs before this page's own dispatch.
        super.onClick(v)
        when (v) {
            tv_get_code -> getCode()
            // Tapping register only sends the code check; the registration itself follows from
            // onSuccess.
            tv_register -> verifyCode()
            tv_login -> finish()
            tv_protocol -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", "http://app.example/article/regist_protocol")
                startActivity(intent)
            }
            tv_protocol2 -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", "http://app.example/article/yinsi")
                startActivity(intent)
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        // Trimming makes a whitespace-only phone count as empty, so no request is sent.
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.phone_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this@RegisterActivity)
        registerPresenter.getCode(phone)
    }

    /**
     * 校验验证码
     */
    private fun verifyCode() {
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.phone_hint))
            return
        }
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.code_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this@RegisterActivity)
        registerPresenter.verifyCode(phone, code)
    }

    /**
     * 注册
     */
    private fun register() {
        // For example, a password of "abc " and a confirmation of "abc" pass the comparison below
        // because both are trimmed first.
        val passwordText = et_password.text.toString().trim()
        if (passwordText.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.password_hint))
            return
        }
        val confirmPasswordText = et_confirm_password.text.toString().trim()
        if (confirmPasswordText.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_hint))
            return
        }
        if (confirmPasswordText != passwordText) {
            ToastUtils.showToast(this, getString(R.string.password_not_coordinate_hint))
            return
        }
        if (!cb_protocol.isChecked) {
            ToastUtils.showToast(this, getString(R.string.protocol_hint))
            return
        }

        // Phone and code are read again from the fields here, so the values sent are whatever the
        // fields hold now, not those that were checked.
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        registerPresenter.register(phone, code, passwordText)
    }

    // Left empty, so finishing a request triggers nothing on this page.
    override fun onComplete() {
    }

    // Left empty, so a failed request shows nothing from this class.
    override fun onError(value: String?) {
    }
}
