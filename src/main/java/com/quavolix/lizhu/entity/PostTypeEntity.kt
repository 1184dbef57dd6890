/*
 * Pairs the fields inherited from BaseEntity with a list of DataPostType items, which may be
 * empty.
 */
package com.quavolix.lizhu.entity

data class PostTypeEntity(
    val data: List<DataPostType>
) : BaseEntity()
