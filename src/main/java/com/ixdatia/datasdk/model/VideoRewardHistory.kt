/*
 * Holds one reward history entry; every field has a default, and gift_nums is text.
 */
package com.ixdatia.datasdk.model

data class VideoRewardHistory(
    val uid: String = "",
    val gid: String = "",
    val gift_nums: String = "0",
    val name: String ="",
    val avatar: String = "",
    val gift_png:String = ""
)
