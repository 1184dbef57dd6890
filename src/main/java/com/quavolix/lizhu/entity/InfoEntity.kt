/*
 * Pairs the fields inherited from BaseEntity with a single non-null DataInfo payload named data.
 */
package com.quavolix.lizhu.entity

data class InfoEntity(
    val data: DataInfo
) : BaseEntity()
