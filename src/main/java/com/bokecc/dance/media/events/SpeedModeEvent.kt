package com.bokecc.dance.media.events

/**
 * Posted when a video page leaves full screen, so the time spent there is logged; reportHandler
 * is the kind of full screen it was (VideoViewHolder.getSpeedMode()).
 */
class SpeedModeEvent(val reportHandler: Int)
