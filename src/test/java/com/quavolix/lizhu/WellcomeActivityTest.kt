package com.quavolix.lizhu

import android.os.Looper
import android.view.View
import com.quavolix.lizhu.view.HomeFragment
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.WellcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Tests the splash screen: after one second of main-looper time it starts MainActivity and
 * finishes itself. The main screen built from that intent then shows its three tab buttons and a
 * visible HomeFragment.
 */
class WellcomeActivityTest : AppTest() {

    @Test
    fun splashOpensMainWithTabsAndHome() {
        val splash = Robolectric.buildActivity(WellcomeActivity::class.java).setup().get()
        // idleFor moves the paused main looper's clock ahead 1000 ms, running what was posted up
        // to then. A longer splash delay would leave no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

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
