package com.bokecc.live.push.preview

import android.content.Context
import com.bokecc.dance.R
import com.bokecc.live.push.RtcClient
import com.ksyun.media.streamer.kit.KSYStreamer

/**
 * The KSY push streamer with an Agora co-host call: the RTC client is made when a call starts, and the layout of
 * the anchor (main) and guest (sub) pictures in the pushed frame is kept here.
 */
class RtcStreamer(context: Context) : KSYStreamer(context) {

    private var rtcClient: RtcClient? = null
    private var eventHandler: RtcClient.EventHandler? = null

    // 1 = the local camera is the main picture, 2 = the remote guest is.
    var mainScreen = 1
        private set
    var pushMainScreen = 1
        private set
    val mainScreenRect = floatArrayOf(0f, 0f, 1f, 1f)
    val subScreenRect = floatArrayOf(0f, 0f, 0f, 0f)
    var subScreenMode = 0
        private set

    fun getRtcClient(): RtcClient? = rtcClient

    fun setEventHandler(handler: RtcClient.EventHandler) {
        eventHandler = handler
        rtcClient?.eventHandler = handler
    }

    fun startRtc(channel: String, token: String, uid: Int) {
        val client = rtcClient ?: RtcClient(mContext, mContext.getString(R.string.agora_app_id)).also { rtcClient = it }
        client.eventHandler = eventHandler
        client.joinChannel(channel, token, uid)
    }

    fun isInChannel(): Boolean = rtcClient?.isInChannel == true

    fun isRemoteUserJoined(): Boolean = (rtcClient?.remoteUid ?: 0) != 0

    fun leaveChannel() {
        rtcClient?.leaveChannel()
    }

    fun setMainScreen(screen: Int) {
        mainScreen = screen
    }

    fun setPushMainScreen(screen: Int) {
        pushMainScreen = screen
    }

    fun setMainScreenRect(x: Float, y: Float, w: Float, h: Float) {
        mainScreenRect[0] = x; mainScreenRect[1] = y; mainScreenRect[2] = w; mainScreenRect[3] = h
    }

    fun setSubScreenRect(x: Float, y: Float, w: Float, h: Float, mode: Int) {
        subScreenRect[0] = x; subScreenRect[1] = y; subScreenRect[2] = w; subScreenRect[3] = h
        subScreenMode = mode
    }

    override fun release() {
        rtcClient?.release()
        rtcClient = null
        super.release()
    }
}
