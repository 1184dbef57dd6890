/*
 * Contract that changes the phone number from the new mobile and a code.
 */
package com.quavolix.lizhu.presenter

interface IChangePhonePresenter {
    fun changePhone(mobile:String,code:String)
}
