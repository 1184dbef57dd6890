/*
 * Robolectric tests of the job seeker's résumé screens. Each test logs in with a phone number
 * through openCV, which goes from MainActivity's Mine tab to CVActivity and waits for the résumé
 * request. Tests that edit build EditCVActivity from the intent CVActivity starts and commit it.
 * They then check the same CVActivity instance they opened first, so they test how the résumé
 * screen refreshes after the editor closes. Per the asserts, 13800000001 has a résumé with one
 * work and one education entry, and 13800000004 has none.
 */
package com.quavolix.lizhu

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hanlyjiang.library.fileviewer.tbs.TBSFileViewActivity
import com.quavolix.lizhu.view.CVActivity
import com.quavolix.lizhu.view.EditCVActivity
import com.quavolix.lizhu.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The job seeker's résumé: seeing it, downloading it, editing it. */
class ResumeJobsTest : AppTest() {

    /** Opens my résumé from the Mine tab. */
    private fun openCV(mobile: String): CVActivity {
        login(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.tv_mine)
        click(main, R.id.ll_cv)
        // The target class is asserted before the activity is built, so a wrong route fails here
        // with both class names instead of failing later on a missing view.
        val intent = nextScreen(main)
        assertEquals(CVActivity::class.java.name, intent.component!!.className)
        val cv = Robolectric.buildActivity(CVActivity::class.java, intent).setup().get()
        // The lambda only checks that a talentsInfo request reached the test server's log.
        // settle() then runs what is still pending so the views are filled before callers read
        // them.
        waitFor { server.log().contains("talentsInfo") }
        settle()
        return cv
    }

    /** The texts of one experience row of a résumé list. */
    private fun rows(activity: Activity, rv: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(rv)
        // Gives one string per adapter position, not one row. findViewHolderForAdapterPosition is
        // null for a row that is not laid out, so a list longer than the screen would throw at the
        // !!.
        return (0 until list.adapter!!.itemCount).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // The five fields are joined in this order, so an empty field shows as two bars side
            // by side. For example, a work row ends "某某超市||理货员|整理货架" when its second field is
            // blank.
            listOf(R.id.tv_time, R.id.tv_campus, R.id.tv_degree, R.id.tv_majority, R.id.tv_content)
                    .joinToString("|") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun myResumeShowsEveryFieldAndBothListsAndIsEmptyWithoutOne() {
        val cv = openCV("13800000001")
        // Comparing the lists as a whole prints every field on a mismatch. The region is two parts
        // joined by a space.
        assertEquals(listOf("王小明", "不限", "22", "北京市 朝阳区", "13800000001", "wang@example.com", "身份证号：110105200201010011",
                "现居地址：北京市北京市朝阳区朝阳区建国路88号", "期望薪资：5000-8000", "吃苦耐劳，有团队精神", "性格开朗，沟通能力强"),
                listOf(R.id.tv_name, R.id.tv_sex, R.id.tv_age, R.id.tv_region, R.id.tv_phone, R.id.tv_mail, R.id.tv_ID_card,
                        R.id.tv_address, R.id.tv_salary, R.id.tv_advantage, R.id.tv_comment).map { text(cv, it) })
        // Only the ending is fixed, so any leading text on these views passes.
        assertTrue(text(cv, R.id.tv_expected_work).endsWith("服务员"))
        assertTrue(text(cv, R.id.tv_ethnic).endsWith("汉族") && text(cv, R.id.tv_hometown).endsWith("河北"))
        assertEquals(1, rows(cv, R.id.rv_exp).size)
        // The row itself is the failure message. endsWith skips the time column, whose text the
        // data does not fix.
        assertTrue(rows(cv, R.id.rv_exp)[0], rows(cv, R.id.rv_exp)[0].endsWith("某某餐厅|前厅|服务员|负责点餐和接待"))
        assertTrue(rows(cv, R.id.rv_education)[0].endsWith("北京某职业学院|大专|酒店管理|主修酒店服务与管理"))

        // The account without a résumé gets a toast, an empty name and an empty work list.
        val none = openCV("13800000004")
        assertEquals("您还没有简历，请先创建简历", lastToast())
        assertEquals("", text(none, R.id.tv_name))
        assertEquals(0, none.findViewById<RecyclerView>(R.id.rv_exp).adapter!!.itemCount)
    }

    @Test
    fun withoutAResumeEditCreatesOneThatMyResumeThenShows() {
        val cv = openCV("13800000004")
        click(cv, R.id.tv_edit_cv)
        val edit = Robolectric.buildActivity(EditCVActivity::class.java, nextScreen(cv)).setup().get()
        // With no résumé the editor opens with empty fields.
        assertEquals("", edit.findViewById<EditText>(R.id.et_name).text.toString())
        type(edit, R.id.et_name, "赵小新")
        type(edit, R.id.et_phone, "13800000004")
        type(edit, R.id.et_city, "北京市")
        type(edit, R.id.et_area, "海淀区")
        click(edit, R.id.tv_add_work_exp)
        // findViewById returns the first et_unit inside the work container, which here is the
        // entry just added.
        edit.findViewById<LinearLayout>(R.id.ll_work_exp).findViewById<EditText>(R.id.et_unit).setText("某某超市")
        click(edit, R.id.tv_commit)
        // lastToast is read only once the editor is finishing, so the commit has run.
        waitFor { edit.isFinishing }
        assertEquals("简历创建成功", lastToast())

        // cv is the screen opened before editing, so this waits for it to show the saved name.
        waitFor { text(cv, R.id.tv_name) == "赵小新" }
        // The city "北京市" and the area "海淀区" are joined by one space.
        assertEquals("北京市 海淀区", text(cv, R.id.tv_region))
        assertTrue(rows(cv, R.id.rv_exp)[0].contains("某某超市"))
    }

    @Test
    fun downloadMyResumeOpensItInTheViewer() {
        val cv = openCV("13800000001")
        // tv_edit, not tv_edit_cv, downloads the résumé and starts the file viewer.
        click(cv, R.id.tv_edit)
        val viewer = nextScreen(cv)
        assertEquals(TBSFileViewActivity::class.java.name, viewer.component!!.className)
        assertEquals(cv.getString(R.string.finish_download), lastToast())
        val file = File(viewer.getStringExtra("path")!!)
        // ISO_8859_1 maps each byte to one character, so the binary file reads without error and
        // its first four bytes can be compared with the PDF header "%PDF".
        assertTrue(file.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun editMyResumeExperiencesAddedChangedRemovedThenResumeShowsThem() {
        val cv = openCV("13800000001")
        click(cv, R.id.tv_edit_cv)
        val edit = Robolectric.buildActivity(EditCVActivity::class.java, nextScreen(cv)).setup().get()
        assertEquals("王小明", edit.findViewById<EditText>(R.id.et_name).text.toString())
        val work = edit.findViewById<LinearLayout>(R.id.ll_work_exp)
        val education = edit.findViewById<LinearLayout>(R.id.ll_education_exp)
        // The existing work entry opens filled in from the résumé.
        assertEquals("负责点餐和接待", work.findViewById<EditText>(R.id.et_content).text.toString())

        // change the work entry, add a second one with picked dates, replace the education entry
        work.findViewById<EditText>(R.id.et_content).setText("负责收银")
        click(edit, R.id.tv_add_work_exp)
        // Child 0 is the existing entry, so child 1 is the one just added.
        val added = work.getChildAt(1)
        // Each date view opens a picker and confirmPicker accepts it. The list later shows these
        // dates in the time column.
        added.findViewById<View>(R.id.tv_start).performClick(); confirmPicker()
        added.findViewById<View>(R.id.tv_end).performClick(); confirmPicker()
        added.findViewById<EditText>(R.id.et_unit).setText("某某超市")
        added.findViewById<EditText>(R.id.et_post).setText("理货员")
        added.findViewById<EditText>(R.id.et_content).setText("整理货架")
        ((education.getChildAt(0) as LinearLayout).getChildAt(1)).performClick()
        click(edit, R.id.tv_add_education_exp)
        // With the old entry removed, the first et_campus_name is the added one.
        education.findViewById<EditText>(R.id.et_campus_name).setText("北京某大学")
        education.findViewById<EditText>(R.id.et_majority).setText("工商管理")
        // the end date's picker is titled for the end date
        education.findViewById<View>(R.id.tv_end).performClick()
        // The latest dialog is the end-date picker. Its window's TextView texts are collected to
        // find the title.
        val picker = ShadowDialog.getLatestDialog()
        val titles = views(picker.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(edit.getString(R.string.end_date_hint) in titles)
        // The picker is dismissed, not confirmed, so the new education entry keeps no dates, and
        // its degree and content stay empty.
        picker.dismiss()
        click(edit, R.id.tv_commit)
        waitFor { edit.isFinishing }
        assertEquals("简历修改成功", lastToast())

        // This waits for the second work row, then settles so both holders are bound before rows()
        // reads them.
        waitFor { rows(cv, R.id.rv_exp).size == 2 }
        settle()
        // The pattern is four digits, a dash, two digits: one picked month as the list shows it.
        val month = Regex("\\d{4}-\\d\\d")
        assertTrue(rows(cv, R.id.rv_exp)[0].endsWith("某某餐厅|前厅|服务员|负责收银"))
        // Both picked months sit in the time column. The added entry's second field is blank,
        // hence "||".
        assertTrue(rows(cv, R.id.rv_exp)[1].matches(Regex("$month.*$month\\|某某超市\\|\\|理货员\\|整理货架")))
        assertEquals(1, rows(cv, R.id.rv_education).size)
        // Only campus and major were typed, so the degree and content fields are empty.
        assertTrue(rows(cv, R.id.rv_education)[0].endsWith("北京某大学||工商管理|"))
    }
}
