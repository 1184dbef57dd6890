/*
 * Pairs a mutable position with a types string, extending BaseEntity.
 */
package com.quavolix.lizhu.entity

data class DeleteImgEntity(var position: Int, var types : String) : BaseEntity()
