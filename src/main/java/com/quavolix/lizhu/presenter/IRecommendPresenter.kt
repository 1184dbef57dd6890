/*
 * Contract with one argument-free call that fetches the recommend list.
 */
package com.quavolix.lizhu.presenter

interface IRecommendPresenter {
    fun getRecommendList()
}
