/*
 * Shows the gift and flower ranking for one video, whose id arrives in the intent, along with the
 * signed-in user's own totals and rank. onCreate sets everything up. It primes the view model and
 * subscribes to its reward-config, gift-send, bag-send, flower-rank and bag streams. It also zips
 * the two gift-list flows to build one LivePresentDialog that both RankPriseView instances share.
 * Sends go out through giftListener, which stores the caller's callback and fires
 * VideoRewardActions; the matching stream later updates the counters and answers that stored
 * callback.
 */
package com.bokecc.features.gift.rank

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.General2Dialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.dance.views.TitleToolBar
import com.bokecc.features.gift.balance.GiftBalanceApi
import com.bokecc.features.gift.balance.LivePresentDialog
import com.bokecc.features.gift.views.RankPriseView
import com.bokecc.gift.actions.VideoRewardActions
import com.bokecc.live.errorMessage
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout.OnPullRefreshListener
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import com.ixdatia.datasdk.model.VideoRewardConfig
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class GiftFlowerRankActivity : BaseActivity() {

    /**
     * Created lazily on first use, which is setupRankList in onCreate; ViewModelProviders returns
     * the same instance for this activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(GiftRankPageViewModel::class.java) }
    private lateinit var vid: String
    private var videoTitle: String? = null
    private var teacherName: String? = null
    private var rewardDialog: General2Dialog? = null
    private var presentDialog: LivePresentDialog? = null
    private var loadDisposable: Disposable? = null
    /**
     * Emits in onDestroy; every stream subscribed with takeUntil(destroyed) stops at that point.
     */
    private val destroyed = PublishSubject.create<Unit>()
    /**
     * Hold the last non-empty lists from the zip, because an empty emission leaves the previous
     * value; bagGifts is also replaced by giftBagStream.
     */
    private var rankGifts: List<GiftModel> = emptyList()
    private var bagGifts: List<GiftModel> = emptyList()
    /**
     * Set when a send starts and answered by videoGiftStream or liveGiftStream respectively; only
     * the latest callback is kept, so a second send before the first result replaces it.
     */
    private var presentCallback: GiftBalanceApi.BalanceCallback? = null
    private var flowerCallback: GiftBalanceApi.BalanceCallback? = null
    private val giftListener = object : GiftBalanceApi {
        override fun release() {
            // Shows a confirm dialog whose positive button opens the account pay screen; the
            // cancel button just closes it.
            DialogFactory.createGeneral2DialogFull(this@GiftFlowerRankActivity, DialogInterface.OnClickListener { dialog, which ->
                IntentUtils.openAccountPay(this@GiftFlowerRankActivity, 100)
            }, null, "", "糖币不足，赶紧充值吧", "", "充值", "取消", true, true)
        }

        override fun sendGift(
            num: String,
            gid: String,
            event_type: Int,
            callback: GiftBalanceApi.BalanceCallback
        ) {
            // Logged-out users are sent to login and the callback is not stored, so nothing
            // answers it for that attempt.
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(this@GiftFlowerRankActivity)
                return
            }
            presentCallback = callback
            VideoRewardActions.sendGift(vid, gid)
        }

        override fun sendFlower(
            num: String,
            gid: String,
            event_type: Int,
            callback: GiftBalanceApi.BalanceCallback
        ) {
            // Unlike sendGift there is no login check here; the callback waits for liveGiftStream.
            flowerCallback = callback
            VideoRewardActions.sendBagGift(vid, gid)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_gift_rank)
        ButterKnife.bind(this)
        val tbTitleBar = findViewById<TitleToolBar>(R.id.tb_title_bar)
        tbTitleBar.setTitle("礼物榜")
        // A missing vid becomes empty and hits the early return below, so the activity stays open
        // without lists, streams or listeners.
        vid = intent.getStringExtra("vid") ?: ""
        val suid = intent.getStringExtra("suid")
        videoTitle = intent.getStringExtra("title")
        teacherName = intent.getStringExtra("name")
        if (vid.isEmpty()) {
            ToastUtil.getInstance().showToast5("缺少参数vid")
            return
        }
        setupRankList()
        // vid is stored as the view model's suid and the intent's suid as anchorId before the
        // first page and both gift lists are requested.
        viewModel.suid = vid
        viewModel.anchorId = suid
        viewModel.refresh(false)
        viewModel.clear()
        viewModel.reloadSuid()
        viewModel.loadGifts()
        viewModel.loadBagGifts()

        // Both prise views get vid here; they receive the present dialog later through
        // setPresentDialog in the zip.
        findViewById<RankPriseView>(R.id.rpv_prise_top).vid = vid
        findViewById<RankPriseView>(R.id.rpv_prise_bottom).vid = vid
        setupViews()
        registerReceiver(2)
        registerReceiver(3)
        // Each config result sets both counters, the user's totals and rank, the cached gold
        // balance in AppPrefs and the dialog tips.
        viewModel.rewardConfigStream.filter { it.isMultiAction }.takeUntil(destroyed).subscribe {
            val config = it.data
            findViewById<BoldTextView>(R.id.tv_send_gift_flower).setText(
                TextFormatUtils.formatCount(
                    config.flower_num.toString()
                )
            )
            findViewById<BoldTextView>(R.id.tv_send_gift).setText(
                TextFormatUtils.formatCount(
                    config.gold_num.toString()
                )
            )
            updateMyGiftInfo(config.send_gold, config.send_flower, config.gift_my_rank)
            AppPrefs.setUserAccountGlod(this, config.gold)
            presentDialog?.setTips(viewModel.rewardConfig?.gift_tips)
        }
        // Result of a paid gift send. The flower total comes from the cached rewardConfig (0 when
        // absent), and gold and rank come from the gift. The sendGift callback then gets code 0
        // with the new gold balance.
        viewModel.videoGiftStream.filter { it.isMultiAction }.takeUntil(destroyed).subscribe {
            val gift = it.data
            findViewById<BoldTextView>(R.id.tv_send_gift_flower).setText(
                TextFormatUtils.formatCount(
                    gift.flower_num.toString()
                )
            )
            findViewById<BoldTextView>(R.id.tv_send_gift).setText(
                TextFormatUtils.formatCount(
                    gift.gold_num.toString()
                )
            )
            val config = viewModel.rewardConfig
            updateMyGiftInfo(gift.send_gold, config?.send_flower ?: 0, gift.gift_my_rank)
            AppPrefs.setUserAccountGlod(this, gift.gold)
            val balance = BalanceModel()
            balance.gold = gift.gold
            presentCallback?.onResult(0, balance)
        }
        // Result of a bag gift send; unlike the paid path it does not write gold to AppPrefs, and
        // the sendFlower callback also receives gid and gift_num.
        viewModel.liveGiftStream.filter { it.isMultiAction }.takeUntil(destroyed).subscribe {
            val gift = it.data
            findViewById<BoldTextView>(R.id.tv_send_gift_flower).setText(
                TextFormatUtils.formatCount(
                    gift.flower_num.toString()
                )
            )
            findViewById<BoldTextView>(R.id.tv_send_gift).setText(
                TextFormatUtils.formatCount(
                    gift.gold_num.toString()
                )
            )
            val config = viewModel.rewardConfig
            updateMyGiftInfo(gift.send_gold, config?.send_flower ?: 0, gift.gift_my_rank)
            val balance = BalanceModel()
            balance.gold = gift.gold
            balance.gid = gift.gid
            balance.gift_num = gift.gift_num
            flowerCallback?.onResult(0, balance)
        }

        viewModel.flowerRankStream.filter { it.isMultiAction }.takeUntil(destroyed).subscribe {
            val data = it.data
            // When ling is 1 the response becomes a claim dialog whose message is errorMessage()
            // and whose button opens data.url; any other value updates the counts instead.
            if (data.ling == 1) {
                // Skips when an earlier dialog is still showing, so repeated emissions don't stack
                // dialogs.
                if (rewardDialog?.isShowing != true) {
                    // Only show the dialog while this page is in the foreground
                    if (AppComponents.activity.currentActivity == this) {
                        rewardDialog = DialogFactory.createIndexedGeneral2Dialog(currentActivity, DialogInterface.OnClickListener { dialog, which ->
                            try {
                                // Both labels are URL-encoded before appendSourceParams adds them
                                // to the url; utf-8 is always supported, but the checked exception
                                // still has to be caught.
                                val name = URLEncoder.encode("领取鲜花", "utf-8")
                                val source = URLEncoder.encode("播放页", "utf-8")
                                var url = data.url
                                url = TextFormatUtils.appendSourceParams(url, name, source)
                                IntentUtils.openWebViewNoCommon(currentActivity, true, "领鲜花", url, "")
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }, null, it.errorMessage(), "", "免费领取", "关闭", true,0,  true)
                    }
                }
            } else {
                // A null sum is shown as 0.
                findViewById<BoldTextView>(R.id.tv_send_gift_flower).setText(
                    TextFormatUtils.formatCount(
                        data.sum?.toString() ?: "0"
                    )
                )
                // Gold and rank fall back to -1 when no config is cached; -1 gold counts as no
                // gold in updateMyGiftInfo, and -1 rank hides the rank label.
                updateMyGiftInfo(viewModel.rewardConfig?.send_gold ?: -1, data.my_sum, viewModel.rewardConfig?.gift_my_rank ?: -1)
            }
        }

        // zip pairs the n-th emission of each list flow, so a dialog is built only after both
        // flows have produced a value.
        loadDisposable = Observable.zip(viewModel.giftListFlow, viewModel.giftBagListFlow, BiFunction { gifts: List<GiftModel>, bagGifts: List<GiftModel> ->
            if (gifts.isNotEmpty()) {
                this.rankGifts = gifts
            }
            if (bagGifts.isNotEmpty()) {
                this.bagGifts = bagGifts
            }

            // One dialog instance is shared by both prise views. Tips are applied now if a config
            // already arrived; otherwise the rewardConfigStream handler sets them later.
            presentDialog = LivePresentDialog(this, giftListener, this.rankGifts, this.bagGifts, viewModel.anchorId, viewModel, false, false, false)
            if (viewModel.rewardConfig != null) {
                presentDialog?.setTips(viewModel.rewardConfig?.gift_tips)
            }
            findViewById<RankPriseView>(R.id.rpv_prise_top).setPresentDialog(presentDialog!!)
            findViewById<RankPriseView>(R.id.rpv_prise_bottom).setPresentDialog(presentDialog!!)
            // Disposing the stored subscription stops later pairs from rebuilding the dialog once
            // loadDisposable has been assigned.
            loadDisposable?.dispose()
            // The returned value goes nowhere, since subscribe() has no consumer.
            gifts
        }).takeUntil(destroyed).subscribe()

        // Only non-empty bag lists replace bagGifts and refresh the dialog; before the dialog
        // exists, only the field changes.
        viewModel.giftBagStream.filter { it.isMultiAction && it.data?.list?.isNotEmpty() == true }.takeUntil(destroyed).subscribe {
            bagGifts = it.data?.list ?: emptyList()
            presentDialog?.refreshBagGifts(bagGifts)
        }

        EventLog.reportEvent2("e_giftlist_button_view")
        // Draws the user's block from whatever config is cached now. With none and a logged-in
        // user, -1, 0 and -1 show the no-gift text and hide the rank.
        updateMyGiftInfo(viewModel.rewardConfig?.send_gold ?: -1, viewModel.rewardConfig?.send_flower ?: 0, viewModel.rewardConfig?.gift_my_rank ?: -1)
    }

    /**
     * Reloads the avatar on every call, even when logged out. When logged out it shows the login
     * prompt, hides the user block and returns before touching the rank. When logged in, two
     * counts of 0 or less show the no-gift text. Flowers alone (0 gold, 5 flowers) show the flower
     * line, and any positive gold wins: 120 gold with 3 flowers shows the gold line.
     */
    private fun updateMyGiftInfo(giftNum: Int, flowerNum: Int, rankNum: Int) {
        val avatar = AccountUtils.getAvatar()
        ImageLoader.loadCircular(this, TextFormatUtils.addApiHost(avatar))
            .placeholder(R.drawable.default_round_head)
            .error(R.drawable.default_round_head)
            .into(findViewById<CircleImageView>(R.id.iv_user_avatar))
        if (!AccountUtils.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_praise_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_praise_desc).text = "登录查看排名"
            findViewById<LinearLayout>(R.id.ll_my_gift).visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.ll_my_gift).visibility = View.VISIBLE
        if (giftNum <= 0 && flowerNum <= 0) {
            findViewById<LinearLayout>(R.id.ll_my_gift).visibility = View.GONE
            findViewById<TextView>(R.id.tv_praise_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_praise_desc).text = "还未送出礼物"
        } else {
            if (giftNum <= 0 && flowerNum > 0) {
                findViewById<BoldTextView>(R.id.tv_total_coin).text =
                    "送出鲜花" + flowerNum + "朵"
            } else {
                findViewById<BoldTextView>(R.id.tv_total_coin).text =
                    "送出糖币" + TextFormatUtils.formatCount(giftNum.toString())
            }
            findViewById<TextView>(R.id.tv_praise_desc).visibility = View.GONE
        }

        // Only -1 hides the rank; 0 or any other value is shown as is.
        if (rankNum == -1) {
            findViewById<TextView>(R.id.tv_rank).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_rank).text = "第" + rankNum + "名"
            findViewById<TextView>(R.id.tv_rank).visibility = View.VISIBLE
        }
    }

    private fun setupRankList() {
        // The footer observes stateStream and asks for more rows through loadNextPage.
        val loadMoreDelegate = LoadMoreDelegate(viewModel.stateStream, findViewById(R.id.rv_rank_list), onLoadMore = { viewModel.loadNextPage() })
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_rank_list).layoutManager = layoutManager
        // Scrolls to each inserted item; other change types are ignored.
        viewModel.rankObservable.observe().subscribe {
            if (it.type == ObservableList.ChangeType.ADD) {
                findViewById<RecyclerView>(R.id.rv_rank_list).smoothScrollToPosition(it.index)
            }
        }
        findViewById<RecyclerView>(R.id.rv_rank_list).adapter = ReactiveAdapter(GiftFlowerRankDelegate(viewModel.rankObservable), this).apply {
            addFooter(0, loadMoreDelegate)
        }
    }

    private fun setupViews() {
        // The video block shows only when a title was passed.
        findViewById<LinearLayout>(R.id.ll_video_info).visibility = if (TextUtils.isEmpty(videoTitle)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_video_name).text = videoTitle
        findViewById<TextView>(R.id.tv_teach_name).text = teacherName
        findViewById<TdSwipeRefreshLayout>(R.id.srl_container).setOnPullRefreshListener(object : OnPullRefreshListener {
            // Pull-to-refresh passes true to refresh, while onCreate and the reload button pass
            // false.
            override fun onRefresh() {
                viewModel.reloadSuid()
                viewModel.refresh(true)
                viewModel.clear()
            }

            override fun onPullDistance(percent: Int) {
            }

            override fun onPullEnable(canRefresh: Boolean) {
            }
        })

        // Tapping the prompt opens login only when logged out; otherwise it does nothing.
        findViewById<TextView>(R.id.tv_praise_desc).setOnClickListener {
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(currentActivity)
            }
        }

        viewModel.stateStream.subscribe {
            // The spinner runs only while all three flags hold; any other state stops it.
            findViewById<TdSwipeRefreshLayout>(R.id.srl_container).setRefreshing(it.loadMore && it.isLoading && it.isSuccess)
        }
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).observeAdapterState(viewModel.stateStream)
        // Retry from the empty or error view repeats the reload with refresh(false).
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setOnReloadDataListener {
            viewModel.reloadSuid()
            viewModel.refresh(false)
            viewModel.clear()
        }
    }

    override fun onUserLogin() {
        super.onUserLogin()
        viewModel.clear()
        VideoRewardActions.storeOf(viewModel.videoActionStore)
    }

    override fun onUserLogout() {
        super.onUserLogout()
        viewModel.clear()
        // The user is logged out at this point, so this call shows the login prompt and hides the
        // user block; the rank label keeps its old state because the method returns first.
        updateMyGiftInfo(0, 0, -1)
    }

    override fun onUserRegister() {
        super.onUserRegister()
        viewModel.clear()
    }

    override fun onDestroy() {
        // Emitting before super ends every takeUntil subscription while the views still exist.
        destroyed.onNext(Unit)
        super.onDestroy()
    }

    companion object {
        /**
         * The extra keys must match the ones read in onCreate; anchorId travels under "suid".
         */
        fun start(context: Activity, vid: String, anchorId: String?, videoTitle: String?, teacherName: String?) {
            val intent = Intent(context, GiftFlowerRankActivity::class.java)
            intent.putExtra("vid", vid)
            intent.putExtra("suid", anchorId)
            intent.putExtra("title", videoTitle)
            intent.putExtra("name", teacherName)
            context.startActivity(intent)
        }
    }
}
