package com.bokecc.live

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.task.PermissionLoader
import com.bokecc.live.controller.BaseLivePushController
import com.bokecc.live.controller.LiveMessageController
import com.bokecc.live.controller.PublishController
import com.bokecc.live.controller.LiveVoteController
import com.bokecc.live.controller.PublishController2
import com.bokecc.live.dialog.LiveAuthorControlDialog
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.model.message.LiveReceiveMessage
import com.bokecc.live.redpacket.RedPacketHelper
import com.bokecc.live.rtc.RtcController
import com.bokecc.live.screen.LivePushScreen
import com.bokecc.live.socket.codec.TChannelMessage
import com.bokecc.live.view.LivePreviewView
import com.bokecc.live.msg.RtcMessage
import com.bokecc.live.vm.AnchorRtcViewModel
import com.bokecc.live.vm.AuthorViewModel
import com.google.gson.Gson
import com.bokecc.live.vm.CommonLiveViewModel
import com.bokecc.live.vm.LiveVoteViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播推流页 (IntentUtils.openLivePush). Shows the camera preview; "start" sets the title, loads the anchor's
 * live info and pushes to its source, then switches the screen to the on-air layout and joins the room's chat.
 * The push runs through PublishController2 (the TD push SDK) when the permission asks for it, otherwise through
 * PublishController (KSY streamer, with RTC when co-hosting is allowed).
 */
class LivePushActivity : BaseActivity(), BaseLivePushController.PushEventListener {

    val useTdPushSdk: Boolean by lazy { PermissionLoader.getPermission3()?.is_use_push_sdk == 1 }

    private val viewModel by lazy { ViewModelProviders.of(this).get(CommonLiveViewModel::class.java) }
    private val authorViewModel by lazy { ViewModelProviders.of(this).get(AuthorViewModel::class.java) }
    private val voteViewModel by lazy { ViewModelProviders.of(this).get(LiveVoteViewModel::class.java) }
    private val rtcViewModel by lazy { ViewModelProviders.of(this).get(AnchorRtcViewModel::class.java) }
    private val disposables = CompositeDisposable()
    private lateinit var screen: LivePushScreen
    private var controller: BaseLivePushController? = null
    private var messageController: LiveMessageController? = null
    private var chatSocket: SocketClient? = null
    private var living = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_push)
        screen = LivePushScreen(this)
        screen.updateLiveState(false, null)
        RedPacketHelper(this)
        // The anchor's votes: templates to start one from, and the running vote's result.
        LiveVoteController(this, AccountUtils.getUserId(), findViewById(R.id.live_vote_min_view), voteViewModel)

        val container = findViewById<FrameLayout>(R.id.fl_push_preview)
        val push: BaseLivePushController = if (useTdPushSdk) {
            PublishController2(this, this, container, true)
        } else {
            PublishController(this, this, container, PermissionLoader.getPermission3()?.rtc_rule == 1)
        }
        controller = push
        // The live libraries must be loaded before the pusher starts; refusing leaves the page.
        push.checkLiveComponents { loaded ->
            if (loaded) {
                push.initStreamer()
                push.setupPreview()
                push.startPreview()
            } else {
                finish()
            }
        }

        // Co-host calls chosen in the RTC controls run through the pusher.
        // An accepted request starts the call: the control then offers closing it.
        var rtcController: RtcController? = null
        rtcController = RtcController(this, object : RtcController.RtcActionListener {
            override fun onConnected(rtcKey: String, channel: String) {
                push.startRtc(channel, rtcKey)
                rtcViewModel.beginRtcRequest()
                rtcController?.updateControlState()
            }
            override fun switchRtcScreen(screenMode: Int, force: Boolean): Boolean = push.setRtcMode(screenMode, force)
            override fun closeConnection() = push.stopRtc()
        })

        findViewById<LivePreviewView>(R.id.c_preview_view).addOnMenuClickCallBack(object : LivePreviewView.OnMenuInterface {
            override fun onFinish() = finish()
            override fun onFrontMirror(checked: Boolean) = push.setPreviewMirror(checked)
            override fun onSeekBarBrighten(progress: Int) = push.setExposure(progress)
            override fun onSeekBarThin(progress: Int) = push.setThinLevel(progress)
            override fun onPreviewBrighten() {}
            override fun onPreviewThin() {}
            override fun onPreviewStart() = authorViewModel.setTitle2("", "", null)
            override fun onManageGoods() {}
            override fun onBeauty() {}
            override fun onManageVideo() {}
            override fun onManageCourseSlide() {}
        })
        findViewById<View>(R.id.tv_switch_camera).setOnClickListener { push.switchCamera() }
        // On air, "more" opens the anchor's controls.
        findViewById<View>(R.id.tv_more).setOnClickListener {
            val controls = LiveAuthorControlDialog(this)
            controls.setListener(object : LiveAuthorControlDialog.ControlListener {
                override fun onReverseCamera() = push.switchCamera()
                override fun onBeauty() {}
                override fun onSticker() {}
                override fun onComment() { messageController?.showInputDialog() }
                override fun onVideo() {}
                override fun onVote() = voteViewModel.fetchTemplates()
                override fun onBlackboard() {}
                override fun onCourseRobotToggled(enabled: Boolean) = authorViewModel.setCourseRobotEnable2(enabled)
                override fun onCourseSlide() {}
                override fun onMsgFilter() {}
            })
            controls.show()
            controls.ensureVote(viewModel.liveStatus?.vote == 1)
        }
        // Closing ends the push and the broadcast (mod=live&ac=stop), then shows the live-over page.
        findViewById<View>(R.id.iv_close_living).setOnClickListener {
            push.stopStream()
            if (living) {
                living = false
                ApiClient.getInstance().basicService.overLive().enqueue(object : Callback<BaseModel<Any>> {
                    override fun onResponse(call: Call<BaseModel<Any>>, response: Response<BaseModel<Any>>) {}
                    override fun onFailure(call: Call<BaseModel<Any>>, t: Throwable) {}
                })
                IntentUtils.openLiveOver(this, viewModel.liveStatus?.uv, 1, AccountUtils.getUserId(),
                        AccountUtils.getUserName(), AccountUtils.getAvatar(), false)
            }
            finish()
        }

        // Title set: the anchor's own live info gives the source to push to.
        disposables.add(authorViewModel.titleRequest.observe().subscribe { state ->
            if (state.isMultiAction) {
                viewModel.liveId = AccountUtils.getUserId()
                viewModel.loadLiveInfo()
            } else if (state.isDeferredAction) {
                ToastUtil.getInstance().showToast5(state.errorMessage())
            }
        })
        disposables.add(viewModel.liveStatusSource.observe().subscribe { state ->
            if (state.isMultiAction && !living) {
                val source = state.data.source?.source
                if (source.isNullOrEmpty()) {
                    ToastUtil.getInstance().showToast5("开播失败，请重试")
                } else {
                    living = true
                    push.startStream(source)
                    screen.updateLiveState(true, push)
                    joinChat()
                }
            } else if (state.isDeferredAction) {
                ToastUtil.getInstance().showToast5(state.errorMessage())
            }
        })
        // A new source after a turn request is pushed to at once.
        disposables.add(viewModel.sourceSource.observe().subscribe { state ->
            val source = if (state.isMultiAction) state.data.source else null
            if (living && !source.isNullOrEmpty()) {
                push.startStream(source)
            }
        })
    }

    private fun joinChat() {
        messageController?.destroy()
        chatSocket?.close()
        val socket = SocketClient(String.format(LiveConfig.webSocketUrl, AccountUtils.getUserId()))
        socket.setListener(object : SocketClient.SocketListener {
            override fun onOpen() {
            }

            override fun onMessage(message: TChannelMessage?) {
            }

            override fun onError() {
            }

            override fun onTextMessage(message: String?) {
                LiveReceiveMessage.fromJson(message)?.let {
                    // Co-host messages (11) go to the anchor's co-host list.
                    if (it.getT_p() == "11") {
                        val rtc = Gson().fromJson(message, RtcMessage::class.java)
                        runOnUiThread { rtcViewModel.handleRtcMessage(rtc) }
                    }
                    messageController?.onMessageReceived(it)
                }
            }
        })
        chatSocket = socket
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        messageController = LiveMessageController(this, root, null, AccountUtils.getUserId(), socket, null)
        socket.open()
    }

    override fun onFirstFrame() {
    }

    override fun onCameraReady() {
    }

    /**
     * 1: the current source failed for good, so another one is asked for; 2: the stream opened again on it.
     */
    override fun onPushError(i: Int) {
        when (i) {
            1 -> viewModel.authorTurnSrc()
            2 -> viewModel.authorTurnedSrc()
        }
    }

    override fun onPushStart() {
        screen.updateLiveState(true, controller)
    }

    override fun onPushStop() {
        living = false
        screen.updateLiveState(false, controller)
    }

    override fun onPushRetry() {
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onPause() {
        controller?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        disposables.clear()
        messageController?.destroy()
        chatSocket?.close()
        controller?.release()
        super.onDestroy()
    }
}
