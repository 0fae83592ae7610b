/*
 * Loads the looping sections of a video through SectionPLayVM, shows them in a horizontal list and
 * reacts to taps and to a one-second timer. Tapping a section selects it, swaps the seek bar to
 * the AB drawable, sets pendingPlay and a six-tick countdown and informs the SectionPlayListener.
 * Tapping the pending section again closes it. While the player plays and nothing is pending, each
 * tick maps the playback position to a section and moves the focus there. Tap handling, the timer
 * and the event reports share selectedIndex, focusedIndex, pendingPlay, countdown, playTime and
 * clickCount, and the context must be a BaseActivity.
 */
package com.bokecc.dance.activity.localPlayer

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.VideoSectionModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.libijk.core.IjkVideoView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer
import java.util.concurrent.TimeUnit

class SectionPlayController2(
    private val context: Context,
    private var source: SectionPSource,
    val container: ViewGroup // 外层容器
) : LayoutContainer {
    // ViewModel处理数据
    private lateinit var viewModel: SectionPLayVM
    private lateinit var sectionDelegate: SectionPDelegate

    // 分段列表的Adapter
    private lateinit var sectionAdapter: ReactiveAdapter<VideoSectionModel>

    // 状态变量
    private var pendingPlay = false
    /**
     * Ticks counted by onTick while a section is pending and the player plays, sent as p_time. It
     * is reset on each new selection.
     */
    private var playTime = 0
    /**
     * Incremented through incrementClickCount and sent as p_cv. It is reset on each new selection.
     */
    private var clickCount = 0
    /**
     * Number of playing ticks for which position-based focus stays suspended after a selection. A
     * tap sets it to 6, and each playing tick lowers it by one.
     */
    var countdown = 0

    // 管理listener
    private var listener: SectionPlayListener? = null

    private var videoView: IjkVideoView? = null
    /**
     * Created on the first findViewById call and keyed by view id.
     */
    private var viewCache: SparseArray<View>? = null
    private val tag = "SectionPlayController"
    private var rootView: ViewGroup? = null
    private var videoId: String = ""
    /**
     * Index into viewModel.sections, with -1 for none. currentSection indexes with it directly, so
     * it may only be read while this is in range.
     */
    var selectedIndex = -1
    /**
     * Last index focused by a tap or by the timer, so a tick does not repeat the same focus
     * update.
     */
    private var focusedIndex = -1
    override val containerView: View
        get() = container

    init {
        rootView = container
        videoId = ""
        // The timer starts before setupViews, but onTick touches viewModel and the adapter only
        // once a playing videoView has been passed to setVideoView.
        startTimer()
        setupViews()
        selectedIndex = -1
        focusedIndex = -1
    }

    /**
     * 获取当前选中的分段
     */
    val currentSection: VideoSectionModel
        get() = viewModel.sections[selectedIndex]

    /**
     * 是否有循环分段
     */
    fun hasSections(): Boolean {
        return viewModel.sections.size > 0
    }

    /**
     * 增加分段点击量
     */
    fun incrementClickCount() {
        clickCount++
    }

    /**
     * 关闭循环分段
     */
    fun closeSection() {
        pendingPlay = false
        logButtonClick(SectionPType.Section_Close.typeValue)
        reportSectionDetails()
        // Cleared only after reportSectionDetails, which still reads the section at selectedIndex.
        this.selectedIndex = -1
        (findViewById(R.id.player_overlay_seekbar) as SeekBar).progressDrawable = ContextCompat.getDrawable(context, R.drawable.po_seekbar)
    }

    /**
     * 设置分段控件显示
     */
    fun setSectionVisibility(visibility: Int) {
        // With no sections loaded the list stays as the load result left it.
        if (viewModel.sections.size > 0) {
            (findViewById(R.id.recycler_view) as TDRecyclerView).visibility = visibility
        }
    }

    /**
     * 设置视频ID
     */
    fun setVideoId(videoId: String) {
        this.videoId = videoId
        // Starts a load; its result comes back through the observeState subscription in
        // setupViews.
        refreshSection()
    }

    fun findViewById(resId: Int): View? {
        // A stored null is read back as a miss, so an id that is absent from the container is
        // searched again on each call.
        if (viewCache == null) viewCache = SparseArray()
        var view = viewCache!![resId]
        if (view == null) {
            view = containerView.findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }

    private fun setupViews() {
        // 初始化ViewModel
        viewModel = SectionPLayVM(context as BaseActivity)

        // 初始化Adpater
        sectionDelegate = SectionPDelegate(context, viewModel.sections)
        // The delegate gets the view model's sections list itself, so loaded sections reach the
        // adapter.
        sectionAdapter = ReactiveAdapter<VideoSectionModel>(sectionDelegate, context)

        sectionDelegate.listener = object : SectionPDelegate.OnSectionSelectedListener {
            override fun onSectionSelected(position: Int) {
                if (position < 0 || position >= viewModel.sections.size) return

                // 关闭 close
                if (selectedIndex == position && pendingPlay) {
                    closeSection()
                    listener?.onSectionCleared()
                    sectionAdapter.notifyDataSetChanged()

                    viewModel.sections[position].describe?.let { reportSectionClick(position + 1, it, false) }
                    return
                }

                // Report Event
                viewModel.sections[position].describe?.let { reportSectionClick(position + 1, it, true) }

                // True when the tapped section is already selected but not pending, for example
                // one the timer focused.
                val trigger = selectedIndex == position
                // 更新UI
                if (pendingPlay) reportSectionDetails()
                pendingPlay = true
                (findViewById(R.id.player_overlay_seekbar) as SeekBar).progressDrawable = ContextCompat.getDrawable(context, R.drawable.po_seekbar_ab)
                // Position mapping runs only when pendingPlay is false, so this holds it off for
                // six more playing ticks after the pending state ends.
                countdown = 6

                selectedIndex = position
                focusedIndex = position

                sectionAdapter.notifyDataSetChanged()

                listener?.onSectionPlayed(trigger)

                // Reset after the listener call, so the new section's counters start at zero.
                playTime = 0
                clickCount = 0
            }
        }

        // RecyclerView
        val recyclerView = findViewById(R.id.recycler_view) as TDRecyclerView
        recyclerView.adapter = sectionAdapter

        recyclerView.itemAnimator = null

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager

        // Empty results hide the list and show tvAB. Success shows the list only when sections
        // exist and advances the page. Errors toast the result's data.
        viewModel.observeState().`as`(context.autoDispose()).subscribe(object : Consumer<LoadResult> {
            override fun accept(t: LoadResult) {
                when {
                    t.isEmpty -> {
                        recyclerView.visibility = View.GONE
                        recyclerView.setLoading(false)
                        (findViewById(R.id.tvAB) as TextView).visibility = View.VISIBLE
                    }
                    t.isNoMore -> {
                        recyclerView.setHasMore(false)
                        recyclerView.setLoading(false)
                    }
                    t.isSuccess -> {
                        if (viewModel.sections.size > 0) {
                            recyclerView.visibility = View.VISIBLE
                            (findViewById(R.id.tvAB) as TextView).visibility = View.GONE
                            // A fresh load ends any pending section before the listener is told
                            // the data is ready.
                            pendingPlay = false
                            listener?.onDataLoaded()
                        } else {
                            recyclerView.visibility = View.GONE
                            (findViewById(R.id.tvAB) as TextView).visibility = View.VISIBLE
                        }

                        // The first page scrolls back to the start before the page counter
                        // advances.
                        if (recyclerView.page == 1) {
                            recyclerView.scrollToPosition(0)
                        }
                        recyclerView.nextPage()
                        recyclerView.setLoading(false)
                    }

                    t.isError -> {
                        t.data?.run {
                            // Runs inside run on t.data, so toString() is the data's own text.
                            ToastUtil.getInstance().showToast5(toString())
                        }
                    }
                }
            }
        })
    }

    /* 监听事件 */
    interface SectionPlayListener {
        /* 数据加载完成 */
        fun onDataLoaded()

        /* 分段播放 */
        fun onSectionPlayed(trigger: Boolean)

        /* 清空逻辑 */
        fun onSectionCleared()
    }

    private fun logButtonClick(pType: Int) {
        val params = HashMapReplaceNull<String, Any>()
        params["event_id"] = "e_circle_button_click"
        params["p_type"] = pType
        params["p_source"] = source
        params["p_vid"] = videoId
        EventLog.sendEvent(params)
    }

    private fun reportSectionClick(sectionNth: Int, sectionName: String, trigger: Boolean) {
        val params = HashMapReplaceNull<String, Any>()
        params["event_id"] = "e_circle_section_click"
        params["p_nth"] = sectionNth
        params["p_name"] = sectionName
        params["p_source"] = source
        params["p_vid"] = videoId
        params["p_type"] = if (trigger) "1" else "2"
        EventLog.sendEvent(params)
    }

    private fun reportSectionDetails() {
        // With no counted play time no details event is sent, for example when a section is closed
        // before any playing tick.
        if (playTime == 0) {
            return
        }
        val params = HashMapReplaceNull<String, Any>()
        params["event_id"] = "e_circle_details"
        params["p_nth"] = selectedIndex + 1
        // Called only while pendingPlay is true, when selectedIndex points at the pending section.
        params["p_name"] = viewModel.sections[selectedIndex].describe
        params["p_time"] = playTime
        params["p_cv"] = clickCount
        params["p_source"] = source
        params["p_vid"] = videoId
        EventLog.sendEvent(params)
    }

    private fun refreshSection() {
        (findViewById(R.id.recycler_view) as TDRecyclerView).setLoading(true)
        viewModel.loadSections(videoId)
    }

    fun setVideoView(videoView: IjkVideoView?) {
        this.videoView = videoView
    }

    private fun startTimer() {
        // Emits 0, 1, 2 and so on every 1000 ms from now. Ticks are delivered on the main thread,
        // keeping only the latest when delivery falls behind. The subscription is disposed with
        // the activity's lifecycle.
        Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`((context as BaseActivity).autoDispose())
            .subscribe { onTick(it) }
    }

    private fun onTick(it: Long) {
        val playerView = videoView
        // Nothing changes while there is no player or it is paused, so the countdown and play time
        // freeze as well.
        if (playerView != null && playerView.isPlaying) {
            if (pendingPlay) {
                playTime++ // 播放中记录
            }

            // 分段跳转后更新
            if (countdown > 0) {
                countdown--
            }

            // 未在分段播放且倒计时结束时，按播放位置找出当前的分段
            if (!pendingPlay && countdown <= 0) {
                // Example: sections [0, 10000) and [10000, end 0) with duration 30000. Position
                // 12000 gives index 1, which is selected if focus was 0. The list then scrolls to
                // it in a posted call.
                val index = findSectionIndex(videoView!!.getCurrentPosition())
                if (index >= 0 && index < viewModel.sections.size && index != focusedIndex) {
                    AppLogger.info(tag, " set focus ")
                    focusedIndex = index
                    selectedIndex = index
                    sectionAdapter.notifyDataSetChanged()
                    (findViewById(R.id.recycler_view) as TDRecyclerView).post { (findViewById(R.id.recycler_view) as TDRecyclerView).scrollToPosition(focusedIndex) }
                } else if (index == -1 && sectionDelegate.selectedPosition != -1) { // 恢复初始位置
                    focusedIndex = -1
                    selectedIndex = -1
                    sectionAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // 查询当前应该选中的分段索引，如果没有返回-1
    private fun findSectionIndex(time: Int): Int {
        AppLogger.info(tag, " time " + time)
        // The scan returns the first section with start_time <= time < end_time, and an end_time
        // of 0 means the video's duration. Example: start 20000, end 0, duration 30000 and time
        // 25000 give a match. A null start_time or end_time throws at the !! below.
        var i = 0
        for (section in viewModel.sections) {
            val startTime: Int? = section.start_time?.toInt()
            var endTime: Int? = section.end_time?.toInt()
            if (endTime != null && endTime == 0) {
                endTime = videoView?.duration
            }
            AppLogger.info(tag, " start " + startTime + " end " + endTime)
            if (time >= startTime!! && time < endTime!!) {
                AppLogger.info(tag, "findTargetSection index " + i)
                return i
            }
            i++
        }
        return -1
    }

    fun setListener(listener: SectionPlayListener) {
        // Holds one listener at a time; a new call replaces the previous one.
        this.listener = listener
    }
}
