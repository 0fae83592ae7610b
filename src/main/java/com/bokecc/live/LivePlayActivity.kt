package com.bokecc.live

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.live.controller.GiftController
import com.bokecc.live.controller.LiveMessageController
import com.bokecc.live.controller.LivePlayController
import com.bokecc.live.controller.LiveVoteController
import com.bokecc.live.msg.RtcMessage
import com.bokecc.live.vm.AudiRtcViewModel
import com.bokecc.live.vm.LiveVoteViewModel
import com.google.gson.Gson
import com.bokecc.live.dialog.LiveFamilyDialog
import com.bokecc.live.dialog.LiveGoodsDialog
import com.bokecc.live.view.LiveTopGoodsView
import com.bokecc.live.view.AnchorView
import com.bokecc.live.guide.PlayGuideHelper
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.model.message.LiveReceiveMessage
import com.bokecc.live.redpacket.RedPacketHelper
import com.bokecc.live.rtc.LiveRtcController
import com.bokecc.live.socket.codec.TChannelMessage
import com.bokecc.live.vm.CommonLiveViewModel
import com.bokecc.live.vm.GiftViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * 直播观看页. Extras (IntentUtils.openLivePlay*, pushes): "EXTRA_PULLID" the anchor's uid (the room), "source".
 * Loads the room's live info, plays its streams, joins the room's chat socket and hosts the gift, guide, red
 * packet and co-host controllers, which find their views in activity_live_play.
 */
class LivePlayActivity : BaseActivity() {

    private var anchorId = ""

    /**
     * live_status of the room as last loaded ("0" on air), null before the first answer.
     */
    var currentLiveSt: String? = null
        private set

    private val viewModel by lazy { ViewModelProviders.of(this).get(CommonLiveViewModel::class.java) }
    private val giftViewModel by lazy { ViewModelProviders.of(this).get(GiftViewModel::class.java) }
    private val voteViewModel by lazy { ViewModelProviders.of(this).get(LiveVoteViewModel::class.java) }
    private var lastVoteId: String? = null
    private val rtcViewModel by lazy { ViewModelProviders.of(this).get(AudiRtcViewModel::class.java) }
    private val disposables = CompositeDisposable()
    private var playController: LivePlayController? = null
    private var guideHelper: PlayGuideHelper? = null
    private var giftController: GiftController? = null
    private var rtcController: LiveRtcController? = null
    private var messageController: LiveMessageController? = null
    private var chatSocket: SocketClient? = null

    fun getAnchorId(): String = anchorId

    /**
     * In-app pushes are held back while the room is playing.
     */
    fun forbidPush(): Boolean = playController?.isPlayerPlaying() == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_play)
        anchorId = intent.getStringExtra("EXTRA_PULLID") ?: ""
        if (anchorId.isEmpty()) {
            finish()
            return
        }
        viewModel.liveId = anchorId
        giftViewModel.liveId = anchorId
        val player = LivePlayController(this)
        player.setSuid(anchorId)
        player.setSource(intent.getStringExtra("source") ?: "")
        playController = player
        guideHelper = PlayGuideHelper(this)
        giftController = GiftController(this, anchorId, giftViewModel)
        rtcController = LiveRtcController(this, anchorId)
        RedPacketHelper(this)
        LiveVoteController(this, anchorId, findViewById(R.id.live_vote_min_view), voteViewModel)

        // The room's chat: text frames are room messages for the message list.
        val socket = SocketClient(String.format(LiveConfig.webSocketUrl, anchorId))
        socket.setListener(object : SocketClient.SocketListener {
            override fun onOpen() {
            }

            override fun onMessage(message: TChannelMessage?) {
            }

            override fun onError() {
            }

            override fun onTextMessage(message: String?) {
                LiveReceiveMessage.fromJson(message)?.let {
                    // Vote messages (22) carry the vote's id: its result is fetched, a new vote opens the viewer's dialog.
                    val voteId = it.vote_id
                    if (it.getT_p() == "22" && !voteId.isNullOrEmpty()) {
                        runOnUiThread {
                            voteViewModel.fetchVoteResult(voteId, voteId != lastVoteId)
                            lastVoteId = voteId
                        }
                    }
                    // A gift (4) may leave a red packet in the room: the room's packets are fetched again.
                    if (it.getT_p() == "4") {
                        runOnUiThread { giftViewModel.fetchRedPackages() }
                    }
                    // Co-host messages (11): the viewer's request answered, closed.
                    if (it.getT_p() == "11") {
                        val rtc = Gson().fromJson(message, RtcMessage::class.java)
                        runOnUiThread { rtcViewModel.handleMessage(rtc) }
                    }
                    messageController?.onMessageReceived(it)
                }
            }
        })
        chatSocket = socket
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        messageController = LiveMessageController(this, root, null, anchorId, socket, null)
        socket.open()
        // The bottom bar's comment entry opens the input box; its text goes out on the room socket.
        findViewById<android.view.View>(R.id.tv_live_comment).setOnClickListener { messageController?.showInputDialog() }

        disposables.add(viewModel.liveStatusSource.observe().subscribe { state ->
            if (state.isMultiAction) {
                val status = state.data
                currentLiveSt = status.live_status.toString()
                guideHelper?.setLiveStatus(status)
                giftController?.bindLiveStatus(status)
                bindAnchor(status.is_family == 1)
                rtcViewModel.onLiveStatus(status)
                giftViewModel.fetchRedPackages()
                player.setPlayLists(status.source?.plays, status.source?.h5s)
                player.startPlayer()
            } else if (state.isDeferredAction) {
                ToastUtil.getInstance().showToast5(state.errorMessage())
            }
        })
        // Goods: the bottom bar's goods entry opens the room's goods list; the room's pinned goods shows as its top card.
        findViewById<android.view.View>(R.id.iv_bottom_menu_goods).setOnClickListener { LiveGoodsDialog(this, anchorId).show() }
        disposables.add(viewModel.topCardSource.observe().subscribe { state ->
            val goods = if (state.isMultiAction) state.data?.list?.firstOrNull { it.type == "goods" } else null
            val card = findViewById<LiveTopGoodsView>(R.id.live_top_goods_view)
            if (goods != null) {
                card.viewModel = viewModel
                card.setGoods(anchorId, goods)
                card.visibility = android.view.View.VISIBLE
            } else if (state.isMultiAction || state.isDeferredAction) {
                card.visibility = android.view.View.GONE
            }
        })
        viewModel.loadLiveInfo()
        viewModel.loadTopCards(0)
    }

    /**
     * The anchor's panel: name, avatar and follow button from the anchor's info; with a fan family, its icon
     * (shown once followed) opens the family, where sending the family gift joins it.
     */
    private fun bindAnchor(family: Boolean) {
        val anchorView = findViewById<AnchorView>(R.id.c_anchor_view)
        anchorView.setRoomId(anchorId)
        anchorView.setIsFamily(family)
        anchorView.familyOnClickListener = {
            val dialog = LiveFamilyDialog(this)
            dialog.giftSelectListener = { count, gift -> giftViewModel.sendGift2(gift.id, count) }
            dialog.show()
        }
        anchorView.fetchUserInfo(anchorId)
        viewModel.refreshAuthorInfo()
    }

    override fun onResume() {
        super.onResume()
        playController?.setActive(true)
        guideHelper?.onResume()
        giftController?.onResume()
    }

    override fun onPause() {
        super.onPause()
        playController?.setActive(false)
        guideHelper?.onPause()
    }

    override fun onBackPressed() {
        // The study (projection) mode takes the back press first.
        if (playController?.isStudyMode() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        disposables.clear()
        messageController?.destroy()
        chatSocket?.close()
        giftController?.onDestroy()
        if (rtcController?.isRtcStarted() == true) {
            rtcController?.endRtc()
        }
        playController?.release()
        super.onDestroy()
    }
}
