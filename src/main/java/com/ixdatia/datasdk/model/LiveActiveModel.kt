/*
 * Describes one activity entry; must, select, canselect and type are mutable integer flags, with
 * canselect defaulting to 1.
 */
package com.ixdatia.datasdk.model

data class LiveActiveModel(
    val title: String? = null,
    val detail: String? = null,
    val pic: String? = null,
    val h5: String? = null,
    val name: String? = null,
    val tips: String? = null,
    var must: Int = 0,
    var select: Int = 0,
    var canselect: Int = 1,
    var type: Int = 0,
    var typeName:String? = null
)
