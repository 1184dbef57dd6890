/*
 * Shows one article's HTML body in a web view. initView reads article_id and title from the
 * intent, and on API 21+ it draws behind a transparent status bar. onToolbarCreated hides the edit
 * button, requests the post detail if article_id is non-empty at that moment, and sets up the web
 * view through WebViewUtil. The reply arrives in onSuccess, which loads the reworked content into
 * the same web view as base64 data.
 */
package com.quavolix.lizhu.view

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.ArticleDetailsEntity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.HomePresenter
import com.quavolix.lizhu.utils.WebViewUtil
import com.tencent.smtt.sdk.WebView

class ArticleDetailsActivity : ToolbarActivity(), HttpObserver {
    /**
     * Both fields stay "" when the matching extra is missing or empty.
     */
    internal var article_id: String = ""
    internal var title: String = ""
    private var artileId = "0"
    private var isArticlePage = 1
    private lateinit var homePresenter: HomePresenter
    private lateinit var webViewUtil: WebViewUtil

    override fun getLayoutId(): Int = R.layout.activity_article_details

    override fun getToolBarTitle(): Int = R.string.txt_article_details

    override fun onToolbarCreated() {
        this.findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        homePresenter = HomePresenter(this)
        // With an empty id no request is made and the web view stays blank.
        if (!TextUtils.isEmpty(this.article_id)) {
            homePresenter.getPostDetail(this.article_id)
        }
        webViewUtil = WebViewUtil(this, findViewById(R.id.wb))
        webViewUtil.setWebView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            var decorView = getWindow().getDecorView()
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            getWindow().setStatusBarColor(Color.TRANSPARENT)
        }

        if (!TextUtils.isEmpty(getIntent()!!.getStringExtra("article_id"))) {
            this.article_id = getIntent()!!.getStringExtra("article_id")
        }
        if (!TextUtils.isEmpty(getIntent()!!.getStringExtra("title"))) {
            this.title = getIntent()!!.getStringExtra("title")
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        // Only the postDetail tag is handled; other replies are ignored.
        when (value!!.tag) {
            "article/article/postDetail" -> {
                // A failed cast or content error is caught silently and the web view keeps its
                // previous page. The charset is given in the MIME type so non-ASCII text renders.
                try {
                    val entity = value as ArticleDetailsEntity
                    findViewById<WebView>(R.id.wb).loadData(WebViewUtil.toBase64(WebViewUtil.getNewContent(entity.data.post_content)), "text/html; charset=UTF-8", "base64")
                } catch (e: Exception) {}

            }
        }
    }

    /**
     * Errors are ignored, so the page keeps whatever it last showed.
     */
    override fun onError(value: String?) {
    }
}
