/*
 * Contract that submits one feedback entry as a type string and its content.
 */
package com.quavolix.lizhu.presenter

interface IFeedbackPresenter {
    fun commitFeedback(type:String,content:String)
}
