/*
 * Pairs the fields inherited from BaseEntity with one non-null DataEmploy record rather than any
 * post type.
 */
package com.quavolix.lizhu.entity

data class PostDetailEntity(
    val data: DataEmploy
) : BaseEntity()
