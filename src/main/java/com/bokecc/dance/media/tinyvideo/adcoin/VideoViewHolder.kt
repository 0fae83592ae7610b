/*
 * Binds one short-video model into a list item that shows the video on a texture view, with its
 * cover image, author avatar and name, a progress bar and a follow button. bind registers the
 * holder on EventBus, builds a stub VideoPageView and a MediaTinyInfoHolder for the model, then
 * sizes and fills the views; recycle undoes the subscriptions, the download-service binding and
 * the EventBus registration. Surface availability and destruction on the texture view go out
 * through surfaceListener as PlaySession objects with codes 1 and 2. Playback is started and
 * paused on the shared SinglePlayer instance, and follow state lives in model.isfollow, kept in
 * step across items by EventDarenFollow posts.
 */
package com.bokecc.dance.media.tinyvideo.adcoin

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.interfacepack.SwipeTouchListener
import com.bokecc.dance.media.controller.PlayStateController
import com.bokecc.dance.media.holders.EmptyMediaInfoCallback
import com.bokecc.dance.media.holders.MediaTinyInfoHolder
import com.bokecc.dance.media.interfaces.VideoPageView
import com.bokecc.dance.media.tinyvideo.PlaySession
import com.bokecc.dance.media.tinyvideo.TextureSavedView
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHolder
import com.bokecc.dance.media.tinyvideo.VideoTextureView
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventDarenFollow
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideoViewHolder(itemView: View) : TinyVideoPlayHolder(itemView) {

    /**
     * Assigned once in init. getPlaybackState hands this same controller to callers for every
     * later bind.
     */
    lateinit var playStateView: PlayStateController
    override fun getPlaybackState(): PlayStateController = playStateView
    /**
     * Adapter position from the latest bind.
     */
    private var position = 0
    /**
     * Null until the first bind. bind replaces it for each new model and binds its download
     * service; recycle unbinds it.
     */
    var holder : MediaTinyInfoHolder? = null
    /**
     * Rebuilt by createDataSource on every bind and passed into the new MediaTinyInfoHolder.
     */
    private var pageControl: VideoPageView? = null
    override fun getPlayerControl(): VideoPageView? = pageControl
    var playableCheck: (() -> Boolean)? = null
    /**
     * Receives a PlaySession with code 1 when the texture becomes available and code 2 when the
     * texture view's destroy listener fires. Each session carries the current surface and model.
     */
    var surfaceListener: ((PlaySession) -> Unit)? = null
    /**
     * These hold the last size given to setVideoSize, after zero has been replaced by 720 or 1280.
     * setVideoRotation reuses them so it can lay out again without a new size.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * When true, onSurfaceTextureDestroyed returns false, so TextureView does not release the
     * SurfaceTexture itself.
     */
    var keepSurface = false
    var playClickListener: ((TDVideoModel) -> Unit)? = null
    /**
     * Rotation in degrees. Only 90 and 270 swap width and height in setVideoSize.
     */
    private var rotation = 0

    /**
     * Set by the single-tap toggle and cleared by showLoadingProgress.
     */
    private var paused = false
    private var loading = false
    /**
     * Taken from the item view's context, which must be an Activity. bind and createDataSource
     * also cast it to BaseActivity.
     */
    private val activity : Activity
    init{
        itemView.findViewById<VideoTextureView>(R.id.texture_view).setSurfaceTextureListener(object: TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture?,
                width: Int,
                height: Int
            ) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            }

            // Under the TextureView contract, returning false means the system does not release
            // this SurfaceTexture.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return !keepSurface
            }

            // Code 1 marks a newly available surface. model may still be null if this fires before
            // the first bind.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val session = PlaySession(1, getSurface2(), model)
                surfaceListener?.invoke(session)
            }
        })

        itemView.findViewById<VideoTextureView>(R.id.texture_view).setOnDestroyListener(object: TextureSavedView.OnDestroyListener {
            override fun onDestroy(surface: SurfaceTexture) {
                // Code 2 marks destruction. It still reads getSurface2 from the texture view.
                val session = PlaySession(2, getSurface2(), model)
                surfaceListener?.invoke(session)
            }
        })
        activity = itemView.context as Activity
        playStateView = PlayStateController(activity, itemView, object : PlayStateController.PlayStateListener {
            override fun onContinuePlay() {
            }

            // Re-requests playback of the bound model through playClickListener. It does nothing
            // before a model is bound.
            override fun onReload() {
                val model = model
                if (model != null) {
                    playClickListener?.invoke(model)
                }
            }
        })
        playStateView.setDelay(1000)
    }

    override fun hasPlayableSource(): Boolean {
        // This is true only when the texture view reports its surface ready. The safe call turns a
        // missing view into false.
        return itemView.findViewById<VideoTextureView>(R.id.texture_view)?.isSurfaceReady ?: false
    }

    /**
     * Only pauses the shared player. Views, the surface and holder stay as they are until recycle.
     */
    override fun release() {
        SinglePlayer.getInstance().pause()
    }

    fun resumePlay() {
        SinglePlayer.getInstance().start()
    }

    /**
     * Asks the texture view to release its surface. It pairs with keepSurface, which stops
     * TextureView from freeing it on destroy.
     */
    fun releaseTextureView() {
        itemView.findViewById<VideoTextureView>(R.id.texture_view).releaseSurface()
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun isPaused(): Boolean {
        return paused
    }

    /**
     * Undoes what bind set up, so a recycled item stops receiving follow events and holds no
     * download binding. The isRegistered check makes a repeated recycle harmless.
     */
    override fun recycle() {
        AppLogger.debug("TinyVideoViewHolder", "VideoViewHolder unbind:${model?.name}")
        disposables.clear()
        holder?.unbindDownloadService()
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Initialised after the init block. That order only works because init never touches it.
     */
    private val disposables = CompositeDisposable()

    override fun bind(model: TDVideoModel, position: Int) {
        // super.bind runs first. Everything after it reads the inherited model property, not the
        // parameter.
        super.bind(model, position)
        // The guard keeps a rebind without a recycle in between from registering twice, which
        // EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        this.position = position
        pageControl = createDataSource()
        holder = MediaTinyInfoHolder(model, activity as BaseActivity, pageControl)
        holder?.bindDownloadService()
        playStateView.state = -1
        bindViews()
    }

    /**
     * Only getActivity, getPlayUrl and getLogNewParam return data. getSearchLog returns null, and
     * every setter and action is a no-op.
     */
    private fun createDataSource(): VideoPageView {
        return object: VideoPageView {
            override fun getActivity(): BaseActivity {
                return this@VideoViewHolder.activity as BaseActivity
            }
            override fun getPlayUrl(): PlayUrl? {
                // Returns null when the model, playurl or sd is null. An empty sd list makes
                // get(0) throw.
                return this@VideoViewHolder.model?.playurl?.sd?.get(0)
            }

            override fun setPlayUrl(playUrl: PlayUrl?) {
            }

            override fun setVid(
                vid: String?,
                hmRn: HashMapReplaceNull<String, String>?
            ) {
            }

            override fun getSearchLog(): SearchLog? {
                return null
            }

            override fun setSearchLog(searchLog: SearchLog?) {
            }

            override fun setCommentNum(status: Int) {
            }

            override fun sendFlowerVideo(vid: String?, to_uid: String?) {
            }

            override fun refreshVideoInfo(model: TDVideoModel?) {
            }

            override fun changeDownloadTvColor(status: Int) {
            }

            override fun downloadVideo(status: Int) {
            }

            override fun loveVideo(status: Int) {
            }

            override fun collectVideo(status: Int) {
            }

            override fun shareVideo(status: Int) {
            }

            override fun changeNetType() {
            }

            override fun getVideoInfo() {
            }

            override fun getLogNewParam(): ExposureData {
                // Builds a fresh, empty ExposureData on every call.
                return  ExposureData.ExposureDataBuilder().build()
            }

            override fun setLogNewParam(exposureData: ExposureData?) {
            }

        }
    }

    /**
     * The texture view is looked up again on each call. No reference is cached.
     */
    override fun getVideoView(): VideoTextureView {
        return itemView.findViewById(R.id.texture_view)
    }

    override fun getSurface2(): Surface {
        // This surface is the one placed in every PlaySession sent to surfaceListener.
        return itemView.findViewById<VideoTextureView>(R.id.texture_view).surface
    }

    override fun setVideoRotation (rotation: Int) {
        // Lays out again with the stored size so the new rotation shows at once.
        this.rotation = rotation
        setVideoSize(videoWidth, videoHeight)
    }

    /**
     * Both arguments must be non-null, because the !! operators throw otherwise. The log line
     * prints the previous size, since it runs before the fields are updated.
     */
    override fun setVideoSize (w: Int?, h: Int?) {
        AppLogger.debug("TinyVideoViewHolder", "width${videoWidth},height${videoHeight},pic:${TextFormatUtils.addApiHost(model?.cover)}")
        videoWidth = w!!
        videoHeight = h!!
        if (videoWidth == 0) videoWidth = 720
        if (videoHeight == 0) videoHeight = 1280
        var width = videoWidth
        var height = videoHeight
        // For example, 720x1280 rotated by 90 is laid out as 1280 wide and 720 high.
        if (rotation == 90 || rotation == 270) {
            width = videoHeight
            height = videoWidth
        }

        // The screen's height-to-width ratio picks the fit. For example, 1080x1920 gives about
        // 1.78 and takes the else branch, while 1536x2048 gives about 1.33 and takes the first.
        val hw = (ScreenUtils.getScreenHeight(activity) / ScreenUtils.getScreenWidth(activity).toFloat())
        AppLogger.debug("TinyVideoViewHolder","doBindView:hw:$hw")
        // Here the video fills the screen height minus the status bar, and its width is scaled to
        // keep the aspect ratio. With a 2048 high screen, a 48 status bar and a 720x1280 video,
        // the height is 2000 and the width is 2000/1280*720 = 1125.
        if (hw < 1.5f || hw == 1.6f) {
            //非长屏
            itemView.findViewById<VideoTextureView>(R.id.texture_view).layoutParams.height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
            val h = (((ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)).toFloat() / height) * width).toInt()
            itemView.findViewById<VideoTextureView>(R.id.texture_view).layoutParams.width = h
            itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams.width = h
            itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams.height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
        } else {
            // Here the video fills the screen width, and its height keeps the aspect ratio. A 1080
            // wide screen and a 720x1280 video give 1080/720*1280 = 1920. The cover image gets the
            // same box.
            itemView.findViewById<VideoTextureView>(R.id.texture_view).layoutParams.width = ScreenUtils.getScreenWidth(activity)
            val h = ((ScreenUtils.getScreenWidth(activity) / width.toFloat()) * height).toInt()
            itemView.findViewById<VideoTextureView>(R.id.texture_view).layoutParams.height = (ScreenUtils.getScreenWidth(activity) / width.toFloat() * height).toInt()
            itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams.width = ScreenUtils.getScreenWidth(activity)
            itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams.height = h
        }
    }

    private fun bindViews() {

        AppLogger.debug("TinyVideoViewHolder", "doBindView:${model?.name}mVideoinfo?.good_total:${model?.good_total}")

        // Sizes the texture and cover from the model's dimensions before rotation is reset below.
        // Zero dimensions fall back to 720x1280.
        setVideoSize(model?.width,model?.height)

        updateProgress(0)
        rotation = 0
        // The cover stays visible until startPlayback hides it.
        itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.VISIBLE
        GlideUtils.displayUrl(TextFormatUtils.addApiHost(TextFormatUtils.fixUrl(model?.cover)),itemView.findViewById<ImageView>(R.id.iv_cover))
        GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(model?.avatar),itemView.findViewById<CircleImageView>(R.id.iv_tiny_avatar),R.drawable.default_round_head,R.drawable.default_round_head)
        // The play icon appears only after a tap has paused playback.
        itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
        itemView.findViewById<BoldTextView>(R.id.tv_tiny_name).text = model?.name

        itemView.findViewById<CircleImageView>(R.id.iv_tiny_avatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StatUtils.countEvent(activity, "sv_playpage_head_click")
                IntentUtils.openUserProfile(activity, model?.uid, "")
            }
        })
        itemView.findViewById<BoldTextView>(R.id.tv_tiny_name).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                IntentUtils.openUserProfile(activity, model?.uid, "")
            }
        })

        // The follow button is hidden only when a logged-in user is viewing their own video.
        if(!AccountUtils.isLoggedIn()) {
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).visibility = View.VISIBLE
        } else {
            if(model?.uid == AccountUtils.getUserId())
                itemView.findViewById<TextView>(R.id.tv_tiny_follow).visibility = View.GONE
            else
                itemView.findViewById<TextView>(R.id.tv_tiny_follow).visibility = View.VISIBLE
        }
        updateFollowButton()

        itemView.findViewById<TextView>(R.id.tv_tiny_follow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The callback reports the new state. It writes isfollow and broadcasts
                // EventDarenFollow, which also reaches this holder's onDarenFollow. That second
                // update repeats the same change, so it is harmless.
                holder?.toggleFollow(object : EmptyMediaInfoCallback() {
                    override fun setPlaying(followed: Boolean) {
                        updateFollowVisibility()
                        if (followed) {
                            StatUtils.countEvent(activity, "sv_playpage_follow_click")
                            model?.isfollow = "1"
                            EventBus.getDefault()
                                .post(EventDarenFollow(true, model?.uid))
                        } else {
                            model?.isfollow = "0"
                            EventBus.getDefault()
                                .post(EventDarenFollow(false, model?.uid))
                        }
                        updateFollowButton()
                    }
                })
            }
        })

        // A single tap toggles the shared player based on its current isPlaying state. paused and
        // the play icon follow the result.
        itemView.findViewById<FrameLayout>(R.id.fl_tiny_root).setOnTouchListener(
                SwipeTouchListener(
                    activity,
                    object : SwipeTouchListener.TapListener {
                        override fun onSingleTap() {
                            AppLogger.debug("TinyVideoViewHolder", "单击事件触发")
                            if (SinglePlayer.getInstance().isPlaying) {
                                setPaused(true)
                                SinglePlayer.getInstance().pause()
                                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                            } else {
                                setPaused(false)
                                SinglePlayer.getInstance().start()
                                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                            }
                        }

                        override fun onDoubleTap() {
                            // Double taps are only logged.
                            AppLogger.debug("TinyVideoViewHolder", "双击事件触发")
                        }
                    })
        )
    }

    /**
     * Clears loading and paused, shows the progress bar and re-enables swiping when the activity
     * is a BaseActivity. The parameter hides the field of the same name.
     */
    private fun showLoadingProgress(activity: Activity) {
        loading = false
        paused = false
        itemView.findViewById<ProgressBar>(R.id.pb_tiny_play).visibility = View.VISIBLE
        if (activity is BaseActivity) {
            activity.setSwipeEnable(true)
        }
    }

    /**
     * Applies the same visibility rule as bindViews, once a follow toggle finishes.
     */
    private fun updateFollowVisibility() {
        if (AccountUtils.isLoggedIn()) {
            if (model?.uid == AccountUtils.getUserId()) {
                itemView.findViewById<TextView>(R.id.tv_tiny_follow).visibility = View.GONE
                return
            }
        }
        itemView.findViewById<TextView>(R.id.tv_tiny_follow).visibility = View.VISIBLE
    }

    fun showLoading() {
        showLoadingProgress(activity)
    }

    fun updateProgress(progress: Int) {
        // bindViews calls this with 0 so that a reused item starts with an empty bar.
        itemView.findViewById<ProgressBar>(R.id.pb_tiny_play).progress = progress
    }

    override fun startPlayback() {
        // Hides the cover once playback starts. stopPlayback does nothing, so the cover is not
        // shown again until the next bind.
        if (itemView.findViewById<ImageView>(R.id.iv_cover).visibility == View.VISIBLE) {
            itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
        }
    }

    override fun stopPlayback() {
    }

    private fun updateFollowButton() {
        // Only the literal "1" counts as followed. Null or any other value shows the follow label.
        // Text colour is white either way, and only the label and background change.
        if ("1" == model?.isfollow) {
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).text = "已关注"
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).setTextColor(
                activity.getResources().getColor(R.color.white)
            )
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).setBackgroundResource(R.drawable.shape_solid_fffffff_r100)
        } else {
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).text = "+关注"
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).setTextColor(
                activity.getResources().getColor(R.color.white)
            )
            itemView.findViewById<TextView>(R.id.tv_tiny_follow).setBackgroundResource(R.drawable.shape_solid_f00f00_100)
        }
    }

    @Subscribe
    fun onDarenFollow(follow: EventDarenFollow) {
        // Every bound item whose author matches the event's uid updates, so all items by one
        // author stay in step.
        if (model?.uid == follow.mUid) {
            if (follow.mFollow) {
                model?.isfollow = "1"
            } else {
                model?.isfollow = "0"
            }
            updateFollowButton()
        }
    }

    companion object
}
