/*
 * Pairs the fields inherited from BaseEntity with a single non-null DataIndex payload named data.
 */
package com.quavolix.lizhu.entity

data class IndexEntity(
    val data: DataIndex
) : BaseEntity()
