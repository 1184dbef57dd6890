/*
 * Carries only a user id, which may be null.
 */
package com.quavolix.lizhu.entity

data class DataRegister(val user_id: String?)
