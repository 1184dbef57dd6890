/*
 * Pairs the fields inherited from BaseEntity with a single non-null DataProtocol payload named
 * data.
 */
package com.quavolix.lizhu.entity

data class ProtocolEntity(
    val data: DataProtocol
) : BaseEntity()
