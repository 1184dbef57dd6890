/*
 * Describes a post with an id string, a name, and Int flags and type codes.
 */
package com.quavolix.lizhu.entity

data class DataPost(
    val create_time: String,
    val desc: Int,
    val is_show: Int,
    val posts_id: String,
    val posts_name: String,
    val posts_type: Int
)
