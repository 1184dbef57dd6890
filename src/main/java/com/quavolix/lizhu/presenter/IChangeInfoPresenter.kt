/*
 * Contract that sends user-info changes as a map from field name to value.
 */
package com.quavolix.lizhu.presenter

interface IChangeInfoPresenter {
    fun changeUserInfo(fields:Map<String,String>)
}
