/*
 * Immutable record; type defaults to "gold", icon and text to empty strings.
 */
package com.ixdatia.datasdk.model

data class  UserRPGift(
    val gl_id: Long= 0,
    val suid: Long= 0,
    val type: String= "gold",
    val icon: String="",
    val text: String="",
    val num: Int=0


)
