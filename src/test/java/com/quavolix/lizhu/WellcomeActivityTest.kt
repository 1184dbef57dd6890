package com.quavolix.lizhu

import android.os.Looper
import android.view.View
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.view.HomeFragment
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.WellcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WellcomeActivityTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("lizhu.api.host", "http://127.0.0.1:" + server.port() + "/")
        // RetrofitUtils keeps its Retrofit objects: drop any built for an earlier server.
        RetrofitUtils.retrofit = null
        RetrofitUtils.retrofit2 = null
        RetrofitUtils.retrofit3 = null
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun splashOpensMainWithTabsAndHome() {
        val splash = Robolectric.buildActivity(WellcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        for (id in intArrayOf(R.id.tv_home, R.id.tv_publish, R.id.tv_mine)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        assertTrue(home.isVisible)
        assertTrue(home.view!!.isShown)
    }
}
