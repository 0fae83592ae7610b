/*
 * Carries one co-streaming signal. type picks which constant below applies, and the other fields
 * hold the uid, key, channel and user it concerns.
 */
package com.bokecc.live.msg

import com.ixdatia.datasdk.model.OnlineUser

data class RtcMessage(
        val type: Int = 0,
        val uid: Int = 0,
        val rtc_key: String? = "",
        val channel: String? = "",
        val t: Int = 0,
        val user: OnlineUser? = null
) {
    companion object {
        /**
         * Shares the value 0 with the default of type.
         */
        const val TYPE_REQUEST_DISABLE = 0
        const val TYPE_REQUEST_ENABLE = 1 //部分时间通知用户连麦请求是否有效
        const val TYPE_NEW_REQUEST = 2 //通知主播有新用户发起连麦请求
        const val TYPE_ANSWER = 3 //应答连麦
        const val TYPE_DISABLE_CLOSE = 4 //通知用户连麦发起资格过期，结束观众端rtc拉流窗口
        const val TYPE_SCREEN_TOGGLE = 5 //通知互动端横竖屏开关
        const val TYPE_RTC_CONNECTED_BROADCAST = 6 //通知连麦成功广播消息
        const val TYPE_RTC_DISCONNECTED_BROADCAST = 7 //通知连麦断开
        const val TYPE_RTC_FORCE_CLOSE = 8 //主播强制关闭二方rtc
    }
}
