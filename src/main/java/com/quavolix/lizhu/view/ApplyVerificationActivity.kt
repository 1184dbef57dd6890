/*
 * Lets the user submit identity-card photos for personal (apply_type 1) or corporate (apply_type
 * 2) verification, with a business licence also required for corporate. initView reads the type,
 * hides the licence image for personal users, registers on EventBus and requests the user's info.
 * onSuccess then fills any still-empty image slot with the document already on the server. Tapping
 * an image opens a single-image picker, and onActivityResult stores the chosen path in the slot
 * matching the request code. apply checks that every slot is filled and uploads only locally
 * picked files. On success it posts a "Login" message, records a status and finishes.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.donkingliang.imageselector.utils.ImageSelector
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.presenter.ApplyVerficationPresenter
import com.quavolix.lizhu.presenter.UserPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.GlideUtils
import com.quavolix.lizhu.utils.RxJavaUtils
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 个人、企业认证
 */
class ApplyVerificationActivity : ToolbarActivity(), HttpObserver {

    /**
     * Request codes tell onActivityResult which image slot a picker result belongs to; onClick
     * picks one from the tapped view.
     */
    companion object {
        private const val REQUEST_CARD_FRONT = 100
        private const val REQUEST_CARD_BACK = 150
        private const val REQUEST_LICENSE = 180
    }

    private lateinit var applyVerificationPresenter: ApplyVerficationPresenter
    private lateinit var userPresenter: UserPresenter
    private lateinit var loadingDialog: LoadingDialog

    /**
     * 1 means personal and 2 means corporate; a value outside these matches no branch in apply or
     * onSuccess, so apply sends only apply_type.
     */
    private var applyType: Int = 1
    /**
     * Each slot holds either a local path from the picker or a server URL built in onSuccess, and
     * empty means nothing chosen yet; apply decides whether to upload by checking for "http".
     */
    private var cardFront = ""
    private var cardBack = ""
    private var license = ""

    /**
     * Closes the spinner on a failed request so it does not stay up until apply's 20-second timer.
     */
    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_apply_corp_user

    /**
     * Any type other than 2 gets the personal title.
     */
    override fun getToolBarTitle(): Int {
        return if (applyType == 2) {
            R.string.apply_corp_user //企业认证
        } else {
            R.string.apply_personal_user //个人认证
        }
    }

    /**
     * Unregistering balances the register call in initView, so events are not delivered to a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    /**
     * The dialog is created before the user-info request, because onSuccess and onError close it
     * when the reply arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        // Falls back to personal (1) when the extra is absent.
        applyType = intent.getIntExtra("apply_type", 1)
        if (applyType == 2) {
            findViewById<TextView>(R.id.tv_title2).text = resources.getString(R.string.apply_corp_user)
        } else {
            findViewById<TextView>(R.id.tv_title2).text = resources.getString(R.string.apply_personal_user)//个人认证
        }
        findViewById<ImageView>(R.id.iv_card_front).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_card_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
        // A personal screen gives the licence image no click listener, so only corporate screens
        // open the licence picker through it.
        if (applyType == 1) {
            findViewById<ImageView>(R.id.iv_license).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_license).setOnClickListener(this)
        }
        applyVerificationPresenter = ApplyVerficationPresenter(this)
        userPresenter = UserPresenter(this)
        // Loads documents already on the server; the reply arrives in onSuccess under the tag
        // "user/user/userBase".
        userPresenter.getUserInfo()
    }

    /**
     * Views other than back, commit and the two card images all fall through to REQUEST_LICENSE.
     */
    override fun onClick(v: View?) {

        if (v!!.id == R.id.ib_back) {
            back()
        } else if (v.id == R.id.tv_commit) {
            apply()
        } else {
            val requestCode: Int = if (v == findViewById<ImageView>(R.id.iv_card_front)) {
                REQUEST_CARD_FRONT
            } else if (v == findViewById<ImageView>(R.id.iv_card_back)) {
                REQUEST_CARD_BACK
            } else {
                REQUEST_LICENSE
            }
            // Allows one image, taken with the camera or picked from storage; the result list
            // comes back under "select_result".
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(true)
                    .setViewImage(true)
                    .start(this, requestCode)
        }
    }

    /**
     * Only null data is skipped; the first selected path replaces the slot's value and is
     * previewed at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val images = data.getStringArrayListExtra("select_result")
            when (requestCode) {
                REQUEST_CARD_FRONT -> {
                    cardFront = images[0]
                    GlideUtils.loadImageView(this, cardFront, findViewById<ImageView>(R.id.iv_card_front))
                }
                REQUEST_CARD_BACK -> {
                    cardBack = images[0]
                    GlideUtils.loadImageView(this, cardBack, findViewById<ImageView>(R.id.iv_card_back))
                }
                REQUEST_LICENSE -> {
                    license = images[0]
                    GlideUtils.loadImageView(this, license, findViewById<ImageView>(R.id.iv_license))
                }
            }
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        // The tag names the request that produced the reply, and each request has its own branch.
        when (value!!.tag) {
            "user/user/userBase" -> {
                val info = value as InfoEntity
                when (applyType) {
                    1 -> {
                        val cardBackLocal = info.data.personal_back_of_idcard
                        val cardFrontLocal = info.data.personal_face_of_idcard
                        // A slot is filled only while it is still empty, so a photo picked before
                        // the reply arrives is kept. For example, if cardBack is "/storage/a.jpg"
                        // and cardFront is "", only cardFront becomes the base address plus the
                        // server path.
                        if (cardBackLocal.isNotEmpty() && cardBack.isEmpty()) {//本地添加照片
                            cardBack = "http://files.example/public" + cardBackLocal
                            GlideUtils.loadImageView(this, cardBack, findViewById(R.id.iv_card_back))
                        }
                        if (cardFrontLocal.isNotEmpty() && cardFront.isEmpty()) {
                            cardFront = "http://files.example/public" + cardFrontLocal
                            GlideUtils.loadImageView(this, cardFront, findViewById(R.id.iv_card_front))
                        }
                    }
                    2 -> {
                        // Corporate users read the unprefixed card fields plus business_license,
                        // unlike the personal_ fields above.
                        val cardBackLocal = info.data.back_of_idcard
                        val cardFrontLocal = info.data.face_of_idcard
                        val licenseLocal = info.data.business_license
                        if (cardBackLocal.isNotEmpty() && cardBack.isEmpty()) {
                            cardBack = "http://files.example/public" + cardBackLocal
                            GlideUtils.loadImageView(this, cardBack, findViewById(R.id.iv_card_back))
                        }
                        if (cardFrontLocal.isNotEmpty() && cardFront.isEmpty()) {
                            cardFront = "http://files.example/public" + cardFrontLocal
                            GlideUtils.loadImageView(this, cardFront, findViewById(R.id.iv_card_front))
                        }
                        if (licenseLocal.isNotEmpty() && license.isEmpty()) {
                            license = "http://files.example/public" + licenseLocal
                            GlideUtils.loadImageView(this, license, findViewById(R.id.iv_license))
                        }
                    }
                }

            }
            "user/user/authentication" -> {
                ToastUtils.showToast(this, value.msg)
                val message= Message()
                message.msg="Login"
                // Every subscriber receives the "Login" message, including this activity's own
                // onEvent while it is still registered.
                EventBus.getDefault().post(message)
                when (applyType) {
                    // Records status 2 only for the type just submitted.
                    1 -> BaseApplication.setPersonalStatus(2)
                    2 -> BaseApplication.setCompanyStatus(2)
                }
                finish()
            }
        }
    }

    /**
     * 保存审核资料
     */
    private fun apply() {
        // apply_type is always the first form part, whatever images follow.
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("apply_type", applyType.toString())
        val list: MutableList<MultipartBody.Part>
        when (applyType) {
            1 -> {
                // Slots are checked back, then front, then licence. The first empty one shows its
                // hint and returns before the dialog is shown or anything is sent.
                if (cardBack.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.upload_personal_card_back_hint))
                    return
                }
                if (cardFront.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.upload_personal_card_front_hint))
                    return
                }
                // Values containing "http" came from the server in onSuccess, so only local picks
                // become parts. If both cards are server URLs, the request carries only
                // apply_type.
                if (!cardBack.contains("http")) {
                    builder.addPart(RxJavaUtils.partReq("personal_back_of_idcard", cardBack))
                }
                if (!cardFront.contains("http")) {
                    builder.addPart(RxJavaUtils.partReq("personal_face_of_idcard", cardFront))
                }
            }
            2 -> {
                if (cardBack.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.upload_enterprise_card_back_hint))
                    return
                }
                if (cardFront.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.upload_enterprise_card_front_hint))
                    return
                }
                if (license.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.upload_license_hint))
                    return
                }
                if (!cardBack.contains("http")) {
                    builder.addPart(RxJavaUtils.partReq("back_of_idcard", cardBack))
                }
                if (!cardFront.contains("http")) {
                    builder.addPart(RxJavaUtils.partReq("face_of_idcard", cardFront))
                }
                if (!license.contains("http")) {
                    builder.addPart(RxJavaUtils.partReq("business_license", license))
                }
            }
        }
        if (loadingDialog != null) {
            loadingDialog.show()
        }
        // After 20000 ms the dialog is closed whether or not a reply has come; onSuccess or
        // onError usually close it sooner.
        Handler().postDelayed({
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, 20000)
        // parts() returns the apply_type part and every image part in the order they were added,
        // and this list is what the presenter sends.
        list=builder.build().parts()
        applyVerificationPresenter.applyVerify(list)
    }

    /**
     * Delivered on the main thread; any message other than "Login" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        when (message.msg) {
            "Login" -> userPresenter.getUserInfo()
        }
    }
}
