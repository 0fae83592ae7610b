package com.ixdatia.datasdk.model

/**
 * 验证模型
 */
data class OtherVerifyModel(
    val is_exist: String = "0",
    val is_show: String = "0",
    val is_bind: String = "0"
)
