package com.quavolix.lizhu.common.cardview

import android.view.View

/**
 * Creates, fills and reads back one child view of a card list.
 */
interface ChildViewLoader {
    fun onCreateChildView(parent: View): View

    fun onBindChildView(childView: View, data: Any, position: Int)

    /**
     * The values the child view holds, keyed by the entity field names.
     */
    fun getItem(childView: View): Map<String, String>
}
