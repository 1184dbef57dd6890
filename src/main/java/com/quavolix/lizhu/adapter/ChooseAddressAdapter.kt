/*
 * Shows address items as selectable rows: tv_address shows the item's n field, its selected state
 * follows isSelect, and a tap is reported to onItemClick with the row's position.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView

import com.quavolix.lizhu.R
import com.evdavia.addresspickerlib.YwpAddressBean.AddressItemBean

class ChooseAddressAdapter(context: Context, list: MutableList<AddressItemBean>): BaseRvAdapter<AddressItemBean>(context, list) {

    override fun getLayoutId(): Int {
        return R.layout.item_choose_address
    }

    override fun convert(holder: ViewHolder, data: AddressItemBean, position: Int) {
        (holder.getView(R.id.tv_address) as TextView).run {
            text = data.n
            isSelected = data.isSelect
            setOnClickListener{
                onItemClickListener?.onItemClick(this, position)
            }
        }
    }

}
