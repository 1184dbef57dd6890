/*
 * Contract resetting a password from a phone, its code and the new password.
 */
package com.quavolix.lizhu.presenter

interface IResetPasswordPresenter {
    fun resetPassword(phone:String,code:String,password:String)
}
