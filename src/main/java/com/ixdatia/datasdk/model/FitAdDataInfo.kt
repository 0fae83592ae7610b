/*
 * Pairs an optional ad with its show_time, both null until set.
 */
package com.ixdatia.datasdk.model

class FitAdDataInfo {
    var ad: AdDataInfo? = null
    var show_time: String? = null
}
