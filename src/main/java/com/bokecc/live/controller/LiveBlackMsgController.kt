/*
 * Shows queued LiveBlackMsg notices one at a time as cards that slide in at the bottom left of the
 * container, while the black board view pulses and a course-pay SVGA plays. A Handler drives the
 * cycle. MSG_SHOW shows the queue's head only when the container is empty and the board is visible
 * and not mini; otherwise it retries 6 s later. A card's enter animation posts MSG_HIDE after the
 * message's display time. The hide animation then removes the card and schedules the next MSG_SHOW
 * 6 s later. At most one MSG_SHOW is pending at a time, because scheduleDelayed drops any earlier
 * one.
 */
package com.bokecc.live.controller

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.view.BlackBoardView
import com.bokecc.live.vm.GiftViewModel
import com.opensource.svgaplayer.SVGAImageView
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.LiveBlackMsg
import java.util.LinkedList
import kotlin.properties.Delegates

class LiveBlackMsgController(
    private var context: Context, val container: RelativeLayout,
    val blackBoardView: BlackBoardView,
    view: SVGAImageView,
    private val giftViewModel: GiftViewModel
) {
    private val tag = "LiveBlackMsgController"
    /**
     * Messages waiting to be shown. The head is removed only after its card has been added.
     */
    private val messageQueue: LinkedList<LiveBlackMsg> = LinkedList()

    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the
     * controller, so construct it on a thread that has one, normally the main thread.
     */
    private val handler: MessageHandler = MessageHandler()

    /**
     * The card size is fixed in init: screen width minus 120 dp wide and 87 dp high. msgWidth is
     * also the distance a card slides when entering and leaving.
     */
    private var msgWidth: Int = 0
    private var msgHeight: Int = 0

    /**
     * The board's pulse animation, loaded on the first start and dropped when the pulse stops.
     */
    private var scaleAnimation: Animation? = null

    /**
     * Every assignment, even of the same value, asks giftViewModel to download that SVGA ahead of
     * the cards that later play it.
     */
    var coursePaySvga: String by Delegates.observable("") {prop, old, new->
        giftViewModel.downloadSvga(GiftModel(svga = new, priority = "2"))
    }

    companion object {
        private const val MSG_SHOW = 1
        private const val MSG_HIDE = 2
    }

    init {
        msgWidth = ScreenUtils.getScreenWidth() - ScreenUtils2.dpToPx(context, 120f)
        msgHeight = ScreenUtils2.dpToPx(context, 87f)
    }

    /**
     * Only the first message into an empty queue starts a show at once; later ones wait for the
     * chain of hide and retry messages. For example, three messages enqueued back to back trigger
     * one immediate MSG_SHOW, and each of the other two appears 6 s after the previous card has
     * left.
     */
    fun enqueueMessage(msg: LiveBlackMsg) {
        messageQueue += msg
        if (messageQueue.size == 1) {
            scheduleDelayed(0)
        }
    }

    /**
     * Drops pending show and hide messages. Queued messages and cards already on screen stay.
     */
    fun cancelPending() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Only gates the board's pulse in animateView; cards and the SVGA still run when it is false.
     */
    var enabled = true

    private val giftAnimController: GiftSvgaController =
        GiftSvgaController(view)

    private fun showMessageView(msg: LiveBlackMsg) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_black_msg_view, null)
        view.tag = msg.uid
        // An empty listener still makes the card clickable, so taps on it are consumed and not
        // passed to views behind it.
        view.setOnClickListener {

        }
        // Aligned bottom-left; the wrap-content sizes are replaced straight away with the fixed
        // card size.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.height = msgHeight
        params.width = msgWidth
        view.layoutParams = params

        val tvName = view.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_name)
        val tvMsg = view.findViewById<TextView>(R.id.tv_des)
        val ivIcon = view.findViewById<ImageView>(com.ixdatia.fitness.R.id.iv_avatar)
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(msg.h)).placeholder(R.drawable.default_round_head)
            .circleCrop().into(ivIcon)
        if (msg.name.isNullOrEmpty()) {
            // Fallback name used when the message carries none.
            tvName.text = "直播精品课用户"
        } else {
            tvName.text = msg.name
        }
        tvName.tag = System.currentTimeMillis()
        tvMsg.text = msg.c

        // 入场
        val enterAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, msgWidth.toFloat(), 0f).setDuration(500)
        // When the slide-in ends, MSG_HIDE is posted with index 0 and the board starts pulsing.
        // Index 0 is this card, because a card is only added to an empty container.
        enterAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                override fun onAnimationEnd(p0: Animator?) {
                    val message = Message()
                    message.obj = 0
                    message.what = MSG_HIDE
                    // display is in seconds, so 3 gives 3000 ms; zero or a negative value falls
                    // back to 6000 ms.
                    val displayMills = if (msg.display > 0) msg.display * 1000L else 6000L
                    handler.sendMessageDelayed(message, displayMills)
                    animateView(blackBoardView, true)
                }

                override fun onAnimationCancel(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                }
            })

        // The card is added before the animator starts at msgWidth, so it slides in from the right
        // by its own width over 500 ms.
        container.addView(view)
        enterAnim.start()

        // Played for every card, using the current value of coursePaySvga.
        playGiftAnim(GiftModel(svga = coursePaySvga, priority = "2"))
    }


    /**
     * Skips the call while the SVGA controller is still playing an earlier gift, so a new card
     * never restarts it; the finish lambda's result is not used.
     */
    private fun playGiftAnim(model: GiftModel?) {
        if (!giftAnimController.hasCurrentGift() && model != null) {
            giftAnimController.play(model) {
                true
            }
        }
    }

    /**
     * Removing any pending MSG_SHOW first keeps only one queued. The default of 6000 ms is the gap
     * both between retries and between cards.
     */
    private fun scheduleDelayed(delay: Long = 6000) {
        handler.removeMessages(MSG_SHOW)
        handler.sendEmptyMessageDelayed(MSG_SHOW, delay)
    }

    private inner class MessageHandler: Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_HIDE -> {
                    // Falls back to child 0 if obj is not an Int.
                    val index = msg.obj as? Int ?: 0
                    val lastWidget = container.getChildAt(index)
                    if (lastWidget != null) {
                        val hidingAnim1 =
                            ObjectAnimator.ofFloat(lastWidget, View.TRANSLATION_X, 0f, msgWidth.toFloat()).setDuration(
                                500
                            )
                        // Together with hidingAnim1, the card slides right by msgWidth and fades
                        // out over the same 500 ms.
                        val hidingAnim2 = ObjectAnimator.ofFloat(lastWidget, View.ALPHA, 1.0f, 0.0f).setDuration(500)
                        val animatorSet = AnimatorSet()
                        hidingAnim1.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(p0: Animator?) {
                            }

                            override fun onAnimationEnd(p0: Animator?) {
                                // Checked again because the child may have gone during the 500 ms
                                // animation.
                                if (container.getChildCount() > index) {
                                    container.removeViewAt(index)
                                }
                                // The next show runs 6 s after this card has been removed.
                                scheduleDelayed()
                            }

                            override fun onAnimationCancel(p0: Animator?) {
                            }

                            override fun onAnimationStart(p0: Animator?) {
                                // The board's pulse stops as soon as the card starts leaving.
                                animateView(blackBoardView, false)
                            }
                        })
                        animatorSet.playTogether(hidingAnim1, hidingAnim2)
                        animatorSet.start()
                    }
                }
                MSG_SHOW -> {
                    // If a card is still shown, or the board is hidden or mini, the show is
                    // retried in 6 s rather than dropped.
                    if (container.childCount == 0 && blackBoardView.visibility == View.VISIBLE && !blackBoardView.isMini()) {
                        val peekFirst = messageQueue.peekFirst()
                        if (peekFirst != null) {
                            showMessageView(peekFirst)
                            messageQueue.removeFirst()
                        }
                    } else {
                        scheduleDelayed()
                    }
                }
            }
        }
    }

    private fun animateView(view: View, start: Boolean) {
        if (!enabled)
            return
        if (start) {
            if (scaleAnimation == null) {
                scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.live_black_board_scale)
            }
            view.startAnimation(scaleAnimation)
        } else {
            // clearAnimation stops the pulse, and nulling the cached animation makes the next
            // start load a fresh one.
            view.clearAnimation()
            scaleAnimation = null
        }
    }
}
