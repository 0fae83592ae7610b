/*
 * Runs the audience side of a live co-streaming link. It listens to the view model's event streams
 * and to network status. Each numbered state event sets the label, visibility and click action of
 * the control button in the activity's decor view, and can start or tear down the audience engine.
 * A button click goes through login and permission checks, then loads the Agora library if it is
 * missing, then sends an apply request. A later state event that carries a token and channel
 * starts the engine and joins. Every path shares the rtcStarted flag and the last handled event.
 */
package com.bokecc.live.rtc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.ktDispose
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.components.DynamicLibsComponent
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.dialog.LiveLoadingDialog
import com.bokecc.live.errorMessage
import com.bokecc.live.view.AnchorView
import com.bokecc.live.view.GLTextureView
import com.bokecc.live.vm.AudiRtcViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer

class LiveRtcController(private val activity: BaseActivity, private val roomId: String) : LayoutContainer {
    /**
     * Set true only at the end of startRtc and false in stopRtc. Event 3's start path, endRtc and
     * stopRtc all check it, so start and teardown each run once per session.
     */
    @Volatile
    private var rtcStarted = false

    private var applyDialog: Dialog? = null
    private var waitingDialog: Dialog? = null

    /**
     * Holds the previous event handled by handleRtcStatus, which event 4 and cancelRtc compare
     * with 2. It is not updated when an event returns early: -1 from stateEvents, or 5 without a
     * user.
     */
    private var lastRtcStatus: AudiRtcViewModel.RtcStateEvent? = null

    private val mRtcEngine: AudienceRtcManager by lazy {
        AudienceRtcManager(activity)
    }
    private val rtcViewModel: AudiRtcViewModel by lazy {
        ViewModelProviders.of(activity).get(AudiRtcViewModel::class.java)
    }

    /**
     * The user id as an Int, passed to joinChannel. For example, "1024" gives 1024 and "u1" gives
     * 0.
     */
    private val configValue: Int
        get() = AccountUtils.getUserId().toIntOrNull() ?: 0

    /**
     * Invoked when the engine reports a start. onStopAction runs from stopRtc after the video
     * container is hidden.
     */
    var onConnectedAction: () -> Unit = {}
    var onStopAction: () -> Unit = {}

    private val loadingDialog = LiveLoadingDialog(activity)

    init {
        // Only deferred apply results show a toast, using the event's error message or a fixed
        // fallback text.
        rtcViewModel.applyEvents
                .observe()
                .subscribe {
                    if (it.isDeferredAction()) {
                        ToastUtil.getInstance().showToast4(it.errorMessage() ?: "连线申请失败，请重试", Toast.LENGTH_SHORT)
                    }
                }

        // An event code of -1 ends a running session and skips handleRtcStatus, so lastRtcStatus
        // keeps the prior event.
        rtcViewModel.stateEvents
                .subscribe {
                    if (it.event == -1) {
                        endRtc()
                        return@subscribe
                    }
                    handleRtcStatus(it)
                }

        rtcViewModel.events
                .subscribe {
                    handleRtcStatus(it)
                }

        rtcViewModel.timeEvents
                .subscribe {
                    setRenderMode(it)
                }

        rtcViewModel.statusEvents
                .observe()
                .filter { event -> event.isMultiAction() }
                .subscribe {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }

        // Any status other than 2, null included, asks the view model to refresh the room's state.
        // Status 2 shows the reconnect dialog only while a session is running and the dialog is
        // not already up; the first multi action status event dismisses it.
        AppComponents.network
                .observeStatus()
                .`as`(autoDispose(activity))
                .subscribe {
                    if (it == null || it != 2) {
                        rtcViewModel.refreshRtcStatus(roomId)
                    } else if (!loadingDialog.isShowing && isRtcStarted()) {
                        loadingDialog.show()
                        loadingDialog.setMessageText("网络有一点问题，正在重连...")
                    }
                }

        // Reading mRtcEngine here creates the engine at construction time. Its stop callback goes
        // through stopRtc, so an engine-reported stop resets the UI the same way a local stop
        // does.
        mRtcEngine.setOnStart {
            onConnectedAction()
        }

        mRtcEngine.setOnStop {
            stopRtc()
        }
    }

    fun isRtcStarted(): Boolean {
        return rtcStarted
    }

    private fun setRenderMode(mode: Int) {
        mRtcEngine.applyLayout(mode)
    }

    /**
     * Initializes the engine, calls setupVideo then setupAudio, and adds and binds the video view
     * before marking the session started.
     */
    private fun startRtc() {
        mRtcEngine.initEngine()
        startPreview()
        stopPreview()

        setupVideoView()

        rtcStarted = true
    }

    private fun startPreview() {
        mRtcEngine.setupVideo()
    }

    private fun stopPreview() {
        mRtcEngine.setupAudio()
    }

    /**
     * Returns at once if no session is running, so repeated calls from endRtc, cancelRtc, event 7
     * and the engine callback have no further effect. It does not release the engine; other
     * callers call release themselves.
     */
    private fun stopRtc() {
        if (!rtcStarted) return

        rtcStarted = false
        containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.INVISIBLE
        containerView.findViewById<FrameLayout>(R.id.rtc_video_view_container).visibility = View.GONE

        onStopAction()
        rtcStarted = false
        // Removes the texture view that setupVideoView added, so the next start begins with an
        // empty container.
        containerView.findViewById<FrameLayout>(R.id.rtc_video_view_container).removeAllViews()
    }

    @SuppressLint("CheckResult")
    private fun requestPermissionsAndStart() {
        // The result stream is subscribed before the request is made, so the answer is not missed.
        // Only results covering both audio and camera pass, and the subscription disposes itself
        // after the first one.
        var disposable: Disposable? = null
        disposable = AppComponents.permission.observeResults()
                .filter {
                    it.hasAllAudioCamera()
                }
                .`as`(autoDispose(activity))
                .subscribe {
                    if (it.isGranted()) {
                        joinRtc()
                    } else {
                        ToastUtil.getInstance().showToast4("没有获取到录音和拍摄权限，无法开启连线", Toast.LENGTH_SHORT)
                    }
                    disposable?.dispose()
                }

        AppComponents.permission
                .requestPermissionsInActivity(activity, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA)
    }

    @SuppressLint("CheckResult")
    private fun joinRtc() {
        // With the library already loaded, the apply request goes out directly. Otherwise a
        // loading dialog tracks download progress, and the request is sent only on Success.
        if (AppComponents.dynamicLoader.isAgoraLoaded) {
            rtcViewModel.applyRtc(roomId)
        } else {
            val dialog = LoadingDialog(activity)
            dialog.show()
            dialog.setMessageText("连线组件加载中,请稍候…")
            var disposable: Disposable? = null
            disposable = AppComponents.dynamicLoader.observeAgoraLib
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(autoDispose(activity))
                    .subscribe {
                        when (it) {
                            is DynamicLibsComponent.LibState.Progress -> {
                                dialog.setMessageText("组件加载中${it.percent}%")
                            }
                            is DynamicLibsComponent.LibState.Success -> {
                                if (it.fromCache) {
                                    ToastUtil.getInstance().showToast4("直播组件加载成功", Toast.LENGTH_SHORT)
                                }
                                dialog.dismiss()
                                // Disposing here stops later library states from reaching the
                                // dismissed dialog, so applyRtc is called once.
                                disposable.ktDispose()
                                rtcViewModel.applyRtc(roomId)
                            }
                            is DynamicLibsComponent.LibState.Error -> {
                                dialog.dismiss()
                                ToastUtil.getInstance().showToast4("组件下载失败，请重试", Toast.LENGTH_SHORT)
                                disposable.ktDispose()
                            }
                        }
                    }
        }
    }

    @SuppressLint("CheckResult")
    private fun handleRtcStatus(status: AudiRtcViewModel.RtcStateEvent) {
        // Each branch reconfigures the shared control button by event code.
        when (status.event) {
            0 -> {
                // The button is hidden only when no session is running, so an active session keeps
                // its close control.
                if (!rtcStarted) {
                    containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.INVISIBLE
                }
                waitingDialog?.dismiss()
            }
            1 -> {
                // ready to connect
                containerView.findViewById<TextView>(R.id.tv_rtc_control).text = "申请连线"
                containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLoginWithFlag(activity, false)
                        return@setOnClickListener
                    }

                    StatUtils.countEvent(activity, "EVENT_LIVE_ASK_LINK_CLICK")
                    EventLog.reportEvent2("EVENT_LIVE_ASK_LINK_CLICK")

                    // Without both permissions, a confirm dialog comes first and its positive
                    // button starts the permission request; otherwise joining begins immediately.
                    if (!AppComponents.permission.hasAudioCameraPermissions()) {
                        applyDialog = DialogFactory.createGeneral2Dialog(activity,
                                DialogInterface.OnClickListener { _, _ ->
                                    requestPermissionsAndStart()
                                },
                                null,
                                "", "连线服务需要您打开录音和拍摄权限",
                                "确定连线", "不连线")
                    } else {
                        joinRtc()
                    }
                }
            }
            2 -> {
                // requesting
                containerView.findViewById<TextView>(R.id.tv_rtc_control).text = "申请中..."
                containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                    // Confirming sends a cancel request for this room through the view model.
                    waitingDialog = DialogFactory.createGeneral2Dialog(activity,
                            DialogInterface.OnClickListener { _, _ ->
                                rtcViewModel.cancelRtc(roomId)
                            }, null, "",
                            "是否取消连线申请？", "取消申请",
                            "再想想")
                }
            }
            3 -> {
                // connect
                containerView.findViewById<TextView>(R.id.tv_rtc_control).text = "关闭连线"
                containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_rtc_control).setOnClickListener {
                    // Confirming calls endRtc, which does nothing unless a session is running.
                    DialogFactory.createGeneral2Dialog(activity,
                            DialogInterface.OnClickListener { _, _ -> endRtc() },
                            null, "", "是否关闭连线？",
                            "关闭连线", "再想想")
                }

                // The engine starts only once, and only when the event carries a non-empty token
                // and channel. For example, a repeated event 3 while started just resets the
                // button.
                if (!rtcStarted) {
                    val token = status.token
                    if (token != null && token.isNotEmpty()) {
                        val channelId = status.channel
                        if (channelId != null && channelId.isNotEmpty()) {
                            startRtc()
                            // startRtc runs first, so the engine is initialized and the view is
                            // bound before joinChannel is called.
                            startPublish(token, channelId, configValue)
                        }
                    }
                }
            }
            4 -> {
                if (!rtcStarted) {
                    containerView.findViewById<TextView>(R.id.tv_rtc_control).visibility = View.INVISIBLE
                }
                if (applyDialog?.isShowing == true) {
                    applyDialog?.dismiss()
                }
                waitingDialog?.dismiss()
                val lastStatus = lastRtcStatus
                if (lastStatus != null) {
                    // The toast appears only when the previous handled event was 2.
                    if (lastStatus.event == 2) {
                        ToastUtil.getInstance().showToast4("老师已经关闭了连线，可以等下一次再申请哦～", Toast.LENGTH_LONG)
                    }
                }
            }
            5 -> {
                val user = status.user
                if (user != null) {
                    containerView.findViewById<AnchorView>(R.id.av_rtc_user).visibility = View.VISIBLE
                    containerView.findViewById<AnchorView>(R.id.av_rtc_user).fetchUserInfo(user.uid)
                } else {
                    // Returning here skips the lastRtcStatus update, so a user-less 5 leaves the
                    // previous event in place.
                    return
                }
            }
            6 -> {
                containerView.findViewById<AnchorView>(R.id.av_rtc_user).visibility = View.GONE
            }
            // Same teardown as endRtc, but release and closeRtc run even when no session is
            // running.
            7 -> {
                stopRtc()
                mRtcEngine.release()
                rtcViewModel.closeRtc(roomId)
            }
            else -> {
            }
        }
        lastRtcStatus = status
    }

    private fun setupVideoView() {
        val textureView = GLTextureView(activity)
        // Height is screen width × 16/9; for example, a 1080 px wide screen gives a 1920 px tall
        // view.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenWidth() * 16f / 9f).toInt())
        containerView.findViewById<FrameLayout>(R.id.rtc_video_view_container).addView(textureView, layoutParams)
        mRtcEngine.bindView(textureView)
        containerView.findViewById<FrameLayout>(R.id.rtc_video_view_container).visibility = View.VISIBLE
    }

    private fun startPublish(token: String, channel: String, configValue: Int) {
        mRtcEngine.joinChannel(token, channel, configValue)
    }

    fun endRtc() {
        if (rtcStarted) {
            stopRtc()
            mRtcEngine.release()

            rtcViewModel.closeRtc(roomId)
        }
    }

    /**
     * Unlike endRtc, this releases the engine regardless of rtcStarted. The cancel request goes to
     * the view model only when the last handled event was 2.
     */
    fun cancelRtc() {
        stopRtc()
        mRtcEngine.release()

        if (lastRtcStatus?.event == 2) {
            rtcViewModel.cancelRtc(roomId)
        }
    }

    /**
     * Every view lookup in this class searches the activity's whole decor view.
     */
    override val containerView get() = activity.window.decorView

    companion object
}
