/*
 * Wraps a list of DataEmploy records under data, extending BaseEntity.
 */
package com.quavolix.lizhu.entity

data class EmployEntity(
    val data: List<DataEmploy>
) : BaseEntity()
