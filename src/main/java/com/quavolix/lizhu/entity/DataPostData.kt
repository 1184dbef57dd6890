/*
 * Groups a list of posts under one type code and type name.
 */
package com.quavolix.lizhu.entity

data class DataPostData(
        val posts_list: List<DataPost>,
        val posts_type: String,
        val type_name: String
)
