package com.bokecc.dance.models.event

/**
 * 发布学习封面
 */
class EventPublishStudyCover(val coverpath: String, val covertitle: String)
