// Stand-in for the Umeng share SDK's WeChat callback base (com.umeng.socialize.weixin.view.WXCallbackActivity,
// not served): no WeChat app or share SDK exists here, so the screen just finishes.
package com.umeng.socialize.weixin.view

import android.app.Activity
import android.os.Bundle

open class WXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
