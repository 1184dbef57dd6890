/*
 * Contract with one argument-free logout call, implemented by LogoutPresenter.
 */
package com.quavolix.lizhu.presenter

interface ILogoutPresenter {
    fun logout()
}
