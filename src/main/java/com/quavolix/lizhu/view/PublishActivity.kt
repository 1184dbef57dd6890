/*
 * Shows the user's own job posts in a list and lets each be edited, checked for records or
 * deleted. Requests go through PublishPresenter, and results come back to onSuccess or onError
 * because the activity is the HttpObserver. onSuccess branches on the response tag. A list result
 * replaces publishList and refreshes the adapter. A delete result shows its message and reloads
 * the list. An "UpdatePublishList" message on EventBus also triggers a reload. The EventBus
 * registration in initView is paired with the unregister in onDestroy.
 */
package com.quavolix.lizhu.view

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.PublishRvAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataEmploy
import com.quavolix.lizhu.entity.EmployEntity
import com.quavolix.lizhu.presenter.PublishPresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublishActivity : ToolbarActivity(), BaseRvAdapter.OnItemClickListener, HttpObserver {

    /**
     * Passed to PublishRvAdapter in initView; onSuccess refills this same list in place and then
     * notifies the adapter.
     */
    private val publishList = mutableListOf<DataEmploy>()
    private lateinit var publishRvAdapter: PublishRvAdapter
    private lateinit var publishPresenter: PublishPresenter
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the one-minute fallback posted in initView, which onDestroy removes so it cannot fire
     * after the screen is gone.
     */
    private val handler = Handler()

    override fun initView(savedInstanceState: Bundle?) {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        // Registering here lets onEvent receive messages for as long as the screen lives.
        EventBus.getDefault().register(this)
        publishRvAdapter = PublishRvAdapter(this, publishList)
        publishRvAdapter.onItemClickListener = this
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = publishRvAdapter
        publishPresenter = PublishPresenter(this)
        // The dialog can be closed by onSuccess, onError, the delayed fallback or onDestroy,
        // whichever comes first.
        loadingDialog.show()
        // Close the loading dialog after one minute in case no response arrives
        handler.postDelayed({
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, 1 * 60 * 1000)
        // The result arrives at onSuccess with the tag "recruitment/job/my".
        publishPresenter.getPublishList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Leaving while the list loads: the dialog goes with the screen and the fallback is dropped.
        handler.removeCallbacksAndMessages(null)
        loadingDialog.close()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun getToolBarTitle(): Int
        = R.string.publish1

    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        // The dialog is already closed before this point. Tags other than these two are ignored,
        // and a null value throws here.
        when (value!!.tag) {
            "recruitment/job/my" -> {
                val entity = value as EmployEntity
                // Clearing first means a reload after a delete or an update event replaces the
                // rows instead of appending duplicates.
                if (!publishList.isEmpty()) {
                    publishList.clear()
                }
                publishList.addAll(entity.data)
                publishRvAdapter.notifyDataSetChanged()
            }
            "recruitment/job/deleteJob" -> {
                ToastUtils.showToast(this, value.msg)
                // This reload does not show the dialog again, so the list refreshes silently.
                publishPresenter.getPublishList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: Message) {
        // Only this message text triggers a reload. ThreadMode.MAIN delivers it on the UI thread.
        when (msg.msg) {
            "UpdatePublishList" -> publishPresenter.getPublishList()
        }
    }

    override fun onItemClick(itemView: View, position: Int) {

    }

    override fun onItemChildClick(childView: View, position: Int) {
        when (childView.id) {
            // position indexes publishList directly, so it relies on the adapter showing rows in
            // the same order as this list.
            R.id.tv_edit -> startActivity(Intent(this, EditPostActivity::class.java).putExtra("type", EditPostActivity.TYPE_EDIT).putExtra("data", publishList[position]))
            R.id.tv_record -> startActivity(Intent(this, CastRecordActivity::class.java).putExtra("recruit_id", publishList[position].id))
            R.id.tv_delete -> {
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.delete_post_hint))
                        .setPositiveButton(resources.getString(R.string.sure)) { _, _ ->
                            publishPresenter.deletePost(publishList[position].id)
                        }
                        .setNegativeButton(resources.getString(R.string.cancel), null)
                        .create()
                        .show()
            }
        }
    }

}
