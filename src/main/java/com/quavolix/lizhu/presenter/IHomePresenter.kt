/*
 * Contract for the home data request and a post detail request by id.
 */
package com.quavolix.lizhu.presenter

interface IHomePresenter {
    fun getHomeData()
    fun getPostDetail(id:String)
}
