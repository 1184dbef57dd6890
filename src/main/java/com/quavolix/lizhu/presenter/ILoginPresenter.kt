/*
 * Contract for logging in with a mobile and either a code or a password.
 */
package com.quavolix.lizhu.presenter

interface ILoginPresenter {
    fun login(mobile: String, code: String)
    fun passwordLogin(mobile: String, password: String)
}
