/*
 * Holds a single text made of a title and its content.
 */
package com.quavolix.lizhu.entity

data class DataProtocol(
        val post_content: String,
        val post_title: String
)
