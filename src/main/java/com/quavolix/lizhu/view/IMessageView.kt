/*
 * Contract with two no-argument callbacks for message read-all and delete results.
 */
package com.quavolix.lizhu.view

interface IMessageView {
    fun onReadAll()
    fun onDelete()
}
