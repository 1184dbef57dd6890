/*
 * Contract taking phone, code and password as three separate strings.
 */
package com.quavolix.lizhu.presenter

interface IRegisterPresenter {
    //注册
    fun register(phone:String,code:String,password:String)
}
