/*
 * Contract with one argument-free call that fetches the region list.
 */
package com.quavolix.lizhu.presenter

interface IGetAddressPresenter {
    fun getRegionList()
}
