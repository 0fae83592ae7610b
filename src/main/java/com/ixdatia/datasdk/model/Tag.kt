/*
 * Immutable record of order_id, a nullable name and trigger_num, compared by value.
 */
package com.ixdatia.datasdk.model

data class Tag(
    val order_id:Int,
    val name:String?,
    val trigger_num:Int
)
