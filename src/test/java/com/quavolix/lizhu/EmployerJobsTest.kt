/*
 * Drives the employer's screens through the app's UI under Robolectric: publishing a post, the
 * list of one's own posts, editing a post, and personal or company verification. Each test logs a
 * seed account in first, builds the screens it needs, then checks the toasts shown and the request
 * lines that server.log() recorded. Robolectric never starts an activity on its own, so the
 * helpers read back started intents, build or answer them by hand, and deliver picked images as
 * activity results. Holding the server's lock holds back its replies, which lets a test act before
 * data arrives.
 */
package com.quavolix.lizhu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.donkingliang.imageselector.ImageSelectorActivity
import com.evdavia.addresspickerlib.YwpAddressBean
import com.quavolix.lizhu.view.ApplyVerificationActivity
import com.quavolix.lizhu.view.CVActivity
import com.quavolix.lizhu.view.CastRecordActivity
import com.quavolix.lizhu.view.InfoActivity
import com.quavolix.lizhu.view.ChoosePostActivity
import com.quavolix.lizhu.view.EditPostActivity
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.PublishActivity
import android.widget.RadioButton
import android.widget.TextView
import android.content.DialogInterface
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The employer's jobs: publishing, my posts, editing a post, verification. */
class EmployerJobsTest : AppTest() {

    /** A real small image file, as the picker would return. */
    private fun image(): String {
        // A real 4×4 JPEG, so any code that decodes or uploads the file gets valid data.
        val file = File.createTempFile("pick", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    /** Answers the image picker [activity] just opened with [count] new files. */
    private fun pick(activity: Activity, count: Int = 1) {
        // Fails unless the last screen started was the image picker. The answer carries count file
        // paths under select_result and is delivered to the activity as that picker's result.
        val picker = nextStarted(activity)!!
        assertEquals(ImageSelectorActivity::class.java.name, picker.component!!.className)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("select_result", ArrayList(List(count) { image() })))
    }

    /**
     * Throws when the list has no bound holder at that position, which is why callers settle after
     * the list changes.
     */
    private fun row(activity: Activity, rv: Int, position: Int): View =
            activity.findViewById<RecyclerView>(rv).findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps the upload slot (the last item) of a thumbnail grid. */
    private fun upload(activity: Activity, rv: Int) {
        // For example, a grid with two pictures plus the slot has 3 items, so position 2 is
        // tapped.
        val count = activity.findViewById<RecyclerView>(rv).adapter!!.itemCount
        row(activity, rv, count - 1).findViewById<View>(R.id.iv_thumb).performClick()
    }

    private fun select(activity: Activity, id: Int, position: Int) {
        // The short settle lets the selection callbacks run before the next spinner is set.
        activity.findViewById<Spinner>(id).setSelection(position)
        settle(100)
    }

    /** Opens the post editor from the publish tab of the main screen. */
    private fun openPublish(main: MainActivity): EditPostActivity {
        click(main, R.id.tv_publish)
        val next = nextScreen(main)
        assertEquals(EditPostActivity::class.java.name, next.component!!.className)
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, next).setup().get()
        // More than one province entry means the region data has arrived.
        waitFor { edit.findViewById<Spinner>(R.id.sp_province).adapter.count > 1 }
        return edit
    }

    @Test
    fun publishMonthPostWithEveryPartAndHomeShowsIt() {
        login("13800000003")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val edit = openPublish(main)

        // the post chooser opens once the job data is in; month type first
        var chooserIntent: Intent? = null
        // The tap is repeated on each pass until a screen starts, because earlier taps open
        // nothing.
        waitFor { click(edit, R.id.sp_post); chooserIntent = nextStarted(edit); chooserIntent != null }
        click(edit, R.id.rb_month)
        // The company-picture grid appears only once month is chosen.
        assertTrue(edit.findViewById<View>(R.id.ll_company_img).isShown)
        click(edit, R.id.sp_post)
        chooserIntent = nextStarted(edit)
        // "2" is the type for month posts, matching type=2 in the request checked below.
        assertEquals("2", chooserIntent!!.getStringExtra("posts_type"))
        val chooser = Robolectric.buildActivity(ChoosePostActivity::class.java, chooserIntent).setup().get()
        waitFor { chooser.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 4 }
        settle(100)
        row(chooser, R.id.rv, 1).performClick()
        chooser.findViewById<View>(R.id.layout_toolbar).findViewById<View>(R.id.tv_next_step).performClick()
        // The chooser's result is handed back by hand, because the two activities are not linked
        // here.
        shadowOf(edit).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("销售代表", text(edit, R.id.sp_post))

        // region: 广东省 / 深圳市 / 南山区
        select(edit, R.id.sp_province, 3)
        // Province index 3, city index 2 and district index 2 become province_id=440000,
        // city_id=440300 and area_id=440305 in the request.
        select(edit, R.id.sp_city, 2)
        select(edit, R.id.sp_district, 2)

        type(edit, R.id.et_company_name, "立筑新公司")
        // One thumbnail, two banner pictures and one company picture, counted below as one img
        // part, two banner[] parts and one company_pics[] file part.
        upload(edit, R.id.rv_thumb); pick(edit)
        upload(edit, R.id.rv_banner); pick(edit, 2)
        // Lets the banner grid rebind after its pick, before the next grid is tapped.
        settle(100)
        upload(edit, R.id.rv_company_img); pick(edit)
        type(edit, R.id.et_quantity, "8")
        // Index 2 is sent as sex=2.
        select(edit, R.id.sp_sex, 2)
        type(edit, R.id.et_salary, "7000")
        // Index 0 is sent as comprehensive_time=月, and sp_money index 2 below is sent as
        // basic_time=周.
        select(edit, R.id.sp_salary, 0)
        type(edit, R.id.et_base_salary, "3000")
        select(edit, R.id.sp_money, 2)
        type(edit, R.id.et_other_desc, "按月发放")
        type(edit, R.id.et_education, "高中")
        type(edit, R.id.et_address, "南山区科技园1号")
        type(edit, R.id.et_contact, "王经理")
        type(edit, R.id.et_phone, "13800000009")
        type(edit, R.id.et_explanation, "仓储管理")
        type(edit, R.id.et_traffic, "地铁直达")
        click(edit, R.id.tv_start_work_time); confirmPicker()
        assertTrue(text(edit, R.id.tv_start_work_time).matches(Regex("\\d\\d:\\d\\d")))
        click(edit, R.id.tv_approach_time); confirmPicker()
        assertTrue(text(edit, R.id.tv_approach_time).matches(Regex("\\d{4}年\\d\\d月\\d\\d日")))
        // tags: drop the first default one, add one
        settle(100)
        // The sent work_tag list is made of the three remaining defaults followed by the new tag.
        row(edit, R.id.rv_tag, 0).findViewById<View>(R.id.btn_delete).performClick()
        type(edit, R.id.et_add_tag, "加班费")
        click(edit, R.id.tv_add_tag)

        click(edit, R.id.tv_save)
        waitFor { edit.isFinishing }
        assertEquals("发布成功", lastToast())
        // single fails unless exactly one addJob request was logged.
        val sent = server.log().lines().single { it.contains("/recruitment/job/addJob") }
        for (part in listOf("posts_id=202", "province_id=440000", "city_id=440300", "area_id=440305", "type=2",
                "comprehensive_time=月", "basic_time=周", "sex=2", "work_tag=[\"包住\",\"五险一金\",\"交通补贴\",\"加班费\"]",
                "img=<file", "code=1")) {
            assertTrue(part, sent.contains(part))
        }
        assertEquals(2, Regex("banner\\[]=<file").findAll(sent).count())
        assertEquals(1, Regex("company_pics\\[]=<file").findAll(sent).count())

        // the home list reloads and shows the new post first
        waitFor { main.findViewById<RecyclerView>(R.id.rv_job).findViewHolderForAdapterPosition(0)
                ?.itemView?.findViewById<android.widget.TextView>(R.id.tv_company)?.text == "立筑新公司" }
    }

    private fun company(activity: Activity, position: Int) =
            (row(activity, R.id.rv, position).findViewById<TextView>(R.id.tv_company)).text.toString()

    /**
     * itemCount > 0 only shows that the reply arrived; the settle lets rows bind before row()
     * reads them.
     */
    private fun openMyPosts(): PublishActivity {
        val posts = Robolectric.buildActivity(PublishActivity::class.java).setup().get()
        waitFor { posts.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        settle(100)
        return posts
    }

    @Test
    fun myPostsListOpenRecordsAndEditAndDeleteAfterConfirming() {
        login("13800000003")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The post list is reached through the mine tab's ll_publish row, and the screen that row
        // starts is then built directly.
        click(main, R.id.tv_mine)
        main.findViewById<View>(R.id.ll_publish).performClick()
        assertEquals(PublishActivity::class.java.name, nextScreen(main).component!!.className)
        val posts = openMyPosts()
        assertEquals(3, posts.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        // There are three posts; only the first two are compared by company.
        assertEquals(listOf("立筑人力资源有限公司", "立筑设计工作室"), (0..1).map { company(posts, it) })

        row(posts, R.id.rv, 0).findViewById<View>(R.id.tv_record).performClick()
        val record = nextStarted(posts)!!
        assertEquals(CastRecordActivity::class.java.name, record.component!!.className)
        // recruit_id "5" is the first post's id, as the record screen receives it.
        assertEquals("5", record.getStringExtra("recruit_id"))
        row(posts, R.id.rv, 0).findViewById<View>(R.id.tv_edit).performClick()
        val edit = nextStarted(posts)!!
        assertEquals(EditPostActivity::class.java.name, edit.component!!.className)
        // The editor gets the post type as an int extra, which is 1 for this post.
        assertEquals(1, edit.getIntExtra("type", 0))

        row(posts, R.id.rv, 1).findViewById<View>(R.id.tv_delete).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(posts.getString(R.string.delete_post_hint), shadowOf(confirm).message.toString())
        // Nothing is deleted until the confirmation dialog's positive button is tapped.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { posts.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
        assertEquals("删除成功", lastToast())
        settle(100)
        // After the second post is removed, the third moves up into position 1.
        assertEquals(listOf("立筑人力资源有限公司", "立筑电子科技有限公司"), (0..1).map { company(posts, it) })
    }

    @Test
    fun editPostIsPrefilledDeletesServerPictureAndSavesToMyPosts() {
        login("13800000002")
        val posts = openMyPosts()
        row(posts, R.id.rv, 0).findViewById<View>(R.id.tv_edit).performClick()
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, nextStarted(posts)).setup().get()
        // The post name and the district list both arrive after the screen opens, so the test
        // waits for both.
        waitFor { text(edit, R.id.sp_post).isNotEmpty() && edit.findViewById<Spinner>(R.id.sp_district).adapter.count > 1 }
        settle(200)
        // Region spinners hold AddressItemBean items, read through n; the other spinners hold the
        // shown value itself.
        fun chosen(id: Int) = edit.findViewById<Spinner>(id).selectedItem.let { (it as? YwpAddressBean.AddressItemBean)?.n ?: it }
        assertEquals("传单派发", text(edit, R.id.sp_post))
        assertTrue(edit.findViewById<RadioButton>(R.id.rb_day).isChecked)
        assertEquals(listOf("北京市", "北京市", "海淀区", "天", "不限"),
                listOf(chosen(R.id.sp_province), chosen(R.id.sp_city), chosen(R.id.sp_district), chosen(R.id.sp_salary), chosen(R.id.sp_sex)))
        assertEquals("李记广告", edit.findViewById<EditText>(R.id.et_company_name).text.toString())
        assertEquals("150", edit.findViewById<EditText>(R.id.et_salary).text.toString())
        assertEquals("2026-12-18", text(edit, R.id.tv_start_employ_time))
        // These counts include the upload slot, so they mean one thumbnail and two banner
        // pictures.
        assertEquals(2, edit.findViewById<RecyclerView>(R.id.rv_thumb).adapter!!.itemCount)
        assertEquals(3, edit.findViewById<RecyclerView>(R.id.rv_banner).adapter!!.itemCount)

        // Deleting a picture that came from the server sends deleteImg at once, before any save.
        row(edit, R.id.rv_banner, 0).findViewById<View>(R.id.iv_delete).performClick()
        waitFor { edit.findViewById<RecyclerView>(R.id.rv_banner).adapter!!.itemCount == 2 }
        assertEquals("删除成功", lastToast())
        // the pictures keep the post's order, so the first one was deleted
        assertTrue(server.log().lines().single { it.contains("deleteImg") }.contains("liji_banner1"))

        type(edit, R.id.et_company_name, "李记广告传媒")
        click(edit, R.id.tv_save)
        waitFor { edit.isFinishing }
        assertEquals("修改成功", lastToast())
        val sent = server.log().lines().single { it.contains("/recruitment/job/updateJob") }
        // id=4 is the post being changed; it keeps post 102 and area 110108.
        for (part in listOf("posts_id=102", "area_id=110108", "comprehensive_time=天", "id=4", "code=1")) {
            assertTrue(part, sent.contains(part))
        }
        // No banner picture was picked, so no banner[] part is sent for the remaining server
        // picture.
        assertTrue(!sent.contains("banner[]"))
        // The post list, still open underneath, reloads and shows the new company name.
        waitFor { company(posts, 0) == "李记广告传媒" }
    }

    private fun openProfile(): InfoActivity {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // The card row gets its listener only once the profile has loaded.
        waitFor { info.findViewById<View>(R.id.ll_personal_card).hasOnClickListeners() }
        return info
    }

    @Test
    fun personalVerificationFromProfileThenProfileShowsVerifyingAndImagesPrefill() {
        login("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.tv_mine)
        main.findViewById<View>(R.id.ll_info).performClick()
        assertEquals(InfoActivity::class.java.name, nextScreen(main).component!!.className)
        val info = openProfile()
        click(info, R.id.ll_personal_card)
        val verify = Robolectric.buildActivity(ApplyVerificationActivity::class.java, nextStarted(info)).setup().get()
        assertEquals(verify.getString(R.string.apply_personal_user), text(verify, R.id.tv_title2))
        // The license picture belongs only to company verification.
        assertTrue(!verify.findViewById<View>(R.id.iv_license).isShown)
        settle()
        // Each tap starts the picker, which pick answers with one new file.
        click(verify, R.id.iv_card_back); pick(verify)
        click(verify, R.id.iv_card_front); pick(verify)
        click(verify, R.id.tv_commit)
        waitFor { verify.isFinishing }
        assertEquals("提交成功，请等待审核", lastToast())
        // The request asks for personal verification with apply_type=1 and carries both card
        // pictures as files.
        val sent = server.log().lines().single { it.contains("/user/user/authentication") }
        assertTrue(sent, sent.contains("apply_type=1") && sent.contains("personal_back_of_idcard=<file")
                && sent.contains("personal_face_of_idcard=<file"))

        // The profile, still open, switches the card row to the verifying text after the
        // submission.
        waitFor { text(info, R.id.tv_personal_card) == info.getString(R.string.verifying) }
        // reopened, the stored images fill both slots: sending needs no new picks
        val again = Robolectric.buildActivity(ApplyVerificationActivity::class.java).setup().get()
        settle()
        click(again, R.id.tv_commit)
        // Two requests in all means the reopened screen sent without new picks; the latest one has
        // no file parts.
        waitFor { server.log().lines().count { it.contains("/user/user/authentication") } == 2 }
        assertTrue(!server.log().lines().last { it.contains("/user/user/authentication") }.contains("<file"))
    }

    @Test
    fun typeAndSaveTappedBeforeTheJobDataArriveLeaveTheEditorWorking() {
        login("13800000003")
        // the server answers nothing while its lock is held
        val edit = synchronized(server) {
            Robolectric.buildActivity(EditPostActivity::class.java).setup().get().also {
                // Month is chosen and save is tapped while every reply is held back.
                click(it, R.id.rb_month); click(it, R.id.tv_save)
            }
        }
        // Once the lock is released, the held replies arrive.
        settle()
        click(edit, R.id.tv_save)
        // A new save now reaches the first field check instead of being sent.
        assertEquals(edit.getString(R.string.address_empty_hint), lastToast())
        click(edit, R.id.sp_post)
        // The month choice made before the data arrived still applies.
        assertEquals("2", nextStarted(edit)!!.getStringExtra("posts_type"))
    }

    @Test
    fun leavingMyPostsTheEditorOrMyResumeWhileTheyLoadTakesTheirDialogsAlong() {
        login("13800000003")
        synchronized(server) {
            for (screen in listOf(PublishActivity::class.java, EditPostActivity::class.java, CVActivity::class.java)) {
                // Each screen is destroyed while its load request is held, and the dialog it
                // showed must then be closed.
                Robolectric.buildActivity(screen).setup().destroy()
                assertTrue(!ShadowDialog.getLatestDialog().isShowing)
            }
        }
    }

    @Test
    fun publishRefusesEachMissingRequiredFieldInOrderAndALongWageNote() {
        login("13800000002")
        val edit = openPublish(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        settle()
        val hints = mutableListOf<String?>()
        // Records the toast after each tap, giving one hint per refused save.
        fun save() { click(edit, R.id.tv_save); hints.add(lastToast()) }
        // Each step below fills the field whose hint the previous save showed, which produces the
        // expected order of hints.
        save()
        select(edit, R.id.sp_province, 1); select(edit, R.id.sp_city, 1); select(edit, R.id.sp_district, 1); save()
        type(edit, R.id.et_company_name, "小店"); save()
        upload(edit, R.id.rv_thumb); pick(edit); save()
        type(edit, R.id.et_address, "东城区1号"); save()
        type(edit, R.id.et_phone, "13800000002"); save()
        type(edit, R.id.et_contact, "李"); save()
        type(edit, R.id.et_explanation, "搬运"); save()
        type(edit, R.id.et_traffic, "步行"); save()
        type(edit, R.id.et_salary, "200"); save()
        // The hourly wage gets no save of its own; the next refusal is for the wage note.
        type(edit, R.id.et_hour_salary, "25")
        // 21 characters, one more than the 20 allowed.
        type(edit, R.id.et_other_desc, "1234567890 1234567890"); save()
        assertEquals(listOf(R.string.address_empty_hint, R.string.company_name_hint, R.string.upload_thumb_hint,
                R.string.address_hint1, R.string.phone_hint2, R.string.contact_hint, R.string.company_explanation_hint,
                R.string.traffic_hint, R.string.txt_salary_hint, R.string.txt_w_pay_hint).map { edit.getString(it) }
                + "工资说明不能超过20个字", hints)
        // None of the refused saves reached the server.
        assertTrue(!server.log().contains("addJob"))
        // 20 characters are accepted, and the post is sent.
        type(edit, R.id.et_other_desc, "1234567890 234567890")
        click(edit, R.id.tv_save)
        waitFor { edit.isFinishing }
    }

    @Test
    fun monthAndInternNeedVerifiedCompanyImagesStopAtFiveEmptyTagRefused() {
        // This account is not a verified company, so month and intern posts are refused.
        login("13800000002")
        val edit = openPublish(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        waitFor { click(edit, R.id.sp_post); nextStarted(edit) != null }
        for (id in intArrayOf(R.id.rb_month, R.id.rb_student)) {
            click(edit, id)
            assertEquals("需升级为企业用户，请在“我的”上传营业执照后发布", lastToast())
            // The refused choice leaves day checked and the company-picture grid hidden.
            assertTrue(edit.findViewById<RadioButton>(R.id.rb_day).isChecked)
            assertTrue(!edit.findViewById<View>(R.id.ll_company_img).isShown)
        }

        // Three banner pictures leave room for two more, which is the max count handed to the next
        // picker.
        upload(edit, R.id.rv_banner); pick(edit, 3)
        settle(100)
        upload(edit, R.id.rv_banner)
        assertEquals(2, nextStarted(edit)!!.getIntExtra(ImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, 0))
        upload(edit, R.id.rv_banner); pick(edit, 2)
        settle(100)
        // With five pictures, tapping the slot shows a toast instead of opening a picker.
        upload(edit, R.id.rv_banner)
        assertEquals("最多只能上传5张图片", lastToast())
        // Drains every started intent and checks that none of them is the picker.
        assertTrue(generateSequence { nextStarted(edit) }.none { it.component?.className == ImageSelectorActivity::class.java.name })

        val tags = edit.findViewById<RecyclerView>(R.id.rv_tag).adapter!!
        val count = tags.itemCount
        // Text made only of spaces counts as empty and adds no tag.
        type(edit, R.id.et_add_tag, "  ")
        click(edit, R.id.tv_add_tag)
        assertEquals(edit.getString(R.string.add_tag_hint1), lastToast())
        assertEquals(count, tags.itemCount)
    }

    @Test
    fun verificationRefusesEachMissingImageInOrderAndKeepsAPickOverAStoredImage() {
        login("13800000001")
        val company = Robolectric.buildActivity(ApplyVerificationActivity::class.java,
                Intent().putExtra("apply_type", 2)).setup().get()
        settle()
        val hints = mutableListOf<String?>()
        // Company verification asks for the card back, then the front, then the license, refusing
        // one missing image at a time.
        click(company, R.id.tv_commit); hints.add(lastToast())
        click(company, R.id.iv_card_back); pick(company)
        click(company, R.id.tv_commit); hints.add(lastToast())
        click(company, R.id.iv_card_front); pick(company)
        click(company, R.id.tv_commit); hints.add(lastToast())
        assertEquals(listOf(R.string.upload_enterprise_card_back_hint, R.string.upload_enterprise_card_front_hint,
                R.string.upload_license_hint).map { company.getString(it) }, hints)
        val personal = Robolectric.buildActivity(ApplyVerificationActivity::class.java).setup().get()
        settle()
        click(personal, R.id.tv_commit)
        assertEquals(personal.getString(R.string.upload_personal_card_back_hint), lastToast())
        click(personal, R.id.iv_card_back); pick(personal)
        click(personal, R.id.tv_commit)
        assertEquals(personal.getString(R.string.upload_personal_card_front_hint), lastToast())
        // None of the refused submissions reached the server.
        assertTrue(!server.log().contains("authentication"))

        // a user with stored images picks a new back before the stored ones arrive: the pick is sent
        login("13800000002")
        val stored = Robolectric.buildActivity(ApplyVerificationActivity::class.java).setup().get()
        click(stored, R.id.iv_card_back); pick(stored)
        // The pick is made before the reply with user 2's stored images arrives.
        waitFor { server.log().lines().count { it.contains("user/userBase") && it.contains("user_id=2") } == 1 }
        settle()
        click(stored, R.id.tv_commit)
        waitFor { server.log().contains("authentication") }
        val sent = server.log().lines().single { it.contains("/user/user/authentication") }
        // The picked back is sent as a file, and the front field is left out entirely.
        assertTrue(sent, sent.contains("personal_back_of_idcard=<file") && !sent.contains("personal_face_of_idcard"))
        // a company's stored card and license images fill its slots: sending needs no picks
        login("13800000003")
        val storedCompany = Robolectric.buildActivity(ApplyVerificationActivity::class.java,
                Intent().putExtra("apply_type", 2)).setup().get()
        settle()
        click(storedCompany, R.id.tv_commit)
        waitFor { server.log().lines().count { it.contains("/user/user/authentication") } == 2 }
        // The second authentication request in the log carries no file parts.
        assertTrue(!server.log().lines().last { it.contains("/user/user/authentication") }.contains("<file"))
    }
}
