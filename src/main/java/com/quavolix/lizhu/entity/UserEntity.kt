/*
 * Pairs a required, non-null DataUser payload with what BaseEntity supplies.
 */
package com.quavolix.lizhu.entity

data class UserEntity(
    val data: DataUser
) : BaseEntity()
