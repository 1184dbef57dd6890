/*
 * Holds one page of recommended users with page number, limit and count.
 */
package com.quavolix.lizhu.entity

data class DataRecommend(
        val count: String,
        val limit: Int,
        val list: List<RecommendUser>,
        val page: Int
)
