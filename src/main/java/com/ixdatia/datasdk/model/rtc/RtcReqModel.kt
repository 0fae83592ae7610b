/*
 * Describes one requester; score defaults to 123 rather than zero, unlike level.
 */
package com.ixdatia.datasdk.model.rtc

data class RtcReqModel(
    val uid: Int = 0,
    val avatar: String? = "",
    val name: String? = "",
    val level: Int = 0,
    val score: Int = 123 //最近一月获得的免费鲜花数目
)
