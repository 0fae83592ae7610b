package com.bokecc.dance.models.rxbusevent

/**
 * 是否显示更多按钮
 */
data class EventHideMoreView(var isShow: Boolean)
