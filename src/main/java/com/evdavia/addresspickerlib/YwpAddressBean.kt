package com.evdavia.addresspickerlib

/**
 * Three flat region lists. A city's p is its province's i, a district's p is its city's i.
 */
class YwpAddressBean {
    var province: List<AddressItemBean> = mutableListOf()
    var city: List<AddressItemBean> = mutableListOf()
    var district: List<AddressItemBean> = mutableListOf()

    /**
     * i is the region id, p the parent id, n the name; isSelect is the list's selection state.
     */
    class AddressItemBean {
        var i: String = ""
        var p: String = ""
        var n: String = ""
        var isSelect: Boolean = false
    }
}
