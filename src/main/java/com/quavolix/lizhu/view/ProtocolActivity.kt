package com.quavolix.lizhu.view

import android.os.Bundle
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.ProtocolEntity
import com.quavolix.lizhu.presenter.ProtocolPresenter
import com.quavolix.lizhu.utils.WebViewUtil
import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity: ToolbarActivity(), HttpObserver {
    private lateinit var protocolPresenter: ProtocolPresenter

    override fun getLayoutId() = R.layout.activity_protocol

    override fun getToolBarTitle() = R.string.protocol

    override fun initView(savedInstanceState: Bundle?) {
        // A wide viewport with overview mode lays the page out to fit the screen width.
        wv.settings.useWideViewPort = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.setSupportZoom(false)
        // The font size is in CSS pixels, which the WebView scales by density itself: the sp
        // dimension is taken without the density, keeping only the user's font scale.
        wv.settings.defaultFontSize = (resources.getDimension(R.dimen.sp_14) / resources.displayMetrics.density).toInt()
        // Consume long presses so the web content cannot be selected
        wv.setOnLongClickListener { true }
        protocolPresenter = ProtocolPresenter(this)
        protocolPresenter.getProtocol()
    }

    override fun onError(value: String?) {
    }

    override fun onSuccess(value: BaseEntity?) {
        val protocolEntity = value as ProtocolEntity
        // The toolbar title comes from the response instead of the fixed resource.
        updateTitle(protocolEntity.data.post_title)
        // The charset is given inside the MIME type; the HTML goes base64-encoded.
        wv.loadData(WebViewUtil.toBase64(protocolEntity.data.post_content), "text/html;charset=UTF-8", "base64")
    }
}
