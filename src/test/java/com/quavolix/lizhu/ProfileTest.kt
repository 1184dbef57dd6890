/*
 * Robolectric tests cover the profile activity reached from the Mine tab. They check its fields,
 * the verification rows for each user type, the avatar flow from gallery through crop to upload,
 * nickname and real-name edits with their validation, and the change of mobile number by code.
 * openProfile logs in, builds a fresh main screen into the shared main field and follows the info
 * row. mine() therefore always reads the Mine tab of the latest main screen and throws if
 * openProfile has not run yet. Each child screen is built with open, which first checks that the
 * intent targets the expected class.
 */
package com.quavolix.lizhu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quavolix.BaseApplication
import com.quavolix.lizhu.common.photo.ClipImageActivity
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.view.ApplyVerificationActivity
import com.quavolix.lizhu.view.ChangeNameActivity
import com.quavolix.lizhu.view.ChangeNickActivity
import com.quavolix.lizhu.view.ChangePhoneActivity
import com.quavolix.lizhu.view.InfoActivity
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Jobs 6-10: the profile and what can be changed from it. */
class ProfileTest : AppTest() {

    /**
     * Replaced on every openProfile call; tests that call it twice end up checking the second main
     * screen.
     */
    private lateinit var main: MainActivity

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        // A wrong target fails here with a clear class-name mismatch, before an activity is built
        // from the intent.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** What Glide was last asked to show in [view] (its request is the view's tag). */
    private fun imageOf(view: ImageView): Any? =
        view.tag?.let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r) }

    /**
     * single also checks that only one Mine fragment is attached.
     */
    private fun mine(): View = main.supportFragmentManager.fragments.single { it is MineFragment }.view!!

    /** Logs in, opens the Mine tab and from it the profile, once the profile has arrived. */
    private fun openProfile(mobile: String): InfoActivity {
        login(mobile)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intents queued during startup are dropped, so the next started intent is the one
        // from the info row.
        shadowOf(main).clearNextStartedActivities()
        click(main, R.id.tv_mine)
        mine().findViewById<View>(R.id.ll_info).performClick()
        val info = open(nextStarted(main)!!, InfoActivity::class.java)
        // The mobile field is filled last, so an empty value means the profile has not arrived
        // yet.
        waitFor { text(info, R.id.tv_phone).isNotEmpty() }
        return info
    }

    @Test
    fun profileShowsNickMobileNameAndBothVerifiedRows() {
        // This account is verified both personally and as an enterprise, so both rows show the
        // verified text.
        val info = openProfile("13800000003")
        assertEquals("立筑人力", text(info, R.id.tv_nick))
        assertEquals("13800000003", text(info, R.id.tv_phone))
        assertEquals("张经理", text(info, R.id.tv_name))
        assertEquals(str(R.string.verified), text(info, R.id.tv_personal_card))
        assertTrue(info.findViewById<View>(R.id.ll_enterprise_card).isShown)
        assertEquals(str(R.string.verified), text(info, R.id.tv_enterprise_card))
    }

    @Test
    fun verificationRowsFollowUserTypeAndStatus() {
        // A job seeker has no enterprise row; the personal row opens verification without an
        // apply_type extra.
        val seeker = openProfile("13800000001")
        assertFalse(seeker.findViewById<View>(R.id.ll_enterprise_card).isShown)
        click(seeker, R.id.ll_personal_card)
        val personal = nextStarted(seeker)!!
        assertEquals(ApplyVerificationActivity::class.java.name, personal.component!!.className)
        assertFalse(personal.hasExtra("apply_type"))

        // For this account the personal row starts nothing, while the enterprise row asks for
        // verification with apply_type 2.
        val person = openProfile("13800000002")
        click(person, R.id.ll_personal_card)
        assertNull(nextStarted(person))
        click(person, R.id.ll_enterprise_card)
        assertEquals(2, nextStarted(person)!!.getIntExtra("apply_type", 0))
    }

    @Test
    fun avatarFromGalleryIsCroppedUploadedAndShown() {
        val info = openProfile("13800000001")
        // The storage permission is granted first, so the avatar tap goes straight to the popup
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(info, R.id.civ_avatar)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.btn_photo).performClick()
        assertFalse(popup.isShowing)

        // An 80x60 PNG written to the cache dir stands in for the photo picked from the gallery.
        val photo = File(info.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val gallery = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.action)
        // Delivering the file URI as the chooser's result makes the profile start the crop screen
        // for a result.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(info).nextStartedActivityForResult
        val clip = open(crop.intent, ClipImageActivity::class.java)
        // Confirming the crop sets RESULT_OK, and its result intent is handed back to the profile
        // as the crop result.
        clip.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(clip).resultCode)
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).resultIntent)

        waitFor { lastToast() == "头像上传成功" }
        // The server log must show the upload call, and the stored avatar must be an uploads URL.
        assertTrue(server.log().contains("doHeadimg"))
        assertTrue(BaseApplication.avatar, BaseApplication.avatar.matches(Regex("http://app-server.example/public/uploads/.+")))
        // The profile image and the Mine tab image must both load that same URL.
        assertEquals(BaseApplication.avatar, imageOf(info.findViewById(R.id.civ_avatar)))
        assertEquals(BaseApplication.avatar, imageOf(mine().findViewById(R.id.iv_avatar)))
    }

    @Test
    fun nicknameAndRealNameChangesShowOnProfileAndMineTab() {
        val info = openProfile("13800000001")
        click(info, R.id.ll_nick)
        val nick = open(nextStarted(info)!!, ChangeNickActivity::class.java)
        assertEquals("小王找工作", text(nick, R.id.et_name))
        // Leading and trailing spaces are stripped before saving, as the profile and Mine tab
        // show.
        type(nick, R.id.et_name, " 小王二号 ")
        click(nick, R.id.tv_commit)
        waitFor { nick.isFinishing }
        assertEquals("修改成功", lastToast())
        assertEquals("小王二号", text(info, R.id.tv_nick))
        assertEquals("小王二号", mine().findViewById<TextView>(R.id.tv_nick).text.toString())
        // Reopening the editor passes the new nickname as its starting value.
        click(info, R.id.ll_nick)
        assertEquals("小王二号", nextStarted(info)!!.getStringExtra("user_nickname"))

        click(info, R.id.ll_name)
        val name = open(nextStarted(info)!!, ChangeNameActivity::class.java)
        assertEquals("王小明", text(name, R.id.et_name))
        type(name, R.id.et_name, "王大明")
        click(name, R.id.tv_commit)
        waitFor { name.isFinishing }
        assertEquals("王大明", text(info, R.id.tv_name))
        // both reached the server: a fresh profile shows them
        val fresh = openProfile("13800000001")
        assertEquals("小王二号", text(fresh, R.id.tv_nick))
        assertEquals("王大明", text(fresh, R.id.tv_name))
    }

    @Test
    fun aNicknameChangeThatCannotReachTheServerClosesTheLoadingDialog() {
        val info = openProfile("13800000001")
        click(info, R.id.ll_nick)
        // nothing listens there: the request fails with a connection error
        System.setProperty("lizhu.api.host", "http://127.0.0.1:1/")
        RetrofitUtils.retrofit = null
        val nick = open(nextStarted(info)!!, ChangeNickActivity::class.java)
        type(nick, R.id.et_name, "小王二号")
        click(nick, R.id.tv_commit)
        // The loading dialog shows on commit and must close when the request fails; the screen
        // stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(nick.isFinishing)
    }

    @Test
    fun nicknameAndRealNameRefuseEmptyAndTwelveCharacters() {
        val info = openProfile("13800000001")
        // Both editors share the same layout ids and are checked in one loop, each with its empty
        // and too-long hint strings.
        for ((row, cls, hints) in listOf(
                Triple(R.id.ll_nick, ChangeNickActivity::class.java, R.string.change_nick_hint to R.string.nick_out_bound_hint),
                Triple(R.id.ll_name, ChangeNameActivity::class.java, R.string.change_name_hint to R.string.name_out_bound_hint))) {
            click(info, row)
            val screen = open(nextStarted(info)!!, cls)
            click(screen, R.id.iv_delete)
            assertEquals("", text(screen, R.id.et_name))
            // Whitespace alone counts as empty.
            type(screen, R.id.et_name, "   ")
            click(screen, R.id.tv_commit)
            assertEquals(str(hints.first), lastToast())
            // Twelve characters is over the limit and gets the out-of-bound hint.
            type(screen, R.id.et_name, "一二三四五六七八九十一二")
            click(screen, R.id.tv_commit)
            assertEquals(str(hints.second), lastToast())
            // After 200 ms more the editor is still open, and the server log must show no editInfo
            // call from either editor.
            settle(200)
            assertFalse(screen.isFinishing)
        }
        assertFalse(server.log().contains("editInfo"))
    }

    @Test
    fun changeMobileWithCodeToNewNumberAndProfileReloads() {
        val info = openProfile("13800000001")
        click(info, R.id.ll_phone)
        val change = open(nextStarted(info)!!, ChangePhoneActivity::class.java)
        type(change, R.id.et_phone, "13900000010")
        click(change, R.id.tv_get_code)
        waitFor { lastToast() == "验证码已发送" }
        // lastCode returns the code the test server issued for the new number.
        type(change, R.id.et_code, server.lastCode("13900000010")!!)
        click(change, R.id.tv_commit)
        waitFor { change.isFinishing }
        // On return the profile shows the new number.
        waitFor { text(info, R.id.tv_phone) == "13900000010" }
        assertEquals("手机号修改成功", lastToast())
    }

    @Test
    fun changeMobileRefusesEmptyFieldsAndWrongCode() {
        val info = openProfile("13800000001")
        click(info, R.id.ll_phone)
        val change = open(nextStarted(info)!!, ChangePhoneActivity::class.java)
        // An empty phone number is reported first, both for requesting a code and for committing.
        click(change, R.id.tv_get_code)
        assertEquals(str(R.string.phone_hint), lastToast())
        click(change, R.id.tv_commit)
        assertEquals(str(R.string.phone_hint), lastToast())
        type(change, R.id.et_phone, "13900000011")
        click(change, R.id.tv_commit)
        assertEquals(str(R.string.code_hint), lastToast())
        // A code typed without one having been requested is rejected by the server, so the number
        // stays unchanged.
        type(change, R.id.et_code, "123")
        click(change, R.id.tv_commit)
        waitFor { lastToast() == "请先获取验证码" }
        assertFalse(change.isFinishing)
        assertEquals("13800000001", text(info, R.id.tv_phone))
        // a second commit ten seconds on keeps its dialog past the first one's fallback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The click and the 15-second advance run while the server object's monitor is held; the
        // dialog must still be showing 25 seconds after the first commit.
        synchronized(server) {
            click(change, R.id.tv_commit)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
