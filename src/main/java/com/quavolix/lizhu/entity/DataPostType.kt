/*
 * Pairs a post type code with its name, without any posts.
 */
package com.quavolix.lizhu.entity

data class DataPostType(
        val posts_type: String,
        val type_name: String
)
