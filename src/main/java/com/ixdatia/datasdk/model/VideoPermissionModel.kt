/*
 * Data holder for a vid and two nullable strings, with a mutable isSaved flag that starts false.
 */
package com.ixdatia.datasdk.model

data class VideoPermissionModel(
    val photo_per: String?,
    val send_per: String?,
    val vid: String?,
    var isSaved: Boolean = false)
