/*
 * Resets a password in three steps: ask for an SMS code, send the phone and code to be checked,
 * then check the new password locally and send the reset. Clicks go through onClick to private
 * methods that read the fields and call ResetPasswordPresenter. Replies come back through
 * onSuccess, where the response tag chooses the next step. Unlike sign-up, there is no protocol
 * checkbox, and a successful reset closes the page.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.view.View

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.ResetPasswordPresenter
import com.quavolix.lizhu.tools.CodeCountDownTimer
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_reset_password.*

/**
 * 重置密码页面
 */
class ResetPasswordActivity : ToolbarActivity(), HttpObserver {

    // Set in initView with this activity as its observer; it must exist before any click is
    // handled.
    private lateinit var resetPasswordPresenter: ResetPasswordPresenter

    override fun getLayoutId() = R.layout.activity_reset_password

    override fun getToolBarTitle() = R.string.reset_password

    override fun initView(savedInstanceState: Bundle?) {
        resetPasswordPresenter = ResetPasswordPresenter(this)
        tv_get_code.setOnClickListener(this)
        tv_reset_password.setOnClickListener(this)
    }

    override fun onSuccess(value: BaseEntity?) {
        // The server message is shown for every success; a null value throws here.
        ToastUtils.showToast(this, value!!.msg)
        // Any tag other than these two leads to resetPassword(), which is called from nowhere else
        // in this class.
        when (value.tag) {
            "sms/sms/getCodeByUser" -> {
                // Each successful code request starts a new countdown on the get-code button.
                CodeCountDownTimer(tv_get_code).startCount()
            }
            "user/login/passwordReset" -> {
                finish()
            }
            else -> resetPassword()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            tv_get_code -> getCode()
            // The reset button only sends the code check; the reset request follows from
            // onSuccess.
            tv_reset_password -> verifyCode()
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.phone_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this@ResetPasswordActivity)
        // This calls the presenter's getCodeByUser, a different request from the one the sign-up
        // page uses.
        resetPasswordPresenter.getCodeByUser(phone)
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
        SoftInputUtil.hideSoftKeyboard(this@ResetPasswordActivity)
        resetPasswordPresenter.verifyCode(phone, code)
    }

    /**
     * 重置密码
     */
    private fun resetPassword() {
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
        // Both values are trimmed before comparing, so they must match only after leading and
        // trailing spaces are removed.
        if (confirmPasswordText != passwordText) {
            ToastUtils.showToast(this, getString(R.string.password_not_coordinate_hint))
            return
        }

        // Phone and code are read again at this moment rather than kept from the code check.
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        resetPasswordPresenter.resetPassword(phone, code, passwordText)
    }

    // Left empty, so a failed request leaves the page as it is with no message.
    override fun onError(value: String?) {
    }
}
