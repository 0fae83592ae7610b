/*
 * Holds three integer apply and connection states, each defaulting to zero.
 */
package com.ixdatia.datasdk.model.rtc

data class RtcApplyStatus(
    val had_apply:Int = 0,
    val rtc_apply_status: Int = 0, //申请状态
    val in_rtc: Int = 0 //是否在连线中
)
