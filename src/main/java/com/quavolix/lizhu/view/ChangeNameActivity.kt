/*
 * Lets the user edit the "real_name" value passed in through the launching intent and submit it
 * through ChangeInfoPresenter. initView fills in the field and wires the listeners. Tapping
 * tv_commit runs changeName, which checks the trimmed text, shows a loading dialog and starts the
 * request. The presenter is built with this activity as its HttpObserver. onSuccess shows the
 * server message, posts the new name on the default EventBus and closes the screen, while onError
 * only dismisses the dialog.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.ChangeInfoPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.SoftInputUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_change_name.*
import org.greenrobot.eventbus.EventBus

class ChangeNameActivity: ToolbarActivity(), HttpObserver, TextWatcher {
    private lateinit var changeInfoPresenter: ChangeInfoPresenter
    private lateinit var loadingDialog: LoadingDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_change_name
    }

    override fun getToolBarTitle(): Int {
        return R.string.change_name
    }

    override fun initView(savedInstanceState: Bundle?) {
        changeInfoPresenter = ChangeInfoPresenter(this)
        et_name.hint = resources.getString(R.string.change_name_hint)
        // The listener is attached before the field is filled in, so that setText already runs
        // afterTextChanged and the delete icon starts out matching the text.
        et_name.addTextChangedListener(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)

        et_name.setText(intent.getStringExtra("real_name"))
        tv_commit.text = resources.getString(R.string.change_name)
        tv_commit.setOnClickListener(this)
        iv_delete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when(v) {
            tv_commit -> {
                changeName()
            }
            iv_delete -> {
                et_name.setText("")
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Shows iv_delete only while the field has text; clearing the field through iv_delete
        // fires this again and hides the icon.
        iv_delete.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog.close()
        ToastUtils.showToast(this, value!!.msg)
        // Re-reads the field, trimmed as in changeName, and sends it as the message object with
        // the tag "ChangeName".
        sendMsg("ChangeName", et_name.text.trim().toString())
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

    private fun changeName() {
        val name = et_name.text.trim().toString()
        // The trimmed length must be 1 to 11: "  Alice  " becomes "Alice" (5 characters) and is
        // sent, while a 12-character name shows name_out_bound_hint.
        if (name.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.change_name_hint))
        } else if (name.length>=12) {
            ToastUtils.showToast(this,getString(R.string.name_out_bound_hint))
        } else {
            SoftInputUtil.hideSoftKeyboard(this)

            val value = mapOf("real_name" to name)

            loadingDialog.show()
            // Closes the dialog after 20000 ms even if neither callback has arrived; a later
            // onSuccess or onError still calls close again.
            Handler().postDelayed(
                {
                    loadingDialog.close()
                },
                20000
            )

            changeInfoPresenter.changeUserInfo(value)
        }
    }

    private fun sendMsg(msg: String, obj: Any) {
        val message = Message()
        message.msg = msg
        message.obj = obj
        EventBus.getDefault().post(message)
    }
}
