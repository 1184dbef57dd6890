/*
 * Pairs a token string with a User; neither may be null.
 */
package com.quavolix.lizhu.entity

data class DataLogin(
    val token: String,
    val user: User
)
