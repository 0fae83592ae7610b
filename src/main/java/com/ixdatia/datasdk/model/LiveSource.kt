/*
 * Play source lists and definitions, all nullable; record starts as an empty string rather than
 * null.
 */
package com.ixdatia.datasdk.model

class LiveSource {
    var h5s: List<String>? = null
    var plays: List<String>? = null
    var plays_trans: List<LivePlayDefinition>? = null
    var h5s_trans: List<LivePlayDefinition>? = null
    var source: String? = null
    val state = 0
    var record: String? = ""
}
