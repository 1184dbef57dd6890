/*
 * Shows a web page taken from the starting Intent's "url" extra, with an optional "title" extra
 * for the toolbar; SettingActivity passes only "url". initView reads both extras and configures
 * the WebView for zoom, wide viewport, JavaScript, DOM storage and file access, then loads the
 * address. onToolbarCreated applies the title and wires the back button. Both paths call
 * updateUserStatus.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.ToolbarActivity
import com.tencent.smtt.sdk.WebView

class WebViewActivity : ToolbarActivity() {

    /**
     * Stays empty if the extra is missing or empty; the empty string is still passed to loadUrl.
     */
    internal var url = ""
    internal var title = ""
    internal var title_webview = ""

    override fun initView(savedInstanceState: Bundle?) {
        // TextUtils.isEmpty is true for both null and "", so either case keeps the default.
        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            url = intent.getStringExtra("url")
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
            title = intent.getStringExtra("title")
        }
        findViewById<WebView>(R.id.wb).getSettings().setSupportZoom(true)
        // Color 0 is fully transparent, so whatever lies behind the WebView shows until the page
        // paints.
        findViewById<WebView>(R.id.wb).setBackgroundColor(0)
        findViewById<WebView>(R.id.wb).getBackground().setAlpha(255)
        findViewById<WebView>(R.id.wb).getSettings().setUseWideViewPort(true)//调整到适合webview大小
        findViewById<WebView>(R.id.wb).getSettings().setLoadWithOverviewMode(true)//自适应屏幕
        findViewById<WebView>(R.id.wb).getSettings().setSupportZoom(true)//支持缩放
        findViewById<WebView>(R.id.wb).getSettings().setBuiltInZoomControls(true)//启动内置缩放装置
        findViewById<WebView>(R.id.wb).getSettings().setDisplayZoomControls(false);
        findViewById<WebView>(R.id.wb).getSettings().setJavaScriptEnabled(true) //设置js功能的开关
        findViewById<WebView>(R.id.wb).getSettings().setSupportZoom(true) //设置网页可放大可缩小
        findViewById<WebView>(R.id.wb).getSettings().setDomStorageEnabled(true);
        findViewById<WebView>(R.id.wb).getSettings().setAllowFileAccess(true); //设置可以访问文件
        findViewById<WebView>(R.id.wb).getSettings().setPluginsEnabled(true) //设置启用插件
        findViewById<WebView>(R.id.wb).getSettings().setUseWideViewPort(true);
        findViewById<WebView>(R.id.wb).getSettings().setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.wb).requestFocus() //请求获得触摸焦点
        findViewById<WebView>(R.id.wb).getSettings().setLoadWithOverviewMode(true)
        // Loaded after every setting is applied, so the first load already uses them.
        findViewById<WebView>(R.id.wb).loadUrl(url)
        updateUserStatus()



    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun getToolBarTitle(): Int {
        // Default toolbar title, replaced in onToolbarCreated when a "title" extra was read.
        return R.string.cv__
    }

    override fun onToolbarCreated() {
        super.onToolbarCreated()


        // Only a title that initView has already stored by this point replaces the resource title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
        // The toolbar back button runs updateUserStatus before closing this screen.
        findViewById<ImageView>(R.id.ib_back).setOnClickListener {
            updateUserStatus()
            finish()
        }

    }


    private fun updateUserStatus() {
    }


}
