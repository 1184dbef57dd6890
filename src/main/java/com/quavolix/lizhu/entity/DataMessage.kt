/*
 * Models a message whose read and delete flags are Ints and whose selection state can change
 * through Selectable.
 */
package com.quavolix.lizhu.entity

import com.quavolix.lizhu.common.Selectable

data class DataMessage(
        val create_time: String,
        val id: Int,
        val is_delete: Int,
        val is_readed: Int,
        val message: String,
        val message_id: Int,
        val short_message: String,
        val title: String,
        val user_id: Int,
        private var select: Boolean
): Selectable {
        /**
         * Selection sits in a constructor property, so equals, hashCode and copy include it, and
         * toggling it changes equality.
         */
        override fun isSelect(): Boolean = select

        override fun setSelect(select: Boolean) {
                this.select = select
        }
}
