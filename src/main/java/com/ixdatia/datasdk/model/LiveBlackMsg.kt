/*
 * Mutable holder for one user moderation message; every field except display may be null.
 */
package com.ixdatia.datasdk.model

data class LiveBlackMsg (
    var uid: String? = null, // 用户id
    var h: String? = null,
    var name: String? = null, // 用户名称
    var display: Int = 5, // 1,踢出,5加入黑名单
    var c: String? = null
)
