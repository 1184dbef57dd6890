/*
 * Shows the user's messages as a list, opens one on tap, and in edit mode lets the user select
 * messages to delete or mark as read. initView connects the adapter's item-click and select-all
 * callbacks to this activity, shows a loading dialog and requests the list through the presenter.
 * Every server reply arrives in onSuccess and is handled by its tag. A list reply replaces the
 * contents of messageList, while a delete or mark-read reply shows a toast and requests the list
 * again. EventBus registration, made in initView and dropped in onDestroy, lets the detail screen
 * trigger refresh.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.MessageRvAdapter
import com.quavolix.lizhu.common.EditableActivity
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataMessage
import com.quavolix.lizhu.entity.MessageEntity
import com.quavolix.lizhu.presenter.MessagePresenter
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageActivity : EditableActivity(), BaseRefreshListener, HttpObserver, BaseRvAdapter.OnItemClickListener, MessageRvAdapter.OnSelectAllListener {
    private lateinit var messagePresenter: MessagePresenter
    private var page = 1
    private var pageCount = 10
    private val messageList = mutableListOf<DataMessage>()
    private lateinit var messageRvAdapter: MessageRvAdapter
    private lateinit var loadingDialog: LoadingDialog

    override fun getToolBarTitle() = R.string.my_message

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.tv_all_read).setOnClickListener(this)
        // The adapter is built around messageList, so later replies refill that same list in place
        // and then notify the adapter.
        messageRvAdapter = MessageRvAdapter(this, messageList)
        messageRvAdapter.onItemClickListener = this
        messageRvAdapter.onSelectAllListener = this
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = messageRvAdapter
        rv.itemAnimator = null
        messagePresenter = MessagePresenter(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        loadingDialog?.show()
        // Close the loading dialog after 10 seconds in case no response arrives
        Handler().postDelayed({
            loadingDialog?.close()
        }, 10000)
        messagePresenter.getMessageList()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        loadingDialog?.close()
    }

    /** MessageDetailActivity posts "UpdateMessageList" once a message is read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        // Only a Message whose text is exactly "UpdateMessageList" reloads the list. Any other
        // Message posted on the bus is ignored.
        if (message.msg == "UpdateMessageList") refresh()
    }

    override fun onError(value: String?) {
        loadingDialog?.close()
    }

    override fun loadMore() {
        page++
        messagePresenter.getMessageList()
    }

    override fun refresh() {
        page = 1
        messagePresenter.getMessageList()
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog?.close()
        // The tag is the API path of the request that produced the reply. Replies with any other
        // tag return without closing anything more than the dialog above.
        when (value!!.tag) {
            "message/Message/index" -> {
                val messageEntity = value as MessageEntity
                // The reply replaces the whole list rather than adding to it. For example, 10
                // shown items and a reply with 4 leaves 4.
                if (!messageList.isEmpty()) messageList.clear()
                messageList.addAll(messageEntity.data)
                messageRvAdapter.notifyDataSetChanged()
            }
            "message/Message/delAll", "message/Message/readAll" -> {
                ToastUtils.showToast(this, value.msg)
                messagePresenter.getMessageList()
                // The select-all checkbox is cleared after a bulk delete or mark-read, because the
                // list is being reloaded.
                findViewById<CheckBox>(R.id.cb_check_all).isChecked = false
            }
            else -> return
        }
    }

    override fun onSelectAll(isSelectAll: Boolean) {
        // The adapter's all-selected state is passed on to the inherited checkAll, so the base
        // class's check-all control can follow per-item selection.
        checkAll(isSelectAll, true)
    }

    override fun onDelete() {
        val gson = Gson()
        // The selected ids are sent as one JSON string. A list holding 3 and 7 becomes [3,7].
        val ids = gson.toJson(messageRvAdapter.getSelectedIds())
        messagePresenter.deleteMessage(ids)
    }

    override fun onCheckAll(isChecked: Boolean) {
        messageRvAdapter.selectAll(isChecked)
    }

    override fun onEditStatusChanged(isEditable: Boolean) {
        messageRvAdapter.showSelection(isEditable)
    }

    override fun onItemClick(itemView: View, position: Int) {
        // The detail screen reads this "id" extra as an Int, with 0 as the default.
        startActivity(Intent(this, MessageDetailActivity::class.java)
                .putExtra("id", messageList[position].id))
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // The view is compared by identity with the mark-read text view. Other clicks are handled
        // only by the base class.
        if (view == findViewById<TextView>(R.id.tv_all_read)) {
            val gson = Gson()
            val ids = gson.toJson(messageRvAdapter.getSelectedIds())
            // Mark-read sends the same JSON-encoded selection that delete does.
            messagePresenter.setMessageAsRead(ids)
        }
    }
}
