/*
 * Robolectric tests drive the main activity through its consent dialog, its permission request,
 * tab switching, the publish button's login and verification gate, the home job list and banner,
 * the unread badge and the Mine tab's entries. Each test builds its own main screen with
 * startMain, which runs the full lifecycle and drains the main looper. It then empties the queue
 * of started intents, so a later started(main) or nextStarted(main) sees only intents caused by
 * the test's own clicks. The home and mine helpers locate each tab's single fragment and return
 * its root view, and assertions compare the class names and string extras of the started intents.
 */
package com.quavolix.lizhu

import android.Manifest
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavolix.lizhu.view.ArticleDetailsActivity
import com.quavolix.lizhu.view.CVActivity
import com.quavolix.lizhu.view.EditPostActivity
import com.quavolix.lizhu.view.FeedbackActivity
import com.quavolix.lizhu.view.HomeFragment
import com.quavolix.lizhu.view.InfoActivity
import com.quavolix.lizhu.view.ApplyRecordActivity
import com.quavolix.lizhu.view.LoginActivity
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.MessageActivity
import com.quavolix.lizhu.view.MessageDetailActivity
import com.quavolix.lizhu.view.MineFragment
import com.quavolix.lizhu.view.PostDetailActivity
import com.quavolix.lizhu.view.PublishActivity
import com.quavolix.lizhu.view.RecommendActivity
import com.quavolix.lizhu.view.SettingActivity
import com.quavolix.lizhu.view.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen: consent, permissions, tabs, the publish entry, home and Mine. */
class MainScreenTest : AppTest() {

    /** Starts the main screen; its permission request (an Intent to the system) is set aside. */
    private fun startMain(): MainActivity {
        // setup() takes the activity through create, start, resume and visible, so the views, the
        // fragments and the first dialog exist on return.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Draining the main looper runs work posted during startup, such as showing the consent
        // dialog and issuing the permission request, before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle()
        // Without this, the first started(main) would return the intent queued during startup
        // instead of the one a click produced.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /**
     * single fails if no HomeFragment or more than one is attached, so every caller also checks
     * that the fragment was not duplicated; view!! fails if the fragment has no view yet.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.single { it is HomeFragment }.view!!

    private fun mine(main: MainActivity) = main.supportFragmentManager.fragments.single { it is MineFragment }.view!!

    /**
     * The job list's item count comes from the adapter of rv_job; the !! fails the test outright
     * if no adapter has been set.
     */
    private fun jobCount(home: View) = home.findViewById<RecyclerView>(R.id.rv_job).adapter!!.itemCount

    /**
     * Takes and consumes the next started intent and yields its target class name, or null when
     * nothing was started.
     */
    private fun started(main: MainActivity) = nextStarted(main)?.component?.className

    @Test
    fun consentDialogLinksBothPagesAndOnlyAgreeingKeepsItAway() {
        // The first launch shows the consent dialog; tv_hint_1 dismisses it without agreeing.
        startMain()
        val declined = ShadowDialog.getLatestDialog()
        assertTrue(declined.isShowing)
        declined.findViewById<View>(R.id.tv_hint_1).performClick()
        assertFalse(declined.isShowing)

        // A second launch must show a new dialog, so declining is not remembered; the !== check
        // rules out the old, dismissed instance.
        val main = startMain()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog !== declined && dialog.isShowing)
        val tips = dialog.findViewById<TextView>(R.id.cb_service_rules)
        val text = tips.text as Spanned
        // getSpans gives no promised order, so sorting by start offset lines the links up with
        // their order in the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户协议》", "《隐私政策》"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        // Each link click must start WebViewActivity; nextStarted consumes that intent, so the
        // second click's intent is read fresh.
        val pages = links.map { link ->
            link.onClick(tips)
            nextStarted(main)!!.also { assertEquals(WebViewActivity::class.java.name, it.component!!.className) }
                .getStringExtra("url")
        }
        assertEquals(listOf("http://app.example/article/regist_protocol", "http://app.example/article/yinsi"), pages)
        // tv_hint_2 is the agree button; it closes the dialog.
        dialog.findViewById<View>(R.id.tv_hint_2).performClick()
        assertFalse(dialog.isShowing)

        // After agreeing, a third launch creates no dialog, so the latest dialog is still the one
        // from the second launch.
        startMain()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun startAsksForStorageAndPhonePermissionsOnlyWhenMissing() {
        // The request must list exactly these three permissions in this order, under request code
        // 1.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        val main = startMain()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // The values 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so the
        // activity gets a reply that denies only the phone permission and must take it without
        // failing.
        main.onRequestPermissionsResult(1, perms, intArrayOf(0, 0, -1))

        // With all three permissions granted up front, a new main screen requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        assertNull(shadowOf(startMain()).lastRequestedPermission)
    }

    @Test
    fun tabsSwitchAndTheHomeTabReloads() {
        val main = startMain()
        val home = home(main)
        // The logged-out home list holds 5 jobs; after login, switching back to the home tab must
        // reload it to the user's 2 day jobs.
        waitFor { jobCount(home) == 5 }
        // The job intent of this user is day jobs: a reload of home shows only those.
        login("13800000001")

        click(main, R.id.tv_mine)
        waitFor { mine(main).isShown && !home.isShown }
        click(main, R.id.tv_home)
        waitFor { home.isShown && !mine(main).isShown }
        waitFor { jobCount(home) == 2 }
    }

    @Test
    fun recreatedMainKeepsOneFragmentPerTabAndSwitchesThem() {
        // The Mine tab is selected before recreate(), so the restored activity starts with a saved
        // tab state.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(screen.get(), R.id.tv_mine)
        val main = screen.recreate().get()
        click(main, R.id.tv_home)
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation and a tap on home, only HomeFragment is visible.
        assertEquals(listOf(HomeFragment::class.java), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
        // Exactly two tab fragments exist, so recreation reused the restored fragments instead of
        // adding new ones.
        assertEquals(2, main.supportFragmentManager.fragments.count { it is HomeFragment || it is MineFragment })
    }

    @Test
    fun publishOpensEditPostForAVerifiedCompany() {
        login("13800000003")
        val main = startMain()
        click(main, R.id.tv_publish)
        // The publish decision for a logged-in account arrives later, so the test waits for an
        // intent before reading it.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(EditPostActivity::class.java.name, started(main))
    }

    @Test
    fun publishAsksToLogInOrToVerifyAndIgnoresADoubleTap() {
        val main = startMain()
        // Logged out, publish goes straight to the login screen.
        click(main, R.id.tv_publish)
        assertEquals(LoginActivity::class.java.name, started(main))

        login("13800000001")
        // Two seconds of main-looper time pass before the next tap, so that tap is not taken as a
        // repeat of the earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        click(main, R.id.tv_publish)
        waitFor { lastToast() == "发布兼职信息需要个人身份验证\n发布全职、实习信息需要营业执照验证" }
        // The tap count is taken after the verification toast; an immediate second tap must show
        // no new toast and start nothing.
        val toasts = ShadowToast.shownToastCount()
        click(main, R.id.tv_publish)
        settle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertNull(nextStarted(main))
    }

    @Test
    fun homeListsBannersAndJobsAndOpensThem() {
        val main = startMain()
        val home = home(main)
        waitFor { jobCount(home) == 5 }
        // The first row carries job id 5, which the detail screen receives as string extras along
        // with posts_type "2".
        val row = rows(home.findViewById(R.id.rv_job))[0]
        assertEquals("立筑人力资源有限公司", row.findViewById<TextView>(R.id.tv_company).text.toString())
        assertEquals("销售代表", row.findViewById<TextView>(R.id.tv_work).text.toString())
        assertEquals("8000-12000元月", row.findViewById<TextView>(R.id.tv_money).text.toString())
        row.performClick()
        val job = nextStarted(main)!!
        assertEquals(PostDetailActivity::class.java.name, job.component!!.className)
        assertEquals("5", job.getStringExtra("id"))
        assertEquals("2", job.getStringExtra("posts_type"))

        // The banner's first child holds the page views; there must be two, and the first opens an
        // article by id and title.
        val pages = rows(home.findViewById<ViewGroup>(R.id.banner).getChildAt(0))
        assertEquals(2, pages.size)
        pages[0].performClick()
        val article = nextStarted(main)!!
        assertEquals(ArticleDetailsActivity::class.java.name, article.component!!.className)
        assertEquals("1", article.getStringExtra("article_id"))
        assertEquals("求职防骗指南", article.getStringExtra("title"))
    }

    @Test
    fun unreadCountShowsOnHomeAndDropsAfterReadingAMessage() {
        login("13800000001")
        val main = startMain()
        val unread = home(main).findViewById<TextView>(R.id.tv_unread)
        // The badge is filled after startup, so the test waits for a count of 2 before checking
        // that it is visible.
        waitFor { unread.text.toString() == "2" }
        assertTrue(unread.isShown)

        home(main).findViewById<View>(R.id.ll_message).performClick()
        val messages = open<MessageActivity>(nextStarted(main))
        waitFor { messages.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
        // Opening the first message in the detail screen marks it read.
        rows(messages.findViewById(R.id.rv))[0].performClick()
        val detail = open<MessageDetailActivity>(nextStarted(messages))
        waitFor { text(detail, R.id.tv_message_title).isNotEmpty() }
        // The home badge drops to 1 while the main screen stays open, and exactly one list row
        // still shows its view_read unread marker.
        waitFor { unread.text.toString() == "1" }
        waitFor { rows(messages.findViewById(R.id.rv)).count { it.findViewById<View>(R.id.view_read).visibility == View.VISIBLE } == 1 }
    }

    @Test
    fun mineShowsTheUserOrALoginHeaderAndOpensEachEntry() {
        val main = startMain()
        click(main, R.id.tv_mine)
        val mine = mine(main)
        val nick = mine.findViewById<TextView>(R.id.tv_nick)
        // Logged out, the header shows the login hint and hides the invite code.
        assertEquals(main.getString(R.string.mine_login_hint), nick.text.toString())
        assertFalse(mine.findViewById<View>(R.id.tv_invite_code).isShown)
        // The header and the CV row both lead to login, while settings opens without login.
        mine.findViewById<View>(R.id.ll_header).performClick()
        assertEquals(LoginActivity::class.java.name, started(main))
        mine.findViewById<View>(R.id.ll_cv).performClick()
        assertEquals(LoginActivity::class.java.name, started(main))
        mine.findViewById<View>(R.id.ll_setting).performClick()
        assertEquals(SettingActivity::class.java.name, started(main))

        login("13800000001")
        // Selecting the Mine tab again after login lets it show the user's nickname and invite
        // code.
        click(main, R.id.tv_mine)
        waitFor { mine.findViewById<TextView>(R.id.tv_invite_code).text.contains("WANG01") }
        assertEquals("小王找工作", nick.text.toString())
        // The header and the info row both lead to InfoActivity.
        val entries = mapOf(R.id.ll_header to InfoActivity::class.java, R.id.ll_info to InfoActivity::class.java,
            R.id.ll_cv to CVActivity::class.java, R.id.ll_apply_record to ApplyRecordActivity::class.java,
            R.id.ll_publish to PublishActivity::class.java, R.id.ll_recommend to RecommendActivity::class.java,
            R.id.ll_message to MessageActivity::class.java, R.id.ll_feedback to FeedbackActivity::class.java,
            R.id.ll_setting to SettingActivity::class.java)
        // started(main) consumes each intent, so every check sees only the intent from the click
        // just made.
        for ((id, screen) in entries) {
            mine.findViewById<View>(id).performClick()
            assertEquals(screen.name, started(main))
        }
    }
}
