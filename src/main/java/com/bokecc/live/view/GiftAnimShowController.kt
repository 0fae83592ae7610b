/*
 * Queues incoming gift events and shows each sender as a row inside giftCon, with at most two rows
 * created. Gifts with a big animation are also played through GiftBigAnimController. addGift puts
 * each event in one of two queues and schedules a GET_QUEUE_GIFT tick on the handler. Each tick
 * plays at most one animated gift and takes at most one normal gift, then reschedules while either
 * queue still holds items. Rows are found by the sender's userId, and each row's gift-name
 * TextView tag holds the time it was last updated; a Timer scan once per second fades out rows
 * idle for three seconds, and onDestroy stops the handler and the timer.
 */
package com.bokecc.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.controller.GiftBigAnimController
import com.bokecc.live.controller.GiftController
import com.bokecc.live.dialog.GiftBigContainer
import com.bokecc.live.helper.InputFilters
import com.bokecc.live.model.GiftAnimModel
import com.opensource.svgaplayer.SVGAImageView

import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

/**
 * cxt inflates rows and loads resources, and onDestroy finishes it if it is an Activity; giftCon
 * holds the rows, while container and view are passed only to GiftBigAnimController.
 */
class GiftAnimShowController(
    private var cxt: Context, private val giftCon: RelativeLayout,
    container: GiftBigContainer, view: SVGAImageView, private val giftGiverInfoView: GiftSenderInfoView
) {
    companion object {
        /**
         * Milliseconds from the end of a big animation to the next queue tick.
         */
        private const val DELAY_GET_GIFT: Long = 500
        /**
         * Default delay in milliseconds for delayTryShowGift.
         */
        private const val DELAY_COMMON_GIFT: Long = 600
        private const val GET_QUEUE_GIFT = 0
        private const val REMOVE_GIFT_VIEW = 2
        /**
         * The timer scan removes a row whose timestamp is at least this many milliseconds old; a
         * row updated at time t goes at the first scan at or after t + 3000.
         */
        private const val TIME_CONTINUE_SEND = 3 * 1000
        /**
         * Timer period in milliseconds for the idle-row scan.
         */
        private const val PERIOD_REMOVE_GIFT = 1 * 1000
    }

    /**
     * Gifts without a big animation, plus gifts put back at the end when both row slots are taken.
     */
    private val normalGiftQueue = LinkedList<GiftAnimModel>()
    /**
     * Gifts for which isAnim() is true; animDisplay plays them one at a time.
     */
    private val animGiftQueue = LinkedList<GiftAnimModel>()
    private val animDisplay = GiftBigAnimController(container, view)
    /**
     * Index of the last row whose fade-out was started, or -1; it lets REMOVE_GIFT_VIEW skip a
     * repeat request for the same index that comes right after.
     */
    private var mLastRemovePosition = -1
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this controller; ticks, row removals and timer scans all run there.
     */
    private val handler = GiftHandler()
    private val outAnim: AlphaAnimation
    /**
     * One shared count animation with one listener and one duration for every row, so the 100 ms
     * duration set in the existing-row branch also applies to later rows.
     */
    private val giftNumAnim: AnimationSet
    /**
     * Computed from 0 sp in init, so it holds 0.
     */
    private var mItemMargin = 0
    private val mGiftTimerTask = GiftTimerTask()
    private val mTimer = Timer()
    /**
     * When true, the sender info view is shown while a big animation plays and dismissed when it
     * ends.
     */
    var isShowSendInfo = false

    private inner class GiftHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Both queue heads are read before either is handled, so a gift that
                // handleCommenGift puts back in normalGiftQueue during this tick is not taken
                // until a later tick.
                GET_QUEUE_GIFT -> {
                    val animGift = animGiftQueue.peekFirst()
                    val commonGift = normalGiftQueue.peekFirst()
                    if (animGift != null) {
                        // While a big animation is still running, the animated gift stays at the
                        // head of its queue and only a retry is scheduled.
                        if (animDisplay.hasCurrentGift()) {
                            delayTryShowGift()
                        } else {
                            // When playback ends, the next tick is posted directly, so the next
                            // animated gift can start without waiting for addGift.
                            animDisplay.play(animGift) {
                                giftGiverInfoView.dismiss()
                                handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, DELAY_GET_GIFT)
                            }
                            // An animated gift also gets or updates its sender's row, like a
                            // normal gift.
                            handleCommenGift(animGift)
                            if (isShowSendInfo) giftGiverInfoView.show(animGift)
                            animGiftQueue.removeFirst()
                        }
                    }
                    if (commonGift != null) {
                        // If both row slots are full, handleCommenGift adds this gift again at the
                        // tail, and the removeFirst below drops the original head, which moves the
                        // gift to the back.
                        handleCommenGift(commonGift)
                        normalGiftQueue.removeFirst()
                    }
                    // Keep ticking while work is left; delayTryShowGift replaces any tick already
                    // pending.
                    if (!animGiftQueue.isEmpty() || !normalGiftQueue.isEmpty()) {
                        delayTryShowGift()
                    }
                }
                REMOVE_GIFT_VIEW -> {
                    // The index is the row's position when the message is handled. That row is
                    // removed once its own fade-out ends.
                    val position = msg.obj as Int
                    val giftView = giftCon.getChildAt(position)
                    val rowOutAnim = AnimationUtils.loadAnimation(cxt, R.anim.gift_out)
                    rowOutAnim.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            if (giftCon != null && giftView != null) {
                                giftCon.removeView(giftView)
                            }
                        }

                        override fun onAnimationStart(animation: Animation?) {
                        }
                    })
                    // Two requests in a row for the same index start only one fade: with index 0
                    // asked twice, the first starts the fade and stores 0, the second skips and
                    // resets to -1, and a third would start it again.
                    val tempPosition = if (mLastRemovePosition != position) {
                        if (giftView != null && rowOutAnim != null) {
                            giftView.startAnimation(rowOutAnim)
                        }
                        position
                    } else {
                        -1
                    }
                    mLastRemovePosition = tempPosition
                }
            }
        }
    }

    /**
     * Runs once per second on the Timer thread. It posts the scan to the handler's thread, so
     * views are read and removed there.
     */
    inner class GiftTimerTask : TimerTask() {

        override fun run() {
            handler.post {
                val giftCount = giftCon.childCount
                for (index in 0 until giftCount) {
                    val childAt = giftCon.getChildAt(index)
                    if (childAt != null) {
                        // Rows leave giftCon only when their fade ends, so the indices in this
                        // loop stay in line with the children counted above.
                        val txtGiftTag = childAt.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_gift_name)
                        // The tag is the Long timestamp set when the row was created or last
                        // updated.
                        if (System.currentTimeMillis() - (txtGiftTag.tag as Long) >= TIME_CONTINUE_SEND) {
                            val message = Message()
                            message.obj = index
                            message.what = REMOVE_GIFT_VIEW
                            handler.handleMessage(message)
                        }
                    }
                }
            }
        }
    }

    init {
        // Both animations are loaded once and reused for every row.
        outAnim = AnimationUtils.loadAnimation(cxt, R.anim.gift_out) as AlphaAnimation
        giftNumAnim = AnimationUtils.loadAnimation(cxt, R.anim.gift_num) as AnimationSet

        mItemMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            0f, cxt.resources.displayMetrics
        ).toInt()

        // The first scan runs at once, then once per PERIOD_REMOVE_GIFT.
        mTimer.schedule(mGiftTimerTask, 0, PERIOD_REMOVE_GIFT.toLong())
    }

    /**
     * Either creates a row for a sender with no visible row, updates the count on that sender's
     * existing row, or, when two rows are already shown, starts removing the older one and
     * requeues the gift.
     */
    private fun handleCommenGift(animGift: GiftAnimModel) {
        Log.i("GiftAnimShowController", "handleCommenGift: $animGift")
        val userId = animGift.userId
        val count = animGift.num
        // findViewWithTag compares each view's tag with userId using equals, so the row tag set
        // below must be equal to it.
        val animGiftView = giftCon.findViewWithTag<View>(userId)
        // The listener is replaced on every call; when the count animation ends, another tick is
        // posted 500 ms later.
        giftNumAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, 500)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        if (animGiftView == null) {
            if (giftCon.childCount >= 2) {
                val top1TxtGiftTag = giftCon.getChildAt(0).findViewById<TextView>(com.ixdatia.fitness.R.id.tv_gift_name)
                val top1Tag = top1TxtGiftTag.tag as Long
                val top2TxtGiftTag = giftCon.getChildAt(1).findViewById<TextView>(com.ixdatia.fitness.R.id.tv_gift_name)
                val top2Tag = top2TxtGiftTag.tag as Long
                val message = Message()
                // The row with the smaller timestamp is the older one and is removed: if row 0 is
                // newer, index 1 goes, otherwise index 0.
                if (top1Tag > top2Tag) {
                    message.obj = 1
                } else {
                    message.obj = 0
                }
                message.what = REMOVE_GIFT_VIEW
                handler.handleMessage(message)
                // The gift waits in the normal queue until a slot is free.
                normalGiftQueue.add(animGift)
                delayTryShowGift()
            } else {
                val giftView =
                    LayoutInflater.from(cxt).inflate(R.layout.live_gift_anim_item, null)
                giftView.tag = userId
                if (animGift.isJinzhu) {
                    giftView.findViewById<LinearLayout>(R.id.ll_left_gift_bg).background =
                        GiftEnterAnimDrawable.Builder()
                            .bgColor(
                                Color.parseColor("#FC3B76")
                            )
                            .switchAnim(true)
                            .fadeOut(true)
                            .animTime(1500).build()
                } else {
                    giftView.findViewById<LinearLayout>(R.id.ll_left_gift_bg).background =
                        giftView.context.resources.getDrawable(R.drawable.live_bg_gift_anim)
                }
                // Offset in sp for the second row slot.
                val layoutParamsMarginTop = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 50f, cxt.resources.displayMetrics
                ).toInt()
                val giftViewParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                if (giftCon.childCount > 0) {
                    val lp = giftCon.getChildAt(0).layoutParams as RelativeLayout.LayoutParams
                    // Two rows use alternating slots: the first row gets 0, a second row next to
                    // it gets 50 sp, and once the 0 row is gone the next row takes 0 again.
                    giftViewParams.topMargin = if (lp.topMargin > 0) {
                        0
                    } else {
                        layoutParamsMarginTop
                    }
                } else {
                    giftViewParams.topMargin = 0
                }
                giftView.layoutParams = giftViewParams
                val giftNum = giftView.findViewById<GiftCounterTextView>(com.ixdatia.fitness.R.id.gift_num)
                setNumber(giftNum, count)

                val giftModel = animGift.giftModel

                val txtGiftTag = giftView.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_gift_name)
                txtGiftTag.text = animGift.description
                // Start of this row's three-second life, read by the timer scan and by the
                // oldest-row check.
                txtGiftTag.tag = System.currentTimeMillis()
                val txtUserName = giftView.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_user_name)
                // Limits the shown sender name with a 30-length input filter.
                txtUserName.filters = arrayOf(InputFilters.createLengthFilter(30))
                txtUserName.text = animGift.name
                val headerAvatar = giftView.findViewById<ImageView>(com.ixdatia.fitness.R.id.iv_avatar)
                ImageLoader.loadUrlFromContext(
                    headerAvatar.context, TextFormatUtils.addApiHost(
                        animGift.avatar
                    )
                ).placeholder(R.drawable.default_round_head)
                    .into(headerAvatar)
                val giftImage = giftView.findViewById<ImageView>(com.ixdatia.fitness.R.id.iv_gift)
                if (giftModel != null) {
                    ImageLoader.loadUrlFromContext(
                        headerAvatar.context, giftModel.png
                    ).into(giftImage)
                }
                giftCon.addView(giftView)
                // The row tilts in on X over 500 ms; the listener added after start() still gets
                // its end callback, which starts the count animation.
                val girlInANim = ObjectAnimator.ofFloat(giftView, "rotationX", 45f, 0f)
                girlInANim.interpolator = OvershootInterpolator()
                girlInANim.setDuration(500).start()
                girlInANim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator?) {

                    }

                    override fun onAnimationEnd(animator: Animator?) {
                        giftNum.startAnimation(giftNumAnim)
                    }

                    override fun onAnimationCancel(animator: Animator?) {

                    }

                    override fun onAnimationStart(animator: Animator?) {

                    }
                })
            }
        } else {
            val giftNum = animGiftView.findViewById<GiftCounterTextView>(com.ixdatia.fitness.R.id.gift_num)
            setNumber(giftNum, count)
            val txtGiftTag = animGiftView.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_gift_name)
            // Resetting the timestamp keeps a sender's row visible while gifts keep arriving.
            txtGiftTag.tag = System.currentTimeMillis()
            // giftId!! throws a NullPointerException when the model has no gift id.
            val giftModel = GiftController.findGiftById(animGift.giftId!!)
            val giftImage = animGiftView.findViewById<ImageView>(com.ixdatia.fitness.R.id.iv_gift)
            if (giftModel != null) {
                ImageLoader.loadUrlFromContext(
                    giftImage.context, giftModel.png
                ).into(giftImage)
            }
            // When more than ten animated gifts are waiting, the count animation is skipped and
            // the next tick is posted after 50 ms.
            if (animGiftQueue.size > 10) {
                handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, 50)
            } else {
                giftNumAnim.duration = 100
                giftNum.startAnimation(giftNumAnim)
            }
        }
    }

    private fun setNumber(giftNum: TextView, count: Int) {
        // The character at index 1 is swapped for the live_number_space image, so count 5 shows as
        // "×", a spacer image, then "5".
        val spannableText = SpannableString("×_$count")
        val drawable =
            cxt.resources.getDrawable(R.drawable.live_number_space)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannableText.setSpan(
            ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
            1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        giftNum.text = spannableText
    }

    /**
     * 延迟尝试检查展示礼物
     */
    public fun delayTryShowGift(delay: Long = DELAY_COMMON_GIFT) {
        // Removing the pending tick first merges several requests into one tick, which fires after
        // the latest delay.
        handler.removeMessages(GET_QUEUE_GIFT)
        handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, delay)
    }

    public fun addGift(giftModel: GiftAnimModel): Boolean {
        delayTryShowGift()
        // LinkedList.add always returns true, so the result is true for either queue.
        return if (giftModel.isAnim()) {
            animGiftQueue.add(giftModel)
        } else {
            normalGiftQueue.add(giftModel)
        }
    }

    public fun onDestroy() {
        // Null removes every pending tick, removal message and posted scan.
        handler.removeCallbacksAndMessages(null)
        (cxt as? Activity)?.also {
            it.finish()
        }
        // Cancelling the task and the timer ends the once-per-second scan.
        mGiftTimerTask?.cancel()
        mTimer?.cancel()
    }
}
