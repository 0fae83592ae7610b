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
    protected var previewView: TextureView? = null

    var networkStats: HostMonitor? = null

    // 回调
    var onStartAction: () -> Unit = {}
    var onStopAction: () -> Unit = {}

    // 状态
    private var isAudioEnabled: Boolean = true
    protected val isPreViewEnable: Boolean = true
    var isMirrorEnabled: Boolean = true
        /**
         * Readable anywhere, but only subclasses can change it.
         */
        protected set

    /**
     * Handler() binds to the looper of the thread that constructs the controller, so build it on
     * the main thread for posts to reach the UI.
     */
    protected val mainHandler = Handler()
    private var isConnected = false

    val counters = PushRetryState()

    /**
     * Resolved on first access and scoped to the activity, so every holder of the same activity
     * shares this view model.
     */
    protected val rtcViewModel: AnchorRtcViewModel by lazy {
        ViewModelProviders.of(activity).get(AnchorRtcViewModel::class.java)
    }

    open fun isConnected(): Boolean = isConnected

    /**
     * 上报断线频次统计
     */
    fun reportPushBreak(code: Int, msg: String?) {
        val map = mutableMapOf<String, Any?>("code" to code, "msg" to msg)
        // The delay entry is added only when a monitor is set and it returns hosts; otherwise the
        // event carries just code and msg, and msg may be null.
        networkStats?.getHosts()?.let {
            map["delay"] = it
        }
        AppComponents.log.logMap("live_push_break", map)
    }

    // ==================== 抽象方法（子类必须实现） ====================

    abstract fun setMuted(muted: Boolean)
    abstract fun startPush()
    abstract fun stopPush()
    abstract fun pausePush()
    abstract fun resumePush()
    abstract fun startPreview()
    abstract fun stopPreview()
    abstract fun setPushUrl(testStr: String, key: String)
    abstract fun switchStream(freeTilte: String)
    abstract fun switchCamera()
    abstract fun setPushCallback(callback: (Boolean) -> Unit)
    abstract fun enableBeauty()
    abstract fun disableBeauty()
    abstract fun applyBeautyValues(beautyParams: BeautyValueModel)
    abstract fun setCameraFacing(facing: Int)
    abstract fun setBeautyLevel(beautyType: Int, level: Float)
    abstract fun setFeatureEnabled(feature: Int, enable: Boolean): Boolean
    abstract fun setWatermark(time: String?)
    abstract fun isRecording(): Boolean
    abstract fun onPushState(event: Int)
    abstract fun release()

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
