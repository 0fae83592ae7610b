package com.ixdatia.datasdk.model

/**
 *免费金币倒计时
 */
data class LiveFreeGold(
    var is_show: Int = 0, //0 没有先不显示  1显示悬浮窗
    var show_time: Long = 60L, // 显示悬浮窗时间 默认60秒
    val send_gold: Int = 1 //点击领取金币奖励数量（直播间金币数量）
)
