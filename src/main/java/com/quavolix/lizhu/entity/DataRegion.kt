/*
 * Describes a region that can nest further regions as a tree.
 */
package com.quavolix.lizhu.entity

data class DataRegion(
        val agency_id: Int,
        val is_hot: String,
        val is_tui: String,
        val parent_id: String,
        val region_id: String,
        val region_name: String,
        val region_type: Int,
        val son: List<DataRegion>?,
        val grand: List<DataRegion>?,
        val sort_order: String,
        val zimu: String
)
