/*
 * Robolectric tests open the job detail activity directly with the same "id" and "posts_type"
 * string extras that the home list and the application records send. The detail helper treats a
 * non-empty post title as the sign that the job data has arrived. The tests then check which
 * fields a day job, an internship and an already-applied job show. They also cover the
 * confirm-or-cancel dial dialog and both ways of applying: the name-and-phone popup and the resume
 * editor.
 */
package com.quavolix.lizhu

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.quavolix.lizhu.view.EditCVActivity
import com.quavolix.lizhu.view.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A job's detail page: its fields, calling the contact, and applying. */
class PostDetailTest : AppTest() {

    /** Opens a job with the extras its callers (home, my applications) give, and waits for its data. */
    private fun detail(id: String, type: String): PostDetailActivity {
        // Both extras are strings; callers elsewhere are checked to send them in that form.
        val intent = Intent(RuntimeEnvironment.getApplication(), PostDetailActivity::class.java)
            .putExtra("id", id).putExtra("posts_type", type)
        val page = Robolectric.buildActivity(PostDetailActivity::class.java, intent).setup().get()
        // The page fills after its request returns, so callers must not read fields until the
        // title has text.
        waitFor { text(page, R.id.tv_post).isNotEmpty() }
        return page
    }

    /**
     * The check reads the view's own visibility rather than isShown, so the view's parents do not
     * affect it.
     */
    private fun shown(page: PostDetailActivity, id: Int) = page.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun detailShowsEveryFieldOfDayAndInternJobsAndMarksAnAppliedOne() {
        login("13800000001")
        // Job 1 is a day job, shown with an hourly wage and a daily wage, and without the
        // base-salary row.
        val day = detail("1", "1")
        assertEquals("服务员", text(day, R.id.tv_post))
        assertEquals("25元/小时", text(day, R.id.tv_salary_hour))
        assertEquals("薪资：200元/天", text(day, R.id.tv_salary))
        assertFalse(shown(day, R.id.tv_base_salary))
        assertEquals("北京市北京市朝阳区朝阳区三里屯路12号", text(day, R.id.tv_company_address))
        assertEquals("13800000002", text(day, R.id.tv_contact))
        assertEquals("联系人：李师傅", text(day, R.id.tv_commit))
        assertEquals("不限", text(day, R.id.tv_sex))
        assertEquals("3人", text(day, R.id.tv_num))
        assertEquals("当天结算", text(day, R.id.tv_approach_time))
        assertEquals("2026-12-18 至 2026-12-31", text(day, R.id.tv_employ_time))
        assertEquals("包一顿午餐", text(day, R.id.tv_work_time_hint))
        // The description goes to the WebView via loadData, so the text is read from the shadow's
        // last loaded data.
        assertTrue(webText(shadowOf(day.findViewById<WebView>(R.id.wv)).lastLoadData).contains("周末客流较大，全勤另加10%。"))
        assertTrue(text(day, R.id.tv_remark).contains("兼职"))
        // A day job hides both the company block and the education field.
        assertFalse(shown(day, R.id.cl_company_info) || shown(day, R.id.tv_education))

        // A type-3 job shows both salaries, the company block and the requirement fields, and its
        // button offers to apply.
        val intern = detail("3", "3")
        assertEquals("设计实习生", text(intern, R.id.tv_post))
        assertEquals("薪资：3000元/月", text(intern, R.id.tv_salary))
        assertEquals("薪资：2500元/月", text(intern, R.id.tv_base_salary))
        assertTrue(shown(intern, R.id.cl_company_info))
        assertEquals("立筑设计工作室", text(intern, R.id.tv_company_name))
        assertEquals("民营企业", text(intern, R.id.tv_company_type))
        assertEquals("设计", text(intern, R.id.tv_industry))
        assertEquals("20-99人", text(intern, R.id.tv_scale))
        assertEquals("浙江省-杭州市-滨江区", text(intern, R.id.tv_region))
        assertEquals("本科", text(intern, R.id.tv_education))
        assertEquals("无经验", text(intern, R.id.tv_experience))
        assertEquals("9:00-18:00", text(intern, R.id.tv_work_time))
        assertEquals("申请职位", text(intern, R.id.tv_commit))

        // For job 2 this account has already applied: the button says so, and tapping it only
        // toasts and starts nothing.
        val applied = detail("2", "2")
        assertEquals("已申请", text(applied, R.id.tv_commit))
        click(applied, R.id.tv_commit)
        assertEquals("已申请请勿重复提交", lastToast())
        assertNull(nextStarted(applied))
    }

    @Test
    fun contactOpensTheDialDialogAndThenTheDialer() {
        val page = detail("1", "1")
        // Tapping the contact shows a dialog with the number; confirming with tv_hint_q dismisses
        // it.
        click(page, R.id.tv_contact)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Tel：13800000002", dialog.findViewById<TextView>(R.id.tv_tel).text.toString())
        dialog.findViewById<View>(R.id.tv_hint_q).performClick()
        assertFalse(dialog.isShowing)
        // The page starts ACTION_DIAL with a tel: URI, which opens the dialer and places no call.
        val dial = nextStarted(page)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000002", dial.data.toString())
    }

    @Test
    fun cancellingTheDialDialogDialsNothing() {
        val page = detail("4", "1")
        click(page, R.id.tv_contact)
        val dialog = ShadowDialog.getLatestDialog()
        // tv_hint_c dismisses the dialog, and no intent is started.
        dialog.findViewById<View>(R.id.tv_hint_c).performClick()
        assertFalse(dialog.isShowing)
        assertNull(nextStarted(page))
    }

    /**
     * The name-and-phone popup opens when the caller's "posts_type" is "1" and the job's own type is
     * not (a day job's page shows the contact there instead, see PostDetailActivity.setupView).
     */
    @Test
    fun applyingWithNameAndPhoneNeedsBothThenMarksTheJobApplied() {
        login("13800000002")
        // Job 5 opened with posts_type "1" brings up the popup on commit.
        val page = detail("5", "1")
        click(page, R.id.tv_commit)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val view = popup.contentView
        val commit = view.findViewById<View>(R.id.tv_commit2)
        // Fields are checked in order, name before phone, and the popup stays open while either is
        // empty.
        commit.performClick()
        assertEquals("请输入姓名", lastToast())
        view.findViewById<EditText>(R.id.et_name).setText("李强")
        commit.performClick()
        assertEquals("请输入手机号", lastToast())
        assertTrue(popup.isShowing)

        view.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        commit.performClick()
        // Valid input closes the popup at once; the success toast and the "applied" label follow
        // later.
        assertFalse(popup.isShowing)
        waitFor { lastToast() == "申请成功" }
        waitFor { text(page, R.id.tv_commit) == "已申请" }
    }

    @Test
    fun applyingToAMonthJobSendsTheResume() {
        login("13800000001")
        val page = detail("3", "3")
        // Applying to a type-3 job starts the resume editor with type 2 and the job id as
        // recruit_id, not a popup.
        click(page, R.id.tv_commit)
        val started = nextStarted(page)!!
        assertEquals(2, started.getIntExtra("type", 0))
        assertEquals("3", started.getStringExtra("recruit_id"))
        val cv = open<EditCVActivity>(started)
        // The resume is prefilled from the account before it is sent.
        waitFor { text(cv, R.id.et_name) == "王小明" }
        click(cv, R.id.tv_commit)
        waitFor { lastToast() == "申请成功" }
        assertTrue(cv.isFinishing)
        // A freshly opened detail page shows the job as applied.
        assertEquals("已申请", text(detail("3", "3"), R.id.tv_commit))
    }
}
