/*
 * Drives one short-video page. It sizes a TextureView to the video's aspect ratio and overlays
 * counters, follow, like, collect, download, share, tag, goods and ad entries. Playback input from
 * taps, the control button and the seek bar goes to the shared SinglePlayer instance. bind()
 * builds a fresh VideoPageView bridge and MediaTinyInfoHolder for the model, registers with
 * EventBus, then runs bindViews(), which fills every widget from getModel() and sends the social
 * actions to the info holder, whose callbacks write the changed counts back into the model and its
 * labels. Surface changes go out through surfaceListener, progress comes in through
 * setPlayProgress(), EventBus share, flower and follow events keep counters in step for the
 * matching vid, and recycle() undoes bind's registrations.
 */
package com.bokecc.dance.media.tinyvideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.bokecc.badger.BadgeManager
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AnimationUtils2
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.interfacepack.DebouncedClickListener
import com.bokecc.dance.interfacepack.LinkClickSpan
import com.bokecc.dance.interfacepack.SwipeTouchListener
import com.bokecc.dance.interfacepack.TextClickSpan
import com.bokecc.dance.media.adapter.MediaTagAdapter
import com.bokecc.dance.media.interfaces.VideoPageView
import com.bokecc.dance.media.controller.PlayStateController
import com.bokecc.dance.media.holders.EmptyMediaInfoCallback
import com.bokecc.dance.media.holders.MediaTinyInfoHolder
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.models.ItemTypeInfoModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventClickShare
import com.bokecc.dance.models.event.EventDarenFollow
import com.bokecc.dance.models.event.EventSendMuchFlower
import com.bokecc.dance.player.PlayerShareHelper
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.video.ExposureData
import kotlinx.android.synthetic.main.item_tiny_video.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder
import java.util.HashMap

/**
 * The player is the shared SinglePlayer instance, so start, pause and seek here act on whatever
 * that instance is currently playing; this holder owns only its views, surface and counters.
 */
class TinyVideoViewHolder(view: View) : TinyVideoPlayHolder(view) {
    /**
     * Always assigned by the time this is reachable, because the second init block creates
     * playStateView during construction.
     */
    override fun getPlaybackState(): PlayStateController = playStateView

    lateinit var playStateView: PlayStateController
    /**
     * Adapter position from the last bind; the tag listener and setPlayProgress have their own
     * parameters with the same name, which shadow this field.
     */
    private var position: Int = 0
    /**
     * Rebuilt on every bind for the new model and null before the first bind, so every use goes
     * through ?. and a click before bind does nothing.
     */
    var holder: MediaTinyInfoHolder? = null
        private set
    private var tagAdapter: MediaTagAdapter? = null
    /**
     * Replaced on each bind and handed to the info holder, which calls back into it; outside code
     * reads it through getPlayerControl().
     */
    var actionListener: VideoPageView? = null
    var surfaceGuard: (() -> Boolean)? = null

    override fun getPlayerControl(): VideoPageView? = actionListener

    /**
     * Builds the bridge handed to MediaTinyInfoHolder. Most methods are empty; the others either
     * forward a report to the current holder or write a counter back into the model and its
     * TextView, so holder and view show the same numbers.
     */
    private fun createActionListener(): VideoPageView {
        return object : VideoPageView {
            override fun changeNetType() {
            }

            override fun getActivity(): BaseActivity {
                return this@TinyVideoViewHolder.activity as BaseActivity
            }

            /**
             * Only the F module is filled, from logParam, which is read on each call, so a later
             * change to logParam shows up in the next report.
             */
            override fun getLogNewParam(): ExposureData {
                return ExposureData.ExposureDataBuilder().setCPage("").setCModule("").setFModule(logParam).build()
            }

            override fun setLogNewParam(param: ExposureData?) {
            }

            override fun setVid(vid: String?, ext: HashMapReplaceNull<String, String>) {
            }

            override fun getVideoInfo() {
            }

            override fun downloadVideo(num: Int) {
                AppLogger.debug("TinyVideoViewHolder", "downloadVideo")
                holder?.reportDownload(num, "0")
            }

            /**
             * Called with 1 when the video is already liked (the unlike path) and with 0 from
             * likeVideoAction, each time before updateGoodState is sent.
             */
            override fun loveVideo(is_good: Int) {
                AppLogger.debug("TinyVideoViewHolder", "loveVideo")
                holder?.reportUnlike(is_good, "0")
            }

            /**
             * Called with 1 when the video is already collected and 0 otherwise, just before
             * toggleCollect.
             */
            override fun collectVideo(fav_num: Int) {
                AppLogger.debug("TinyVideoViewHolder", "collectVideo")
                holder?.reportUnfav(fav_num, "0")
            }

            /**
             * The model is written first, so the label and any later read of comment_total agree.
             */
            override fun setCommentNum(commentNum: Int) {
                getModel()?.comment_total = commentNum.toString()
                itemView.tv_tiny_comment.text = TextFormatUtils.formatCount(getModel()?.comment_total.toString())
            }

            override fun getPlayUrl(): PlayUrl? {
                // Returns null when the sd list exists but is empty, so get(0) is never reached on
                // an empty list; a null model or list also yields null through the safe calls;
                // otherwise the first sd entry is used.
                if (getModel()?.playurl?.sd != null && getModel()?.playurl?.sd?.isEmpty() == true) {
                    return null
                }
                return getModel()?.playurl?.sd?.get(0)
            }

            /**
             * Reached from refreshFlowerRankCount after the flower label is updated; passes the
             * event's num on to the holder.
             */
            override fun sendFlowerVideo(vid: String?, num: String?) {
                holder?.updateFlowerNum(num)
            }

            override fun shareVideo(mode: Int) {
                holder?.shareVideo("7", mode, object : EmptyMediaInfoCallback() {
                    fun onShare() {
                        AppLogger.debug("TinyVideoViewHolder", "")
                        val sunShare = TextFormatUtils.parseIntSafe(getModel()?.share_total) + 1
                        getModel()?.share_total = sunShare.toString()
                        itemView.tv_tiny_share.text =
                            TextFormatUtils.formatCount(getModel()?.share_total)
                    }
                })
            }


            override fun changeDownloadTvColor(download_total: Int) {
            }

            override fun setPlayUrl(playUrl: PlayUrl?) {
            }

            override fun refreshVideoInfo(info: TDVideoModel?) {
            }

            override fun getSearchLog(): SearchLog? {
                return null
            }

            override fun setSearchLog(model: SearchLog?) {
            }
        }
    }

    /**
     * Reads readiness from the texture view itself, so a holder whose surface is gone reports
     * false even while a model is bound.
     */
    override fun hasPlayableSource(): Boolean {
        return itemView.texture_view?.isSurfaceReady == true
    }

    /**
     * Pauses rather than releases the shared player, so another holder can resume it with start().
     */
    override fun release() {
        SinglePlayer.getInstance().pause()
    }

    /**
     * Returns the page to its idle look: controls hidden, heart animation cancelled and the share
     * pulse undone.
     */
    fun resumePlayback() {
        resetPlayUi(activity)
        hideLoveLottie()
        cancelShareAnimation()
    }

    fun startPlayer() {
        SinglePlayer.getInstance().start()
    }

    fun pausePlayer() {
        SinglePlayer.getInstance().pause()
    }

    /**
     * Stops the share pulse and clears the texture view's surface; the shared player is not
     * touched here, pausing is done by pausePlayer or release.
     */
    fun releasePlayer() {
        cancelShareAnimation()
        itemView.texture_view.clearSurface()
    }

    override fun getVideoView(): VideoTextureView = itemView.texture_view

    override fun getSurface2(): Surface? = itemView.texture_view.surface

    /**
     * Receives a PlaySession with code 1 when the texture becomes available and code 2 from the
     * view's own destroy listener, each carrying the current surface and model.
     */
    var surfaceListener: ((PlaySession) -> Unit)? = null
    /**
     * When true, onSurfaceTextureDestroyed returns false, which tells TextureView not to release
     * the SurfaceTexture, so the surface survives the view being detached.
     */
    var keepSurface = false

    /**
     * Initializers run in declaration order, so these listeners are installed before activity and
     * playStateView are assigned in the later init block; neither listener uses them.
     */
    init {
        itemView.texture_view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean = keepSurface.not()

            override fun onSurfaceTextureAvailable(surFface: SurfaceTexture?, width: Int, height: Int) {
                surfaceListener?.invoke(PlaySession(1, getSurface2(), getModel()))
            }

            override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {}

            override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {
            }
        }
        itemView.texture_view.setOnDestroyListener(object : TextureSavedView.OnDestroyListener {
            override fun onDestroy(surface: SurfaceTexture?) {
                surfaceListener?.invoke(PlaySession(2, getSurface2(), getModel()))
            }
        })
    }

    /**
     * Last size passed to setVideoSize after the zero defaults, kept so setVideoRotation can
     * re-run the sizing with a new rotation.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * fromPage, fromSource and searchKeyword are copied into the info holder inside bind, so they
     * must be set before bind to take effect; logParam is read each time a log parameter is
     * requested.
     */
    var logParam: String? = ""
    var fromPage = ""
    var fromSource = ""
    var searchKeyword = ""
    /**
     * Invoked with the current model when the play-state view asks to reload.
     */
    var tinyVideoListener: ((TDVideoModel) -> Unit)? = null
    /**
     * Degrees; only 90 and 270 swap the sides in setVideoSize.
     */
    private var rotation = 0

    /** Current control-card visibility. */
    private var controlsShown = false

    /** Set when the user paused playback with the control button. */
    var touchSeeking = false

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setPlayProgress leaves the seek
     * bar alone meanwhile so playback ticks do not move it under the finger.
     */
    var progressDragging = false

    /**
     * Stores the rotation and re-sizes with the stored width and height, so a rotation that
     * arrives after the size still takes effect.
     */
    override fun setVideoRotation(rotation: Int) {
        this.rotation = rotation
        setVideoSize(videoWidth, videoHeight)
    }

    /**
     * Fits the video to the screen. Callers must pass non-null sizes, since the !! throws on null;
     * a zero falls back to 720 by 1280. When height/width of the screen is below 1.5, or equals
     * 1.6, the view fills the height below the status bar and the width follows; otherwise it
     * fills the screen width and the height follows. Example: 1080x2340 screen gives hw about
     * 2.17, and a 720x1280 video gets ratio 1.5 and height 1920.
     */
    override fun setVideoSize(width: Int?, height: Int?) {
        AppLogger.debug("TinyVideoViewHolder", "width" + videoWidth + ",height" + videoHeight + "" + TextFormatUtils.addApiHost(getModel()?.cover))
        videoWidth = width!!
        videoHeight = height!!
        if (videoWidth == 0) videoWidth = 720
        if (videoHeight == 0) videoHeight = 1280
        // Swap the sides for rotated video.
        var w = videoWidth
        var h = videoHeight
        // Example: a 1280x720 stream with rotation 90 is laid out as w 720 and h 1280, a portrait
        // frame.
        if (rotation == 90 || rotation == 270) {
            w = videoHeight
            h = videoWidth
        }
        val hw = (ScreenUtils.getScreenHeight(activity).toFloat() / ScreenUtils.getScreenWidth(activity))
        AppLogger.debug("TinyVideoViewHolder", "doBindView:hw:$hw")
        if (hw < 1.5f || hw == 1.6f) {
            // Example: a 1080x1440 screen (hw 1.33) with a 60 px status bar gives height 1380,
            // ratio 1380/1280 = 1.078 and width 720 * 1.078 = 776, so the frame can be narrower
            // than the screen.
            itemView.texture_view.layoutParams.height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
            val ratio = (ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)).toFloat() / h
            val realWidth = (ratio * w).toInt()
            itemView.texture_view.layoutParams.width = realWidth
            // The cover gets the same box as the video so it covers exactly the frame area until
            // startPlayback hides it.
            itemView.iv_cover.layoutParams.width = realWidth
            itemView.iv_cover.layoutParams.height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
        } else {
            itemView.texture_view.layoutParams.width = ScreenUtils.getScreenWidth(activity)
            val ratio = ScreenUtils.getScreenWidth(activity).toFloat() / w
            val realHeight = (ratio * h).toInt()
            itemView.texture_view.layoutParams.height = realHeight
            itemView.iv_cover.layoutParams.width = ScreenUtils.getScreenWidth(activity)
            itemView.iv_cover.layoutParams.height = realHeight
        }
    }

    /**
     * Pushes every model field into the views and installs all listeners. It runs at the end of
     * bind, after the new holder and actionListener exist, because the handlers call them; the
     * handlers read getModel() at click time, so they always act on the model bound last.
     */
    private fun bindViews() {
        AppLogger.debug("TinyVideoViewHolder", "doBindView:" + getModel()?.name + "mVideoinfo?.good_total:" + getModel()?.good_total)
        // Reset video area dimensions
        setVideoSize(getModel()?.width, getModel()?.height)
        // Progress restarts at zero for the new model, and rotation goes back to 0 so a later
        // setVideoRotation starts from an unrotated layout.
        setPlayProgress(0)
        rotation = 0
        itemView.ll_tiny_down.visibility = View.VISIBLE
        // The cover stays visible until startPlayback hides it.
        itemView.iv_cover.visibility = View.VISIBLE
        GlideUtils.displayUrl(TextFormatUtils.addApiHost(TextFormatUtils.fixUrl(getModel()?.cover)), itemView.iv_cover)

        GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(getModel()?.avatar), itemView.iv_tiny_avatar, R.drawable.default_round_head, R.drawable.default_round_head)

        itemView.iv_play.visibility = View.GONE

        // Counts are kept as strings in the model and formatted for display; the click callbacks
        // below parse and rewrite these same fields.
        itemView.tv_tiny_love.text = TextFormatUtils.formatCount(getModel()?.good_total)
        itemView.tv_tiny_flower.text = TextFormatUtils.formatCount(getModel()?.flower_num)
        itemView.tv_tiny_comment.text = TextFormatUtils.formatCount(getModel()?.comment_total)
        itemView.tv_tiny_collect.text = TextFormatUtils.formatCount(getModel()?.fav_num)
        itemView.tv_tiny_share.text = TextFormatUtils.formatCount(getModel()?.share_total)
        itemView.tv_tiny_down.text = TextFormatUtils.formatCount(getModel()?.download_total)

        itemView.tv_tiny_name.text = getModel()?.name
        // The default share icon and its 6 dp padding are restored because stopPlayback may have
        // left the hint icon with zero padding on this reused view.
        itemView.iv_tiny_share.setImageResource(R.drawable.icon_tiny_share)
        itemView.iv_tiny_share.setPadding(CommonUtils.dpToPx(activity, 6f), CommonUtils.dpToPx(activity, 6f), CommonUtils.dpToPx(activity, 6f), CommonUtils.dpToPx(activity, 6f))
        // A non-empty title gets clickable spans: the link span opens the video owner's profile,
        // and the text span opens the uid the span carries; an empty title hides the view.
        if (!TextUtils.isEmpty(getModel()?.title)) {
            TextFormatUtils.setActiveText(
                    false,
                    activity,
                    null,
                    getModel()?.title,
                    itemView.tv_tiny_title,
                    object : LinkClickSpan.OnLinkClickListener {
                        override fun onLinkClick(v: View?, url: String?) {
                            IntentUtils.openUserProfileFrom(activity, getModel()?.uid + "", 30)
                        }
                    },
                    null,
                    object : TextClickSpan.OnSpanClickListener {
                        override fun onSpanClick(v: View, uid: String) {
                            Log.i("TinyVideoViewHolder", "onClick: ---------")
                            IntentUtils.openUserProfileFrom(activity, uid, 28)
                        }
                    }
            )
            itemView.tv_tiny_title.visibility = View.VISIBLE
        } else {
            itemView.tv_tiny_title.visibility = View.GONE
        }
        // Avatar and name both open the owner's profile; only the avatar tap is counted as a stat
        // event.
        itemView.iv_tiny_avatar.setOnClickListener {
            StatUtils.countEvent(activity, "sv_playpage_head_click")
            IntentUtils.openUserProfile(activity, getModel()?.uid, "")
        }
        itemView.tv_tiny_name.setOnClickListener {
            IntentUtils.openUserProfile(activity, getModel()?.uid, "")
        }
        // Hide the follow button on the user's own video.
        if (AccountUtils.isLoggedIn() && getModel()?.uid == AccountUtils.getUserId()) {
            itemView.tv_tiny_follow.visibility = View.GONE
        } else {
            itemView.tv_tiny_follow.visibility = View.VISIBLE
        }
        updateFollowButton()
        // Like and collect icons follow the model's "1" flags; any other value, null included,
        // shows the unselected icon.
        if ("1" == getModel()?.is_good) {
            itemView.iv_tiny_love.setImageResource(R.drawable.icon_media_like_s)
        } else {
            itemView.iv_tiny_love.setImageResource(R.drawable.icon_tiny_love)
        }
        if ("1" == getModel()?.is_newfav) {
            itemView.iv_tiny_collect.setImageResource(R.drawable.icon_media_collect_s1)
        } else {
            itemView.iv_tiny_collect.setImageResource(R.drawable.icon_tiny_collect)
        }
        if (getModel()?.tag != null && getModel()?.tag!!.size > 0) {
            itemView.ll_tiny_tag.visibility = View.VISIBLE
            itemView.tag_tiny_active.visibility = View.VISIBLE
            // Tag clicks map show_type 1 to 4 onto separate stat events, and other types send
            // none. The click then opens the tag target, using value as the id and falling back to
            // id when value is empty.
            itemView.tag_tiny_active.setItemClickListener { position ->
                AppLogger.info("", "" + position)
                val model = ItemTypeInfoModel()
                val showType = getModel()?.tag!![position]
                if (showType.show_type == 1) {
                    StatUtils.countEvent(activity, "sv_playpage_label_music_click")
                } else if (showType.show_type == 2) {
                    StatUtils.countEvent(activity, "sv_playpage_label_act_click")
                } else if (showType.show_type == 3) {
                    StatUtils.countEvent(activity, "sv_playpage_label_samescreen_click")
                } else if (showType.show_type == 4) {
                    StatUtils.countEvent(activity, "sv_playpage_label_effect_click")
                }
                model.type = showType.type.toString()
                model.activitype = ItemTypeInfoModel.ActivityType.PLAY_TAG
                model.id = if (TextUtils.isEmpty(showType.value)) showType.id else showType.value
                model.name = showType.name
                model.activity = CommonUtils.getActivity(activity)
                model.itemOnclick()
            }
            // No line limit is set, and reset() clears the previous tags before this model's
            // adapter is attached, because the holder is reused.
            itemView.tag_tiny_active.setMaxLinesCount(Int.MAX_VALUE)
            tagAdapter = MediaTagAdapter(activity, getModel()?.tag, 1)
            itemView.tag_tiny_active.reset()
            itemView.tag_tiny_active.setAdapter(tagAdapter)
        } else {
            itemView.ll_tiny_tag.visibility = View.GONE
            itemView.tag_tiny_active.visibility = View.GONE
        }
        // The follow result arrives through setPlaying. The model flag is written, then an
        // EventDarenFollow is posted so other holders for the same uid update; this holder also
        // receives it in onDarenFollow, which writes the same flag again.
        itemView.tv_tiny_follow.setOnClickListener {
            holder?.toggleFollow(object : EmptyMediaInfoCallback() {
                override fun setPlaying(is_follow: Boolean) {
                    refreshFollowState()
                    if (is_follow) {
                        StatUtils.countEvent(activity, "sv_playpage_follow_click")
                        getModel()?.isfollow = "1"
                        EventBus.getDefault().post(EventDarenFollow(true, getModel()?.uid))
                    } else {
                        getModel()?.isfollow = "0"
                        EventBus.getDefault().post(EventDarenFollow(false, getModel()?.uid))
                    }
                    updateFollowButton()
                }
            })
        }
        // Toggles like. When already liked, it reports the unlike, and on the holder's result it
        // drops the count by one clamped at 0 (good_total "0" stays 0) and clears is_good.
        // Otherwise likeVideoAction runs the like path.
        itemView.ll_tiny_love.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                super.onClick(v)
                if ("1" == getModel()?.is_good) {
                    if (actionListener != null) {
                        actionListener?.loveVideo(1)
                    }
                    holder?.updateGoodState(0, object : EmptyMediaInfoCallback() {
                        override fun showResult(result: Boolean, love: Boolean, msg: String?) {
                            itemView.iv_tiny_love.setImageResource(R.drawable.icon_tiny_love)
                            var love_num: Int = TextFormatUtils.parseIntSafe(getModel()?.good_total) - 1
                            if (love_num < 0) {
                                love_num = 0
                            }
                            getModel()?.is_good = "0"
                            getModel()?.good_total = love_num.toString()
                            itemView.tv_tiny_love.text = TextFormatUtils.formatCount(getModel()?.good_total)
                        }
                    })
                } else {
                    likeVideoAction()
                }
            }
        })
        // A single tap toggles the control card; a double tap plays the heart animation and likes.
        // A double tap on an already liked video still calls likeVideoAction, whose callback skips
        // the count when is_good is already "1".
        var tinyRoot = itemView.fl_tiny_root
        tinyRoot.setOnTouchListener(SwipeTouchListener(activity, object : SwipeTouchListener.TapListener {
            override fun onSingleTap() {
                AppLogger.debug("TinyVideoViewHolder", "单击事件触发")
                // Second tap resumes the player and restores the normal layout. The first tap only
                // shows the controls and seek bar, hides the content, and turns off the activity's
                // swipe until resetPlayUi turns it back on; it does not pause.
                if (controlsShown) {
                    SinglePlayer.getInstance().start()
                    resetPlayUi(activity)
                } else {
                    controlsShown = true
                    itemView.ll_tiny_bottom.visibility = View.GONE
                    itemView.ll_play_control.visibility = View.VISIBLE
                    itemView.skb_tiny_progress.visibility = View.VISIBLE
                    itemView.pb_tiny_play.visibility = View.GONE
                    itemView.ll_tiny_content.visibility = View.INVISIBLE
                    if (activity is BaseActivity)
                        activity.setSwipeEnable(false)
                }
            }

            override fun onDoubleTap() {
                AppLogger.debug("TinyVideoViewHolder", "双击事件触发")
                playLoveLottie()
                likeVideoAction()
            }
        }))
        // Toggles the shared player and swaps the icon: while playing it pauses and shows the play
        // icon, otherwise it starts and shows the pause icon.
        itemView.iv_play_control.setOnClickListener {
            if (SinglePlayer.getInstance().isPlaying()) {
                touchSeeking = true
                SinglePlayer.getInstance().pause()
                itemView.iv_play_control.setImageResource(R.drawable.icon_tiny_play)
            } else {
                touchSeeking = false
                SinglePlayer.getInstance().start()
                itemView.iv_play_control.setImageResource(R.drawable.icon_tiny_pause)
            }
        }
        // Flower and comment taps hand off to the info holder with an empty callback; flower
        // totals come back through the EventSendMuchFlower subscriber below.
        itemView.ll_tiny_flower.setOnClickListener {
            holder?.sendFlower(object : EmptyMediaInfoCallback() {}, 1)
        }
        // This listener is set only when the layout provides fl_tiny_comment.
        if (itemView.fl_tiny_comment != null) {
            itemView.fl_tiny_comment.setOnClickListener {
                holder?.onGoodStateChanged(object : EmptyMediaInfoCallback() {})
            }
        }
        itemView.ll_tiny_comment.setOnClickListener {
            holder?.onGoodStateChanged(object : EmptyMediaInfoCallback() {})
        }
        // Same shape as the like toggle, with results arriving through setMuted. Un-collecting
        // decrements clamped at 0; collecting increments with a floor of 1 and bounces the icon.
        // Example: fav_num "4" becomes "5" on collect; "0" stays "0" on un-collect.
        itemView.ll_tiny_collect.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                super.onClick(v)
                if ("1" == getModel()?.is_newfav) {
                    actionListener?.collectVideo(1)
                    holder?.toggleCollect(0, object : EmptyMediaInfoCallback() {
                        override fun setMuted(result: Boolean) {
                            itemView.iv_tiny_collect.setImageResource(R.drawable.icon_tiny_collect)
                            var fav_num: Int = TextFormatUtils.parseIntSafe(getModel()?.fav_num) - 1
                            if (fav_num < 0) {
                                fav_num = 0
                            }
                            getModel()?.is_newfav = "0"
                            getModel()?.fav_num = fav_num.toString()
                            itemView.tv_tiny_collect.text = TextFormatUtils.formatCount(getModel()?.fav_num.toString())
                        }
                    })
                } else {
                    actionListener?.collectVideo(0)
                    holder?.toggleCollect(1, object : EmptyMediaInfoCallback() {
                        override fun setMuted(result: Boolean) {
                            playCollectScale()
                            itemView.iv_tiny_collect.setImageResource(R.drawable.icon_media_collect_s1)
                            var fav_num: Int = TextFormatUtils.parseIntSafe(getModel()?.fav_num) + 1
                            if (fav_num < 1) fav_num = 1
                            getModel()?.is_newfav = "1"
                            getModel()?.fav_num = fav_num.toString()
                            itemView.tv_tiny_collect.text = TextFormatUtils.formatCount(getModel()?.fav_num.toString())
                        }
                    })
                }
            }
        })
        // When the holder calls play() on this callback, download_total is raised by one and
        // redrawn.
        itemView.ll_tiny_down.setOnClickListener {
            holder?.startDownload(1, object : EmptyMediaInfoCallback() {
                override fun play() {
                    super.play()
                    getModel()?.let {
                        it.download_total = ((TextFormatUtils.parseIntSafe(getModel()?.download_total) + 1).toString() + "")
                    }
                    itemView.tv_tiny_down.text = TextFormatUtils.formatCount(getModel()?.download_total)
                }
            })
        }
        // Share goes through actionListener.shareVideo with the default mode, which passes it on
        // to the holder.
        itemView.ll_tiny_share.setOnClickListener {
            actionListener?.shareVideo(PlayerShareHelper.getModeDefault())
        }
        // Close goods card.
        itemView.iv_close_card.setOnClickListener {
            // isClose is kept on the model's goods object, so showGoodsCard refuses to reopen the
            // card for this model even after a rebind.
            getModel()?.goods?.isClose = true
            resetGoodsCard()
        }
        // Each bind starts with the card hidden; only showGoodsCard opens it.
        resetGoodsCard()
        // The cart icon and the card body open the same goods page.
        itemView.iv_tiny_buy_car.setOnClickListener {
            openGoodsLink()
        }
        itemView.rl_goods_info.setOnClickListener {
            openGoodsLink()
        }
        // Relay touch events to the seek bar.
        itemView.fl_tiny_view.setOnTouchListener(object : View.OnTouchListener {
            // Touches within 200 (converted by pxToDp) above or below the seek bar's hit rect are
            // remapped onto it. y is pinned to the bar's centre, and x is made relative to its
            // left edge and clamped to 0..width. Example: left 40, width 1000, touch x 20 gives
            // -20, clamped to 0. Outside that band, or while the bar is hidden, the touch is not
            // consumed.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val seekBar = itemView.skb_tiny_progress
                if (seekBar.getVisibility() == View.VISIBLE) {
                    val rect = Rect()
                    seekBar.getHitRect(rect)
                    if (event.y >= rect.top - ScreenUtils2.pxToDp(activity, 200f) && event.y <= rect.bottom + ScreenUtils2.pxToDp(activity, 200f)) {
                        val y = (rect.top + rect.height() / 2).toFloat()
                        var x = event.x - rect.left
                        if (x < 0) {
                            x = 0f
                        } else if (x > rect.width()) {
                            x = rect.width().toFloat()
                        }
                        // A new event keeps the original times and action but carries coordinates
                        // in the bar's own frame.
                        val me = MotionEvent.obtain(event.downTime, event.eventTime, event.action, x, y, event.metaState)
                        return seekBar.onTouchEvent(me)
                    }
                    return false
                }
                return false
            }
        })
        // Maps bar progress to playback time and seeks only when the finger lifts, so one drag
        // issues one seek.
        itemView.skb_tiny_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var progress = 0
            private var durationText: String = ""
            private var lastDurationText: String = ""

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Example: max 1000, progress 250 and duration 60000 give 15000, in the duration's
                // units. The label is rewritten only when the formatted text changes.
                this.progress = progress * SinglePlayer.getInstance().getDuration().toInt() / seekBar!!.max
                durationText = DurationFormatter.formatDuration(this.progress.toLong())
                if (durationText == lastDurationText) {
                    return
                }
                lastDurationText = durationText
                itemView.tv_play_duration.text = durationText +
                        "/" + DurationFormatter.formatDuration(SinglePlayer.getInstance().getDuration().toInt().toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                AppLogger.debug("TinyVideoViewHolder", "onStartTrackingTouch")
                progressDragging = true
            }

            // Seeks to the value last computed in onProgressChanged.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                AppLogger.debug("TinyVideoViewHolder", "")
                progressDragging = false
                SinglePlayer.getInstance().seekTo(progress.toLong())
            }
        })
        // Screens 540 wide or narrower get 5 dp margins and padding, and the comment hint text is
        // replaced by an edit icon.
        if (ScreenUtils.getScreenWidth(activity) <= 540) {
            (itemView.rl_tiny_title.layoutParams as LinearLayout.LayoutParams).leftMargin = (ScreenUtils2.dpToPx(activity, 5f))
            val bottomParams = itemView.ll_tiny_bottom.layoutParams as LinearLayout.LayoutParams
            bottomParams.leftMargin = (ScreenUtils2.dpToPx(activity, 5f))
            bottomParams.rightMargin = (ScreenUtils2.dpToPx(activity, 5f))
            itemView.rl_tiny_operation.setPadding(ScreenUtils2.dpToPx(activity, 5f), ScreenUtils2.dpToPx(activity, 15f), ScreenUtils2.dpToPx(activity, 5f), ScreenUtils2.dpToPx(activity, 15f))
            itemView.tv_tiny_comment_tip.text = ""
            CommonUtils.setLeftDrawableNoPadding(itemView.tv_tiny_comment_tip, R.drawable.icon_tiny_edit, activity)
        }
        // isInAdWindow requires an empty activity_video_icon, while this entry shows only when it
        // is non-empty, so the activity entry and the ad entry are never shown for the same model
        // at once.
        bindActivityEntry()
    }

    /**
     * True when the model has both ad image and ad URL and no activity icon, the player reports a
     * duration above 1, and position falls inside the ad span. position is read as thousandths of
     * the duration, and ad times are scaled by 1000. Example: duration 60000 and position 250 give
     * 15000; start 10 and end 20 give 10000..20000, so it is inside. Both bounds are inclusive.
     */
    private fun isInAdWindow(position: Int): Boolean {
        if (!TextUtils.isEmpty(getModel()?.ad_img) && !TextUtils.isEmpty(getModel()?.ad_url)) {
            if (TextUtils.isEmpty(getModel()?.activity_video_icon)) {
                val start = (getModel()?.ad_start_time ?: 0) * 1000
                val end = (getModel()?.ad_end_time ?: 0) * 1000
                val duration = SinglePlayer.getInstance().getDuration()
                if (duration <= 1) return false
                val currentTime = duration * position / 1000
                if (start <= currentTime && end >= currentTime) return true
            }
        }
        return false
    }

    /**
     * Shows and wires the ad image. setPlayProgress calls it only while the image is not visible,
     * so the view report and image load happen once each time playback enters the window, not on
     * every tick.
     */
    private fun showAdBuyEntry() {
        if (!TextUtils.isEmpty(getModel()?.ad_img) && !TextUtils.isEmpty(getModel()?.ad_url)) {
            if (TextUtils.isEmpty(getModel()?.activity_video_icon)) {
                TdLogTracker.reportView(getModel()?.ad_url, mapOf("" to getModel()!!.vid))
                itemView.iv_auto_buy.visibility = View.VISIBLE
                EventLog.reportEventWithType("e_pay_live_ad_on_playpage_view", "2")
                ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(getModel()?.ad_img)).into(itemView.iv_auto_buy)
                itemView.iv_auto_buy.setOnClickListener {
                    EventLog.reportEventWithType("e_pay_live_ad_on_playpage_click", "2")
                    TdLogTracker.reportClick(getModel()?.ad_url, mapOf("" to getModel()!!.vid))
                    IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(activity), getModel()?.ad_url, object : HashMap<String, Any?>() {
                        init {
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
                        }
                    })
                }
            }
        }
    }

    /**
     * The click listener is set even when the icon is hidden; a GONE view receives no touches, so
     * it fires only when activity_video_icon is present.
     */
    private fun bindActivityEntry() {
        if (!TextUtils.isEmpty(getModel()?.activity_video_icon)) {
            itemView.iv_active_to_h5.visibility = View.VISIBLE
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(getModel()?.activity_video_icon)).into(itemView.iv_active_to_h5)
        } else {
            itemView.iv_active_to_h5.visibility = View.GONE
        }
        itemView.iv_active_to_h5.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                super.onClick(v)
                val model = ItemTypeInfoModel()
                model.type = getModel()?.activity_video_type
                model.activitype = ItemTypeInfoModel.ActivityType.PLAY
                model.id = getModel()?.activity_video_url
                model.name = ""
                model.activity = activity
                model.itemOnclick()
                StatUtils.countEvent(activity, "Event_TinyPlay_VideoLogo")
            }
        })
    }

    /**
     * Clears the drag, pause and controls flags, shows the bottom bar and thin progress bar, hides
     * the controls and seek bar, sets the pause icon and lets the activity swipe again.
     */
    private fun resetPlayUi(activity: Activity) {
        progressDragging = false
        touchSeeking = false
        controlsShown = false
        itemView.ll_tiny_bottom.visibility = View.VISIBLE
        itemView.ll_play_control.visibility = View.GONE
        itemView.skb_tiny_progress.visibility = View.GONE
        itemView.pb_tiny_play.visibility = View.VISIBLE
        itemView.ll_tiny_content.visibility = View.VISIBLE
        itemView.iv_play_control.setImageResource(R.drawable.icon_tiny_pause)
        if (activity is BaseActivity) activity.setSwipeEnable(true)
    }

    /**
     * Recomputes only the follow button's visibility, using the same own-video rule as bindViews.
     */
    private fun refreshFollowState() {
        val model = getModel()
        val isMine = AccountUtils.isLoggedIn() && model?.uid == AccountUtils.getUserId()
        if (isMine) {
            itemView.tv_tiny_follow.visibility = View.GONE
        } else {
            itemView.tv_tiny_follow.visibility = View.VISIBLE
        }
    }

    private fun playLoveLottie() {
        AnimationUtils2.playLove(itemView.tiny_love_lottie)
    }

    /**
     * Seven keyframes over 300 ms give two bounces on both axes, to 1.2 and then to 1.1, ending at
     * 1.
     */
    private fun playLoveScale() {
        val scaleAnim = AnimatorSet()
        val playAnim1 = ObjectAnimator.ofFloat(itemView.iv_tiny_love, View.SCALE_X, 1f, 1.2f, 1.2f, 1f, 1.1f, 1.1f, 1f).setDuration(300)
        val playAnim2 = ObjectAnimator.ofFloat(itemView.iv_tiny_love, View.SCALE_Y, 1f, 1.2f, 1.2f, 1f, 1.1f, 1.1f, 1f).setDuration(300)
        scaleAnim.playTogether(playAnim1, playAnim2)
        scaleAnim.start()
    }

    /**
     * Same two-step bounce, applied to the collect icon.
     */
    private fun playCollectScale() {
        val scaleAnim = AnimatorSet()
        val playAnim1 = ObjectAnimator.ofFloat(itemView.iv_tiny_collect, View.SCALE_X, 1f, 1.2f, 1.2f, 1f, 1.1f, 1.1f, 1f).setDuration(300)
        val playAnim2 = ObjectAnimator.ofFloat(itemView.iv_tiny_collect, View.SCALE_Y, 1f, 1.2f, 1.2f, 1f, 1.1f, 1.1f, 1f).setDuration(300)
        scaleAnim.playTogether(playAnim1, playAnim2)
        scaleAnim.start()
    }

    /**
     * Cancels the heart animation when the layout contains it.
     */
    private fun hideLoveLottie() {
        if (itemView.tiny_love_lottie != null) {
            itemView.tiny_love_lottie.cancelAnimation()
        }
    }

    /**
     * Like path shared by the like button and double tap. The icon and bounce run on every result,
     * but the count rises only if is_good is not yet "1", so repeated likes count once. Example:
     * good_total "3" becomes "4" on the first like; another double tap leaves it at 4.
     */
    private fun likeVideoAction() {
        if (actionListener != null) {
            actionListener?.loveVideo(0)
        }
        holder?.updateGoodState(1, object : EmptyMediaInfoCallback() {
            override fun showResult(result: Boolean, isGood: Boolean, msg: String?) {
                itemView.iv_tiny_love.setImageResource(R.drawable.icon_media_like_s)
                playLoveScale()
                if ("1" != getModel()?.is_good) {
                    var love_num: Int = TextFormatUtils.parseIntSafe(getModel()?.good_total) + 1
                    if (love_num < 1) {
                        love_num = 1
                    }
                    getModel()?.is_good = "1"
                    getModel()?.good_total = love_num.toString()
                    itemView.tv_tiny_love.text = TextFormatUtils.formatCount(getModel()?.good_total)
                }
            }
        })
    }

    /**
     * Called with playback progress; the same value drives the thin bar, the seek bar and the ad
     * window, and isInAdWindow reads it as thousandths of the duration.
     */
    fun setPlayProgress(position: Int) {
        itemView.pb_tiny_play.progress = position
        // Skip while the user drags the seek bar.
        if (!progressDragging) {
            itemView.skb_tiny_progress.progress = position
        }
        // Show the ad entry only inside its time window.
        if (isInAdWindow(position)) {
            if (itemView.iv_auto_buy.visibility != View.VISIBLE) showAdBuyEntry()
        } else {
            itemView.iv_auto_buy.visibility = View.GONE
        }
    }

    /**
     * Hides the cover that bindViews made visible, revealing the texture view underneath.
     */
    override fun startPlayback() {
        if (itemView.iv_cover.visibility == View.VISIBLE) {
            itemView.iv_cover.visibility = View.GONE
        }
    }

    /**
     * Opens the goods page only when hasGoodsUrl is true, then sends a click log and refreshes the
     * badge. Any exception while building or sending the log is caught and printed, so the badge
     * refresh still runs. icon_type is "1" when the cart icon is hidden, which is the case while
     * the goods card is open.
     */
    private fun openGoodsLink() {
        if (!hasGoodsUrl()) return
        val tempUrl = getModel()?.goods?.url
        IntentUtils.startWebViewWithParams(activity, tempUrl, object : HashMap<String, Any?>() {
            init {
                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
            }
        })
        try {
            val hashMapk: HashMapReplaceNull<String, Any?>? = HashMapReplaceNull()
            hashMapk?.put("", getModel()?.vid)
            hashMapk?.put("commodity_name", URLEncoder.encode(getModel()?.goods?.title, "UTF-8"))
            hashMapk?.put("type", "0")
            hashMapk?.put("daren_uid", getModel()?.uid)
            hashMapk?.put("icon_type", if (itemView.iv_tiny_buy_car.visibility == View.VISIBLE) "" else "1")
            hashMapk?.put("p_source", getModel()?.goods?.source)
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().retailersClick(hashMapk!!), null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        BadgeManager.with(activity).refresh()
    }

    /**
     * True only for a non-null goods object whose url is non-empty.
     */
    fun hasGoodsUrl(): Boolean {
        return getModel()?.goods != null && getModel()?.goods?.url?.isNotEmpty() == true
    }

    /**
     * Shows the share pulse once per model; the showShareAnim flag set here blocks repeats until
     * cancelShareAnimation clears it. The icon switches to the hint image with no padding and
     * scales between 0.8 and 1 every 500 ms, reversing without end until cancelled.
     */
    override fun stopPlayback() {
        if (getModel()?.showShareAnim == true) return
        getModel()?.let { it.showShareAnim = true }
        // Switch the share icon to the WeChat hint and pulse it.
        itemView.iv_tiny_share.setImageResource(R.drawable.icon_tiny_wxshare)
        itemView.iv_tiny_share.setPadding(0, 0, 0, 0)

        val temporarySet = AnimatorSet()
        val enlargeX = ObjectAnimator.ofFloat(itemView.iv_tiny_share, View.SCALE_X, 0.8f, 1f)
        val enlargeY = ObjectAnimator.ofFloat(itemView.iv_tiny_share, View.SCALE_Y, 0.8f, 1f)
        enlargeY.repeatCount = ObjectAnimator.INFINITE
        enlargeY.repeatMode = ObjectAnimator.REVERSE
        enlargeX.repeatCount = ObjectAnimator.INFINITE
        enlargeX.repeatMode = ObjectAnimator.REVERSE
        enlargeX.duration = 500
        enlargeY.duration = 500
        temporarySet.playTogether(enlargeX, enlargeY)

        // Kept in a field so cancelShareAnimation can stop the endless pulse.
        shareAnimator = AnimatorSet()
        shareAnimator?.playSequentially(temporarySet)
        shareAnimator?.start()
    }

    private var shareAnimator: AnimatorSet? = null

    /**
     * Acts only while the pulse runs: restores the default icon and 6 dp padding, cancels, and
     * clears showShareAnim so the pulse can show again for this model.
     */
    private fun cancelShareAnimation() {
        if (shareAnimator?.isRunning == true) {
            if (itemView.iv_tiny_share != null) {
                itemView.iv_tiny_share.setImageResource(R.drawable.icon_tiny_share)
                itemView.iv_tiny_share.setPadding(CommonUtils.dpToPx(activity, 6f),
                        CommonUtils.dpToPx(activity, 6f),
                        CommonUtils.dpToPx(activity, 6f),
                        CommonUtils.dpToPx(activity, 6f)
                )
            }
            shareAnimator?.cancel()
            shareAnimator = null
            getModel()?.showShareAnim = false
        }
    }

    /**
     * Opens the goods card unless the user closed it or it is already showing, trading the title
     * row and cart icon for the card. The !! on isClose means goods must be non-null when this is
     * called.
     */
    fun showGoodsCard() {
        if (getModel()?.goods?.isClose!!) return
        if (itemView.rl_buy_car_container.visibility == View.VISIBLE) return
        itemView.rl_buy_car_container.visibility = View.VISIBLE
        itemView.rl_goods_info.visibility = View.VISIBLE
        itemView.rl_tiny_title.visibility = View.GONE
        itemView.iv_tiny_buy_car.visibility = View.GONE
        if (getModel()?.goods != null && !TextUtils.isEmpty(getModel()?.goods?.title)) {
            itemView.tv_goods_title.text = activity.resources.getString(R.string.pre_space_txt, getModel()?.goods?.title)
        }
        if (getModel()?.goods != null && !TextUtils.isEmpty(getModel()?.goods?.image)) {
            GlideUtils.displayUrl(getModel()?.goods?.image, itemView.tv_goods_icon)
        }
        // Source 0 or 1 shows one badge drawable; any other value, null included, shows the other.
        if (getModel()?.goods?.source == 1 || (getModel()?.goods?.source == 0)) {
            itemView.iv_good_from.setImageResource(R.drawable.icon_youpin)
        } else {
            itemView.iv_good_from.setImageResource(R.drawable.icon_taobao)
        }
    }

    /**
     * Hides the card and shows the title row; the cart icon stays visible only when there is a
     * goods URL.
     */
    private fun resetGoodsCard() {
        itemView.rl_buy_car_container.visibility = View.GONE
        itemView.rl_goods_info.visibility = View.GONE
        itemView.rl_tiny_title.visibility = View.VISIBLE
        itemView.iv_tiny_buy_car.visibility = View.VISIBLE
        if (!hasGoodsUrl()) {
            itemView.iv_tiny_buy_car.visibility = View.GONE
        }
    }

    /**
     * Both states set the same text and colour and differ only in the background drawable.
     */
    private fun updateFollowButton() {
        if ("1" == getModel()?.isfollow) {
            itemView.tv_tiny_follow.text = ""
            itemView.tv_tiny_follow.setTextColor(activity.getResources().getColor(R.color.white))
            itemView.tv_tiny_follow.setBackgroundResource(R.drawable.shape_solid_fffffff_r100)
        } else {
            itemView.tv_tiny_follow.text = ""
            itemView.tv_tiny_follow.setTextColor(activity.getResources().getColor(R.color.white))
            itemView.tv_tiny_follow.setBackgroundResource(R.drawable.shape_solid_f00f00_100)
        }
    }

    /**
     * Delivered on the main thread; raises share_total by one when the event's vid, as text,
     * matches this model's vid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shareClick(item: EventClickShare) {
        val vid = item.vid
        AppLogger.debug("TinyVideoViewHolder", "" + vid + " cvid:" + getModel()?.vid)
        if (vid.toString() == getModel()?.vid) {
            val shareTotal = TextFormatUtils.parseIntSafe(getModel()?.share_total) + 1
            getModel()?.share_total = shareTotal.toString()
            itemView.tv_tiny_share.text = TextFormatUtils.formatCount(getModel()?.share_total)
        }
    }

    /**
     * For the matching vid, takes the event's count as the new flower total, then forwards num to
     * actionListener and counts the success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFlowerRankCount(flower: EventSendMuchFlower) {
        AppLogger.debug("TinyVideoViewHolder", "refreshFlowerRankCount")
        val count = flower.count
        val vid = flower.vid
        if (vid == getModel()?.vid) {
            getModel()?.flower_num = count
            itemView.tv_tiny_flower.text = TextFormatUtils.formatCount(getModel()?.flower_num)
            actionListener?.sendFlowerVideo(vid, flower.num)
            StatUtils.countEvent(activity, "sv_playpage_giveflower_success")
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. Matching is by
     * uid, so every registered holder for the same author updates, including the one that posted.
     */
    @Subscribe
    fun onDarenFollow(follow: EventDarenFollow) {
        if (getModel()?.uid == follow.mUid) {
            if (follow.mFollow) {
                getModel()?.isfollow = "1"
            } else {
                getModel()?.isfollow = "0"
            }
            updateFollowButton()
        }
    }

    /**
     * Undoes bind: disposes subscriptions, unbinds the holder's download service and unregisters
     * from EventBus, so the counters stop receiving events; the player and surface are left alone.
     */
    override fun recycle() {
        AppLogger.debug("TinyVideoViewHolder", "VideoViewHolder unbind:" + getModel()?.name)
        disposables.clear()
        holder?.unbindDownloadService()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Taken from the view's context in the init block below; the view must be inflated with an
     * Activity context, or the cast throws.
     */
    private val activity: Activity
    /**
     * Cleared in recycle.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    init {
        activity = view.context as Activity
        playStateView = PlayStateController(activity, view, object : PlayStateController.PlayStateListener {
            override fun onReload() {
                // Hands the current model to tinyVideoListener; nothing happens when no model is
                // bound.
                getModel()?.let { tinyVideoListener?.invoke(it) }
            }

            override fun onContinuePlay() {
            }

        })
        playStateView.setDelay(1000)
    }

    /**
     * Order matters. EventBus registration is guarded because a reused holder may still be
     * registered. fromPage, fromSource and searchKeyword are copied into the new info holder,
     * whose download service is bound here and unbound in recycle. bindViews runs last because its
     * listeners use holder and actionListener.
     */
    override fun bind(model: TDVideoModel, pos: Int) {
        super.bind(model, pos)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        position = pos
        actionListener = createActionListener()
        holder = MediaTinyInfoHolder(
                model,
                activity as BaseActivity,
                actionListener
        )
        holder?.setModule(fromPage)
        holder?.reportNoMp3(fromSource)
        holder?.setOid(searchKeyword)
        holder?.bindDownloadService()
        playStateView.setState(-1)
        bindViews()
    }

    companion object
}
