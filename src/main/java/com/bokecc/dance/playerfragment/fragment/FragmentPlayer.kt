/*
 * Hosts an IJK video view wrapped by PlayerWrapper and builds playback controls around it.
 * onViewCreated reads the arguments, creates the player and its listeners, and sets the path. When
 * not in local playback it then installs the cover, the progress controller, the gesture
 * controller and the click handlers, and otherwise hides them. autoPlay and orientationIconHidden
 * are read only in onViewCreated, so their setters must run before the view exists. onPause stores
 * the position, onResume seeks back or restarts, and onDestroyView releases the player and nulls
 * it.
 */
package com.bokecc.dance.playerfragment.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel
import com.bokecc.dance.playerfragment.controls.FullscreenToggler
import com.bokecc.dance.playerfragment.controls.PlayStatReporter
import com.bokecc.dance.playerfragment.controls.PlayerGestureController
import com.bokecc.dance.playerfragment.controls.ProgressController
import com.bokecc.dance.playerfragment.controls.player.PlayerWrapper
import com.bokecc.dance.playerfragment.interfaces.PlayEventListener
import com.bokecc.dance.playerfragment.interfaces.SeekMode
import com.ixdatia.libijk.core.IjkVideoView
import tv.danmaku.ijk.media.player.IMediaPlayer

class FragmentPlayer : BaseFragment() {
    private var videoUrl: String? = null
    private var coverUrl: String? = null
    private var autoPlay = false
    /**
     * Position saved by pausePlayback and used again by onResume.
     */
    private var playPosition = 0
    private var orientationIconHidden = false
    private var orientationHelper: FullscreenToggler? = null
    private var progressController: ProgressController? = null
    private var gestureHelper: PlayerGestureController? = null
    private var videoPlayer: PlayerWrapper? = null
    /**
     * Becomes true once a reported frame is taller than it is wide, and is never reset to false.
     */
    private var landscape = false
    private var clickListener: ControlClickListener? = null
    private var title: String? = null
    private var eventListener: PlayEventListener? = null
    private var recordTracker: PlayStatReporter? = null
    /**
     * Nullable only because it is read with arguments?; getBoolean returns false for a missing
     * key, so the !! at its use holds.
     */
    private var maxView: Boolean? = false
    private var displayMode = 1
    private var localPlayback = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(
            R.layout.fragment_player, null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments go first so the title is in place before the player is wired up, and both
        // steps need the view that exists at this point.
        readArguments()
        initVideoPlayer()
        // An empty URL leaves the player without a path until setVideoUrl supplies one.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer!!.setVideoPath(videoUrl)
        }
        if (!localPlayback) {
            loadCover(coverUrl)
            initProgressController()
            resetDurationText()
            initGestureHelper()
            initClickListeners()
        } else {
            hideControls()
        }
        if (autoPlay) {
            startPlayback()
        }
        if (orientationIconHidden) {
            requireView().findViewById<ImageView>(R.id.mIvScreenOrientation).visibility =
                View.GONE
        }
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
    }

    private fun readArguments() {
        if (arguments != null) {
            title = arguments?.getString("title")
            maxView = arguments?.getBoolean("maxview")
        }
        // When there are no arguments this sets the title view to the current title, which starts
        // as null and shows as empty.
        view?.findViewById<TextView>(R.id.tvVideoTitle)?.text = this.title
    }

    private fun initVideoPlayer() {
        // IJKVideoView 视频画面的布局容器
        videoPlayer = PlayerWrapper(
            requireView().findViewById<IjkVideoView>(R.id.mVideoView),
            object : PlayerWrapper.PlayerCallback {
                // Player-side requests to play go through startPlayback, so they get the same
                // network check and icon changes.
                override fun onPlaybackEvent() {
                    startPlayback()
                }
            })
        // Every size report builds a new FullscreenToggler, so the orientation button only works
        // after the first report.
        videoPlayer!!.setVideoSizeListener(IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sar_num, sar_den ->
            if (height > width) {
                landscape = true
            }
            // 显示全屏和小窗之间切换全屏,小窗模式的按钮
            initOrientationHelper()
        })
        videoPlayer!!.setAspectRatio(displayMode)
        // 缓存进度，缓存过的部分有一条亮色的跟随进度带
        videoPlayer!!.setBufferingListener(IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
            if (!isAdded || activity == null) {
                return@OnBufferingUpdateListener
            }
            progressController?.onBufferingUpdate(mp, percent)
            // The percent is written as it is, so 40 fills the secondary bar to 40 when its max is
            // 100.
            requireView().findViewById<SeekBar>(R.id.mSeekBar)
                .secondaryProgress = percent
        })
        // 准备就绪的监听
        videoPlayer!!.setPreparedListener(IMediaPlayer.OnPreparedListener {
            // 视频准备完成
            requireView().findViewById<TextView>(R.id.mVideoDuration)
                .text = DurationFormatter.formatDuration(
                videoPlayer!!.getDuration().toLong()
            )
            // The cover stays up for a second after prepare to cover the first frame.
            if (view?.findViewById<View>(R.id.mIvVideoCover) != null) {
                // 延迟一秒隐藏预览图
                requireView().findViewById<View>(R.id.mIvVideoCover).postDelayed({
                    // Checked again inside the delayed task because the view may be destroyed
                    // during that second, and requireView would then throw.
                    if (view?.findViewById<View>(R.id.mIvVideoCover) != null) {
                        requireView().findViewById<ImageView>(R.id.mIvVideoCover)
                            .visibility = View.GONE
                    }
                }, 1000)
            }
            eventListener?.onPrepared()
        })
        // The cover is sized to 16:9 of the screen width, for example 1080 wide gives 1080 * 9 /
        // 16 = 607.5, truncated to 607.
        val screenW = ScreenUtils.getScreenWidth(activity)
        requireView().findViewById<ImageView>(R.id.mIvVideoCover).layoutParams =
            RelativeLayout.LayoutParams(
                screenW,
                (screenW * 1f * 9 / 16).toInt()
            )
        // A listener makes the cover clickable, so touches on it are consumed and do not reach the
        // views beneath.
        requireView().findViewById<ImageView>(R.id.mIvVideoCover)
            .setOnClickListener(ClickTrackingListener)
        // null
        videoPlayer!!.setReporter(recordTracker)
        // Outside local playback only the centre play icon is restored and the event listener is
        // not called here. The progress controller's completion path notifies it instead.
        videoPlayer!!.setCompletionListener(IMediaPlayer.OnCompletionListener {
            if (!isLocalPlayback()) {
                requireView().findViewById<ImageView>(R.id.mIvPlayCenterScreen)
                    .visibility = View.VISIBLE
            } else {
                eventListener?.onComplete()
            }
        })
    }

    /**
     * The controller keeps the elapsed-time text, the seek bar and the thin progress bar in step
     * with the player. Its completion callback reports, resets the icons and forwards to
     * eventListener.
     */
    private fun initProgressController() {
        progressController =
            ProgressController(videoPlayer)
        progressController?.bindTimeView(requireView().findViewById<TextView>(R.id.mPlayDuration))
        progressController?.addProgressBar(requireView().findViewById<SeekBar>(R.id.mSeekBar))
            ?.addProgressBar(requireView().findViewById<ProgressBar>(R.id.mProgressbar))
        progressController?.setListener(object : PlayEventListener {
            override fun onComplete() {
                if (recordTracker != null) {
                    recordTracker?.reportComplete(playSpeedModel)
                }
                showPlayIcon()
                if (eventListener != null) {
                    eventListener?.onComplete()
                }
            }

            override fun onPrepared() {}
        })
    }

    /**
     * Called from the video-size listener, not from onViewCreated, with the toggler acting on the
     * whole video container.
     */
    private fun initOrientationHelper() {
        orientationHelper = FullscreenToggler(
            activity, requireView().findViewById<ImageView>(R.id.mIvScreenOrientation),
            requireView().findViewById<RelativeLayout>(R.id.mVideoContainer)
        )
        // Leaves fullscreen only when the fragment was not created with maxView and no
        // portrait-shaped frame has been seen.
        if (!maxView!! && !landscape) {
            orientationHelper?.exitFullscreen()
        }
    }

    /**
     * Gesture hints show in the tip text, touches are taken from the control bar, and swipe
     * progress is drawn on the thin progress bar.
     */
    private fun initGestureHelper() {
        gestureHelper = PlayerGestureController(activity, videoPlayer)
        gestureHelper?.bindTipView(requireView().findViewById<TextView>(R.id.mTvGestureHandleInfo))
            ?.bindTouchView(requireView().findViewById<LinearLayout>(R.id.mControlBarContainer))
            ?.bindSwipeView(requireView().findViewById<ProgressBar>(R.id.mProgressbar))
    }

    /**
     * One listener serves both play buttons and dispatches on the view id.
     */
    private fun initClickListeners() {
        clickListener = ControlClickListener()
        requireView().findViewById<ImageView>(R.id.mIvPlayCenterScreen)
            .setOnClickListener(clickListener)
        requireView().findViewById<ImageView>(R.id.mIvPlayLeftBottom)
            .setOnClickListener(clickListener)
    }

    /**
     * Both time labels show zero until the prepared listener fills in the real duration.
     */
    private fun resetDurationText() {
        requireView().findViewById<TextView>(R.id.mPlayDuration)
            .text = DurationFormatter.formatDuration(0)
        requireView().findViewById<TextView>(R.id.mVideoDuration)
            .text = DurationFormatter.formatDuration(0)
    }

    /**
     * Before the view exists the player is null, so the URL is only stored and applied in
     * onViewCreated. After that it takes effect at once.
     */
    fun setVideoUrl(videoUrl: String?) {
        this.videoUrl = videoUrl
        videoPlayer?.setVideoPath(this.videoUrl)
    }

    private fun showPlayIcon() {
        requireView().findViewById<ImageView>(R.id.mIvPlayLeftBottom)
            .setImageResource(R.drawable.icon_play)
        requireView().findViewById<ImageView>(R.id.mIvPlayCenterScreen)
            .visibility = View.VISIBLE
    }

    /**
     * Uses the player with !!, so this throws once releasePlayer has run.
     */
    fun pausePlayback() {
        videoPlayer!!.pause()
        playPosition = videoPlayer!!.getCurrentPosition()
        if (!localPlayback) {
            showPlayIcon()
        }
    }

    /**
     * Playback only starts when a network is reported available. Otherwise a toast is shown and
     * the icons are left as they are.
     */
    fun startPlayback() {
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            videoPlayer!!.start()
            gestureHelper?.release()
            requireView().findViewById<ImageView>(R.id.mIvPlayLeftBottom)
                .setImageResource(R.drawable.icon_pause)
            requireView().findViewById<ImageView>(R.id.mIvPlayCenterScreen)
                .visibility = View.GONE
        } else {
            ToastUtil.getInstance().showToast5("当前网络不可用")
        }
    }

    fun seekTo(playPosition: Int) {
        videoPlayer!!.seekTo(playPosition, SeekMode.SLIDE_SCREEN)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume playPosition is 0, so this seeks to 0. After a pause it seeks to the
        // stored position, unless local playback restarts directly.
        if (playPosition > 0 && localPlayback) {
            videoPlayer?.start()
        } else {
            seekTo(playPosition)
        }
        gestureHelper?.release()
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    /**
     * Progress updates are stopped first, while the player still exists, and then both references
     * are dropped.
     */
    fun releasePlayer() {
        progressController?.stopUpdates()
        progressController = null
        videoPlayer?.stopAndRelease()
        videoPlayer = null
    }

    /**
     * The URL is passed through addApiHost before loading, with a placeholder until the image
     * arrives. An empty URL leaves the cover untouched.
     */
    private fun loadCover(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            GlideUtils.displayUrlWithPlaceholder(
                TextFormatUtils.addApiHost(url), requireView().findViewById<ImageView>(
                    R.id.mIvVideoCover
                ), R.drawable.defaut_pic
            )
            requireView().findViewById<ImageView>(R.id.mIvVideoCover).visibility = View.VISIBLE
        }
    }

    fun isLocalPlayback(): Boolean {
        return localPlayback
    }

    /**
     * 隐藏控制栏、进度条和封面
     */
    private fun hideControls() {
        requireView().findViewById<LinearLayout>(R.id.mControlBarContainer).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.mProgressbar).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.mIvVideoCover).visibility = View.GONE
    }

    /**
     * Only read in onViewCreated, so later calls have no effect on the current view.
     */
    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setEventListener(eventListener: PlayEventListener?) {
        this.eventListener = eventListener
    }

    /**
     * The icon is hidden in onViewCreated, so this must be called before the view is created.
     */
    fun hideOrientationIcon() {
        orientationIconHidden = true
    }

    /**
     * Builds a new model on each read and throws once the player is released.
     */
    val playSpeedModel: VideoPlaySpeedModel
        get() = videoPlayer!!.buildSpeedModel()

    private inner class ControlClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.mIvPlayCenterScreen -> startPlayback()
                // Toggles between pause and play. A pause made here is also reported with the
                // current speed model when a tracker is set.
                R.id.mIvPlayLeftBottom -> if (videoPlayer!!.isPlaying()) {
                    pausePlayback()
                    if (recordTracker != null) {
                        recordTracker?.reportPause(
                            videoPlayer?.buildSpeedModel()
                        )
                    }
                } else {
                    startPlayback()
                }
            }
        }
    }

    // 拦截封面点击，不做处理
    private object ClickTrackingListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    companion object {
        /**
         * The keys stored here are the ones readArguments reads back.
         */
        fun newInstance(title: String?, maxView: Boolean): FragmentPlayer {
            val fragment =
                FragmentPlayer()
            val args = Bundle()
            args.putString("title", title)
            args.putBoolean("maxview", maxView)
            fragment.arguments = args
            return fragment
        }
    }
}
