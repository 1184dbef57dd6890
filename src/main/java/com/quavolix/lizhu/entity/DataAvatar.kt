/*
 * Carries a single avatar string in a data class value.
 */
package com.quavolix.lizhu.entity

data class DataAvatar(
    val avatar: String
)
