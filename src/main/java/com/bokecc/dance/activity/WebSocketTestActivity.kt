/*
 * A test screen for a binary socket channel, with one socket client that uses a logging listener.
 * Its buttons open the socket, close it when connected, or send a batch query request. The send
 * path fills in a channel message header and wraps the request object in a named JSON payload.
 * That payload becomes the message body as bytes, and the whole message is encoded before sending.
 * The client is created in initView, which onCreate calls, and onDestroy closes it.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.socket.codec.EventTypeEnum
import com.bokecc.live.socket.codec.JsonRequestPayload
import com.bokecc.live.socket.codec.MessageCodec
import com.bokecc.live.socket.codec.SerializationTypeEnum
import com.bokecc.live.socket.codec.TChannelMessage
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import java.io.Serializable
import java.util.Arrays

class WebSocketTestActivity : BaseActivity() {
    /**
     * Assigned in initView; onDestroy relies on it being set, which holds because onCreate always
     * calls initView.
     */
    private lateinit var mSocketClientUtil: SocketClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_websocket)
        tag = "SetHttpActivity"

        initView()
    }

    override fun onDestroy() {
        // close() also drops the callbacks of a socket that is still connecting.
        mSocketClientUtil.close()
        super.onDestroy()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(butterknife.R.id.title).text = "socket测试"
        mSocketClientUtil = SocketClient("ws://203.0.113.10:8789/ws")
        mSocketClientUtil.setListener(SocketMessageHandler())
        findViewById<Button>(R.id.commit).setOnClickListener {
            mSocketClientUtil.open()
        }
        findViewById<Button>(R.id.commitProduction).setOnClickListener {
            // Closing and sending act only while the socket exists and reports itself connected;
            // otherwise the tap does nothing.
            if (mSocketClientUtil.webSocket != null && mSocketClientUtil.webSocket.isConnected) {
                mSocketClientUtil.close()
                AppLogger.log("close send text")
            }
        }
        findViewById<Button>(R.id.goWebview).setOnClickListener {
            if (mSocketClientUtil.webSocket != null && mSocketClientUtil.webSocket.isConnected) {
                AppLogger.log("send msg text")
                val message = TChannelMessage()
                message.version = 0x01
                message.isTwoWay = true
                message.isRequest = true
                message.eventType = EventTypeEnum.Api
                message.serializationType = SerializationTypeEnum.Fastjson
                message.deviceId = "c8d1a77a6c42a044"
                // Every send uses the same request id 1, so repeated taps carry identical ids.
                message.requestId = 1L
                val payload = JsonRequestPayload()
                payload.setName("/materiel_center/materiel/batch_query")
                val request = BatchQueryMaterielRequest()

                request.materielIds = Arrays.asList(303247L, 303251L, 303253L)

                payload.setValue(request)

                JsonHelper.getInstance().toJson(payload)
                // The body is the payload's JSON text encoded as UTF-8, which matches the decoding
                // in SocketMessageHandler.
                message.data = JsonHelper.getInstance().toJson(payload).toByteArray()

                mSocketClientUtil.webSocket.sendBinary(MessageCodec.encode(message))
            }
        }
    }

    /**
     * Request object set as the payload value; materielIds holds the ids to query.
     */
    class BatchQueryMaterielRequest : Serializable {
        companion object {
            private const val serialVersionUID: Long = -7872473291512366461L
        }

        var materielIds: List<Long>? = null

    }


}
