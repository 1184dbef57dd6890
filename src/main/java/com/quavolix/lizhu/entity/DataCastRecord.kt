/*
 * Describes one record with ids, contact details, time and status; only job_title may be null.
 */
package com.quavolix.lizhu.entity

data class DataCastRecord(
    val create_time: String,
    val name: String,
    val phone: String,
    val recruit_id: Int,
    val status: Int,
    val user_id: Int,
    val job_title: String?
)
