/*
 * Wraps a list of DataCastRecord entries in a subclass of BaseEntity.
 */
package com.quavolix.lizhu.entity

data class CastRecordEntity(
    val data: List<DataCastRecord>
) : BaseEntity()
