/*
 * Holds is_on and heart_time integers; neither has a default, so callers must pass both.
 */
package com.ixdatia.datasdk.model

data class TDChannel(
        val is_on: Int,
        val heart_time: Int
)
