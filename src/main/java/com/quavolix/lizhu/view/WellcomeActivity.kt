/*
 * Shows a full-screen splash for one second, then routes to the main screen. If BaseApplication
 * already holds a user id, it also fetches that user's profile through Retrofit. It copies the
 * nickname, avatar, type, status flags and invite code into BaseApplication's global fields. A
 * profile whose posts_type is 0 also opens ChooseTypeActivity. The splash finishes right after
 * starting MainActivity, so the profile callback may open its screen after the splash is gone.
 * onSuccess holds the same copy for results delivered through HttpObserver.
 */
package com.quavolix.lizhu.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.WindowManager

import com.hunuo.chuanqi.http.RetrofitHttpApi.utils.VCommonApi
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.presenter.UserPresenter
import com.quavolix.lizhu.tools.HttpGsonResponseConverter
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.ShareUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 欢迎页
 */
class WellcomeActivity : Activity(), HttpObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wellcome)
        // FLAG_FULLSCREEN hides the status bar while the splash shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The Handler is built on the main thread here, so the routing runs there after 1000 ms.
        Handler().postDelayed({
            // Reads the in-memory global, not preferences; an empty id means no known user, so no
            // profile is requested.
            if (BaseApplication.userId.length == 0) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                // Built with this activity as observer but neither stored nor called here.
                UserPresenter(this)
                // requestUserInfo only enqueues the request and returns at once. Its callback may
                // start another screen later.
                requestUserInfo()
                startActivity(Intent(this, MainActivity::class.java))
            }
            // The splash is left, so Back from the main screen does not return to it.
            finish()
        }, 1000)

    }

    override fun onError(value: String?) {
    }

    override fun onSuccess(value: BaseEntity?) {
        // value must be a non-null InfoEntity; anything else makes the cast throw.
        val entity = value as InfoEntity
        // Null or empty nickname falls back to the mobile number.
        if (TextUtils.isEmpty(entity.data.user_nickname)) {
            BaseApplication.userNick = entity.data.mobile
        } else {
            BaseApplication.userNick = entity.data.user_nickname
        }
        // Stored as a fixed server prefix with the returned path appended directly, so a path
        // "/a.png" ends up right after "public".
        BaseApplication.avatar = "http://site.example/public" + entity.data.avatar
        BaseApplication.userType = entity.data.user_type
        BaseApplication.companyStatus = entity.data.company_status
        BaseApplication.personalStatus = entity.data.personal_status
        BaseApplication.inviteCode = entity.data.invite_code
        // Unlike the enqueue callback, this always starts one screen: ChooseTypeActivity for
        // posts_type 0 and MainActivity otherwise.
        if (entity.data.posts_type == 0) {
            startActivity(Intent(this, ChooseTypeActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }


    fun requestUserInfo() {
        // Both non-null assertions run on the main thread outside any try, so a null instance or
        // call throws before anything is queued.
        val instanceV = RetrofitUtils.instanceV!!
        val api = instanceV.create(VCommonApi::class.java)
        val userInfoV = api?.getUserInfoV(BaseApplication.userId)
        userInfoV!!.enqueue(object : Callback<InfoEntity> {
            override fun onResponse(call: Call<InfoEntity>, response: Response<InfoEntity>) {
                try {
                    // Any code other than OK does nothing; a null body throws inside the try and
                    // is swallowed, leaving the globals unchanged.
                    if (response.body()!!.code == HttpGsonResponseConverter.OK) {
                        val data = response.body()!!.data
                        val util = ShareUtil(this@WellcomeActivity)
                        if (TextUtils.isEmpty(data.user_nickname)) {
                            BaseApplication.userNick = data.mobile
                        } else {
                            BaseApplication.userNick = data.user_nickname
                        }
                        BaseApplication.avatar = "http://site.example/public" + data.avatar
                        BaseApplication.userType = data.user_type
                        BaseApplication.companyStatus = data.company_status
                        BaseApplication.personalStatus = data.personal_status
                        BaseApplication.inviteCode = data.invite_code
                        // No else branch: MainActivity was already started by the splash, so only
                        // posts_type 0 adds a screen on top.
                        if (data.posts_type == 0) {
                            startActivity(Intent(this@WellcomeActivity, ChooseTypeActivity::class.java))
                        }
                    }

                } catch (e: Exception) {

                }

            }

            // Network failure is ignored; the user stays on the main screen with the previous
            // global values.
            override fun onFailure(call: Call<InfoEntity>, t: Throwable) {

            }
        })
    }

}
