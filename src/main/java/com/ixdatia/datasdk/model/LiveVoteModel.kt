/*
 * Holds one vote with its topic, options and timing, with every field defaulting to null, zero or
 * false.
 */
package com.ixdatia.datasdk.model

data class LiveVoteModel(
  val vote_id: String? = null,
  var topic: String? = null,
  var option: List<VoteOption>? = null,
  val expiry_sec: Long = 0,
  val start_time: Long = 0,
  val end_time: Long = 0,
  val pointed: Int = 0,
  var select: Boolean = false
){
}
