/*
 * Nests a DataX, whose url field is reached as data.url.
 */
package com.quavolix.lizhu.entity

data class DownEntity(
    val data: DataX
) : BaseEntity()
