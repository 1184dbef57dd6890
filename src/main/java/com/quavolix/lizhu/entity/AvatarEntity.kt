/*
 * Wraps a single DataAvatar payload as the data field of a BaseEntity response.
 */
package com.quavolix.lizhu.entity

data class AvatarEntity(
        val data: DataAvatar
) : BaseEntity()
