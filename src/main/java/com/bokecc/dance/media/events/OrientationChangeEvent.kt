package com.bokecc.dance.media.events

/**
 * Posted when a video page enters full screen: nth counts the page's full-screen entries,
 * verticalEnlarge is true when a portrait video is enlarged upright instead of turned sideways.
 */
class OrientationChangeEvent(val nth: Int, val verticalEnlarge: Boolean)
