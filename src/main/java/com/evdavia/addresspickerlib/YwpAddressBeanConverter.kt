/*
 * Contract for building a YwpAddressBean from source data, with each T item mapped to an
 * AddressItemBean.
 */
package com.evdavia.addresspickerlib

interface YwpAddressBeanConverter<in T> {
    fun convert(): YwpAddressBean
    fun getBean(item: T): YwpAddressBean.AddressItemBean
}
