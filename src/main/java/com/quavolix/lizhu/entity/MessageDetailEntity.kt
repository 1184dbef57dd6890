/*
 * Pairs the fields inherited from BaseEntity with one non-null DataMessage record, unlike
 * MessageEntity's list.
 */
package com.quavolix.lizhu.entity

data class MessageDetailEntity(
    val data: DataMessage
) : BaseEntity()
