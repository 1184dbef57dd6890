/*
 * Lists messages with an unread dot and, in selection mode, a check mark per row; outside that
 * mode a row click goes to the item-click listener. selectCount tracks how many rows are checked,
 * so the select-all listener hears when the count reaches or leaves the list size. Hiding
 * selection clears every check first, and getSelectedIds collects the ids of checked messages.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.DataMessage

class MessageRvAdapter(context: Context, list: MutableList<DataMessage>) :
    BaseRvAdapter<DataMessage>(context, list) {

    private var isShowSelection = false
    /**
     * Updated by row clicks and selectAll, and compared with dataList.size to report select-all
     * changes.
     */
    private var selectCount = 0
    var onSelectAllListener: OnSelectAllListener? = null

    override fun convert(holder: ViewHolder, data: DataMessage, position: Int) {
        val ivSelected: View = holder.getView(R.id.iv_choose)
        ivSelected.visibility = if (isShowSelection) View.VISIBLE else View.GONE
        ivSelected.isSelected = data.isSelect()
        holder.getView(R.id.view_read).visibility = if (data.is_readed == 1) View.GONE else View.VISIBLE
        holder.setText(R.id.tv_message_title, data.title)
        holder.setText(R.id.tv_message_time, data.create_time)
        holder.setText(R.id.tv_message_brief, data.message)
        holder.itemView.setOnClickListener {
            if (isShowSelection) {
                data.setSelect(!ivSelected.isSelected)
                ivSelected.isSelected = !ivSelected.isSelected
                // With 3 messages and 2 checked, checking the third gives 3 == size, so
                // onSelectAll(true) fires; unchecking one while the count is 3 fires
                // onSelectAll(false) and leaves 2.
                selectCount = if (data.isSelect()) {
                    if (selectCount + 1 == dataList.size)
                        onSelectAllListener?.onSelectAll(true)
                    selectCount + 1
                } else {
                    if (selectCount == dataList.size)
                        onSelectAllListener?.onSelectAll(false)
                    selectCount - 1
                }
            } else {
                onItemClickListener?.onItemClick(holder.itemView, position)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_message
    }

    fun showSelection(isShow: Boolean) {
        // selectAll returns early once marks are hidden, so the clearing must run before
        // isShowSelection turns false.
        if (!isShow) {
            selectCount = 0
            selectAll(false)
        }
        isShowSelection = isShow
        notifyDataSetChanged()
    }

    fun selectAll(selectAll: Boolean) {
        // While marks are hidden, this changes neither the data nor the count.
        if (!isShowSelection) return
        for (message in dataList) {
            message.setSelect(selectAll)
        }
        selectCount = if (selectAll) dataList.size else 0
        notifyDataSetChanged()
    }

    fun getSelectedIds(): MutableList<Int> {
        val ids = mutableListOf<Int>()
        for (data in dataList) {
            if (data.isSelect()) ids.add(data.id)
        }
        return ids
    }

    interface OnSelectAllListener {
        fun onSelectAll(isSelectAll: Boolean)
    }
}
