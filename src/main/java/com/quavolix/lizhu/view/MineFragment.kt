/*
 * Runs the mine tab: a header with avatar, nickname and invite code, an unread badge, and nine
 * entry rows. refresh shows a logged-out header, or, for a logged-in user, shows the stored
 * nickname and asks UserPresenter for the profile and MinePresenter for the unread count. Both
 * presenters answer through onSuccess, which routes each reply by its tag to the header or the
 * badge. EventBus messages about login, logout, nickname, avatar and messages re-run the matching
 * part. onClick sends a logged-out user to login for every row except settings.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.BaseFragment
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.entity.UnreadEntity
import com.quavolix.lizhu.presenter.MinePresenter
import com.quavolix.lizhu.presenter.UserPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.GlideUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * [我的] Tab 1 of MainActivity: the user's header (or a logged-out header that opens LoginActivity)
 * and the entries to the user's own screens.
 */
class MineFragment : BaseFragment(), HttpObserver, View.OnClickListener {

    /**
     * Fetches the profile; its reply comes back to onSuccess tagged user/user/userBase.
     */
    private lateinit var userPresenter: UserPresenter
    /**
     * Fetches the unread count; its reply comes back to onSuccess tagged
     * message/Message/getNotReadCount.
     */
    private lateinit var minePresenter: MinePresenter
    private lateinit var ivAvatar: ImageView
    private lateinit var tvNick: TextView
    private lateinit var tvInviteCode: TextView
    private lateinit var tvUnread: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        ivAvatar = rootView.findViewById(R.id.iv_avatar)
        tvNick = rootView.findViewById(R.id.tv_nick)
        tvInviteCode = rootView.findViewById(R.id.tv_invite_code)
        tvUnread = rootView.findViewById(R.id.tv_unread)

        // All nine rows share this one listener, and onClick tells them apart by view id.
        for (id in intArrayOf(R.id.ll_header, R.id.ll_info, R.id.ll_cv, R.id.ll_apply_record, R.id.ll_publish,
                R.id.ll_recommend, R.id.ll_message, R.id.ll_feedback, R.id.ll_setting)) {
            rootView.findViewById<View>(id).setOnClickListener(this)
        }

        // Both presenters must exist before refresh and onResume's getUnreadCount read them.
        userPresenter = UserPresenter(this)
        minePresenter = MinePresenter(this)
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the messages refreshes the count.
        getUnreadCount()
    }

    /**
     * Shows the logged-out header when nobody is logged in; otherwise asks for the profile and the
     * unread count.
     */
    private fun refresh() {
        if (BaseApplication.userId.isEmpty()) {
            tvNick.text = getString(R.string.mine_login_hint)
            tvInviteCode.visibility = View.GONE
            tvUnread.visibility = View.GONE
            GlideUtils.loadImageView(activity!!, R.mipmap.ic_default_avatar, ivAvatar)
            return
        }
        // The stored nickname shows at once; the profile reply then overwrites it.
        tvNick.text = BaseApplication.userNick
        userPresenter.getUserInfo()
        getUnreadCount()
    }

    private fun getUnreadCount() {
        // When logged out nothing is sent, because refresh has already hidden the badge.
        if (BaseApplication.userId.isEmpty()) {
            return
        }
        minePresenter.getUnreadCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        // ChangeAvatar loads BaseApplication.avatar as it stands, without any request; messages
        // with any other text are ignored.
        when (message.msg) {
            "Login", "Logout", "ChangeNick" -> refresh()
            "ChangeAvatar" -> GlideUtils.loadImageView(activity!!, BaseApplication.avatar, ivAvatar)
            "UpdateMessageList" -> getUnreadCount()
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        when (value!!.tag) {
            "user/user/userBase" -> {
                val data = (value as InfoEntity).data
                // An empty nickname falls back to the mobile number, so a user without one still
                // sees a name.
                tvNick.text = if (TextUtils.isEmpty(data.user_nickname)) data.mobile else data.user_nickname
                if (TextUtils.isEmpty(data.avatar)) {
                    GlideUtils.loadImageView(activity!!, R.mipmap.ic_default_avatar, ivAvatar)
                } else {
                    // A non-empty avatar is a relative path, appended to a fixed server prefix.
                    GlideUtils.loadImageView(activity!!, "http://app-server.example/public" + data.avatar, ivAvatar)
                }
                // Kept app-wide in BaseApplication, beyond this screen.
                BaseApplication.inviteCode = data.invite_code
                tvInviteCode.text = String.format(getString(R.string.mine_invite_code), data.invite_code)
                // An empty code hides the line, even though its formatted text was already set.
                tvInviteCode.visibility = if (TextUtils.isEmpty(data.invite_code)) View.GONE else View.VISIBLE
            }
            "message/Message/getNotReadCount" -> {
                val count = (value as UnreadEntity).data
                tvUnread.text = count.toString()
                // Only a positive count shows the badge; 0 hides it.
                tvUnread.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onError(value: String?) {
    }

    override fun onClick(v: View?) {
        // Only the settings open without a user; every other entry asks to log in first.
        if (v!!.id != R.id.ll_setting && BaseApplication.userId.isEmpty()) {
            startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        // The else branch is reached only by ll_header, since the other eight registered ids are
        // all listed.
        val target = when (v.id) {
            R.id.ll_info -> InfoActivity::class.java
            R.id.ll_cv -> CVActivity::class.java
            R.id.ll_apply_record -> ApplyRecordActivity::class.java
            R.id.ll_publish -> PublishActivity::class.java
            R.id.ll_recommend -> RecommendActivity::class.java
            R.id.ll_message -> MessageActivity::class.java
            R.id.ll_feedback -> FeedbackActivity::class.java
            R.id.ll_setting -> SettingActivity::class.java
            // The header of a logged-in user opens the profile.
            else -> InfoActivity::class.java
        }
        startActivity(Intent(activity, target))
    }
}
