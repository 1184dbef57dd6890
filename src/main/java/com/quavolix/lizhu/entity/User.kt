/*
 * Holds one user's account and profile record as a read-only value; every property must be
 * supplied and none may be null.
 */
package com.quavolix.lizhu.entity

/**
 * Equality, hashCode and copy cover all listed properties, including the untyped more; balance and
 * user_money are Strings, not numbers.
 */
data class User(
    val area: Int,
    val avatar: String,
    val balance: String,
    val birthday: Int,
    val can_introduced_num: Int,
    val city: Int,
    val coin: Int,
    val create_time: Int,
    val id: String,
    val invite_code: String,
    val last_login_ip: String,
    val last_login_time: Int,
    val mobile: String,
    val more: Any,
    val openid: String,
    val parent_id: Int,
    val posts_id: Int,
    val posts_type: Int,
    val province: Int,
    val real_name: String,
    val score: Int,
    val sex: Int,
    val share_num: Int,
    val signature: String,
    val statue: Int,
    val unconvertible_num: Int,
    val unionid: String,
    val user_activation_key: String,
    val user_email: String,
    val user_login: String,
    val user_money: String,
    val user_nickname: String,
    val user_status: Int,
    val user_type: Int,
    val user_url: String,
    val personal_status: Int,
    val company_status: Int
)
