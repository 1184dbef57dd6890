/*
 * Lets the user edit the nickname passed in as "user_nickname" and submit it through
 * ChangeInfoPresenter, using the same layout as the name screen. Tapping tv_commit runs
 * changeNick, which checks the trimmed text, shows a loading dialog and starts the request. The
 * presenter is built with this activity as its HttpObserver. On success the new nickname is stored
 * in BaseApplication and under the "user_nickname" key through ShareUtil, a "ChangeNick" message
 * goes to the default EventBus, and the screen closes. On error only the dialog is dismissed.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.ChangeInfoPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_change_name.*
import org.greenrobot.eventbus.EventBus

class ChangeNickActivity: ToolbarActivity(), HttpObserver, TextWatcher {
    private lateinit var changeInfoPresenter: ChangeInfoPresenter
    private lateinit var loadingDialog: LoadingDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_change_name
    }

    override fun getToolBarTitle(): Int {
        return R.string.change_nick
    }

    override fun initView(savedInstanceState: Bundle?) {
        changeInfoPresenter = ChangeInfoPresenter(this)
        et_name.hint = resources.getString(R.string.change_nick_hint)
        // The listener is attached before the field is filled in, so the delete icon's visibility
        // already reflects the starting nickname.
        et_name.addTextChangedListener(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)

        // Starts from "" and takes the extra only when TextUtils.isEmpty finds it neither null nor
        // empty, so the field never receives null.
        var nick=""
        if(!TextUtils.isEmpty(intent.getStringExtra("user_nickname"))){
            nick=intent.getStringExtra("user_nickname")
        }
        et_name.setText(nick)
        tv_commit.text = resources.getString(R.string.change_nick)
        tv_commit.setOnClickListener(this)
        iv_delete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when(v) {
            tv_commit -> {
                changeNick()
            }
            iv_delete -> {
                et_name.setText("")
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        iv_delete.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog.close()
        ToastUtils.showToast(this, value!!.msg)
        // The value saved is the field's current trimmed text, the same form that changeNick
        // checked and sent.
        val nick=et_name.text.trim().toString()
        BaseApplication.setUserNick(nick)
        ShareUtil(this).setContent("user_nickname",nick)
        // The message carries only its tag and no object; the nickname itself was stored in the
        // two lines above.
        sendMsg("ChangeNick")
        finish()
    }

    override fun onError(value: String?) {
        loadingDialog.close()
    }

    override fun onComplete() {
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.close()
    }

    private fun changeNick() {
        val name = et_name.text.trim().toString()
        // Accepts 1 to 11 characters after trimming: " Lee " becomes "Lee" (3 characters) and is
        // sent, while 12 or more shows nick_out_bound_hint.
        if (name.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.change_nick_hint))
        } else if (name.length>=12) {
            ToastUtils.showToast(this,getString(R.string.nick_out_bound_hint))
        } else {
            SoftInputUtil.hideSoftKeyboard(this)

            val value = mapOf("user_nickname" to name)
            loadingDialog.show()
            // Dismisses the dialog after 20000 ms whether or not onSuccess or onError has run, so
            // the dialog does not stay open when no callback arrives.
            Handler().postDelayed(
                {
                    loadingDialog.close()
                },
                20000
            )
            changeInfoPresenter.changeUserInfo(value)
        }
    }

    private fun sendMsg(msg: String) {
        val message = Message()
        message.msg = msg
        EventBus.getDefault().post(message)
    }
}
