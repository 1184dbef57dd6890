package com.quavolix.lizhu.common

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Sets the layout from getLayoutId() and then runs initView, so views can be looked up there.
 */
abstract class BaseActivity : AppCompatActivity(), ComponentLifeCycle {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }
}
