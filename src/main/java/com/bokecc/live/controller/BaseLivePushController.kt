/*
 * Base for live push controllers: it holds the preview view, the connection flag, the mirror,
 * audio and beauty flags and the retry counters, and declares the camera, stream, RTC and beauty
 * operations each subclass implements. Subclasses report events through the optional
 * PushEventListener and the onRtcStarted and onRtcStopped lambdas. They record push state with
 * setPushing, which isConnected returns unless overridden.
 */
package com.bokecc.live.controller

import android.os.Handler
import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.dance.app.AppComponents
import com.bokecc.live.hosts.HostMonitor
import com.bokecc.live.vm.AnchorRtcViewModel
import com.bokecc.tinyvideo.model.BeautyValueModel

/**
 * 直播推流控制器基类
 */
abstract class BaseLivePushController(
    protected val activity: FragmentActivity,
    protected val listener: PushEventListener?
) {
    companion object

    // 预览视图
    protected var textureView: TextureView? = null

    var networkStats: HostMonitor? = null

    // 回调
    var onRtcStarted: () -> Unit = {}
    /**
     * Both defaults are no-ops, so subclasses can invoke them without null checks.
     */
    var onRtcStopped: () -> Unit = {}

    // 状态
    private var isAudioEnabled: Boolean = true
    protected val isBeautyEnabled: Boolean = true
    var isMirrorEnabled: Boolean = true
        protected set

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the controller must
     * be built on a looper thread such as the main thread.
     */
    protected val mainHandler = Handler()
    private var isConnected = false

    val counters = PushRetryState()

    /**
     * Resolved on first access from the activity's ViewModel store, so it is the same instance
     * other users of AnchorRtcViewModel in this activity get.
     */
    protected val rtcViewModel: AnchorRtcViewModel by lazy {
        ViewModelProviders.of(activity).get(AnchorRtcViewModel::class.java)
    }

    open fun isConnected(): Boolean = isConnected

    protected fun setPushing(pushing: Boolean) {
        isConnected = pushing
    }

    /**
     * 上报断线频次统计
     */
    fun reportPushBreak(code: Int, msg: String?) {
        val map = mutableMapOf<String, Any?>("code" to code, "msg" to msg)
        // The delay entry is added only when networkStats is set and getHosts returns non-null;
        // otherwise only code and msg are logged.
        networkStats?.getHosts()?.let {
            map["delay"] = it
        }
        AppComponents.log.logMap("live_push_break", map)
    }

    // ==================== 抽象方法（子类必须实现） ====================

    abstract fun setPreviewMirror(isMirror: Boolean)
    abstract fun initStreamer()
    abstract fun stopStream()
    abstract fun onStop()
    abstract fun release()
    abstract fun onPause()
    abstract fun onResume()
    abstract fun startRtc(channel: String, token: String)
    abstract fun startStream(url: String)
    abstract fun switchCamera()
    abstract fun checkLiveComponents(callback: (Boolean) -> Unit)
    abstract fun startPreview()
    abstract fun stopRtc()
    abstract fun applyBeautyValues(beautyParams: BeautyValueModel)
    abstract fun setExposure(value: Int)
    abstract fun setBeautyLevel(beautyType: Int, level: Float)
    abstract fun setRtcMode(mode: Int, force: Boolean): Boolean
    abstract fun setWatermark(time: String?)
    abstract fun isRtcRunning(): Boolean
    abstract fun setThinLevel(level: Int)
    abstract fun setupPreview()

    // ==================== 内部类 ====================

    interface PushEventListener {
        fun onFirstFrame()
        fun onCameraReady()
        fun onPushError(i: Int)
        fun onPushStart()
        fun onPushStop()
        fun onPushRetry()
    }
}
