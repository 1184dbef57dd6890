/*
 * Pairs the fields inherited from BaseEntity with a list of DataMessage records, which may be
 * empty.
 */
package com.quavolix.lizhu.entity

data class MessageEntity(
    val data: List<DataMessage>
) : BaseEntity()
