/*
 * Wraps one nullable history_num string with no default, so callers must always pass it.
 */
package com.ixdatia.datasdk.model

data class HistoryAddFeed(
    val history_num: String?,
)
