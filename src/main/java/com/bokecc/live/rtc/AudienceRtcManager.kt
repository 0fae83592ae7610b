/*
 * Runs the audience side of an Agora live session: it creates the engine, configures video and
 * audio, binds a custom renderer to a GL texture view, joins a channel and tears everything down
 * again. initEngine must run before the setup methods and joinChannel, and bindView must run
 * before joinChannel, which does nothing without a renderer. Frames the renderer produces are
 * pushed into the engine as external video frames. Engine callbacks for a departed remote user or
 * a left channel post release to mainHandler, and release nulls the renderer so later calls skip
 * teardown.
 */
package com.bokecc.live.rtc

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.live.rtc.render.CustomizedRenderer
import com.bokecc.live.view.GLTextureView
import com.tencent.bugly.crashreport.CrashReport
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.AgoraVideoFrame
import io.agora.rtc.video.VideoEncoderConfiguration
import java.nio.ByteBuffer

class AudienceRtcManager(private val activity: Activity) {

    companion object

    /**
     * Only gates the per-frame debug log in the frame callback.
     */
    private var logEnabled = false

    // agora
    private lateinit var rtcEngine: RtcEngine

    // observer
    private var localUid: Int = 0
    /**
     * Set by bindView and cleared by release; joinChannel and release test it for null, so it also
     * marks whether a session is live.
     */
    private var renderer: CustomizedRenderer? = null

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so posts land on
     * whichever thread built this manager.
     */
    private val mainHandler = Handler()

    private val baseCode = 22
    private val errorCode = baseCode + 1

    /**
     * Both default to no-ops, so callers that never set them need no null checks; onStop runs
     * inside release before the channel is left.
     */
    private var onStart: () -> Unit = {}
    private var onStop: () -> Unit = {}

    fun getOnStart(): () -> Unit {
        return onStart
    }

    fun setOnStart(callback: () -> Unit) {
        this.onStart = callback
    }

    fun setOnStop(callback: () -> Unit) {
        this.onStop = callback
    }

    private val eventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            localUid = uid

            // All four volume levels are set to 100 once the join succeeds.
            rtcEngine.adjustPlaybackSignalVolume(100)
            rtcEngine.adjustRecordingSignalVolume(100)
            rtcEngine.adjustAudioMixingPublishVolume(100)
            rtcEngine.adjustAudioMixingPlayoutVolume(100)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // The remote user leaving ends the whole session, with teardown posted to the handler
            // thread.
            mainHandler.post { releaseOnMain() }
            renderer?.enableRemoteObserver(false)
            renderer?.stopRemoteReceive()
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            renderer?.startRemoteReceive()
            val userInfo = UserInfo().apply { this.uid = uid }
        }

        override fun onLeaveChannel(stats: RtcStats) {
            super.onLeaveChannel(stats)
            mainHandler.post { release() }
        }

        override fun onError(err: Int) {
            super.onError(err)
            AppComponents.log.logKeyValues(
                "live_rtc_error",
                "role", 1,
                "code", err
            )
        }
    }

    fun initEngine() {
        try {
            // Creation failures are caught and logged, leaving rtcEngine uninitialized;
            // isEngineReady later detects that.
            rtcEngine = RtcEngine.create(
                activity,
                activity.getString(R.string.agora_app_id),
                eventHandler
            )
            rtcEngine.setLogFile(AppLogger.logDir + "/app_rtc.log")
            rtcEngine.setLogFilter(2063)
            rtcEngine.setLogFileSize(10240)
        } catch (e: Exception) {
            Log.e("AudienceRTCScreen", Log.getStackTraceString(e))
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Does nothing until bindView has created a renderer; a layout value other than 1, 2 or 3
     * changes only the filter mode and level.
     */
    fun applyLayout(layout: Int) {
        renderer?.apply {
            setFilterMode(1)
            setFilterLevel(1)
            when (layout) {
                3 -> {
                    setFilterStrength(1.0f)
                    // Main view occupying whole area, pip being a small floating window
                    setMainRegion(0.0f, 0.0f, 1.0f, 1.0f) // use normalized value to describe region
                    setPipRegion(0.0f, 0.15f, 0.35f, 0.3f)
                }
                2 -> {
                    setFilterStrength(0.0f)
                    // Main view occupying small area, pip being large occupying the whole screen
                    setMainRegion(0.65f, 0.15f, 0.35f, 0.3f)
                    setPipRegion(0.0f, 0.0f, 1.0f, 1.0f)
                }
                1 -> {
                    setFilterStrength(1.0f)
                    // Divide the whole window into two halves
                    setMainRegion(0.5f, 0.15f, 0.5f, 0.5f)
                    setPipRegion(0.0f, 0.15f, 0.5f, 0.5f)
                }
            }
        }
    }

    /**
     * Requires initEngine first; the external video source is only enabled when texture encoding
     * is supported.
     */
    fun setupVideo() {
        rtcEngine.enableVideo()
        if (rtcEngine.isTextureEncodeSupported) {
            rtcEngine.setExternalVideoSource(true, true, true)
        }
        rtcEngine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_840x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }

    /**
     * Recording and playback frames both use 48000 Hz, one channel and 1024 samples per call.
     */
    fun setupAudio() {
        rtcEngine.enableAudio()
        rtcEngine.setChannelProfile(0)
        rtcEngine.setRecordingAudioFrameParameters(
            48000,
            1,
            0,
            1024
        )
        rtcEngine.setPlaybackAudioFrameParameters(
            48000,
            1,
            0,
            1024
        )
        rtcEngine.setAudioProfile(
            2,
            3
        )
    }

    /**
     * Must precede joinChannel; onStart is posted to the handler thread, while a camera error
     * calls release directly.
     */
    fun bindView(renderContainer: GLTextureView) {
        renderer = CustomizedRenderer(renderContainer).apply {
            onRemoteReset = {
                mainHandler.post { onStart() }
            }
            onCameraError = { release() }
        }
        renderer?.setFrameCallback(object : CustomizedRenderer.FrameCallback {
            // Each frame is stamped with wall-clock milliseconds and takes buffer.array(), so the
            // buffer must be array-backed or array() throws.
            override fun onFrameReady(buffer: ByteBuffer, rotation: Int, stride: Int, height: Int) {
                val videoFrame = AgoraVideoFrame().apply {
                    format = 4
                    timeStamp = System.currentTimeMillis()
                    this.stride = stride
                    this.height = height
                    syncMode = true
                    this.rotation = rotation
                    if (buffer != null) {
                        buf = buffer.array()
                    }
                }
                val ret = rtcEngine.pushExternalVideoFrame(videoFrame)
                if (logEnabled) Log.d(
                    "CostomRtcRender",
                    "onFrameAvailable  " + rotation + " " + stride + " " + height + " " + ret
                )
            }

        })
        renderer?.setEglContextListener(EglContextReceiver())
    }

    fun joinChannel(token: String, channelName: String, uid1: Int) {
        // Returns silently when the engine or the renderer is missing, so a call made too early
        // does not join.
        if (!isEngineReady()) return
        if (renderer != null) {
            renderer!!.enableRemoteObserver(true)
            rtcEngine.enableDualStreamMode(false)
            rtcEngine.setRemoteVideoStreamType(
                uid1,
                0
            )

            rtcEngine.joinChannel(token, channelName, null, uid1)
            renderer?.startRemoteReceive()
        }
    }

    private fun isEngineReady(): Boolean {
        if (!::rtcEngine.isInitialized) {
            // The missing engine is reported to crash reporting as a caught exception rather than
            // thrown.
            CrashReport.postCatchedException(Exception("initializeAgoraEngine error, rtc engine is not ready"))
            return false
        }
        return true
    }

    /**
     * Order matters: receiving stops and onStop fires, then the channel is left, the engine
     * singleton is destroyed, and finally the renderer; initEngine is needed again before
     * rejoining.
     */
    fun release() {
        if (renderer != null) {
            renderer?.stopRemoteReceive()
            renderer?.enableRemoteObserver(false)

            onStop()

            rtcEngine.leaveChannel()
            RtcEngine.destroy()

            renderer?.destroy()
            renderer = null
        }
    }

    private fun releaseOnMain() {
        release()
    }
}
