/*
 * Contract that uploads post info as a map from field name to value.
 */
package com.quavolix.lizhu.presenter

interface IRegionPresenter {
    fun uploadPostInfo(fields:Map<String,String>)
}
