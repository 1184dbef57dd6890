/*
 * Empty subclass of Umeng's WXCallbackActivity, so all of its callback handling is inherited
 * unchanged.
 */
package com.quavolix.lizhu.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
}
