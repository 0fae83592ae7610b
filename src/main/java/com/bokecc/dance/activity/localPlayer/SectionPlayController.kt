/*
 * Runs section playback for one player. It loads a video's section list into a horizontal
 * RecyclerView, lets a tap turn one section into an A-B loop, and keeps that loop going by seeking
 * back to the start marker. setVid starts loading through SectionPLayVM, whose results update the
 * list and clear any loop. A tap goes through the delegate listener into onSectionSelected, which
 * places the markers in updatePlayerOverlay and starts the handler's one-second checkAbLoop chain.
 * A separate one-second timer counts looped seconds and, when no loop runs, highlights the section
 * under the playhead. currentIndex, focusPosition, abLoopActive and the counters are shared by all
 * three paths and are reported through EventLog when a loop ends.
 */
package com.bokecc.dance.activity.localPlayer

import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.AutoDisposeUtils.autoDisposable
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.VideoSectionModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer
import org.florescu.android.rangeseekbar.LongRangeSeekBar
import java.util.concurrent.TimeUnit

/**
 * containerView must hold recycler_view, skbProgress, player_overlay_seekbarAB, playDuration and
 * videoDuration, because every view is looked up from it on each use; activity must be a
 * BaseActivity, since the view model is built from that cast.
 */
class SectionPlayController(
    private val activity: FragmentActivity,
    private var source: SectionPSource,
    override val containerView: View
) : LayoutContainer {

    companion object {
        private const val TAG = "SectionOnlinePlayController"
        /**
         * Message code that marks the self-repeating loop-check messages sent to handler.
         */
        private const val msgProgress = 0x555
    }

    /**
     * Main-looper handler that reruns checkAbLoop once per second while a loop is active; the
     * chain ends when abLoopActive turns false or when updatePlayerOverlay(View.GONE) removes the
     * pending message.
     */
    private val handler: Handler
    // ViewModel for loading and managing section data
    private lateinit var mSectionPlayVm: SectionPLayVM

    private lateinit var mSectionPlayAdapter: ReactiveAdapter<VideoSectionModel>
    private lateinit var mSectionPlayDelegate: SectionPDelegate

    // Callback to communicate with the host activity
    private var callback: SectionCallback? = null

    // State variables
    private var visible = false
    /**
     * Invoked after checkAbLoop seeks back to the start marker while the player is not playing.
     */
    var onSeekReset:(()->Unit)? = null
    /**
     * Playing seconds to wait before the timer may move the highlight by itself; onSectionSelected
     * sets it to 6 and the timer lowers it once per playing second, so if a loop is closed two
     * seconds in, auto-focus resumes on the fourth later playing second.
     */
    var countdown = 0
    /**
     * Playing seconds counted by the timer while a loop runs; reset on each new selection and on
     * close, and reported as p_time.
     */
    private var playedSeconds = 0
    /**
     * Number of times checkAbLoop ran past the end marker in the current loop; reported as p_cv.
     */
    private var loopCount = 0
    /**
     * True while a section loops between the A and B markers; it gates checkAbLoop, the handler
     * chain, the looped-seconds count and auto-focus.
     */
    var abLoopActive = false

    var timerDisposable: Disposable? = null
    private var vid = ""

    /**
     * Index of the highlighted or looping section, or -1 for none; logPlayDetails and
     * getCurrentSection read it, so it must still hold the looping section when they run.
     */
    var currentIndex = 0
    /**
     * Last index focused by the timer or a tap; the timer re-highlights only when the section
     * under the playhead differs from it.
     */
    private var focusPosition = 0 // 固定焦点标记点

    /**
     * startTimer subscribes first, but its ticks come through the main-thread scheduler;
     * currentIndex and focusPosition are set to -1 after initViews so no section starts
     * highlighted.
     */
    init {
        startTimer()
        initViews()
        currentIndex = -1
        focusPosition = -1

        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    msgProgress -> {
                        checkAbLoop()
                        if (abLoopActive) {
                            // Re-posts itself a second later only while the loop is on, so a
                            // single sendEmptyMessage keeps the check running for the whole loop.
                            msg.target.sendMessageDelayed(msg.target.obtainMessage(msgProgress), 1000)
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }
    }

    /**
     * 获取当前选中的section
     */
    fun getCurrentSection(): VideoSectionModel? {
        var section: VideoSectionModel
        // An out-of-range currentIndex, including -1 after close, falls back to the first section
        // instead of yielding null.
        try {
            section = this.mSectionPlayVm.sections[currentIndex]
        } catch (e: Exception) {
            section = (this.mSectionPlayVm.sections)[0]
        }
        return section
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // The delegate and adapter use the view model's own section list, so the rows show
        // whatever the view model loads into it.
        mSectionPlayVm = SectionPLayVM(activity as BaseActivity)
        val sections = mSectionPlayVm.sections as ObservableList<VideoSectionModel>
        mSectionPlayDelegate = SectionPDelegate(activity, sections)
        mSectionPlayAdapter =
            ReactiveAdapter(mSectionPlayDelegate, activity)

        mSectionPlayDelegate.listener = object : SectionPDelegate.OnSectionSelectedListener {
            override fun onSectionSelected(position: Int) {
                // 如果没有准备好，不要继续
                if (!SinglePlayer.getInstance().isPrepared) {
                    return
                }
                if (position < 0 || position >= mSectionPlayVm.sections.size) {
                    return
                }
                val current = currentIndex == position

                // Tapping the section that is already looping ends the loop and logs a stop
                // (p_type 2) instead of restarting it.
                if (current && abLoopActive) {
                    close()
                    mSectionPlayVm.sections[position]?.describe?.let {
                        logSectionClick(position + 1, it, false)
                    }
                    mSectionPlayAdapter.notifyDataSetChanged()
                    return
                }

                mSectionPlayVm.sections[position]?.describe?.let {
                    logSectionClick(position + 1, it, true)
                }
                // paused is true whenever the tapped index equals currentIndex, which here means a
                // highlighted but not looping section; the host gets it through
                // onPlayStateChanged.
                var paused = current
                // Switching from one loop to another reports the old loop first, while
                // currentIndex, playedSeconds and loopCount still describe it.
                if (abLoopActive) {
                    logPlayDetails()
                }
                abLoopActive = true
                countdown = 6
                currentIndex = position
                focusPosition = position
                mSectionPlayAdapter.notifyDataSetChanged()
                // Pending checks are removed before updatePlayerOverlay posts a new one, so only
                // one once-per-second chain runs.
                handler.removeMessages(msgProgress)
                callback?.onPlayStateChanged(paused)
                // abLoopActive was set just above, so this branch is always taken and the overlay
                // is shown.
                if (abLoopActive) {
                    updatePlayerOverlay(View.VISIBLE)
                }
                // Counters are cleared only after the old loop was logged and the new markers were
                // placed.
                playedSeconds = 0
                loopCount = 0
            }
        }
        // 创建LinearLayoutManager，设置水平方向
        val layoutManager = LinearLayoutManager(activity)
        // 设置RecyclerView
        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).adapter = mSectionPlayAdapter
        // With no item animator, the frequent notifyDataSetChanged calls for highlight changes
        // redraw rows without change animations.
        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).itemAnimator = null
        // 设置布局样式为水平布局
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        // Results are received until the activity's lifecycle disposes the subscription; the
        // branches are checked in order, so an empty result never reaches the success branch.
        mSectionPlayVm.observeState().`as`(autoDisposable(activity))
            .subscribe(object : Consumer<LoadResult> {
                override fun accept(loadResult: LoadResult) {
                    handleResult(loadResult)
                }

                private fun handleResult(result: LoadResult) {
                    if (result.isEmpty) {
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setLoading(false)
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                    } else if (result.isNoMore) {
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setHasMore(false)
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setLoading(false)
                    } else if (result.isSuccess) {
                        // With items, the list follows the visible flag, and abLoopActive is
                        // cleared before the host is told about the new list; with no items the
                        // list stays hidden.
                        if (mSectionPlayVm.sections.size > 0) {
                            if (visible) {
                                containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(View.VISIBLE)
                            } else {
                                containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                            }
                            abLoopActive = false
                            callback?.onSectionsUpdated()
                        } else {
                            containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                        }
                        // Only the first page scrolls back to the top; nextPage then advances the
                        // page counter for the next load.
                        if (containerView.findViewById<TDRecyclerView>(R.id.recycler_view).getPage() == 1) {
                            containerView.findViewById<TDRecyclerView>(R.id.recycler_view).scrollToPosition(0)
                        }
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).nextPage()
                        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setLoading(false)
                    } else if (result.isError) {
                        // An error only shows a toast with the result's data when it is non-null;
                        // the loading state is left unchanged.
                        val errorMessage = result.data
                        if (errorMessage != null) {
                            ToastUtil.getInstance().showToast5(errorMessage.toString())
                        }
                    }
                }
            });
    }

    /**
     * 关闭 Section 播放
     */
    fun close() {
        // Order matters: logPlayDetails must run before playedSeconds and currentIndex are
        // cleared, because it reports them and reads the section name by index.
        abLoopActive = false
        logButtonClick(SectionPType.Section_Close.typeValue)
        logPlayDetails()
        playedSeconds = 0
        currentIndex = -1
        containerView.findViewById<SeekBar>(R.id.skbProgress).progressDrawable = ContextCompat.getDrawable(activity, R.drawable.seekbar_style_immersive);
        updatePlayerOverlay(View.GONE)
    }

    /**
     * 重置Section
     */
    fun resetSection() {
        // 调用共用的重置方法
        close()
        // 如果当前有选中的片段，则清除选择
        if (mSectionPlayDelegate.selectedPosition != -1) {
            // Also clears the delegate's own selection, which close leaves untouched.
            mSectionPlayDelegate.selectedPosition = -1
            mSectionPlayAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 记录按鈕点击事件
     */
    private fun logButtonClick(pType: Int) {
        val map: MutableMap<String, Any> = HashMapReplaceNull()
        map.put("event_id", "e_circle_button_click")
        map.put("p_type", pType)
        map.put("p_source", source.typeValue)
        // p_vid is whatever setVid last stored.
        map.put("p_vid", vid)
        EventLog.sendEvent(map)
    }

    /**
     * 记录片段点击事件
     */
    private fun logSectionClick(p_nth: Int, p_name: String, isStart: Boolean) {
        val map: MutableMap<String, Any> = HashMapReplaceNull()
        map.put("event_id", "e_circle_section_click")
        map.put("p_nth", p_nth)
        map.put("p_name", p_name)
        map.put("p_source", source.typeValue)
        map.put("p_vid", vid)
        val p_type: String = if (isStart) "1" else "2" // 1=开始，2=停止
        map.put("p_type", p_type)
        EventLog.sendEvent(map)
    }

    /**
     * 记录播放详情事件
     */
    private fun logPlayDetails() {
        // Nothing is sent when no looped second was counted, for example when a loop is closed
        // without playback having run.
        if (playedSeconds == 0) return
        val map: MutableMap<String, Any?> = HashMapReplaceNull()
        map.put("event_id", "e_circle_details")
        // p_nth is 1-based, matching the numbering in logSectionClick.
        map.put("p_nth", this.currentIndex + 1)
        val name = mSectionPlayVm.sections[this.currentIndex].describe
        map.put("p_name", name)
        map.put("p_time", this.playedSeconds) // Duration in seconds
        map.put("p_cv", this.loopCount) // Count of loops
        map.put("p_source", source.typeValue)
        map.put("p_vid", vid)
        EventLog.sendEvent(map)
    }

    /**
     * 加载Section数据
     */
    private fun loadSection() {
        // 显示加载状态
        containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setLoading(true)
        // The result handler turns loading off again for empty, no-more and success results, but
        // not for errors.
        mSectionPlayVm.loadSections(vid)
    }

    /**
     * 设置 callback
     */
    fun setCallback(callback: SectionCallback?) {
        this.callback = callback
    }

    /**
     * 设置 Recycler view 可见性
     */
    fun setRecyclerVisibility(visibility: Int) {
        // Without sections the list stays hidden, whatever visibility is requested.
        if (hasSections()) {
            containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(visibility)
        } else {
            containerView.findViewById<TDRecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
        }
    }

    /**
     * 检查是否有 Section
     */
    fun hasSections(): Boolean {
        return mSectionPlayVm.sections.size > 0
    }

    /**
     * 增加循环次数
     */
    private fun incrementLoopCount() {
        loopCount++
    }

    /**
     * Check if AB loop needs to be reset
     */
    private fun checkAbLoop() {
        //判断当前是否处于section播放模式
        if (!abLoopActive) {
            return
        }
        // Markers are read from the overlay bar on every check, so a change to them applies from
        // the next check.
        val minvalue = containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).selectedMinValue
        val maxvalue = containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).selectedMaxValue
        // An empty range, with both markers equal, is not looped.
        if (minvalue == maxvalue) return

        val pos = SinglePlayer.getInstance().currentPosition.toLong()

        // Worked case: with markers 10000 and 25000, a position of 25300 seeks to 10000 and counts
        // a loop; 9800, or exactly 10000, also seeks back but counts none.
        if (pos >= maxvalue || pos <= minvalue) {
            AppLogger.debug(
                "DancePlayActivity",
                "setABLoop-->pos:" + pos + "--> maxvalue:" + maxvalue + " --> minvalue:" + minvalue
            )
            SinglePlayer.getInstance().seekTo(minvalue)
            // onSeekReset fires only for a player that is not playing; while playing, the loop
            // just continues from the start marker.
            if (!SinglePlayer.getInstance().isPlaying) {
                onSeekReset?.invoke()
            }
            // After 200 ms the start marker is re-read from the player: when the seek landed before
            // the requested start it follows the position the player reports; a later position
            // (playback went on, or the seek is not done yet) leaves the start where it was.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMinValue(minOf(minvalue, SinglePlayer.getInstance().currentPosition.toLong()))
                }
            }, 200)
            // The progress bar is refreshed from the player, then the played-time label is
            // overwritten with the start marker, so the label shows the loop start even if the
            // player still reports the old position.
            updateProgress()
            containerView.findViewById<TextView>(R.id.playDuration).text = DurationFormatter.formatDuration(minvalue.toInt().toLong())
            // Only running past the end marker counts as a loop, and only when a section list is
            // loaded.
            if (pos >= maxvalue) {
                if (this.hasSections()) {
                    this.incrementLoopCount()
                }
            }
        }
    }

    /**
     * 更新播放进度
     */
    fun updateProgress() {
        AppLogger.log("setOverlayProgress,")
        val duration: Long
        val pos = SinglePlayer.getInstance().currentPosition
        duration = SinglePlayer.getInstance().duration
        // A zero duration returns before the division below.
        if (duration == 0L) return
        // Scales the position to the bar's max: max 1000, position 30000 and duration 120000 give
        // progress 250.
        val pg = containerView.findViewById<SeekBar>(R.id.skbProgress).max * pos / duration
        containerView.findViewById<SeekBar>(R.id.skbProgress).progress = pg.toInt()

        if (pos >= 0) {
            containerView.findViewById<TextView>(R.id.playDuration).text = DurationFormatter.formatDuration(pos.toInt().toLong())
        }
        if (duration >= 0) {
            containerView.findViewById<TextView>(R.id.videoDuration).text = DurationFormatter.formatDuration(duration.toInt().toLong())
        }
    }

    /**
     * 根据当前播放位置查找对应的section索引
     */
    private fun findSectionIndex(currentPosition: Int): Int {
        // Returns the first section with start <= position < end, compared directly with the
        // player position; an end of 0 means the section runs to the video's duration, and a null
        // start or end throws at the !! operator. Example: duration 90000, section 60000..0,
        // position 75000 matches it.
        for (i in mSectionPlayVm.sections.indices) {
            val section = mSectionPlayVm.sections[i]
            val startTime = section.start_time?.toInt()
            val endTime = section.end_time?.toInt()?.let {
                if (it == 0) {
                    SinglePlayer.getInstance().duration.toInt()
                } else {
                    it
                }
            }
            if (currentPosition >= startTime!! && currentPosition < endTime!!) {
                return i
            }
        }
        return -1
    }

    /**
     * 设置视频ID
     */
    fun setVid(vid: String) {
        // Stores the vid used by every event, then loads its sections; results come back through
        // the observeState subscription in initViews.
        this.vid = vid;
        loadSection()
    }

    /**
     * Shows or hides the A-B overlay and switches the main seek bar between loop and normal
     * styles; showing also places the markers and starts the check chain, while hiding stops it.
     */
    private fun updatePlayerOverlay(visibility: Int) {
        containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).visibility = visibility
        // The overlay range spans 0 to the player's current duration on both show and hide.
        containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setRangeValues(0L, SinglePlayer.getInstance().duration * 100L / 100L)
        if (visibility == View.VISIBLE) {
            containerView.findViewById<SeekBar>(R.id.skbProgress).progressDrawable = ContextCompat.getDrawable(activity, R.drawable.po_seekbar_ab);
            // The main seek bar is disabled while the overlay is shown, so it cannot be dragged
            // during a loop.
            containerView.findViewById<SeekBar>(R.id.skbProgress).isEnabled = false
            var drawable = activity.resources.getDrawable(R.drawable.dian)
            drawable.bounds = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            containerView.findViewById<SeekBar>(R.id.skbProgress).setThumb(drawable)

            val startPosition = SinglePlayer.getInstance().currentPosition.toInt()
            val length = SinglePlayer.getInstance().duration.toInt()
            var pos: Int = startPosition
            // Default window is a fifth of the duration, used when no section range is read: a
            // duration of 100000 gives 20000.
            var distance = ((SinglePlayer.getInstance().duration * 2) / 10).toInt()
            if (this.hasSections()) {
                getCurrentSection()?.let { section ->
                    try {
                        val start = section.start_time!!.toInt()
                        val end = section.end_time!!.toInt()
                        distance = (if (end == 0) {
                            SinglePlayer.getInstance().duration.toInt()
                        } else {
                            end
                        }) - start
                        pos = start

                    } catch (e: Exception) {
                        // Handle parsing exception
                    }
                }
                containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setThumbImages(
                    R.drawable.icon_start_point,
                    R.drawable.icon_end_point
                )
                containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).resetSelectedValues()
                containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMinValue((pos * 100 / 100).toLong())
                containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMaxValue(((pos + distance)* 1.0).toLong())
                containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).isEnabled = false
            } else {
                // Without sections the window is placed at the playhead: with duration 100000 and
                // position 30000 it is 10000..30000, ending at the playhead; at position 5000 it
                // is 5000..25000, starting there.
                Log.i("DancePlayActivity", "pos $pos length $length ddistance $distance")
                if (pos >= distance) {
                    Log.i("DancePlayActivity", "(pos - distance) * 1.0 " + (pos - distance) * 1.0)
                    containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMinValue(((pos - distance) * 1.0).toLong())
                    containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMaxValue((SinglePlayer.getInstance().currentPosition.toInt() * 100 / 100).toLong())
                } else {
                    containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMinValue((SinglePlayer.getInstance().currentPosition.toInt() * 100 / 100).toLong())
                    containerView.findViewById<LongRangeSeekBar>(R.id.player_overlay_seekbarAB).setSelectedMaxValue(((pos + distance)* 1.0).toLong())
                }
            }
            // Starts the once-per-second checkAbLoop chain that the handler keeps re-posting while
            // abLoopActive is true.
            handler.sendEmptyMessage(msgProgress)
        } else {
            containerView.findViewById<SeekBar>(R.id.skbProgress).progressDrawable = ContextCompat.getDrawable(activity, R.drawable.po_seekbar);
            containerView.findViewById<SeekBar>(R.id.skbProgress).isEnabled = true
            // Hiding stops the check chain even if abLoopActive is still true.
            handler.removeMessages(msgProgress)
            var drawable = activity.resources.getDrawable(R.drawable.thumb)
            drawable.bounds = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            containerView.findViewById<SeekBar>(R.id.skbProgress).setThumb(drawable)
        }
    }

    /**
     * Ticks every second starting at once, are handled on the main thread and are disposed with
     * the activity's lifecycle; ticks that back up while the main thread is busy are reduced to
     * the latest.
     */
    private fun startTimer() {
        timerDisposable = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDispose(activity))
            .subscribe {
                // Nothing is counted or focused while the player is paused, so countdown and
                // playedSeconds measure playing time only.
                if (SinglePlayer.getInstance().isPlaying) {
                    // 只要在循环AB片段，一直判断加
                    if (abLoopActive) {
                        playedSeconds++
                    }
                    if (countdown > 0) {
                        countdown -= 1
                    }
                    //未进行ab 播放时，设置播放的固定位置
                    if (!abLoopActive && countdown <= 0) {
                        // Auto-focus: once no loop runs and the countdown has ended, the section
                        // under the playhead becomes current; the scroll is posted so it runs
                        // after the adapter refresh.
                        val position = findSectionIndex(SinglePlayer.getInstance().currentPosition.toInt())
                        // 确保找到的索引有效
                        if (position >= 0 && position < mSectionPlayVm.sections.size && position != focusPosition) {
                            AppLogger.info(TAG, " set focus ")
                            focusPosition = position
                            currentIndex = position
                            mSectionPlayAdapter.notifyDataSetChanged()
                            containerView.findViewById<TDRecyclerView>(R.id.recycler_view).post {
                                containerView.findViewById<TDRecyclerView>(R.id.recycler_view).scrollToPosition(focusPosition)
                            }
                        } else if (position == -1 && mSectionPlayDelegate.selectedPosition != -1) {
                            // Outside every section, a selection held by the delegate is cleared
                            // together with both indices.
                            focusPosition = -1
                            currentIndex = -1
                            mSectionPlayDelegate.selectedPosition = -1
                            mSectionPlayAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
    }

    /**
     * 设置回调接口，以便与Activity通信
     */
    interface SectionCallback {
        /**
         * 当开始播放某个Section时调用
         * @param isCurrent 点击的是否为当前选中的Section
         */
        fun onPlayStateChanged(isCurrent: Boolean)

        /**
         * 当Section列表更新时调用
         */
        fun onSectionsUpdated()
    }
}
