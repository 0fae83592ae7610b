/*
 * Live-room status holder covering source, course, gift guide, sticker, goods, RTC and share
 * settings, mostly as Int flags defaulting to zero. Two computed properties turn jinzhu and
 * rtc_apply_status into booleans.
 */
package com.ixdatia.datasdk.model

class LiveStatusModel {
    var source: LiveSource? = null
    val rbac_filter_msg = 0  //	是否过滤消息，0展示，1-过滤
    var blackboard_switch = 0
    var is_show_gift_guide = 0       //礼物指南入口，0 不显示，1显示
    var gift_guide_bubble_text: String? = null //礼物指南入口泡泡文案，若为空不展示泡泡
    var gift_guide_groups: String = "0" //0为全部展示，【1，2】为只展示指定分组
    var out_gift: GiftModel? = null
    var course: LiveCourse? = null  //   课程信息
    var course_ware = 0    //第xx课件
    var live_status = 0  //观看状态    直播中:0  回访中:1  预约:2 加密1回访2直播中
    var pic: String? = null  //观看页背景图
    var uv: String? = null
    var sticker = 0
    var sticker_id: String? = null
    var sticker_pic: String? = null
    var courseware_runing = 0   //0课件未开始,1课件开始,2课件结束
    var is_family = 0 //主播是否为家族长
    var goods_total = 0  //直播流挂蓝商品
    var goods_edit = 0   //0编辑商品 1修改商品
    var live_access = 0
    var course_pay_svga: String? = null
    var room_admin = 0  //直播间管理员为1
    val course_pay_robot = 0  //是否显示课伴,如果为0展示无文告,为1展示有文告   原文案“观众进入直播间播报课件伴学信息”
    var vote = 0
    var zhubo_follow_mianban = 0
    var jinzhu = 0
    var zhubo_follow_bubble = 0
    var rtc_apply_status = 0
    var rtc_user: OnlineUser? = null
    /**
     * Recomputed on each read, so it follows later changes to jinzhu; any value other than 1, such
     * as 2, reads false.
     */
    val isJinzhu get() = jinzhu == 1
    /**
     * Only exactly 1 enables it; 0 and any other code read false.
     */
    val isRtcApplyEnable get() = rtc_apply_status == 1
    var show_stream_logo = 0
    var live_share_bubble = 0
    var live_share_anim = 0
    var live_show_send_user = 0 //点梦后TA送出是否显示具体用户信息, 1是0否, 0:动画显示TA送出, 1:动画显示用户名
    val opencourse = 0
    var live_active: LiveActive? = null

    var live_choice_video_url: String? = null
    var live_choice_goods_url: String? = null
    /**
     * Defaults to 1, unlike the zero defaults of the other Int flags.
     */
    var rtc_rule: Int = 1

}
