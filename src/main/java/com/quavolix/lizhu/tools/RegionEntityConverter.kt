/*
 * Flattens a three-level DataRegion tree into the address picker's separate province, city and
 * district lists. convert walks each province, then its son children, then their grand children,
 * and turns every node into an item with its id, parent id and name. The picker can then link the
 * levels back together through the parent ids.
 */
package com.quavolix.lizhu.tools

import com.quavolix.lizhu.entity.DataRegion
import com.evdavia.addresspickerlib.YwpAddressBean
import com.evdavia.addresspickerlib.YwpAddressBeanConverter

class RegionEntityConverter (private val list: List<DataRegion>) : YwpAddressBeanConverter<DataRegion> {
    private val provinceList = mutableListOf<YwpAddressBean.AddressItemBean>()
    private val cityList = mutableListOf<YwpAddressBean.AddressItemBean>()
    private val districtList = mutableListOf<YwpAddressBean.AddressItemBean>()

    override fun getBean(item: DataRegion): YwpAddressBean.AddressItemBean {
        val bean = YwpAddressBean.AddressItemBean()
        bean.i = item.region_id
        bean.p = item.parent_id
        bean.n = item.region_name
        return bean
    }

    override fun convert(): YwpAddressBean {
        for (province in list) {
            provinceList += getBean(province)
            // Null son or grand lists are skipped, so a province without cities still shows up in
            // provinceList.
            if (province.son != null) {
                for (child in province.son!!) {
                    cityList += getBean(child)
                    if (child.grand != null) {
                        for (grandchild in child.grand!!) {
                            districtList += getBean(grandchild)
                        }
                    }
                }
            }
        }
        val bean = YwpAddressBean()
        bean.province = provinceList
        bean.city = cityList
        bean.district = districtList
        return bean
    }
}
