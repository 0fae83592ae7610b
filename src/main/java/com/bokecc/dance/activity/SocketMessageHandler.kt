/*
 * Socket listener that only logs: every incoming message's event type is logged, and for Api
 * events the payload bytes are decoded as UTF-8 text and logged too. The open, error and text
 * callbacks do nothing.
 */
package com.bokecc.dance.activity

import com.bokecc.basic.utils.AppLogger
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.socket.codec.EventTypeEnum
import com.bokecc.live.socket.codec.TChannelMessage

internal class SocketMessageHandler : SocketClient.SocketListener {
    override fun onMessage(message: TChannelMessage?) {
        AppLogger.debug("message", "message:" + message?.eventType)
        message?.let {
            AppLogger.debug("message", "message1:" + it.eventType)
            if (it.eventType == EventTypeEnum.Api) {
                val data = String(it.data, charset = Charsets.UTF_8)
                AppLogger.debug("message", "str:$data")
            }
        }
    }

    override fun onOpen() {

    }

    override fun onError() {

    }

    override fun onTextMessage(str: String?) {
    }

}
