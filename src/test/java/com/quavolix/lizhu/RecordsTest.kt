/*
 * Robolectric tests cover the list screens opened from the Mine tab: a seeker's applications, a
 * company's posts and the applicants to each, the referral list, and messages in edit mode. Every
 * screen keeps its list in a RecyclerView with id rv, so count and row read any of them. Each test
 * logs in, builds the screen directly and waits for the list size before acting. Taps are then
 * checked through the started intents, toasts, dialogs and the list contents.
 */
package com.quavolix.lizhu

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.hanlyjiang.library.fileviewer.tbs.TBSFileViewActivity
import com.quavolix.lizhu.common.DownloadListener
import com.quavolix.lizhu.presenter.MinePresenter
import com.quavolix.lizhu.view.ApplyRecordActivity
import com.quavolix.lizhu.view.CastRecordActivity
import com.quavolix.lizhu.view.MessageActivity
import com.quavolix.lizhu.view.PostDetailActivity
import com.quavolix.lizhu.view.PublishActivity
import com.quavolix.lizhu.view.RecommendActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The lists of the Mine tab: my applications, applicants to my post, referrals, messages. */
class RecordsTest : AppTest() {

    /**
     * The !! fails the test outright if the list has no adapter yet.
     */
    private fun count(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount

    private fun row(screen: android.app.Activity, position: Int) = rows(screen.findViewById(R.id.rv))[position]

    /**
     * The check reads the view's own visibility, so a hidden parent does not count.
     */
    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun myApplicationsOpenTheJobAndWithdrawAfterAsking() {
        login("13800000001")
        val records = Robolectric.buildActivity(ApplyRecordActivity::class.java).setup().get()
        waitFor { count(records) == 1 }
        assertEquals("立筑电子科技有限公司", row(records, 0).findViewById<TextView>(R.id.tv_company).text.toString())
        // The row's body opens the job as id "2" with posts_type "2".
        row(records, 0).findViewById<View>(R.id.cl_item_employ).performClick()
        val job = nextStarted(records)!!
        assertEquals(PostDetailActivity::class.java.name, job.component!!.className)
        assertEquals(listOf("2", "2"), listOf(job.getStringExtra("id"), job.getStringExtra("posts_type")))

        row(records, 0).findViewById<View>(R.id.btn_delete).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // Cancelling the confirmation keeps the row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(1, count(records))
        row(records, 0).findViewById<View>(R.id.btn_delete).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您确定要删除该申请吗？", org.robolectric.Shadows.shadowOf(confirm).message.toString())
        // Confirming removes the application: a success toast, then an empty list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { lastToast() == "撤回成功" }
        waitFor { count(records) == 0 }
    }

    @Test
    fun applicantsToMyPostAndTheirResumeInTheViewer() {
        login("13800000003")
        val publish = Robolectric.buildActivity(PublishActivity::class.java).setup().get()
        waitFor { count(publish) == 3 }
        // Newest first: job 2 (普工) is the last of this company's three.
        row(publish, 2).findViewById<View>(R.id.tv_record).performClick()
        val applicants = open<CastRecordActivity>(nextStarted(publish))
        waitFor { count(applicants) == 1 }
        val applicant = row(applicants, 0)
        assertEquals("王小明 申请了职位：普工", applicant.findViewById<TextView>(R.id.tv_publish_desc).text.toString())
        // Reading a resume downloads it, toasts the finish_load string, then opens the file viewer
        // with a path extra.
        applicant.findViewById<View>(R.id.tv_read_cv).performClick()
        waitFor { lastToast() == applicants.getString(R.string.finish_load) }
        val viewer = nextStarted(applicants)!!
        assertEquals(TBSFileViewActivity::class.java.name, viewer.component!!.className)
        val file = File(viewer.getStringExtra("path")!!)
        assertTrue(file.name.startsWith("cv_王小明_"))
        // The first four bytes of the file must be the PDF signature.
        assertEquals("%PDF", String(file.readBytes().copyOf(4)))
        // In this test the viewer's content root holds the file name and its size in bytes as its
        // first two texts.
        val shown = open<TBSFileViewActivity>(viewer).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(listOf(file.name, "${file.length()} bytes"), (0 until 2).map { (shown.getChildAt(it) as TextView).text.toString() })
        // the download reports its progress on the main thread, up to 100 percent
        val progress = mutableListOf<Int>()
        // Every other listener callback goes to the applicants screen by delegation; only
        // onProgress is recorded.
        MinePresenter(applicants).downloadCV("1", object : DownloadListener by applicants {
            override fun onProgress(percent: Int) { progress.add(percent) }
        })
        waitFor { progress.lastOrNull() == 100 }
    }

    @Test
    fun referralsShowTheirCountAndList() {
        login("13800000003")
        val referrals = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
        waitFor { count(referrals) == 3 }
        assertEquals("已推荐人数：3人", text(referrals, R.id.tv_number))
        // Names are compared as a set, so the order of the list is not asserted.
        assertEquals(setOf("小王找工作", "李师傅", "新用户"),
            (0 until 3).map { row(referrals, it).findViewById<TextView>(R.id.tv_username).text.toString() }.toSet())
    }

    @Test
    fun messagesAreMarkedReadAndDeletedInEditMode() {
        login("13800000001")
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitFor { count(messages) == 2 }
        // Both messages start unread.
        assertTrue(shown(row(messages, 0), R.id.view_read) && shown(row(messages, 1), R.id.view_read))

        // Edit mode shows the edit bar and a choose marker on each row; check-all selects both
        // rows.
        click(messages, R.id.tv_edit)
        assertTrue(messages.findViewById<View>(R.id.ll_edit).isShown)
        assertTrue(shown(row(messages, 0), R.id.iv_choose))
        val all = messages.findViewById<CheckBox>(R.id.cb_check_all)
        all.performClick()
        assertTrue(row(messages, 0).findViewById<View>(R.id.iv_choose).isSelected)
        assertTrue(row(messages, 1).findViewById<View>(R.id.iv_choose).isSelected)
        // Marking the selection read hides both unread markers and unchecks check-all.
        click(messages, R.id.tv_all_read)
        waitFor { lastToast() == "已标记为已读" }
        waitFor { !shown(row(messages, 0), R.id.view_read) && !shown(row(messages, 1), R.id.view_read) }
        assertTrue(!all.isChecked)

        // In edit mode a row tap selects it; a single remaining message after delete shows that
        // only this row was selected.
        row(messages, 1).performClick()
        click(messages, R.id.tv_delete)
        waitFor { lastToast() == "删除成功" }
        waitFor { count(messages) == 1 }
    }

    @Test
    fun checkAllStillClearsAfterTheRowsSelectedEveryMessage() {
        login("13800000001")
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        waitFor { count(messages) == 2 }
        val all = messages.findViewById<CheckBox>(R.id.cb_check_all)
        click(messages, R.id.tv_edit)
        all.performClick()
        // leaving and re-entering edit mode clears the choice but leaves the box checked
        click(messages, R.id.tv_edit)
        click(messages, R.id.tv_edit)
        // Selecting both rows by hand and then tapping the still-checked box must clear the
        // selection.
        row(messages, 0).performClick()
        row(messages, 1).performClick()
        all.performClick()
        assertFalse(row(messages, 0).findViewById<View>(R.id.iv_choose).isSelected)
    }
}
