package com.ixdatia.datasdk.model

/**
 * 投票选项
 */
data class VoteOption(
    val key: String? = null,

    // 名称
    val name: String? = null,

    // 份数
    var num: Int = 1
)
