/*
 * Pairs the fields inherited from BaseEntity with a list of DataPost items, which may be empty.
 */
package com.quavolix.lizhu.entity

data class PostEntity(
    val data: List<DataPost>
) : BaseEntity()
