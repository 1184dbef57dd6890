/*
 * Loads one message by the "id" Int extra and shows its title, time and content. initView sends
 * the request, and onSuccess posts an "UpdateMessageList" event so MessageActivity reloads its
 * list before these views are filled.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.view.View
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataMessage
import com.quavolix.lizhu.entity.MessageDetailEntity
import com.quavolix.lizhu.presenter.MessageDetailPresenter
import com.quavolix.lizhu.tools.Message
import kotlinx.android.synthetic.main.activity_message_detail.*
import org.greenrobot.eventbus.EventBus

class MessageDetailActivity: ToolbarActivity(), View.OnClickListener, HttpObserver {
    private lateinit var messageDetailPresenter: MessageDetailPresenter
    override fun getLayoutId() = R.layout.activity_message_detail
    private var messageId = 0

    override fun getToolBarTitle() = R.string.message_detail

    override fun initView(savedInstanceState: Bundle?) {
        // When the extra is absent, messageId stays 0 and is still requested.
        messageId = intent.getIntExtra("id", 0)
        messageDetailPresenter = MessageDetailPresenter(this)
        // The presenter takes the id as text, so 42 is sent as "42".
        messageDetailPresenter.getMessageDetail("$messageId")
    }

    override fun onError(value: String?) {

    }

    override fun onSuccess(value: BaseEntity?) {
        // Every successful reply is treated as a MessageDetailEntity.
        val entity = value as MessageDetailEntity
        val message = Message()
        message.msg = "UpdateMessageList"
        // The event is posted on each successful load, and that is what signals the list that this
        // message was read.
        EventBus.getDefault().post(message)
        setupView(entity.data)
    }

    private fun setupView(data: DataMessage) {
        tv_message_title.text = data.title
        tv_message_time.text = data.create_time
        tv_message_content.text = data.message
    }
}
