/*
 * Pairs a list of Banner items with a list of DataEmploy items in one value.
 */
package com.quavolix.lizhu.entity

data class DataIndex(
    val adlist: List<Banner>,
    val joblist: List<DataEmploy>
)
