/*
 * Profile screen that loads the user's info and lets the user edit it. On start it shows a loading
 * dialog and asks UserPresenter for the user record; the reply with tag "user/user/userBase" fills
 * the rows through setupView. Tapping a row opens its edit screen, and tapping the avatar opens
 * TakePhotoPopupWindow, whose chosen path is uploaded through the same presenter. EventBus
 * messages from other screens patch the nickname or name, or trigger a reload. initView must run
 * first, since onDestroy closes the dialog it creates.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.AvatarEntity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataInfo
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.popup.TakePhotoPopupWindow
import com.quavolix.lizhu.presenter.UserPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.GlideUtils
import com.quavolix.lizhu.utils.ShareUtil
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import kotlinx.android.synthetic.main.activity_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * [个人资料]
 */
class InfoActivity : ToolbarActivity(), HttpObserver, TakePhotoPopupWindow.OnCallBackImagePathListener {

    /**
     * Follows the shown nickname through setupView and the "ChangeNick" event, so the nickname
     * editor receives the current value as its extra.
     */
    var user_nickname = ""

    private lateinit var userPresenter: UserPresenter
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var chooseImagePopup: TakePhotoPopupWindow

    override fun initView(savedInstanceState: Bundle?) {
        // Pairs with the unregister in onDestroy; while registered, onEvent receives Message
        // posts.
        EventBus.getDefault().register(this)

        chooseImagePopup = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
        // The popup reports the chosen image path back through onSelectImagePath.
        chooseImagePopup.mListener = this

        // Only these four rows get a listener here; the verification rows are wired in setupView
        // once the server status is known.
        ll_nick.setOnClickListener(this)
        ll_phone.setOnClickListener(this)
        ll_name.setOnClickListener(this)
        civ_avatar.setOnClickListener(this)

        userPresenter = UserPresenter(this)

        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        loadingDialog.show()
        // A Handler built on this thread's looper closes the dialog after 20000 ms (20 s) if no
        // reply has arrived; onSuccess and onError close it sooner.
        Handler().postDelayed({
            loadingDialog.close()
        }, 20000)

        // The answer comes back through onSuccess with tag "user/user/userBase", or through
        // onError.
        userPresenter.getUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        loadingDialog.close()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_info
    }

    override fun getToolBarTitle(): Int {
        return R.string.info
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            ll_nick -> {
                startActivity(
                    Intent(this, ChangeNickActivity::class.java)
                        .putExtra("user_nickname", user_nickname)
                )
            }
            ll_phone -> {
                startActivity(Intent(this, ChangePhoneActivity::class.java))
            }
            ll_name -> {
                startActivity(
                    Intent(this, ChangeNameActivity::class.java)
                        .putExtra("real_name", tv_name.text)
                )
            }
            civ_avatar -> {
                /** 弹窗 **/
                chooseImagePopup.showAtLocation(activity_info, Gravity.BOTTOM, 0, 0);
            }
            // setupView gives these rows a listener when the status is not 1 and takes it away when
            // it is 1, so verified cards never reach this branch.
            ll_personal_card -> {
                // Reads the global status, not the last response; a status of 2 only shows a hint,
                // and any other status opens the application screen.
                if (BaseApplication.personalStatus == 2) {
                    ToastUtils.showToast(this, getString(R.string.waiting_for_verify_hint))
                } else {
                    startActivity(Intent(this, ApplyVerificationActivity::class.java))
                }

            }
            ll_enterprise_card -> {
                if (BaseApplication.companyStatus == 2) {
                    ToastUtils.showToast(this, getString(R.string.waiting_for_verify_hint))
                } else {
                    // The extra apply_type 2 sets this request apart from the personal one, which
                    // sends no extra.
                    startActivity(
                        Intent(this, ApplyVerificationActivity::class.java)
                            .putExtra("apply_type", 2)
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * MAIN delivery lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        when (message.msg) {
            "ChangeNick" -> {
                // The new nickname is read from BaseApplication.userNick, not from the message.
                tv_nick.text = BaseApplication.userNick
                user_nickname = BaseApplication.userNick
            }
            "ChangeName" -> {
                // The new name comes from message.obj through toString.
                tv_name.text = message.obj.toString()
            }
            "UpdateUserInfo", "Login" -> {
                // Refetches the record; the reply reruns setupView, but the loading dialog is not
                // shown again.
                userPresenter.getUserInfo()
            }
            else -> {
            }
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        // Closes the dialog for every tag, including the avatar upload reply.
        loadingDialog.close()
        // The tag decides which entity subtype the value is cast to; a null value throws here.
        when (value!!.tag) {
            "user/user/userBase" -> {
                val data = (value as InfoEntity).data
                setupView(data)
            }
            "user/user/doHeadimg" -> {
                val avatar = value as AvatarEntity
                ToastUtils.showToast(this, avatar.msg)
                // The returned avatar path is appended to a fixed server prefix with no separator
                // added, so it must carry its own leading slash.
                val url = "http://app-server.example/public" + avatar.data.avatar
                GlideUtils.loadImageView(this, url, civ_avatar)
                // The in-memory copy, the stored preference and the "ChangeAvatar" post let other
                // screens pick up the new avatar.
                BaseApplication.avatar = url
                /** 缓存头像地址 **/
                ShareUtil(this).setContent("avatar", url)
                /** 通知头像已修改 **/
                val message = Message()
                message.msg = "ChangeAvatar"
                EventBus.getDefault().post(message)
            }
            else -> {
            }
        }
    }

    override fun onError(value: String?) {
        // The error text is ignored; only the dialog closes.
        loadingDialog.close()
    }

    override fun onComplete() {

    }

    private fun setupView(data: DataInfo) {
        // The avatar comes from BaseApplication.avatar, not from this response.
        GlideUtils.loadImageView(this, BaseApplication.avatar, civ_avatar)
        tv_nick.text = data.user_nickname
        tv_phone.text = data.mobile
        tv_name.text = data.real_name
        // userType 0 shows only the personal row. userType 1 or 2 also reveals the enterprise row.
        // Any other type wires neither row, so tapping it does nothing.
        when (BaseApplication.userType) {
            0 -> {
                // Status 1 shows the green tick and drops the listener. Status 2 shows "verifying"
                // and stays tappable. Any other value keeps the layout text and stays tappable.
                when (data.personal_status) {
                    1 -> {
                        setVerified(tv_personal_card)
                        ll_personal_card.setOnClickListener(null)
                    }
                    2 -> {
                        tv_personal_card.text = getString(R.string.verifying)
                        ll_personal_card.setOnClickListener(this)
                    }
                    else -> {
                        ll_personal_card.setOnClickListener(this)
                    }
                }
            }
            1, 2 -> {
                // Only ever made visible here, never hidden.
                ll_enterprise_card.visibility = View.VISIBLE
                when (data.personal_status) {
                    1 -> {
                        setVerified(tv_personal_card)
                        ll_personal_card.setOnClickListener(null)
                    }
                    2 -> {
                        tv_personal_card.text = getString(R.string.verifying)
                        ll_personal_card.setOnClickListener(this)
                    }
                    else -> {
                        ll_personal_card.setOnClickListener(this)
                    }
                }
                when (data.company_status) {
                    1 -> {
                        setVerified(tv_enterprise_card)
                        ll_enterprise_card.setOnClickListener(null)
                    }
                    2 -> {
                        tv_enterprise_card.text = getString(R.string.verifying)
                        ll_enterprise_card.setOnClickListener(this)
                    }
                    else -> {
                        ll_enterprise_card.setOnClickListener(this)
                    }
                }
            }
            else -> {
            }
        }

        // Set last, so the nickname editor gets the server value.
        user_nickname = data.user_nickname
    }

    /** 已认证 **/
    private fun setVerified(tv: TextView) {
        // dp_5 is resolved to pixels for the gap between the tick and the text.
        val padding = resources.getDimensionPixelSize(R.dimen.dp_5)
        val drawable = resources.getDrawable(R.mipmap.ic_small_tick)
        tv.setTextColor(resources.getColor(R.color.colorGreen2C))
        tv.text = resources.getString(R.string.verified)
        tv.compoundDrawablePadding = padding
        // Places the tick before the text at its intrinsic size, with no other drawables.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /** 选择头像 **/
    override fun onSelectImagePath(path: String) {
        /** 上传头像 **/
        userPresenter.uploadAvatar(path)
    }

    /**
     * Every result is passed to the popup whatever the requestCode; the image path it reports is
     * uploaded, and the reply arrives in onSuccess as "user/user/doHeadimg".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        chooseImagePopup.onActivityResult(requestCode, resultCode, data)
    }

}
