/*
 * Shows the result after sign-up, with the toolbar back button hidden and back() doing nothing.
 * The tv_back button leads to MainActivity.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.ToolbarActivity

import kotlinx.android.synthetic.main.activity_register_success.*

/**
 * 注册成功页面
 */
class RegisterSuccessActivity : ToolbarActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_register_success

    override fun getToolBarTitle() = R.string.register_success

    override fun initView(savedInstanceState: Bundle?) {
        tv_fill_info.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        layout_toolbar.findViewById<ImageView>(R.id.ib_back).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            tv_back -> {
                // With FLAG_ACTIVITY_REORDER_TO_FRONT, a MainActivity already in the task is moved
                // to the front rather than created again.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            tv_fill_info -> {
            }
        }
    }

    // The toolbar back button is hidden on this page and does nothing
    override fun back() {
    }
}
