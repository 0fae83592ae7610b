package com.bokecc.dance.models.rxbusevent

import com.bokecc.dance.models.TDVideoModel

/**
 * 通知播放视频
 */
data class EventStartPlay(val vidoe: TDVideoModel?)
