/*
 * Holds one record of user fields as read-only properties; those typed Any accept any non-null
 * value of any type.
 */
package com.quavolix.lizhu.entity

data class DataUser(
    val address_info: Any,
    val avatar: String,
    val back_of_idcard: Any,
    val birthday: String,
    val business_license: Any,
    val face_of_idcard: String,
    val id: Int,
    val mobile: String,
    val real_name: Any,
    val sex: Int,
    val user_money: String,
    val user_nickname: String,
    val user_type: Int
)
