package com.quavolix.lizhu.common

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R

/**
 * A screen with the shared toolbar (ib_back and the title text tv_title inside the view with id
 * getToolBarId()). Order: setContentView, initView, toolbar set-up, onToolbarCreated; the title is
 * read after initView, since some screens compute it from state set there.
 */
abstract class ToolbarActivity : BaseActivity(), View.OnClickListener {

    private var tvTitle: TextView? = null

    /**
     * A string resource id.
     */
    abstract fun getToolBarTitle(): Int

    open fun getToolBarId(): Int = R.id.layout_toolbar

    /**
     * Runs after initView and the toolbar set-up.
     */
    open fun onToolbarCreated() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<View>(getToolBarId())
        toolbar?.findViewById<View>(R.id.ib_back)?.setOnClickListener(this)
        tvTitle = toolbar?.findViewById(R.id.tv_title)
        setTitle(getToolBarTitle())
        onToolbarCreated()
    }

    /**
     * ib_back goes to back(); subclasses handle their own views after calling super.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.ib_back) {
            back()
        }
    }

    open fun back() {
        finish()
    }

    fun updateTitle(title: String) {
        setTitle(title)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        tvTitle?.text = title
    }
}
