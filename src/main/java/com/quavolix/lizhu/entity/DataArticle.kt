/*
 * Holds an article's title and content, both as non-null strings.
 */
package com.quavolix.lizhu.entity

data class DataArticle(
    val post_title: String,
    val post_content: String
)
