/*
 * Immutable record; type defaults to "gold", the numbers to 0 and the strings to empty.
 */
package com.ixdatia.datasdk.model

data class  UserRPDetail(
  val gl_id: Long = 0,
  val suid: Long = 0,
  val type: String = "gold",
  val num: Int = 0,
  val name: String? = "",
  val avatar: String? = "",
  val icon: String = ""

)
