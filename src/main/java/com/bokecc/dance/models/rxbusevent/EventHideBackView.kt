package com.bokecc.dance.models.rxbusevent

/**
 * 是否显示返回键
 */
data class EventHideBackView(var isShow: Boolean)
