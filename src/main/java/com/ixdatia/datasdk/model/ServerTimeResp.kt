/*
 * Immutable wrapper around one Long time value, which defaults to zero.
 */
package com.ixdatia.datasdk.model

data class ServerTimeResp(
        val time: Long = 0
)
