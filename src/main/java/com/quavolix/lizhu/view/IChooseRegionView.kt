/*
 * Contract for a view that receives a decoded address and a post result.
 */
package com.quavolix.lizhu.view

import com.quavolix.lizhu.entity.BaseEntity

interface IChooseRegionView : IGetAddressView {

    fun onPostSuccess(value: BaseEntity)

}
