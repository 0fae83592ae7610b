package com.bokecc.live.model.message

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.BaseMessage

/**
 * A message sent into the live room socket: t_p is its type ("1" comment, "6" heartbeat).
 */
class LiveSendMessage : BaseMessage() {
    // 内容
    var c: String? = null
    // 等级
    var l: String? = null
    // 昵称
    var n: String? = null
    var uid: String? = null
    // 设备id
    var uu: String? = null

    companion object {
        @JvmStatic
        fun toJson(message: LiveSendMessage): String = JsonHelper.getInstance().toJson(message)
    }
}
