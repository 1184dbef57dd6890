/*
 * Contract for requesting a code for a mobile in two ways and verifying one.
 */
package com.quavolix.lizhu.presenter

interface IGetCodePresenter {
    fun getCodeByUser(mobile:String)
    fun getCode(mobile:String)
    fun verifyCode(mobile:String,code:String)
}
