/*
 * Runs the home tab: a banner carousel and a job list, both filled from one home-data request,
 * plus an unread-message badge. initView binds the views to two lists the fragment owns, then has
 * HomePresenter fetch the data. Every reply returns through onSuccess, whose tag string picks the
 * branch that refills the lists or sets the badge. EventBus messages and onResume trigger fresh
 * requests. BaseApplication.userId decides whether the badge is asked for, and whether the message
 * and job-intent entries open their screens or send the user to login.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.HomeEmployRvAdapter
import com.quavolix.lizhu.common.BaseFragment
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.Banner
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataEmploy
import com.quavolix.lizhu.entity.IndexEntity
import com.quavolix.lizhu.entity.UnreadEntity
import com.quavolix.lizhu.presenter.HomePresenter
import com.quavolix.lizhu.tools.HomeBannerLoader
import com.quavolix.lizhu.tools.Message
import com.youth.banner.listener.OnBannerListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * [首页] Tab 0 of MainActivity: the banners and the latest jobs of recruitment/job/indexData, an entry
 * to set the job intent and an entry to the messages with the unread count.
 */
class HomeFragment : BaseFragment(), HttpObserver, View.OnClickListener, BaseRvAdapter.OnItemClickListener {

    /**
     * Built in initView with this fragment as its observer, so its replies come back to onSuccess.
     * It must exist before onResume calls getUnreadCount, which reads it.
     */
    private lateinit var homePresenter: HomePresenter
    private lateinit var homeEmployRvAdapter: HomeEmployRvAdapter
    /**
     * Handed to the adapter in initView and afterwards only changed in place, so positions from
     * adapter callbacks index straight into it.
     */
    private val jobList = ArrayList<DataEmploy>()
    /**
     * The banner click listener looks up the tapped entry here by position, so this list is
     * refilled before each banner.update to keep the two in step.
     */
    private val bannerList = ArrayList<Banner>()
    /**
     * Fully qualified because the simple name Banner already refers to the imported entity.
     */
    private lateinit var banner: com.youth.banner.Banner
    private lateinit var tvUnread: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        tvUnread = rootView.findViewById(R.id.tv_unread)
        rootView.findViewById<View>(R.id.ll_message).setOnClickListener(this)
        rootView.findViewById<View>(R.id.tv_job_intent).setOnClickListener(this)

        // The banner items are the adlist entries themselves: HomeBannerLoader casts each one to
        // entity.Banner.
        banner = rootView.findViewById(R.id.banner)
        // The banner starts with the still-empty list; pictures appear only when onSuccess calls
        // banner.update.
        banner.setImageLoader(HomeBannerLoader())
            .setImages(bannerList)
            .setOnBannerListener(OnBannerListener { position ->
                startActivity(Intent(activity, ArticleDetailsActivity::class.java)
                    .putExtra("article_id", bannerList[position].article_id)
                    .putExtra("title", bannerList[position].ad_name))
            })
            .start()

        homeEmployRvAdapter = HomeEmployRvAdapter(activity!!, jobList)
        homeEmployRvAdapter.onItemClickListener = this
        rootView.findViewById<RecyclerView>(R.id.rv_job).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = homeEmployRvAdapter
        }

        homePresenter = HomePresenter(this)
        homePresenter.getHomeData()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the messages refreshes the count; nobody asks for it when logged out.
        getUnreadCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A logged-out user gets no request, only a hidden badge; otherwise the count arrives later in
     * onSuccess under the getNotReadCount tag.
     */
    private fun getUnreadCount() {
        if (BaseApplication.userId.isEmpty()) {
            tvUnread.visibility = View.GONE
            return
        }
        homePresenter.getUnreadCount()
    }

    /**
     * MAIN delivers events on the UI thread, so the handlers may touch views and start requests
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        // Messages with any other text are ignored.
        when (message.msg) {
            "UpdateHomeData" -> {
                homePresenter.getHomeData()
                getUnreadCount()
            }
            "UpdateMessageList", "Login", "Logout" -> getUnreadCount()
        }
    }

    /**
     * The tag names the request a reply answers; a tag matching neither branch leaves the screen
     * unchanged.
     */
    override fun onSuccess(value: BaseEntity?) {
        when (value!!.tag) {
            "recruitment/job/indexData" -> {
                val data = (value as IndexEntity).data
                // Both lists are replaced, so a reload never shows an entry twice.
                bannerList.clear()
                bannerList.addAll(data.adlist)
                banner.update(bannerList)
                jobList.clear()
                jobList.addAll(data.joblist)
                homeEmployRvAdapter.notifyDataSetChanged()
            }
            "message/Message/getNotReadCount" -> {
                val count = (value as UnreadEntity).data
                tvUnread.text = count.toString()
                // Only a positive count shows the badge: 3 shows "3", while 0 hides it even though
                // the text is still set.
                tvUnread.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onError(value: String?) {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_job_intent -> {
                // Setting the job intent is saved to the user, so it needs one.
                if (BaseApplication.userId.isEmpty()) {
                    startActivity(Intent(activity, LoginActivity::class.java))
                    return
                }
                // ChooseType, ChooseRegion and ChoosePost check exactly this value.
                startActivity(Intent(activity, ChooseTypeActivity::class.java).putExtra("from", "HomeFragment"))
            }
            R.id.ll_message -> {
                if (BaseApplication.userId.isEmpty()) {
                    startActivity(Intent(activity, LoginActivity::class.java))
                    return
                }
                startActivity(Intent(activity, MessageActivity::class.java))
            }
        }
    }

    /**
     * A tap on a whole row and a tap on its cl_item child open the same job; taps on other
     * children of the row do nothing.
     */
    override fun onItemClick(itemView: View, position: Int) {
        openJob(position)
    }

    override fun onItemChildClick(childView: View, position: Int) {
        if (childView.id == R.id.cl_item) {
            openJob(position)
        }
    }

    /**
     * position indexes jobList directly, which holds because the adapter shows that same list.
     */
    private fun openJob(position: Int) {
        startActivity(Intent(activity, PostDetailActivity::class.java)
            .putExtra("id", jobList[position].id)
            .putExtra("posts_type", jobList[position].type))
    }
}
