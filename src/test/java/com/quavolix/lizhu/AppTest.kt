package com.quavolix.lizhu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.quavolix.lizhu.model.LoginApi
import com.quavolix.lizhu.utils.FastClickUtil
import com.quavolix.lizhu.utils.LoginUtil
import com.quavolix.lizhu.utils.RetrofitUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer

/**
 * Base of the app's tests: runs the stand-in server in-process and points the app's API setting
 * at it, and offers waiting for replies, logging in, and reading what a screen shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("lizhu.api.host", "http://127.0.0.1:" + server.port() + "/")
        // RetrofitUtils keeps its Retrofit objects: drop any built for an earlier server.
        RetrofitUtils.retrofit = null
        RetrofitUtils.retrofit2 = null
        RetrofitUtils.retrofit3 = null
        // FastClickUtil keeps its last tap across tests, whose clocks all start at the same time.
        FastClickUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(FastClickUtil, 0L)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [done] holds (replies arrive from other threads), at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Lets the main looper run for a while, for replies that should change nothing. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Logs in with a seed account through the app's LoginApi and LoginUtil, as LoginActivity does. */
    fun login(mobile: String, password: String = "123456") {
        val reply = RetrofitUtils.instance!!.create(LoginApi::class.java)
            .passwordLogin("android", mobile, password).blockingFirst()
        val user = reply.data.user
        LoginUtil.login(RuntimeEnvironment.getApplication(), user.id, reply.data.token, user.avatar,
            user.user_nickname, user.user_type, user.company_status, user.personal_status)
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for the next screen [activity] starts, skipping permission requests (intents without a component). */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { next = nextStarted(activity); next?.component != null }
        return next!!
    }

    /** Confirms the time picker (stand-in pickerview) just shown: its last button is the submit one. */
    fun confirmPicker() {
        val buttons = mutableListOf<Button>()
        fun collect(v: View) {
            if (v is Button) buttons.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        buttons.last().performClick()
    }
}
