/*
 * Groups activity sections; open defaults to 1, and list may be null.
 */
package com.ixdatia.datasdk.model

data class LiveActive(
    val open: Int = 1,
    val list: List<LiveActives>? = null
)
