/*
 * Contract with one argument-free call that fetches the protocol.
 */
package com.quavolix.lizhu.presenter

interface IProtocolPresenter {
    fun getProtocol()
}
