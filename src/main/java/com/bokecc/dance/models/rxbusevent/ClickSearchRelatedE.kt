package com.bokecc.dance.models.rxbusevent

/**
 * 点击搜索相关词
 */
data class ClickSearchRelatedE(var word: String?, var pos: String?)
