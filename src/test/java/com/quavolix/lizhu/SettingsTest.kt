/*
 * Robolectric tests of the settings, feedback, web-page, article and agreement screens. fromMine
 * builds a new MainActivity, opens its Mine tab, taps one row and builds the activity it started,
 * with open checking the target class first. main keeps that MainActivity, and mine() reads its
 * MineFragment, so the header can be checked after another screen logs out. webOf reaches the
 * system WebView shadow behind the X5 view so tests can read the last URL or HTML loaded. The web
 * tests clear outsideCalls, settle, and assert it stays empty.
 */
package com.quavolix.lizhu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavolix.BaseApplication
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.view.ArticleDetailsActivity
import com.quavolix.lizhu.view.FeedbackActivity
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.MineFragment
import com.quavolix.lizhu.view.ProtocolActivity
import com.quavolix.lizhu.view.RegisterActivity
import com.quavolix.lizhu.view.SettingActivity
import com.quavolix.lizhu.view.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Jobs 11-14: settings, feedback, the web page, article and agreement screens. */
class SettingsTest : AppTest() {

    /**
     * Only fromMine sets this, so mine() before fromMine throws for an uninitialized lateinit.
     */
    private lateinit var main: MainActivity

    /**
     * A wrong route fails here with both class names, not later on a missing view.
     */
    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * single throws unless exactly one MineFragment is attached, and view!! needs its view
     * created.
     */
    private fun mine(): View = main.supportFragmentManager.fragments.single { it is MineFragment }.view!!

    /** Opens the main screen's Mine tab and from it the entry [row]. */
    private fun <T : Activity> fromMine(row: Int, cls: Class<T>): T {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops the starts queued while the main screen was set up, so nextStarted gives the one
        // from the row tap.
        shadowOf(main).clearNextStartedActivities()
        click(main, R.id.tv_mine)
        mine().findViewById<View>(row).performClick()
        return open(nextStarted(main)!!, cls)
    }

    /** The system WebView inside the X5 view with id [id] (under Robolectric X5 falls back to it). */
    private fun webOf(activity: Activity) =
        shadowOf(activity.findViewById<com.tencent.smtt.sdk.WebView>(R.id.wb).view as android.webkit.WebView)

    @Test
    fun settingsShowVersionAndClearTheCache() {
        val app = RuntimeEnvironment.getApplication()
        // 1536 bytes in the internal cache is 1536 / 1024 = 1.5 KB, shown as "1.50KB". A second
        // file goes in the external cache.
        val inside = File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        File(inside, "a.0").writeBytes(ByteArray(1536))
        val outside = File(app.externalCacheDir, "image_manager_disk_cache").apply { mkdirs() }
        File(outside, "b.0").writeBytes(ByteArray(10))

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("当前版本 1.0", text(settings, R.id.tv_version))
        assertEquals("1.50KB", text(settings, R.id.tv_cache))
        // This test never logs in, and the logout entry is then INVISIBLE.
        assertEquals(View.INVISIBLE, settings.findViewById<View>(R.id.tv_logout).visibility)
        click(settings, R.id.rl_clear_storage)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(str(R.string.clear_cache_hint), shadowOf(dialog).message.toString())
        // Confirming the dialog clears the cache. The screen then shows "0.0B", the external cache
        // folder is gone and the internal file is deleted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { text(settings, R.id.tv_cache) == "0.0B" }
        assertFalse(outside.exists())
        waitFor { !File(inside, "a.0").exists() }

        // With the cache at zero, a tap toasts the empty hint and asks nothing.
        click(settings, R.id.rl_clear_storage)
        assertEquals(str(R.string.empty_cache_hint), lastToast())
        // a fresh screen on an empty cache says so at once, without the dialog
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("0.0B", text(again, R.id.tv_cache))
        click(again, R.id.rl_clear_storage)
        // The latest dialog is still the one from the first screen, so the fresh screen opened
        // none.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(str(R.string.empty_cache_hint), lastToast())
    }

    @Test
    fun logoutFromSettingsShowsLoggedOutHeaderOnMineTab() {
        login("13800000001")
        // Opened from main's Mine tab, so the header on that same tab can be checked after logout.
        val settings = fromMine(R.id.ll_setting, SettingActivity::class.java)
        assertEquals("小王找工作", mine().findViewById<TextView>(R.id.tv_nick).text.toString())
        assertTrue(settings.findViewById<View>(R.id.tv_logout).isShown)
        click(settings, R.id.tv_logout)
        waitFor { settings.isFinishing }
        assertEquals("退出成功", lastToast())
        // Logout leaves the user id empty both in BaseApplication and in the stored "user_id".
        assertEquals("", BaseApplication.userId)
        assertEquals("", ShareUtil(settings).getUserId("user_id"))
        assertEquals(str(R.string.mine_login_hint), mine().findViewById<TextView>(R.id.tv_nick).text.toString())
        // The invite code is hidden once logged out.
        assertFalse(mine().findViewById<View>(R.id.tv_invite_code).isShown)
    }

    @Test
    fun feedbackWithTypeAndTextIsSent() {
        login("13800000001")
        val feedback = fromMine(R.id.ll_feedback, FeedbackActivity::class.java)
        // The counter reads "length/200". "希望多些兼职" is 6 characters, giving "6/200".
        assertEquals("0/200", text(feedback, R.id.tv_count))
        click(feedback, R.id.rb_suggest)
        type(feedback, R.id.et_feedback, "希望多些兼职")
        assertEquals("6/200", text(feedback, R.id.tv_count))
        click(feedback, R.id.tv_commit)
        waitFor { feedback.isFinishing }
        assertEquals("感谢您的反馈", lastToast())
        // The suggestion type is sent as type=2 along with the text, as the server log records.
        assertTrue(server.log().contains("type=2, content=希望多些兼职"))
    }

    @Test
    fun feedbackRefusesNoTypeAndEmptyTextAndStopsAt200Characters() {
        login("13800000001")
        val feedback = fromMine(R.id.ll_feedback, FeedbackActivity::class.java)
        // The text is present but no type is chosen, so the first hint shows.
        type(feedback, R.id.et_feedback, "内容")
        click(feedback, R.id.tv_commit)
        assertEquals(str(R.string.feedback_hint1), lastToast())
        click(feedback, R.id.rb_compliant)
        // Spaces only count as empty text, so the second hint shows.
        type(feedback, R.id.et_feedback, "   ")
        click(feedback, R.id.tv_commit)
        assertEquals(str(R.string.feedback_hint2), lastToast())
        // 250 characters are typed and the field keeps 200.
        type(feedback, R.id.et_feedback, "字".repeat(250))
        assertEquals(200, text(feedback, R.id.et_feedback).length)
        assertEquals("200/200", text(feedback, R.id.tv_count))
        // After a wait, the screen is still open and no do_feedback request was made, so none of
        // the refused commits sent anything.
        settle(200)
        assertFalse(feedback.isFinishing)
        assertFalse(server.log().contains("do_feedback"))
    }

    @Test
    fun agreementLinksOfRegisterAndSettingsOpenInTheWebPage() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val opened = ArrayList<Intent>()
        // Two agreement links on the register screen and two in settings, each tap's intent
        // collected in this order.
        for ((screen, id) in listOf(register to R.id.tv_protocol, register to R.id.tv_protocol2,
                settings to R.id.rl_yonghu, settings to R.id.rl_yisi)) {
            click(screen, id)
            opened.add(nextStarted(screen)!!)
        }
        settle()
        // Cleared after settling, so only calls made while the web pages load are counted.
        outsideCalls.clear()
        val loaded = opened.map { webOf(open(it, WebViewActivity::class.java)).lastLoadedUrl }
        // The register links load from one host and the settings links from another, each with the
        // same two article paths, in the loop's order.
        assertEquals(listOf("http://app.example/article/regist_protocol", "http://app.example/article/yinsi",
                "http://site.example/article/regist_protocol", "http://site.example/article/yinsi"), loaded)
        settle()
        assertEquals(emptyList<String>(), outsideCalls)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun articleAndAgreementScreensShowServerText() {
        val app = RuntimeEnvironment.getApplication()
        outsideCalls.clear()
        // the extras the home banner's tap gives (MainScreenTest)
        val article = open(Intent(app, ArticleDetailsActivity::class.java).putExtra("article_id", "1")
                .putExtra("title", "求职防骗指南"), ArticleDetailsActivity::class.java)
        // The article arrives as HTML through loadData, not as a URL, and webText reads its text.
        waitFor { webOf(article).lastLoadData != null }
        assertTrue(webText(webOf(article).lastLoadData).contains("任何以收取押金、培训费、服装费为条件的招聘都可能是骗局。"))
        // a script alert of the page shows an OK button that confirms it
        var confirmed = false
        val page = article.findViewById<com.tencent.smtt.sdk.WebView>(R.id.wb).view as android.webkit.WebView
        // The chrome client is called directly with a JsResult whose receiver records the result,
        // so tapping OK must confirm it for confirmed to turn true.
        webOf(article).webChromeClient.onJsAlert(page, "", "提示", android.webkit.JsResult { confirmed = it.result })
        val ok = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ok.isShown)
        ok.performClick()
        waitFor { confirmed }

        // The intent names the class by string, and the query checks the manifest resolves it.
        val intent = Intent().setClassName(app, ProtocolActivity::class.java.name)
        assertTrue(app.packageManager.queryIntentActivities(intent, 0).isNotEmpty())
        val protocol = open(intent, ProtocolActivity::class.java)
        // This screen uses a plain android WebView with id wv, not the X5 view.
        val wv = shadowOf(protocol.findViewById<android.webkit.WebView>(R.id.wv))
        waitFor { wv.lastLoadData != null }
        assertTrue(webText(wv.lastLoadData).contains("欢迎使用本平台"))
        // The screen sets the page's default font size to 14.
        assertEquals(14, protocol.findViewById<android.webkit.WebView>(R.id.wv).settings.defaultFontSize)
        assertEquals("用户注册协议", protocol.title.toString())
        settle()
        assertEquals(emptyList<String>(), outsideCalls)
    }
}
