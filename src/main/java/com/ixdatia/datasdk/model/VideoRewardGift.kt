package com.ixdatia.datasdk.model

// 打赏礼物数据
data class VideoRewardGift(
    val gold_num: Int,// num 我的金币
    val flower_num: Int = 0,// num 我的花朵
    val gold: Int = 0,// num 充值获取金币与两倍金币开关  0表示关闭 1表示开启
    val is_two: Int = 0,// num 礼物倍数开关  0表示关闭 1表示开启
    val bat_num: Int = 0,// num 当前登录用户所拥有的贳巴数量
    val title: String = "",// str 标题
    val send_gold: Int = 0,// 送礼获取金币活动开关 0表示关闭 1表示开启
    val send_flower: Int = 0,// 送礼获取花朵活动开关 0表示关闭 1表示开启
    val gift_my_rank: Int = 0,// 当前用户的礼物排名
    val gift_num: Int = 0,// 收礼总数量
    val gid: String? = null,// str 礼物ID
    val gift_rank_list: List<VideoRewardRank>? = null// 礼物排行列表
)
