/*
 * Lets an item carry a selected flag that a list can set and read back.
 */
package com.quavolix.lizhu.common

interface Selectable {
    fun setSelect(select: Boolean)

    fun isSelect(): Boolean
}
