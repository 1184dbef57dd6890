package com.quavolix.lizhu.entity

/**
 * Register reply; data holds the new user's id and may be null.
 */
data class RegisterEntity(
    val data: DataRegister?
) : BaseEntity()
