/*
 * Shows a paged feed of reward videos and ads, plays the selected page through the shared
 * SinglePlayer, and asks the server for coins when a countdown bar fills. loadRecommendAd appends
 * pages of items to videoList. On the first page it also stores the user's reward state in
 * adMoneyConfig. The ViewPager listener reacts to each selected page: it resets the reward
 * widgets, then either binds TinyVideoPlayReporter and starts playback or, for an
 * AdVideoViewHolder page, preloads the next item and may start the countdown. An EventStartPlay
 * for the current item also starts the countdown, whose timer ticks pb_time up to 100 and then
 * calls rewardAd. A Choreographer frame callback, posted only while the fragment is visible to the
 * user, feeds player progress to the current holder.
 */
package com.bokecc.dance.media.tinyvideo.adcoin

import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.ads.view.InteractionAd
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.media.interfaces.PlayerControl
import com.bokecc.dance.media.interfaces.PlayerControlBinder
import com.bokecc.dance.media.holders.VideoActionPresenter
import com.bokecc.dance.media.component.PlayStateManager
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHolder
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayReporter
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventDarenFollow
import com.bokecc.dance.models.rxbusevent.EventStartPlay
import com.bokecc.dance.player.PlayerShareHelper
import com.bokecc.live.helper.TimerHelper
import com.ixdatia.datasdk.model.AdMoneyListResponse
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_tiny_play_video2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/*
 * 说明: 赚钱视频界面
 */
class TinyVideoPlayFragmentCoin : BaseFragment() {

    companion object Factory {

        /**
         * Creates the fragment with no arguments. onViewCreated builds the placeholder model and
         * reads the scheme only when arguments is non-null.
         */
        fun newInstance(): TinyVideoPlayFragmentCoin {
            return TinyVideoPlayFragmentCoin()
        }

    }

    /**
     * Frame clock for frameCallback. setUserVisibleHint posts or removes the callback, and
     * onDestroyView removes it.
     */
    private val choreographer = Choreographer.getInstance()

    private lateinit var mAdapter: TinyVideoPagerAdapterCoin
    /**
     * True while a loadRecommendAd request is in flight. onPageScrolled checks it so that
     * scrolling near the end sends only one request at a time.
     */
    private var adRequesting = false
    private var surface: Surface? = null
    /**
     * Model last bound for playback. It is used for sharing, for the URL comparison in onResume
     * and for the interaction ad.
     */
    private var currentVideo: TDVideoModel? = null
    /**
     * Index into videoList of the selected page. onPageSelected reads it for the old page before
     * overwriting it with the new position.
     */
    private var currentPosition = 0
    /**
     * Last value passed to updateProgress, in thousandths of the player's progress. An equal value
     * is dropped.
     */
    private var lastProgress = 0
    private var playController: TinyVideoPlayReporter? = null
    private lateinit var playerBinder: PlayerControlBinder
    /**
     * Reward state from the server. The first loadRecommendAd page sets it, and each rewardAd
     * reply replaces it. checkMaxReward treats is_complete "1" as the cap being reached.
     */
    private var adMoneyConfig: AdMoneyListResponse.AdMoneyConfig? = null

    /**
     * Read from the h5_url query parameter in parseScheme. The click area opens it only when it is
     * non-null.
     */
    private var h5Url: String? = null
    /**
     * Coin total shown in tv_money_account. It is seeded from adMoneyConfig.coin on the first page
     * and raised by each reward.
     */
    private var coinCount = 0
    /**
     * Coins from the latest reward. The last stage of showRewardAnim shows it once as "+N" and
     * then sets it back to 0.
     */
    private var rewardMoney = 0
    /**
     * Set when the share button is tapped. onResume consumes it and shows the tip panel for 3
     * seconds.
     */
    private var showTipPanel = false
    private var interactionAd: InteractionAd? = null

    /**
     * Pages in display order. currentPosition and the pager positions index this list, and the
     * adapter is handed it after every change.
     */
    private var videoList = mutableListOf<TDVideoModel>()
    /**
     * Cleared when a response has no recommend items. onPageScrolled then stops prefetching until
     * a later request returns items.
     */
    private var canLoadMore = true
    /**
     * Only the value 1 matters: it marks the first response, which loads the reward config. It is
     * incremented after every non-empty response.
     */
    private var pageNum = 1
    /**
     * Defaults to "1". parseScheme overwrites it with the scene query parameter, which becomes
     * null when the parameter is absent.
     */
    private var scene: String? = "1"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tiny_play_video2, container, false)
    }

    /**
     * Registers for EventBus here; onDestroyView unregisters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        arguments?.run {
            if (currentVideo == null) {
                currentVideo = TDVideoModel()
            }
            videoList = mutableListOf()
            parseScheme()
        }
        initPlayController()
        setupPager()
        // Marks the placeholder so onActionCallback ignores it. appendVideos later sets index 0's
        // viewRefresh to 1 once the first non-empty page arrives.
        currentVideo?.viewRefresh = -1

        //进度按钮渐变色
        with(ScreenUtils2.dpToPx(88f).toFloat()) {
            // The gradient runs from half the 88 dp width to its full width. CLAMP fills the left
            // half with the start color.
            val gradientColor = LinearGradient(
                this / 2, 0f, this, 0f,
                Color.parseColor("#F81C1C"), Color.parseColor("#FCF53C"), Shader.TileMode.CLAMP
            )
            pb_time?.gradientColor = gradientColor
        }
        // Opens h5Url with EXTRA_WEBVIEW_NO_COMMON_PARAM set to true. Taps do nothing when no URL
        // came from the scheme.
        iv_click_area.setOnClickListener {
            if (h5Url != null) {
                IntentUtils.openWebView(getHostActivity(), h5Url, object : HashMap<String, Any>() {
                    init {
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
                    }
                })
            }
        }

        //检查是否已达到最大奖励金币数
        checkMaxReward()
        // After each playback completion, tries to show the interaction ad on the main thread.
        // AutoDispose ends the subscription with the fragment's lifecycle.
        PlayStateManager.instance.observeCompleted().observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { showInteractionAd() }
    }

    /**
     * Stops any running countdown and returns the packet, sparkle and bar to idle. The bar is set
     * full rather than empty when the cap is already reached.
     */
    private fun resetRewardView() {
        clearDisposables()
        if (checkMaxReward()) {
            pb_time?.setProgress(100f)
        } else {
            pb_time?.setProgress(0f)
        }
        iv_buling?.clearAnimation()
        iv_red_packet?.clearAnimation()
        iv_buling?.animation?.cancel()
        iv_buling?.visibility = View.GONE
        iv_red_packet?.animation?.cancel()
        (iv_red_packet?.drawable as? AnimationDrawable)?.stop()
        iv_red_packet?.setImageResource(R.drawable.icon_ad_money_package_close)
    }

    /**
     * Starts the reward timer for videoList[currentPosition]. Called from onPageSelected for ad
     * pages that already sent a play event, and from EventStartPlay for the current item. The old
     * timer is always cleared first, even when the cap or an earlier reward makes the method
     * return early.
     */
    private fun startCountdown() {
        val currentVideo = videoList[currentPosition]
        clearDisposables()
        if (checkMaxReward()) return
        if (checkRewardComplete(currentVideo)) return
        resetRewardView()
        if (currentVideo?.item_type == 7) {
            showMoneyTip(getString(R.string.tip_ad_money_double), R.drawable.bg_ad_money_double)
        } else {
            tv_money_tip?.visibility = View.GONE
        }
        // A reward_time of 0 or null becomes 10. The bar needs reward_time * 10 ticks to reach
        // 100; for example, reward_time 15 gives 150 ticks of about 0.667 each.
        val reward_time = if (currentVideo?.reward_time == 0) 10 else currentVideo?.reward_time ?: 10
        val itemSpace = 100f / (reward_time * 10)
        addDisposable(
            TimerHelper.startTimer(context, 100, object : TimerHelper.TickListener {
                override fun doNext(time: Long) {
                    // The check runs at the start of a tick, so the reward is requested on the
                    // tick after the bar fills. The timer is then cleared so the reward is
                    // requested only once.
                    if (pb_time.progress >= 100) {
                        rewardAd()
                        clearDisposables()
                        return
                    }
                    // Items with item_type 7 advance on every tick. Any other item advances only
                    // while SinglePlayer is playing, so a paused video freezes the bar.
                    if (currentVideo?.item_type == 7) {
                        pb_time.setProgress(pb_time.progress + itemSpace)
                    } else if (SinglePlayer.getInstance().isPlaying) {
                        pb_time.setProgress(pb_time.progress + itemSpace)
                    }
                    AppLogger.debug("TinyVideoPlayFragmentCoin", "========= ${pb_time.progress}")
                }
            })
        )
    }

    /**
     * Three chained stages. First the closed packet shrinks and fades over 200 ms. Then
     * icon_ad_money_1 grows in over 200 ms. Finally the "+N" text and the frame animation show,
     * the sparkle rotates, and 2000 ms later everything returns to the closed packet. Each stage
     * first checks that the activity is alive and the view still exists, since the callbacks
     * arrive later.
     */
    private fun showRewardAnim() {
        iv_red_packet?.setImageResource(R.drawable.icon_ad_money_package_close)
        iv_red_packet ?: return
        val animateHide = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        val animateScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.2f)
        val animateScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.2f)
        val animation1 = ObjectAnimator.ofPropertyValuesHolder(iv_red_packet, animateHide, animateScaleX, animateScaleY)
        animation1.setDuration(200).start()
        animation1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if (!ActivityUtils.isActivityAlive(getHostActivity())) {
                    return
                }
                iv_red_packet ?: return
                iv_red_packet?.setImageResource(R.drawable.icon_ad_money_1)
                val animateShow = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
                val animateShowScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1f)
                val animateShowScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1f)
                val animation2 = ObjectAnimator.ofPropertyValuesHolder(
                    iv_red_packet,
                    animateShow,
                    animateShowScaleX,
                    animateShowScaleY
                )
                animation2.setDuration(200).start()
                animation2.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        if (!ActivityUtils.isActivityAlive(activity)) {
                            return
                        }
                        iv_red_packet ?: return
                        if (rewardMoney > 0) {
                            tv_money?.visibility = View.VISIBLE
                            tv_money?.text = "+$rewardMoney"
                            rewardMoney = 0
                        }
                        // is_complete "0" after a reward shows the tip_ad_money_complete tip.
                        if ("0" == adMoneyConfig?.is_complete) {
                            showMoneyTip(getString(R.string.tip_ad_money_complete), R.drawable.icon_ad_money_state2)
                        }
                        iv_red_packet?.setImageResource(R.drawable.icon_anim_ad_reward_money)
                        (iv_red_packet?.drawable as AnimationDrawable).start()
                        iv_buling ?: return
                        iv_buling?.visibility = View.VISIBLE
                        val animation = ObjectAnimator.ofFloat(iv_buling, "rotation", 0f, 180f)
                        animation.duration = 2000
                        animation.repeatMode = ValueAnimator.REVERSE
                        animation.start()
                        // After 2000 ms, hides the sparkle and the coin text and puts back the
                        // closed packet. The next reward can then run the same sequence.
                        iv_buling?.postDelayed({
                            if (!ActivityUtils.isActivityAlive(activity)) {
                                return@postDelayed
                            }
                            iv_buling?.visibility = View.GONE
                            tv_money?.visibility = View.GONE
                            tv_money?.text = ""
                            iv_red_packet?.setImageResource(R.drawable.icon_ad_money_package_close)
                        }, 2000)
                    }
                })
            }
        })
    }

    /**
     * Builds the adapter, the page listener, the EventStartPlay subscription and the share button,
     * then requests the first page. It asserts that a host activity exists.
     */
    private fun setupPager() {
        val activity = getHostActivity()!!
        mAdapter = TinyVideoPagerAdapterCoin(activity, LayoutInflater.from(context),
            object : AdVideoViewHolder.AdFallbackListener {
                // An ad page that falls back has its model removed from videoList, and the adapter
                // is refreshed with the shorter list.
                override fun onFallback(videoModel: TDVideoModel) {
                    videoList.remove(videoModel)
                    mAdapter.setVideoList(videoList)
                }
            })
        mAdapter.onVideoClick = {
            loadRecommendAd()
        }
        // Handles playback callbacks from page holders. For position 1 it binds the reporter and
        // plays through the cache. For position 2 it resets SinglePlayer, but only when both the
        // player and this holder use the callback's surface, so another page's playback is left
        // alone.
        mAdapter.onActionCallback = setOnActionListener@{ holderPlay ->
            if (mAdapter.getVideoModel(currentPosition) !== holderPlay.videoModel
                || holderPlay.videoModel?.viewRefresh == -1
            ) {
                //不是当前页的回调就忽略掉
                return@setOnActionListener
            }
            // The callback needs the current page to be a VideoViewHolder; ad pages are skipped
            // here.
            val holder = currentHolder() as? VideoViewHolder ?: return@setOnActionListener

            currentVideo = holderPlay.videoModel
            surface = holderPlay.surface
            when (holderPlay.position) {
                1 -> {
                    val model = holderPlay.videoModel
                    if (model != null && TinyVideoPlayHelper.hasPlayUrls(model)) {
                        holder.stopPlayback()
                        ToastUtil.getInstance().showToast5("视频播放地址丢失")
                        return@setOnActionListener
                    }
                    playController?.bindPlayer(holder as TinyVideoPlayHolder)
                    playController?.run {
                        val videoModel = this.videoModel ?: return@run
                        // On a successful cached start, the next item is preloaded and the
                        // callback ends. If there is no model or the start fails, control reaches
                        // stopPlayback below. The surface is asserted non-null.
                        if (TinyVideoPlayHelper.playWithCache(holderPlay.surface!!, videoModel, urlIndex)) {
                            preloadNext()
                            return@setOnActionListener
                        }
                    }
                    holder.stopPlayback()
                }
                2 -> {
                    if (SinglePlayer.getInstance().surface === holderPlay.surface
                        && holder.surface2 === holderPlay.surface
                    ) {
                        SinglePlayer.getInstance().reset()
                    }
                }
            }
        }
        mAdapter.setVideoList(videoList)
        view_page.adapter = mAdapter
        view_page.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any scroll state change hides the share tip panel.
                rl_tip_panel.visibility = View.GONE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Prefetches near the end. With 10 items, scrolling at position 7 or later
                // requests more, unless a request is pending or the last one came back empty.
                if (position >= videoList.size - 3) {
                    if (!adRequesting && canLoadMore) {
                        AppLogger.debug("TinyVideoPlayFragmentCoin", "加载更多~~")
                        loadRecommendAd()
                    }
                }
            }

            // Stops the player. If the page really changed and the old page had a first play URL,
            // clears the video cache. Then resets the reward view, moves currentPosition, and
            // branches on the new holder type. Returns early when the page's holder is not laid
            // out yet.
            override fun onPageSelected(position: Int) {
                SinglePlayer.getInstance().stop()
                val currentModel = mAdapter.getVideoModel(currentPosition)
                if (currentPosition != position) {
                    currentModel?.run {
                        if (playurl != null) {
                            val playUrl = TinyVideoPlayHelper.getPlayUrls(currentModel)
                            if (playUrl.isNotEmpty() && playUrl[0] != null && !TextUtils.isEmpty(playUrl[0].url)) {
                                VideoCacheManager.instance.cleanCache()
                            }
                        }
                    }
                }
                resetRewardView()
                currentPosition = position
                val holder = currentHolder() ?: return
                // Video pages with a source show loading and bind the reporter. They play from the
                // cache only when the holder has a surface and the start succeeds; otherwise
                // playback stops. Share texts use adMoneyConfig.share_gold.
                if (holder is VideoViewHolder && holder.hasPlayableSource()) {
                    holder.showLoading()
                    val holderSurface = holder.surface2
                    currentVideo = holder.videoModel
                    if (currentVideo == null) {
                        return
                    }
                    surface = holderSurface
                    if (TinyVideoPlayHelper.hasPlayUrls(currentVideo!!)) {
                        ToastUtil.getInstance().showToast5("视频播放地址丢失")
                    } else {
                        playController?.bindPlayer(holder as TinyVideoPlayHolder)
                        holder.stopPlayback()
                        if (holderSurface != null) {
                            val videoModel = playController?.videoModel
                            if (videoModel != null
                                && TinyVideoPlayHelper.playWithCache(holderSurface, videoModel, playController!!.urlIndex)
                            ) {
                                preloadNext()
                            } else {
                                holder.stopPlayback()
                            }
                        } else {
                            holder.stopPlayback()
                        }
                    }
                    tv_share_success_tip.text =
                        Html.fromHtml("每个好友观看，你得<font color='#FF0000'>${adMoneyConfig?.share_gold}</font>金币")
                    tv_share_gold.text = "+${adMoneyConfig?.share_gold}"
                    tv_share_gold.visibility = View.VISIBLE
                    rl_share.visibility = View.VISIBLE
                    return
                }
                // Ad pages reset adShown and stop any video that is still playing. The countdown
                // starts here only if the ad already sent its play event; otherwise EventStartPlay
                // starts it later.
                if (holder is AdVideoViewHolder) {
                    holder.adShown = false
                    if (SinglePlayer.getInstance().isPlaying) {
                        SinglePlayer.getInstance().stop()
                    }
                    preloadNext()
                    if (holder.playEventSent) {
                        startCountdown()
                    }
                    rl_share.visibility = View.GONE
                }
            }
        })
        playerBinder = PlayStateListener()
        // The placeholder made in onViewCreated becomes item 0, and appendVideos adds later pages
        // behind it.
        currentVideo?.let {
            videoList.add(0, it)
        }
        RxBus.obs().toFlowable(EventStartPlay::class.java)
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { event ->
                AppLogger.debug(
                    "TinyVideoPlayFragmentCoin",
                    "${event.vidoe?.item_type} ${event.vidoe?.ad?.third_params?.size}"
                )
                // Starts the countdown only when the event's model equals the model at
                // currentPosition. Events from off-screen pages are ignored.
                val model = videoList[currentPosition]
                if (event.vidoe == model) {
                    startCountdown()
                }
            }
        // Shares the current video, releases the helper's play data, and flags the tip panel for
        // the next onResume.
        rl_share.setOnClickListener {
            PlayerShareHelper.shareToFriend(
                getHostActivity(),
                TextFormatUtils.addApiHost(currentVideo?.share?.share_pic),
                currentVideo?.share?.page,
                currentVideo?.share_title,
                currentVideo?.title,
                currentVideo?.vid,
                currentVideo?.share?.page,
                currentVideo?.share?.meta_name,
                currentVideo
            )
            //释放当前播放数据
            TinyVideoPlayHelper.release()
            showTipPanel = true
        }
        loadRecommendAd()
    }

    /**
     * The bg_ad_money_double background gets c_f8e71c text, a 90 dp top margin and a fixed 25 dp
     * height. Every other background gets white text, a 67 dp top margin and wrap_content height.
     */
    private fun showMoneyTip(tip: String, resId: Int) {
        tv_money_tip ?: return
        tv_money_tip?.visibility = View.VISIBLE
        tv_money_tip?.background = ContextCompat.getDrawable(getHostActivity(), resId)
        tv_money_tip?.text = tip
        val params = tv_money_tip.layoutParams as RelativeLayout.LayoutParams
        if (resId == R.drawable.bg_ad_money_double) {
            tv_money_tip.setTextColor(resources.getColor(R.color.c_f8e71c))
            params.topMargin = ScreenUtils2.dpToPx(getHostActivity(), 90f)
            params.height = ScreenUtils2.dpToPx(getHostActivity(), 25f)
        } else {
            tv_money_tip.setTextColor(resources.getColor(R.color.white))
            params.topMargin = ScreenUtils2.dpToPx(getHostActivity(), 67f)
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        tv_money_tip?.layoutParams = params
    }

    /**
     * When the cap is reached, shows the max tip and fills the bar as side effects, then returns
     * true so callers skip the countdown.
     */
    private fun checkMaxReward(): Boolean {
        if ("1" == adMoneyConfig?.is_complete) {
            showMoneyTip(getString(R.string.tip_ad_money_max), R.drawable.icon_ad_money_state2)
            pb_time.setProgress(100f)
            return true
        }
        return false
    }

    /**
     * is_reward is set to 1 by rewardAd, so returning to an already rewarded item shows the
     * complete tip and a full bar instead of a new countdown.
     */
    private fun checkRewardComplete(showAd: TDVideoModel?): Boolean {
        if (showAd != null && 1 == showAd.is_reward) {
            //已获得奖励
            showMoneyTip(getString(R.string.tip_ad_money_complete), R.drawable.icon_ad_money_state2)
            pb_time?.setProgress(100f)
            return true
        }
        return false
    }

    /**
     * Shows the formatted coin count. The friends'-view contribution is appended only when
     * share_count_total is above 0, and a null count counts as 0.
     */
    private fun updateShareView() {
        var accountTip = TextFormatUtils.formatCount(coinCount.toString())
        val shareTip = TextFormatUtils.formatCount(adMoneyConfig?.share_count_total.toString())
        if ((adMoneyConfig?.share_count_total ?: 0) > 0) {
            accountTip += "， 好友观看贡献：$shareTip "
        }
        tv_money_account?.text = accountTip
        tv_share_gold.text = "+${adMoneyConfig?.share_gold}"
        tv_share_gold.visibility = View.VISIBLE
    }

    /**
     * Called on every frame. Unchanged values are dropped, and the holder is updated only while
     * its surface is the one SinglePlayer renders to.
     */
    private fun updateProgress(progress: Int) {
        if (lastProgress == progress) {
            return
        }
        lastProgress = progress
        val holder = currentHolder() as? VideoViewHolder ?: return
        //不是当前播放视频就忽略此次回调
        if (holder.surface2 == SinglePlayer.getInstance().surface) {
            holder.updateProgress(progress)
        }
    }

    /**
     * Stops playback if the current holder owns the player surface, then sets keepSurface on every
     * video holder in the pager. It returns before the loop when the current page is not a
     * VideoViewHolder.
     */
    override fun onPause() {
        super.onPause()
        val holder = currentHolder() as? VideoViewHolder ?: return
        if (holder.surface2 === SinglePlayer.getInstance().surface) {
            holder.stopPlayback()
        }
        val childCount = view_page.childCount
        for (i in 0 until childCount) {
            val childHolder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            if (childHolder is VideoViewHolder) {
                childHolder.keepSurface = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Restarts the reporter's play-time measurement on each start.
        playController?.resetPlayStartTime()
    }

    override fun onStop() {
        super.onStop()
        val holder = currentHolder() as? VideoViewHolder ?: return
        if (holder.surface2 === SinglePlayer.getInstance().surface) {
            holder.stopPlayback()
        }
    }

    /**
     * Compares the reporter's URL at urlIndex with currentVideo's URL at the same index. If they
     * match, playback resumes, or stops when the holder is paused. If they differ, the reporter is
     * rebound and playback restarts from the cache. Afterwards keepSurface is cleared and any
     * pending share tip panel is shown.
     */
    override fun onResume() {
        super.onResume()
        val holder = currentHolder() as? VideoViewHolder ?: return
        if (holder.surface2 === SinglePlayer.getInstance().surface) {
            val playUrls = playController?.playUrls
            // Nothing to compare when the reporter has no URLs or urlIndex is past the end.
            if (playUrls.isNullOrEmpty() || playController!!.urlIndex >= playUrls.size) {
                return
            }
            val curPlayUrl = playUrls[playController!!.urlIndex].url
            val newPlayUrl = TinyVideoPlayHelper.getPlayUrls(currentVideo!!)[playController!!.urlIndex].url
            if (curPlayUrl == newPlayUrl) {
                /*
                 * 当前播放器地址未改变，继续播放
                 */
                if (!holder.isPaused()) {
                    holder.resumePlay()
                } else {
                    holder.stopPlayback()
                }
            } else {
                /*
                 * 当前播放器地址已经改变，重新播放
                 */
                playController?.bindPlayer(holder as TinyVideoPlayHolder)
                val holderSurface = holder.surface2
                if (holderSurface != null) {
                    playController?.videoModel?.let { model ->
                        TinyVideoPlayHelper.playWithCache(holderSurface, model, playController!!.urlIndex)
                    }
                }
            }
        }
        val childCount = view_page.childCount
        for (i in 0 until childCount) {
            val childHolder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            if (childHolder is VideoViewHolder) {
                childHolder.keepSurface = false
            }
        }
        if (showTipPanel) {
            showTipPanel = false
            showTipPanelDelayed()
        }
    }

    /**
     * Shows the panel, then clears pending callbacks on the view's handler before scheduling the
     * hide after 3000 ms.
     */
    private fun showTipPanelDelayed() {
        rl_tip_panel?.run {
            visibility = View.VISIBLE
            handler.removeCallbacksAndMessages(null)
            postDelayed({
                rl_tip_panel?.visibility = View.GONE
            }, 3000)
        }
    }

    /**
     * Forwards the result to the current video holder's restoreDownloadTasks object when it
     * exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val holder = currentHolder() as? VideoViewHolder ?: return
        if (holder.holder?.restoreDownloadTasks() != null) {
            holder.holder?.restoreDownloadTasks()?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Removes the frame callback and recycles every page holder. A video holder also releases the
     * helper's play data when it owns the player surface, then releases its texture view. Finally
     * the reporter is released and the EventBus registration from onViewCreated is undone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        choreographer.removeFrameCallback(frameCallback)
        for (i in 0 until view_page.childCount) {
            val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            holder.recycle()
            if (holder is VideoViewHolder) {
                //销毁Holder释放当前缓存数据
                if (SinglePlayer.getInstance().surface == holder.surface2) {
                    TinyVideoPlayHelper.release()
                }
                holder.releaseTextureView()
            }
        }
        playController?.release()
        EventBus.getDefault().unregister(this)
    }

    /**
     * If a next item exists and its item_type is not 7, reports its first non-empty play URL
     * through TinyVideoPlayHelper.reportEvent and preloads its cover with Glide.
     */
    private fun preloadNext() {
        if (currentPosition < mAdapter.count - 1) {
            val showAd = mAdapter.getVideoModel(currentPosition + 1)
            if (showAd?.item_type == 7) {
                return
            }
            showAd?.run {
                val urls = TinyVideoPlayHelper.getPlayUrls(showAd)
                if (urls != null && urls.isNotEmpty()) {
                    val url = urls[0].url
                    if (!TextUtils.isEmpty(url)) {
                        AppLogger.debug("TinyVideoPlayFragmentCoin", "预加载播放地址：$url")
                        TinyVideoPlayHelper.reportEvent(url, showAd.getVid())
                    }
                }
                GlideUtils.preload(TextFormatUtils.addApiHost(TextFormatUtils.addApiHost(showAd.cover)))
            }
        }
    }

    /**
     * Finds the pager child whose tag holder has the same model as the pager's current item.
     * Returns null before the view exists or when that page is not laid out yet. Every page view's
     * tag must be a TinyVideoItemHolder.
     */
    private fun currentHolder(): TinyVideoItemHolder? {
        if (view_page == null) {
            return null
        }
        val showAd = mAdapter.getVideoModel(view_page.currentItem)
        for (i in 0 until view_page.childCount) {
            val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            if (showAd != null && showAd == holder.videoModel) {
                return holder
            }
        }
        return null
    }

    /**
     * Requests recommended items for scene. pageNum is not sent; it only decides whether this
     * reply loads the reward config. An empty reply sets canLoadMore to false and leaves the
     * loading cover up. A failure only clears adRequesting.
     */
    fun loadRecommendAd() {
        adRequesting = true
        ApiRequestHelper.getInstance().requestWithCallback(
            null, ApiRequestHelper.getBasicService2()
                .getSmallVideoRecommendAd(scene),
            object : SimpleResponseCallback<AdMoneyListResponse>() {
                override fun onSuccess(o: AdMoneyListResponse?, info: ResponseCallback.ResponseInfo?) {
                    adRequesting = false
                    if (pageNum == 1) {
                        adMoneyConfig = o?.user
                        coinCount = adMoneyConfig?.coin ?: 0
                        updateShareView()
                    }
                    if (o?.recommend.isNullOrEmpty()) {
                        canLoadMore = false
                        return
                    }
                    canLoadMore = true
                    appendVideos(o?.recommend)
                    pageNum++
                    rl_loading_cover.visibility = View.GONE
                }

                override fun onFailure(s: String?, code: Int) {
                    adRequesting = false
                }
            })
    }

    /**
     * Claims the reward for the item at currentPosition with its ticket and vid. On success it
     * updates the cap, coins, the item's is_reward flag, the share view and the animation. A
     * failure does nothing, and the timer has already been cleared.
     */
    private fun rewardAd() {
        val currentShowAd = videoList[currentPosition]
        ApiRequestHelper.getInstance().requestWithCallback(null,
            ApiRequestHelper.getBasicService2().rewardSmallVideoRecommendAd(
                currentShowAd?.getTicket(), currentShowAd?.getVid()
            ), object : SimpleResponseCallback<AdMoneyListResponse.AdMoneyConfig>() {
                override fun onSuccess(o: AdMoneyListResponse.AdMoneyConfig?, info: ResponseCallback.ResponseInfo?) {
                    if (o != null) {
                        // share_gold and share_count_total are copied from the previous config
                        // onto the new one before it is stored.
                        val shareGold = adMoneyConfig?.share_gold
                        val shareTotal = adMoneyConfig?.share_count_total
                        adMoneyConfig = o
                        adMoneyConfig?.share_gold = shareGold
                        adMoneyConfig?.share_count_total = shareTotal
                        checkMaxReward()
                        coinCount += o.coin
                        rewardMoney = o.coin
                        currentShowAd?.is_reward = 1
                        updateShareView()
                        showRewardAnim()
                    }
                }

                override fun onFailure(s: String?, code: Int) {
                }
            })
    }

    /**
     * Tells the helper about visibility changes for a current video holder. The frame callback
     * runs only while the fragment is visible to the user. currentHolder copes with a view that
     * does not exist yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val holder = currentHolder()
        if (holder is VideoViewHolder) {
            TinyVideoPlayHelper.onVisibilityChanged(
                holder as TinyVideoPlayHolder,
                isVisibleToUser,
                playController?.urlIndex ?: 0
            )
        }
        if (isVisibleToUser) {
            choreographer.postFrameCallback(frameCallback)
        } else {
            choreographer.removeFrameCallback(frameCallback)
        }
    }

    /**
     * Converts each network item with viewRefresh 1 and also sets item 0 to 1, so the placeholder
     * is no longer ignored. Then refreshes the adapter and preloads the next item. The only caller
     * passes a non-empty list.
     */
    private fun appendVideos(videos: List<VideoModel>?) {
        for (i in videos!!.indices) {
            val item = TDVideoModel.convertFromNet(videos[i])
            item.viewRefresh = 1
            videoList.add(item)
        }
        if (videoList.isNotEmpty()) {
            videoList[0].viewRefresh = 1
        }
        mAdapter.setVideoList(videoList)
        preloadNext()
    }

    /**
     * Scales progress by 1000 and truncates it, so 0.4567 becomes 456. Each frame it also calls
     * setTickEnabled and re-posts itself until removed.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val progress = (SinglePlayer.getInstance().progress * 1000).toInt()
            updateProgress(progress)
            playController?.setTickEnabled()
            choreographer.postFrameCallback(this)
        }
    }

    /**
     * Reads h5_url and scene only when the activity's intent scheme equals the tangdouscheme
     * string. Any exception is printed and ignored, which leaves the defaults in place.
     */
    private fun parseScheme() {
        try {
            val schemeStr = getHostActivity().intent.scheme
            val videoScheme = resources.getString(R.string.tangdouscheme)
            if (!TextUtils.isEmpty(schemeStr) && schemeStr == videoScheme) {
                val uri = getHostActivity().intent.data
                if (uri != null) {
                    h5Url = uri.getQueryParameter("h5_url")
                    scene = uri.getQueryParameter("scene")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only when currentVideo has ad2. The InteractionAd is created once, with reporting
     * disabled, and an ad that is already showing is not shown again. It is shown in the host
     * activity's rl_player_ad_container.
     */
    fun showInteractionAd() {
        currentVideo?.run {
            if (ad2 == null) {
                return
            }
            if (interactionAd == null) {
                val config = InteractionAd.InteractionAdConfig()
                config.isReportEnabled = false
                interactionAd = InteractionAd(getHostActivity(), config)
            }
            if (interactionAd!!.isAdShowing) {
                return
            }
            interactionAd?.showAd(
                currentVideo?.ad2!!,
                getHostActivity().findViewById<RelativeLayout>(
                    R.id.rl_player_ad_container
                ), AdViewCallback()
            )
        }
    }

    override fun lazyLoad() {}

    /**
     * Listener with empty callbacks: close and failure events need no handling here.
     */
    class AdViewCallback : InteractionAd.InteractionAdListener {
        override fun onAdClosed() {
        }

        override fun onAdFailed() {
        }
    }

    /**
     * Stored as playerBinder; its bindControl ignores the control.
     */
    class PlayStateListener : VideoActionPresenter() {
        override fun bindControl(control: PlayerControl?) {
        }
    }

    /**
     * Creates the reporter with false and an empty exposure record built with default settings.
     */
    private fun initPlayController() {
        playController = TinyVideoPlayReporter(false)
        playController?.reportInfo = ExposureData.ExposureDataBuilder().build()
    }

    /**
     * Updates isfollow to "1" or "0" on every model whose uid matches the event, changing the
     * models in place.
     */
    @Subscribe
    fun onDarenFollow(eventDarenFollow: EventDarenFollow) {
        val videoList = videoList
        for (i in videoList.indices) {
            if (videoList[i].getUid() == eventDarenFollow.mUid) {
                if (eventDarenFollow.mFollow) {
                    videoList[i].setIsfollow("1")
                } else {
                    videoList[i].setIsfollow("0")
                }
            }
        }
    }

    /**
     * Rebinds every page after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mAdapter.notifyDataSetChanged()
    }
}
