/*
 * Holds three mutable string fields, none of which has a default.
 */
package com.ixdatia.datasdk.model

data class LiveFamily(
    /**
     * 0 未加入 1已加入
     */
    var num: String,
    var mark: String,
    var s: String,
)
