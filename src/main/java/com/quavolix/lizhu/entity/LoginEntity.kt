/*
 * Pairs the fields inherited from BaseEntity with a single non-null DataLogin payload named data.
 */
package com.quavolix.lizhu.entity

data class LoginEntity(
    val data: DataLogin
) : BaseEntity()
