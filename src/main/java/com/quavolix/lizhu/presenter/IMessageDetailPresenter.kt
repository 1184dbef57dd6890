/*
 * Contract fetching one message's detail by id, implemented by MessageDetailPresenter.
 */
package com.quavolix.lizhu.presenter

interface IMessageDetailPresenter {
    fun getMessageDetail(id:String)
}
