/*
 * A titled group of LiveActiveModel entries, with group-level must and canselect values.
 */
package com.ixdatia.datasdk.model

data class LiveActives(
    val title: String? = null,
    val must: Int = 0,
    val canselect: Int = 1,
    val list: List<LiveActiveModel>? = null
)
