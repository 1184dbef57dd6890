/*
 * Reuses the phone-editing layout as a bind-phone form by relabelling its label, hint and commit
 * button with bind-specific strings, then asks a BindPhonePresenter to bind when commit is tapped.
 * The activity passes itself to the presenter and implements HttpObserver, but its four result
 * callbacks do nothing.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.BindPhonePresenter

class BindPhoneActivity : ToolbarActivity(), HttpObserver {

    private lateinit var bindPhonePresenter: BindPhonePresenter

    override fun getLayoutId(): Int = R.layout.layout_edit_phone

    override fun getToolBarTitle(): Int = R.string.bind_login

    override fun initView(savedInstanceState: Bundle?) {
        // Created before the commit button gets its listener, so a tap can never reach the
        // lateinit presenter uninitialized.
        bindPhonePresenter = BindPhonePresenter(this)
        findViewById<TextView>(R.id.tv_phone_label).text = resources.getString(R.string.phone)
        findViewById<EditText>(R.id.et_phone).hint = resources.getString(R.string.bind_phone_hint)
        findViewById<TextView>(R.id.tv_commit).text = resources.getString(R.string.bind_login)
        // The activity is the listener, so taps are routed through onClick below.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Matches by comparing the clicked view with a fresh lookup of the commit button;
        // findViewById returns the same view instance, so equality holds.
        when (v) {
            findViewById<TextView>(R.id.tv_commit) ->{
                bindPhonePresenter.bindPhone()
            }
        }
    }

    override fun onComplete() {
    }

    override fun onSuccess(value: BaseEntity?) {
    }

    override fun onError(value: String?) {
    }

    override fun onError(e: Throwable?) {
    }

}
