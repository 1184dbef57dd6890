/*
 * Pairs the fields inherited from BaseEntity with a list of DataRegion items, which may be empty.
 */
package com.quavolix.lizhu.entity

data class RegionEntity(
    val data: List<DataRegion>
) : BaseEntity()
