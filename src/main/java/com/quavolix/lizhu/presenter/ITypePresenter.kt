/*
 * Contract with one argument-free call that fetches the type list.
 */
package com.quavolix.lizhu.presenter

interface ITypePresenter {
    fun getTypeList()
}
