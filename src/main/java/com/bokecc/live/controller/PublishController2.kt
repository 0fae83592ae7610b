/*
 * Runs a camera live push through the recorder SDK: capture, software encoding, RTMP output, logo
 * watermark, courseware overlay, beauty filters and RTC co-hosting. initStreamer creates the one
 * SDK instance and registers info and error listeners that drive the push state. Most other
 * methods call that lateinit instance directly, so they need initStreamer first; setupPreview
 * instead defers itself. Reconnection is handled here rather than by the SDK: RTMP errors start
 * reconnectTask and retryTask on mainHandler, and a stream-open message or release stops them.
 * checkLiveComponents makes sure two dynamic libraries are loaded and asks the user before
 * downloading them.
 */
package com.bokecc.live.controller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.image.ImageRequestBuilder
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.task.LogUploadTask
import com.bokecc.dance.task.TaskExecutor
import com.bokecc.live.LiveConfig
import com.bokecc.tinyvideo.model.BeautyValueModel
import com.ixdatia.datasdk.model.PushParam
import com.ixdatia.recorder.api.OnErrorListener
import com.ixdatia.recorder.api.OnInfoListener
import com.ixdatia.recorder.api.RecorderListener
import com.ixdatia.recorder.api.TDILive
import com.ixdatia.recorder.api.TDIRecorder
import com.ixdatia.recorder.api.TDIRender
import com.ixdatia.recorder.api.TDISenseProcess
import com.ixdatia.recorder.entry.TDLiveCreator
import com.ixdatia.recorder.struct.CameraType
import com.ixdatia.recorder.struct.TDLiveConfig
import com.ixdatia.recorder.struct.TDPusherType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 推流控制器：采集图像、视频编码、推流及连麦
 */

class PublishController2(
    activity: FragmentActivity,
    listener: BaseLivePushController.PushEventListener?,
    private val container: FrameLayout,
    private val isPortrait: Boolean,
) : BaseLivePushController(activity, listener) {

    /**
     * Set when setupPreview() runs before the SDK instance exists; initStreamer() replays it once the
     * instance is created.
     */
    private var liveManagerPending = false

    // 仅保证添加一次
    private var watermarkAdded = false

    /**
     * Taken from mLiveManger right after init(); setBeautyLevel and applyBeautyValues use it, so
     * calling them before initStreamer throws UninitializedPropertyAccessException.
     */
    private lateinit var senseProcess: TDISenseProcess
    /**
     * Assigned only in initStreamer; almost every override dereferences it without a check, so
     * initStreamer has to run before them.
     */
    private lateinit var mLiveManger: TDILive // 推流sdk实例对象

    /**
     * True only when the local side ended the call (stopRtc), so the "partner left" toast is
     * skipped; startRtc resets it.
     */
    private var rtcStopped = false
    /**
     * Set true when a stream opens and false on any TD_LIVE_ERROR; reconnectTask only calls
     * reconnect(0) while it is false, so an open stream is never re-dialed.
     */
    private var reconnecting = false
    /**
     * Guards scheduleReconnect so a burst of errors posts the two tasks only once per outage;
     * cleared on stream open, where it also decides whether the reconnect-success toast appears.
     */
    private var reconnectStarted = false
    /**
     * Set by retryTask when the network is up but the stream has not reopened; onPushError(1) is
     * sent then, and onPushError(2) once the next stream open arrives.
     */
    private var usingTurnSrc = false
    /**
     * Set by release(); both reconnect runnables check it and stop rescheduling.
     */
    private var destroyed = false
    private var flashMode: String? = null // 切回后置摄像头时恢复的闪光灯模式

    private var streamReady = true // 是否打开流成功
    /**
     * Posted 10 s after startRtc; a join, leave or offline message removes it, so it fires only
     * when no one joined in time, and then ends the call if it is still active.
     */
    private val rtcTimeoutTask = Runnable {
        if (mLiveManger.isRTCCalling) {
            mLiveManger.stopRTC()
            rtcViewModel.onRtcStop()
        }
    }

    /**
     * Polls every 3 s: with the network up and no open stream it asks the SDK to reconnect;
     * offline it just waits. It keeps rescheduling itself until removed by stream open, retryTask
     * or release.
     */
    private val reconnectTask = object : Runnable {
        override fun run() {
            if (destroyed) return
            if (!reconnecting && AppComponents.network.isConnected()) {
                mLiveManger.reconnect(0)
            }
            mainHandler.postDelayed(this, 3000L)
        }
    }
    /**
     * First runs 10 s after scheduleReconnect. Online: marks the turn source in use, reports
     * onPushError(1), stops the 3 s reconnect loop and repeats itself every 10 s. Offline: posts
     * PushFailedTip once and does not reschedule, while reconnectTask keeps polling.
     */
    private val retryTask = object : Runnable {
        override fun run() {
            if (destroyed) return
            if (AppComponents.network.isConnected()) {
                usingTurnSrc = true
                this@PublishController2.listener?.onPushError(1)
                mainHandler.removeCallbacks(reconnectTask)
                mainHandler.postDelayed(this, 10000L)
            } else {
                mainHandler.post(PushFailedTip)
            }
        }
    }
    /**
     * Pass-through renderer handed to the SDK, so frames go out without extra drawing here.
     */
    private val renderer: TDIRender = EmptyRenderer()

    override fun initStreamer() {
        // initStreamer runs once per controller. The instance stays initialized even after
        // release(), so a second call does nothing.
        if (::mLiveManger.isInitialized) return

        // 1. 初始化采集和编码能力
        val mLivePushParam: PushParam = LiveConfig.pushParam
        // Encode size is 960x540 unless pushParam asks for exactly 720, which gives 1280x720; the
        // preview stays 1280x720 in both cases.
        var cameraHeight = 540
        var cameraWidth = 960
        if (mLivePushParam.video_resolution == 720) {
            cameraHeight = 720
            cameraWidth = 1280
        }
        // Bitrates from pushParam are multiplied by 1000 before use, e.g. video_bitrate_max 1200
        // becomes 1,200,000; video uses the x264 software encoder at the pushParam frame rate.
        val liveConfig = TDLiveConfig.Builder() // 视频采集配置
            .setPreviewWidth(1280).setPreviewHeight(720)
            .setPreviewFps(15.0f)
            .setWidth(cameraWidth).setHeight(cameraHeight)
            .setVideoBitRate(mLivePushParam.video_bitrate_max * 1000)
            .setFrameRate(mLivePushParam.video_fps.toFloat())
            .setVideoCodecName("x264")
            .setHardEncoder(false)
            .setBitRateMode(1).setVbvRatio(1.2f)
            .setEncComplicatedLevel(2)
            .setAvDictOpts("preset,ultrafast,tune,zerolatency")
            //audio config
            .setSampleFmt(1)
            .setSampleRate(mLivePushParam.audio_sample_rate)
            .setAudioBitRate(mLivePushParam.audio_bitrate * 1000)
            .setChannels(mLivePushParam.audio_channel)
            .setChannels(2)
            .setAudioCodecName("aac")
            .build()
        // 2. 配置渲染器
        counters.height = cameraHeight
        counters.width = cameraWidth
        val surfaceView = activity.findViewById<GLSurfaceView>(R.id.surface_view)
        // 动态调整画面位置
        val croppedSize = ScreenUtils2.getScaledSize(1.7777778f.toDouble())
        val params = FrameLayout.LayoutParams(croppedSize[0], croppedSize[1])
        // Centers the scaled 16:9 view horizontally; with a 1080 px wide screen and a scaled width
        // of 1920 the margin is (1080 - 1920) / 2 = -420, so equal parts spill off each side.
        params.leftMargin = (ScreenUtils.getScreenWidth() - croppedSize[0]) / 2
        surfaceView?.layoutParams = params
        // 3. 创建推流实例
        mLiveManger = TDLiveCreator.getInstance(activity.applicationContext, 1)
        // The RTC app id comes from a string resource and is passed to the SDK in the chain below.
        val mAgoraKey = activity.getString(R.string.agora_app_id)
        val logDir = AppLogger.logDir
        // The chain sets the listeners, view, renderer, config and logging, then init() creates
        // the device; senseProcess can only be fetched after it.
        mLiveManger.setPusherType(TDPusherType.PUSHER_TYPE_JAVA_RTMP)
            .setRTCAppId(mAgoraKey)
            // 关闭sdk自动重连，由本类自行重连
            .useAutoReconnect(false)
            // 实现多个监听以监听sdk内部抛出的message事件
            .setOnInfoListener(object : OnInfoListener {
                override fun onInfo(msg: Message) {
                    when (msg.what) {
                        52 -> { // RTC_USER_JOINED
                            // msg.obj is cast unchecked to Array<Any>, so a different payload
                            // throws ClassCastException here; the first element is passed on as
                            // the user id string.
                            val obj = msg.obj as Array<Any>
                            log("onInfo: RTC_USER_JOINED,uid:${obj[0]}")
                            rtcViewModel.onUserJoined(obj[0].toString())
                            // A user joined, so the 10 s no-answer timeout must not end the call.
                            mainHandler.removeCallbacks(rtcTimeoutTask)
                        }
                        50 -> { // TD_LIVE_MSG_RTC_JOIN_CHANNEL
                            log("onInfo: TD_LIVE_MSG_RTC_JOIN_CHANNEL")
                        }
                        54 -> { // TD_LIVE_MSG_RTC_CONNECTION_LOST
                            log("onInfo:  TD_LIVE_MSG_RTC_CONNECTION_LOST")
                        }
                        51, 53 -> { // TD_LIVE_MSG_RTC_LEAVE_CHANNEL, TD_LIVE_MSG_RTC_USER_OFFLINE
                            log("onInfo: TD_LIVE_MSG_RTC_LEAVE_CHANNEL || TD_LIVE_MSG_RTC_USER_OFFLINE - ${msg.what}")
                            if (!rtcStopped)
                                ToastUtil.getInstance().showToast4("舞友退出连线啦，重新启动一轮吧～", 1)
                            // stopRTC and onRtcStopped run for both leave and offline messages,
                            // even when stopRtc already ended the call locally.
                            mLiveManger.stopRTC()
                            onRtcStopped.invoke()
                            // Clears the no-answer timeout so it cannot fire after the call ended.
                            mainHandler.removeCallbacks(rtcTimeoutTask)
                        }
                        4 -> { // TD_LIVE_MSG_FRAME_SEND_SLOW
                            // The reported map holds code (always 4 here) and msg (arg1); delay is
                            // added only when networkStats and its hosts are non-null.
                            val infoMap = mutableMapOf<String, Any>("code" to msg.what, "msg" to msg.arg1)
                            networkStats?.getHosts()?.let { infoMap.put("delay", it) }
                            AppComponents.log.logMap("live_push_slow", infoMap)
                            log("onInfo: TD_LIVE_MSG_FRAME_SEND_SLOW -- $infoMap")
                        }
                        1 -> log("onInfo: TD_LIVE_MSG_CONNECTING")
                        2 -> log("onInfo: TD_LIVE_MSG_CONNECT_SUCCESS")
                        3 -> { // TD_LIVE_MSG_OPEN_STREAM_SUCCESS
                            log("onInfo: TD_LIVE_MSG_OPEN_STREAM_SUCCESS")
                            // Stream opened: the success toast appears only if a reconnect cycle
                            // was running, and onPushError(2) only if retryTask had switched to
                            // the turn source.
                            if (reconnectStarted) {
                                ToastUtil.getInstance().showToast4("重连成功！", Toast.LENGTH_SHORT)
                            }
                            if (usingTurnSrc) {
                                listener?.onPushError(2)
                            }
                            // Both loops are removed and their flags cleared, so the next error
                            // can start a fresh scheduleReconnect.
                            mainHandler.removeCallbacks(reconnectTask)
                            mainHandler.removeCallbacks(retryTask)
                            usingTurnSrc = false
                            reconnectStarted = false
                            listener?.let { chainOp ->
                                isMirrorEnabled = true
                                chainOp.onPushStart()
                            }
                            streamReady = true
                            // Marks the stream open; reconnectTask skips reconnect until an error
                            // clears it.
                            reconnecting = true
                        }
                        else -> {
                        }
                    }
                }
            })
            .setOnErrorListener(object : OnErrorListener {
                override fun onError(msg: Message) {
                    when (msg.what) {
                        1 -> { // TD_LIVE_ERROR
                            // Any TD_LIVE_ERROR marks the stream as down so reconnectTask may
                            // reconnect.
                            reconnecting = false
                            when (msg.arg1) {
                                -999, -996 -> { // TD_LIVE_ERROR_RTMP_CONNECT, TD_LIVE_ERROR_RTMP_PUSH
                                    log("onError: TD_LIVE_ERROR_RTMP_PUSH | TD_LIVE_ERROR_RTMP_CONNECT: ${msg.obj} -- hasTurnSrc - $usingTurnSrc")
                                    scheduleReconnect()
                                    listener?.onCameraReady()
                                }
                                -997 -> { // TD_LIVE_ERROR_RTMP_SETUP_URL
                                    // A bad URL takes the same recoverable path as connect and
                                    // push failures.
                                    AppLogger.info("PublishController", "initStreamingEnv: TD_LIVE_ERROR_RTMP_SETUP_URL --")
                                    scheduleReconnect()
                                    listener?.onCameraReady()
                                }
                                else -> {
                                    // Any other TD_LIVE_ERROR code is fatal: a toast, onPushStop,
                                    // and a break report with the code and message text.
                                    log("onError: TD_LIVE_ERROR: $msg")
                                    ToastUtil.getInstance().showLongToast("直播发生错误，请重试")
                                    listener?.onPushStop()
                                    reportPushBreak(msg.arg1, msg.toString())
                                }
                            }
                        }
                        3 -> { // TD_LIVE_ERROR_TYPE_RTC
                            // RTC errors only end the co-host call; the RTMP push is not stopped
                            // here.
                            log("onError: TD_LIVE_ERROR_TYPE_RTC")
                            mLiveManger.stopRTC()
                            rtcViewModel.onRtcStop()
                        }
                        else -> {
                            // Unknown error types are handled as fatal, the same as unlisted
                            // TD_LIVE_ERROR codes.
                            log("onError: $msg")
                            ToastUtil.getInstance().showLongToast("直播发生错误，请重试")
                            listener?.onPushStop()
                            reportPushBreak(msg.arg1, msg.toString())
                        }
                    }
                }
            })
            .setGlSurfaceView(surfaceView)
            .setRenderer(renderer)
            .setConfig(liveConfig)
            .setThinBodyValue(0f)
            .enableZoom(true)
            .setExposureCompensation(0)
            .setIsFlipFrontOutVideo(true)
            .setLogFile(logDir + "/push_td_${System.currentTimeMillis()}.txt") // 设置sdk的日志文件
            .setLogFileSize(1024L * 1024L * 10L, 3) // 设置sdk的日志文件大小
            .setLogConsoleFilter(0) // 设置控制台输出的log等级
            .setLogFileFilter(0) // 设置文件输出的log等级
            .setFocusCallback(EmptyFocusCallback())
            .setRecorderListener(object : RecorderListener {
                override fun onFinish(recorder: TDIRecorder?, path: String?) {
                }

                override fun onFailed(recorder: TDIRecorder?, code: Int, reason: String?) {
                }

                override fun onInit(recorder: TDIRecorder?) {
                    AppLogger.warn("PublishController", "onInit:")
                    // The GL view becomes visible only once the recorder reports init.
                    surfaceView.visibility = View.VISIBLE
                }

                override fun onDestroy(recorder: TDIRecorder?) {
                    AppLogger.warn("PublishController", "onDestroy:")
                }

                override fun onDrawReady(recorder: TDIRecorder) {
                    AppLogger.warn("PublishController", "onDrawReady:")
                    mLiveManger.setFocusMode("continuous-video")
                }

                override fun onSwitchCamera(cameraId: Int) {
                    AppLogger.info("PublishController", "onSwitchCamera: $cameraId")
                    // The back camera restores the saved flashMode only when it is non-null; a
                    // refused mode on either camera is only logged and nothing retries.
                    if (cameraId == CameraType.BACK.type) {
                        if (flashMode != null && !mLiveManger.setFlashMode(flashMode)) {
                            Log.e("PublishController", "switchCamera: set flash mode :$flashMode failed!")
                        }
                    } else if (cameraId == CameraType.FRONT.type) {
                        // 前置摄像头关闭闪光灯
                        if (!mLiveManger.setFlashMode("off")) {
                            Log.e("PublishController", "switchCamera: set flash mode :off failed!")
                        }
                    }
                    AppLogger.warn("PublishController", "onSwitchCamera: mLiveManger.getFlashMode()=${mLiveManger.flashMode}")
                }

                override fun onStartRecorded(recorder: TDIRecorder?) {
                    AppLogger.warn("PublishController", "zh_debug, onStartRecorded:")
                }

                override fun onComplete(recorder: TDIRecorder?, fileSize: Long, path: String?) {
                }

                override fun onProgress(recorder: TDIRecorder?, duration: Long) {
                }

                override fun onMaxDuration(recorder: TDIRecorder?) {
                }

                override fun onPictureBack(recorder: TDIRecorder?, bitmap: Bitmap?) {
                }

                override fun onPictureDataBack(recorder: TDIRecorder?, data: ByteArray?) {
                }

                override fun onPreviewFrame(recorder: TDIRecorder?, data: ByteArray?, camera: Camera?) {
                }

                override fun onVideoConcatStart() {
                }

                override fun onVideoConcatEnd(result: Int) {
                }

                override fun onVideoEncoderPrepared() {
                    AppLogger.warn("PublishController", "zh_debug, onVideoEncoderPrepared:")
                }
            })
            .setPerformanceListener(EmptyPerformanceListener())
            .setDrawTextureListener(EmptyDrawTextureListener())
            .init() // 设备初始化
        // 初始化美颜效果
        senseProcess = mLiveManger.getSenseProcess()
        // Beautify is switched on at setup; later setBeautyParam calls change its strength through
        // the same senseProcess.
        senseProcess.enableBeautify(true)

        // 实例创建前请求过的水印在此补上
        if (liveManagerPending) {
            // Replays a setupPreview that arrived before the instance existed; the watermarkAdded
            // guard keeps it to one run.
            setupPreview()
        }
    }

    private fun log(msg: String) {
        AppLogger.info("PublishController", msg)
    }

    /**
     * Deferred until initStreamer when the instance is missing, and a no-op after the first
     * successful run.
     */
    override fun setupPreview() {
        if (!this::mLiveManger.isInitialized) {
            liveManagerPending = true
            return
        }
        // 添加水印
        if (watermarkAdded) return
        // Decodes the logo from a raw resource; use closes the stream afterwards.
        val logoBitmap = activity.resources.openRawResource(R.raw.ic_live_logo).use {
            BitmapFactory.decodeStream(it)
        }
        //更新水印图片
        mLiveManger.updateWatermark(logoBitmap)
        // 打开水印显示
        mLiveManger.enableWatermark(true)
        // 按 750x1334 的画面计算水印的位置和大小
        val scaleX = logoBitmap.width / 750.0f
        val scaleY = logoBitmap.height / 1334.0f
        // Scale is the logo size relative to a 750x1334 frame, e.g. a 150x60 logo gives 0.2 by
        // about 0.045; the position values are fixed.
        mLiveManger.setWatermarkScreenRect(0.083333336f, 0.20989506f, scaleX, scaleY)
        // 设置水印渲染模式
        mLiveManger.setWatermarkFillMode(0)
        // Set only after all SDK calls returned, so an exception earlier leaves the next
        // setupPreview free to try again.
        watermarkAdded = true
    }

    override fun setExposure(progress: Int) {
        // progress is divided by 100, e.g. 50 becomes 0.5.
        val scaleVal = progress.toFloat() / 100
        mLiveManger.setExposureCompensation(exposureToValue(scaleVal))
    }

    private fun exposureToValue(scale: Float): Int {
        val max: Int = mLiveManger.maxExposureCompensation
        val min: Int = mLiveManger.minExposureCompensation
        // Linear map into [min, max], then halved: with min -12 and max 12, scale 0.5 gives (12 -
        // 12) / 2 = 0 and scale 1 gives (24 - 12) / 2 = 6, so results span min/2 to max/2.
        return ((scale * (max - min) + min) / 2).toInt()
    }

    override fun stopRtc() {
        // Set before stopRTC so a leave message that follows finds it and skips the partner-left
        // toast.
        rtcStopped = true
        mLiveManger.stopRTC()
        onRtcStopped.invoke()
    }

    override fun stopStream() {
        // Does nothing unless the SDK reports it is live; any RTC call is stopped before the push.
        if (mLiveManger.isLiving) {
            mLiveManger.stopRTC()
            mLiveManger.stopLive()
        }
    }

    override fun startPreview() {
    }

    override fun onStop() {
    }

    override fun setThinLevel(state: Int) {
        mLiveManger.setThinBodyValue(BeautyValueModel.caculateThinBodyByProgress(state))
    }

    override fun startStream(rtmpAddress: String) {
        log("startStreaming rtmpAddress is  $rtmpAddress")
        mLiveManger.setOutputUrl(rtmpAddress)
        mLiveManger.prepare(-1)
        mLiveManger.startLive()
    }

    override fun setWatermark(coursewareUrl: String?) {
        // A null or empty URL only hides the courseware; otherwise the overlay is set up after the
        // image loads asynchronously, so it appears some time after this call returns.
        if (coursewareUrl.isNullOrEmpty()) {
            mLiveManger.enableCourseware(false)
            return
        }
        // 加载课件图片
        ImageLoader.loadRoundHead(null, TextFormatUtils.addApiHost(coursewareUrl))
            .into(object : ImageRequestBuilder.ImageLoadCallback {
                override fun onResourceReady(bitmap: Bitmap?) {
                    // A null bitmap leaves the current courseware state untouched.
                    bitmap?.let {
                        val cw = Bitmap.createBitmap(it)
                        // 更新课件
                        mLiveManger.updateCourseware(cw)
                        // 打开课件显示
                        mLiveManger.enableCourseware(true)
                        // 课件在主画面中的位置
                        mLiveManger.setCoursewareMainScreenRect(
                            0.7f,
                            0.65f,
                            0.25f,
                            0.21f
                        )
                        // 按 16:9 的画面保持课件宽高比并居中
                        var scaleX = 1.0f
                        // scaleY is the image aspect ratio relative to 16:9. A 1000x1000 image
                        // gives 0.5625, so it fills the width and is centred vertically at originY
                        // 0.21875; a 500x2000 image gives 2.25, so scaleX becomes about 0.444,
                        // originX about 0.278 and scaleY 1.
                        var scaleY = it.height.toFloat() / it.width / 1.7777778f
                        val originX: Float
                        val originY: Float
                        if (scaleY > 1) {
                            scaleX = 1.0f / scaleY
                            originX = (1.0f - scaleX) / 2
                            originY = 0.0f
                            scaleY = 1.0f
                        } else {
                            originY = if (scaleY > 1) 0.0f else (1.0f - scaleY) / 2
                            originX = 0.0f
                        }
                        mLiveManger.setCoursewareSubScreenRect(
                            originX,
                            originY,
                            scaleX,
                            scaleY
                        )
                        mLiveManger.setCoursewareSubScreenAlpha(0.0f) // 子画面完全透明
                        mLiveManger.setCoursewareMainFillMode(1)
                        mLiveManger.setCoursewareSubFillMode(0)
                    }
                }
            })

    }

    override fun switchCamera() {
        mLiveManger.switchCamera()
    }

    override fun setPreviewMirror(muted: Boolean) {
    }

    override fun release() {
        // stopStream runs while the instance still exists; then every pending mainHandler task,
        // including both reconnect loops and the RTC timeout, is dropped before the SDK instance
        // is destroyed and logs are uploaded.
        stopStream()
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        TDLiveCreator.destroyInstance()
        TaskExecutor.executeTask(LogUploadTask(69905))
    }

    override fun onPause() {
        mLiveManger.onPause()
    }

    override fun onResume() {
        mLiveManger.onResume()
    }

    private fun scheduleReconnect() {
        // Runs once per outage: the first reconnect attempt comes after 1 s, then every 3 s, while
        // retryTask checks at 10 s; an error at t=0 gives attempts near 1, 4 and 7 s and the
        // turn-source switch at 10 s if the network is up.
        if (reconnectStarted) return
        reconnectStarted = true
        mainHandler.removeCallbacks(reconnectTask)
        mainHandler.removeCallbacks(retryTask)
        mainHandler.postDelayed(reconnectTask, 1000L)
        mainHandler.postDelayed(retryTask, 10000L)
    }

    override fun isRtcRunning(): Boolean {
        return mLiveManger.isRTCCalling
    }

    override fun setBeautyLevel(effectType: Int, progress: Float) {
        // Face models are set only when both cached files exist, each named by the MD5 of its
        // download URL plus .model; the beauty parameter is applied either way, and the check
        // repeats on every call.
        if (FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model")
            && FileUtils2.isPathExisting(
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"
            )
        ) {
            senseProcess.setFaceDetectModelPath(
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model",
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"
            )
        }
        senseProcess.setBeautyParam(effectType, progress)
    }

    override fun applyBeautyValues(model: BeautyValueModel) {
        if (FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model")
            && FileUtils2.isPathExisting(
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"
            )
        ) {
            senseProcess.setFaceDetectModelPath(
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model",
                FileUtils2.getModelDir() + Md5Utils.md5("https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"
            )
        }
        // Model exposure is scaled by 100 for setExposure, e.g. 0.3 becomes 30 and then 0.3 again
        // inside it.
        setExposure((model.exposure * 100).toInt())
        // Each model field goes to a fixed effect id; changing an id sends the value to a
        // different effect.
        senseProcess.setBeautyParam(4, model.whiten)
        senseProcess.setBeautyParam(1, model.redden)
        senseProcess.setBeautyParam(3, model.smooth)
        senseProcess.setBeautyParam(5, model.largeEye)
        senseProcess.setBeautyParam(6, model.thinFace)
        senseProcess.setBeautyParam(7, model.smallFace)
        senseProcess.setBeautyParam(10, model.dehighlit)
        senseProcess.setBeautyParam(11, model.narrowFace)
    }

    override fun startRtc(channelId: String, pushUrl: String) {
        // The 10 s no-answer timeout is posted before the call starts, and only a join, leave or
        // offline message removes it.
        mainHandler.postDelayed(rtcTimeoutTask, 10000L)
        // Mobile strings that are not digits or do not fit in an Int become 0.
        val mobileId = AccountUtils.getMobile().toIntOrNull() ?: 0
        mLiveManger.startRTC(pushUrl, channelId, mobileId)
        mLiveManger.rtcEngine.setLogFile(AppLogger.logDir + "/app_rtc.log")
        mLiveManger.rtcEngine.setLogFilter(14)
        mLiveManger.rtcEngine.setLogFileSize(1024 * 10)
        // 重置标志位
        rtcStopped = false
        onRtcStarted.invoke()
    }

    override fun setRtcMode(mode: Int, force: Boolean): Boolean {
        if (mLiveManger.isRTCCalling) {
            // Without force, the layout changes only once a sub stream is connecting; with no
            // active call nothing changes and false is returned.
            if (!force && !mLiveManger.hasSubConnecting()) return false
            // 连麦模式
            mLiveManger.setRTCMainFillMode(1)
            mLiveManger.setRTCSubFillMode(1)
            when (mode) {
                // Mode 1 puts both streams side by side at half width; mode 2 keeps the main
                // stream full screen with the sub stream as an inset on the right; mode 3 fills
                // the screen with the sub stream at alpha 0 and shrinks the main stream to a small
                // left inset.
                1 -> {
                    mLiveManger.setRTCSubScreenAlpha(1.0f)
                    mLiveManger.setRTCMainScreenRect(0.0f, 0.15f, 0.5f, 0.5f)
                    mLiveManger.setRTCSubScreenRect(0.5f, 0.15f, 0.5f, 0.5f)
                }
                2 -> {
                    mLiveManger.setRTCSubScreenAlpha(1.0f)
                    mLiveManger.setRTCMainScreenRect(0.0f, 0.0f, 1.0f, 1.0f)
                    mLiveManger.setRTCSubScreenRect(0.65f, 0.15f, 0.35f, 0.3f)
                }
                3 -> {
                    mLiveManger.setRTCSubScreenAlpha(0.0f)
                    mLiveManger.setRTCMainScreenRect(0.0f, 0.15f, 0.35f, 0.3f)
                    mLiveManger.setRTCSubScreenRect(0.0f, 0.0f, 1.0f, 1.0f)
                }
                else -> AppLogger.error("PublishController", "setRtcMode error: invalid mode $mode")
            }
            // An unknown mode is only logged, and true is still returned after the fill modes were
            // set.
            return true
        } else {
            return false
        }
    }

    override fun checkLiveComponents(callback: (Boolean) -> Unit) {
        // Both libraries loaded: succeed at once. Both sets of files present: load without asking.
        // Otherwise ask first; the text says update when the Agora files exist and load when they
        // don't, and cancel reports false through CancelClickListener.
        if (AppComponents.dynamicLoader.isSenseLoaded
            && AppComponents.dynamicLoader.isAgoraLoaded
        ) {
            callback.invoke(true)
        } else if (AppComponents.dynamicLoader.hasSenseFiles
            && AppComponents.dynamicLoader.hasAgoraFiles
        ) {
            loadComponent(callback)
        } else {
            val msg = if (AppComponents.dynamicLoader.hasAgoraFiles) "需要更新直播组件，请确认？"
            else "需要加载直播组件，请确认？"
            DialogFactory.createGeneralDialog(activity, { _, _ ->
                loadComponent(callback)
            }, CancelClickListener(callback), "", msg, "确认", "取消")
        }
    }

    private fun loadComponent(callback: (Boolean) -> Unit) {
        val dialog = LoadingDialog(activity)
        // The dialog is shown before subscribing; ComponentLoadObserver dismisses it on error or
        // success.
        dialog.show()
        dialog.setMessage("组件加载中,请稍候…")
        var disposable: Disposable? = null
        // The observer reads the disposable through a lambda because the variable is assigned only
        // after subscribe returns; both library streams feed one observer, and the subscription is
        // also bound to the activity lifecycle.
        disposable =
            Observable.merge(AppComponents.dynamicLoader.observeSenseLib, AppComponents.dynamicLoader.observeAgoraLib)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.bindLifecycle(activity))
                .subscribe(ComponentLoadObserver(dialog, callback) { disposable })
    }

}
