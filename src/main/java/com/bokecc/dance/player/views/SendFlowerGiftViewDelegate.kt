/*
 * Runs the flower and gift bar under a video player. It wires a rank avatar list, send buttons and
 * two present dialogs to the activity's GiftFlowerViewModel, and turns gift results and reward
 * history into animations on two GiftSenderView slots. Data comes in through view model
 * observables: the first gift list and bag list are zipped together to build both
 * LivePresentDialog instances, and config events refresh the counters and balance. The user's own
 * send results are shown on senderTwo, while fetched history entries flow through primaryAnimQueue
 * to senderOne. senderOne's dismiss callback drains that queue and, once it is empty, counts a
 * round and schedules the next replay of the history. Lifecycle events resume draining, reset
 * senderOne, and clear pending handler work.
 */
package com.bokecc.dance.player.views

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.gift.actions.GiftBagActions as GiftActions
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.General2Dialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StatusBarUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.SystemUtils2
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.DancePlayActivity
import com.bokecc.dance.player.vm.GiftFlowerViewModel
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.recyclerview.StackItemDecoration
import com.bokecc.features.gift.balance.GiftBalanceApi
import com.bokecc.features.gift.balance.LivePresentDialog
import com.bokecc.features.gift.rank.GiftFlowerRankActivity
import com.bokecc.features.gift.views.GiftSenderView
import com.bokecc.live.errorMessage
import com.bokecc.live.model.GiftAnimModel
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.TeachInfoModel
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import com.ixdatia.datasdk.model.VideoRewardHistory
import com.ixdatia.datasdk.model.VideoRewardRank
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.android.extensions.LayoutContainer
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedList

/**
 * containerView is the root searched by findCachedView for the bar's own views, while gift
 * containers and buttons are looked up in the whole activity. allowAutoSend lets the first gift
 * list trigger a history fetch even when the user is not logged in. The activity is cast to
 * LifecycleOwner in init.
 */
class SendFlowerGiftViewDelegate(val activity: FragmentActivity,
                                 override val containerView: View,
                                 private val allowAutoSend: Boolean) : LifecycleObserver, LayoutContainer {
    /**
     * Scoped to the activity through ViewModelProviders.of, so the same instance is shared with
     * both LivePresentDialog objects, which receive it too. It is created lazily on first access,
     * which happens inside init.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity).get(GiftFlowerViewModel::class.java) }
    /**
     * Shows history entries from other users, fed from primaryAnimQueue.
     */
    private val senderOne: GiftSenderView
    /**
     * Shows the current user's own sends, fed from secondaryAnimQueue.
     */
    private val senderTwo: GiftSenderView
    /**
     * Header item with a null entity, moved to position 0 of the rank list whenever the list
     * resets while loading.
     */
    private val moreAdapter = MoreAdapter(null)
    /**
     * Set by GiftActionCallback.sendGift and answered by the giftRewardObservable handler. Only
     * the latest callback is kept, because each call overwrites the previous one.
     */
    private var balanceCallback: GiftBalanceApi.BalanceCallback? = null
    /**
     * Set by GiftActionCallback.sendFlower and answered by the giftRewardRankObservable handler.
     * It is also overwritten on each call.
     */
    private var secondaryBalanceCallback: GiftBalanceApi.BalanceCallback? = null
    /**
     * Counts successful flower results for this delegate. The first one may show a one-time tip,
     * and every tenth one shows the remaining count.
     */
    private var flowerCount = 0//送出鲜花数量
    /**
     * Created on the first showTip call; isInitialized guards every later access.
     */
    private lateinit var descWindow: PopupWindow
    private lateinit var tvTips: TextView//送花提示
    /**
     * Created on the first lookup and keyed by view resource id.
     */
    private var viewCache: SparseArray<View>? = null
    private var teachInfo: TeachInfoModel? = null
    /**
     * landscape and fullscreenGift are written only by setScaleMode, and both feed
     * canShowLandGift.
     */
    private var landscape = false
    private var fullscreenGift = false

    // 队列
    private val primaryAnimQueue = LinkedList<GiftAnimModel>()
    /**
     * Own sends wait here while senderTwo is busy. A new send with the same userId as the last
     * waiting entry updates that entry instead of adding one.
     */
    private val secondaryAnimQueue = LinkedList<GiftAnimModel>()
    private var paused = false
    /**
     * Kept so the out-of-flowers dialog is not rebuilt while one is already showing.
     */
    private var rewardDialog: General2Dialog? = null

    /**
     * Carries the 3 s auto-hide of the tip popup. It is cleared when any gift result arrives and
     * on destroy, which cancels a pending hide.
     */
    private val tipHandler = Handler()
    private val clickHandler = Handler()

    /**
     * Holds the zip of gift list and bag list, and is disposed inside its own combiner after the
     * first pair.
     */
    private var subscription: Disposable? = null
    // 历史礼物记录
    private var rewardHistories: MutableList<VideoRewardHistory> = mutableListOf()
    // 历史记录展示次数
    private var historyShownCount: Int = 0
    // 维护下次历史请求
    private var historyPending: Boolean = false
    /**
     * Used to resolve a history or result gid to a GiftModel. Entries whose gid is not in this
     * list are skipped everywhere.
     */
    private var giftList: List<GiftModel> = emptyList()
    private var bagGiftList: List<GiftModel> = emptyList()
    /**
     * Opened from tv_send_gift. secondarySendDialog is opened from iv_send_land_gift and differs
     * only in the last constructor flag.
     */
    private var sendDialog: LivePresentDialog? = null
    private var secondarySendDialog: LivePresentDialog? = null
    private var video: TDVideoModel? = null

    /**
     * Runs historyRunnable; it is cleared on destroy.
     */
    private val historyHandler by lazy { Handler() }

    // 维护延迟队列
    private val historyRunnable: Runnable by lazy {
        // Replays the whole rewardHistories list into the queue. Example: of 3 stored entries, 2
        // have a gid found in giftList, so 2 are queued and no fetch starts; if none match, the
        // next fetch is requested right away instead of waiting for a drain.
        Runnable {
            var insertSize = 0
            rewardHistories.forEach { model ->
                giftList.find { dm -> dm.id == model.gid }?.let {
                    queueRewardAnim(model, it)
                    insertSize++
                }
            }
            // 没有任何礼物被插入队列，立即触发下一次请求
            if (insertSize == 0) {
                viewModel.fetchRewardHistory2()
            }
        }
    }

    private val layoutTask = Runnable {
        layoutShownCount++

        val contentInWindow = IntArray(2)
        (findCachedView(R.id.layout_send_flower_gift))?.getLocationInWindow(contentInWindow)

        val bottomInWindow = IntArray(2)
        containerView.getLocationInWindow(bottomInWindow)
    }

    /**
     * Looked up in the activity when the object is built, so ll_gift_display must already be in
     * the activity's layout.
     */
    private val giftContainer = activity.findViewById<LinearLayout>(R.id.ll_gift_display)
    private val giftCallback = GiftActionCallback()

    private var sending = false

    /**
     * Kotlin runs property initializers and init in text order, so everything declared above is
     * ready here. isFullscreenSelected and layoutShownCount, declared below, are accessor-only
     * properties with no backing field, so they can be read here.
     */
    init {
        (findCachedView(R.id.rv_gift_reward_users) as RecyclerView).layoutManager = CatchedLinearLayoutManager(activity, RecyclerView.HORIZONTAL, true)
        (findCachedView(R.id.rv_gift_reward_users) as RecyclerView).addItemDecoration(StackItemDecoration(-ScreenUtils2.dpToPx(activity, 5f)))
        // The adapter observes observableRankList and is bound to the activity lifecycle.
        // RankAdapter draws one avatar per entry.
        val adapter = ReactiveAdapter(RankAdapter(viewModel.observableRankList), activity as LifecycleOwner)
        (findCachedView(R.id.rv_gift_reward_users) as RecyclerView).adapter = adapter
        (findCachedView(R.id.rv_gift_reward_users) as RecyclerView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                onGiftListChanged()
            }
            false
        }
        // Clicks open the rank page, but the view is enabled only while the rank list has entries;
        // see the observer below.
        findCachedView(R.id.v_event_holder)?.setOnClickListener {
            onGiftListChanged()
        }

        // Removing moreAdapter before addHeader keeps a single header at position 0 after each
        // reset that happens while loading. The empty text shows only when the list has no
        // entries.
        viewModel.observableRankList.observe().subscribe { (type) ->
            var emptyVisibility = View.VISIBLE
            if (type == ObservableList.ChangeType.RESET && viewModel.loading) {
                adapter.remove(moreAdapter)
                adapter.addHeader(0, moreAdapter)
            }
            if (viewModel.observableRankList.isEmpty()) {
                findCachedView(R.id.v_event_holder)?.isEnabled = false
            } else {
                findCachedView(R.id.v_event_holder)?.isEnabled = true
                emptyVisibility = View.GONE
            }
            (findCachedView(R.id.tv_gift_flower_empty) as TextView).setVisibility(emptyVisibility)
        }


        (findCachedView(R.id.tv_send_gift) as TextView).setOnClickListener {
            // Blocks repeat taps for 300 ms.
            ViewAnimUtils.disableForDelay(it, 300)
            clickHandler.removeCallbacksAndMessages(null)

            // Sending needs a login; otherwise the login page opens and nothing else happens.
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(activity)
                return@setOnClickListener
            }
            EventLog.reportEvent2("e_playpage_likegift_click")
            val config = viewModel.rewardConfig
            // When is_two is 1, a single configured gift is sent without the panel. Its gold price
            // is compared with the stored balance. Example: price "50" with a balance of 30 calls
            // release() to offer a top-up; with a balance of 80 a confirm dialog opens and saves
            // the gift id on confirm. A price that is not numeric counts as 0, so it always goes
            // to the confirm dialog.
            if (config != null && config.is_two == 1 && viewModel.rewardConfig?.gift_info != null) {
                val giftInfo = viewModel.rewardConfig?.gift_info!!
                val gold = giftInfo.gold
                val goldNum = gold?.toIntOrNull() ?: 0
                if (goldNum > AppPrefs.getUserAccountGlod(activity)) {
                    giftCallback.release()
                } else {
                    DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { dialog, which ->
                        viewModel.saveGiftCache(giftInfo.id)
                    }, null, "", "送出此礼物需支付" + giftInfo.gold + "糖币",
                            "", "送出", "取消", true, true)
                }
            } else {
                // The panel opens only when a video is bound and gifts are loaded. The bag list is
                // fetched first so the dialog can refresh its bag tab through giftBagObservable.
                if (video != null && giftList.isNotEmpty()) {
                    GiftActions.fetchGiftBags()
                    sendDialog?.show()
                } else {
                    // Without network, a connection toast is shown. Otherwise the view model's
                    // panel show and hide calls run before the "not ready" toast.
                    if (!AppComponents.network.isConnected()) {
                        ToastUtil.getInstance().showToast5("网络连接失败，请检查网络设置")
                    } else {
                        viewModel.onPanelShow()
                        viewModel.onPanelHide()
                        ToastUtil.getInstance().showToast5("礼物还没准备好，请稍等一会儿~")
                    }
                }
            }
        }
        // Toggles the selected flag on the switch view, where this state lives. When selected,
        // both the land gift button and the gift animation container are hidden. When unselected,
        // the container shows again and the button shows only if canShowLandGift allows it.
        activity.findViewById<ImageView>(R.id.iv_gift_fullscreen_switch)?.setOnClickListener {
            isFullscreenSelected = !isFullscreenSelected
            if (isFullscreenSelected) {
                activity.findViewById<ImageView>(R.id.iv_send_land_gift).visibility = View.GONE
                giftContainer.visibility = View.GONE
            } else {
                if (canShowLandGift()) {
                    activity.findViewById<ImageView>(R.id.iv_send_land_gift).visibility = View.VISIBLE
                }
                giftContainer.visibility = View.VISIBLE
            }
        }
        // 发送礼物操作结果
        viewModel.giftRewardObservable.filter { it.isMultiAction }.subscribe {
            val data = it.data!!
            val count = data.gold                 // 剩余余额
            val gid = it.result?.second!!   //礼物ID
            val giftCount = data.bat_num         // 送礼物数量
            // The new balance is stored before the gid lookup, so it is saved even when the gift
            // is not in giftList and the rest is skipped.
            AppPrefs.setUserAccountGlod(activity, count)

            val giftModel = giftList.find { data -> data.id == gid } ?: return@subscribe
            val balanceModel = BalanceModel()
            balanceModel.gold = data.gold                      // 更新本地余额
            tipHandler.removeCallbacksAndMessages(null)
            (findCachedView(R.id.tv_send_gift_flower) as TextView).text = TextFormatUtils.formatCount(data.flower_num.toString())
            (findCachedView(R.id.tv_send_gift) as TextView).text = TextFormatUtils.formatCount(data.gold_num.toString())
            // Answers the callback registered by sendGift with code 0 and the new gold balance.
            balanceCallback?.onResult(0, balanceModel)
            queueGiftAnim(giftModel, giftCount)
            //送礼物统计
            StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
        }

        // Handles results of bag gift sends. The remaining bag count and the gid are added to the
        // balance model and returned through secondaryBalanceCallback, the one set by sendFlower.
        viewModel.giftRewardRankObservable.filter { it.isMultiAction }.subscribe {
            val data = it.data!!
            val gid = it.result?.second!!   //礼物ID
            val giftCount = data.bat_num         // 送礼物数量

            val giftModel = giftList.find { data -> data.id == gid } ?: return@subscribe
            val balanceModel = BalanceModel()
            balanceModel.gold = data.gold                      // 更新本地余额
            balanceModel.gift_num = data.gift_num                      // 更新礼物背包数量
            balanceModel.gid = data.gid
            tipHandler.removeCallbacksAndMessages(null)
            (findCachedView(R.id.tv_send_gift_flower) as TextView).text = TextFormatUtils.formatCount(data.flower_num.toString())
            (findCachedView(R.id.tv_send_gift) as TextView).text = TextFormatUtils.formatCount(data.gold_num.toString())
            secondaryBalanceCallback?.onResult(0, balanceModel)
            queueGiftAnim(giftModel, giftCount)
            //送礼物统计
            StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
        }
        // 刷新余额
        viewModel.rewardConfigObservable.filter { it.isMultiAction }.subscribe {
            val data = it.data!!
            (findCachedView(R.id.tv_send_gift_flower) as TextView).text = TextFormatUtils.formatCount(data.flower_num.toString())
            (findCachedView(R.id.tv_send_gift) as TextView).text = TextFormatUtils.formatCount(data.gold_num.toString())
            AppPrefs.setUserAccountGlod(activity, data.gold)
            if (!historyPending && rewardHistories.isNotEmpty()) {
                scheduleHistoryRefresh()
            }
            updateLandGiftVisibility()
            refreshGiftTips()
            sendDialog?.setTips(data.gift_tips)
            secondarySendDialog?.setTips(data.gift_tips)
        }
        // 送花结果和排行榜
        viewModel.flowerRankObservable.filter { it.isMultiAction }.subscribe {
            val data = it.data
            val resultStr = it.errorMessage()
            showFlowerRank(data, resultStr)
        }

        // 刷新 礼物发送面板 礼物列表
        viewModel.giftListObservable.subscribe {
            giftList = it
            if (canShowLandGift()) {
                ViewAnimUtils.fadeIn(activity.findViewById<ImageView>(R.id.iv_send_land_gift))
            }
            if (rewardHistories.isEmpty() && (allowAutoSend || AccountUtils.isLoggedIn()))
                viewModel.fetchRewardHistory2()
            updateLandGiftVisibility()
        }
        // 刷新 礼物面板礼包列表  合
        subscription = Observable.zip(
                viewModel.giftListObservable,
                viewModel.giftBagListObservable,
                BiFunction { list1: List<GiftModel>, list2: List<GiftModel> ->
                    if (list1.isNotEmpty()) {
                        giftList = list1
                    }
                    if (list2.isNotEmpty()) {
                        bagGiftList = list2
                    }
                    val uid = video?.uid ?: teachInfo?.userid ?: ""
                    sendDialog = LivePresentDialog(
                            activity,
                            giftCallback,
                            giftList,
                            bagGiftList,
                            uid,
                            viewModel,
                            false,
                            false
                    )
                    secondarySendDialog = LivePresentDialog(
                            activity,
                            giftCallback,
                            giftList,
                            bagGiftList,
                            uid,
                            viewModel,
                            false,
                            true
                    )
                    subscription?.dispose()
                    // Covers the case where the config arrived before the dialogs existed.
                    if (viewModel.rewardConfig != null) {
                        sendDialog?.setTips(viewModel.rewardConfig?.gift_tips)
                        secondarySendDialog?.setTips(viewModel.rewardConfig?.gift_tips)
                    }
                    return@BiFunction list1
                }).subscribe()
        // 发礼面板礼包礼物列表
        viewModel.giftBagObservable.filter {
            it.isMultiAction
        }.subscribe {
            bagGiftList = it.data?.list ?: emptyList()
            sendDialog?.refreshBagGifts(bagGiftList)
            secondarySendDialog?.refreshBagGifts(bagGiftList)
        }
        // 实时领取通知列表
        viewModel.rewardHistoryStore.observe()
                .filter { it.isMultiAction && !it.data.isNullOrEmpty() }
                .`as`(autoDispose(activity as LifecycleOwner))
                .subscribe {
                    val data = it.data ?: return@subscribe
                    if (rewardHistories.isEmpty()) {
                        rewardHistories.addAll(data)
                        updateLandGiftVisibility()
                        scheduleHistoryRefresh()
                    } else {
                        data.forEach { model ->
                            giftList.find { dm -> dm.id == model.gid }?.let {
                                queueRewardAnim(model, it)
                            }
                        }
                    }
                }

        // GiftSenderView one
        senderOne = activity.findViewById(R.id.gsv_one)
        senderTwo = activity.findViewById(R.id.gsv_two)
        // Posted so the container has a measured height before setScale uses it as the pivot.
        giftContainer.post { setScale(0.5f) }
        viewModel.rewardConfigObservable
        // With an empty queue, the shown round is committed. Otherwise the next entry is shown
        // after 3 s, and more history is requested when fewer than 5 entries remain after the
        // poll; for example, polling from 5 leaves 4, which triggers a fetch. The null check
        // covers a queue emptied during the delay.
        senderOne.dismissCallback = {
            if (primaryAnimQueue.isEmpty()) {
                commitHistoryCount()
            } else {
                senderOne.giftHandler.postDelayed({
                    val model = primaryAnimQueue.pollFirst() ?: return@postDelayed
                    if (primaryAnimQueue.size < 5) {
                        viewModel.fetchRewardHistory2()
                    }
                    senderOne.showGift(model)
                }, 3000)
            }
        }

        // senderTwo moves straight to the next own send, with no delay.
        senderTwo.dismissCallback = {
            if (secondaryAnimQueue.isNotEmpty()) {
                val model = secondaryAnimQueue.pollFirst()
                senderTwo.showGift(model)
            }
        }


        (activity.findViewById(R.id.iv_send_land_gift) as ImageView).setOnClickListener {
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(activity)
                return@setOnClickListener
            }
            EventLog.reportEvent2("e_playpage_fullscreen_gift_click")
            if (giftList.isNotEmpty()) {
                GiftActions.fetchGiftBags()
                secondarySendDialog?.show()
                // 礼物面板关闭后隐藏虚拟按键和导航栏
                secondarySendDialog?.setOnDismissListener {
                    StatusBarUtils.setImmersiveFlags(activity.window) // 隐藏底部的虚拟按键和导航栏
                }
            } else {
                if (!AppComponents.network.isConnected()) {
                    ToastUtil.getInstance().showToast5("网络连接失败，请检查网络设置")
                } else {
                    viewModel.onPanelShow()
                    viewModel.onPanelHide()
                    ToastUtil.getInstance().showToast5("礼物还没准备好，请稍等一会儿~")
                }
            }
        }

        //埋点，日志
        EventLog.reportEvent2("e_playpage_likegift_view")
        AppLogger.info("E_PLAYPAGE_LIKEGIFT_VIEW")

        // If registration throws, the error is reported through CrashReport instead of crashing.
        // Without registration, the lifecycle hooks below never run.
        try {
            activity.lifecycle.addObserver(this)
        } catch (throwable: Throwable) {
            CrashReport.postCatchedException(throwable)
        }

    }

    /**
     * Caches each lookup by id. A missing view is stored as null, and since a null read counts as
     * a miss, it is searched again on every call.
     */
    private fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray<View>()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = containerView.findViewById<View>(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }

    // 持久化的送花面板展示次数
    private var layoutShownCount: Int
        get() = AppPrefs.getGiftBubbleCount(activity)
        set(value) {
            AppPrefs.setGiftBubbleCount(activity, value)
        }


    /**
     * Loads each avatar as a small circular image, with the default head shown as placeholder and
     * on error.
     */
    class RankAdapter(list: ObservableList<VideoRewardRank>) : ReactiveAdapter2<VideoRewardRank>(list) {
        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_send_flower_rank
        }

        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<VideoRewardRank> {
            return object : UnbindableVH<VideoRewardRank>(parent, viewType) {
                override fun onBind(entity: VideoRewardRank) {
                    bindRank(entity!!)
                }

                fun bindRank(rank: VideoRewardRank) {
                    ImageLoader.loadCircularFromContext(context, TextFormatUtils.toSmallImageUrl(rank.avatar))
                            .placeholder(R.drawable.default_round_head)
                            .error(R.drawable.default_round_head)
                            .into(itemView.findViewById(R.id.iv_send_flower_avatar) as ImageView)
                }
            }
        }
    }

    //显示送花提示
    fun showTip(content: String, autoHide: Boolean) {
        val inflate: View
        if (!::descWindow.isInitialized) {
            inflate = View.inflate(activity, R.layout.include_send_flower_tip, null)
            tvTips = inflate.findViewById(R.id.tv_send_tip) as TextView
            tvTips.setText(content)
            descWindow = PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
            descWindow.setBackgroundDrawable(ColorDrawable(0x00000000)) // 必须设置，否则无法触发outside
            descWindow.isOutsideTouchable = true
            descWindow.setTouchable(false)
            descWindow.setTouchInterceptor(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_POINTER_UP) {
                    (findCachedView(R.id.tv_send_gift_flower) as TextView).performClick()
                }
                false
            })
        } else {
            tvTips.text = content
        }

        if (!descWindow.isShowing) {
            val measuredHeight = (findCachedView(R.id.tv_send_gift_flower) as TextView).height
            descWindow.showAsDropDown(findCachedView(R.id.tv_send_gift_flower), 0, -measuredHeight - CommonUtils.dpToPx(activity, 42f))
        }

        // The 3 s hide is posted through tipHandler, so any gift result that arrives before it
        // fires cancels it and the tip stays shown.
        if (autoHide) {
            tipHandler.postDelayed({
                activity.runOnUiThread {
                    descWindow.dismiss()
                }
            }, 3000)
        }
    }

    /**
     * Forwards only when the host is a DancePlayActivity; other hosts ignore it.
     */
    private fun setFlowerNum(num: String) {
        if (activity is DancePlayActivity) {
            activity.sendFlowerLog(num)
        }
    }



    /**
     * Runs senderOne's drain step by hand, on resume and when leaving fullscreen, so a waiting
     * queue starts moving again.
     */
    private fun invokeDismissCallback() {
        senderOne.dismissCallback?.invoke()
    }

    /**
     * Adding the current time to userId makes every history entry a separate animation. A
     * non-numeric gift_nums makes parseInt throw. historyPending marks the round so
     * commitHistoryCount counts it once the queue drains. An entry is shown at once only if
     * senderOne can take it and nothing is waiting, which keeps the queue order.
     */
    private fun queueRewardAnim(model: VideoRewardHistory, rewardGift: GiftModel) {
        val giftAnim = GiftAnimModel(giftModel = rewardGift)
        giftAnim.userId = rewardGift.id + AccountUtils.getUserId() + System.currentTimeMillis()
        giftAnim.num = Integer.parseInt(model.gift_nums)
        giftAnim.avatar = model.avatar
        giftAnim.name = model.name
        giftAnim.giftId = rewardGift.id
        giftAnim.description = String.format(activity.getString(R.string.text_live_gift_give), rewardGift.name)
        giftAnim.type = rewardGift.type
        giftAnim.isJinzhu = false
        if (rewardGift.isAnim()) {
            giftAnim.imageUrl = rewardGift.bigPng
        }
        historyPending = true
        if (senderOne.canShowFor(giftAnim) && primaryAnimQueue.isEmpty()) {
            senderOne.showGift(giftAnim)
        } else {
            primaryAnimQueue.addLast(giftAnim)
        }
    }

    /**
     * With no timestamp, repeated sends of one gift by the same user share a userId. That lets
     * senderTwo or the queue's last entry treat them as one run.
     */
    private fun queueGiftAnim(rewardGift: GiftModel, num: Int) {
        val giftAnim = GiftAnimModel(giftModel = rewardGift)
        giftAnim.userId = rewardGift.id + AccountUtils.getUserId() // 不适用时间戳，用于区分同一个人的连续礼物
        giftAnim.num = num
        giftAnim.avatar = AccountUtils.getAvatar()
        giftAnim.name = AccountUtils.getUserName()
        giftAnim.giftId = rewardGift.id
        giftAnim.description = String.format(activity.getString(R.string.text_live_gift_give), rewardGift.name)
        giftAnim.type = rewardGift.type
        giftAnim.isJinzhu = false
        if (rewardGift.isAnim()) {
            giftAnim.imageUrl = rewardGift.bigPng
        }
        if (senderTwo.canShowFor(giftAnim)) {
            senderTwo.showGift(giftAnim)
        } else {
            val last = secondaryAnimQueue.peekLast()
            if (last != null && last.userId == giftAnim.userId) {
                last.num = last.num + 1
            } else {
                secondaryAnimQueue.addLast(giftAnim)
            }
        }
    }


    /**
     * Restarts draining of senderOne's queue when the activity comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        paused = false
        invokeDismissCallback()
    }

    /**
     * Only senderOne is reset; queued entries stay and are drained again on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        senderOne.reset()
    }

    /**
     * Drops the pending tip hide and history replay.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        tipHandler.removeCallbacksAndMessages(null)
        historyHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Called by both present dialogs. Neither send method uses bagGiftId or nums. Each only
     * changes the view model's gift cache and keeps the callback for the matching result observer
     * in init.
     */
    private inner class GiftActionCallback : GiftBalanceApi {
        override fun release() {
            // The confirm button opens the account pay page with request code 100.
            DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { dialog, which ->
                IntentUtils.openAccountPay(activity, 100)
            }, null, "", "糖币不足，赶紧充值吧",
                    "", "充值", "取消", true, true)
        }

        override fun sendGift(bagGiftId: String, giftId: String, nums: Int, callback: GiftBalanceApi.BalanceCallback) {
            viewModel.saveGiftCache(giftId)
            balanceCallback = callback
        }

        override fun sendFlower(bagGiftId: String, giftId: String, nums: Int, callback: GiftBalanceApi.BalanceCallback) {
            viewModel.removeGiftCache(giftId)
            secondaryBalanceCallback = callback
        }

    }

    /**
     * Example: in fullscreen, logged out, with histories stored, the land button is hidden but the
     * switch stays visible. The button also stays hidden while the switch is selected.
     */
    private fun updateLandGiftVisibility() {
        val canShowLandGift = canShowLandGift()
        if (canShowLandGift && !isFullscreenSelected) {
            activity.findViewById<ImageView>(R.id.iv_send_land_gift).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.iv_send_land_gift).visibility = View.GONE
        }
        if ((fullscreenGift && rewardHistories.isNotEmpty()) || canShowLandGift) {
            activity.findViewById<ImageView>(R.id.iv_gift_fullscreen_switch).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.iv_gift_fullscreen_switch).visibility = View.GONE
        }
    }

    /**
     * All five must hold, so the button never shows in landscape, before login, or before gifts
     * load.
     */
    private fun canShowLandGift(): Boolean {
        return fullscreenGift && !landscape && !sending && AccountUtils.isLoggedIn() && giftList.isNotEmpty()
    }

    /**
     * Counts a round only if an entry was queued since the last commit, so a drain with nothing
     * new queued does not use up a replay.
     */
    private fun commitHistoryCount() {
        if (historyPending) {
            historyShownCount++
            historyPending = false
            scheduleHistoryRefresh()
        }
    }

    /**
     * Replays are scheduled only while the shown count is below history_show_num, and a missing
     * config counts as 0, which means no replay. Example: with a limit of 3, rounds 0, 1 and 2
     * schedule a replay, and after the third commit the count is 3 and replays stop. Removing the
     * callback first keeps at most one replay pending.
     */
    private fun scheduleHistoryRefresh() {
        val current = historyShownCount
        val numTip = viewModel.rewardConfig?.history_show_num ?: 0
        if (numTip > current) {
            historyHandler.removeCallbacks(historyRunnable)
            historyHandler.postDelayed(historyRunnable, 3000)
        }
    }

    // 打开送花排行榜
    private fun onGiftListChanged() {
        video?.let {
            val uid = it.uid ?: teachInfo?.userid ?: ""
            GiftFlowerRankActivity.start(activity, it.vid, uid, it.title ?: "", it.name ?: "")
        }
    }

    /**
     * A video without a vid is ignored entirely. pageKey may be replaced later by bindTeachInfo.
     */
    fun bindVideo(video: TDVideoModel) {
        if (video.vid == null) return
        this.video = video
        viewModel.videoId = video.vid
        viewModel.pageKey = video.uid ?: ""
        viewModel.refreshGiftRankList()
        viewModel.clearGiftCache()
    }

    /**
     * Copies the teacher id into the bound video's uid, if any, so later uid fallbacks agree. If
     * called before bindVideo, only the teachInfo fallback applies.
     */
    fun bindTeachInfo(teachInfo: TeachInfoModel) {
        this.teachInfo = teachInfo
        viewModel.pageKey = teachInfo.userid ?: ""
        video?.uid = teachInfo.userid
        viewModel.onPanelShow()
        viewModel.onPanelHide()
    }

    /**
     * Fullscreen shows the container at full scale, 120 dp above the bottom, with immersive flags
     * set. A 20 dp left inset applies when isPhone and isPad both hold. With an ad image, the land
     * button is raised above the ad button by that button's height plus 55 dp. An already selected
     * switch keeps the container hidden. Leaving fullscreen restarts the queue, halves the scale,
     * and restores the margins. requestLayout applies the changed margins.
     */
    fun setScaleMode(fullscreen: Boolean, isLandscape: Boolean) {
        fullscreenGift = fullscreen
        landscape = isLandscape
        if (fullscreen) {
            EventLog.reportEvent2("e_playpage_fullscreen_gift_view")
            setScale(1f)
            (giftContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = ScreenUtils2.dpToPx(activity, 120f)
            StatusBarUtils.setImmersiveFlags(activity.window) // 隐藏底部的虚拟按键和导航栏
            if (SystemUtils2.isPhone() && ScreenUtils.isPad(activity)) {
                (giftContainer.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = ScreenUtils2.dpToPx(20f)
            }

            teachInfo?.let {
                if (!it.ad_img.isNullOrEmpty()) {
                    (activity.findViewById<ImageView>(R.id.iv_send_land_gift).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = activity.findViewById<ImageView>(R.id.ad_button).getLayoutParams().height + ScreenUtils2.dpToPx(55f)
                }
            }
            if (isFullscreenSelected) {
                giftContainer.visibility = View.GONE
                activity.findViewById<ImageView>(R.id.iv_send_land_gift).visibility = View.GONE
            }
        } else {
            invokeDismissCallback()
            setScale(0.5f)
            giftContainer.visibility = View.VISIBLE
            (giftContainer.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
            (giftContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = ScreenUtils2.dpToPx(activity, 45f)
        }
        updateLandGiftVisibility()
        giftContainer.requestLayout()
    }

    /**
     * The pivot at the bottom-left keeps that corner fixed while scaling. Example: at 0.5 the
     * container shrinks toward its bottom-left.
     */
    private fun setScale(scale: Float) {
        giftContainer.pivotX = 0f
        giftContainer.pivotY = giftContainer.height.toFloat()
        giftContainer.scaleX = scale
        giftContainer.scaleY = scale
    }

    private fun refreshGiftTips() {
    }

    fun setGiftVisible(visible: Boolean) {
    }

    /**
     * Kept in the switch view's selected flag and read fresh on every access, so there is no
     * separate field to keep in sync.
     */
    private var isFullscreenSelected: Boolean
        get() = activity.findViewById<ImageView>(R.id.iv_gift_fullscreen_switch).isSelected
        set(selected) {
            activity.findViewById<ImageView>(R.id.iv_gift_fullscreen_switch).isSelected = selected
        }

    /**
     * Reuses the rank item layout but always shows the "more" icon; the entity is ignored.
     */
    class MoreAdapter(o: Any?) : AdapterItem<Any?>(o) {


        override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Any?> {
            return object : UnbindableVH<Any?>(parent, viewType) {
                override fun onBind(entity: Any?) {
                    (itemView.findViewById(R.id.iv_send_flower_avatar) as ImageView).setImageResource(R.drawable.ic_gift_sender_more)
                }
            }
        }


        override fun getLayoutRes2(): Int = R.layout.item_send_flower_rank
    }

    /**
     * When model.ling is 1, a dialog is shown instead of the send animation, and a new one is
     * built only if none exists, or if the old one is hidden and this activity is current. Its
     * confirm opens model.url as a web page with URL-encoded campaign and source parameters. Every
     * other result, including a null model, logs one flower and replays the number animation.
     */
    private fun showFlowerRank(model: VideoFlowerRankModel?, resultStr: String?) {
        if (model != null && model.ling == 1) {
            if (rewardDialog == null || (rewardDialog?.isShowing == false && (AppComponents.activity.currentActivity == activity))) {
                rewardDialog = DialogFactory.createIndexedGeneral2Dialog(activity,
                        DialogInterface.OnClickListener { dialog, which ->
                            try {
                                val utmCampaign = URLEncoder.encode("领取鲜花", "utf-8")
                                val utmSource = URLEncoder.encode("播放页", "utf-8")
                                val link = TextFormatUtils.appendPlayParams(model.url, utmCampaign, utmSource)
                                IntentUtils.openWebViewFromSplash(activity, "领鲜花", link, "", true)
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }, null,
                        resultStr
                                ?: "对不起，鲜花不足，赶紧去免费领花吧！",
                        "", "免费领取", "关闭", true, 0, true)
            }
            return
        }

        setFlowerNum("1")

        (findCachedView(R.id.iv_flower_gift_num_anim) as ImageView).clearAnimation()
        val animation = AnimationUtils.loadAnimation(activity, R.anim.send_flower_num)
        animation.fillAfter = true
        (findCachedView(R.id.iv_flower_gift_num_anim) as ImageView).startAnimation(animation)

        // Counters and tips update only when a rank list came back. Example: the 1st flower shows
        // the one-time tip if the pref is unset, and the 10th, 20th and so on show the remaining
        // count.
        if (model != null && model.gift_rank_list != null) {
            (findCachedView(R.id.tv_send_gift_flower) as TextView).text = TextFormatUtils.formatCount(model.sum.toString())
            flowerCount++

            if (flowerCount == 1) {
                // The pref is set right after the tip, so this tip appears once per install, not
                // once per delegate.
                if (!AppPrefs.isFirstSendFlower(activity)) {
                    showTip("您可以连续送花哟!", true)
                    AppPrefs.setFirstSendFlower(activity, true)
                }
            } else {
                if (flowerCount % 10 == 0) {
                    showTip("您还剩" + model.cur_num + "朵花", true)
                }
            }
        }
    }

}
