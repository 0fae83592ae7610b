/*
 * Integer codes that choose where playback closes: 0 and 1 each name a single tab, and the
 * negative values mean all tabs, the whole app, or never.
 */
package com.bokecc.features.download.data

object MusicControlType {

    // 在视频底导展示页面关闭播放
    const val CONTROL_TYPE_VIDEO_TAB = 0

    // 在音乐底导展示页面关闭播放
    const val CONTROL_TYPE_MUSIC_TAB = 1

    // 底导所有页面关闭播放（首页、视频、音乐）
    const val CONTROL_TYPE_ALL_TAB = -1

    // 全局客户端关闭播放
    const val CONTROL_TYPE_GLOABAL = -2

    // 全局不关闭播放
    const val CONTROL_TYPE_NONE = -3

}
