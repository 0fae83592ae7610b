package com.bokecc.dance.models.rxbusevent

/**
 * 点击搜索热门搜索
 */
data class ClickSearchTopTagE(var word: String?, var pos: Int)
