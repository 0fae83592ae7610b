/*
 * Hosts the live-course detail page: it takes a course id from the intent extras or a scheme link,
 * asks LiveCourseViewModel to load the course, and reacts to the view model's observable actions
 * (course state, pay bubbles, rollcall results, exercises) by rebuilding the purchase area, tabs
 * and overlays around a PurePlayerController. Taps on the episode list turn an item into a
 * VideoPlayable through buildPlayable and hand it to the controller. The controller's events and
 * progress callbacks feed the play-time bookkeeping kept in playTimeMap, lastPlayTime and
 * lastProgressTime. A one-second ticker started in onResume drives both that bookkeeping and the
 * rollcall progress bar, and onStop sends and clears the per-episode totals. onCreate must build
 * purePlayerController before initPlayer, the listener setters or any observer that calls into it.
 */
package com.bokecc.live.course

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.StringList
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.delaySelfClickable
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.fragment.AbsTabFragment
import com.bokecc.dance.media.tinyvideo.player.TinyPlayerManager
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.dance.views.PagerSlidingTabStrip
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.features.homestudy.PurePlayerController
import com.bokecc.live.LiveConfig
import com.bokecc.live.controller.CalendarHelper
import com.bokecc.live.dialog.ClockInDialog
import com.bokecc.live.dialog.RollcallFailDialog
import com.bokecc.live.dialog.RollcallSuccessDialog
import com.bokecc.live.errorMessage
import com.ixdatia.android.arch.adapter.ReactiveAdapter2 as ListDelegate
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.lazyViewModel
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.DefinitionModel
import com.ixdatia.datasdk.model.LiveCourseInfo
import com.ixdatia.datasdk.model.LiveCourseItemData
import com.ixdatia.datasdk.model.LiveCourseTag
import com.ixdatia.datasdk.model.LiveRollcall
import com.ixdatia.datasdk.model.PayBubbleData
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.model.VideoPlayable
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.app.PageTracker
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live_course.*
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Only one page per course stays open: the companion start finishes any other instance whose
 * courseId equals the requested sid.
 */
class LiveCourseActivity : BaseActivity() {

    /**
     * Random per instance, so every visit gets its own key for PageTracker start/end and
     * reportPageFinish.
     */
    private val sessionId: String = UUID.randomUUID().toString()
    /**
     * Seconds since the epoch, recorded in onResume; onPause subtracts it to get whole browse
     * seconds.
     */
    private var resumeTime: Long = 0
    private lateinit var courseDelegate: LiveCourseAdapter
    private lateinit var purePlayerController: PurePlayerController
    /**
     * Latest pay-bubble payload; each new one replaces it, but payBubbleIndex is not reset, so
     * every list entry is shown at most once per activity.
     */
    private var payBubbleData: PayBubbleData? = null
    /**
     * Starts at -1 so the first showNextPayBubble call advances it to entry 0.
     */
    private var payBubbleIndex = -1
    /**
     * Keyed by episode sid, holding milliseconds summed by the three-argument recordPlayProgress;
     * onStop converts the totals to seconds, sends them and clears the map.
     */
    private val playTimeMap = mutableMapOf<String, Long>()
    /**
     * Millisecond timestamp marking the start of the current fullscreen or rollcall interval;
     * reset on player start, on every fullscreen change and inside the two-argument
     * recordPlayProgress.
     */
    private var lastPlayTime = 0L
    /**
     * Millisecond timestamp marking the start of the current playTimeMap slice; each ticker tick
     * and each pause, back or switch event closes the slice and moves it forward.
     */
    private var lastProgressTime = 0L
    /**
     * Counts the ticks in which updateRollcallProgress got past its guards since the last rollcall
     * result; added to rollcall.time to extrapolate watched seconds between server updates, and
     * reset to 0 when a new rollcall arrives.
     */
    private var rollcallElapsed: Long = 0
    /**
     * Runs only the pay-bubble show/hide timers, because removeCallbacksAndMessages(null) on it is
     * used to cancel the whole bubble cycle at once; the no-argument Handler binds to the looper
     * of the thread that creates the activity.
     */
    private val handler16 = Handler()
    private var timerDisposable: Disposable? = null
    private var freeLearnTimerDis: Disposable? = null
    /**
     * Keeps the page-view events to one send per instance, although onStateChanged runs again on
     * every reload and login.
     */
    private var pageViewLogged = false
    /**
     * Non-null means the ticker is running; it is never set back to null, so onResume starts it at
     * most once and the ON_DESTROY auto-dispose ends it.
     */
    private var playTickDisposable: Disposable? = null
    private var reminderDisposable: Disposable? = null
    private var rollcall: LiveRollcall? = null
    /**
     * Set just before a forced redirect finishes the page, so the following onPause skips
     * PageTracker.endPage.
     */
    private var isRedirect = false
    /**
     * Makes the ad-video click from the first player start go out once per instance.
     */
    private var firstStartReported = false
    /**
     * Created early in onCreate, before the missing-sid exit, so the cancel calls in onDestroy and
     * updateBuyUi always find it initialised.
     */
    private lateinit var achievePopAnim: ObjectAnimator
    private var fromBuySuccess = false
    private val viewModel by lazyViewModel<LiveCourseViewModel>()
    /**
     * Reads back the trimmed sid that onCreate stores as the view model's date id; the companion
     * start compares it to find duplicate pages.
     */
    val courseId: String
        get() {
            return viewModel.getDateId()
        }

    /**
     * Loaded on first use, when updateBuyUi starts it on the buy button.
     */
    private val popAnim by lazy { AnimationUtils.loadAnimation(this@LiveCourseActivity, R.anim.anim_pop_1_1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers with the activity registry whose finishActivitiesMatching the companion start
        // uses to close duplicates.
        AppComponents.activity.addActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_course)
        courseDelegate = LiveCourseAdapter(viewModel)

        run {
            // The keyframes move the achievement bubble down 10dp, back, up 10dp and back within
            // one second, looping until updateBuyUi or openAchievement cancels it.
            val distance = ScreenUtils2.dp2px(10F).toFloat()
            achievePopAnim = ObjectAnimator.ofFloat(ll_achieve_pop, "translationY", 0F, distance, 0F, -distance, 0F)
        }
        achievePopAnim.duration = 1000
        achievePopAnim.repeatCount = ObjectAnimator.INFINITE
        achievePopAnim.interpolator = LinearInterpolator()
        achievePopAnim.repeatMode = ObjectAnimator.RESTART
        run {
            // Episode list adapter; click positions index getCourseItemsAccess directly, so that
            // list and the adapter's data must stay aligned.
            val adapter = ReactiveAdapter(courseDelegate, this)
            adapter.setOnItemClickListener(object : ReactiveAdapter.OnItemClickListener {
                override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                    val data = viewModel.getCourseItemsAccess()[position]
                    // Only type 1 items play without purchase; every other type needs is_buy == 1,
                    // and a course not yet loaded (null info) counts as not bought.
                    if (data.type != 1 && (viewModel.courseInfo?.is_buy != 1)) {
                        ToastUtil.getInstance().showToast4("您还没有买课哦", Toast.LENGTH_SHORT)
                        return
                    }
                    // Items without play URLs never reach the player: type 4 gets a toast, other
                    // types branch on status, where 0 toasts, 2 opens the live player for the
                    // course suid, 3 only logs and any other value toasts.
                    if (data.play_url_list.isNullOrEmpty()) {
                        // 没有播放地址
                        if (data.type != 4) {
                            when (data.status) {
                                0 -> {
                                    // 正在生成
                                    ToastUtil.getInstance().showToast4("视频还在生成中", Toast.LENGTH_SHORT)
                                }
                                2 -> {
                                    IntentUtils.openLivePlayChecked(this@LiveCourseActivity, viewModel.courseInfo!!.suid, "", "", 20)
                                }
                                3 -> {
                                    AppLogger.log("老师还未开课")
                                }
                                else -> {
                                    ToastUtil.getInstance().showToast4("没有找到播放地址", Toast.LENGTH_SHORT)
                                }
                            }
                        } else {
                            ToastUtil.getInstance().showToast4("视频还没更新哦~", Toast.LENGTH_SHORT)
                        }
                        return
                    }
                    // Playing anything but a type 1 item stops the pay bubble cycle; type 1
                    // playback leaves the bubbles running.
                    if (data.type != 1) {
                        dismissPayBubble()
                    }
                    // Selection and current sid in the view model are updated before playback
                    // starts.
                    viewModel.selectLabel(position)
                    viewModel.setCurrentSid(data.sid)

                    // Unbought type 1 or 3 items count as ad-video clicks; all other taps send a
                    // playback click, but only when the item has a non-empty start_time.
                    if ((data.type == 1 || data.type == 3) && (viewModel.courseInfo?.is_buy != 1)) {
                        EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_video_click"))
                    } else {
                        if (data.start_time?.isNotEmpty() == true) {
                            val param = viewModel.courseInfo

                            val registerParams = mapOf(
                                    "event_id" to "e_pay_live_playback_click",
                                    "p_sid" to param?.suid,
                                    "p_cid" to data.sid,
                                    "p_stime" to data.start_time
                            )
                            EventLog.sendEvent(registerParams)
                        }
                    }

                    // Bought type 3 items also ask the view model to refresh the course status,
                    // alongside playing.
                    if (data.type == 3 && viewModel.courseInfo?.is_buy == 1) {
                        viewModel.refreshCourseStatus(viewModel.courseInfo!!.course_id)
                    }
                    // The head-jump argument defaults to 0 here; only the first auto-played item
                    // in onStateChanged passes the course's head_t.
                    val playable = buildPlayable(data)
                    purePlayerController.play(playable)
                    // Rebinds the AB-loop listener to this item, so later loop events report this
                    // episode's sid and start time.
                    updateCalendarEntry(data)
                    rv_course_list.smoothScrollToPosition(position)
                    // Runs after play so currentPlayable already refers to the new item when the
                    // watermark decides whether to show.
                    updateWatermark()
                }
            })
            matchNotchScreen()
            rv_course_list.layoutManager = CenterLayoutManager(this@LiveCourseActivity, LinearLayoutManager.HORIZONTAL, false)
            // 7.5dp spacing between episode cards, with edges included, in horizontal orientation.
            rv_course_list.addItemDecoration(LinearSpacingItemDecoration(ScreenUtils2.dp2px(7.5f), true, true).setOrientation(0))
            rv_course_list.adapter = adapter
            // Builds the parameters for the up/down click events from the item at lastTagIndex;
            // when that index is out of range (for example -1) getOrNull yields null and
            // onPlayerEvent sends nothing.
            val buildEventParams = { event: String ->
                val location = viewModel.getCourseItemsAccess().getOrNull(viewModel.lastTagIndex)
                if (location != null) {
                    val roomId = viewModel.courseInfo?.suid ?: ""
                    mapOf("event_id" to event,
                            "p_sid" to roomId,
                            "p_cid" to location.sid,
                            "p_stime" to location.start_time
                    )
                } else null
            }
            // The trailing lambda routes every player event to onPlayerEvent together with the
            // parameter builder above.
            purePlayerController = PurePlayerController(
                    this,
                    "0",
                    false,
                    { onPlayerEvent(it, buildEventParams) })

            // 初始化各种事件监听
            viewModel.courseInfoAction.observe().subscribe {
                onStateChanged(it)
            }

            // Only states carrying data restart the bubble cycle; each one schedules a new showing
            // after its display delay.
            viewModel.getPayBubbleActionAccess()
                    .observe()
                    .filter { it.data != null }
                    .subscribe {
                        payBubbleData = it.data
                        schedulePayBubble()
                    }

            // Successful rollcall results only, disposed with the activity; the episode adapter is
            // passed along so onRollcallChanged can refresh the list after marking an item.
            viewModel.getRollcallActionAccess()
                    .observe()
                    .filter { it.isSuccess() }
                    .`as`(AutoDisposeUtils.autoDispose(this))
                    .subscribe {
                        onRollcallChanged(it, adapter)
                    }

            // Builds the tab pager once, after the exercise request has finished with success or
            // error; once vp_page has an adapter the filter drops every later emission.
            viewModel.getExerciseActionAccess().observe().filter { vp_page.adapter == null && (it.isSuccess() || it.isError()) }.subscribe {
                initViewPager()
            }
        }

        val bundle = intent.getStringExtra("sid")
        viewModel.setSource(intent.getStringExtra("tdlog_p_source"))
        viewModel.setVid(intent.getStringExtra("tdlog_p_vid"))
        // Replaced after the sid check by a value built from the data URI instead of the extras.
        viewModel.debugInfo = "LiveCourseActivity:" + intent.extras?.toString()
        fromBuySuccess = intent.getBooleanExtra("fromBuySuccess", false)
        var sid = bundle
        // The sid comes from the intent extra, or else from the query of a ixdatia-scheme link.
        // Without one the page closes immediately.
        if (sid == null || sid.isEmpty()) {
            // 解析scheme
            if (intent.scheme == resources.getString(R.string.tangdouscheme)) {
                intent.data?.run {
                    sid = getQueryParameter("sid")
                }
            }
            intent.data?.run {
                viewModel.setSource(getQueryParameter("tdlog_p_source"))
                viewModel.setVid(getQueryParameter("tdlog_p_vid"))
                viewModel.setExtraParams(TdLogTracker.extractKeyParams(this))
            }
            // Overrides the extra: true only when the link has from_buy_success=1, and false when
            // there is no data URI at all.
            fromBuySuccess = intent.data?.getQueryParameter("from_buy_success") == "1"
            // Checked again after parsing; an empty or missing sid from both sources ends the page
            // before any tabs, guards or requests are set up.
            if (sid == null || sid!!.isEmpty()) {
                ToastUtil.getInstance().showToast3("没有传入课程id", 0, true)
                finish()
                return
            }
        }
        initGuard()
        initTabs()
        // 加载直播课程数据
        viewModel.setDateId(sid!!.trim())
        viewModel.debugInfo = "LiveCourseActivity::" + intent.data?.toString()
        // The first load passes the flag from the intent; the reload button reads the current
        // value through getFromBuySuccess.
        viewModel.refreshCourseInfo(fromBuySuccess)
        elv_empty_loading.setOnReloadDataListener {
            viewModel.refreshCourseInfo(getFromBuySuccess())
        }
        iv_player_back.setOnClickListener {
            it.delaySelfClickable(500)
            this@LiveCourseActivity.onBackPressed()
        }
        iv_service.setOnClickListener {
            it.delaySelfClickable(500)
            ServicePromptDialog(this@LiveCourseActivity).show()
            EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_talk_click"))
        }
        fl_free_service.setOnClickListener {
            it.delaySelfClickable(500)
            ServicePromptDialog(this@LiveCourseActivity).show()
        }
        // Taps are ignored, and no event is logged, while course info has not loaded.
        fl_free_buy.setOnClickListener {
            viewModel.courseInfo?.run {
                it.delaySelfClickable(500)
                EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_buy_click"))
                launchBuy(this)
            }
        }
        // Keeps the player controls visible while a finger is down or moving on the tag strip and
        // releases them on lift; returning false leaves scrolling and item clicks to the
        // RecyclerView.
        rv_video_tags.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    purePlayerController.keepControlsVisible(true)
                }
                MotionEvent.ACTION_UP -> {
                    purePlayerController.keepControlsVisible(false)
                }
            }
            return@setOnTouchListener false
        }
        // Must follow the controller's construction and precede the listener setters below.
        purePlayerController.initPlayer()
        // Progress arrives in milliseconds; onProgressTick converts it to seconds to match tag
        // times.
        purePlayerController.setOnProgressListener { progress, max ->
            onProgressTick(progress, max)
        }
        // The controls-visibility callback drives onProjectionStateChanged, which shows or hides
        // the tag strip.
        purePlayerController.setOnControlsVisibilityChanged {
            onProjectionStateChanged(it)
        }
        purePlayerController.setOnFullScreenChanged {
            onFullscreenChanged(it)
        }
        purePlayerController.setOnProjectionChanged {
            onProjectingChanged(it)
        }
        // Each login event reloads the course with no argument, so the buy-success flag is not
        // passed again.
        AppComponents.account.getLoginEvents().`as`(AutoDisposeUtils.autoDispose(this)).subscribe {
            viewModel.refreshCourseInfo()
        }
        setSwipeEnable(false)
        // The window is marked FLAG_SECURE unless the stream config has allow_live_course_record
        // == 1; missing datas also leads to the secure flag, and a failed query leaves the window
        // unchanged.
        LiveConfig.queryStreamFormat2().subscribe({
            if (it.datas?.allow_live_course_record != 1) {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }
        }, {

        })
    }


    /**
     * Switches between the collapsed rollcall icon and the progress panel with 100 ms fades;
     * tapping the panel matters only for op_type 1 courses.
     */
    private fun initGuard() {
        iv_show_rollcall.setOnClickListener {
            btn_close.visibility = View.VISIBLE
            ViewAnimUtils.fadeIn(fl_progress, 100)
            ViewAnimUtils.fadeOut(iv_show_rollcall, 100)
        }
        btn_close.setOnClickListener {
            btn_close.visibility = View.GONE
            ViewAnimUtils.fadeIn(iv_show_rollcall, 100)
            ViewAnimUtils.fadeOut(fl_progress, 100)
        }
        fl_progress.setOnClickListener {
            val liveDetailData = viewModel.courseInfo
            if (liveDetailData?.op_type == 1) {
                // A confirmed rollcall reports the current video with 0 seconds and a trailing 1;
                // unconfirmed ones only show the failure dialog.
                if (rollcall?.confirm == 1) {
                    viewModel.reportViewTime(purePlayerController.currentVideoId()!!, 0, "play", 1)
                } else {
                    // 任务未完成弹窗
                    RollcallFailDialog(this).show()
                }
            }
        }
    }

    private fun initTabs() {
        // Tag chips for the current video, backed by the view model's tag list.
        val adapter = object : ListDelegate<LiveCourseTag>(viewModel.getTagItemsAccess()) {
            override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveCourseTag> {
                return object : UnbindableVH<LiveCourseTag>(parent, viewType) {
                    private val textView: TDTextView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_text)
                    override fun onBind(data: LiveCourseTag) {
                        bindTag(data)
                    }

                    private fun bindTag(tag: LiveCourseTag) {
                        textView.text = tag.tag
                        // The chip at the view model's selected tag index gets white text on a
                        // translucent red fill, the rest dark text on translucent white; a chip
                        // only changes colour when it is bound again.
                        if (currentPosition == viewModel.getSelectedTagIndex()) {
                            textView.setTextColor(Color.WHITE)
                            textView.shapeMaker.setSolidColor(Color.parseColor("#CCFF4444")).build()
                        } else {
                            textView.setTextColor(resources.getColor(R.color.c_222222))
                            textView.shapeMaker.setSolidColor(Color.parseColor("#CCFFFFFF")).build()
                        }
                        textView.requestLayout()
                    }
                }
            }

            override fun getLayoutRes(i: Int): Int = R.layout.item_live_course_tag
        }
        val lm = CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_video_tags.layoutManager = lm
        rv_video_tags.addItemDecoration(LinearSpacingItemDecoration(ScreenUtils2.dp2px(10f), true, true).setOrientation(0))
        // Any tag reported as UPDATE is scrolled into view.
        viewModel.getTagItemsAccess().observe().subscribe {
            if (it.type == ObservableList.ChangeType.UPDATE) {
                rv_video_tags.smoothScrollToPosition(it.index)
            }
        }
        val tagAdapter = ReactiveAdapter(adapter, this)
        tagAdapter.setOnItemClickListener(object : ReactiveAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val location = viewModel.getTagItemsAccess()[position]
                // A finished video is restarted before seeking, so jumping to a tag resumes
                // playback.
                if (purePlayerController.isCompleted()) {
                    purePlayerController.start()
                }
                viewModel.selectTag(position, true)
                // Tag times are seconds; a tag at 90 seeks to 90000 ms.
                purePlayerController.seekTo(location.time * 1000L)
            }
        })
        rv_video_tags.adapter = tagAdapter
    }

    /**
     * Replaces the controller's AB-loop listener on every call, so only the most recently played
     * item is reported; switching the loop off sends nothing.
     */
    private fun updateCalendarEntry(data: LiveCourseItemData) {
        purePlayerController.setOnAbLoopChanged {
            if (!it) {
                return@setOnAbLoopChanged
            }
            val param = viewModel.courseInfo

            val registerParams = mapOf(
                    "event_id" to "e_pay_live_abloop_click",
                    "p_sid" to param?.suid,
                    "p_cid" to data.sid,
                    "p_stime" to data.start_time
            )
            EventLog.sendEvent(registerParams)
        }
    }

    /**
     * The user-id watermark shows only for type 2 items while video is showing.
     */
    private fun updateWatermark() {
        tv_watermark.text = "ID：${AccountUtils.getUserId()}"
        val playable = purePlayerController.currentPlayable()
        val isReplay = (playable?.extra as? LiveCourseItemData)?.type == 2
        if (!isReplay || !purePlayerController.isVideoShowing()) {
            tv_watermark.visibility = View.GONE
            return
        }
        val lp = tv_watermark.layoutParams as FrameLayout.LayoutParams
        // Fullscreen places it on the left 54dp from the top at full size; otherwise it sits
        // centred 48dp from the top at 70% size, scaled from its top-right corner, where pivotX
        // uses the width from the last layout.
        if (purePlayerController.isFullScreen()) {
            lp.gravity = Gravity.LEFT
            lp.topMargin = ScreenUtils2.dp2px(54f)
            tv_watermark.scaleX = 1F
            tv_watermark.scaleY = 1F
        } else {
            lp.topMargin = ScreenUtils2.dp2px(48F)
            tv_watermark.pivotX = tv_watermark.width.toFloat()
            tv_watermark.pivotY = 0F
            tv_watermark.scaleX = 0.7F
            tv_watermark.scaleY = 0.7F
            lp.gravity = Gravity.CENTER_HORIZONTAL
        }
        tv_watermark.requestLayout()
        if (purePlayerController.isVideoShowing()) {
            tv_watermark.visibility = View.VISIBLE
        }
    }

    /**
     * Wraps a course item as a VideoPlayable; the getters read the item and course info each time
     * they are called, so the cover follows the latest loaded course picture.
     */
    private fun buildPlayable(data: LiveCourseItemData, headJumpTime: Int = 0): VideoPlayable {
        val definitionModel = DefinitionModel()
        // Every URL goes into the sd definition only; a null URL list leaves sd null.
        definitionModel.sd = data.play_url_list?.map {
            val url = PlayUrl()
            url.url = it
            url.cdn_source = "unkown"
            url
        }
        // Durations are "h:m:s" or "m:s" text: "1:02:03" gives 3723 s and "05:30" gives 330 s;
        // fewer than two parts give 0, more than three use only the first part, and non-numeric
        // parts make toInt throw NumberFormatException.
        val l = data.duration.split(":")
        val duration = when {
            l.size < 2 -> 0
            l.size == 3 -> l[0].toInt() * 60 * 60 + l[1].toInt() * 60 + l[2].toInt()
            l.size == 2 -> l[0].toInt() * 60 + l[1].toInt()
            else -> l[0].toInt()
        }
        return object : VideoPlayable {
            override val id: String? get() {
                return data.sid
            }

            override val coverUrl: String get() {
                return TextFormatUtils.addApiHost(viewModel.courseInfo?.pic)
            }

            override val url: DefinitionModel get() {
                return definitionModel
            }

            override val rollcall: Int get() {
                return data.rollcall
            }

            override val duration: Long get() {
                // Converted from parsed seconds to milliseconds.
                return duration * 1000L
            }

            override val extra: Any get() {
                return data
            }

            override val headJumpTime: Int get() {
                // headJumpTime is given in seconds and exposed in milliseconds, so 15 becomes
                // 15000.
                return headJumpTime * 1000
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis() / 1000

        // Starts at most once per instance; later resumes return early because the disposable
        // stays set.
        startPlayTimeTicker()
        PageTracker.getInstance().startPage(sessionId)
    }

    override fun onPause() {
        // Whole seconds since onResume; pauses under one second send no browse-time event.
        val time = System.currentTimeMillis() / 1000 - resumeTime
        if (time > 0) {
            val m = mapOf(
                    "p_time" to time.toString(),
                    "p_dateid" to viewModel.getDateId(),
                    "p_pagetype" to 0
            )
            EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_browse_time").apply { putAll(m) })
        }

        // Stops any running bubble fade so it does not continue while the page is paused.
        fl_user_pop_desc.animate().cancel()
        super.onPause()
        // A redirect already finished this page, so its tracking session is not ended here;
        // reportPageFinish runs either way.
        if (!isRedirect) {
            PageTracker.getInstance().endPage(sessionId)
        }
        reportPageFinish(sessionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the infinite bubble animation, drops pending bubble timers and ends the reminder
        // subscription, which is not auto-disposed.
        achievePopAnim.cancel()
        handler16.removeCallbacksAndMessages(null)
        AutoDisposeUtils.dispose(reminderDisposable)
    }

    override fun onBackPressed() {
        // The reward tip can consume one back press per video; after that, the player can consume
        // it (handleBack returning true) before the activity closes.
        if (maybeShowRecordReward()) {
            return
        }
        if (purePlayerController.handleBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun getPageName(): String? {
        return null
    }

    private fun launchBuy(data: LiveCourseInfo) {
        val b = viewModel.getDateId()
        val c = viewModel.getSource()
        val d = viewModel.getVid()
        // Passes course id, date id, source, vid, media AB id and the original data URI to the
        // purchase page.
        LiveBuyCourseActivity.start(this, data.course_id, b, c, d,
                viewModel.courseInfo?.media_ab_id, intent?.data)
    }

    @Suppress("SameParameterValue")
    private fun recordPlayProgress(cid: String?, time: Long, duration: Long) {
        if (cid == null || cid.isEmpty()) {
            return
        }
        val timeInMs = time
        if (timeInMs < 500 || duration < 5000) {
            return
        }
        val previous = playTimeMap[cid] ?: 0
        playTimeMap[cid] = previous + timeInMs
    }

    /**
     * Reports watch time to the server in whole seconds: 10000 ms becomes 10 and 999 ms becomes 0.
     */
    private fun recordPlayProgress(cid: String?, time: Long) {
        if (cid == null || cid.isEmpty()) {
            return
        }
        val rollcallTime = time / 1000 * 1
        // A zero time, as sent on player start, always reports; other times report only while the
        // loaded rollcall has rollcall == 0, so a null rollcall reports nothing.
        if (time != 0L) {
            if (rollcall?.rollcall == 0) {
                viewModel.reportViewTime(cid, rollcallTime.toInt(), "play")
            }
        } else {
            viewModel.reportViewTime(cid, rollcallTime.toInt(), "play")
        }
        // Restarts the fullscreen interval whether or not anything was reported.
        lastPlayTime = System.currentTimeMillis()
    }

    private fun logEvent(opera: String, sid: String?) {
        // HashMapReplaceNull holds the values, since sid and rollcall may be null.
        val map: MutableMap<String, Any?> = HashMapReplaceNull()
        map["event_id"] = "e_live_rollcall_operation"
        map["uid"] = AccountUtils.getUserId()
        map["sid"] = sid
        map["opera"] = opera
        map["max"] = purePlayerController.isFullScreen()
        map["projecting"] = purePlayerController.isProjecting()
        if (rollcall != null) {
            // The whole rollcall object is sent as a JSON string when one is loaded.
            map["rollcall"] = JsonHelper.getInstance().toJson(rollcall)
        }
        EventLog.sendEvent(map)
    }

    private fun updateTodayCard(liveDetail: LiveCourseInfo) {
        // Only op_type 1 courses log the free-learning display event.
        if (liveDetail.op_type == 1) {
            EventLog.sendEvent(viewModel.buildEventParams("e_zero_free_learning_display"))
        }
    }

    private fun schedulePayBubble() {
        val bubbleData = payBubbleData ?: return
        // The payload's display value is seconds; 3 waits 3000 ms before the next bubble.
        handler16.postDelayed({ showNextPayBubble() }, (bubbleData.display * 1000).toLong())
    }

    private fun dismissPayBubble() {
        // Drops every pending bubble timer and hides the bubble at once, without a fade.
        handler16.removeCallbacksAndMessages(null)
        fl_user_pop_desc.visibility = View.GONE
    }

    private fun showNextPayBubble() {
        val bubbleData = payBubbleData ?: return
        val length = bubbleData.list?.size ?: 0
        // The index moves forward only while another entry remains; with a list of 3 and index 2,
        // 3 > 3 fails and the cycle stops for good.
        if (length > 0 && length > payBubbleIndex + 1) {
            payBubbleIndex++
            val buyLog = payBubbleData!!.list!![payBubbleIndex]
            // A null content falls back to the default purchase text, and interval seconds become
            // the on-screen time in milliseconds.
            showBubble(buyLog.avatar, buyLog.username, buyLog.content
                    ?: "已购买此课程", payBubbleData!!.interval * 1000)
        }
    }

    private fun showBubble(avatar: String?, username: String?, desc: String?, time: Int) {
        // Clears pending timers first so an earlier hide or schedule cannot fire over the new
        // bubble.
        handler16.removeCallbacksAndMessages(null)
        // 再次触发,隐藏当前弹窗
        if (fl_user_pop_desc.visibility == View.VISIBLE) {
            // A visible bubble is faded out first and the same content is shown again from the
            // fade's end callback.
            ViewAnimUtils.fadeOut(fl_user_pop_desc, 1000) {
                fl_user_pop_desc.visibility = View.GONE
                // 并且重新显示
                showBubble(avatar, username, desc, time)
            }
            return
        }
        ViewAnimUtils.animateIn(fl_user_pop_desc, 1000)
        // After time ms the bubble fades out and schedulePayBubble queues the next entry, giving
        // the loop schedule, show, hide, schedule until the list runs out.
        handler16.postDelayed({
            ViewAnimUtils.fadeOut(fl_user_pop_desc, 1000) {
                fl_user_pop_desc.visibility = View.GONE
                schedulePayBubble()
            }
        }, time.toLong())
        ImageLoader.load(this, TextFormatUtils.addApiHost(avatar))
                .into(civ_float_avatar)
        tv_float_user_name.text = username
        tv_float_user_desc.text = desc
    }

    private fun updateBuyUi(b: LiveCourseInfo) {
        // 更新福利卡信息
        updateWelfareBanner(b)
        // The player area is 16:9 of the screen width: a 1080 px screen gives 1080 * 9 / 16 = 607
        // px.
        val maxWidth = ScreenUtils.getScreenWidth()
        val maxHeight = maxWidth * 9 / 16
        fl_native_player.layoutParams.height = maxHeight
        fl_native_player.visibility = View.VISIBLE
        (ll_achieve_pop.layoutParams as ViewGroup.MarginLayoutParams).topMargin = maxHeight - ScreenUtils2.dp2px(36F)
        tv_current_price.text = "限时优惠${b.discount_price}元/期"
        tv_origin_price.text = "（原价${b.original_price}元/期）"
        // Assigning STRIKE_THRU_TEXT_FLAG replaces every other paint flag on that view rather than
        // adding to them.
        tv_origin_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Unit 1 is COMPLEX_UNIT_DIP; the size and animation are reset here because the same-id
        // branch shrinks the text and the open-sale branch restarts the pulse.
        tv_buy_course.setTextSize(1, 24F)
        tv_buy_course.clearAnimation()
        ll_free_learn_bar.visibility = View.GONE
        layout_free.visibility = View.GONE
        // Branches are tried in order: bought, already owns a same-content course, op_type 1
        // free-trial course, then ordinary sale.
        if (b.is_buy == 1) {
            fl_buy_bottom.visibility = View.GONE
            ll_free_learn_bar.visibility = View.GONE
            cl_course_desc.visibility = View.VISIBLE
            iv_service.visibility = View.GONE
            if (b.finished == 1) {
                // 课程已经结束
                tv_ordered_desc.text = "已结课"
            } else {
                tv_ordered_desc.text = "${b.start_time}开课"
                // The reminder button appears only while this course id is not in the saved
                // calendar list that addCourseReminders updates.
                updateCalendarButton(!AppPrefs.getLiveCourseCalendar(this).contains(b.course_id))
            }
        } else if (!b.same_id.isNullOrEmpty()) {
            fl_buy_bottom.visibility = View.VISIBLE
            ll_free_learn_bar.visibility = View.GONE
            iv_service.visibility = View.GONE
            tv_current_price.visibility = View.VISIBLE
            tv_origin_price.visibility = View.GONE
            cl_course_desc.visibility = View.GONE
            tv_current_price.text = "您已购买同内容课程"
            tv_buy_course.text = "前往此课程"
            tv_buy_course.setTextSize(1, 20F)
            fl_buy_bottom.setOnClickListener {
                // Opens this page for the other course; start finishes only pages showing that id,
                // so this page stays below it.
                start(this, b.same_id!!)
            }
        } else if (b.op_type == 1) {
            // 零元试学课程（可能已经买课）
            layout_free.visibility = View.VISIBLE
            ll_free_learn_bar.visibility = View.VISIBLE
            fl_buy_bottom.visibility = View.GONE

            tv_price.text = b.discount_price
            tv_count.text = b.course_num.toString()
            if (b.is_buy == 0) {
                cl_course_desc.visibility = View.GONE
                if (b.no_sale == 0) {
                    fl_free_buy.shapeMaker.setStartColor(Color.parseColor("#FF9701")).setEndColor(Color.parseColor("#EB0404")).build()
                    tv_free_learn_bar.text = b.pay_bar_text
                    tv_free_buy_counter.visibility = View.VISIBLE
                    // now and count_down_time come from the same course payload; the countdown
                    // runs only while now is earlier than count_down_time.
                    if (b.now < b.count_down_time) {
                        startFreeBuyCountdown()
                        tv_free_buy_counter.visibility = View.VISIBLE
                    } else {
                        tv_free_buy_counter.visibility = View.GONE
                    }
                    fl_free_buy.isEnabled = true
                } else {
                    //活动已经结束
                    fl_free_buy.isEnabled = false
                    fl_free_buy.shapeMaker.setSolidColor(Color.parseColor("#9C9C9C")).build()
                    tv_free_learn_bar.text = "活动已经结束"
                    tv_free_buy_counter.visibility = View.GONE
                }
            } else {
                // 已购买
                ll_free_learn_bar.visibility = View.GONE
                cl_course_desc.visibility = View.VISIBLE
            }
        } else {
            ll_free_learn_bar.visibility = View.GONE
            fl_buy_bottom.visibility = View.VISIBLE
            cl_course_desc.visibility = View.GONE
            // no_sale == 1 replaces the buy action with a web page opened from btn_url.
            if (b.no_sale == 1) {
                fl_buy_bottom.visibility = View.VISIBLE
                iv_service.visibility = View.GONE
                tv_current_price.visibility = View.VISIBLE
                tv_origin_price.visibility = View.GONE
                tv_current_price.text = "本期课程学位已满"
                tv_buy_course.text = "更多课程"
                fl_buy_bottom.setOnClickListener {
                    IntentUtils.openWebView(this@LiveCourseActivity, b.btn_url, null)
                }
            } else {
                fl_buy_bottom.setOnClickListener {
                    viewModel.courseInfo?.run {
                        it.delaySelfClickable(500)
                        EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_buy_click"))
                        launchBuy(this)
                    }
                }
                // Status 2 disables the bottom bar and greys the button while keeping the click
                // listener installed above.
                if (b.status == 2) {
                    tv_buy_course.text = "已结束"
                    tv_buy_course.shapeMaker.setSolidColor(Color.parseColor("#cccccc")).build()
                    iv_service.visibility = View.GONE
                    fl_buy_bottom.isEnabled = false
                } else {
                    iv_service.visibility = View.VISIBLE
                    tv_buy_course.text = "立即购课"
                    tv_buy_course.startAnimation(popAnim)
                    fl_buy_bottom.isEnabled = true
                    // The service icon shows only when service_wx_code is non-empty, overriding
                    // the visible state set just before.
                    if (b.service_wx_code.isNullOrEmpty()) {
                        iv_service.visibility = View.GONE
                    } else {
                        iv_service.visibility = View.VISIBLE
                    }
                }

            }

        }
        if (b.achieve != null) {
            cl_my_achievement.visibility = View.VISIBLE
            // The bubble animates only when bubble_status is 1 and pop_desc is non-empty;
            // otherwise the animation stops and the bubble hides.
            if (b.achieve!!.bubble_status == 1 && b.achieve!!.pop_desc.isNullOrEmpty().not()) {
                // 显示气泡
                ll_achieve_pop.visibility = View.VISIBLE
                tv_achieve_pop.text = b.achieve!!.pop_desc
                achievePopAnim.start()
            } else {
                achievePopAnim.cancel()
                ll_achieve_pop.visibility = View.GONE
            }
            ll_achieve_pop.setOnClickListener {
                openAchievement()
            }
            (cl_main_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils2.dp2px(10f)
            cl_my_achievement.setOnClickListener {
                openAchievement()
            }
        } else {
            (cl_main_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils2.dp2px(0f)
            cl_my_achievement.visibility = View.GONE
            ll_achieve_pop.visibility = View.GONE
        }


    }

    private fun openAchievement() {
        // Returns without logging when the course or its achievement is missing.
        val info = viewModel.courseInfo ?: return
        val achieve = info.achieve ?: return

        val registerParams = mapOf(
                "event_id" to "e_pay_zhibo_achievement_click",
                "p_cid" to viewModel.courseInfo!!.course_id
        )
        EventLog.sendEvent(registerParams)
        // 跳转成就页面
        if (tv_achieve_pop.visibility == View.VISIBLE) {
            ViewAnimUtils.fadeOut(ll_achieve_pop)
        }
        achievePopAnim.cancel()
        IntentUtils.openWebView(this@LiveCourseActivity, achieve.h5, null)
    }

    override fun onStop() {
        super.onStop()
        // 上报播放时长
        playTimeMap.forEach { (t, u) ->
            val data = viewModel.getCourseItemsAccess().find { it.sid == t }
            if (data != null) {
                val registerParams = mapOf(
                        "event_id" to "e_pay_live_playback_playtime",
                        "p_sid" to viewModel.courseInfo?.suid,
                        "p_cid" to t,
                        "p_stime" to data.start_time,
                        "p_playtime" to u / 1000
                )
                EventLog.sendEvent(registerParams)
            }
        }
        // Cleared after each stop, so a later stop sends only the time gathered after this one.
        playTimeMap.clear()
    }

    private fun initViewPager() {
        // Exercises come first when present, then details; with exercises and a calendar tab the
        // pages are exercises, details, calendar.
        val list: MutableList<AbsTabFragment> = if (viewModel.exercises.isNotEmpty()) {
            mutableListOf(CourseExerciseFragment(), CourseDetailFragment())
        } else {
            mutableListOf(CourseDetailFragment())
        }
        // Requires course info to be loaded; the exercise action that triggers this method is
        // observed for that.
        val b = viewModel.courseInfo!!
        updateTodayCard(b)
        // The calendar tab is added for bought op_type 1 courses once begin_time is not after now.
        val displayCalendarTab = b.op_type == 1 && b.is_buy == 1 && b.begin_time <= b.now
        if (displayCalendarTab) {
            list.add(CourseCalendarFragment())
        }
        vp_page.adapter = CourseFragmentAdapter(supportFragmentManager, list)
        // A single page hides the tab strip altogether.
        if (list.size > 1) {
            fl_tab_layout.visibility = View.VISIBLE
            tl_switch.setCustomer(object : PagerSlidingTabStrip.TabCustomizer {
                override fun addTab(parent: ViewGroup, position: Int) {
                    // Every tab except the last shows a divider after it.
                    val tabView = createTabView(list[position].getTabTitle(), position < list.size - 1)
                    tabView.setOnClickListener {
                        vp_page.setCurrentItem(position, false)
                    }
                    tabView.setPadding(tl_switch.tabPaddingLeftRight, 0, tl_switch.tabPaddingLeftRight, 0)
                    parent.addView(tabView, if (tl_switch.shouldExpand) tl_switch.expandedTabLayoutParams else tl_switch.defaultTabLayoutParams)
                }

                override fun onTabSelectChanged(tab: View, isSelected: Boolean) {
                    updateTabStyle(tab, isSelected)
                }
            })
            tl_switch.setViewPager(vp_page)
            styleTabStrip()
        } else {
            fl_tab_layout.visibility = View.GONE
            listOf(CourseDetailFragment())
        }
        if (displayCalendarTab) {
            // When the calendar tab exists it opens first, as the last page.
            vp_page.currentItem = list.size - 1
        }
    }

    private fun styleTabStrip() {
        val tabStrip = tl_switch
        val density = this.resources.displayMetrics

        tabStrip.setShouldExpand(true)
        tabStrip.setDividerColor(resources.getColor(R.color.transparent))
        tabStrip.setUnderlineHeight(0)
        // Dimensions are given in dp and converted to pixels with the current display metrics.
        tabStrip.setIndicatorHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5f, density).toInt())
        tabStrip.setIndicatorWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50f, density).toInt())
        tabStrip.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18f, density).toInt())
        tabStrip.setTextIsBold(true)
        tabStrip.setIndicatorColor(resources.getColor(R.color.c_f00f00))
        tabStrip.setSelectedTextColor(resources.getColor(R.color.c_333333))
        tabStrip.setTextColorResource(R.color.c_5b5b5b)
        tabStrip.setTabBackground(0)
        // Keeps the selected tab scrolled to half the screen width.
        tabStrip.setScrollOffset((CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f).toInt())
    }

    private fun updateTabStyle(tabView: View, isSelected: Boolean) {
        // Selected tabs use darker text than the rest; the per-tab indicator view is hidden in
        // both states.
        if (isSelected) {
            tabView.findViewById<TextView>(R.id.tab_item_text)
                    .setTextColor(resources.getColor(R.color.c_333333))
            tabView.findViewById<View>(R.id.tab_item_indicator).visibility = View.GONE
        } else {
            tabView.findViewById<TextView>(R.id.tab_item_text)
                    .setTextColor(resources.getColor(R.color.c_999999))
            tabView.findViewById<View>(R.id.tab_item_indicator).visibility = View.GONE
        }
    }

    private fun createTabView(title: String, showDivider: Boolean): View {
        // Inflated without a parent; addTab supplies the layout params when it adds the view.
        val tabView = LayoutInflater.from(this).inflate(R.layout.tab_course_item_layout, null)
        val textView = tabView.findViewById<TextView>(R.id.tab_item_text)
        tabView.findViewById<View>(R.id.v_split).visibility = if (showDivider) View.VISIBLE else View.GONE
        textView.text = title
        return tabView
    }

    /**
     * Each second, remaining = welfare_end - now - tick, extrapolating from the payload's now; a
     * previous timer is disposed first so repeated updateBuyUi calls never stack timers.
     */
    private fun startWelfareCountdown() {
        AutoDisposeUtils.dispose(timerDisposable)
        timerDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe {
                    val data = viewModel.courseInfo ?: return@subscribe
                    val remainingTime = data.welfare_end - data.now - it
                    // Below zero the banner hides and the timer disposes itself.
                    if (remainingTime < 0) {
                        //关闭
                        cl_welfare_layout.visibility = View.GONE
                        AutoDisposeUtils.dispose(timerDisposable)
                        return@subscribe
                    }
                    // 90061 s left gives 1 day, and the remaining 3661 s formats as 01:01:01; the
                    // GMT time zone keeps the local offset out of the hours.
                    val days = remainingTime / (24 * 60 * 60)
                    val f = SimpleDateFormat("HH:mm:ss")
                    f.timeZone = TimeZone.getTimeZone("GMT")
                    val remainTime = f.format((remainingTime - days * 24 * 3600) * 1000)
                    tv_remain_days.text = "${days}天"
                    tv_remain_time.text = remainTime.toString()
                }
    }

    private fun updateWelfareBanner(info: LiveCourseInfo) {
        // The banner shows only strictly inside the welfare window and when welfare_gold is
        // positive.
        if (info.now < info.welfare_end && info.now > info.welfare_start && info.welfare_gold > 0) {
            cl_welfare_layout.visibility = View.VISIBLE
            val ssb = SpannableString("${info.discount_price}元/ 期，送${info.welfare_gold}糖币")
            val discountendIndex = info.discount_price.length
            ssb.setSpan(AbsoluteSizeSpan(ScreenUtils2.dp2px(25f)), 0, discountendIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, discountendIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Six characters of fixed text follow the price, so with price "99" and gold 50 the
            // gold digits span indexes 8 to 10.
            val discountIndexStart = info.discount_price.length + 6
            val discountIndexEnd = info.discount_price.length + 6 + info.welfare_gold.toString().length
            ssb.setSpan(AbsoluteSizeSpan(ScreenUtils2.dp2px(25f)), discountIndexStart, discountIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(StyleSpan(Typeface.BOLD), discountIndexStart, discountIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_welfare_desc.text = ssb
            startWelfareCountdown()
        } else {
            cl_welfare_layout.visibility = View.GONE
        }
    }

    /**
     * Writes the free-buy countdown text from a count of seconds: 93784 s gives 1 day, 2 hours, 3
     * minutes and 4 seconds.
     */
    private fun prepareAndPlay(remainTime: Long) {
        val days = remainTime / (24 * 60 * 60)
        val hours = (remainTime - days * 24 * 60 * 60) / 3600
        val minutes = (remainTime - hours * 3600 - days * 60 * 60 * 24) / 60
        val seconds = remainTime - days * 60 * 60 * 24 - minutes * 60 - hours * 3600
        //倒计时文案
        tv_free_buy_counter.text = "限时返现活动，距离结束："
        val highlight = Color.parseColor("#F00F00")
        val daysSpannable = SpannableString("${days}天 ")
        // Only the digits of each part are highlighted, not the unit after them.
        daysSpannable.setSpan(ForegroundColorSpan(highlight), 0, days.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_free_buy_counter.append(daysSpannable)
        val hoursSpannable = SpannableString("${hours}小时 ")
        hoursSpannable.setSpan(ForegroundColorSpan(highlight), 0, hours.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_free_buy_counter.append(hoursSpannable)
        val minutesSpannable = SpannableString("${minutes}分 ")
        minutesSpannable.setSpan(ForegroundColorSpan(highlight), 0, minutes.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_free_buy_counter.append(minutesSpannable)
        val secondSpannable = SpannableString("${seconds}秒 ")
        secondSpannable.setSpan(ForegroundColorSpan(highlight), 0, seconds.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_free_buy_counter.append(secondSpannable)
    }

    /**
     * Same one-second extrapolation as the welfare timer, measured against count_down_time; the
     * previous timer is disposed first.
     */
    private fun startFreeBuyCountdown() {
        AutoDisposeUtils.dispose(freeLearnTimerDis)
        freeLearnTimerDis = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe {
                    val data = viewModel.courseInfo ?: return@subscribe
                    val remainingTime = data.count_down_time - data.now - it
                    // On expiry the free-buy button is disabled and greyed, the ended text is
                    // shown and the timer disposes itself.
                    if (remainingTime < 0) {
                        //关闭
                        tv_free_buy_counter.visibility = View.GONE
                        fl_free_buy.isEnabled = false
                        fl_free_buy.shapeMaker.setSolidColor(Color.parseColor("#9C9C9C")).build()
                        tv_free_learn_bar.text = "活动已经结束"
                        tv_free_buy_counter.visibility = View.GONE
                        AutoDisposeUtils.dispose(freeLearnTimerDis)
                        return@subscribe
                    }
                    //显示倒计时
                    tv_free_buy_counter.visibility = View.VISIBLE
                    prepareAndPlay(remainingTime)
                }
    }

    private fun onStateChanged(f: StateData<Boolean, LiveCourseInfo>) {
        if (f.isLoading()) {
            ll_bottom_desc.visibility = View.GONE
            ll_main_content.visibility = View.GONE
            elv_empty_loading.setViewState(8)
        } else if (f.isError()) {
            ll_bottom_desc.visibility = View.GONE
            ll_main_content.visibility = View.GONE
            elv_empty_loading.setViewState(4)
        } else if (f.isSuccess()) {
            // A non-empty force_redirect_to ends the page: source is appended as p_source, and vid
            // as live_p_vid only together with a source, both with '&', so the target is expected
            // to have a query already.
            if (f.data?.force_redirect_to.isNullOrEmpty().not()) {
                val liveVId = viewModel.getVid()
                val bucVid = if (liveVId.isNullOrEmpty().not()) "&live_p_vid=${viewModel.getVid()}" else ""
                val pSource = viewModel.getSource()
                val targetUrl = if (pSource.isNullOrEmpty().not()) {
                    f.data!!.force_redirect_to + "&p_source=${viewModel.getSource()}${bucVid}"
                } else {
                    f.data!!.force_redirect_to
                }
                isRedirect = true
                IntentUtils.openScheme(this, targetUrl, null)
                finish()
                return
            }
            // Tags the session with a fixed page code and starts it on every successful load.
            PageTracker.getInstance().setPage(sessionId, "P052")
            PageTracker.getInstance().startPage(sessionId)
            // 显示内容区域
            elv_empty_loading.setViewState(1)
            ll_bottom_desc.visibility = View.VISIBLE
            ll_main_content.visibility = View.VISIBLE
            // 播放视频
            if (viewModel.getCourseItemsAccess().isNotEmpty() && purePlayerController.currentPlayable() == null) {
                var index = 0

                val info = viewModel.courseInfo

                if (info != null && info.op_type == 1) {

                    if (viewModel.courseInfo?.is_buy == 1) {

                        // For bought op_type 1 courses, more than two status-1 items select the
                        // last one: statuses 1,1,1,0 give index 2; two or fewer keep index 0.
                        val hasPlayed = viewModel.getCourseItemsAccess().count {
                            it.status == 1
                        }

                        if (hasPlayed > 2) {
                            index = viewModel.getCourseItemsAccess().indexOfLast {
                                it.status == 1
                            }
                        }

                        if (index == -1) {
                            index = 0
                        }
                        viewModel.selectLabel(index)
                        // Scrolls after 500 ms, to one item before the chosen one when its index
                        // is above 2, else to the start.
                        rv_course_list.postDelayed({
                            if (index > 2) {
                                rv_course_list.smoothScrollToPosition(index - 1)
                            } else {
                                rv_course_list.smoothScrollToPosition(0)
                            }
                        }, 500)
                    }
                }

                val data = viewModel.getCourseItemsAccess()[index]
                // Only this first auto-played item receives the course's head_t skip.
                val p = buildPlayable(data, f.data!!.head_t)
                // Plays immediately unless auto-play is disabled or blocked, in which case the
                // player is only prepared.
                if (!TinyPlayerManager.getInstance().isAutoPlayDisabled() && !AppComponents.appState().isAutoPlayBlocked()) {
                    purePlayerController.play(p)
                    purePlayerController.start(true)
                } else {
                    purePlayerController.prepare(p)
                    purePlayerController.start(false)
                }
                updateCalendarEntry(viewModel.getCourseItemsAccess()[index])
            }
            viewModel.loadExtraData()
            updateBuyUi(f.data!!)
            // Only a state whose args is exactly false shows the achievement dialog, and only for
            // an unreceived achievement; null args do not count.
            if (f.args == false) {
                val achieve = f.data!!.achieve
                if (achieve != null && achieve.receive == 0) {
                    CourseAchieveDialog(this, tv_achieve).show()
                }
            }
            if (!pageViewLogged) {
                // && binds tighter than ||, so the ad-display event goes out for unbought courses
                // with blocked auto-play, or whenever auto-play is disabled.
                if (f.data!!.is_buy != 1 && AppComponents.appState().isAutoPlayBlocked() || TinyPlayerManager.getInstance().isAutoPlayDisabled()) {
                    EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_video_display"))
                }
                val registerParams = mapOf(
                        "event_id" to "e_pay_live_details_page_view",
                        "p_sid" to viewModel.courseInfo!!.suid,
                        "p_cid" to viewModel.courseInfo!!.course_id
                )
                EventLog.sendEvent(registerParams)
                pageViewLogged = true
            }
            viewModel.firstLoad = false
        }
    }

    /**
     * Entering fullscreen shows the tag strip and may show the late-rollcall panel; leaving hides
     * them and reports the fullscreen interval.
     */
    private fun onFullscreenChanged(isFullscreen: Boolean) {
        updateWatermark()
        if (isFullscreen) {
            ViewAnimUtils.fadeIn(rv_video_tags, 100)

            ll_bottom_desc.visibility = View.GONE
            ll_achieve_pop.visibility = View.GONE
            val b = viewModel.courseInfo

            // op_type 0 shows the panel whenever the loaded rollcall is not yet clocked; op_type 1
            // needs the current item to fall within one day after its course_time.
            if (b != null && b.op_type == 0 && rollcall?.rollcall == 0) {
                rl_late_rollcall.visibility = View.VISIBLE
            } else if (viewModel.courseInfo?.op_type == 1) {
                //查看今天是否有课程
                val todayRolllCall = viewModel.courseInfo?.course_list?.find {
                    // Falls back to the device clock in seconds when the course has no now;
                    // course_time 1000 with now 50000 is inside the window since 50000 < 87400.
                    val now = viewModel.courseInfo?.now ?: (System.currentTimeMillis() / 1000)
                    //包含了今天一天的时间
                    (it.sid == purePlayerController.currentPlayable()?.id) && it.course_time < now && now < it.course_time + 24 * 60 * 60
                }
                if (todayRolllCall != null && todayRolllCall.rollcall == 0) {
                    //显示补签
                    rl_late_rollcall.visibility = View.VISIBLE
                }
            }

            EventLog.sendEvent(viewModel.buildEventParams("e_zhiboke_full_screen_display"))
        } else {
            ViewAnimUtils.fadeOut(rv_video_tags, 100)
            ll_bottom_desc.visibility = View.VISIBLE

            rl_late_rollcall.visibility = View.GONE

            // The time since lastPlayTime is the fullscreen span just ended.
            recordPlayProgress(purePlayerController.currentVideoId(), System.currentTimeMillis() - lastPlayTime)
        }
        logEvent("setMax", purePlayerController.currentPlayable()?.id)
        // Restarts the interval so the next fullscreen span is measured from this change.
        lastPlayTime = System.currentTimeMillis()
    }

    /**
     * Called when the player controls show or hide: shown controls reveal the tag strip only in
     * fullscreen, hidden controls hide it unless the user is seeking.
     */
    private fun onProjectionStateChanged(isProjection: Boolean) {
        if (isProjection) {
            if (purePlayerController.isFullScreen()) {
                ViewAnimUtils.fadeIn(rv_video_tags, 100)
            }
        } else {
            if (!purePlayerController.isSeeking()) {
                ViewAnimUtils.fadeOut(rv_video_tags, 100)
            }
        }
    }

    /**
     * When projection starts, the tip shows if the current video is one of the items with rollcall
     * == 0; stopping projection leaves the tip as it was.
     */
    private fun onProjectingChanged(isProjection: Boolean) {
        if (isProjection && purePlayerController.isFullScreen()) {
            ViewAnimUtils.fadeIn(rv_video_tags, 100)
        }
        if (isProjection) {
            val replays = viewModel.getCourseItemsAccess().filter { it.rollcall == 0 }
            val playing = replays.firstOrNull { it.sid == purePlayerController.currentVideoId() }
            if (playing != null) {
                tv_projection_tips.visibility = View.VISIBLE
            } else {
                tv_projection_tips.visibility = View.GONE
            }
        }
    }

    private fun onProgressTick(progress: Long, max: Long) {
        if (viewModel.getTagItemsAccess().isEmpty()) {
            return
        }

        // 转为秒进行比较
        val curTime = progress / 1000
        // Selects the last tag whose time is at or before the position: tags 0, 60, 120 at 75 s
        // pick index 1.
        var index = viewModel.getTagItemsAccess().indexOfFirst { it.time > curTime }
        index--
        val last = viewModel.getTagItemsAccess().last()
        // Past every tag, no later tag exists, so 130 s with tags 0, 60, 120 picks index 2.
        if (index < 0) {
            if (last.time < curTime) {
                index = viewModel.getTagItemsAccess().size - 1
            }
        }
        if (index >= 0 && index != viewModel.getSelectedTagIndex()) {
            viewModel.selectTag(index)
        }
        // Before the first tag, for example 10 s with tags 30 and 60, the selection is cleared and
        // the strip returns to the start.
        if (index == -1) {
            if (viewModel.getSelectedTagIndex() != -1) {
                viewModel.selectTag(index)
                rv_video_tags.smoothScrollToPosition(0)
            }
        }
    }

    fun getFromBuySuccess(): Boolean {
        return fromBuySuccess
    }

    private fun onRollcallChanged(f: StateData<StringList, LiveRollcall>, adapter: ReactiveAdapter<*>) {
        // Stored for the ticker, and rollcallElapsed restarts so extrapolation begins from the new
        // server time.
        rollcall = f.data
        rollcallElapsed = 0
        val b = viewModel.courseInfo

        if (b?.op_type == 1) {
            // 零元课打卡
            val rollcallQuery = f.args?.values?.get(2)
            if ("1" == rollcallQuery) {
                if (f.data?.rollcall == 1) {
                    val single = purePlayerController.isFullScreen()
                    // The dialog's flag is true when course_curr is non-zero and equals
                    // course_total.
                    RollcallSuccessDialog(this, f.data?.course_curr != 0 && f.data?.course_total == f.data?.course_curr, single).show()
                    adapter.notifyDataSetChanged()
                    //补卡成功
                    rl_late_rollcall.visibility = View.GONE
                } else {
                    // 任务未完成弹窗
                    RollcallFailDialog(this).show()
                }
            }
        } else {
            // For other courses the second argument must not be "0", and the item whose sid equals
            // the first argument must still be unclocked.
            val sidQuery = f.args?.values?.get(1)
            if ("0" != sidQuery) {
                if (f.data?.rollcall == 1) {
                    val replays = viewModel.getCourseItemsAccess().filter { it.rollcall == 0 }
                    val startQuery = f.args?.values?.get(0)
                    val item = replays.find {
                        it.sid == startQuery
                    }
                    if (item != null) {
                        showRollcallDialog(f.data)
                        // Marks the list item clocked in place, then refreshes the adapter to
                        // redraw it.
                        item.rollcall = 1
                        adapter.notifyDataSetChanged()
                        //补卡成功
                        rl_late_rollcall.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun onPlayerEvent(event: PurePlayerController.PlayerEvent, requestParams: (String) -> Map<String, Any?>?) {
        when (event) {
            is PurePlayerController.PlayerEvent.Start -> {
                // Both timestamps restart so the first slice and first fullscreen span are
                // measured from the start.
                lastPlayTime = System.currentTimeMillis()
                lastProgressTime = System.currentTimeMillis()

                if (!firstStartReported) {
                    val it = purePlayerController.currentPlayable()
                    val type = (it?.extra as? LiveCourseItemData)?.type
                    if ((type == 1 || type == 3) && (viewModel.courseInfo?.is_buy != 1)) {
                        EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_video_click"))
                    }
                    firstStartReported = true
                }
                updateWatermark()
                // A zero time always reaches the server report, whatever the rollcall state.
                recordPlayProgress(event.playable?.id, 0)
                logEvent("start", event.playable?.id)
            }
            is PurePlayerController.PlayerEvent.Pause -> {
                // 统计播放时长
                var realPlayTime = 0L
                // Closes the current playTimeMap slice at the pause position, then starts a new
                // one.
                realPlayTime = System.currentTimeMillis() - lastProgressTime
                recordPlayProgress(event.playable?.id, realPlayTime, event.position)
                lastProgressTime = System.currentTimeMillis()

                // In fullscreen the span since lastPlayTime is reported; that call also resets
                // lastPlayTime.
                if (purePlayerController.isFullScreen()) {
                    //全屏状态上报
                    recordPlayProgress(event.playable?.id, System.currentTimeMillis() - lastPlayTime)
                }
                logEvent("pause", event.playable?.id)
            }

            is PurePlayerController.PlayerEvent.Back -> {
                var realPlayTime = 0L
                realPlayTime = System.currentTimeMillis() - lastProgressTime
                recordPlayProgress(event.playable?.id, realPlayTime, event.position)
                lastProgressTime = System.currentTimeMillis()

                if (purePlayerController.isFullScreen()) {
                    //全屏状态上报
                    recordPlayProgress(event.playable?.id, System.currentTimeMillis() - lastPlayTime)
                }
                logEvent("back", event.playable?.id)
            }
            is PurePlayerController.PlayerEvent.Switch -> {
                var realPlayTime = 0L
                realPlayTime = System.currentTimeMillis() - lastProgressTime
                recordPlayProgress(event.playable?.id, realPlayTime, event.position)
                lastProgressTime = System.currentTimeMillis()
                if (purePlayerController.isFullScreen()) {
                    //全屏状态上报
                    recordPlayProgress(event.playable?.id, System.currentTimeMillis() - lastPlayTime)
                }
                logEvent("switch", event.playable?.id)
            }
            is PurePlayerController.PlayerEvent.UpClick -> {
                // Sent only when the parameter builder found an item at lastTagIndex.
                requestParams("e_pay_live_playback_up_click")?.run {
                    EventLog.sendEvent(this)
                }
            }
            is PurePlayerController.PlayerEvent.DownClick -> {
                requestParams("e_pay_live_playback_down_click")?.run {
                    EventLog.sendEvent(this)
                }
            }
            else -> {

            }
        }
    }

    private fun startPlayTimeTicker() {
        // Runs for the rest of the activity once started, since it is disposed only on ON_DESTROY.
        if (playTickDisposable != null) {
            return
        }
        playTickDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDisposeOn(this, Lifecycle.Event.ON_DESTROY))
                .subscribe { _ ->

                    var realPlayTime = 0L
                    realPlayTime = System.currentTimeMillis() - lastProgressTime
                    // Each tick adds the slice since the last tick to playTimeMap once the video
                    // is past 5 seconds.
                    if (purePlayerController.currentVideoId().isNullOrEmpty().not() && purePlayerController.currentPosition() > 5000) {
                        recordPlayProgress(purePlayerController.currentVideoId(), realPlayTime, purePlayerController.currentPosition())
                    }
                    lastProgressTime = System.currentTimeMillis()

                    //视频播放进度
                    val elapsedBefore = rollcallElapsed
                    if (rollcall != null) {
                        // rollcall.time is in seconds: 120 watched plus 5 counted ticks gives
                        // 125000 ms.
                        updateRollcallProgress((rollcall?.time!! + rollcallElapsed) * 1000, purePlayerController.duration())
                    }

                    if (purePlayerController.currentVideoId().isNullOrEmpty()) {
                        return@subscribe
                    }
                    if (rollcall?.rollcall != 0) {
                        // 已经签到
                        return@subscribe
                    }


                    // Every tenth counted tick past 5 seconds sends 10 seconds, but only while
                    // playing in fullscreen or projecting.
                    if (rollcallElapsed != elapsedBefore && rollcallElapsed % 10 == 0L && purePlayerController.currentPosition() > 5_000) {
                        if ((purePlayerController.isPlaying() && purePlayerController.isFullScreen()) || purePlayerController.isProjecting()) {
                            // 播放中
                            recordPlayProgress(purePlayerController.currentVideoId(), 10 * 1000L)
                        }
                    }

                }
    }

    private fun updateRollcallProgress(currentTime: Long, maxTime: Long) {
        // Counts only while fullscreen or projecting, and only while playing or projecting.
        if (!purePlayerController.isFullScreen() && !purePlayerController.isProjecting()) {
            return
        }
        if (!purePlayerController.isPlaying() && !purePlayerController.isProjecting()) {
            return
        }
        val progress = play_progress.progress
        val intCurrentTime = currentTime.toInt()
        // A bar already beyond the computed time is left alone and the counter does not advance.
        if (progress > intCurrentTime) {
            // 前进的情况下跳过
            return
        }
        //默认30分钟
        var rollcallTime = if ((rollcall?.finish_time ?: 0) != 0) {
            rollcall?.finish_time!! * 1000
        } else {
            1800_000
        }
        if (maxTime <= rollcallTime) {
            rollcallTime = (maxTime * 0.7f).toInt()
        }
        play_progress.max = rollcallTime
        play_progress.progress = intCurrentTime
        // Remaining whole seconds never go below 0.
        val rollcallSeconds = maxOf((rollcallTime - currentTime) / 1000L, 0)
        rollcallElapsed++
        tv_rollcall_tips.text = "再看${DurationFormatter.format((rollcallSeconds * 1000).toLong(), false)}可打卡"
        // At zero, op_type 1 courses with a confirmed rollcall switch to the tap-to-clock-in text.
        if (rollcallSeconds == 0L) {
            if (viewModel.courseInfo?.op_type == 1 && rollcall?.confirm == 1) {
                tv_rollcall_tips.text = "任务已完成,去打卡"
            }
        }
    }

    private fun maybeShowRecordReward(): Boolean {
        // Shown only for an unclocked rollcall with a positive per-lesson reward, on a bought
        // op_type 0 course, and once per video.
        if (rollcall?.rollcall != 0) {
            return false
        }
        if (rollcall?.reward_every ?: 0 <= 0) {
            return false
        }
        if (viewModel.courseInfo?.is_buy != 1) {
            return false
        }
        if (viewModel.courseInfo?.op_type != 0) {
            return false
        }
        if (AppPrefs.shouldShowTip(this, "record", purePlayerController.currentVideoId())) {
            // Without finish_time the goal is 70% of videos under 1800 s, else 1800 s: 1200 s
            // gives 840.
            val finishTime = if (rollcall?.finish_time == 0) {
                if (purePlayerController.duration() / 1000 < 1800) {//默认30分钟
                    (purePlayerController.duration() * 0.7f / 1000).toInt()
                } else 1800
            } else rollcall?.finish_time ?: 1800
            val remain = finishTime - (rollcall?.time ?: 0)
            // Remaining seconds round up to minutes: 540 gives 9, 545 gives 10.
            var min = remain / 60
            if (remain % 60 != 0) {
                min++
            }
            DialogFactory.showTipDialog(
                    this,
                    DialogInterface.OnClickListener { _, _ -> },
                    "再学${min}分钟将获得${rollcall?.reward_every}糖币",
                    "看直播和看回放的时长都算哦~",
                    "知道啦",
                    true)
            AppPrefs.markTipShown(this, "record", purePlayerController.currentVideoId())
            // Returning true consumes this back press; the tip is marked shown, so the next one
            // goes on.
            return true
        }
        return false
    }

    private fun showRollcallDialog(rollcall: LiveRollcall?) {
        if (rollcall == null) {
            return
        }
        val clockInDialog = ClockInDialog(this)
                .setTitleText("请领取本节课的完课卡")
                .setSubContent("真棒！今天也有好好上课呢")
                .setProgress3(rollcall.course_curr - 1, rollcall.course_total)
                .setConfirmText("打卡")
                .setFullWidth(purePlayerController.isMinimized() || !purePlayerController.isFullScreen())
                .setManageActivity(!purePlayerController.isFullScreen())
                .setTips(Html.fromHtml(StringBuilder()
                        .append(if (rollcall.reward_every > 0)
                            "奖励<font color=\"#ff9800\">${rollcall.reward_every}糖币</font>" else "")
                        .append(if (rollcall.reward > 0)
                            "${if (rollcall.reward_every > 0) "," else ""}全勤额外奖励<font color=\"#ff9800\">${rollcall.reward}糖币</font>"
                        else "")
                        .toString()))
        clockInDialog.confirmListener = DialogInterface.OnClickListener { _, _ -> clockInDialog.dismiss() }
        clockInDialog.show()
    }

    /**
     * true shows the reminder button and frees tv_ordered_desc's right edge (-1 is UNSET); false
     * hides it and pins that edge to cl_course_desc.
     */
    private fun updateCalendarButton(show: Boolean) {
        val params = tv_ordered_desc.layoutParams as ConstraintLayout.LayoutParams
        if (show) {
            tv_course_calendar.visibility = View.VISIBLE
            tv_course_calendar.setOnClickListener {
                requestCalendarPermission()
            }
            params.rightToRight = -1
            // Only one reminder subscription exists at a time; success or error hides the button
            // again.
            AutoDisposeUtils.dispose(reminderDisposable)
            reminderDisposable = viewModel.getFlowerReminderActionAccess().observe().filter { it.isSuccess() || it.isError() }.subscribe {
                if (it.isSuccess()) {
                    ToastUtil.getInstance().showLongToast("已开启上课提醒, 恭喜你获得${viewModel.courseInfo!!.reminder_flower}朵鲜花")
                } else if (it.isError()) {
                    ToastUtil.getInstance().showToast4(it.errorMessage().toString(), Toast.LENGTH_SHORT)
                }
                updateCalendarButton(false)
            }
        } else {
            params.rightToRight = cl_course_desc.id
            tv_course_calendar.visibility = View.GONE
        }
        // Assigning the params back makes the constraint change take effect.
        tv_ordered_desc.layoutParams = params
    }

    private fun requestCalendarPermission() {
        // With calendar permission already granted, reminders are added without asking.
        if (AppComponents.permission.hasCalendarPermissions()) {
            addCourseReminders()
            return
        }

        var subscription: Disposable? = null
        // Subscribes before requesting so the result is seen; it disposes itself after a grant or
        // denial, and results without the full calendar set are ignored.
        subscription = AppComponents.permission.observeResults().filter {
            it.hasAllCalendar()
        }.`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe {
                    if (it.isGranted()) {
                        addCourseReminders()
                        AutoDisposeUtils.dispose(subscription)
                    } else if (it.isDenied()) {
                        ToastUtil.getInstance().showLongToast("请在手机设置中，允许舞趣访问您的日历权限。")
                        AutoDisposeUtils.dispose(subscription)
                    }
                }
        AppComponents.permission.requestPermissions(this, *PermissionComponent.calendarPermissions)
    }

    private fun addCourseReminders() {
        val info = viewModel.courseInfo
        // Only type 2 items get reminders; none means no calendar events, no flower request and no
        // saved flag.
        val courseList = info?.course_list?.filter { it.type == 2 }
        if (courseList.isNullOrEmpty()) {
            return
        }
        val cr = CalendarHelper.queryCalendarId(this)
        val beginTimes = courseList.map {
            TimeUtils.parseDateTimeMillis(it.start_time)
        }
        beginTimes.forEach {
            // Each event lasts two hours from the parsed start time, with the course's
            // reminder_minute alert.
            CalendarHelper.addEventWithReminder(this, cr, "舞趣直播课@你", "",
                    it, it + 2 * 60 * 60 * 1000L, info!!.reminder_minute,
                    "【上课提醒】你的直播课即将开始啦，按时上课就有糖币奖励哦，快打开舞趣App上课吧~")
        }
        viewModel.sendReminderFlower(info!!.course_id)
        // Saving the course id hides the reminder button the next time updateBuyUi runs.
        AppPrefs.addLiveCourseCalendar(this, info.course_id)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, sid: String, fromBuySuccess: Boolean = false, pSource: String? = null, pVid: String? = null) {
            val intent = Intent(context, LiveCourseActivity::class.java)
            intent.putExtra("sid", sid)
            intent.putExtra("fromBuySuccess", fromBuySuccess)
            intent.putExtra("tdlog_p_source", pSource)
            intent.putExtra("tdlog_p_vid", pVid)
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // startActivity returns before the new page is created, so only older pages for the
            // same course are finished here.
            AppComponents.activity.finishActivitiesMatching { it is LiveCourseActivity && it.courseId == sid }
        }
    }
}
