/*
 * Plain value record holding an id, avatar, two name fields and create_time, all non-null, with
 * the time kept as an unparsed string.
 */
package com.quavolix.lizhu.entity

data class RecommendUser(
    val avatar: String,
    val create_time: String,
    val id: Int,
    val real_name: String,
    val user_nickname: String
)
