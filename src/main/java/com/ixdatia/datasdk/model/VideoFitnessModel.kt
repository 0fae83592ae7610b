/*
 * Holds string switches that turn video fitness features and ad types on or off, and boolean
 * helpers that read them. Each helper is true only when its switch is exactly "1"; null, empty,
 * "0" or "true" all give false.
 */
package com.ixdatia.datasdk.model

import android.text.TextUtils

class VideoFitnessModel {
    var up_down_switch: String? = null// 上下缓冲开关
    var play_list_switch: String? = null //播放列表开关
    var question_arr: List<String>? = null // 课程视频习题数组
    var auto_play_switch: String? = null // 自动播放开关
    var draw_video: String? = null //画中画
    var float_switch: String? = null //  浮窗广告
    var pop_switch: String? = null //  弹窗广告
    var patch_switch: String? = null //  pip广告
    var banner_switch: String? = null //  banner广告
    var share_switch: String? = null //  分享广告
    var bubble_switch: String? = null //  气泡广告
    var stick_switch: String? = null //  贴片广告
    var stop_switch: String? = null //  暂停广告
    /**
     * Kotlin's == is null-safe, so a null switch fails the comparison with "1" rather than
     * throwing.
     */
    fun hasPopAd() = !TextUtils.isEmpty(pop_switch) && "1" == pop_switch
    fun hasShareAd() = !TextUtils.isEmpty(share_switch) && "1" == share_switch
    fun hasStickAd() = !TextUtils.isEmpty(stick_switch) && "1" == stick_switch
    fun hasStopAd() = !TextUtils.isEmpty(stop_switch) && "1" == stop_switch
    fun hasBubbleAd() = !TextUtils.isEmpty(bubble_switch) && "1" == bubble_switch
    /**
     * Reads banner_switch; the banner switch drives this helper.
     */
    fun hasRestAd() = !TextUtils.isEmpty(banner_switch) && "1" == banner_switch
    fun hasFitAutoPlay() = !TextUtils.isEmpty(auto_play_switch) && "1" == auto_play_switch
    fun hasFitPlayList() = !TextUtils.isEmpty(play_list_switch) && "1" == play_list_switch
    /**
     * Reads up_down_switch, the up/down buffering switch.
     */
    fun hasFitPlaySwitch() = !TextUtils.isEmpty(up_down_switch) && "1" == up_down_switch
}
