package com.quavolix.lizhu.entity

/**
 * data is the number of unread messages.
 */
data class UnreadEntity(
    val data: Int
) : BaseEntity()
