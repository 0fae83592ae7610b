/*
 * Plays a vertically paged feed of videos, one page per video, through one shared player that the
 * current page's holder binds to by its surface. onViewCreated reads the fragment arguments and an
 * optional deep link, builds the pager, adds the entry video at index 0, then requests its detail
 * and the first page of recommendations. Selecting a page updates currentPosition, currentVideo
 * and surface, reports an exit for the page left, and either refetches the detail (landing in
 * setupPlayer) or starts the reporter's URL at once. Lifecycle callbacks, RxBus and EventBus
 * events, network changes and projection callbacks all resolve the current holder through
 * getCurrentPlayer and act on it. A Choreographer loop drives once-per-second progress updates
 * while the fragment is visible.
 */
package com.bokecc.dance.media.video

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.media.events.OrientationChangeEvent
import com.bokecc.dance.media.events.SpeedModeEvent
import com.bokecc.dance.media.component.PlayStateManager
import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayReporter
import com.bokecc.dance.media.tinyvideo.adcoin.AdVideoViewHolder
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventDarenFollow
import com.bokecc.dance.models.rxbusevent.EventHideBackView
import com.bokecc.dance.models.rxbusevent.EventHideMoreView
import com.bokecc.dance.models.rxbusevent.EventStartPlay
import com.bokecc.dance.models.rxbusevent.EventViewPager
import com.bokecc.dance.views.CustomVerticalViewPager
import com.bokecc.features.homestudy.ProjectionSearchController
import com.bokecc.fitness.FitnessPlayer
import com.bokecc.fitness.models.FitnessQuitEvent
import com.bokecc.fitness.models.FitnessResumeEvent
import com.bokecc.gift.actions.VideoRewardActions
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Much of the state below is shared across callbacks: currentPosition indexes both videoList and
 * the adapter, currentVideo is the model being played, and videoController reports play and
 * exposure data for it, so a change to one usually has to be mirrored in the others.
 */
class VideoPlayFragment : BaseFragment() {
    /**
     * Whole second last handled by updatePlayProgress. Because it starts at 0, positions from 0 to
     * 999 ms are skipped and the first update happens once the player passes 1000 ms.
     */
    private var lastPlaySecond = 0L
    /**
     * Created by initStatistics; every access uses ?. so calls made earlier, such as in the first
     * parseSchemeIntent pass, do nothing.
     */
    private var videoController: TinyVideoPlayReporter? = null
    /**
     * Filled from currentVideo.suid in onViewCreated when the source argument is the space-page
     * label.
     */
    private var spaceSuid: String? = null
    /**
     * Player position captured when the fragment becomes hidden and handed back to
     * onVisibilityChanged when it is shown or a fitness resume event arrives; updatePlayState sets
     * it back to 0 while the fitness helper's share is not done.
     */
    private var savedPosition = 0L
    /**
     * Makes startGuide run once per fragment instance, on the first EventStartPlay for the current
     * page's video.
     */
    private var guideShown = false
    /**
     * Becomes true on the first selection of a page at index 1 or later and nothing in this class
     * sets it back; it skips the pull-up animation, the guide dialog check on back and the guide
     * prompt in updatePlayProgress.
     */
    private var immersive = false
    /**
     * Set by orientation events and by entering full screen through the projection helper; once
     * true, updatePlayProgress stops asking the activity to show its guide.
     */
    private var userInteracted = false
    /**
     * Kept so resetPullUp can cancel a running pull-up animation.
     */
    private var pullUpAnimator: ValueAnimator? = null
    /**
     * Created in initProjection; handleBack uses it to leave full screen.
     */
    private var projectionHelper: ProjectionSearchController? = null
    /**
     * Created at the end of initPager; its shareDone flag decides in onResume, setUserVisibleHint
     * and updatePlayState whether playback is resumed or released.
     */
    private var fitAdHelper: FitnessPlayer? = null
    /**
     * Assigned last in onViewCreated, after bindEvents; it has to be set before an
     * EventHideMoreView or projection callback reads it, or the lateinit access throws.
     */
    lateinit var mediaMoreLayout: LinearLayout
    /**
     * Recomputed only when the model has nonzero width and height; otherwise the last value stays.
     * A 720x1280 model gives true, 1280x720 gives false.
     */
    private var isPortraitVideo = false  // 视频是否是竖屏
    /**
     * Created in initPager; getCurrentPlayer and preloadNext read it, so they must not run between
     * view creation and initPager.
     */
    private lateinit var adapter: VideoPagerAdapter
    /**
     * Read from the "initPage" argument, default 0.
     */
    private var initPage = 0
    /**
     * Index of the selected page, used for videoList, the adapter and the page-change logic;
     * reloadVideos sets it back to 0.
     */
    private var currentPosition = 0
    /**
     * Running count of recommended videos appended so far, written into each model's position
     * starting at 1; reloadVideos resets it.
     */
    private var positionCounter = 0
    /**
     * Position of the entry video in the list it came from; onVideoLoaded writes it back onto the
     * model when the first page is current.
     */
    private var startPosition = 0
    /**
     * Page counterpart of startPosition, restored in the same place.
     */
    private var startPage = 0
    /**
     * Blocks overlapping recommendation requests; set when a request starts and cleared on its
     * success or failure.
     */
    private var isLoading = false
    /**
     * Surface of the selected holder, taken from pager actions and page selection.
     */
    private var surface: Surface? = null
    /**
     * Model of the selected page; replaced by merged detail data in onVideoLoaded and read with !!
     * in several places, so onViewCreated makes it non-null.
     */
    private var currentVideo: TDVideoModel? = null
    /**
     * Backing list for the adapter; index 0 is the entry video when it has a vid, followed by
     * recommended videos in load order.
     */
    private var videoList: MutableList<TDVideoModel> = ArrayList()
    /**
     * Turned false by an empty or null recommendation page, which stops onPageScrolled from asking
     * for more.
     */
    private var hasMore = true
    /**
     * Next recommendation page to request; starts at 1, grows by one after each non-empty page,
     * and reloadVideos sets it back to 1.
     */
    private var pageNo = 1
    /**
     * Module label reported for the current page: the entry module on page 0, "M061" on later
     * pages; a deep link's f_module overrides it.
     */
    private var fModule: String? = ""
    /**
     * Entry module kept so fModule can be restored when page 0 is selected again.
     */
    private var currentModule: String? = ""
    private var source: String? = ""
    private var clientModule: String? = ""
    /**
     * Album id from the entry video's oid or the deep link's albumId parameter; passed to the
     * adapter and the reporter.
     */
    private var albumId = ""
    /**
     * Fed by PlayStateManager's completed stream; when false, onResume only clears the
     * keep-surface flags and does not restore playback.
     */
    private var isVisibleToUser = true

    /**
     * Choreographer.getInstance returns the instance of the calling thread's looper, so the
     * fragment has to be constructed on a looper thread for this field to initialise.
     */
    private val choreographer = Choreographer.getInstance()
    /**
     * The callback posts itself again on every frame, so it keeps running until
     * setUserVisibleHint(false) or onDestroyView removes it. updatePlayProgress cuts the real work
     * down to once per change of whole second.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // Position in milliseconds of the shared player, whichever surface it is drawing to.
            val mCurrentPosition = SinglePlayer.getInstance().getCurrentPosition()
            updatePlayProgress(mCurrentPosition)
            val tinyVideoItemHolder = getCurrentPlayer()
            // True only while the current holder is a VideoViewHolder in display mode 2, which the
            // code's own comments treat as full screen; the reporter counts frame ticks only then,
            // and the orientation and speed handlers turn those ticks into milliseconds.
            val displayModel = (tinyVideoItemHolder as? VideoViewHolder)?.getDisplayMode() == 2
            videoController?.setTickEnabled(displayModel)
            // Posting again from inside doFrame is what keeps the loop running into the next
            // frame.
            choreographer.postFrameCallback(this)
        }
    }

    /**
     * Nothing is deferred here; setup happens in onViewCreated.
     */
    override fun lazyLoad() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_play_video, container, false)
    }

    /**
     * Setup order matters: arguments and the deep link fill the fields that initStatistics copies
     * into the reporter, initPager must create the adapter before loadVideoInfo can reach
     * setupPlayer, and EventBus registration here is undone in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers onDarenFollow and onFitnessQuit.
        EventBus.getDefault().register(this)
        if (arguments != null) {
            initPage = arguments!!.getInt("initPage", 0)
            // The stored Serializable must be a TDVideoModel or null; anything else throws
            // ClassCastException.
            currentVideo = arguments!!.getSerializable("existVideo") as TDVideoModel?
            source = arguments!!.getString("source")
            // Compared with a literal label; only that source records the uploader's suid.
            if ("空间页" == source) {
                spaceSuid = currentVideo?.suid
            }
            fModule = arguments!!.getString("fmodule")
            currentModule = fModule
            clientModule = arguments!!.getString("client_module")
            val vid = arguments!!.getString("vid")
            // Guarantees a model so the !! reads below and in loadRecommendVideos do not fail when
            // no video was passed.
            if (currentVideo == null) {
                currentVideo = TDVideoModel()
            }
            // An album id is taken only from a non-empty oid, otherwise albumId keeps its ""
            // default.
            if (!TextUtils.isEmpty(currentVideo?.oid))
                albumId = currentVideo?.oid ?: ""
            //记录视频原来的页码和位置
            startPosition = (TextFormatUtils.parseIntSafe(currentVideo!!.position))
            // Page and position are parsed from the model's strings so they can be restored after
            // the detail response replaces the model.
            startPage = (TextFormatUtils.parseIntSafe(currentVideo!!.page))
            //VideoModel没有vid时，使用参数中的vid
            if (TextUtils.isEmpty(currentVideo?.vid) && !TextUtils.isEmpty(vid)) {
                currentVideo?.vid = vid
            }
            // Starts from an empty list; the entry video is added inside initPager.
            videoList = ArrayList()
            // First pass: the reporter does not exist yet, so only albumId, fModule, currentModule
            // and currentVideo.vid take the deep link values.
            parseSchemeIntent()
        }
        // Builds the reporter from fModule, clientModule, source and albumId, so it has to run
        // after the arguments and the first scheme pass.
        initStatistics()
        // Parsed again now that the reporter exists, so it gets the deep link's activity id and
        // source labels.
        if (arguments != null) {
            parseSchemeIntent()
        }
        AppLogger.debug("onViewCreated")

        // Creates the adapter, inserts the entry video at index 0 and starts the first
        // recommendation request.
        initPager()
        if (!TextUtils.isEmpty(currentVideo?.vid)) {
            // The pager's action callback ignores a model whose viewRefresh is -1, so the pager
            // cannot start this video before its detail arrives through loadVideoInfo.
            currentVideo?.viewRefresh = -1
            currentVideo?.let { loadVideoInfo(it, false) }
        }
        registerReceiver2(2)
        // Subscriptions are disposed with the fragment's lifecycle through AutoDisposeUtils.
        bindEvents()
        bindNetworkCallbacks()
        initProjection()
        bindClickListeners()
        // Read through a different module's R class than the other views in this layout.
        mediaMoreLayout = view.findViewById(com.ixdatia.fitness.R.id.ll_media_more)
    }

    /**
     * Both back buttons route to handleBack; the more button is disabled for 500 ms after a tap so
     * a double tap binds the control only once.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_tiny_back).setOnClickListener {
            handleBack()
        }
        requireView().findViewById<ImageView>(R.id.iv_big_back).setOnClickListener {
            handleBack()
        }
        requireView().findViewById<ImageView>(R.id.iv_media_more).setOnClickListener {
            MiscUtils.disableViewTemporarily(it, 500)
            val tinyVideoItemHolder = getCurrentPlayer()
            if (tinyVideoItemHolder is VideoViewHolder) {
                // Binds a fresh VideoFeedHolder to the current page's detail holder; ad pages are
                // not VideoViewHolder and do nothing.
                tinyVideoItemHolder.getDetailHolder()?.bindControl(VideoFeedHolder())
            }
        }
    }

    // 后退
    fun handleBack() {
        // Back handling in order: with the projection panel visible in full screen, or in plain
        // full screen, it only calls changeOritation; otherwise it records the slide day when
        // immersive, lets a pending guide dialog swallow the press, and finishes the activity.
        val tinyVideoItemHolder = getCurrentPlayer()
        // Null when the host is another activity, in which case the guide check below is false and
        // back finishes.
        val mActivity = hostActivity as? VideoPlayActivity
        if (tinyVideoItemHolder == null) {
            activity?.finish()
        }
        if (tinyVideoItemHolder is VideoViewHolder) {
            val rlProjectionControlPanel = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
            // While projecting in full screen, back only rotates out of full screen and keeps the
            // page.
            if (rlProjectionControlPanel.visibility == View.VISIBLE && tinyVideoItemHolder.getDisplayMode() == 2) {
                projectionHelper?.changeOritation()
                return
            }
            //全屏切小窗，不退出页面
            if (tinyVideoItemHolder.getDisplayMode() == 2) {
                projectionHelper?.changeOritation()
            } else {
                //如果已经是沉浸式，直接退出页面
                if (immersive) {
                    // Stores the current time in milliseconds through AppPrefs.setPlaySlideDay.
                    AppPrefs.setPlaySlideDay(hostActivity, System.currentTimeMillis())
                }
                //如果自动沉浸式引导弹窗出现，不退出页面
                if (!immersive && mActivity?.shouldExsitShowGuide() == true) {
                    //若弹窗出现，拦截返回事件
                    return
                }
                activity?.finish()
            }
        } else {
            activity?.finish()
        }
    }

    private fun bindEvents() {
        // EventViewPager toggles vertical swiping; the projection control panel posts false when
        // it opens and the removal callback posts true.
        RxBus.getInstance().toFlowable(EventViewPager::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe { eventViewPager ->
                    AppLogger.debug("eventViewPager.isScroll" + (eventViewPager as EventViewPager).isScroll)
                    if (eventViewPager.isScroll) {
                        requireView().findViewById<CustomVerticalViewPager>(R.id.view_page).setScroll(true)
                    } else {
                        requireView().findViewById<CustomVerticalViewPager>(R.id.view_page).setScroll(false)
                    }
                }
        RxBus.getInstance().toFlowable(EventHideBackView::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe { eventHideBackView ->
                    AppLogger.debug("projectionSelect.isShow" + (eventHideBackView as EventHideBackView).isShow)
                    // Shows or hides the small back button; projection callbacks post these
                    // events.
                    if (!eventHideBackView.isShow) {
                        requireView().findViewById<ImageView>(R.id.iv_tiny_back).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_tiny_back).visibility = View.VISIBLE
                    }
                }
        // Delivered on the main thread and stored in isVisibleToUser, which onResume checks.
        PlayStateManager.instance.observeCompleted()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe { isVisibleToUser = it }
        // On fitness resume the holder is restarted at the reporter's URL index from savedPosition
        // before updatePlayState, which may then clear savedPosition to 0.
        RxBus.getInstance().toFlowable(FitnessResumeEvent::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe {
                    val tinyVideoItemHolder = getCurrentPlayer()
                    TinyVideoPlayHelper.onVisibilityChanged(tinyVideoItemHolder as? VideoViewHolder, true, videoController?.urlIndex ?: 0, savedPosition)
                    updatePlayState(true, getCurrentPlayer() as? VideoViewHolder)
                }
        // isResumed drops orientation events while the fragment is not resumed, so a hidden or
        // paused page does not log them.
        RxBus.getInstance().toFlowable(OrientationChangeEvent::class.java)
                .filter { isResumed }
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe {
                    userInteracted = true
                    val currentPlayer = getCurrentPlayer()
                    if (currentPlayer is VideoViewHolder) {
                        val toFullCount = it.nth
                        // Reporter ticks are multiplied by 16 to give milliseconds; 125 ticks
                        // gives 2000 ms, which the debug line prints as 2.
                        videoController?.let { controller ->
                            val mRunTime = controller.secondTicks * 16
                            AppLogger.debug("mPlayTime: -- nth:$toFullCount -  mRunTime:" + (mRunTime / 1000))
                            currentPlayer.logImmersionEvent("e_main_link_full_screen_click", mRunTime, toFullCount, it.verticalEnlarge, fModule)
                        }
                    }
                }
        RxBus.getInstance().toFlowable(SpeedModeEvent::class.java)
                .filter { isResumed }
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe {
                    val currentPlayer = getCurrentPlayer()
                    if (currentPlayer is VideoViewHolder) {
                        videoController?.let { controller ->
                            val ticks = controller.firstTicks
                            // Same 16 ms per tick; 300 ticks gives 4800 ms, passed to
                            // logFullScreenTime with the event's report handler.
                            val mRunTime = ticks * 16
                            AppLogger.debug("mRunTime:" + (mRunTime / 1000))
                            currentPlayer.logFullScreenTime(mRunTime, it.reportHandler)
                            // Clears the counter so the next full-screen span is timed from zero.
                            controller.firstTicks = 0
                        }
                    }
                }
        RxBus.getInstance().toFlowable(EventStartPlay::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe { eventStartPlay ->
                    val current = videoList[currentPosition]
                    // Compares the started video with the model at currentPosition, so a start
                    // event for another page does not open the guide.
                    if (eventStartPlay.vidoe == current && !guideShown) {
                        guideShown = true
                        if (activity is VideoPlayActivity) {
                            (activity as VideoPlayActivity).startGuide()
                        }
                    }
                }

        // Shows mediaMoreLayout for isShow true and removes it from layout with GONE otherwise.
        RxBus.getInstance().toFlowable(EventHideMoreView::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe {
                    if (it.isShow)
                        mediaMoreLayout.visibility = View.VISIBLE
                    else
                        mediaMoreLayout.visibility = View.GONE
                }

        RxBus.getInstance().toFlowable(EventHideMoreView::class.java)
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe { eventHideMoreView ->
                    if (eventHideMoreView.isShow)
                        mediaMoreLayout.visibility = View.VISIBLE
                    else
                        mediaMoreLayout.visibility = View.GONE
                }
    }

    /**
     * Styles the header from the entry video's orientation, creates the adapter and its callbacks,
     * wires the page-change logic, seeds videoList with the entry video and starts the first
     * recommendation request.
     */
    private fun initPager() {
        AppLogger.debug("initViewData mSource:" + source + " mClientModule:" + clientModule)
        // Needs a model with nonzero width and height; otherwise isPortraitVideo keeps its false
        // default and the else branch runs.
        if (currentVideo?.width != 0 && currentVideo?.height != 0 && currentVideo != null) {
            isPortraitVideo = currentVideo!!.width < currentVideo!!.height
            AppLogger.debug("isPortraitVideo:$isPortraitVideo")
        }
        if (isPortraitVideo) {
            requireView().findViewById<RelativeLayout>(R.id.view_root).setBackgroundColor(Color.parseColor("#2D2828"))
            requireView().findViewById<ImageView>(R.id.iv_tiny_back).setImageResource(R.drawable.icon_tiny_close)
            requireView().findViewById<ImageView>(R.id.iv_media_more).setImageResource(R.drawable.icon_more_points)
        } else {
            applyDarkStyle()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh_layout).setProgressBackgroundColorSchemeColor(resources.getColor(R.color.white_10))
        requireView().findViewById<ImageView>(R.id.iv_tiny_back).visibility = (View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.iv_media_more).visibility = (View.VISIBLE)
        // Pull-to-refresh starts disabled; if it is enabled, the listener restarts the feed from
        // page 1 through reloadVideos.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh_layout).setEnabled(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh_layout).setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                reloadVideos()
            }

        })
        // Throws if the fragment is not attached to an activity at this point.
        val hostActivity = hostActivity!!
        // When an ad page falls back, its model is removed from videoList (first equal entry) and
        // the list is pushed to the adapter so that page disappears.
        adapter = VideoPagerAdapter (hostActivity, LayoutInflater.from(context), object : AdVideoViewHolder.AdFallbackListener {
            override fun onFallback(fallbackVideo: TDVideoModel) {
                videoList.remove(fallbackVideo)
                adapter.setVideoList(videoList)
            }
        })
        // A model callback from the adapter fetches that model's detail and asks for the next
        // recommendation page, which is a no-op while a request is in flight.
        adapter.setModelCallback { info ->
            loadVideoInfo(info, true)
            loadRecommendVideos()
        }
        adapter.setSourceInfo(fModule, source, clientModule, albumId)
        // Page actions are honoured only for the model currently at currentPosition, compared by
        // identity, so actions from neighbouring pages are ignored.
        adapter.setActionCallback { action ->
            if (adapter.getModel(currentPosition) === action.videoModel) {
                // Models marked viewRefresh -1 are waiting for their first detail response and are
                // skipped.
                if (action.videoModel == null || action.videoModel!!.viewRefresh != -1) {
                    //更新现在的VideoModel对象
                    val tinyVideoItemHolder = getCurrentPlayer()
                    if (tinyVideoItemHolder is VideoViewHolder) {
                        currentVideo = action.videoModel
                        surface = action.surface
                        // position carries the action code: 1 starts playback and 2 stops it.
                        when (action.position) {
                            1 -> {
                                //PLAY
                                if (action.videoModel != null && TinyVideoPlayHelper.hasPlayUrls(action.videoModel!!)) {
                                    // A model that already has play URLs is released and refetched
                                    // through loadVideoInfo, whose success path ends in
                                    // setupPlayer; otherwise the reporter is bound and playback
                                    // starts from its own model at urlIndex.
                                    tinyVideoItemHolder.release()
                                    currentVideo?.let { loadVideoInfo(it, false) }
                                } else {
                                    videoController?.bindPlayer(tinyVideoItemHolder)
                                    // preloadNext runs only after a successful start; a failed
                                    // start releases the holder.
                                    if (videoController?.videoModel != null && TinyVideoPlayHelper.playUrlAtIndex(action.surface!!, videoController?.videoModel!!, videoController!!.urlIndex)) {  // 正常加载
                                        preloadNext()
                                    } else {
                                        tinyVideoItemHolder.release()
                                    }
                                }
                            }
                            2 ->                     //STOP
                                if (SinglePlayer.getInstance().getSurface() === action.surface) {
                                    // Stops the shared player only when it is drawing to this
                                    // action's surface and that surface belongs to the current
                                    // holder, so a stop from another page cannot halt the playing
                                    // video.
                                    if (tinyVideoItemHolder.surface2 === action.surface) {
                                        SinglePlayer.getInstance().stop()
                                    }
                                }
                        }
                    }
                }
            }
        }
        // videoList is still empty here because onViewCreated just reset it; the entry video is
        // inserted further down and reaches the adapter with the first appendVideos call.
        if (videoList.size != 0) {
            adapter.setVideoList(videoList)
        }
        // The vertical pager is bound to the adapter so its children carry TinyVideoItemHolder
        // tags, which the lookups below rely on.
        val mViewPager = requireView().findViewById<CustomVerticalViewPager>(R.id.view_page)
            .also { it.adapter = adapter }
        mViewPager.setOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            // The previous page is read before currentPosition moves, so cache cleanup and the
            // exit report apply to the page being left.
            override fun onPageSelected(position: Int) {
                //进入沉浸式
                if(!immersive && position >= 1){
                    // Moving past the first page turns on immersive mode for the rest of this
                    // fragment's life.
                    immersive = true
                }
                val beforeCurrentVideo = adapter.getModel(currentPosition)
                // The video cache is cleared only when leaving a different page whose first play
                // URL is non-empty.
                if (currentPosition != position) {
                    //切换页面时清理视频缓存
                    if (beforeCurrentVideo?.playurl != null) {
                        val playUrls = TinyVideoPlayHelper.getPlayUrls(beforeCurrentVideo)
                        if (playUrls != null && !playUrls.isEmpty() && playUrls[0] != null && !TextUtils.isEmpty(playUrls[0].url)) {
                            VideoCacheManager.instance.cleanCache()
                        }
                    }
                }
                currentPosition = (position)
                // Pull-to-refresh stays off away from the first page.
                if (currentPosition > 0) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh_layout).setEnabled(false)
                }
                //非广告类型的播放上报
                if (!(beforeCurrentVideo != null && beforeCurrentVideo.item_type == 7)) {
                    // Sends "exit" for the page left unless its item_type is 7, which the comment
                    // above marks as an ad.
                    reportExit()
                }
                // Clears subscriptions of the neighbouring holders so they do not keep reacting
                // while off-screen.
                val preTinyVideoItemHolder = getPrevPlayer()
                if (preTinyVideoItemHolder != null && preTinyVideoItemHolder is VideoViewHolder) {
                    preTinyVideoItemHolder.clearDisposables()
                }
                val nextTinyVideoItemHolder = getNextPlayer()
                if (nextTinyVideoItemHolder != null && nextTinyVideoItemHolder is VideoViewHolder) {
                    nextTinyVideoItemHolder.clearDisposables()
                }
                val selectedPlayer = getCurrentPlayer()
                // Example: returning to page 0 restores the entry module; any page from 1 on
                // reports "M061".
                fModule = if (position == 0) {
                    currentModule
                } else {
                    "M061"
                }
                videoController?.reportInfo?.fModule = fModule
                // 防止 selectedPlayer 为 广告视频
                if (selectedPlayer is VideoViewHolder) selectedPlayer.setVideoId(fModule)
                // Playable pages restore like state, adopt the holder's model and surface and
                // start playback; ad pages pause the shared player instead.
                if (selectedPlayer is VideoViewHolder && selectedPlayer.hasPlayableSource()) {
                    selectedPlayer.resetLikeState()
                    val surface = selectedPlayer.surface2
                    currentVideo = selectedPlayer.videoModel
                    // Returning here skips the header restyle and the more-button update below.
                    if (currentVideo == null) return
                    reportVideoLabels()
                    this@VideoPlayFragment.surface = surface
                    selectedPlayer.loadAdView(true)
                    selectedPlayer.loadVideoEndAd()
                    // Same split as the PLAY action: a model with URLs refetches its detail,
                    // otherwise the reporter's model is started on this page's surface.
                    if (TinyVideoPlayHelper.hasPlayUrls(currentVideo!!)) {
                        currentVideo?.let { loadVideoInfo(it, false) }
                    } else {
                        videoController?.bindPlayer(selectedPlayer)
                        // The holder is released before the start attempt and released again if
                        // the attempt fails.
                        selectedPlayer.release()
                        if (surface != null && videoController?.videoModel != null && TinyVideoPlayHelper.playUrlAtIndex(surface, videoController?.videoModel!!, videoController!!.urlIndex)) {  // 正常加载
                            preloadNext()
                        } else {
                            selectedPlayer.release()
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.iv_media_more).visibility = (View.VISIBLE)
                    // Header style follows each selected video's own orientation.
                    if (currentVideo?.width != 0 && currentVideo?.height != 0 && currentVideo != null) {
                        isPortraitVideo = currentVideo!!.width < currentVideo!!.height
                        AppLogger.debug("isPortraitVideo:$isPortraitVideo")
                    }
                    if (isPortraitVideo) {
                        requireView().findViewById<RelativeLayout>(R.id.view_root).setBackgroundColor(Color.parseColor("#2D2828"))
                        requireView().findViewById<ImageView>(R.id.iv_tiny_back).setImageResource(R.drawable.icon_tiny_close)
                        requireView().findViewById<ImageView>(R.id.iv_media_more).setImageResource(R.drawable.icon_more_points)
                    } else {
                        applyDarkStyle()
                    }
                } else if (selectedPlayer is AdVideoViewHolder) {
                    val adViewHolder: AdVideoViewHolder = selectedPlayer
                    // Resetting adShown lets the ad holder treat this visit as a new impression.
                    adViewHolder.adShown = false
                    // Ad pages do not use the shared video player, so the previous video must not
                    // keep playing behind them.
                    SinglePlayer.getInstance().pause()
                    requireView().findViewById<ImageView>(R.id.iv_media_more).visibility = (View.GONE)
                    preloadNext()
                }
            }

            // Called repeatedly while dragging; isLoading keeps it to one request at a time.
            // Example: with 10 videos loaded, reaching position 6 (10 - 4) starts the next page.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
                //加载更多
                if (position >= videoList.size - 4 && !isLoading && hasMore) {
                    //提前4个position 开始加载更多
                    AppLogger.debug("VideoPlayFragment", "加载更多~~")
                    loadRecommendVideos()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        if (!TextUtils.isEmpty(currentVideo?.vid)) {
            // The entry video becomes page 0, ahead of every recommended video.
            currentVideo?.let { videoList.add(0, it) }
        }
        // loadRecommendVideos reads currentVideo with !!, which holds only because onViewCreated
        // created a model when arguments were present.
        loadRecommendVideos()
        // The host activity must be a BaseActivity and the layout must contain fit_stick_ad as a
        // ViewGroup.
        fitAdHelper = FitnessPlayer(activity as BaseActivity, requireView().findViewById<View>(R.id.fit_stick_ad) as ViewGroup)
        fitAdHelper?.setShareText("3")
    }

    /**
     * Sets the root background and the close and more icons used for landscape videos.
     */
    private fun applyDarkStyle() {
        requireView().findViewById<RelativeLayout>(R.id.view_root).setBackgroundColor(Color.parseColor("#2D2828"))
        requireView().findViewById<ImageView>(R.id.iv_tiny_back).setImageResource(R.drawable.icon_tiny_close)
        requireView().findViewById<ImageView>(R.id.iv_media_more).setImageResource(R.drawable.icon_more_points)
    }

    override fun onUserLogin() {
        // Reward settings depend on the signed-in user, so they are refreshed for the current
        // video on login and logout; a null vid skips it.
        currentVideo?.vid?.let { VideoRewardActions.refreshRewardConfig(it) }
    }

    override fun onUserLogout() {
        currentVideo?.vid?.let { VideoRewardActions.refreshRewardConfig(it) }
    }

    /**
     * Reports an exit for the reporter's current video; also called from onPageSelected for non-ad
     * pages.
     */
    fun reportExit() {
        videoController?.reportAction("exit")
    }

    /**
     * Restarts paging from page 1, jumps to the first page without animation and resets the
     * position counter before requesting again.
     */
    private fun reloadVideos() {
        pageNo = 1
        view?.findViewById<CustomVerticalViewPager>(R.id.view_page)?.setCurrentItem(0, false)
        currentPosition = 0
        positionCounter = 0
        loadRecommendVideos(true)
    }

    //统计视频标签的展示
    private fun reportVideoLabels() {
        // Counts one event per tag by show_type, with 1 to 4 mapped to music, activity,
        // same-screen and effect labels; other values count nothing. Example: tags of types 1 and
        // 3 send two events.
        if (currentVideo?.tag != null) {
            for (tag in currentVideo?.tag!!) {
                if (tag.show_type == 1) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_music_show")
                } else if (tag.show_type == 2) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_act_show")
                } else if (tag.show_type == 3) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_samescreen_show")
                } else if (tag.show_type == 4) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_effect_show")
                }
            }
        }
    }

    /**
     * Work runs once per whole second: positions 1500 and 1999 both map to second 1, so only the
     * first of them passes; 2000 moves to second 2 and runs again.
     */
    private fun updatePlayProgress(mCurrentPosition: Long) {
        if (lastPlaySecond == mCurrentPosition / 1000) {
            return
        }
        lastPlaySecond = mCurrentPosition / 1000
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            // Forwards the raw millisecond position so the holder can update its progress UI.
            currentPlayer.updateProgress(mCurrentPosition)

            // The activity's guide prompt is considered only before immersive mode, before the
            // user has rotated or gone full screen, outside full screen, and only in
            // VideoPlayActivity with isNewSlideAnimation2 set.
            if (!immersive && !userInteracted && currentPlayer.getDisplayMode() != 2 && hostActivity is VideoPlayActivity) {
                if ((hostActivity as VideoPlayActivity).isNewSlideAnimation2) {
                    videoController?.let {
                        (hostActivity as VideoPlayActivity).shouldNewGide(it.runTime)}
                }
            }
        }
    }

    /**
     * On pause the holder that owns the shared surface is released and told the host paused, and
     * attached holders are told to keep their surfaces until onResume clears the flag.
     */
    override fun onPause() {
        super.onPause()
        AppLogger.debug("onPause")
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            if (currentPlayer.surface2 === SinglePlayer.getInstance().getSurface()) {
                AppLogger.debug("onPause")
                currentPlayer.release()
                currentPlayer.onHostPause()
            }
            val mViewPager = requireView().findViewById<CustomVerticalViewPager>(R.id.view_page)
            for (i in 0 until mViewPager.getChildCount()) {
                // Pager children are expected to carry a TinyVideoItemHolder as their tag; another
                // tag type makes this cast throw.
                val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
                if (holder is VideoViewHolder) {
                    holder.setKeepSurface(true)
                }
            }
            // An exit is reported only when the shared player had prepared a stream.
            if (SinglePlayer.getInstance().isPrepared) {
                AppLogger.debug("sendPlaySpeed")
                videoController?.reportAction("exit")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        AppLogger.debug("onStart")
        videoController?.resetPlayStartTime()
    }

    /**
     * Releases the current holder again on stop if it still owns the shared player's surface.
     */
    override fun onStop() {
        super.onStop()
        AppLogger.debug("onStop")
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            if (currentPlayer.surface2 === SinglePlayer.getInstance().getSurface()) {
                currentPlayer.release()
            }
        }
    }

    /**
     * When the page is marked not visible, only the keep-surface flags are cleared; otherwise
     * playback on the owning holder is either resumed, released or restarted depending on whether
     * the reporter's URL still matches the current model.
     */
    override fun onResume() {
        super.onResume()
        if (!isVisibleToUser) {
            AppLogger.debug("onResume 不可见:isVisible:$isVisibleToUser")
            val mViewPager = requireView().findViewById<CustomVerticalViewPager>(R.id.view_page)
            for (i in 0 until mViewPager.getChildCount()) {
                val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
                if (holder is VideoViewHolder) {
                    holder.setKeepSurface(false)
                }
            }
            return
        }
        AppLogger.debug("onResume 可见:isVisible:$isVisibleToUser")
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            if (currentPlayer.surface2 === SinglePlayer.getInstance().getSurface()) {
                // Returning here, or when urlIndex is out of range below, also skips clearing the
                // keep-surface flags at the end.
                var playUrls = videoController?.playUrls
                if (playUrls == null || playUrls.isEmpty()) {
                    return
                }
                videoController?.let {
                    // Example: urlIndex 1 with a single URL ends onResume here.
                    if (it.urlIndex >= playUrls!!.size) {
                        return
                    }
                    val url = playUrls!![it.urlIndex].url
                    val urls = TinyVideoPlayHelper.getPlayUrls(currentVideo!!)
                    // Same URL as before the pause: the holder is resumed in place; a different
                    // URL means the model changed, so the reporter is rebound and the new URL is
                    // started.
                    if (url == urls[it.urlIndex].url) {
                        currentPlayer.onHostResume()
                        // Autoplay or a visible end screen releases instead of resuming, and so
                        // does a missing fitness helper or one whose share is done; only a helper
                        // whose share is not done resumes.
                        if (currentPlayer.isAutoPlay() || currentPlayer.isPlayFinishShown()) {
                            currentPlayer.release()
                        } else {
                            if (fitAdHelper == null || fitAdHelper!!.shareDone) {
                                currentPlayer.release()
                            } else {
                                currentPlayer.resumePlayback()
                            }
                        }
                    } else {
                        videoController?.bindPlayer(currentPlayer, false)
                        val surface = currentPlayer.surface2
                        if (surface != null) {
                            videoController?.videoModel?.let { TinyVideoPlayHelper.playUrlAtIndex(surface, it, videoController!!.urlIndex) }
                        }
                    }
                }
                // A completed fitness share releases the holder after the branches above, even if
                // they resumed it.
                if (fitAdHelper != null && fitAdHelper!!.shareDone) {
                    currentPlayer.release()
                }
            }
            AppLogger.debug("onResume")
            val mViewPager = requireView().findViewById<CustomVerticalViewPager>(R.id.view_page)
            for (i in 0 until mViewPager.getChildCount()) {
                val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
                if (holder is VideoViewHolder) {
                    holder.setKeepSurface(false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val holder = getCurrentPlayer() as? VideoViewHolder
        // Forwards the result to the detail holder's download tasks of the current page.
        holder?.getDetailHolder()?.restoreDownloadTasks()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Teardown order: stop the frame loop, recycle attached holders, release the shared player
     * when a holder still owns its surface, stop holder playback, release the reporter, then
     * unregister from EventBus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        choreographer.removeFrameCallback(frameCallback)
        val mViewPager = requireView().findViewById<CustomVerticalViewPager>(R.id.view_page)
        for (i in 0 until mViewPager.getChildCount()) {
            val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
            holder.recycle()
            if (holder is VideoViewHolder) {
                val surface = SinglePlayer.getInstance().getSurface()
                // Only the holder drawing to the shared player's surface releases the player, so
                // other holders do not stop it.
                if (surface == holder.surface2) {
                    TinyVideoPlayHelper.release()
                }
                holder.stopPlayback2()
            }
        }
        videoController?.release()
        EventBus.getDefault().unregister(this)
    }


    /**
     * 预加载下一个视频播放地址
     */
    private fun preloadNext() {
        // Works on the page after currentPosition: with 5 pages and currentPosition 3 it preloads
        // index 4; at index 4 it does nothing.
        if (currentPosition < adapter.count - 1) {
            val next = adapter.getModel(currentPosition + 1)
            // Ad pages (item_type 7) get no URL or cover preload.
            if (next != null && next.item_type == 7) {
                return
            }
            if (next != null) {
                val playUrls = TinyVideoPlayHelper.getPlayUrls(next)
                if (playUrls != null && !playUrls.isEmpty()) {
                    val playUrl = playUrls!!.get(0).url
                    if (!TextUtils.isEmpty(playUrl)) {
                        AppLogger.debug("VideoPlayFragment", "预加载播放地址：" + playUrl)
                        // Hands the next video's first play URL and vid to
                        // TinyVideoPlayHelper.reportEvent.
                        TinyVideoPlayHelper.reportEvent(playUrl, next!!.vid)
                    }
                }
            }
            if (next != null) {
                // Warms Glide with the next cover so it shows as soon as the page is swiped.
                GlideUtils.preload(TextFormatUtils.addApiHost(TextFormatUtils.fixUrl(next.cover)))
            }
        }
    }

    /**
     * Finds the attached child whose holder model equals the adapter's model at the pager's
     * current item; returns null once the view is gone or when that page is not attached yet.
     */
    fun getCurrentPlayer(): TinyVideoItemHolder? {
        val mViewPager = view?.findViewById<CustomVerticalViewPager>(R.id.view_page)
        if (mViewPager == null) return null
        val currentVideoModel = adapter.getModel(mViewPager.getCurrentItem())
        for (i in 0 until mViewPager.getChildCount()) {
            val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
            // equals, not identity, so the first child holding an equal model is returned.
            if (currentVideoModel != null && currentVideoModel.equals(holder.videoModel)) {
                return holder
            }
        }
        return null
    }

    /**
     * Same lookup for the page before the current one; null on the first page.
     */
    fun getPrevPlayer(): TinyVideoItemHolder? {
        val mViewPager = view?.findViewById<CustomVerticalViewPager>(R.id.view_page)
        if (mViewPager == null) return null
        if (mViewPager.getCurrentItem() == 0) return null
        val currentVideoModel = adapter.getModel(mViewPager.getCurrentItem() - 1)
        for (i in 0 until mViewPager.getChildCount()) {
            val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
            if (currentVideoModel != null && currentVideoModel.equals(holder.videoModel)) {
                return holder
            }
        }
        return null
    }

    /**
     * Same lookup for the page after the current one; an exception from getModel past the end is
     * turned into null.
     */
    fun getNextPlayer(): TinyVideoItemHolder? {
        var currentVideoModel: TDVideoModel? = null
        val mViewPager = view?.findViewById<CustomVerticalViewPager>(R.id.view_page)
        if (mViewPager == null) {
            return null
        }
        try {
            currentVideoModel = adapter.getModel(mViewPager.getCurrentItem() + 1)
        } catch (e: Exception) {
            return null
        }
        for (i in 0 until mViewPager.getChildCount()) {
            val holder = mViewPager.getChildAt(i).getTag() as TinyVideoItemHolder
            if (currentVideoModel != null && currentVideoModel!!.equals(holder.videoModel)) {
                return holder
            }
        }
        return null
    }

    /**
     * 获取推荐视频列表
     */
    fun loadRecommendVideos(isRefresh: Boolean = false) {
        // Requests recommendations relative to currentVideo's vid, which changes as the user
        // swipes, at the current pageNo.
        AppLogger.debug("getRecommendVideos isLoading:$isLoading")
        if (isLoading) return
        isLoading = true
        // currentVideo must be non-null here or !! throws.
        val bigVideoSuggest = ApiRequestHelper.getBasicService2().getBigVideoSuggest(currentVideo!!.vid, pageNo, 0)
        ApiRequestHelper.getInstance().requestWithCallback(null, bigVideoSuggest, object : SimpleResponseCallback<List<VideoModel>?>() {
            // Success hands the list to onRecommendLoaded, which clears isLoading and updates
            // paging.
            override fun onSuccess(data: List<VideoModel>?, info: ResponseInfo?) {
                onRecommendLoaded(data)
            }

            // Failure only clears isLoading; pageNo is unchanged, so the next scroll near the end
            // retries the same page.
            override fun onFailure(object_msg: String?, object_code: Int) {
                isLoading = false
            }
        })
    }

    /**
     * 推荐视频列表加载成功
     */
    private fun onRecommendLoaded(resultPacker: List<VideoModel>?) {
        // pageNo is advanced before appendVideos, so appendVideos sees the next page number.
        // Example: the first response moves pageNo from 1 to 2 and its models get page "1".
        isLoading = false
        if (resultPacker != null && !resultPacker.isEmpty()) {
            hasMore = true
            pageNo++
            appendVideos(resultPacker)

        } else {
            hasMore = false
        }
    }

    /**
     * Captures the position when hidden, lets the play helper react when a fitness helper exists
     * whose share is not done, and starts or stops the frame loop; before the view exists
     * getCurrentPlayer returns null and only the loop changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLogger.debug("isVisibleToUser:$isVisibleToUser")
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            if (!isVisibleToUser) {
                savedPosition = SinglePlayer.getInstance().getCurrentPosition()
            }
            if (fitAdHelper != null && !fitAdHelper!!.shareDone) {
                TinyVideoPlayHelper.onVisibilityChanged(currentPlayer, isVisibleToUser, videoController?.urlIndex ?: 0, savedPosition)
                updatePlayState(isVisibleToUser, currentPlayer)
            }
        }
        if (isVisibleToUser) {
            AppLogger.debug("progress er:$isVisibleToUser")
            // Starts the per-frame progress loop; removeFrameCallback below ends it.
            choreographer.postFrameCallback(frameCallback)
        } else {
            AppLogger.debug("progress er:$isVisibleToUser")
            choreographer.removeFrameCallback(frameCallback)
        }
    }

    /**
     * Runs only on becoming visible: it zeroes savedPosition while the fitness share is pending,
     * so playback starts over, and reapplies the texture layout in display mode 1.
     */
    private fun updatePlayState(isVisibleToUser: Boolean, currentPlayer: VideoViewHolder?) {
        if (currentPlayer != null) {
            if (isVisibleToUser) {
                if (fitAdHelper != null && !fitAdHelper!!.shareDone) {
                    savedPosition = 0 //从头播放
                }
                if (currentPlayer.getDisplayMode() == 1) {
                    currentPlayer.setTextureViewLayoutParam()
                }
            }
        }
    }

    /**
     * 向后追加视频项目
     */
    private fun appendVideos(videoModels: List<VideoModel>) {
        // Converts network models, drops those whose vid is "0", numbers the rest after
        // positionCounter, appends them and pushes the whole list to the adapter. Example: counter
        // 3 and four models with one vid "0" give positions 4, 5 and 6, leaving the counter at 6.
        var videoModel: TDVideoModel
        for (i in videoModels.indices) {
            videoModel = TDVideoModel.convertFromNet(videoModels.get(i))
            if ("0" != videoModel.vid) {
                positionCounter++
                videoModel.page = ((pageNo - 1).toString())
                // Page label is pageNo - 1 because onRecommendLoaded already advanced pageNo.
                videoModel.position = (positionCounter.toString())
                if (pageNo == 1) {
                    videoModel.viewRefresh = (1)
                }
                videoList.add(videoModel)
            }
        }
        if (!videoList.isEmpty() && pageNo == 1) {
            videoList[0].viewRefresh = 1
        }
        // The adapter gets the full list, not just the new items.
        adapter.setVideoList(videoList)
        preloadNext()
    }

    /**
     * 加载视频详细信息
     */
    private fun loadVideoInfo(info: TDVideoModel, isNextPage: Boolean) {
        // Each new detail load restarts from the first play URL.
        videoController?.urlIndex = 0
        // Kept in its own val because the callback's info parameter shadows the outer name.
        val requested = info
        ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getBasicService2().getVideoModel(info.vid), object : SimpleResponseCallback<VideoModel?>() {
            override fun onSuccess(data: VideoModel?, info: ResponseInfo?) {
                // A detail that returns after the user moved to another video only fills in the
                // model it was asked for, so it neither replaces nor plays the new current video.
                if (requested.vid != currentVideo?.vid) {
                    data?.let { TDVideoModel.convertFromNet(it).updateVideoInfo(requested) }
                    return
                }
                // Only a response for the current vid reaches onVideoLoaded and starts playback.
                onVideoLoaded(data)
            }

            override fun onFailure(object_msg: String?, object_code: Int) {
                // Shows the server message and sets the current holder's playback state to 1.
                ToastUtil.getInstance().showToast5(object_msg)
                val tinyVideoItemHolder = getCurrentPlayer()
                if (tinyVideoItemHolder is VideoViewHolder && tinyVideoItemHolder.playbackState != null) {
                    tinyVideoItemHolder.playbackState.setState(1)
                }
            }
        })
    }

    /**
     * 单条视频详细信息加载成功
     */
    private fun onVideoLoaded(video: VideoModel?) {
        // Merges the fresh detail into the existing model through updateVideoInfo, puts it back
        // into videoList at currentPosition, restores the entry page and position on page 0,
        // restyles the header and starts playback through setupPlayer.
        val videoModel: TDVideoModel = TDVideoModel.convertFromNet(video)
        currentVideo = if (currentVideo != null) videoModel.updateVideoInfo(currentVideo) else videoModel
        currentVideo?.setIs_default(1)
        // Replaces only when currentPosition is in range. Example: with 5 videos and
        // currentPosition 2 the third entry is swapped; with 2 videos the list is left as is.
        if (videoList.size > currentPosition) {
            videoList.removeAt(currentPosition)
            if (currentVideo != null) {
                videoList.add(currentPosition, currentVideo!!)
            }
        }
        reportVideoLabels()
        // The first page keeps the page and position it had in the list it was opened from.
        if (currentPosition == 0) {
            currentVideo!!.page = startPage.toString()
            currentVideo!!.position = startPosition.toString()
        }
        if (pageNo == 1) {
            currentVideo?.viewRefresh = 1
        }
        if (currentVideo?.width != 0 && currentVideo?.height != 0 && currentVideo != null) {
            isPortraitVideo = currentVideo?.width!! < currentVideo?.height!!
            AppLogger.debug("isPortraitVideo:$isPortraitVideo")
        }
        if (isPortraitVideo) {
            requireView().findViewById<RelativeLayout>(R.id.view_root).setBackgroundColor(Color.parseColor("#2D2828"))
            requireView().findViewById<ImageView>(R.id.iv_tiny_back).setImageResource(R.drawable.icon_tiny_close)
            requireView().findViewById<ImageView>(R.id.iv_media_more).setImageResource(R.drawable.icon_more_points)
        } else {
            applyDarkStyle()
        }
        // The adapter and the holder must get the merged model before playback starts.
        setupPlayer()
    }

    /**
     * 初始化播放器，延迟开始播放
     */
    private fun setupPlayer() {
        //当地址返回时重新开始播放
        adapter.replaceModel(currentPosition, currentVideo!!)
        // Null when the page is not attached; the later steps then skip playback.
        val item = getCurrentPlayer() as VideoViewHolder?
        if (item != null) item.bindView()
        AppLogger.debug("registerPlayStateListener 333")
        // Binds the reporter to the holder so it plays and reports the holder's model.
        videoController?.bindPlayer(item)
        // Playback starts 300 ms later on the holder captured now, using the reporter's model and
        // URL index at that time.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // 延迟播放视频
                if (item != null) {
                    val surface = item.surface2
                    if (surface != null) {
                        if (videoController != null && videoController!!.videoModel != null) {
                            TinyVideoPlayHelper.playUrlAtIndex(surface, videoController!!.videoModel!!, videoController!!.urlIndex)
                        }
                    }
                }
            }

        }, 300)
    }

    /**
     * 解析Scheme过来的请求方式
     */
    private fun parseSchemeIntent() {
        // Runs only for intents whose scheme equals the tangdouscheme string; it reads vid,
        // f_module, activityid and albumId from the URI and overrides the matching fields.
        try {
            val schemeString = hostActivity?.getIntent()?.getScheme()
            val tangdouscheme = resources.getString(R.string.tangdouscheme)
            if (!TextUtils.isEmpty(schemeString) && schemeString == tangdouscheme) {
                // An intent with the scheme but no data URI stops parsing here.
                val uri = hostActivity?.getIntent()?.getData() ?: return
                val id = uri.getQueryParameter("vid")
                val f_module = uri.getQueryParameter("f_module")
                val activityId = uri.getQueryParameter("activityid")
                val oid = uri.getQueryParameter("albumId")
                if (oid != null) {
                    albumId = oid
                }
                // A non-empty f_module replaces both the current and the entry module and, once
                // the reporter exists, its exposure data.
                if (!TextUtils.isEmpty(f_module)) {
                    this.fModule = f_module
                    this.currentModule = f_module
                    if (videoController?.reportInfo != null) {
                        videoController?.reportInfo?.fModule = this.fModule
                    }
                }
                if (!TextUtils.isEmpty(activityId)) {
                    videoController?.activityId = activityId
                }
                // A deep-link vid replaces the model's vid; the source label depends on whether
                // the intent action is VIEW.
                if (!TextUtils.isEmpty(id)) {
                    if (currentVideo == null) {
                        currentVideo = TDVideoModel()
                    }
                    currentVideo?.vid = id
                    if ("android.intent.action.VIEW" == hostActivity?.getIntent()?.getAction()) {
                        videoController?.source = "H5跳转"
                        videoController?.clientModule = "H5跳转"
                    } else {
                        videoController?.source = "小程序跳转"
                        videoController?.clientModule = "小程序跳转"
                    }
                }
            }
        } catch (e: Exception) {
            // Failures, such as reading resources while detached, are printed and leave the fields
            // as they were.
            e.printStackTrace()
        }

    }

    /**
     * Creates a new reporter each call with fixed exposure module, page and type values plus the
     * current fModule, then copies the source labels and album id into it.
     */
    private fun initStatistics() {
        videoController = TinyVideoPlayReporter()
        videoController?.reportInfo = ExposureData.ExposureDataBuilder()
                .setCModule("M033")
                .setCPage("P001")
                .setFModule(fModule)
                .setType("1").build()
        videoController?.clientModule = (clientModule)
        videoController?.source = source
        videoController?.oid = (albumId)
    }

    /**
     * Runs on the posting thread, as no thread mode is given.
     */
    @Subscribe
    fun onDarenFollow(event: EventDarenFollow) {
        // Updates the follow flag of every list entry from the same uploader so pages built later
        // show the new state.
        for (i in videoList.indices) {
            if (videoList[i].uid == event.mUid) {
                if (event.mFollow) {
                    videoList[i].isfollow = "1"
                } else {
                    videoList[i].isfollow = "0"
                }
            }
        }
    }

    private fun bindNetworkCallbacks() {
        // Disposal is tied to the host activity's lifecycle, not the fragment's.
        AppComponents.network.observeStatus()
                .`as`(AutoDisposeUtils.autoDisposable(activity!!))
                .subscribe(::onNetworkChanged)
    }

    /**
     * Reacts only when the play activity is on top and the app is in the foreground; on mobile
     * data it stops or reloads the current video, and on Wi-Fi it resumes it.
     */
    private fun onNetworkChanged(netType: Int) {
        val isTopActivity = ActivityUtils.getTopActivity() is VideoPlayActivity
        if (!isTopActivity) {
            AppLogger.debug("播放页是否在栈顶 isTopActivity:$isTopActivity")
            return
        }
        if (GlobalApplication.isAppBack == 1) {
            return
        }
        val currentPlayer = getCurrentPlayer()
        if (currentPlayer is VideoViewHolder) {
            // On mobile data with nothing playing, the holder shows state 2 and is released.
            if (AppComponents.network.isMobile() && !TinyVideoPlayHelper.playing) { //4G 停止
                AppLogger.info("当前是4G title:" + currentPlayer.videoModel?.title)
                currentPlayer.getPlaybackState().setState(2)
                //当前播放状态停止播放
                currentPlayer.release()
            } else if (AppComponents.network.isMobile() && TinyVideoPlayHelper.playing) {
                currentPlayer.getPlaybackState().setState(2)
                // On mobile data while playing, the holder shows state 2 and its reload view is
                // clicked programmatically so the holder's own reload handler runs.
                currentPlayer.getPlaybackState().getReloadView().performClick()
            } else if (AppComponents.network.isWifi()) {
                AppLogger.info("当前是WIFI title:" + currentPlayer.videoModel?.title)
                // On Wi-Fi the state is reset to -1 and playback resumes and starts; other network
                // types change nothing.
                currentPlayer.getPlaybackState().setState(-1)
                currentPlayer.resumePlayback()
                currentPlayer.startPlayback()
            }
        }
    }

    fun playPullUpAnimation() {
        // Immersive mode or full screen only hides the animation overlay and returns.
        if (immersive) {
            val mActivity = activity as? VideoPlayActivity
            if (mActivity != null) {
                val flImmersionAnim = mActivity.findViewById<RelativeLayout>(R.id.fl_immersion_anim)
                if (flImmersionAnim != null) {
                    flImmersionAnim.visibility = View.GONE
                }
            }
            return
        }
        val tinyVideoItemHolder = getCurrentPlayer()
        if (tinyVideoItemHolder is VideoViewHolder && tinyVideoItemHolder.getDisplayMode() == 2) {
            // 如果是全屏播放，不滑动
            val mActivity = activity as? VideoPlayActivity
            if (mActivity != null) {
                val flImmersionAnim = mActivity.findViewById<RelativeLayout>(R.id.fl_immersion_anim)
                if (flImmersionAnim != null) {
                    flImmersionAnim.visibility = View.GONE
                }
            }
            return
        }
        // The pager and the pull-up text scroll up to 200 dp and back.
        val viewHeight = ScreenUtils2.dpToPx(200f)
        // Keyframes 0, 1, 1, 0 are spaced evenly over 2000 ms with a linear interpolator. Example:
        // at about 333 ms the value is 0.5, so the views sit 100 dp up; it holds at 200 dp between
        // about 667 and 1333 ms.
        pullUpAnimator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f)
        pullUpAnimator?.setInterpolator(LinearInterpolator())
        pullUpAnimator?.setDuration(2000L)
        pullUpAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val progress = animation.getAnimatedValue() as Float
                val mViewPager = view?.findViewById<CustomVerticalViewPager>(R.id.view_page)
                if (mViewPager != null) {
                    // The pager and the text are scrolled by the same offset so they move
                    // together.
                    mViewPager.scrollTo(0, (viewHeight * progress).toInt())
                }
                if (ActivityUtils.isActivityValid(activity) && activity is VideoPlayActivity) {
                    val pullUpText = (activity as VideoPlayActivity).findViewById<TextView>(R.id.tv_pull_up)
                    if (pullUpText != null) {
                        pullUpText.scrollTo(0, (progress * viewHeight).toInt())
                    }
                }

            }

        })
        // Start shows the overlay and starts the activity's slide animation; end or cancel hides
        // it again.
        pullUpAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                AppLogger.debug("onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator?) {
                AppLogger.debug("onAnimationEnd")
                if (ActivityUtils.isActivityValid(activity) && activity is VideoPlayActivity) {
                    (activity as VideoPlayActivity).findViewById<RelativeLayout>(R.id.fl_immersion_anim).visibility = (View.GONE)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                AppLogger.debug("onAnimationCancel")
                if (ActivityUtils.isActivityValid(activity) && activity is VideoPlayActivity) {
                    (activity as VideoPlayActivity).findViewById<RelativeLayout>(R.id.fl_immersion_anim).visibility = (View.GONE)
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                AppLogger.debug("onAnimationStart")
                if (ActivityUtils.isActivityValid(activity) && activity is VideoPlayActivity) {
                    (activity as VideoPlayActivity).findViewById<RelativeLayout>(R.id.fl_immersion_anim).visibility = (View.VISIBLE)
                    (activity as VideoPlayActivity).startSlideAnim()
                }
            }
        })
        // Three repeats after the first run give four cycles, about 8000 ms in total.
        pullUpAnimator?.setRepeatCount(3)
        pullUpAnimator?.start()
    }

    fun resetPullUp() {
        val mViewPager = view?.findViewById<CustomVerticalViewPager>(R.id.view_page)
        if (mViewPager != null) {
            mViewPager.scrollTo(0, 0)
        }
        if (ActivityUtils.isActivityValid(activity) && activity is VideoPlayActivity) {
            val pullUpText = (activity as VideoPlayActivity).findViewById<TextView>(R.id.tv_pull_up)
            if (pullUpText != null) {
                pullUpText.scrollTo(0, 0)
            }
        }
        // Cancelling a running animator fires its cancel listener, which hides the overlay.
        pullUpAnimator?.cancel()
    }

    fun getProjectionHelper(): ProjectionSearchController? {
        return projectionHelper
    }

    /**
     * Wires the projection controller's callbacks to the current page's holder: orientation
     * toggles full screen and sizes the control panel, shown and control-panel callbacks stop
     * local playback, and removal resumes it and re-enables swiping.
     */
    private fun initProjection() {
        requireView().findViewById<TextView>(R.id.tv_projection_exit).setOnClickListener { getProjectionHelper()?.dismissSearch() }
        AppLogger.debug("initProjectionHelper")
        // The host activity must be a BaseActivity.
        projectionHelper = ProjectionSearchController(activity as BaseActivity)
        projectionHelper?.searchKey = "0"
        projectionHelper?.onOrientationCallback = {
            val tinyVideoItemHolder = getCurrentPlayer()
            if (tinyVideoItemHolder is VideoViewHolder) {
                val videoHolder = tinyVideoItemHolder
                // In display mode 2 the holder returns to normal screen and the panel gets the
                // full screen size; otherwise it enters full screen and the panel is narrowed by
                // the navigation bar.
                if (videoHolder.getDisplayMode() == 2) {
                    requireView().findViewById<View>(R.id.iv_big_back).setVisibility(View.GONE)
                    requireView().findViewById<View>(R.id.ll_media_more).setVisibility(View.VISIBLE)
                    videoHolder.restoreNormalScreen()
                    val rlProjectionControlPanel1 = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
                    val layoutParam1 = rlProjectionControlPanel1.getLayoutParams()
                    layoutParam1.width = (ScreenUtils.getScreenWidth(activity!!))
                    layoutParam1.height = (ScreenUtils.getScreenHeight(activity!!))
                } else {
                    if (videoHolder.isAdEndVisible) {
                        mediaMoreLayout.setVisibility(View.GONE)
                    } else {
                        mediaMoreLayout.setVisibility(View.VISIBLE)
                    }
                    requireView().findViewById<View>(R.id.iv_big_back).setVisibility(View.VISIBLE)
                    videoHolder.enterFullScreen()
                    // Entering full screen counts as user interaction, which stops the automatic
                    // guide prompt.
                    userInteracted = true
                    val rlProjectionControlPanel = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
                    val layoutParams = rlProjectionControlPanel.getLayoutParams()
                    // Example: a 2340 px wide screen with a 126 px navigation bar and 20 dp at
                    // density 3 (60 px) gives a panel width of 2154 px.
                    layoutParams.width = (ScreenUtils.getScreenWidth(activity!!).let {
                        if (ScreenUtils.hasNavBar(activity!!)) {
                            it - (ScreenUtils.getNavBarHeight(activity!!) + ScreenUtils2.dpToPx(20f))
                        } else it
                    })
                    layoutParams.height = (ScreenUtils.getScreenHeight(activity!!))
                }
                val rlProjectionControlPanel = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
                // Bottom controls are hidden while the projection panel is up so they do not cover
                // it.
                if (rlProjectionControlPanel != null && rlProjectionControlPanel.getVisibility() == View.VISIBLE && activity != null) {
                    videoHolder.hideBottomControls()
                }
            }
        }
        projectionHelper?.onShownCallback = {
            val tinyVideoItemHolder = getCurrentPlayer()
            if (tinyVideoItemHolder is VideoViewHolder) {
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_tiny_back).visibility = View.GONE
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_play_control).setImageResource(R.drawable.icon_tiny_play)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_play).setImageResource(R.drawable.icon_play)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_daping_play).setImageResource(R.drawable.icon_daping_play)
                val holder = tinyVideoItemHolder
                // Local playback stops once the projection search is shown, with the play icons
                // matching a stopped state.
                holder.setPlayIcons()
                holder.release()
                // In full screen a SpeedModeEvent is posted, which makes the speed handler log and
                // reset the full-screen time.
                if (holder.getDisplayMode() == 2) {
                    RxBus.getInstance().post(SpeedModeEvent(holder.getSpeedMode()))
                }
                RxBus.getInstance().post(EventHideBackView(false))
                //投屏停止之后隐藏返回按钮
                if (holder.getDisplayMode() == 2) {
                    requireView().findViewById<View>(R.id.iv_big_back).setVisibility(View.GONE)
                }
            }
        }
        projectionHelper?.onControlPanelCallback = {
            val tinyVideoItemHolder = getCurrentPlayer()
            if (tinyVideoItemHolder is VideoViewHolder) {
                val rlProjectionControlPanel2 = requireView().findViewById<View>(R.id.rl_projection_control_panel)
                // Shows the projection panel sized like the orientation callback does for the
                // current display mode.
                rlProjectionControlPanel2.visibility = View.VISIBLE
                if (tinyVideoItemHolder.getDisplayMode() != 2) {
                    val rlProjectionControlPanel = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
                    val layoutParams = rlProjectionControlPanel.getLayoutParams()
                    layoutParams.width = (ScreenUtils.getScreenWidth(activity!!))
                    layoutParams.height = (ScreenUtils.getScreenHeight(activity!!))
                } else {
                    val rlProjectionControlPanel = requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel)
                    val layoutParams = rlProjectionControlPanel.getLayoutParams()
                    layoutParams.width = (ScreenUtils.getScreenWidth(activity!!).let {
                        if (ScreenUtils.hasNavBar(activity!!)) {
                            it - (ScreenUtils.getNavBarHeight(activity!!) + ScreenUtils2.dpToPx(20f))
                        } else it
                    })
                    layoutParams.height = (ScreenUtils.getScreenHeight(activity!!))
                }
                // The screen-size button is hidden while the holder is full screen.
                if (tinyVideoItemHolder.isFullScreen()) {
                    requireView().findViewById<View>(R.id.iv_playScreenSizeBtn).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<View>(R.id.iv_playScreenSizeBtn).visibility = View.VISIBLE
                }
                requireView().findViewById<ImageView>(R.id.iv_playScreenSizeBtn).setImageResource(R.drawable.icon_minimize)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_play_control).setImageResource(R.drawable.icon_tiny_play)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_play).setImageResource(R.drawable.icon_play)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_daping_play).setImageResource(R.drawable.icon_daping_play)
                if (activity != null) {
                    tinyVideoItemHolder.hideBottomControls()
                    tinyVideoItemHolder.hidePortraitControls()
                }
                // Local playback is released while a device is being controlled.
                tinyVideoItemHolder.release()
                if (tinyVideoItemHolder.getDisplayMode() == 2) {
                    if (tinyVideoItemHolder.isAdEndVisible) {
                        mediaMoreLayout.setVisibility(View.GONE)
                    }
                    //投屏之后，再次显示全屏返回按钮
                    requireView().findViewById<View>(R.id.iv_big_back).setVisibility(View.VISIBLE)
                } else {
                    RxBus.getInstance().post(EventHideBackView(true))
                }
                // Vertical swiping stays off while the control panel is shown; onRemovedCallback
                // turns it back on.
                RxBus.getInstance().post(EventViewPager(false))
            }
        }
        projectionHelper?.onRemovedCallback = {
            val tinyVideoItemHolder = getCurrentPlayer()
            if (tinyVideoItemHolder is VideoViewHolder) {
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_play_control).setImageResource(R.drawable.icon_tiny_pause)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_play).setImageResource(R.drawable.icon_pause)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_video_daping_play).setImageResource(R.drawable.icon_daping_pause)
                tinyVideoItemHolder.itemView.findViewById<ImageView>(R.id.iv_tiny_back).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_playScreenSizeBtn).setImageResource(R.drawable.icon_maximize)
                // Removing the projection resumes local playback and restores the pause icons.
                tinyVideoItemHolder.resumePlayback()
                requireView().findViewById<RelativeLayout>(R.id.rl_projection_control_panel).visibility = View.GONE
                //移除投屏之后再次显示全屏返回按钮
                val holder = tinyVideoItemHolder
                if (holder.getDisplayMode() == 2) {
                    if (holder.isAdEndVisible) {
                        mediaMoreLayout.setVisibility(View.GONE)
                    } else {
                        requireView().findViewById<View>(R.id.iv_big_back).setVisibility(View.VISIBLE)
                    }
                } else {
                    RxBus.getInstance().post(EventHideBackView(true))
                }
                // Re-enables vertical swiping that the control-panel callback turned off.
                RxBus.getInstance().post(EventViewPager(true))
            }
        }
    }

    fun getFitAdHelper(): FitnessPlayer? {
        return fitAdHelper
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFitnessQuit(event: FitnessQuitEvent) {
        // Passes the quit event to the fitness helper, then resizes the texture view to the screen
        // when the holder is in display mode 1.
        fitAdHelper?.setPlayInfo(event, null)
        val tinyVideoItemHolder = getCurrentPlayer()
        if (tinyVideoItemHolder is VideoViewHolder && tinyVideoItemHolder.getDisplayMode() == 1) {
            tinyVideoItemHolder.setTextureViewLayoutParam(ScreenUtils.getScreenWidth(hostActivity), ScreenUtils.getScreenHeight(hostActivity))
        }
    }

    /**
     * Builds a fragment whose argument keys match what onViewCreated reads; initPage is not set,
     * so it reads back as 0.
     */
    companion object Factory {
        /**
         * @param source   来源
         * @param fModule  位置
         * @param vid      视频Id
         * @param existVideo 已有的视频对象，优先播放
         */
        fun newInstance(source: String?, clientModule: String?, fModule: String?, vid: String?, existVideo: TDVideoModel?): VideoPlayFragment {
            return VideoPlayFragment().apply {
                val args = Bundle()
                // existVideo is stored as a Serializable and cast back to TDVideoModel in
                // onViewCreated.
                args.putSerializable("existVideo", existVideo)
                args.putString("vid", vid)
                args.putString("source", source)
                args.putString("client_module", clientModule)
                args.putString("fmodule", fModule)
                arguments = args
            }
        }
    }
}
