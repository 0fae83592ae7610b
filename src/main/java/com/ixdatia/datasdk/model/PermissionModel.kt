package com.ixdatia.datasdk.model

/**
 * 权限相关model
 */
data class PermissionModel(
    val litevideo_access: Int = 0, //轻视频功能
    val live_access: Int = 0,//是否显示直播入口
    val rtc_rule: Int = 0,
    val is_show_my_income: Int = 0,//我的收益显示权限 0，1
    val live_withdraw_url: String = "https://h5.app.example/spa/live_cash_out/", //直播提现H5地址
    val my_live_course_h5: String? = null,
    val live_param: PushParam? = null,
    val is_use_push_sdk: Int = 0
)
