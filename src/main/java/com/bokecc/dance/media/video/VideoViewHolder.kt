package com.bokecc.dance.media.video

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.media.controller.PlayStateController
import com.bokecc.dance.media.events.OrientationChangeEvent
import com.bokecc.dance.media.events.SpeedModeEvent
import com.bokecc.dance.media.holders.MediaTinyInfoHolder
import com.bokecc.dance.media.interfaces.VideoPageView
import com.bokecc.dance.media.tinyvideo.PlaySession
import com.bokecc.dance.media.tinyvideo.TextureSavedView
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHolder
import com.bokecc.dance.media.tinyvideo.VideoTextureView
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.live.helper.TimerHelper
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.disposables.CompositeDisposable

/**
 * A video page of the swipe player (VideoPagerAdapter type 0): the shared SinglePlayer draws on its
 * texture view. Display mode 1 is the normal page, 2 full screen. An immersion ad may show over the
 * page; with a carousel time it is reloaded every carousel_time seconds.
 */
class VideoViewHolder(view: View) : TinyVideoPlayHolder(view) {
    private val activity = view.context as Activity
    private val textureView: VideoTextureView? = view.findViewById(R.id.texture_view)
    private val disposables = CompositeDisposable()
    private var mode = 1
    private var fullScreenCount = 0
    private var verticalEnlarge = false
    private var videoWidth = 0
    private var videoHeight = 0
    private var rotation = 0
    private var keepSurface = false
    private var adEndVisible = false
    private var playFinishShown = false
    private var lastPosition = 0L
    private var infoHolder: MediaTinyInfoHolder? = null
    private var adView: AdImageWrapper? = null
    private var adLocalModel: AdLocalModel? = null

    private var sessionListener: ((PlaySession) -> Unit)? = null
    private var shouldShowAd: (() -> Boolean)? = null
    private var modelListener: ((TDVideoModel) -> Unit)? = null
    private var fModule = ""
    private var source = ""
    private var clientModule = ""
    private var oid = ""

    private val playState = PlayStateController(activity, view, object : PlayStateController.PlayStateListener {
        override fun onReload() {
            model?.let { modelListener?.invoke(it) }
        }

        override fun onContinuePlay() {
            resumePlayback()
        }
    })

    val currentModel: TDVideoModel?
        get() = videoModel

    val displayMode: Int
        @JvmName("currentDisplayMode") get() = mode

    val isAdEndVisible: Boolean
        get() = adEndVisible

    init {
        textureView?.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                sessionListener?.invoke(PlaySession(1, getSurface2(), model))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            // Kept while the host is paused, so the page comes back with its picture.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = !keepSurface

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        })
        textureView?.setOnDestroyListener(object : TextureSavedView.OnDestroyListener {
            override fun onDestroy(surface: SurfaceTexture?) {
                sessionListener?.invoke(PlaySession(2, getSurface2(), model))
            }
        })
        playState.setDelay(1000)
    }

    fun setSearchHost(listener: ((PlaySession) -> Unit)?) { sessionListener = listener }
    fun setShouldShowAd(check: (() -> Boolean)?) { shouldShowAd = check }
    fun setVideoId(fModule: String?) { this.fModule = fModule ?: "" }
    fun setAuthor(source: String?) { this.source = source ?: "" }
    fun setTag(clientModule: String?) { this.clientModule = clientModule ?: "" }
    fun setSource(oid: String?) { this.oid = oid ?: "" }
    fun setModelListener(listener: ((TDVideoModel) -> Unit)?) { modelListener = listener }
    fun setKeepSurface(keep: Boolean) { keepSurface = keep }

    fun getDisplayMode(): Int = mode
    fun isFullScreen(): Boolean = mode == 2
    fun getDetailHolder(): MediaTinyInfoHolder? = infoHolder
    fun getAdView(): AdImageWrapper? = adView
    // On mobile data (state 2) the page waits for the user's go instead of playing on by itself.
    fun isAutoPlay(): Boolean = playState.state == 2
    fun isPlayFinishShown(): Boolean = playFinishShown

    /** 1 when the last full screen turned the video sideways, 2 when it enlarged it upright. */
    fun getSpeedMode(): Int = if (verticalEnlarge) 2 else 1

    override fun bind(model: TDVideoModel, position: Int) {
        super.bind(model, position)
        infoHolder = MediaTinyInfoHolder(model, activity as BaseActivity, pageView).apply {
            reportNoMp3(source)
            setModule(clientModule)
            setOid(oid)
        }
        playState.state = -1
        bindView()
    }

    override fun recycle() {
        clearDisposables()
        adLocalModel = null
    }

    fun bindView() {
        adEndVisible = false
        playFinishShown = false
        lastPosition = 0
        itemView.findViewById<View>(R.id.td_ad_root_container)?.visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.iv_immersion_ad_close)?.apply {
            visibility = View.GONE
            setOnClickListener(AdCloseClickListener(this@VideoViewHolder))
        }
        videoWidth = model?.width ?: 0
        videoHeight = model?.height ?: 0
        setTextureViewLayoutParam()
        setPlayIcons()
    }

    fun clearDisposables() {
        disposables.clear()
    }

    override fun hasPlayableSource(): Boolean = textureView?.isSurfaceReady == true

    override fun getPlaybackState(): PlayStateController = playState

    override fun getSurface2(): Surface? = textureView?.surface

    override fun getVideoView(): VideoTextureView? = textureView

    override fun getPlayerControl(): VideoPageView? = pageView

    override fun setVideoSize(videoWidth: Int?, videoHeight: Int?) {
        this.videoWidth = videoWidth ?: 0
        this.videoHeight = videoHeight ?: 0
        setTextureViewLayoutParam()
    }

    override fun setVideoRotation(rotationDegree: Int) {
        rotation = rotationDegree
        setTextureViewLayoutParam()
    }

    /**
     * Full screen fills the screen. The normal page fills the screen width at the video's ratio
     * (width and height swapped at 90 and 270 degrees), e.g. 1280x720 on a 1080 wide screen gives
     * 1080x607; an unknown size fills the page.
     */
    fun setTextureViewLayoutParam() {
        val view = textureView ?: return
        val params = view.layoutParams ?: return
        var w = videoWidth
        var h = videoHeight
        if (rotation == 90 || rotation == 270) {
            w = videoHeight
            h = videoWidth
        }
        if (mode == 2 || w <= 0 || h <= 0) {
            params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            val screenWidth = ScreenUtils.getScreenWidth(activity)
            params.width = screenWidth
            params.height = (screenWidth.toFloat() / w * h).toInt()
        }
        view.layoutParams = params
    }

    /** Gives the texture view the size the caller asks for (the full screen in display mode 1). */
    fun setTextureViewLayoutParam(width: Int, height: Int) {
        val view = textureView ?: return
        val params = view.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    /** Progress starts: the loading overlay goes and the controls show pause. */
    override fun startPlayback() {
        playState.state = -1
        setPlayIcons()
    }

    /** Closes the immersion ad and stops its carousel. */
    override fun stopPlayback() {
        disposables.clear()
        itemView.findViewById<View>(R.id.td_ad_root_container)?.visibility = View.GONE
        itemView.findViewById<View>(R.id.iv_immersion_ad_close)?.visibility = View.GONE
    }

    /** The page goes for good: its surface is released and its timers stopped. */
    fun stopPlayback2() {
        clearDisposables()
        textureView?.releaseSurface()
    }

    /** Pauses the shared player; it stays alive for the next page. */
    override fun release() {
        SinglePlayer.getInstance().pause()
        setPlayIcons()
    }

    fun resumePlayback() {
        playState.state = -1
        SinglePlayer.getInstance().start()
        setPlayIcons()
    }

    fun onHostPause() {
        disposables.clear()
    }

    fun onHostResume() {
        if (itemView.findViewById<View>(R.id.td_ad_root_container)?.visibility == View.VISIBLE) {
            startCarousel()
        }
    }

    fun updateProgress(position: Long) {
        // The shared player reports completion by its position reaching the duration.
        val duration = SinglePlayer.getInstance().getDuration()
        playFinishShown = duration > 0 && position >= duration
        lastPosition = position
    }

    fun resetLikeState() {
        playFinishShown = false
        adEndVisible = false
    }

    /** A newly selected page starts with no end ad shown. */
    fun loadVideoEndAd() {
        adEndVisible = false
    }

    fun setPlayIcons() {
        val playing = SinglePlayer.getInstance().isPlaying()
        itemView.findViewById<ImageView>(R.id.iv_play_control)
            ?.setImageResource(if (playing) R.drawable.icon_tiny_pause else R.drawable.icon_tiny_play)
        itemView.findViewById<ImageView>(R.id.iv_video_play)
            ?.setImageResource(if (playing) R.drawable.icon_pause else R.drawable.icon_play)
        itemView.findViewById<ImageView>(R.id.iv_video_daping_play)
            ?.setImageResource(if (playing) R.drawable.icon_daping_pause else R.drawable.icon_daping_play)
    }

    fun hideBottomControls() {
        itemView.findViewById<View>(R.id.iv_play_control)?.visibility = View.GONE
        itemView.findViewById<View>(R.id.iv_video_play)?.visibility = View.GONE
    }

    fun hidePortraitControls() {
        itemView.findViewById<View>(R.id.iv_tiny_back)?.visibility = View.GONE
        itemView.findViewById<View>(R.id.iv_video_daping_play)?.visibility = View.GONE
    }

    /**
     * A landscape video turns the screen sideways; a portrait one is enlarged upright. Each entry is
     * counted and posted as an OrientationChangeEvent.
     */
    fun enterFullScreen() {
        mode = 2
        fullScreenCount++
        verticalEnlarge = if (rotation == 90 || rotation == 270) videoHeight in 1 until videoWidth
            else videoWidth in 1 until videoHeight
        if (!verticalEnlarge) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        hidePortraitControls()
        itemView.findViewById<View>(R.id.iv_video_daping_play)?.visibility = View.VISIBLE
        setTextureViewLayoutParam()
        RxBus.getInstance().post(OrientationChangeEvent(fullScreenCount, verticalEnlarge))
    }

    /** Back to the normal page; the time spent in full screen is logged through a SpeedModeEvent. */
    fun restoreNormalScreen() {
        RxBus.getInstance().post(SpeedModeEvent(getSpeedMode()))
        mode = 1
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        itemView.findViewById<View>(R.id.iv_tiny_back)?.visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.iv_play_control)?.visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.iv_video_play)?.visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.iv_video_daping_play)?.visibility = View.GONE
        setTextureViewLayoutParam()
    }

    fun logImmersionEvent(event: String, runTime: Long, nth: Int, verticalEnlarge: Boolean, fModule: String?) {
        AppComponents.log.logKeyValues(event, "vid", model?.vid, "play_time", runTime / 1000, "nth", nth,
            "vertical", if (verticalEnlarge) 1 else 0, "f_module", fModule)
    }

    fun logFullScreenTime(runTime: Long, speedMode: Int) {
        AppComponents.log.logKeyValues("e_main_link_full_screen_time", "vid", model?.vid,
            "play_time", runTime / 1000, "type", speedMode, "f_module", fModule)
    }

    /** Loads the video's immersion ad, unless the page says no ad is to show now. */
    fun loadAdView(immediate: Boolean) {
        val model = model ?: return
        if (model.ad == null || shouldShowAd?.invoke() == false) return
        if (adView == null) adView = AdImageWrapper(activity, null)
        FeedAdLoader(activity, model).loadAd(AdLoadCallback(model, this, immediate))
    }

    /** Stops a running carousel before an ad is bound anew. */
    fun resetPlayback() {
        disposables.clear()
    }

    fun bindAd(model: TDVideoModel, adLocalModel: AdLocalModel?) {
        this.adLocalModel = adLocalModel
        itemView.findViewById<View>(R.id.td_ad_root_container)?.visibility = View.VISIBLE
    }

    /** Every carousel_time seconds the next ad of the wheel is loaded (CarouselTimerListener). */
    fun startCarousel() {
        val model = model ?: return
        if (model.carousel_time <= 0) return
        val size = model.ad?.third_params?.size ?: 1
        TimerHelper.startInterval(activity, model.carousel_time * 1000L, CarouselTimerListener(size, this))
            ?.let { disposables.add(it) }
    }

    /** The close button hides while the next ad comes in; AdLoadCallback shows it again. */
    fun updateLayout(index: Int, size: Int) {
        itemView.findViewById<View>(R.id.iv_immersion_ad_close)?.visibility = View.GONE
    }

    /** Starts the animation on the ad container and returns it. */
    fun loadAnimation(resId: Int): Animation {
        val animation = AnimationUtils.loadAnimation(activity, resId)
        itemView.findViewById<View>(R.id.td_ad_root_container)?.startAnimation(animation)
        return animation
    }

    /** What the page's presenter reads: the activity, the first SD play URL and the log params. */
    private val pageView: VideoPageView = object : VideoPageView {
        override fun getActivity(): BaseActivity = this@VideoViewHolder.activity as BaseActivity
        override fun getLogNewParam(): ExposureData = ExposureData.ExposureDataBuilder()
            .setFModule(fModule).setSource(source).setClientModule(clientModule).build()
        override fun setLogNewParam(exposureData: ExposureData?) {}
        override fun getSearchLog(): SearchLog? = null
        override fun setSearchLog(searchLog: SearchLog?) {}
        override fun setVid(vid: String?, params: HashMapReplaceNull<String, String>?) {}
        override fun getVideoInfo() {}
        override fun changeNetType() {}
        override fun changeDownloadTvColor(value: Int) {}
        override fun refreshVideoInfo(model: TDVideoModel?) {}
        override fun downloadVideo(fromType: Int) {}
        override fun collectVideo(type: Int) {}
        override fun shareVideo(fromType: Int) {}
        override fun loveVideo(type: Int) {}
        override fun sendFlowerVideo(giftname: String?, is_multi: String?) {}
        override fun setCommentNum(num: Int) {}
        override fun setPlayUrl(playUrl: PlayUrl?) {}
        override fun getPlayUrl(): PlayUrl? = model?.playurl?.sd?.firstOrNull()
    }
}
