/*
 * Covers the splash screen, password and SMS login, registration and password reset against the
 * test server. Robolectric's main looper is advanced by hand so that delays and countdowns run.
 * Most tests wait for a toast or a started intent, then check which screen comes next and what
 * user state was stored. Several tests destroy a screen while a code countdown is running and
 * advance a full minute to check that the code button stays disabled afterwards.
 */
package com.quavolix.lizhu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import com.quavolix.BaseApplication
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.view.ChooseTypeActivity
import com.quavolix.lizhu.view.LoginActivity
import com.quavolix.lizhu.view.MainActivity
import com.quavolix.lizhu.view.RegisterActivity
import com.quavolix.lizhu.view.RegisterSuccessActivity
import com.quavolix.lizhu.view.ResetPasswordActivity
import com.quavolix.lizhu.view.WellcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Jobs 1-5: start, the two logins, registering, resetting the password. */
class LoginTest : AppTest() {

    /**
     * Builds the activity and runs it to the resumed state with setup(); the optional intent lets
     * a test open the screen that a previous one started.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due in it.
     */
    private fun passes(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Lets 1.1 s of looper time pass between typing and tapping login, as the other tests here do
     * before tv_login or tv_get_code.
     */
    private fun passwordLogin(mobile: String, password: String): LoginActivity {
        val login = open(LoginActivity::class.java)
        type(login, R.id.et_phone, mobile)
        type(login, R.id.et_code, password)
        passes(1100)
        click(login, R.id.tv_login)
        return login
    }

    @Test
    fun splashRestoresUserFetchesProfileAndOpensChooseType() {
        // User 4 has no job intent yet, so the splash screen must route it to ChooseTypeActivity.
        login("13800000004")
        // a restart: the statics are gone and BaseApplication restores the user from its prefs
        BaseApplication.userId = ""
        BaseApplication.inviteCode = ""
        // Running onCreate again has to bring back user id "4" from what the login above stored.
        RuntimeEnvironment.getApplication().onCreate()
        assertEquals("4", BaseApplication.userId)

        val splash = open(WellcomeActivity::class.java)
        passes(1000)
        val opened = HashSet<String>()
        // Intents are collected until two distinct screens have started: MainActivity and, for
        // this user without an intent, ChooseTypeActivity as well.
        waitFor { nextStarted(splash)?.let { opened.add(it.component!!.className) }; opened.size == 2 }
        assertEquals(setOf(MainActivity::class.java.name, ChooseTypeActivity::class.java.name), opened)
        // The invite code comes from the profile fetch, not from the restored preferences, which
        // the line above cleared.
        assertEquals("NEW004", BaseApplication.inviteCode)

        // a user with a job intent gets the main screen once
        login("13800000001")
        val again = open(WellcomeActivity::class.java)
        passes(1000)
        // A new invite code shows that the profile for user 1 has arrived.
        waitFor { BaseApplication.inviteCode == "WANG01" }
        settle()
        assertEquals(MainActivity::class.java.name, nextStarted(again)!!.component!!.className)
        // A user who already has an intent gets MainActivity and nothing after it.
        assertNull(nextStarted(again))
    }

    @Test
    fun passwordLoginStoresTheUserAndOpensMain() {
        val login = passwordLogin("13800000001", "123456")
        val next = nextScreen(login)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("登录成功", lastToast())
        // The user id is persisted under "user_id", not only held in BaseApplication.
        assertEquals("1", ShareUtil(login).getUserId("user_id"))
        open(MainActivity::class.java, next)
        // a build that is not debuggable logs no request or reply bodies
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("password=") || it.msg.contains("token") })
    }

    @Test
    fun passwordLoginRefusesEmptyFieldsAndWrongPasswordAndSendsNewUserToChooseType() {
        // An empty phone number is refused with the phone hint before any request is sent.
        val login = passwordLogin("", "123456")
        assertEquals(str(R.string.phone_hint), lastToast())
        type(login, R.id.et_phone, "13800000001")
        // A password of a single space is refused with the password hint, just like an empty one.
        type(login, R.id.et_code, " ")
        passes(1100)
        click(login, R.id.tv_login)
        assertEquals(str(R.string.password_hint), lastToast())
        type(login, R.id.et_code, "654321")
        passes(1100)
        click(login, R.id.tv_login)
        waitFor { lastToast() == "密码错误" }
        // After a wrong password no screen opens and userId stays empty.
        assertNull(nextStarted(login))
        assertEquals("", BaseApplication.userId)

        val newUser = passwordLogin("13800000004", "123456")
        assertEquals(ChooseTypeActivity::class.java.name, nextScreen(newUser).component!!.className)
    }

    @Test
    fun smsLoginCountsDownThenChecksTheCodeAndLogsIn() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        // Switches the screen to SMS-code login.
        click(login, R.id.tv_login_type)
        type(login, R.id.et_phone, "13800000002")
        passes(1100)
        click(login, R.id.tv_get_code)
        waitFor { lastToast() == "验证码已发送" }
        val getCode = login.findViewById<TextView>(R.id.tv_get_code)
        // While counting down, the code button is disabled; after one second it reads "59s", so
        // the count starts at 60.
        assertFalse(getCode.isEnabled)
        passes(1000)
        assertEquals("59s", getCode.text.toString())

        // Uses the code the test server last issued for this number.
        type(login, R.id.et_code, server.lastCode("13800000002")!!)
        click(login, R.id.tv_login)
        assertEquals(MainActivity::class.java.name, nextScreen(login).component!!.className)
        assertEquals("2", BaseApplication.userId)
        // Once the full minute has passed, the button is enabled again and shows its original
        // text.
        passes(60_000)
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", getCode.text.toString())
        // a countdown stops with the screen
        click(login, R.id.tv_get_code)
        waitFor { !getCode.isEnabled }
        // Destroying the screen mid-count must stop the countdown, so the button is never
        // re-enabled.
        screen.destroy()
        passes(60_000)
        assertFalse(getCode.isEnabled)
    }

    @Test
    fun registerOpensSuccessPageThatReturnsToMain() {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.et_phone, "13900000009")
        click(register, R.id.tv_get_code)
        waitFor { lastToast() == "验证码已发送" }
        type(register, R.id.et_code, server.lastCode("13900000009")!!)
        type(register, R.id.et_password, "abc123")
        type(register, R.id.et_confirm_password, "abc123")
        // Registration also requires the protocol box to be ticked.
        register.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        click(register, R.id.tv_register)
        val next = nextScreen(register)
        assertEquals(RegisterSuccessActivity::class.java.name, next.component!!.className)
        assertEquals("注册成功", lastToast())

        val success = open(RegisterSuccessActivity::class.java, next)
        click(success, R.id.tv_back)
        val main = nextStarted(success)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // REORDER_TO_FRONT brings an existing MainActivity forward rather than creating another.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        // Logging in with the new number and password shows the account really exists on the
        // server.
        login("13900000009", "abc123")
    }

    @Test
    fun registerChecksEachFieldWithItsHintBeforeRegistering() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        val register = screen.get()
        click(register, R.id.tv_get_code)
        assertEquals(str(R.string.phone_hint), lastToast())
        type(register, R.id.et_phone, "13900000008")
        click(register, R.id.tv_register)
        assertEquals(str(R.string.code_hint), lastToast())
        click(register, R.id.tv_get_code)
        waitFor { lastToast() == "验证码已发送" }
        // Picks a code that is sure to differ from the one the server issued.
        type(register, R.id.et_code, if (server.lastCode("13900000008") == "000000") "111111" else "000000")
        click(register, R.id.tv_register)
        waitFor { lastToast() == "验证码错误" }
        type(register, R.id.et_code, server.lastCode("13900000008")!!)
        // each further try passes the server's code check first, then meets the next local check
        for ((password, confirm, hint) in listOf(
                Triple("", "", R.string.password_hint),
                Triple("abc123", "", R.string.confirm_password_hint),
                Triple("abc123", "abc124", R.string.password_not_coordinate_hint),
                Triple("abc123", "abc123", R.string.protocol_hint))) {
            type(register, R.id.et_password, password)
            type(register, R.id.et_confirm_password, confirm)
            click(register, R.id.tv_register)
            waitFor { lastToast() == str(hint) }
        }
        // After the loop, no screen was started and the server never received doRegister, so every
        // refusal happened locally.
        settle()
        assertNull(nextStarted(register))
        assertFalse(server.log().contains("doRegister"))
        // the code countdown stops with the screen
        screen.destroy()
        passes(60_000)
        assertFalse(register.findViewById<TextView>(R.id.tv_get_code).isEnabled)
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        val screen = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup()
        val reset = screen.get()
        type(reset, R.id.et_phone, "13800000001")
        click(reset, R.id.tv_get_code)
        waitFor { lastToast() == "验证码已发送" }
        type(reset, R.id.et_code, server.lastCode("13800000001")!!)
        type(reset, R.id.et_password, "newpass1")
        type(reset, R.id.et_confirm_password, "newpass1")
        click(reset, R.id.tv_reset_password)
        // A successful reset closes the screen.
        waitFor { reset.isFinishing }
        assertEquals("密码重置成功", lastToast())
        // the code countdown stops with the screen
        screen.destroy()
        passes(60_000)
        assertFalse(reset.findViewById<TextView>(R.id.tv_get_code).isEnabled)

        // Login with the new password works, so the reset reached the server.
        val login = passwordLogin("13800000001", "newpass1")
        assertEquals(MainActivity::class.java.name, nextScreen(login).component!!.className)
    }
}
