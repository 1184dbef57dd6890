/*
 * Contract with one argument-free call, bindPhone, and nothing else.
 */
package com.quavolix.lizhu.presenter

interface IBindPhonePresenter {
    fun bindPhone()
}
