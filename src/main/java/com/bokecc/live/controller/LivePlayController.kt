/*
 * Drives live-stream playback for the live play screen through a media player delegate and a
 * texture view. It also manages the mirror toggle and the screen-projection controls. Primary URLs
 * are tried in rotation, and each player error schedules a delayed restart on the next URL. Every
 * restart clears and rebinds the player subscriptions, so no subscriptions are duplicated.
 * Buffering stalls and errors are reported to the app log. A publish subject turns a -10000 error
 * code, or a completion state, into a one-time upload of player log files. The init block must
 * finish wiring the views before bindPlayerListeners runs, which is why that call comes last.
 */
package com.bokecc.live.controller

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.TextureView
import android.view.View
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.analytics.AppLogData
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.media.tinyvideo.VideoTextureView
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo
import com.bokecc.dance.player.delegate.MediaPlayerDelegate
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.task.LogUploadTask
import com.bokecc.dance.task.TaskExecutor
import com.bokecc.features.homestudy.ProjectionSearchController
import com.bokecc.live.LiveConfig
import com.bokecc.live.LivePlayActivity
import com.bokecc.live.dialog.LiveLoadingDialog
import com.bokecc.live.hosts.HostMonitor
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class LivePlayController(private val activity: LivePlayActivity) {
    companion object {
        private const val TAG = "PullKsController"
    }

    private val videoView: VideoTextureView = activity.findViewById(com.bokecc.dance.R.id.vte_video_view) as VideoTextureView
    private val loadingDialog: LiveLoadingDialog = LiveLoadingDialog(activity)

    private val playerStats: AppLogData = AppLogData()
    
    private val player: MediaPlayerDelegate = MediaPlayerDelegate()
    private val disposables = CompositeDisposable()
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the delayed restarts
     * posted on errors run on that thread.
     */
    private val handler = Handler()

    /**
     * Carries player error codes into the log-upload pipeline built in init. Once it completes,
     * any later onNext is ignored, so the upload path runs at most once per controller.
     */
    private val bufferSubject: io.reactivex.subjects.PublishSubject<Int> = io.reactivex.subjects.PublishSubject.create()

    private val studyProjection: ProjectionSearchController
    private val mirrorButton: View
    private val projectionButton: View
    private val definitionView: View
    private val projectionPanel: View

    /**
     * playIndex names the entry playNext will load next, not the one now playing, because playNext
     * advances it right after starting.
     */
    val playList: MutableList<String> = ArrayList()
    var playIndex = 0
        private set
    var backupIndex = 0
        private set

    private var callback: PlayCallback? = null
    private var resumeOnBuffer = false
    private var hasPlayed = false
    private var suid: String? = null
    private var delayInfo: HostMonitor? = null

    var buffering = false
        private set
    private var active = true
    private var startTime: Long = 0
    private var renderStartTime: Long = 0

    private val backupList = ArrayList<String>()
    val logBuilder = StringBuilder()

    /**
     * Maps the projection search key to the source value sent with the events: "3" gives "0", and
     * anything else, including a key never set through setSource, gives "1".
     */
    private fun modeCode(): String =
        if ("3" == studyProjection.searchKey) "0" else "1"

    fun setCallback(callback: PlayCallback) {
        this@LivePlayController.callback = callback
    }

    fun setSource(source: String) {
        studyProjection.searchKey = source
    }

    fun showLoading(text: String) {
        loadingDialog.show()
        loadingDialog.setMessageText(text)
    }

    fun hideLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    private object LiveStatusFilter : Predicate<Int> {
        override fun test(status: Int): Boolean {
            // Only this exact code lets a value through to the 10-second buffer, so other error
            // codes never trigger the log upload.
            return status == -10000
        }
    }

    private fun observeNetworkState() {
        AppComponents.network.observeStatus().`as`(AutoDisposeUtils.autoDispose(activity)).subscribe { state ->
            if (!active) {
                return@subscribe
            }
            AppLogger.info(TAG, "accept: integer = $state")
            // A change to any state other than 2 restarts playback, but only after an error has
            // set resumeOnBuffer. Changes seen while inactive are dropped above.
            if (state != 2 && resumeOnBuffer) {
                restartPlayback()
            }
        }
    }

    private fun restartPlayback() {
        // Resetting first and then rebinding replaces the old state subscriptions before playNext
        // loads the next URL.
        player.reset()
        bindPlayerListeners()
        playNext()
    }

    private fun bindPlayerListeners() {
        // This reapplies the mirror flip after a restart, because the selected state of the mirror
        // button outlives the player reset.
        if (mirrorButton.isSelected) {
            videoView.scaleX = -1.0f
        }
        videoView.setAspectRatio(1)

        // clear rather than dispose keeps the container usable, so these subscriptions can be
        // re-added on every restart.
        disposables.clear()
        disposables.add(player.observeState().subscribe { codedResult ->
            when (codedResult.code) {
                1 -> {
                    bufferSubject.onComplete()
                }

                2 -> {
                    AppLogger.debug(TAG, "media_info_video_rendering_start")
                    callback?.let {
                        // The render time is recorded only when a callback is set. Without a
                        // callback, getFirstFrameDelay uses a renderStartTime of 0.
                        renderStartTime = System.currentTimeMillis()
                        it.onRenderStarted()
                    }
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }

                3 -> {
                    val isBuffering = codedResult.data as Boolean
                    if (isBuffering) {
                        // Buffering start resets the stats and starts their timer, so the duration
                        // read on buffering end covers just this stall.
                        hasPlayed = false
                        playerStats.reset()
                        playerStats.markStart()
                        loadingDialog.show()
                        loadingDialog.setMessageText("请不要退出直播间哦，主播很快回来～")
                    } else {
                        AppLogger.debug(TAG, "Buffering End.")
                        hasPlayed = true
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        playerStats.endDefaultDuration()
                        if (playerStats.get("duration") != null) {
                            val duration = playerStats.get("duration") as Long
                            AppLogger.info(TAG, "onInfo: -duration-$duration")
                            // Only stalls longer than 4000 ms are logged as live_play_block. For
                            // example, a 3500 ms stall is only written to the debug log.
                            if (duration > 4000) {
                                playerStats.put("suid", suid)
                                playerStats.put("network", AppComponents.network.currentNetworkType())
                                delayInfo?.getHosts()?.let { playerStats.put("delay", it) }
                                AppComponents.log.logMap("live_play_block", playerStats.getDurations())
                            }
                        }
                    }
                    callback?.onBufferingChanged(isBuffering)
                }

                4 -> {
                    val errorData = codedResult.data as Pair<Int, Int>
                    val eventMap = HashMap<String, Any?>()
                    eventMap["suid"] = suid ?: ""
                    eventMap["code"] = errorData.first
                    eventMap["message"] = errorData.second
                    delayInfo?.getHosts()?.let { eventMap["delay"] = it }
                    callback?.onPlayError()

                    // When the live status is "-2", the error is logged and no retry is scheduled.
                    // Every other status shows the loading dialog and queues a restart.
                    if (activity.currentLiveSt == "-2") {
                        AppComponents.log.logMap("live_play_error", eventMap)
                        AppLogger.info(TAG, "onError: --live_play_error- $eventMap")
                    } else {
                        if (!loadingDialog.isShowing) {
                            loadingDialog.show()
                            loadingDialog.setMessageText("请不要退出直播间哦，主播很快回来～")
                        }
                        resumeOnBuffer = true
                        if (AppComponents.network.isConnected()) {
                            // The retry waits 2000 ms when the network is connected and 5000 ms
                            // otherwise. release cancels these pending posts.
                            handler.postDelayed({ restartPlayback() }, 2000)
                        } else {
                            handler.postDelayed({ restartPlayback() }, 5000)
                        }
                        eventMap["old_src"] = player.videoPath
                        // Because playNext has already advanced playIndex, this is the URL the
                        // delayed restart will load.
                        eventMap["new_src"] = playList[playIndex]
                        AppComponents.log.logMap("live_play_error", eventMap)
                        AppLogger.info(TAG, "onError: --live_play_error- $eventMap")
                        // The error code is forwarded to the upload pipeline, where only -10000
                        // passes the filter.
                        bufferSubject.onNext(errorData.first)
                    }
                }

                8 -> {
                    restartPlayback()
                    callback?.onPlayerReleased()
                }
            }
        })

        disposables.add(player.observeStateChanges().subscribe { stateResult ->
            if (stateResult.code == 0) {
                // State code 0 carries the decoded frame size and sample aspect ratio, which the
                // texture view uses to lay out the picture.
                val sizeInfo = stateResult.data as VideoSizeInfo
                videoView.setVideoSize(sizeInfo.width, sizeInfo.height)
                videoView.setVideoSarSize(sizeInfo.sarNum, sizeInfo.sarDen)
            }
        })

        videoView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                player.setSurface(videoView.surface)
                // Playback cannot start before a surface exists, so a list set earlier is started
                // here once the texture becomes available.
                playNext()
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                // The surface is released in release().
                return false
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            }
        }
    }

    fun setPlayLists(primaryList: List<String>?, backupList: List<String>?) {
        // Both indexes are reset along with the lists, so indexes left from an earlier, longer
        // list cannot point past the new entries.
        playList.clear()
        this@LivePlayController.backupList.clear()
        playIndex = 0
        backupIndex = 0

        if (!primaryList.isNullOrEmpty()) {
            playList.addAll(primaryList)
        }

        if (!backupList.isNullOrEmpty()) {
            this@LivePlayController.backupList.addAll(backupList)
        }

        // playNext returns quietly when no surface is ready yet. In that case, the
        // surface-available listener starts the list later.
        try {
            playNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playNext() {
        // Nothing is loaded while the player is already playing. After each start, the index
        // wraps: with three URLs, starting index 2 sets playIndex to 3, which then resets to 0.
        if (playList.isEmpty() || player.surface == null || playIndex >= playList.size) {
            return
        }

        if (!player.isPlaying()) {
            startTime = System.currentTimeMillis()
            player.setVideoPathWithExtra(playList[playIndex], "live")
            player.start()
            playIndex++
            if (playIndex >= playList.size) {
                playIndex = 0
            }
        }
    }

    fun getFirstFrameDelay(): Long {
        // This is the time between the last playNext start and the first rendered frame. For
        // example, a start at 1000 and a render at 1800 give 800.
        return renderStartTime - startTime
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isPlayerPlaying(): Boolean {
        return player.isPlaying()
    }

    fun startPlayer() {
        // While the projection panel is shown, the local player stays stopped.
        if (projectionPanel.visibility == View.VISIBLE) {
            return
        }
        player.recoverPlayback()
    }

    fun stopAndHideLoading() {
        // The reset is posted to the view's message queue, so it runs after the current callback
        // instead of inside it. The loading dialog is hidden at once.
        mirrorButton.post {
            player.reset()
        }
        hideLoading()
    }

    fun release() {
        videoView.releaseSurface()
        player.reset()
        // After dispose, the container also disposes anything added to it later, so a later rebind
        // keeps no live subscriptions.
        disposables.dispose()
        handler.removeCallbacksAndMessages(null)
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    fun isStudyMode(): Boolean = studyProjection.handleBackPress()

    fun setSuid(suid: String) {
        this@LivePlayController.suid = suid
    }

    fun setDelayInfo(delayInfo: HostMonitor) {
        this@LivePlayController.delayInfo = delayInfo
    }

    init {
        // This runs before the view fields below are assigned. That is safe because the subscriber
        // reads only active and resumeOnBuffer.
        observeNetworkState()

        studyProjection = ProjectionSearchController(activity)

        mirrorButton = activity.findViewById(com.ixdatia.fitness.R.id.iv_study_mirror)
        mirrorButton.setOnClickListener { view ->
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            // The flip uses the selected state from before the toggle: an unselected button
            // mirrors the video to scaleX -1, and then the state flips.
            if (!view.isSelected()) {
                videoView.setScaleX(-1.0f)
                videoView.invalidate()
            } else {
                videoView.setScaleX(1.0f)
                videoView.invalidate()
            }
            EventLog.reportEventWithSource("e_athome_followtrain_mirror_click", modeCode())
            view.setSelected(!view.isSelected())
        }

        projectionPanel = activity.findViewById(com.ixdatia.fitness.R.id.rl_projection_control_panel)
        activity.findViewById<View>(com.ixdatia.fitness.R.id.tv_projection_exit).setOnClickListener { v ->
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            studyProjection.dismissSearch()
        }

        projectionButton = activity.findViewById(com.ixdatia.fitness.R.id.iv_study_projection)
        definitionView = activity.findViewById(com.ixdatia.fitness.R.id.tv_definition)
        activity.findViewById<View>(com.bokecc.dance.R.id.rl_bottom_controller).visibility = View.GONE

        // A successful projection stops and hides the local player and its controls, and sets
        // buffering to true until timeListener reverses it.
        studyProjection.onControlPanelCallback = {
            projectionPanel.visibility = View.VISIBLE
            projectionButton.visibility = View.GONE
            mirrorButton.visibility = View.GONE
            definitionView.visibility = View.GONE
            stopAndHideLoading()
            videoView.visibility = View.INVISIBLE
            EventLog.reportEventWithSource("e_athome_followtrain_throwscreen_success", modeCode())
            buffering = true
        }

        studyProjection.timeListener = { _, _ ->
            projectionPanel.visibility = View.GONE
            mirrorButton.visibility = View.VISIBLE
            definitionView.visibility = View.VISIBLE
            projectionButton.visibility = View.VISIBLE
            videoView.visibility = View.VISIBLE
            if (!player.isPlaying()) {
                // The local player resumes only if it is not already playing, and startPlayer
                // itself still checks the projection panel.
                startPlayer()
            }
            buffering = false
        }

        projectionButton.setOnClickListener { v ->
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            val url = if (LiveConfig.isM3u8Format()) {
                // For m3u8 streams, the projection uses the backup list when it has entries.
                // Otherwise it falls back to the next primary entry, and an empty list gives "".
                if (backupList.isNotEmpty()) backupList[backupIndex] else playList.getOrElse(playIndex) { "" }
            } else {
                playList.getOrElse(playIndex) { "" }
            }
            if (url.isEmpty()) {
                ToastUtil.getInstance().showToast5("资源不存在，请稍后再试")
                return@setOnClickListener
            }
            studyProjection.showSearchFragment(url, 0)
            EventLog.reportEventWithSource("e_athome_followtrain_throwscreen_click", modeCode())
        }

        // Once an error code -10000 shows up in a 10s window (or playback completes),
        // the subject completes and the player log files are uploaded.
        bufferSubject.filter(LiveStatusFilter)
            .buffer(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                val logDir = File(AppLogger.logDir)
                // listFiles returns null for a missing directory. The safe call then skips the
                // filter, and no upload task is queued.
                val playerLogs = logDir.listFiles()?.filter { it.name.contains("player_") }
                if (!playerLogs.isNullOrEmpty()) {
                    TaskExecutor.executeTask(LogUploadTask(256, 0))
                }
                // Looping is turned off whether or not logs were uploaded.
                player.setLooping(false)
            }
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe { list ->
                if (list.size > 0) {
                    bufferSubject.onComplete()
                }
            }

        // This comes last because it reads mirrorButton and the other view fields assigned above.
        bindPlayerListeners()
    }

    /**
     * All four methods are called on the thread that delivers player state events.
     * onPlayerReleased fires only after the restart that follows state code 8.
     */
    interface PlayCallback {
        fun onPlayError()
        fun onBufferingChanged(isBuffering: Boolean)
        fun onRenderStarted()
        fun onPlayerReleased()
    }
}
