/*
 * Pairs the fields inherited from BaseEntity with a list of DataPostData items, which may be
 * empty.
 */
package com.quavolix.lizhu.entity

data class PostDataEntity(
    val data: List<DataPostData>
) : BaseEntity()
