/*
 * Pairs the fields inherited from BaseEntity with a single non-null DataRecommend payload named
 * data.
 */
package com.quavolix.lizhu.entity

data class RecommendEntity(
    val data: DataRecommend
) : BaseEntity()
