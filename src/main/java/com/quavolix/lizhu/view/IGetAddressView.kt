/*
 * Callback contract for a view that receives one decoded address bean.
 */
package com.quavolix.lizhu.view

import com.evdavia.addresspickerlib.YwpAddressBean

interface IGetAddressView {

    fun onGetAddress(addressBean: YwpAddressBean)

}
