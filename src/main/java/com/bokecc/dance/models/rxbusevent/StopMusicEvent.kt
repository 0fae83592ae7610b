package com.bokecc.dance.models.rxbusevent

/**
 * 要求停止播放音乐
 */
class StopMusicEvent
