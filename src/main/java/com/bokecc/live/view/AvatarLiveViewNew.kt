/*
 * Draws a circular avatar for a user who is live, with a scaling avatar and a pulsing ring, using
 * the layout_avatar_live_view_new layout while reading the AvatarLiveView styleable. The init
 * block runs inflate, attribute setup and listener setup in that order, because the attribute step
 * looks up child views that only exist after inflation. startAnim loads the image, records uid and
 * source, reports a view event and schedules both animations for one second later. cancelAnim and
 * the window attach and detach callbacks stop or resume those animations.
 */
package com.bokecc.live.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.CircleImageView

/**
 * 直播头像（新布局）
 */
class AvatarLiveViewNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * These stay null until startAnim loads them, so attaching before startAnim starts nothing.
     */
    private var mAvatarAnim: Animation? = null //头像动效
    private var mRingAnim: Animation? = null //圆环动效
    private var mUid: String? = null //直播人ID

    private var mFrom: String? = null //直播人来源
    /**
     * Stored so that cancelAnim can remove the delayed start before it fires.
     */
    private var mStartHandler: Handler? = null
    private var mStartRunnable: Runnable? = null
    init {
        View.inflate(context, R.layout.layout_avatar_live_view_new, this)
        initAttrs(attrs)
        initView()
    }

    /**
     * When attrs is null, the whole block is skipped and the layout's own values stay.
     * getDimension yields pixels; toInt drops the fraction, so 7.9px gives a 7px margin.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.AvatarLiveView)
            val minRingWidth = array.getDimension(4, 5f)
            val minMargin = minRingWidth.toInt()
            (findViewById<View>(R.id.view_big).layoutParams as RelativeLayout.LayoutParams).setMargins(minMargin, minMargin, minMargin, minMargin)

            val maxRingWidth = array.getDimension(5, 7f)
            val maxMargin = maxRingWidth.toInt()
            (findViewById<View>(R.id.view_small).layoutParams as RelativeLayout.LayoutParams).setMargins(maxMargin, maxMargin, maxMargin, maxMargin)

            // Avatar width comes from index 1 and height from index 0, with 88 pixels as the
            // default for each.
            val avatarWidth = array.getDimension(1, 88f)
            val avatarHeight = array.getDimension(0, 88f)
            (findViewById<RelativeLayout>(R.id.rl_avatar).layoutParams as RelativeLayout.LayoutParams).width = avatarWidth.toInt()
            (findViewById<RelativeLayout>(R.id.rl_avatar).layoutParams as RelativeLayout.LayoutParams).height = avatarHeight.toInt()

            // The index 3 drawable is set on view_small and the index 2 drawable on view_big
            // below.
            val maxBackgroundId = array.getResourceId(3, R.drawable.shape_stroke_e22e21_r100_1)
            val minBackgroundId = array.getResourceId(2, R.drawable.shape_stroke_66e22e21_r100_2)

            val sourceId = array.getResourceId(6, R.drawable.icon_live_status_2)
            findViewById<ImageView>(R.id.iv_status).setImageResource(sourceId)
            findViewById<View>(R.id.view_small).background = context.resources.getDrawable(maxBackgroundId)
            findViewById<View>(R.id.view_big).background = context.resources.getDrawable(minBackgroundId)
            // Every read from the TypedArray must happen before recycle.
            array.recycle()
        }
    }

    private fun initView() {
        setOnClickListener {
            // Taps before startAnim, or with an empty uid or source, do nothing.
            if (mUid.isNullOrEmpty() || mFrom.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // For example, mFrom "2" yields label 空间页 and msgType 21, while an unknown code yields
            // an empty label and -1.
            var msgType = -1
            val from = when (mFrom) {
                FROM_PLAYER -> {
                    msgType = 4
                    "播放页"
                }
                FROM_FEED -> {
                    msgType = 5
                    "feed"
                }
                FROM_MINE_SPACE -> {
                    msgType = 21
                    "空间页"
                }
                else -> ""
            }
            mUid?.let {
                // Works only when the view's context is a BaseActivity, since the cast throws
                // otherwise.
                IntentUtils.openLivePlayChecked(context as BaseActivity, it, from, "糖豆直播", msgType)
            }
            eventReport("e_liveing_user_click")
        }
    }

    fun startAnim(avatarUrl :String?, uid :String?, from :String?) {
        // The default head is shown first and stays if the url is empty or the load fails; the
        // loaded image is requested at 200 by 200.
        findViewById<CircleImageView>(R.id.avatar).setImageResource(R.drawable.default_round_head)
        if(!avatarUrl.isNullOrEmpty()) {
            GlideUtils.displayUrlBitmapCallback(
                TextFormatUtils.addApiHost(avatarUrl),
                findViewById<CircleImageView>(R.id.avatar),
                R.drawable.default_round_head,
                R.drawable.default_round_head,
                200,
                200
            )
        }
        mUid = uid
        mFrom = from

        mAvatarAnim = AnimationUtils.loadAnimation(context, R.anim.live_avatar_scale)
        mRingAnim = AnimationUtils.loadAnimation(context, R.anim.live_avatar_scale_ring)
        // The no-argument Handler uses the current thread's Looper, which is normally the main
        // thread.
        val hander = Handler()
        val runnable = Runnable {
            findViewById<RelativeLayout>(R.id.rl_avatar).startAnimation(mAvatarAnim)
            findViewById<View>(R.id.view_big).startAnimation(mRingAnim)
        }
        mStartHandler = hander
        mStartRunnable = runnable
        hander.postDelayed(runnable, 1000)
        // The view event fires immediately, independent of the delayed animation start.
        eventReport("e_liveing_user_view")
    }

    fun cancelAnim() {
        // Removing the pending runnable first keeps a delayed start from re-launching the
        // animations after cancellation.
        mStartRunnable?.let { mStartHandler?.removeCallbacks(it) }
        mAvatarAnim?.cancel()
        mRingAnim?.cancel()
        findViewById<RelativeLayout>(R.id.rl_avatar).clearAnimation()
        findViewById<View>(R.id.view_big).clearAnimation()
    }

    private fun eventReport(eventId :String) {
        val map = HashMap<String, Any>()
        map["event_id"] = eventId
        // Throws NullPointerException if startAnim was given a null uid or from, so both must be
        // non-null.
        map["p_sid"] = mUid!!
        map["p_source"] = mFrom!!
        EventLog.sendEvent(map)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching cancels both the pending start and any running animations.
        cancelAnim()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the loaded animations straight away, with no delay, when the view comes back on
        // screen.
        if (null != mAvatarAnim) {
            findViewById<RelativeLayout>(R.id.rl_avatar).startAnimation(mAvatarAnim)
        }
        if (null != mRingAnim) {
            findViewById<View>(R.id.view_big).startAnimation(mRingAnim)
        }
    }

    companion object {
        /**
         * Codes expected in the from argument of startAnim and checked by the click handler.
         */
        const val FROM_PLAYER = "1"
        const val FROM_FEED = "0"
        const val FROM_MINE_SPACE = "2"
    }
}
