package com.bokecc.live.push

import android.content.Context
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

/**
 * The anchor's Agora connection for a co-host call. SDK callbacks are passed on to the event handler as
 * (what, args) on the SDK thread: USER_JOINED (uid), ERROR (code), USER_OFFLINE (uid, reason), LEAVE_CHANNEL.
 */
class RtcClient(context: Context, appId: String) {

    interface EventHandler {
        fun onEvent(what: Int, args: Array<Any>)
    }

    companion object {
        const val JOIN_SUCCESS = 3
        const val USER_JOINED = 4
        const val ERROR = 5
        const val USER_OFFLINE = 6
        const val LEAVE_CHANNEL = 7
    }

    var eventHandler: EventHandler? = null

    @Volatile
    var isInChannel = false
        private set

    @Volatile
    var remoteUid = 0
        private set

    private val sdkHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            eventHandler?.onEvent(JOIN_SUCCESS, arrayOf(channel ?: "", uid))
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            remoteUid = uid
            eventHandler?.onEvent(USER_JOINED, arrayOf(uid))
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            remoteUid = 0
            eventHandler?.onEvent(USER_OFFLINE, arrayOf(uid, reason))
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            eventHandler?.onEvent(LEAVE_CHANNEL, arrayOf())
        }

        override fun onError(err: Int) {
            eventHandler?.onEvent(ERROR, arrayOf(err))
        }
    }

    /**
     * Null when the RTC library could not be loaded (it is downloaded at run time).
     */
    private val rtcEngine: RtcEngine? = try {
        RtcEngine.create(context.applicationContext, appId, sdkHandler)
    } catch (e: Throwable) {
        null
    }

    fun getRtcEngine(): RtcEngine? = rtcEngine

    /**
     * Joins as broadcaster; false when there is no engine or the SDK refuses the join.
     */
    fun joinChannel(channel: String, token: String, uid: Int): Boolean {
        val engine = rtcEngine ?: return false
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        engine.enableVideo()
        isInChannel = engine.joinChannel(token, channel, "", uid) == 0
        return isInChannel
    }

    fun leaveChannel() {
        if (isInChannel) {
            isInChannel = false
            remoteUid = 0
            rtcEngine?.leaveChannel()
        }
    }

    fun release() {
        leaveChannel()
        if (rtcEngine != null) {
            RtcEngine.destroy()
        }
    }
}
