/*
 * Holds one family member; is_follow is var, so follow state can change in place.
 */
package com.ixdatia.datasdk.model

data class LiveFamilyUser(
    val name: String? = "",
    /**
     * 送礼礼物个数
     */
    val num: Int = 0,
    val uid: String = "",
    /**
     * 0 未关注 1已关注
     */
    var is_follow: Int = 0,
    val avatar: String? = ""
)
