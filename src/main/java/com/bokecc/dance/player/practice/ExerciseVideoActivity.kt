/*
 * Plays a video from the SD play URLs passed in the intent, drawing onto a TextureView through a
 * MediaPlayerDelegate that wraps SinglePlayer.instance. Playback starts once the surface is
 * available. On mobile data a confirmation dialog must be accepted first. After an error while
 * connected, the next URL is tried after one second until the list runs out. Player state, video
 * events and network status are subscribed in onResume and disposed on pause. While the play UI is
 * active, a Choreographer frame callback refreshes the progress bars every tenth frame, and
 * handler10 hides the control bar five seconds after it is shown.
 */
package com.bokecc.dance.player.practice

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Choreographer
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

import androidx.lifecycle.Lifecycle

import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.General2Dialog
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.media.tinyvideo.player.CodedResult
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo
import com.bokecc.dance.player.delegate.MediaPlayerDelegate
import com.bokecc.sdk.mobile.exception.ErrorCode
import com.ixdatia.datasdk.model.DefinitionModel
import com.ixdatia.datasdk.model.PlayUrl

import kotlinx.android.synthetic.main.layout_exercise_player.*

class ExerciseVideoActivity : BaseActivity() {

    private val choreographer = Choreographer.getInstance()
    // The callback posts itself again on each frame, so once started it runs every frame until
    // stopPlaybackUi or onDestroy removes it. updateProgress runs only on frames 0, 10, 20 and so
    // on of the running count.
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (frameCount % 10 == 0L) {
                updateProgress()
            }
            choreographer.postFrameCallback(this)
            frameCount++
        }
    }

    // Never reset, so the every-tenth-frame count carries over across pause and play.
    private var frameCount = 0L

    private val player: MediaPlayerDelegate = MediaPlayerDelegate(SinglePlayer.instance)

    private var videoSize: VideoSizeInfo? = null

    // Passed as the extra argument when playNextUrl finds no URL left; onError does not read
    // extra.
    private val errorCode = 54321

    /**
     * 播放过程中移动网络是否可用
     */
    private var mobileDataAllowed = false

    // Kept so that showWifiDialog does not open a second dialog while one is already showing.
    private var wifiDialog: General2Dialog? = null

    private var errorDialog: General2Dialog? = null

    // Follows the visibility of bufferProgressBar; set by setBuffering and cleared when the video
    // size arrives.
    private var buffering = false

    private var videoId: String? = null
    // Captured in onPause before pausing, so onResume knows whether to restart playback.
    private var wasPlayingOnPause = false

    // True while the user drags the seek bar, so updateProgress does not move the thumb under
    // their finger.
    private var isSliding = false

    // Filled once in loadIntent. currentUrl returns an empty string when the list is empty or
    // currentIndex is past its end, and startPlayback then does nothing.
    private val playUrls = arrayListOf<PlayUrl>()
    // Mirrors whether the play UI is showing; onNetworkState uses it to decide whether to prompt
    // and pause.
    private var uiPlaying = false
    private val currentUrl: String
        get() = playUrls.getOrNull(currentIndex)?.url ?: ""

    // Never reassigned in this class, so a newly available surface always starts playback unless
    // the activity is finishing.
    private var autoPlay = true

    // Advanced only by playNextUrl and never reset, so an error on the last URL does not wrap
    // around.
    private var currentIndex = 0
    private var errorOccurred: Boolean = false
    // This handler runs the control-bar hide timers; retryHandler runs the URL retry.
    private val handler10: Handler = Handler()
    private val retryHandler: Handler = Handler()

    /** 控制控制条是否显示 */
    private var controlBarVisibility = View.GONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exercise_player)
        setSwipeEnable(false)
        setupViews()
        loadIntent()
    }

    private fun loadIntent() {
        // The safe cast yields null when the extra is missing or of another type. Only the sd list
        // is used, and if it is null nothing is ever played.
        val nativeModel = intent.getParcelableExtra("playUrl") as? DefinitionModel
        if (nativeModel != null) {
            nativeModel.sd?.let { playUrls.addAll(it) }
        }
        val pic = intent.getStringExtra("pic")
        videoId = intent.getStringExtra("vid")
        // The cover stays visible until the player reports state code 2.
        ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(pic)).placeholder(R.drawable.defaut_pic_littlevideo).error(R.drawable.defaut_pic_littlevideo).into(iv_cover)
    }

    private fun setupViews() {
        video_texture_view.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The surface is set here and set again in startPlayback, so the player has it
                // before the URL is loaded.
                if (autoPlay && !isFinishing) {
                    player.setSurface(video_texture_view.getSurface())
                    startPlayback()
                }
            }

            // Returning false tells TextureView not to release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return false
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        })
        btnPlay.setOnClickListener { togglePlayback() }
        skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener)
        // A single tap confirmed toggles the control bar, which happens only after the double-tap
        // timeout passes. A double tap toggles playback instead.
        val listener = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                toggleControlBar()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                togglePlayback()
                return true
            }
        })
        // Every touch on the root goes to the detector and is consumed, so child views under
        // fl_root get no touches through this path.
        fl_root.setOnTouchListener(GestureTouchListener(listener))
        iv_back.setOnClickListener { finish() }
    }

    // The mobile-data check comes first, so without consent no URL is loaded and only the dialog
    // appears. A surface that is not ready or an empty URL makes this return silently. A rejected
    // path shows a toast and resets the player, but does not move to the next URL.
    private fun startPlayback() {
        if (AppComponents.network.isMobile() && !mobileDataAllowed) {
            showWifiDialog()
            return
        }
        if (video_texture_view.isSurfaceReady() && currentUrl.isNotEmpty()) {
            player.setSurface(video_texture_view.getSurface())
            if (!player.setVideoPath(currentUrl)) {
                ToastUtil.getInstance().showToast5("播放地址错误")
                player.reset()
                onPlaybackFailed()
                return
            } else {
                player.start()
                startPlaybackUi()
            }
        }
    }

    // If the player is not ready, this starts the full load path; otherwise it pauses or resumes
    // the loaded video.
    private fun togglePlayback() {
        if (!player.isReady()) {
            startPlayback()
            return
        }
        if (player.isPlaying()) {
            pausePlay()
        } else {
            resumePlay()
        }
    }

    // Resets only the buttons and bars; the player itself is left as it is.
    private fun onPlaybackFailed() {
        bufferProgressBar.visibility = View.GONE
        stopPlaybackUi()
    }

    // With no connection, this shows a dialog and stops without retrying. For example, with three
    // URLs an error at index 0 schedules index 1 and an error at index 2 shows the failure toast,
    // unless the player is still playing. Exceptions from reset or posting are printed and
    // swallowed.
    fun onError(what: Int, extra: Int) {
        errorOccurred = true
        if (!AppComponents.network.isConnected()) {
            errorDialog = DialogFactory.createGeneral2Dialog(this, null, null, "", "无法播放此视频，请检查网络状态", "确定", "")
            onPlaybackFailed()
            return
        }
        try {
            player.reset()
            // While another URL remains, the next one is tried after 1000 ms. It runs on
            // retryHandler, so the control-bar timers on handler10 do not drop it.
            if (AppComponents.network.isConnected() && currentIndex + 1 < playUrls.size) {
                retryHandler.postDelayed(object : Runnable {
                    override fun run() {
                        playNextUrl(what);
                    }
                }, 1000)
            } else {
                if (player.isPlaying()) return
                ToastUtil.getInstance().showLongToast("播放失败，请重试")
                onPlaybackFailed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The bound is checked again because this runs a second after it was scheduled. When no URL
    // remains, this calls onError, which while connected ends in the failure toast.
    private fun playNextUrl(what: Int) {
        if (currentIndex + 1 < playUrls.size) {
            try {
                AppLogger.info(tag, " PlayHandler setTag")
                currentIndex++
                startPlayback()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            onError(ErrorCode.INVALID_REQUEST.Value(), errorCode)
        }
    }

    // Sets the frame and sample aspect sizes on the view, shows the duration and hides the
    // buffering spinner.
    private fun applyVideoSize(sizeInfo: VideoSizeInfo) {
        video_texture_view.setVideoSize(sizeInfo.width, sizeInfo.height)
        video_texture_view.setVideoSarSize(sizeInfo.sarNum, sizeInfo.sarDen)
        videoSize = sizeInfo
        videoDuration.text = DurationFormatter.formatDuration(player.getDuration())
        try {
            bufferProgressBar.visibility = View.GONE
            buffering = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Undoes startPlaybackUi step by step: it stops progress updates, shows the play icon and lets
    // the screen turn off.
    private fun stopPlaybackUi() {
        choreographer.removeFrameCallback(frameCallback)
        btnPlay.isSelected = false
        btnPlay.setImageResource(R.drawable.icon_play_stroke)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        uiPlaying = false
    }

    private fun startPlaybackUi() {
        choreographer.postFrameCallback(frameCallback)
        btnPlay.isSelected = true
        btnPlay.setImageResource(R.drawable.icon_pause_stroke)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        uiPlaying = true
    }


    // Does nothing unless the player is playing, so the play UI and the player state stay in step.
    fun pausePlay() {
        AppLogger.info(tag, "暂停了~")
        if (player.isPlaying()) {
            player.pauseSavingPosition()
            stopPlaybackUi()
        }
    }


    // A ready player restarts in place; otherwise the full startPlayback path runs, including the
    // mobile-data check.
    fun resumePlay() {
        if (!player.isPlaying()) {
            if (player.isReady()) {
                player.start()
                startPlaybackUi()
            } else {
                startPlayback()
            }
        }
    }

    // Ignored until the player is ready.
    fun seekTo(position: Long) {
        if (player.isReady()) {
            player.seekTo(position)
        }
    }

    // The confirm callback rechecks the network. If the network is down, it shows a toast and
    // leaves consent unset. If it is up, it records consent and resumes. The other button uses the
    // listener that does nothing.
    private fun showWifiDialog() {
        if (wifiDialog != null && wifiDialog?.isShowing == true) {
            return
        }
        wifiDialog = DialogFactory.createGeneral2DialogFromRes(this, { _, _ ->
            if (!NetWorkHelper.isNetworkAvailable(this@ExerciseVideoActivity)) {
                ToastUtil.getInstance().showToast5(getString(R.string.CommonException))
                return@createGeneral2DialogFromRes
            }
            mobileDataAllowed = true
            resumePlay()
        }, DialogClickTracker.instance, R.string.only_wifi_title, R.string.only_wifi_body, R.string.only_wifi_ok, R.string.only_wifi_cancel, true)
    }

    // The calculation uses Long values. For example, max 1000, position 30000 and duration 120000
    // give 1000 * 30000 / 120000 = 250. A duration of 0 returns early to avoid dividing by zero.
    private fun updateProgress() {
        if (!isSliding && player.isPlaying()) {
            val currentPosition = player.getCurrentPosition()
            val duration = player.getDuration()
            if (duration == 0L) return
            val progress = skbProgress.max * currentPosition / duration
            val time = DurationFormatter.formatDuration(currentPosition)
            playDuration.text = time
            skbProgress.progress = progress.toInt()
            play_buffer_progress.progress = progress.toInt()
        }
    }

    private fun disablePlayControls() {
        btnPlay.isClickable = false
        btnPlay.visibility = View.GONE
        skbProgress.isEnabled = false
    }

    // The seek bar is enabled only when the player is ready, so seeking is not offered before
    // preparation.
    private fun enablePlayControls() {
        btnPlay.isClickable = true
        btnPlay.visibility = View.VISIBLE
        skbProgress.isEnabled = player.isReady()
    }

    // Taps are ignored until the player is ready.
    private fun toggleControlBar() {
        if (!player.isReady()) {
            return
        }
        if (controlBarVisibility == View.VISIBLE) {
            touchControlBar(View.GONE)
        } else {
            touchControlBar(View.VISIBLE)
        }
    }

    // This also runs for progress set in code, so seekPosition follows playback as well as drags.
    // For example, progress 500 of max 1000 with duration 200000 gives 100000 ms.
    var onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        private var seekPosition = 0
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            seekPosition = (progress * player.getDuration() / seekBar!!.max).toInt()
            if (fromUser) {
                val time = DurationFormatter.formatDuration(seekPosition.toLong())
                playDuration.text = time
            }
            if (!NetWorkHelper.isNetworkAvailable(applicationContext)) {
                bufferProgressBar.visibility = View.GONE
                disablePlayControls()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSliding = true
            keepControllerVisibility(true)
        }

        // A drag to the very end backs off 500 ms when the position is past 3000 ms. For example,
        // 60000 on a 60000 ms video becomes 59500. This calls player.seekTo directly, without the
        // readiness check.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSliding = false
            if (seekPosition > 3000 && seekPosition >= player.getDuration()) {
                seekPosition -= 500
            }
            player.seekTo(seekPosition.toLong())
            if (!NetWorkHelper.isNetworkAvailable(applicationContext)) {
                bufferProgressBar.visibility = View.GONE
                disablePlayControls()
            }
            keepControllerVisibility(false)
        }

    }

    // Passing true clears every pending hide so the bar stays up while dragging. Passing false
    // arms a new hide 5000 ms later.
    fun keepControllerVisibility(keepVisible: Boolean) {
        if (keepVisible) {
            handler10.removeCallbacksAndMessages(null)
        } else {
            handler10.postDelayed(object : Runnable {
                override fun run() {
                    touchControlBar(View.GONE)
                }
            }, 5000)
        }
    }

    // Requesting the current state only restarts the timer: VISIBLE re-arms the 5-second hide and
    // GONE just clears it. The thin play_buffer_progress bar is shown exactly when the control bar
    // is hidden.
    fun touchControlBar(toState: Int) {
        if (toState == controlBarVisibility) {
            handler10.removeCallbacksAndMessages(null)
            if (toState == View.VISIBLE) {
                handler10.postDelayed(object : Runnable {
                    override fun run() {
                        touchControlBar(View.GONE)
                    }
                }, 5000)
            }
            return
        }
        playerBottomLayout.visibility = toState
        play_buffer_progress.visibility = if (toState == View.GONE) {
            View.VISIBLE
        } else {
            View.GONE
        }
        controlBarVisibility = toState
        handler10.removeCallbacksAndMessages(null)
        if (toState == View.VISIBLE) {
            handler10.postDelayed(object : Runnable {
                override fun run() {
                    touchControlBar(View.GONE)
                }
            }, 5000)
        }
    }

    // All three streams are disposed on ON_PAUSE, which is why onResume subscribes again each
    // time. Events emitted while paused are not delivered here.
    private fun subscribePlayerEvents() {
        player.observeState()
            .`as`(AutoDisposeUtils.autoDisposeOn(this, Lifecycle.Event.ON_PAUSE))
            .subscribe {
                onStateResult(it)
            }

        player.observeStateChanges()
            .`as`(AutoDisposeUtils.autoDisposeOn(this, Lifecycle.Event.ON_PAUSE))
            .subscribe {
                onVideoResult(it)
            }

        AppComponents.network.observeStatus()
            .`as`(AutoDisposeUtils.autoDisposeOn(this, Lifecycle.Event.ON_PAUSE))
            .subscribe {
                onNetworkState(it)
            }
    }

    // The data casts are unchecked, so a payload of another type throws. Errors are posted to
    // handler10 rather than handled inline.
    private fun onStateResult(it: CodedResult) {
        when (it.code) {
            1 -> {
                // 播放器填充好了视频数据
                onPrepared()
            }
            8 -> {
                // 播放器播放进度播完了
                onPlaybackCompleted()
            }
            4 -> {
                val (what, extra) = it.data as Pair<Int, Int>
                handler10.post {
                    onError(what, extra)
                }
            }
            3 -> {
                val buffering = it.data as Boolean
                setBuffering(buffering)
            }
            2 -> {
                iv_cover.visibility = View.GONE
                isSliding = false
            }
        }
    }

    // Only values 0 and 1 act; any other value, or null, is ignored. Value 1 goes through the same
    // mobile-data consent gate as startPlayback. A restart happens only when the player has a
    // surface but is not ready.
    private fun onNetworkState(it: Int?) {
        if (it == 0 || it == 1) {
            enablePlayControls()
        }
        if (it == 1 && !mobileDataAllowed && uiPlaying) {
            showWifiDialog()
            pausePlay()
        } else if ((it == 1 && mobileDataAllowed) || it == 0) {
            // A restart happens only when the player already has a surface and is not ready.
            if (player.isSurfaceAttached() && !player.isReady()) {
                startPlayback()
            }
        }
    }

    // Code 0 carries the size, code 1 a buffer percent and code 2 a rotation value for the view.
    private fun onVideoResult(it: CodedResult) {
        when (it.code) {
            0 -> {
                val sizeInfo = it.data as VideoSizeInfo
                applyVideoSize(sizeInfo)
            }
            1 -> {
                onBufferingUpdate(it.data as Int)
            }
            2 -> {
                val textureView = video_texture_view
                textureView.setVideoRotation((it.data as Int))
            }
        }
    }

    // Showing the control bar here also arms its 5-second auto-hide.
    private fun onPrepared() {
        Log.i(tag, "onPrepared: ")
        skbProgress.isEnabled = true
        videoDuration.text = DurationFormatter.formatDuration(player.getDuration())
        touchControlBar(View.VISIBLE)
        btnPlay.setOnClickListener {
            togglePlayback()
        }
    }

    // Calls startPlayback with the same currentUrl, so the video plays again from the start,
    // subject to the mobile-data check.
    private fun onPlaybackCompleted() {
        skbProgress.progress = 0
        startPlayback()
    }

    private fun setBuffering(buffering: Boolean) {
        if (buffering) {
            bufferProgressBar.visibility = View.VISIBLE
            this.buffering = true
        } else {
            this.buffering = false
            bufferProgressBar.visibility = View.GONE
        }
    }

    // The percent is written unchanged as the secondary progress of both bars.
    fun onBufferingUpdate(percent: Int) {
        skbProgress.secondaryProgress = percent
        play_buffer_progress.setSecondaryProgress(percent)
    }

    // The subscriptions are made before resuming so that state events from the restart are
    // received. On a first start, the surface callback starts playback instead.
    override fun onResume() {
        super.onResume()
        subscribePlayerEvents()
        if (wasPlayingOnPause) {
            video_texture_view?.let {
                if (it.isSurfaceReady()) {
                    resumePlay()
                }
            }
        }
    }

    // isPlaying is read before pausePlay changes it. pauseSavingPosition is also called when the
    // player was not playing, and a finishing activity resets the player here.
    override fun onPause() {
        super.onPause()
        wasPlayingOnPause = player.isPlaying()
        pausePlay()
        player.pauseSavingPosition()
        if (isFinishing()) {
            player.reset()
        }
    }

    // Pending frame, hide and retry callbacks are removed so that none of them runs against the
    // destroyed views.
    override fun onDestroy() {
        super.onDestroy()
        player.reset()
        video_texture_view?.release()
        choreographer.removeFrameCallback(frameCallback)
        handler10.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
    }
}
