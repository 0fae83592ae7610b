/*
 * Keeps one long-lived socket connection alive from a periodic heartbeat, gated by the td_channel
 * experiment switch. start() schedules the heartbeat timer. On each tick the timer either sends a
 * Ping over the open socket, or builds a fresh SocketClient through connectSocket and counts the
 * failed attempt. The listener set in connectSocket answers server Pings with Pongs and resets the
 * reconnect count on open. On Reject or error it closes the client and stops the timer, and an
 * error then calls start() again. All state lives in the object's mutable fields, shared by the
 * timer callback and the socket callbacks.
 */
package com.bokecc.live.socket

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.experiment.ExperimentConfigStore
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.live.LiveConfig
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.socket.codec.EventTypeEnum
import com.bokecc.live.socket.codec.MessageCodec
import com.bokecc.live.socket.codec.ResponseStatusEnum
import com.bokecc.live.socket.codec.SerializationTypeEnum
import com.bokecc.live.socket.codec.TChannelMessage
import com.ixdatia.datasdk.model.ExperimentConfigModel
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * 直播间 WebSocket 管理类
 */
object LiveSocketManager {

    /**
     * Replaced on every connectSocket call; null until the first heartbeat tick that finds no live
     * connection.
     */
    private var client: SocketClient? = null

    /**
     * Timer created by startHeartbeat. It is disposed before a new one starts, on Reject, on
     * error, and once too many reconnects have failed.
     */
    private var heartbeatTask: Disposable? = null

    /**
     * Counts failed ticks that reopen the client. Once it passes 2, the next failed tick refetches
     * the experiment config instead and resets it to 0.
     */
    private var retryCount = 0

    /**
     * Incremented on every reconnect attempt and reset to 0 when a socket opens. Once it exceeds 6,
     * the heartbeat is stopped.
     */
    private var reconnectCount = 0

    /**
     * Returns early while a socket reports connected, so a repeat call during a live connection
     * does nothing. With the switch off, nothing starts.
     */
    fun start() {
        if (isSocketConnected()) {
            AppLogger.debug("正在连接")
            return
        }
        if (isTdChannelOn()) {
            AppLogger.debug("开启连接")
            // Calls open() on any current client before the timer starts. On the first start the
            // client is still null, so the first connection is made by the first tick, one heart
            // interval later, because Flowable.interval waits a full period before its first
            // emission.
            closeClient()
            startHeartbeat()
        }
    }

    /**
     * 连接 Socket
     */
    private fun connectSocket() {
        // An existing client is closed before its reference is replaced.
        if (client != null) {
            client?.close()
        }
        client = null
        // The URL is read from LiveConfig on each connect, so a changed appSocketUrl applies from
        // the next reconnect.
        client = SocketClient(LiveConfig.appSocketUrl)
        client?.setListener(object : SocketClient.SocketListener {
            override fun onOpen() {
                AppLogger.debug("onConnect")
                // A successful open clears the count that stops the heartbeat, and a Ping goes out
                // at once instead of waiting for the next tick.
                reconnectCount = 0
                buildPingMessage()
            }

            override fun onTextMessage(text: String?) {
                AppLogger.debug("message:" + text)
            }

            override fun onMessage(message: TChannelMessage?) {
                AppLogger.debug("message:" + message?.eventType)
                if (message != null) {
                    AppLogger.debug("message1:" + message.eventType)
                    // Api payloads are decoded as UTF-8 and only logged; Pong and Push messages
                    // are also only logged.
                    if (message.eventType === EventTypeEnum.Api) {
                        val text = String(message.data, charset("UTF-8"))
                        AppLogger.debug("str:" + text)
                    } else if (message.eventType === EventTypeEnum.Reject) {
                        AppLogger.debug("服务端拒绝接收，断开连接")
                        // Reject closes the client and stops the timer without restarting it, so
                        // the connection stays down until start() is called again.
                        client?.close()
                        AutoDisposeUtils.dispose(heartbeatTask)
                    } else if (message.eventType === EventTypeEnum.Ping) {
                        AppLogger.debug("收到Ping消息")
                        buildPongMessage()
                    } else if (message.eventType === EventTypeEnum.Pong) {
                        AppLogger.debug("收到Pong消息")
                    } else if (message.eventType === EventTypeEnum.Push) {
                        AppLogger.debug("收到Push消息")
                    }
                }
            }

            override fun onError() {
                AppLogger.debug("onError,发生异常立即重连")
                client?.close()
                AutoDisposeUtils.dispose(heartbeatTask)
                // If isSocketConnected() now reports false and the switch is still on, start()
                // schedules a fresh heartbeat. With the switch off, nothing reconnects.
                start()
            }
        })
    }

    /**
     * Calls open() on the current client; does nothing while client is null.
     */
    private fun closeClient() {
        client?.open()
    }

    private fun startHeartbeat() {
        // Disposing first keeps at most one timer running, even when start() is reached again from
        // onError.
        AutoDisposeUtils.dispose(heartbeatTask)
        // 开启循环
        val heartTime = getHeartTime()
        var heartTimeText = "$heartTime" + "s"
        AppLogger.debug("Socket 心跳时间:$heartTimeText")
        // A heart time of 25 gives a tick every 25000 ms. onBackpressureLatest keeps only the
        // newest tick if a handler runs long.
        heartbeatTask = Flowable.interval(
            heartTime * 1000, TimeUnit.MILLISECONDS
        ).onBackpressureLatest().subscribe {
            if (isSocketConnected()) {
                buildPingMessage()
            } else {
                // A fresh client replaces the old one on every tick that finds no connection; the
                // checks below inspect that new client's socket.
                connectSocket()
                client?.let { socketClient ->
                    val webSocket = socketClient.webSocket
                    if (webSocket != null && webSocket.isConnected() == false) {
                        AppLogger.debug("重新连接：Socket 开始重连")
                        // Trace from zero with every tick failing: ticks 1–3 raise retryCount to 3
                        // and reopen the client, and tick 4 refetches the config and resets
                        // retryCount. Ticks 5–7 reopen again, then tick 8 sees reconnectCount 7,
                        // reports the exception and stops the timer. An onOpen in between resets
                        // reconnectCount to 0.
                        if (reconnectCount > 6) {
                            CrashReport.postCatchedException(Throwable("Socket 重连次数超限，断开重连"))
                            socketClient.close()
                            AutoDisposeUtils.dispose(heartbeatTask)
                        } else if (retryCount > 2) {
                            fetchExperimentConfigRequest()
                            retryCount = 0
                        } else {
                            retryCount++
                            closeClient()
                        }
                        reconnectCount++
                    } else {
                        AppLogger.debug("重新连接：Socket 还在正常连接")
                    }
                }
            }
        }
    }

    /**
     * 请求 ab test 接口
     */
    private fun fetchExperimentConfigRequest() {
        // No loader view is passed. The result is only used to reopen the client when
        // tchannelSwitch.is_on is 1, and a failure is only logged.
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().experimentConfig,
            object : SimpleResponseCallback<ExperimentConfigModel>() {
                override fun onSuccess(experimentConfigModel: ExperimentConfigModel?, info: ResponseCallback.ResponseInfo?) {
                    if (experimentConfigModel == null) {
                        return
                    }
                    AppLogger.debug("experimentConfigModel:$experimentConfigModel")
                    val tchannelSwitch = experimentConfigModel.tchannelSwitch
                    tchannelSwitch?.let {
                        if (it.is_on == 1) {
                            closeClient()
                        }
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    AppLogger.debug("getExperimentConfig error:$message")
                }
            })
    }

    /**
     * 构建Ping消息
     */
    private fun buildPingMessage() {
        // Ping and Pong are built the same way and differ only in eventType: version 1, a one-way
        // request, Fastjson serialization and an empty payload. The device id is the Android ID,
        // and the request id is the current time in milliseconds.
        val message = TChannelMessage()
        message.setVersion(1)
        message.isTwoWay = false
        message.isRequest = true
        message.eventType = EventTypeEnum.Ping
        message.serializationType = SerializationTypeEnum.Fastjson
        message.deviceId = DeviceInfo.getAndroidId(GlobalApplication.getAppContext())
        message.setRequestId(System.currentTimeMillis())
        // isAppBack equal to 1 marks the app as in the background; any other value is reported as
        // foreground.
        if (GlobalApplication.isAppBack == 1) {
            message.status = ResponseStatusEnum.BACK
        } else {
            message.status = ResponseStatusEnum.FRONT
        }
        message.data = ByteArray(0)
        val bytes = MessageCodec.encode(message)
        // Without a webSocket, the encoded message is dropped without any log.
        if (client?.webSocket != null) {
            client?.webSocket?.sendBinary(bytes)
        }
    }

    /**
     * 构建Pong消息
     */
    private fun buildPongMessage() {
        // Sent in reply to each server Ping; afterwards it logs whether FRONT was sent and which
        // device id was used.
        val message = TChannelMessage()
        message.setVersion(1)
        message.isTwoWay = false
        message.isRequest = true
        message.eventType = EventTypeEnum.Pong
        message.serializationType = SerializationTypeEnum.Fastjson
        message.deviceId = DeviceInfo.getAndroidId(GlobalApplication.getAppContext())
        message.setRequestId(System.currentTimeMillis())
        if (GlobalApplication.isAppBack == 1) {
            message.status = ResponseStatusEnum.BACK
        } else {
            message.status = ResponseStatusEnum.FRONT
        }
        message.data = ByteArray(0)
        val bytes = MessageCodec.encode(message)
        if (client?.webSocket != null) {
            client?.webSocket?.sendBinary(bytes)
        }
        AppLogger.debug("发送Pong 是否在前台运行:" + (message.status === ResponseStatusEnum.FRONT) + "  设备id:" + message.deviceId)
    }

    /**
     * Socket 是否连接
     */
    private fun isSocketConnected(): Boolean {
        // True only when a client exists, it has a webSocket and that socket reports connected; a
        // null at any step gives false.
        return client != null && client?.webSocket != null && client?.webSocket?.isConnected() == true
    }

    /**
     * TD 长连接开关
     */
    private fun isTdChannelOn(): Boolean {
        // Only td_channel.is_on equal to 1 turns the channel on; a missing config or switch gives
        // false.
        val config = ExperimentConfigStore.getConfig()
        return if (config != null && config.td_channel != null && config.td_channel?.is_on == 1) {
            true
        } else {
            false
        }
    }

    /**
     * 心跳间隔（秒），未配置、超出范围或读取异常时为 25 秒
     */
    private fun getHeartTime(): Long {
        try {
            val config = ExperimentConfigStore.getConfig()
            val heartTime = config?.td_channel?.heart_time
            if (heartTime != null) {
                // The accepted range is 10 to 59 seconds: 30 stays 30, while 5 or 60 fall back to
                // 25.
                if (heartTime < 10 || heartTime >= 60) {
                    return 25
                }
                return heartTime.toLong()
            }
        }catch (e: Exception){

        }
        // Reached when the config, td_channel or heart_time is null, or when reading them throws.
        return 25
    }
}
