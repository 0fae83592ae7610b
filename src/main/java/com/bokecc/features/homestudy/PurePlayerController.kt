package com.bokecc.features.homestudy

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.VideoPlayable
import com.ixdatia.libijk.core.IjkVideoView

/**
 * Plays a page's videos on the app's IjkVideoView inside the page's R.id.fl_native_player and
 * reports start, pause, back and switch to the page through onEvent. The page's pause pauses
 * playback; its destruction stops it.
 */
class PurePlayerController(
    private val activity: BaseActivity,
    private val source: String,
    fullScreen: Boolean,
    private val onEvent: (PlayerEvent) -> Unit
) {

    /** Events with the playable they concern and, where playback stopped, the position in ms. */
    sealed class PlayerEvent(val playable: VideoPlayable?, val position: Long) {
        class Start(playable: VideoPlayable?) : PlayerEvent(playable, 0)
        class Pause(playable: VideoPlayable?, position: Long) : PlayerEvent(playable, position)
        class Back(playable: VideoPlayable?, position: Long) : PlayerEvent(playable, position)
        class Switch(playable: VideoPlayable?, position: Long) : PlayerEvent(playable, position)
        class UpClick(playable: VideoPlayable?) : PlayerEvent(playable, 0)
        class DownClick(playable: VideoPlayable?) : PlayerEvent(playable, 0)
    }

    private var videoView: IjkVideoView? = null
    private var playable: VideoPlayable? = null
    private var fullScreen = fullScreen
    private var projecting = false
    private var completed = false
    private var seeking = false
    private var controlsKept = false
    private var onProgress: (Long, Long) -> Unit = { _, _ -> }
    private var onControlsVisibilityChanged: (Boolean) -> Unit = {}
    private var onFullScreenChanged: (Boolean) -> Unit = {}
    private var onProjectionChanged: (Boolean) -> Unit = {}
    private var onAbLoopChanged: (Boolean) -> Unit = {}
    private val handler = Handler(Looper.getMainLooper())

    /** Reports position and duration once a second while playing; a seek counts until the next tick. */
    private val ticker = object : Runnable {
        override fun run() {
            seeking = false
            if (isPlaying()) {
                onProgress(currentPosition(), duration())
            }
            handler.postDelayed(this, 1000)
        }
    }

    fun initPlayer() {
        val view = IjkVideoView(activity)
        activity.findViewById<ViewGroup>(R.id.fl_native_player)
            .addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.setOnCompletionListener { completed = true }
        videoView = view
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> if (isPlaying()) {
                    videoView?.pause()
                    onEvent(PlayerEvent.Pause(playable, currentPosition()))
                }
                Lifecycle.Event.ON_DESTROY -> {
                    handler.removeCallbacks(ticker)
                    videoView?.stopPlayback()
                }
                else -> Unit
            }
        })
        handler.post(ticker)
    }

    /** Loads the playable (the first standard-definition url) and plays it. */
    fun play(p: VideoPlayable) {
        val old = playable
        if (old != null && old.id != p.id) {
            onEvent(PlayerEvent.Switch(old, currentPosition()))
        }
        prepare(p)
        start(true)
    }

    /** Loads the playable without playing; playback begins at its head jump time. */
    fun prepare(p: VideoPlayable) {
        playable = p
        completed = false
        val url = p.url?.sd?.firstOrNull()?.url ?: return
        videoView?.setVideoPath(url)
        if (p.headJumpTime > 0) {
            videoView?.seekTo(p.headJumpTime)
        }
    }

    /** Plays the loaded video (from the start again once completed); with play false it stays paused. */
    fun start(play: Boolean = true) {
        if (!play) {
            return
        }
        if (completed) {
            completed = false
            videoView?.seekTo(0)
        }
        videoView?.start()
        onEvent(PlayerEvent.Start(playable))
    }

    fun seekTo(position: Long) {
        seeking = true
        videoView?.seekTo(position.toInt())
    }

    /** Leaves full screen if in it (true); otherwise reports Back for the current video (false). */
    fun handleBack(): Boolean {
        if (fullScreen) {
            fullScreen = false
            onFullScreenChanged(false)
            return true
        }
        if (playable != null) {
            onEvent(PlayerEvent.Back(playable, currentPosition()))
        }
        return false
    }

    fun keepControlsVisible(keep: Boolean) {
        controlsKept = keep
    }

    fun currentPlayable(): VideoPlayable? = playable

    fun currentVideoId(): String? = playable?.id

    fun currentPosition(): Long = (videoView?.currentPosition ?: 0).toLong()

    /** The player's duration once known, else the playable's. */
    fun duration(): Long {
        val d = videoView?.duration ?: -1
        return if (d > 0) d.toLong() else playable?.duration ?: 0L
    }

    fun isPlaying(): Boolean = videoView?.isPlaying == true

    fun isCompleted(): Boolean = completed

    fun isSeeking(): Boolean = seeking

    fun isFullScreen(): Boolean = fullScreen

    fun isProjecting(): Boolean = projecting

    fun isMinimized(): Boolean = false

    fun isVideoShowing(): Boolean = playable != null && !projecting

    fun setOnProgressListener(listener: (Long, Long) -> Unit) {
        onProgress = listener
    }

    fun setOnControlsVisibilityChanged(listener: (Boolean) -> Unit) {
        onControlsVisibilityChanged = listener
    }

    fun setOnFullScreenChanged(listener: (Boolean) -> Unit) {
        onFullScreenChanged = listener
    }

    fun setOnProjectionChanged(listener: (Boolean) -> Unit) {
        onProjectionChanged = listener
    }

    fun setOnAbLoopChanged(listener: (Boolean) -> Unit) {
        onAbLoopChanged = listener
    }
}
