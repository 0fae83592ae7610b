/*
 * One ranking row; gold_num and flower_num stay mutable after construction, unlike the rest.
 */
package com.ixdatia.datasdk.model

data class VideoRewardRank(
    val uid: String = "",
    val name: String = "",
    val avatar: String = "",
    val rank: Int = 0,
    var gold_num: Int = 0,
    var flower_num: Int = 0
)
