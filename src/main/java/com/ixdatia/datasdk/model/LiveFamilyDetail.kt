/*
 * Holds family gift and user totals plus a nullable member list.
 */
package com.ixdatia.datasdk.model

data class LiveFamilyDetail(
    /**
     * 送礼总数
     */
    val family_gift_nums: Int,
    /**
     * 用户总数
     */
    val family_user_nums: Int,

    val user: List<LiveFamilyUser>?,
)
