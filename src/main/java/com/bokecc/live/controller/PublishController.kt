/*
 * Drives a camera live push on a KSYStreamer, or on an RtcStreamer for co-hosting; initStreamer
 * creates and configures it and must run before any preview, stream or RTC call. Info and error
 * callbacks set the shared flags publishing, connected and reconnecting, and start a loop on
 * mainHandler that restarts the stream every 4 seconds until a connect-success event, posting a
 * retry dialog after 15 seconds. Disconnects pass through a throttled subject, encoder errors
 * rotate the encode method, and beauty, watermark and exposure settings feed a filter chain and
 * the camera parameters. checkLiveComponents makes sure the dynamic libraries are loaded before
 * pushing.
 */
package com.bokecc.live.controller

import android.Manifest
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.General2Dialog
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.DisplaySizeUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.AppComponents
import com.bokecc.live.LiveConfig
import com.bokecc.live.beauty.OverlayImageFilter
import com.bokecc.live.beauty.SenseTimeFilter
import com.bokecc.live.beauty.TexelOffsetFilter
import com.bokecc.live.push.RtcClient
import com.bokecc.live.push.preview.RtcStreamer
import com.bokecc.tinyvideo.model.BeautyValueModel
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase
import com.ksyun.media.streamer.kit.KSYStreamer
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PublishController(private val hostActivity: FragmentActivity, pushListener: BaseLivePushController.PushEventListener, private val container: FrameLayout, private val useRtcStreamer: Boolean) : BaseLivePushController(hostActivity, pushListener) {
    /**
     * Created by initStreamer. Any member that touches it before then throws, except isConnected
     * and onPause, which check initialization first.
     */
    private lateinit var mStreamer: KSYStreamer
    /**
     * Selects rotation, requested orientation and offscreen size in initStreamer; true gives 90
     * degrees and 1280x720.
     */
    private var landscape = false
    /**
     * Record which encode methods have failed, so that switchEncodeMethodOnError falls back to
     * method 1 once both 2 and 3 have failed.
     */
    private var hardwareEncodeFailed = false
    private var softwareEncodeFailed = false
    /**
     * publishing becomes true on the first connect success and is not reset in this class.
     * connected drops on every error that reaches the end of errorListener. reconnecting is set by
     * armRetryTimer and cleared by a connect success or by stopStream.
     */
    private var publishing = false
    private var connected = false
    private var reconnecting = false
    /**
     * Set by stopRtc and cleared by startRtc; while it is set, the remote-leave handler skips its
     * toast.
     */
    private var interrupted = false
    /**
     * These filters exist only after configureBeautyAndMixFilters. setThinLevel, setWatermark,
     * setBeautyLevel and applyBeautyValues fail if it never ran.
     */
    private var beautyFilter: TexelOffsetFilter? = null
    private lateinit var senseTimeFilter: SenseTimeFilter
    private lateinit var imageMixFilter: OverlayImageFilter

    /**
     * Shown 15 seconds into a reconnect attempt. Retry restarts that timer, resumes the reconnect
     * loop when publishing on Wi-Fi, and tells the listener the camera is ready. Exit stops the
     * stream and reports push stop, but only while reconnecting is true.
     */
    private val retryDialog: General2Dialog = DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { dialog, what ->
        armRetryTimer()
        if (publishing && AppComponents.network.isWifi()) {
            scheduleReconnectCheck()
        }
        listener?.onCameraReady()
    }, DialogInterface.OnClickListener { dialog, which ->
        if (reconnecting) {
            stopStream()
            listener?.onPushStop()
        }
    }, "", "重连失败，是否继续尝试？", "", "重试", "退出", false, true)

    /**
     * Restarts the stream and reschedules itself every 4 seconds while connected is false. The
     * connect-success event sets connected, which ends the loop on its next run.
     */
    private val reconnectChecker = object : Runnable {
        override fun run() {
            if (!connected) {
                restartStream()
                mainHandler.postDelayed(this, 4000L)
            }
        }
    }

    private val retryDialogRunnable = Runnable {
        retryDialog.show()
    }

    private val cameraStartRunnable = Runnable {
        startCameraOrRequestPermission()
    }

    /**
     * Fires 10 seconds after startRtc unless a USER_JOINED event, or a handled error event,
     * removes it first. When it fires, it leaves the channel only if the streamer is still in it.
     */
    private val rtcTimeoutRunnable = Runnable {
        if (mStreamer is RtcStreamer && (mStreamer as RtcStreamer).isInChannel()) {
            (mStreamer as RtcStreamer).leaveChannel()
            rtcViewModel.onRtcStop()
        }
    }

    /**
     * Dispatches streamer info codes, using the meanings given by the comments and log tags below.
     */
    private val infoListener: KSYStreamer.OnInfoListener = KSYStreamer.OnInfoListener { what, msg1, msg2 ->
        when (what) {
            // 摄像头初始化完成
            1000 -> {
                Log.d("PublishController", "KSY_STREAMER_CAMERA_INIT_DONE")
                setAntiBanding50Hz()
                listener?.onFirstFrame()
            }
            // 推流连接成功
            0 -> {
                Log.d("PublishController", "KSY_STREAMER_OPEN_STREAM_SUCCESS")
                // Checked before reconnecting is cleared below, so the toast only follows a
                // reconnect attempt.
                if (reconnecting) {
                    ToastUtil.getInstance().showToast4("重连成功！", Toast.LENGTH_SHORT)
                }
                if (retryDialog.isShowing) {
                    retryDialog.dismiss()
                }
                mainHandler.removeCallbacks(retryDialogRunnable)
                reconnecting = false
                // setPushing and onPushStart run only when a listener is attached; publishing and
                // connected are set either way.
                listener?.let {
                    setPushing(true)
                    listener?.onPushStart()
                }
                publishing = true
                connected = true
            }
            // 发送过慢
            3001 -> {
                Log.d("PublishController", "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms")
                // The slow-send report carries the code, msg1 and, when networkStats has hosts,
                // those hosts under delay.
                val map = mutableMapOf<String, Any>()
                map["code"] = what
                map["msg"] = msg1
                networkStats?.let {
                    if (it.getHosts() != null) {
                        map["delay"] = it.getHosts()!!
                    }
                }
                AppComponents.log.logMap("live_push_slow", map)
                ToastUtil.getInstance().showToast4("您的直播网络情况不太好", Toast.LENGTH_SHORT)
            }
            3002 -> {
                // msg1 goes through integer division by 1000, so 1500000 logs as 1500.
                Log.d("PublishController", "BW raise to " + msg1 / 1000 + "kbps")
            }
            3003 -> {
                Log.d("PublishController", "BW drop to " + msg1 / 1000 + "kpbs")
            }
            else -> {
                Log.d("PublishController", "OnInfo: $what msg1: $msg1 msg2: $msg2")
            }
        }
    }

    /**
     * 推流断开事件，限流后触发重连
     */
    private val networkErrorSubject = PublishSubject.create<Any>()

    /**
     * Every branch except the early return for a push that is not yet publishing ends by clearing
     * connected, which keeps reconnectChecker looping.
     */
    private val errorListener: KSYStreamer.OnErrorListener = KSYStreamer.OnErrorListener { what, msg1, msg2 ->
        when (what) {
            // 摄像头异常，稍后重新打开预览
            -2006 -> {
                mStreamer.stopCameraPreview()
                // Retries through startCameraOrRequestPermission after 5 seconds, so the
                // permissions are checked again before the preview restarts.
                mainHandler.postDelayed(cameraStartRunnable, 5000L)
            }
            // 推流连接断开
            -1007 -> {
                setPushing(false)
                // Emitted instead of handled inline, so that the throttled subscriber in init
                // handles a burst of disconnects once per second.
                networkErrorSubject.onNext("")
                Log.d("PublishController", "KSY_STREAMER_ERROR_CONNECT_BREAKED")
            }
            // 编码器错误，切换编码方式后重连
            -1004, -1003 -> {
                // The encode method is switched before stopStream, and the reconnect loop then
                // restarts the stream with the new method. stopStream clears reconnecting, while
                // scheduleReconnectCheck still posts the retry dialog 15 seconds later.
                switchEncodeMethodOnError()
                stopStream()
                scheduleReconnectCheck()
            }
            else -> {
                // Before the first connect success, the error is passed to the listener as a
                // retry, and the return skips clearing connected.
                if (!publishing) {
                    listener?.onPushRetry()
                    return@OnErrorListener
                }
                // Automatic reconnection runs only on Wi-Fi; otherwise only the 15-second retry
                // dialog timer is armed.
                if (publishing && AppComponents.network.isWifi()) {
                    scheduleReconnectCheck()
                }
                armRetryTimer()
                listener?.onCameraReady()
                reportPushBreak(what, msg1.toString())
            }
        }
        connected = false
    }

    init {
        // While a reconnect is pending, any network status other than 2 restarts the reconnect
        // loop. This subscription is disposed together with hostActivity.
        AppComponents.network.observeStatus().`as`(AutoDisposeUtils.autoDispose(hostActivity)).subscribe {
            if (it != 2) {
                if (reconnecting) {
                    scheduleReconnectCheck()
                }
            }
        }

        // throttleFirst passes the first disconnect and drops the others for 1000 ms: breaks at 0,
        // 300 and 1200 ms are handled at 0 and at 1200 ms. This subscription ends when release
        // completes the subject.
        networkErrorSubject.throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            listener?.onCameraReady()
            armRetryTimer()
            if (publishing && AppComponents.network.isWifi()) {
                scheduleReconnectCheck()
            }
            reportPushBreak(-1007, "network disconnect")
        }
    }

    /**
     * Removing before posting keeps a single reconnect loop and a single dialog timer: the first
     * restart comes after 1 second and the dialog after 15.
     */
    private fun scheduleReconnectCheck() {
        mainHandler.removeCallbacks(reconnectChecker)
        mainHandler.removeCallbacks(retryDialogRunnable)
        mainHandler.postDelayed(reconnectChecker, 1000L)
        mainHandler.postDelayed(retryDialogRunnable, 15000L)
    }

    /**
     * Returns false before initStreamer instead of throwing; afterwards it follows the streamer's
     * recording state.
     */
    override fun isConnected(): Boolean = if (::mStreamer.isInitialized) mStreamer.isRecording else false

    /**
     * Builds a new chain on each call, in the order TexelOffsetFilter, SenseTimeFilter,
     * OverlayImageFilter, and replaces whatever chain the filter manager held. 0.95 is the
     * starting offset, which setThinLevel later overwrites.
     */
    fun configureBeautyAndMixFilters() {
        val filters: MutableList<ImgTexFilterBase> = LinkedList<ImgTexFilterBase>()
        beautyFilter = TexelOffsetFilter(mStreamer.glRender)
        senseTimeFilter = SenseTimeFilter(mStreamer.glRender)
        beautyFilter!!.setTexelOffset(0.95f)
        imageMixFilter = OverlayImageFilter(mStreamer.glRender)
        filters.add(beautyFilter!!)
        filters.add(senseTimeFilter)
        filters.add(imageMixFilter)
        mStreamer.imgTexFilterMgt.setFilter(filters)
        mStreamer.setEnableImgBufBeauty(true)
    }

    override fun setWatermark(watermark: String?) {
        // Mirroring is on exactly when a watermark is given; null and empty both turn it off. The
        // overlay is loaded in either case.
        if (watermark.isNullOrEmpty()) {
            setFrontCameraMirror(false)
        } else {
            setFrontCameraMirror(true)
        }
        imageMixFilter.loadOverlay(watermark)
    }

    fun setFrontCameraMirror(isMirror: Boolean) {
        mStreamer.setFrontCameraMirror(isMirror)
    }

    override fun setThinLevel(level: Int) {
        // level / 4 is integer division done before the float math: level 50 gives 12, so the
        // offset is 1 - 0.12 = 0.88, and levels 0 to 3 all give 1.0.
        val offset = 1 - level / 4 * 1f / 100
        beautyFilter!!.setTexelOffset(offset)
    }

    @TargetApi(14)
    override fun setupPreview() {
        // Runs once; later calls keep the existing TextureView, and the layout is not recomputed.
        if (textureView == null) {
            textureView = TextureView(activity)
            // 按 16:9 计算预览尺寸，横向居中
            val size = DisplaySizeUtils.calculateSize(1.7777778f.toDouble())
            val params = FrameLayout.LayoutParams(size[0], size[1])
            // The negative margin shifts the 16:9 view left by half its overflow: a width of 1280
            // on a 1080 screen gives -100.
            params.leftMargin = -((size[0] - ScreenUtils.getScreenWidth()) / 2)
            textureView?.layoutParams = params
            container.removeAllViews()
            container.addView(textureView)
            textureView?.keepScreenOn = true
            mStreamer.setDisplayPreview(textureView)
        }
    }

    override fun startRtc(channel: String, token: String) {
        // The timeout is armed before joining, even when the streamer is not an RtcStreamer, in
        // which case the runnable does nothing. A user id that is not numeric joins as 0.
        mainHandler.postDelayed(rtcTimeoutRunnable, 10000L)
        (mStreamer as? RtcStreamer)?.startRtc(channel, token, AccountUtils.getUserId().toIntOrNull() ?: 0)
        (mStreamer as? RtcStreamer)?.getRtcClient()?.getRtcEngine()?.let {
            it.setLogFile(AppLogger.logDir + "/app_rtc.log")
            it.setLogFilter(14)
            it.setLogFileSize(10240)
        }
        // Cleared so that a later remote leave shows the toast again.
        interrupted = false
        onRtcStarted.invoke()
    }

    /**
     * Layout changes apply only inside a channel and, unless force is set, only after a remote
     * user has joined. The result reports that condition alone: a mode other than 1, 2 or 3 is
     * logged and still returns true.
     */
    override fun setRtcMode(mode: Int, force: Boolean): Boolean {
        val rtcStreamer = mStreamer as? RtcStreamer
        var applied = false
        if (rtcStreamer != null && rtcStreamer.isInChannel() && (force || rtcStreamer.isRemoteUserJoined())) {
            applied = true
            // Mode 1 gives both screens rects of the same size that differ only in the first
            // coordinate, 0 and 0.5. Modes 2 and 3 give the main screen the full 0 to 1 rect and a
            // smaller sub rect, and mode 3 makes screen 2 both the main and the pushed screen.
            when (mode) {
                1 -> {
                    rtcStreamer.setMainScreen(1)
                    rtcStreamer.setPushMainScreen(1)
                    rtcStreamer.setMainScreenRect(0.0f, 0.15f, 0.5f, 0.5f)
                    rtcStreamer.setSubScreenRect(0.5f, 0.15f, 0.5f, 0.5f, 2)
                }
                2 -> {
                    rtcStreamer.setMainScreenRect(0.0f, 0.0f, 1.0f, 1.0f)
                    rtcStreamer.setMainScreen(1)
                    rtcStreamer.setPushMainScreen(1)
                    rtcStreamer.setSubScreenRect(0.65f, 0.15f, 0.35f, 0.3f, 2)
                }
                3 -> {
                    rtcStreamer.setMainScreenRect(0.0f, 0.0f, 1.0f, 1.0f)
                    rtcStreamer.setMainScreen(2)
                    rtcStreamer.setPushMainScreen(2)
                    rtcStreamer.setSubScreenRect(0.0f, 0.15f, 0.35f, 0.3f, 2)
                }
                else -> {
                    AppLogger.error("PublishController", "setRtcMode error: invalid mode $mode")
                }
            }
        }
        return applied
    }

    override fun stopRtc() {
        // interrupted is set before leaving, so the leave-event handler does not show the
        // remote-left toast.
        if ((mStreamer as? RtcStreamer)?.isInChannel() == true) {
            interrupted = true
            (mStreamer as? RtcStreamer)?.leaveChannel()
            onRtcStopped.invoke()
        }
    }

    override fun isRtcRunning(): Boolean {
        return (mStreamer as? RtcStreamer)?.isInChannel() == true
    }

    /**
     * restartStream calls startStream without a URL and relies on the one set here. An exception
     * from startStream is reported to Bugly and shown as a toast, and the caller is not told.
     */
    override fun startStream(url: String) {
        mStreamer.setUrl(url)
        try {
            mStreamer.startStream()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            ToastUtil.getInstance().showToast4("开播失败，请重试", Toast.LENGTH_LONG)
        }
    }

    override fun switchCamera() {
        mStreamer.switchCamera()
    }

    override fun initStreamer() {
        // The choice of RtcStreamer is made once here, and it decides whether any of the RTC
        // methods have an effect.
        mStreamer = if (useRtcStreamer) RtcStreamer(activity) else KSYStreamer(activity)
        mStreamer.setPreviewFps(LiveConfig.pushParam.video_fps.toFloat())
        mStreamer.setTargetFps(LiveConfig.pushParam.video_fps.toFloat())
        // The first argument is three quarters of video_bitrate_max and the third is a quarter of
        // video_bitrate_low, both by integer division: max 1200 and low 800 give 900, 1200 and
        // 200.
        mStreamer.setVideoKBitrate(LiveConfig.pushParam.video_bitrate_max * 3 / 4,
                LiveConfig.pushParam.video_bitrate_max, LiveConfig.pushParam.video_bitrate_low / 4)
        mStreamer.setAudioSampleRate(LiveConfig.pushParam.audio_sample_rate)
        mStreamer.setAudioKBitrate(LiveConfig.pushParam.audio_bitrate)
        mStreamer.setAudioChannels(2)
        mStreamer.setAudioEncodeProfile(4)
        mStreamer.setPreviewResolution(3)
        // Only 480 and 720 are mapped; any other configured value, 0 included, uses preset 2.
        when (LiveConfig.pushParam.video_resolution) {
            480 -> mStreamer.setTargetResolution(1)
            720 -> mStreamer.setTargetResolution(3)
            else -> mStreamer.setTargetResolution(2)
        }
        // Read only after setTargetResolution, since these sizes depend on it.
        counters.width = mStreamer.targetWidth
        counters.height = mStreamer.targetHeight
        mStreamer.setVideoCodecId(1)
        mStreamer.setEncodeMethod(3)
        mStreamer.setVideoEncodeScene(1)
        mStreamer.setVideoEncodeProfile(3)
        // Rotation, orientation and offscreen size must agree: landscape uses 90 degrees with
        // 1280x720, portrait uses 0 with 720x1280.
        mStreamer.setRotateDegrees(if (landscape) 90 else 0)
        if (landscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (landscape) {
            mStreamer.setOffscreenPreview(1280, 720)
        } else {
            mStreamer.setOffscreenPreview(720, 1280)
        }
        mStreamer.setOnInfoListener(infoListener)
        mStreamer.setOnErrorListener(errorListener)
        // A failing filter shows a toast and calls setFilter with 0, which replaces the chain set
        // by configureBeautyAndMixFilters.
        mStreamer.imgTexFilterMgt.setOnErrorListener(ImgFilterBase.OnErrorListener { filter, errorCode ->
            Toast.makeText(activity, "当前机型不支持该滤镜", Toast.LENGTH_SHORT).show()
            mStreamer.imgTexFilterMgt.setFilter(mStreamer.glRender, 0)
        })
        if (isBeautyEnabled) {
            configureBeautyAndMixFilters()
        }
        (mStreamer as? RtcStreamer)?.setEventHandler(object : RtcClient.EventHandler {
            override fun onEvent(what: Int, args: Array<Any>) {
                when (what) {
                    // 对方加入
                    RtcClient.USER_JOINED -> {
                        val uid = args[0]
                        mainHandler.post {
                            // A join removes the pending RTC timeout.
                            rtcViewModel.onUserJoined(uid.toString())
                            mainHandler.removeCallbacks(rtcTimeoutRunnable)
                            AppLogger.info("PublishController", ".MediaUiHandler.USER_JOINED, removeCallbacks rtcTimeoutRunnable ")
                        }
                    }
                    // 连线出错
                    RtcClient.ERROR -> {
                        mainHandler.post {
                            // Checked again inside the post, because by then the channel may
                            // already have been left, for example by stopRtc or by the timeout.
                            if ((mStreamer as? RtcStreamer)?.isInChannel() == true) {
                                (mStreamer as? RtcStreamer)?.leaveChannel()
                                rtcViewModel.onRtcStop()
                                mainHandler.removeCallbacks(rtcTimeoutRunnable)
                                AppLogger.info("PublishController", ".MediaUiHandler.ERROR, removeCallbacks rtcTimeoutRunnable ")
                            }
                        }
                    }
                    // 退出连线
                    RtcClient.USER_OFFLINE, RtcClient.LEAVE_CHANNEL -> {
                        mainHandler.post {
                            if ((mStreamer as? RtcStreamer)?.isInChannel() == true) {
                                // interrupted is true only after stopRtc, so a local stop
                                // suppresses the toast while a remote leave shows it.
                                if (!interrupted) {
                                    ToastUtil.getInstance().showToast4("舞友退出连线啦，重新启动一轮吧～", Toast.LENGTH_LONG)
                                }
                                (mStreamer as? RtcStreamer)?.leaveChannel()
                                onRtcStopped.invoke()
                                mainHandler.removeCallbacks(rtcTimeoutRunnable)
                                AppLogger.info("PublishController", ".MediaUiHandler.LEAVE_CHANNEL, removeCallbacks rtcTimeoutRunnable ")
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        if (!::mStreamer.isInitialized) {
            return
        }
    }

    override fun onResume() {
        // The preview restarts on every resume, and audio is unmuted only when a stream is
        // recording.
        startPreview()
        mStreamer.onResume()
        if (mStreamer.isRecording) {
            mStreamer.setMuteAudio(false)
        }
    }

    override fun setBeautyLevel(cmdId: Int, beautyLevel: Float) {
        senseTimeFilter.setBeautyLevel(cmdId, beautyLevel)
    }

    override fun applyBeautyValues(model: BeautyValueModel) {
        if (model != null) {
            // Model values are scaled by 100 to ints: a thin-body value of 0.5 becomes 50, which
            // setThinLevel turns into offset 0.88, and an exposure of 0.5 becomes 50.
            setThinLevel((model.getThinBody() * 100).toInt())
            setExposure((model.getExposure() * 100).toInt())
            senseTimeFilter.applyBeautyValue(model)
        }
    }

    override fun setExposure(value: Int) {
        // Maps value 0 to 100 linearly onto the camera's compensation range, truncating toward
        // zero: min -12, max 12 and value 50 give -12 + 1200 / 100 = 0, and value 25 gives -6.
        // Nothing changes when the parameters are null.
        val parameters = mStreamer.cameraCapture.cameraParameters
        parameters?.let {
            val minExp = parameters.getMinExposureCompensation()
            val maxExp = parameters.getMaxExposureCompensation()
            val exposureCompensation = (minExp + value * (maxExp - minExp) / 100.0f).toInt()
            parameters.setExposureCompensation(exposureCompensation)
            mStreamer.cameraCapture.setCameraParameters(parameters)
            AppLogger.debug("PublishController", "setBrightenFilter: set exposure compensation to $exposureCompensation   maxExp is $maxExp  minExp is $minExp")
        }
    }

    override fun startPreview() {
        mStreamer.startCameraPreview()
    }

    private fun startCameraOrRequestPermission() {
        val permissionCheckCamera = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        val permissionCheckRecord = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
        // The preview starts only when both camera and audio permissions are granted. Below
        // Android M only a toast is shown; otherwise camera, audio and storage permissions are
        // requested with request code 1.
        if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED && permissionCheckRecord == PackageManager.PERMISSION_GRANTED) {
            mStreamer.startCameraPreview()
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.e("PublishController", "No CAMERA or AudioRecord permission, please check")
                Toast.makeText(activity, "没有相机或录音权限，请检查", Toast.LENGTH_LONG).show()
            } else {
                val permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                ActivityCompat.requestPermissions(activity!!, permissions, 1)
            }
        }
    }

    /**
     * Restarts the 15-second dialog countdown and marks a reconnect in progress, which enables the
     * Exit action and the network-status trigger.
     */
    private fun armRetryTimer() {
        mainHandler.removeCallbacks(retryDialogRunnable)
        mainHandler.postDelayed(retryDialogRunnable, 15000L)
        reconnecting = true
    }

    private fun setAntiBanding50Hz() {
        // Applied when the camera reports init done; skipped when the camera returns no
        // parameters.
        val parameters = mStreamer.cameraCapture.cameraParameters
        parameters?.let {
            parameters.antibanding = "50hz"
            mStreamer.cameraCapture.setCameraParameters(parameters)
        }
    }

    private fun restartStream() {
        // Stops the stream only when it is recording, then starts again with the URL set earlier
        // in startStream.
        if (mStreamer.isRecording) {
            mStreamer.stopStream()
        }
        mStreamer.startStream()
    }

    override fun stopStream() {
        // Clearing reconnecting first means later Exit clicks and network-status changes no longer
        // act on this session.
        reconnecting = false
        mStreamer.stopStream()
    }

    override fun release() {
        // Completing the subject ends the throttled subscription from init.
        // removeCallbacksAndMessages(null) drops every pending runnable, so no reconnect, camera
        // retry or dialog fires after the streamer is released.
        networkErrorSubject.onComplete()
        mStreamer.release()
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacks(retryDialogRunnable)
        mainHandler.removeCallbacks(reconnectChecker)
        mainHandler.removeCallbacks(cameraStartRunnable)
    }

    override fun setPreviewMirror(isMirror: Boolean) {
        mStreamer.setFrontCameraMirror(isMirror)
    }

    /**
     * Rotates encode methods, which the logs name as 2 hardware, 3 software and 1 software compat.
     * Starting from 3, as initStreamer sets, a software error moves to 2, and a later hardware
     * error moves to 1 because both have now failed. Method 1 is left as it is.
     */
    private fun switchEncodeMethodOnError() {
        val encodeMethod = mStreamer.videoEncodeMethod
        if (encodeMethod == 2) {
            hardwareEncodeFailed = true
            if (softwareEncodeFailed) {
                mStreamer.setEncodeMethod(1)
                Log.e("PublishController", "Got HW encoder error, switch to SOFTWARE_COMPAT mode")
            } else {
                mStreamer.setEncodeMethod(3)
                Log.e("PublishController", "Got HW encoder error, switch to SOFTWARE mode")
            }
        } else if (encodeMethod == 3) {
            softwareEncodeFailed = true
            if (hardwareEncodeFailed) {
                mStreamer.setEncodeMethod(1)
                // The switch to method 1 from software also rebuilds the filter chain; the switch
                // from hardware does not.
                configureBeautyAndMixFilters()
                Log.e("PublishController", "Got SW encoder error, switch to SOFTWARE_COMPAT mode")
            } else {
                mStreamer.setEncodeMethod(2)
                Log.e("PublishController", "Got SW encoder error, switch to HARDWARE mode")
            }
        }
    }

    override fun checkLiveComponents(callback: (Boolean) -> Unit) {
        // Three outcomes: with all libraries loaded, true is reported at once; with all files
        // present, loading starts without asking; otherwise the user confirms first, with update
        // wording when the Ksy files exist, and Cancel reports false.
        if (AppComponents.dynamicLoader.isKsyLoaded && AppComponents.dynamicLoader.isSenseLoaded && AppComponents.dynamicLoader.isAgoraLoaded) {
            callback.invoke(true)
        } else if (AppComponents.dynamicLoader.hasKsyFiles && AppComponents.dynamicLoader.hasSenseFiles && AppComponents.dynamicLoader.hasAgoraFiles) {
            loadLiveComponents(callback)
        } else {
            val message = if (AppComponents.dynamicLoader.hasKsyFiles) "需要更新直播组件，请确认？" else "需要加载直播组件，请确认？"
            DialogFactory.createGeneral2Dialog(activity, DialogInterface.OnClickListener { dialog, which ->
                loadLiveComponents(callback)
            }, CancelDialogListener(callback), "", message, "确认", "取消")
        }
    }

    private fun loadLiveComponents(callback: (Boolean) -> Unit) {
        val dialog = LoadingDialog(activity)
        dialog.show()
        dialog.setMessage("组件加载中,请稍候…")
        // Declared before the chain, so that ComponentLoadCallback can read it through the lambda
        // after subscribe assigns it, and dispose it on finish or on error.
        var disposable: Disposable? = null
        // Events from all three libraries are merged and observed on the main thread, and the
        // subscription is also disposed together with the activity.
        disposable = Observable.merge(AppComponents.dynamicLoader.observeSenseLib, AppComponents.dynamicLoader.observeKsyLib, AppComponents.dynamicLoader.observeAgoraLib)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe(ComponentLoadCallback(dialog, callback, { disposable }))
    }

    override fun onStop() {
    }
}
