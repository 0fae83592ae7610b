package com.bokecc.dance.models.event

import com.bokecc.tinyvideo.model.DraftsVideoConfig

/**
 * 发布学习
 */
class EventPublishStudy(val draftsVideoConfig: DraftsVideoConfig, val videoPath: String, val configName: String)
