package com.quavolix.lizhu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.quavolix.lizhu.model.LoginApi
import com.quavolix.lizhu.utils.FastClickUtil
import com.quavolix.lizhu.utils.LoginUtil
import com.quavolix.lizhu.utils.RetrofitUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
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
        // Retrofit runs Call.enqueue callbacks on the main thread only on Android, which it tells by
        // the VM's name; it picks its platform once, when this class is first used.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        server = StubServer.start(0)
        outsideCalls.clear()
        if (ProxySelector.getDefault() !is Guard) ProxySelector.setDefault(Guard(ProxySelector.getDefault()))
        System.setProperty("lizhu.api.host", "http://127.0.0.1:" + server.port() + "/")
        // RetrofitUtils keeps its Retrofit objects: drop any built for an earlier server.
        RetrofitUtils.retrofit = null
        RetrofitUtils.retrofitV = null
        RetrofitUtils.retrofitN = null
        // FastClickUtil keeps the last tap time across tests, and each test's clock starts anew.
        FastClickUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    @After
    fun stopServer() {
        server.stop()
        Glide.tearDown() // its singleton would keep this test's context and cache folder
        // Screens of this test never get destroyed: give the next test a bus without their subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Every connection (HTTP or socket) asks the default ProxySelector first: those to other hosts than
     * the stand-in's are noted and sent to a closed local port, so no test reaches out.
     */
    private class Guard(val next: ProxySelector) : ProxySelector() {
        override fun select(uri: URI): List<Proxy> {
            if (uri.host == "127.0.0.1" || uri.host == "localhost") return next.select(uri)
            outsideCalls.add(uri.toString())
            val type = if (uri.scheme.startsWith("http")) Proxy.Type.HTTP else Proxy.Type.SOCKS
            return listOf(Proxy(type, InetSocketAddress("127.0.0.1", 1)))
        }

        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = next.connectFailed(uri, sa, ioe)
    }

    companion object {
        /** Connections this test's code opened to hosts other than the stand-in's. */
        val outsideCalls: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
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

    fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) {
        activity.findViewById<EditText>(id).setText(value)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The text a WebView reads from loadData: base64 decoded, else a data URL (cut at '#', %xx decoded). */
    fun webText(d: ShadowWebView.LoadData) =
        if (d.encoding == "base64") String(Base64.decode(d.data, Base64.DEFAULT)) else Uri.decode(d.data.substringBefore('#'))

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Starts the activity [intent] names, as the app started it, through its whole set-up. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent?): T =
        Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()

    /** Lays out a list (tests run no layout pass) on a tall screen and gives its rows. */
    fun rows(list: View): List<View> {
        val group = list as ViewGroup
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        group.layout(0, 0, 1080, 8000)
        return (0 until group.childCount).map { group.getChildAt(it) }
    }

    /** Waits for the next screen [activity] starts, skipping permission requests (intents without a component). */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { next = nextStarted(activity); next?.component != null }
        return next!!
    }

    /** A view and every view inside it, in tree order. */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Confirms the time picker (stand-in pickerview) just shown: its last button is the submit one. */
    fun confirmPicker() {
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>().last().performClick()
    }
}
