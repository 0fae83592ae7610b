/*
 * Carries rtc_key and channel as nullable strings that default to empty rather than null.
 */
package com.ixdatia.datasdk.model.rtc

data class RtcAcceptResp(
    val rtc_key: String? = "",
    val channel: String? = "",
)
