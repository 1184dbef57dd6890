/*
 * Prepares HTML for display and sets up a WebView to show it. The companion helpers and
 * getHtmlData rewrite or wrap markup before it is loaded. setWebView enables JavaScript and DOM
 * storage and installs the inner WebClient and WebChrome, which call back into this object. After
 * a page finishes, images are shrunk and the view wraps its content; page alerts become native
 * dialogs, and page progress drives the optional bar.
 */
package com.quavolix.lizhu.utils

import android.app.AlertDialog
import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.quavolix.lizhu.R
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.jsoup.Jsoup

class WebViewUtil(private val context: Context, private val webView: WebView) {
    var webViewHeight=0
    /**
     * Optional; set only by the secondary constructor, so WebChrome null-checks it before each
     * use.
     */
    private var progressBar:ProgressBar?=null;
    companion object {
        /**
         * Parses with Jsoup and sets width=100% and height=auto on every img, then serializes the
         * whole document, so the result gains html, head and body wrappers: "<img src=a>" returns
         * as a full page containing <img src="a" width="100%" height="auto">. On any exception the
         * input comes back unchanged.
         */
        fun getNewContent(htmltext: String): String {
            var htmltext=htmltext
            try {
                val doc = Jsoup.parse(htmltext)
                val elements = doc.getElementsByTag("img")
                for (element in elements) {
                    element.attr("width", "100%").attr("height", "auto")
                }
                htmltext = doc.toString()
            } catch (e: Exception) {
            }

            return htmltext
        }

        /**
         * The HTML base64-encoded, for loadData with the encoding "base64": plain data is read as a
         * URL, where '#' and '%' would cut or garble it.
         */
        fun toBase64(html: String): String = Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING)
    }
    constructor(context: Context, webView:WebView,progressBar: ProgressBar):this(context,webView){
        this.progressBar=progressBar;
    }

    /**
     * Must run before content is loaded: until it does, neither client is attached, so no image
     * resizing, alert dialogs or progress updates happen.
     */
    fun setWebView(){

        val webSettings = webView?.getSettings()
        webSettings!!.javaScriptEnabled = true
        //设置保存数据到本地
        webView!!.getSettings().setDomStorageEnabled(true)
        webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//自适应屏幕
        webView?.webViewClient =WebClient()
        webView?.webChromeClient=WebChrome()
        webView!!.settings.defaultTextEncodingName="utf-8"
    }
    /**
     * Adds a device-width viewport with zoom disabled and CSS capping images at the view width;
     * "<p>x</p>" becomes head + "<p>x</p>" + "</body></html>".
     */
    fun getHtmlData(bodyHTML: String): String {
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, " + "initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }
    /**
     * The script changes only images wider than the screen. The cast requires the WebView's parent
     * to be a LinearLayout, or it throws ClassCastException; reassigning layoutParams requests a
     * new layout so the height follows the content.
     */
    private fun imgReset(webView: WebView) {
        webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{" + "if(objs[i].width > window.screen.width){" + "var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "}" + "})()")
        val para = webView.layoutParams as LinearLayout.LayoutParams
        para.height = LinearLayout.LayoutParams.WRAP_CONTENT

        webView.layoutParams = para
    }

    inner class WebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            imgReset(view!!)
        }

        /**
         * Cancels the load on any certificate error, so such pages are not shown.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            handler!!.cancel()
        }
    }
    inner class WebChrome :WebChromeClient(){
        /**
         * Returning true suppresses the default alert; the dialog cannot be dismissed, so the
         * waiting page script is released only through confirm() on the positive button.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            val builder=AlertDialog.Builder(context)
                    .setTitle(context!!.getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(R.string.sure){ _, _ ->
                        result!!.confirm()
                    }
            builder.setCancelable(false)
            builder.create()
            builder.show()
            return true
        }
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Log.e("====>",newProgress.toString()+"")
            if( this@WebViewUtil.progressBar!=null)
                this@WebViewUtil.progressBar!!.setProgress(newProgress)
            if (newProgress == 100) {
                if( this@WebViewUtil.progressBar!=null)
                this@WebViewUtil.progressBar!!.visibility= View.INVISIBLE
            }
        }

        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
            Log.e("====>","onCloseWindow")
        }

    }
}
