/*
 * Feeds address items to a list-style option view, each row a TextView showing the item's n field;
 * when a default value is given, a placeholder item holding it is put first and is kept by
 * clearAddress.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.widget.TextView

import com.quavolix.lizhu.R
import com.evdavia.addresspickerlib.YwpAddressBean.AddressItemBean

class AddressOptionAdapter(context: Context, list: MutableList<AddressItemBean>, defaultValue: String? = null): BaseOptionAdapter<AddressItemBean>(context, list) {

    init {
        defaultValue?.run {
            list.add(0, AddressItemBean().apply {
                p = ""
                i = ""
                n = defaultValue
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_option
    }

    override fun convert(holder: ViewHolder, data: AddressItemBean, position: Int) {
        (holder.itemView as TextView).text = data.n
    }

    fun clearAddress() {
        // Keeps only the first item, which is expected to be the default placeholder.
        val defaultValueBean = list[0]
        list.clear()
        list.add(0, defaultValueBean)
    }

}
