/*
 * rollcall is mutable and defaults to zero, while sid is read-only and nullable.
 */
package com.ixdatia.datasdk.model

data class TodayData(
    var rollcall: Int = 0,
    val sid: String? = ""
)
