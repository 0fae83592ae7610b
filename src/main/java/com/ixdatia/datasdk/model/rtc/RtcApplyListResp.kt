/*
 * Wraps a nullable list of RtcReqModel entries that defaults to an empty list.
 */
package com.ixdatia.datasdk.model.rtc

data class RtcApplyListResp(
    val list: List<RtcReqModel>? = listOf()
)
