package com.bokecc.dance.models.rxbusevent

/**
 * 是否可滚动
 */
data class EventViewPager(var isScroll: Boolean)
