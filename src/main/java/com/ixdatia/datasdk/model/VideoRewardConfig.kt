package com.ixdatia.datasdk.model

/**
 * gift_my_rank defaults to -1, unlike the 0 defaults of the other counts. Every parameter has a
 * default, so a no-argument constructor exists.
 */
data class VideoRewardConfig(
    val bubble_show_num: Int = 0,// num 礼物气泡展示个数 只针对礼物有效
    val history_show_num: Int = 0,// 礼物历史记录展示礼物个数 只针对礼物有效
    var flower_num: Int = 0,// 当前登录用户所拥有的花朵数量 只针对礼物有效
    val gold_num: Int = 0,// 当前登录用户所拥有的金币数量 只针对礼物有效
    val gold: Int = 0,// 充值获取金币与两倍金币开关  0表示关闭 1表示开启 只针对充值有效
    var is_two: Int = 0,// 礼物倍数开关  0表示关闭 1表示开启 只针对礼物有效
    val gift_info: GiftModel? = null,// 礼物列表
    var gift_my_rank: Int = -1,// 当前用户的礼物排名
    var send_gold: Int = 0,
    var send_flower: Int = 0,
    var gift_tips: String? = null
)
