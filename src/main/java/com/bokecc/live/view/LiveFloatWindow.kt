/*
 * Shows a draggable, muted preview of an anchor's live stream in a floating view, and a tap on it
 * opens the full live page. initData asks the activity-scoped view model for the anchor's info. A
 * matching result makes the view visible but transparent and starts the player, and the view turns
 * opaque once the player is prepared. Completion, errors, the close button, a tap, onPause and a
 * stalled-buffer timeout each hide the view and call onDestroy, which releases the player and
 * clears pending messages. onMeasure and the navigation-bar listener compute the bounds that
 * onTouchEvent clamps drags to and snaps against.
 */
package com.bokecc.live.view

import android.app.Activity
import android.content.Context
import android.database.ContentObserver
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.vm.CommonLiveViewModel
import kotlinx.android.synthetic.main.layout_live_float_window.view.*
import tv.danmaku.ijk.media.player.IMediaPlayer

class LiveFloatWindow @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val TAG = "LiveFloatWindow"
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Gap kept between the window and each screen edge, so both usable spans below are reduced by
     * twice this value.
     */
    private val margin = context.resources.getDimension(R.dimen.live_float_window_margin).toInt()
    /**
     * Usable span inside the margins; a drag may move the right or bottom edge only as far as
     * maxWidth + margin or maxHeight + margin.
     */
    private var maxWidth = 0
    private var maxHeight = 0
    private var isShowStatusBar = true
    private var isShowNaviBar = ScreenUtils.hasNavigationBar(context)
    private var mAnchorId = ""
    private var fromeType = ""
    private var mLastPointX = 0.toFloat()
    private var mLastPointY = 0.toFloat()
    private var isMove = false
    /**
     * Last playback position seen by the buffering listener; 0 means not yet known, and in that
     * state no stall timeout is armed.
     */
    private var currentPosition = 0L
    private val mHandler = PlayerHandler()
    private val viewModel: CommonLiveViewModel by lazy {
        // The cast requires the host to be a FragmentActivity, and the model is scoped to that
        // activity rather than to this view.
        ViewModelProviders.of(context as FragmentActivity)[CommonLiveViewModel::class.java]
    }
    private var mNavigationBarObserver: ContentObserver? = null

    inner class PlayerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // obj holds the position recorded when the stall was detected; if playback has moved
            // since then the values differ and the message is ignored.
            val position = msg.obj as Long
            if (position == currentPosition && visibility == View.VISIBLE) {
                visibility = View.GONE
                onDestroy()
            }
        }
    }

    companion object {
        const val FROM_SPACE = "space"
    }

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_live_float_window, this)

        // Only a multi-action entry that is live (status 1) and has at least one play URL passes,
        // which is what makes the !! on the first play URL below hold.
        viewModel.liveSimpleSource.observe()
                .filter { liveSimpleEntity -> liveSimpleEntity.isMultiAction && liveSimpleEntity.data?.live_status == 1 && liveSimpleEntity.data?.source?.plays?.isNotEmpty() == true }
                .subscribe { liveSimpleEntity ->
                    visibility = View.VISIBLE
                    // Transparent but visible, so the player can lay out and prepare before the
                    // prepared listener sets alpha back to 1.
                    alpha = 0f
                    initPlayer(liveSimpleEntity.data?.source?.plays!![0])
                    when (fromeType) {
                        FROM_SPACE -> EventLog.reportEventWithValue("e_mypage_live_window_view", mAnchorId)
                    }
                }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            visibility = View.GONE
            onDestroy()
        }

        // 监听虚拟导航键
        ScreenUtils.addNavBarChangeListener(context as Activity) {
            // A difference of 0 is taken to mean the navigation bar is showing, and the vertical
            // bound is recomputed from that.
            setMaxHeight(it)
        }
    }

    /**
     * 初始化
     */
    fun initData(anchorId: String, from: String) {
        mAnchorId = anchorId
        fromeType = from
        // The result arrives through the liveSimpleSource observer set up in init, not as a return
        // value.
        viewModel.loadLiveSimpleInfo(mAnchorId)
    }

    private fun initPlayer(playUrl: String) {
        // Drops any stall timeout left over from a previous stream, so it cannot hide the new one.
        mHandler.removeCallbacksAndMessages(null)
        videoView.setVideoURI(Uri.parse(playUrl))
        videoView.setAspectRatio(1)
        videoView.setOnCompletionListener {
            AppLogger.debug(TAG, "initPlayer: setOnCompletionListener")
            visibility = View.GONE
            onDestroy()
        }
        videoView.setOnPreparedListener {
            AppLogger.debug(TAG, "initPlayer: setOnPreparedListener")
            alpha = 1f
            videoView.setVolume(0f)
            (iv_selling.drawable as AnimationDrawable).start()
        }
        videoView.setOnErrorListener { _, _, _ ->
            AppLogger.debug(TAG, "initPlayer: setOnErrorListener")
            visibility = View.GONE
            onDestroy()
            true
        }
        // Repeated position, e.g. 3000 then 3000 again, queues a 5-second check carrying 3000; if
        // the position is still 3000 and the view is visible when it fires, the window closes.
        // Each repeated callback queues one more check.
        videoView.setOnBufferingUpdateListener { playerView: IMediaPlayer, _ ->
            if (currentPosition != 0L && currentPosition == playerView.currentPosition) {
                val message = Message()
                message.what = 1
                message.obj = currentPosition
                mHandler.sendMessageDelayed(message, 5000)
                AppLogger.info(TAG, "initPlayer: sendMessageDelayed  timeout")
            }
            currentPosition = playerView.currentPosition
        }
        videoView.start()
    }

    fun isShowStatusBar(isShow: Boolean) {
        isShowStatusBar = isShow
    }

    private fun setMaxHeight(diffNavigationBarHeight: Int) {
        isShowNaviBar = diffNavigationBarHeight == 0
        // Example: screen 1920, margin 20, status bar 60, navigation bar 120 gives 1920 - 40 - 60
        // - 120 = 1700.
        maxHeight = ScreenUtils.getScreenHeight(context) - 2 * margin - (if (isShowStatusBar) ScreenUtils.getStatusBarHeight(context) else 0) -
                (if (isShowNaviBar) ScreenUtils.getNavigationBarHeight(context) else 0)
    }

    private fun startLivePlay() {
        // Stays -1 for any source other than FROM_SPACE, for which it becomes 15.
        var from = -1
        when (fromeType) {
            FROM_SPACE -> {
                EventLog.reportEventWithValue("e_mypage_live_window_click", mAnchorId)
                from = 15
            }
        }
        IntentUtils.openLivePlayChecked(context as BaseActivity, mAnchorId, "悬浮窗", "示例频道", from)
        onDestroy()
        visibility = View.GONE
    }

    fun onResume() {
        try {
            // Any exception from the player is printed and swallowed, so resuming never crashes
            // the host.
            if (!videoView.isPlaying) {
                videoView.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onPause() {
        videoView.pause()
        onDestroy()
    }

    fun onDestroy() {
        videoView.releasePlayer()
        if (mNavigationBarObserver != null) {
            (context as Activity).contentResolver
                    .unregisterContentObserver(mNavigationBarObserver!!)
        }
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns true for every event so this view consumes the whole gesture; tap and drag are both
     * handled here, not by a click listener.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val curX: Float = event.x
        val curY: Float = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mLastPointX = curX
                mLastPointY = curY
                isMove = false
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = curX - mLastPointX
                val deltaY = curY - mLastPointY
                // Moves of 5 px or less count as jitter, so a touch that never exceeds this stays
                // a tap on ACTION_UP.
                if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
                    val r = intArrayOf(0, 0, 0, 0)
                    r[0] = (left + deltaX).toInt()
                    r[2] = r[0] + width
                    r[1] = (top + deltaY).toInt()
                    r[3] = r[1] + height
                    // Clamps one axis at a time. Example with margin 20, maxWidth 1040, width 300:
                    // a left of 800 gives right 1100 > 1060, so right becomes 1060 and left 760.
                    if (r[0] < margin) {
                        r[0] = margin
                        r[2] = width + margin
                    } else if (r[2] > maxWidth + margin) {
                        r[2] = maxWidth + margin
                        r[0] = r[2] - width
                    }
                    if (r[1] < margin) {
                        r[1] = margin
                        r[3] = height + margin
                    } else if (r[3] > maxHeight + margin) {
                        r[3] = maxHeight + margin
                        r[1] = r[3] - height
                    }
                    layout(r[0], r[1], r[2], r[3])
                    isMove = true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (isMove) {
                    // Skipped when the view already rests on either side edge.
                    if (left != margin && left != maxWidth + margin - width) {
                        val r = intArrayOf(0, 0, 0, 0)
                        // Snaps to whichever side the view's centre is nearer. Example with margin
                        // 20, maxWidth 1040: centre 500 < 540 moves it to the left edge at 20.
                        if (left + width / 2 < maxWidth / 2 + margin) {
                            r[0] = margin
                            r[2] = width + margin
                        } else {
                            r[0] = maxWidth + margin - width
                            r[2] = maxWidth + margin
                        }
                        r[1] = top
                        r[3] = bottom
                        layout(r[0], r[1], r[2], r[3])
                    }
                } else {
                    // No drag happened since ACTION_DOWN, so the touch is treated as a tap that
                    // opens the live page.
                    startLivePlay()
                }
                isMove = false
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth
        viewHeight = measuredHeight
        // Bounds are recalculated on every measure pass, so they reflect the current status-bar
        // and navigation-bar flags.
        maxWidth = ScreenUtils.getScreenWidth() - 2 * margin
        maxHeight = ScreenUtils.getScreenHeight(context) - 2 * margin - (if (isShowStatusBar) ScreenUtils.getStatusBarHeight(context) else 0) -
                (if (isShowNaviBar) ScreenUtils.getNavigationBarHeight(context) else 0)
    }
}
