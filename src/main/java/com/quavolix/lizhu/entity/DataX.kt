/*
 * Wraps a single url string as a read-only value object.
 */
package com.quavolix.lizhu.entity

data class DataX(
    val url: String
)
