package com.bokecc.dance.activity.collect

/**
 * 收藏
 */
class CollectEvent
