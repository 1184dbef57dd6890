/*
 * Logs a user in by phone number plus either an SMS code or a password, sending requests through
 * LoginPresenter and receiving results back through the HttpObserver callbacks. The loginType
 * field picks the mode, and the single et_code field holds either the code or the password
 * depending on it. Code login takes two round trips: verifyCode sends the phone and code for
 * checking, and only a success tagged "sms/sms/checkVerificationCode" triggers login(). onSuccess
 * dispatches every response by its tag string, and the two login tags store the session through
 * LoginUtil and then navigate onward.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.LoginEntity
import com.quavolix.lizhu.presenter.LoginPresenter
import com.quavolix.lizhu.tools.CodeCountDownTimer
import com.quavolix.lizhu.utils.FastClickUtil
import com.quavolix.lizhu.utils.LoginUtil
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

/**
 * Acts as its own click listener and as the HTTP observer handed to its presenter, so every button
 * tap and every response arrives at methods of this class.
 */
class LoginActivity : ToolbarActivity(), HttpObserver {

    /**
     * Created in initView with this activity as observer; being lateinit, it must not be touched
     * before initView runs.
     */
    private lateinit var loginPresenterImpl: LoginPresenter
    /**
     * One dialog is shared by all requests; it is closed by any response callback and also by the
     * delayed runnables posted in onClick and login.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Starts at 1, so the screen opens in password mode; tapping tv_login_type flips it between 0
     * and 1.
     */
    private var loginType = 1//登录方式类型0-验证码登录，1-密码登录

    /**
     * Wires all buttons to onClick and lays out the form for the starting loginType. tv_login_type
     * always shows the label of the mode a tap would switch to, so in mode 1 it reads code_login.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loginPresenterImpl = LoginPresenter(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_type).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener(this)
        findViewById<EditText>(R.id.et_code).setText("")
        when (loginType) {
            0 -> {
                findViewById<TextView>(R.id.tv_login_type).text = getString(R.string.password_login)
                findViewById<EditText>(R.id.et_code).hint = getString(R.string.code_hint)
                findViewById<EditText>(R.id.et_code).inputType = InputType.TYPE_CLASS_NUMBER
                findViewById<TextView>(R.id.tv_get_code).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_code_title).text = getString(R.string.code)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_login_type).text = getString(R.string.code_login)
                findViewById<EditText>(R.id.et_code).hint = getString(R.string.password_hint)
                // Combining the password variation with TYPE_CLASS_TEXT masks the typed
                // characters; code mode instead uses a plain number keyboard.
                findViewById<EditText>(R.id.et_code).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                findViewById<TextView>(R.id.tv_get_code).visibility = View.GONE
                findViewById<TextView>(R.id.tv_code_title).text = getString(R.string.password)
            }
        }
    }

    /**
     * Closes the dialog without showing anything; the error text in value is not used here.
     */
    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        // The !! throws if a null entity arrives. Tags not listed fall to else and return after
        // only closing the dialog.
        when (value!!.tag) {
            "sms/sms/getCodeByUser" -> {
                ToastUtils.showToast(this, value.msg)
                val tvCode: TextView = findViewById(R.id.tv_get_code)
                // Starts a countdown on the get-code button after the code has been sent.
                CodeCountDownTimer(tvCode).startCount()
                return
            }
            "sms/sms/checkVerificationCode" -> {
                // Second step of code login: the code passed the check, so the real login request
                // is sent now.
                login()
                return
            }
            "user/login/doLogin", "user/login/validateCodeLogin" -> {
            }
            else -> return
        }
        // Reached only for the two login tags. The cast relies on those responses being
        // LoginEntity objects; any other type throws ClassCastException.
        ToastUtils.showToast(this, value.msg)
        val loginEntity = value as LoginEntity
        val data = loginEntity.data
        val user = data.user
        // Saves the user id, token and profile fields so that other screens can read the logged-in
        // state.
        LoginUtil.login(this, user.id, data.token, user.avatar, user.user_nickname, user.user_type,user.company_status,user.personal_status)
        // A user with posts_type 0 is sent to ChooseTypeActivity with this screen left on the back
        // stack. Otherwise CLEAR_TASK with NEW_TASK starts MainActivity as the only activity in a
        // fresh task.
        if (user.posts_type == 0) {
            val intent = Intent(this, ChooseTypeActivity::class.java)
            startActivity(intent)
        } else {
            val i = Intent(this, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        }
    }

    /**
     * Each view is found by id and compared with v. Every branch first calls
     * FastClickUtil.isFastClick, which drops rapid repeat taps.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.tv_login) -> {
                if (FastClickUtil.isFastClick()) return
                // Code mode runs verifyCode first; password mode goes straight to the password
                // request.
                if (loginType == 0) {
                    verifyCode()
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.show()
                    }
                    // Closes the dialog after 3000 ms whether or not a response has arrived.
                    Handler().postDelayed(Runnable {
                        if (loadingDialog != null) {
                            loadingDialog.close()
                        }
                    }, 3000)
                    // Field checks happen inside passwordLogin, after the dialog is already
                    // showing.
                    passwordLogin()
                }
            }
            findViewById<TextView>(R.id.tv_register) -> {
                if (FastClickUtil.isFastClick()) return
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            findViewById<TextView>(R.id.tv_get_code) -> {
                if (FastClickUtil.isFastClick()) return
                getCode()
            }
            findViewById<TextView>(R.id.tv_login_type) -> {
                if (FastClickUtil.isFastClick()) return
                // Clears the shared field so a code typed in one mode does not carry over as a
                // password, or the reverse.
                findViewById<EditText>(R.id.et_code).setText("")
                when (loginType) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_login_type).text = getString(R.string.code_login)
                        findViewById<EditText>(R.id.et_code).hint = getString(R.string.password_hint)
                        findViewById<EditText>(R.id.et_code).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        findViewById<TextView>(R.id.tv_get_code).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_code_title).text = getString(R.string.password)
                        loginType = 1
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_login_type).text = getString(R.string.password_login)
                        findViewById<EditText>(R.id.et_code).hint = getString(R.string.code_hint)
                        findViewById<EditText>(R.id.et_code).inputType = InputType.TYPE_CLASS_NUMBER
                        findViewById<TextView>(R.id.tv_get_code).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_code_title).text = getString(R.string.code)
                        loginType = 0
                    }
                }
            }
            findViewById<TextView>(R.id.tv_forget_password) -> {
                if (FastClickUtil.isFastClick()) return
                startActivity(Intent(this, ResetPasswordActivity::class.java))
            }
        }
    }

    /**
     * Requests an SMS code after checking only that the trimmed phone is not empty; the code
     * format is not checked here.
     */
    private fun getCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, this.resources.getString(R.string.phone_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this)
        loginPresenterImpl.getCodeByUser(phone)
    }

    /**
     * Checks both fields before asking the server to check the code; either one empty shows its
     * hint as a toast.
     */
    private fun verifyCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, this.resources.getString(R.string.phone_hint))
            return
        }
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(this, this.resources.getString(R.string.code_hint))
            return
        }
        SoftInputUtil.hideSoftKeyboard(this)
        loginPresenterImpl.verifyCode(phone, code)
    }

    /**
     * Reads both fields again without checking them, relying on verifyCode having done so before
     * the code check succeeded. The dialog gets a 20000 ms fallback close here.
     */
    private fun login() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (loadingDialog != null) {
            loadingDialog.show()
        }
        Handler().postDelayed(Runnable {
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, 20000)
        loginPresenterImpl.login(phone, code)
    }

    /**
     * Validates the phone, then the password, and sends the request only when both are non-empty
     * after trimming.
     */
    private fun passwordLogin() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.phone_hint))
            return
        }
        val password = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (password.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.password_hint))
            return
        }
        loginPresenterImpl.passwordLogin(phone, password)
    }

    /**
     * Layout that supplies every id looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getToolBarTitle(): Int {
        return R.string.login
    }

    /**
     * Left empty; the dialog is closed in onSuccess and onError instead.
     */
    override fun onComplete() {}
}
