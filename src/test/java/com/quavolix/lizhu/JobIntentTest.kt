/*
 * Drives the job-intent flow under Robolectric, starting either from the home screen or from a
 * first login, then through choosing a type, a three-level region and a post. Along the way it
 * checks the extras each screen passes on and the toasts it shows. Each screen is opened from the
 * intent the previous one started, and the test waits until the screen's list holds the row count
 * the test server's data gives before clicking rows. Other tests cover a recycled type row, a
 * region fetch that fails, and the rule that all three region levels must be chosen.
 */
package com.quavolix.lizhu

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.view.ChoosePostActivity
import com.quavolix.lizhu.view.ChooseRegionActivity
import com.quavolix.lizhu.view.ChooseTypeActivity
import com.quavolix.lizhu.view.HomeFragment
import com.quavolix.lizhu.view.LoginActivity
import com.quavolix.lizhu.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Setting the job intent: type, region, post, saved to the user. */
class JobIntentTest : AppTest() {

    /**
     * Row count of the view's adapter, used as the signal that a list has loaded; the cast throws
     * if the view is not a RecyclerView.
     */
    private fun count(list: View) = (list as RecyclerView).adapter!!.itemCount

    /**
     * The "next step" button sits inside the toolbar layout, so the lookup goes through
     * R.id.layout_toolbar first.
     */
    private fun next(screen: android.app.Activity) =
        screen.findViewById<View>(R.id.layout_toolbar).findViewById<View>(R.id.tv_next_step)

    /**
     * Clicks the tv_address text inside the row at that position, not the row itself.
     */
    private fun pick(screen: android.app.Activity, list: Int, position: Int) =
        rows(screen.findViewById(list))[position].findViewById<View>(R.id.tv_address).performClick()

    @Test
    fun jobIntentFromHomeIsSavedAndHomeShowsItsJobs() {
        login("13800000004")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }.view!!
        val jobs = home.findViewById<View>(R.id.rv_job)
        // Five jobs are shown before the intent changes; the end of the test expects two.
        waitFor { count(jobs) == 5 }

        home.findViewById<View>(R.id.tv_job_intent).performClick()
        val type = open<ChooseTypeActivity>(nextStarted(main))
        waitFor { count(type.findViewById(R.id.rv_type)) == 3 }
        // Row 1 is the second type, and it reaches ChoosePostActivity as posts_type "2".
        rows(type.findViewById(R.id.rv_type))[1].performClick()
        next(type).performClick()

        val region = open<ChooseRegionActivity>(nextStarted(type))
        waitFor { count(region.findViewById(R.id.listProvince)) == 4 }
        // Province 2, city 1 and district 1 give the codes 440000, 440300 and 440305 checked in
        // the extras below.
        pick(region, R.id.listProvince, 2)
        pick(region, R.id.listCity, 1)
        pick(region, R.id.listDistrict, 1)
        next(region).performClick()

        val toPost = nextStarted(region)!!
        assertEquals(listOf("2", "440000", "440300", "440305", "HomeFragment"),
            listOf("posts_type", "province", "city", "area", "from").map { toPost.getStringExtra(it) })
        val post = open<ChoosePostActivity>(toPost)
        waitFor { count(post.findViewById(R.id.rv)) == 4 }
        // With no post chosen, "next" only shows a toast.
        next(post).performClick()
        assertEquals("请先选择岗位", lastToast())
        rows(post.findViewById(R.id.rv))[1].performClick()
        next(post).performClick()
        waitFor { lastToast() == "修改成功" }
        val back = nextStarted(post)!!
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // CLEAR_TOP returns to the MainActivity already in the task instead of stacking a new one.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(post.isFinishing)
        // Only the jobs of the new intent (full-time) are left on home.
        waitFor { count(jobs) == 2 }
    }

    @Test
    fun aTypeRowReusedForAnotherTypeIsNotHighlightedAndChoosesThatType() {
        val type = Robolectric.buildActivity(ChooseTypeActivity::class.java).setup().get()
        val list = type.findViewById<RecyclerView>(R.id.rv_type)
        waitFor { count(list) == 3 }
        val first = rows(list)[0]
        // Pitch is the distance from one row's top to the next row's top, one row's height plus
        // any spacing.
        val pitch = rows(list)[1].top - first.top
        // room for one row, and rows scrolled away are reused at once
        list.setItemViewCacheSize(0)
        // Exactly one pitch high, so only one row fits on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pitch, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, pitch)
        first.performClick()
        // Scrolling two rows makes the first row's view get rebound to adapter position 2, as the
        // next line checks.
        list.scrollBy(0, 2 * pitch)
        assertEquals(2, list.getChildViewHolder(first).adapterPosition)
        // Selection has to follow the adapter position, not the view: position 0 was chosen, but
        // this view now shows position 2.
        assertFalse(first.isSelected)
        first.performClick()
        next(type).performClick()
        // Position 2 maps to posts_type "3", just as row 1 gave "2" above and row 0 gives "1"
        // below.
        assertEquals("3", nextStarted(type)!!.getStringExtra("posts_type"))
    }

    @Test
    fun aRegionListThatCannotBeFetchedDoesNotCrashTheApp() {
        // nothing listens there: the request fails with a connection error
        System.setProperty("lizhu.api.host", "http://127.0.0.1:1/")
        // The cached instance is dropped so the next request is built again with the host set
        // above.
        RetrofitUtils.retrofit = null
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions are collected instead of ending the run; the finally block restores
        // the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            Robolectric.buildActivity(ChooseRegionActivity::class.java).setup()
            settle(1000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun firstLoginAsksForTheIntentAndTheRegionNeedsAllThreeLevels() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText("13800000004")
        login.findViewById<EditText>(R.id.et_code).setText("123456")
        click(login, R.id.tv_login)
        // Login answers asynchronously, so the test waits until a screen has been started.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val type = open<ChooseTypeActivity>(nextStarted(login))
        waitFor { count(type.findViewById(R.id.rv_type)) == 3 }
        // "Next" stays hidden until a type is chosen.
        assertFalse(next(type).isShown)
        rows(type.findViewById(R.id.rv_type))[0].performClick()
        assertTrue(next(type).isShown)
        next(type).performClick()

        val region = open<ChooseRegionActivity>(nextStarted(type))
        waitFor { count(region.findViewById(R.id.listProvince)) == 4 }
        next(region).performClick()
        assertEquals("请选择地区", lastToast())
        val toasts = ShadowToast.shownToastCount()
        pick(region, R.id.listProvince, 0)
        pick(region, R.id.listProvince, 0) // a second tap keeps it chosen
        assertTrue(rows(region.findViewById(R.id.listProvince))[0].findViewById<View>(R.id.tv_address).isSelected)
        pick(region, R.id.listCity, 0)
        next(region).performClick()
        // Exactly one new toast: the two province taps and the city tap showed none.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("请选择地区", lastToast())
        // A city without a district still blocks the move to posts.
        assertNull(nextStarted(region))
        pick(region, R.id.listDistrict, 0)
        next(region).performClick()
        val toPost = nextStarted(region)!!
        assertEquals(ChoosePostActivity::class.java.name, toPost.component!!.className)
        assertEquals("1", toPost.getStringExtra("posts_type"))
        // On this path the area extra carries the district's name, while the home path above
        // passed a numeric code.
        assertEquals("东城区", toPost.getStringExtra("area"))

        // "Previous step" goes back to the type.
        click(region, R.id.iv_prev_step2)
        assertTrue(region.isFinishing)
    }
}
