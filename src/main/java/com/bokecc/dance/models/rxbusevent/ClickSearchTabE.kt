package com.bokecc.dance.models.rxbusevent

/**
 * 点击搜索tab
 */
data class ClickSearchTabE(var pos: Int, var from: Int)
