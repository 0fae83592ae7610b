/*
 * Shows one floating gift notice (gift image, count, gift name, sender name and avatar) and hides
 * it itself after a delay. showGift fills the view, flips it in with rotationAnimator when it was
 * not already visible, and posts animateHide on giftHandler. While a notice is up, busy and
 * currentGift let only the same sender refresh it, and hiding blocks every sender during the
 * fade-out. animateHide clears that state when the fade ends and then calls dismissCallback, while
 * reset clears it at once without any fade or callback.
 */
package com.bokecc.features.gift.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.helper.InputFilters
import com.bokecc.live.model.GiftAnimModel
import kotlinx.android.synthetic.main.live_gift_anim_item.view.*

class GiftSenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Holds only the pending auto-hide; showGift and reset clear every message on it, including
    // any posted by outside callers.
    val giftHandler = Handler()

    private val numberAnimation: Animation
    private val rotationAnimator: ObjectAnimator

    // The gift on screen; canShowFor compares its userId against each new gift.
    private var currentGift: GiftAnimModel? = null
    // True from an accepted showGift until the fade ends or reset is called.
    private var busy = false
    // True only while the fade-out runs.
    private var hiding = false

    var dismissCallback: (() -> Unit)? = null

    init {
        numberAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_num)

        rotationAnimator = ObjectAnimator.ofFloat(this, "rotationX", 45f, 0f)
        rotationAnimator.interpolator = OvershootInterpolator()
        rotationAnimator.setDuration(500).start()
        rotationAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {}
            override fun onAnimationRepeat(p0: Animator?) {}
            override fun onAnimationCancel(p0: Animator?) {}
            // Replays the count pulse after the flip-in settles, since the count was set while the
            // view was still rotating.
            override fun onAnimationEnd(p0: Animator?) {
                gift_num.startAnimation(numberAnimation)
            }
        })

        LayoutInflater.from(context).inflate(
            R.layout.live_gift_anim_item,
            this
        )
    }

    /**
     * 是否可以显示（是否正忙）
     */
    fun canShowFor(model: GiftAnimModel): Boolean {
        // A busy view still accepts gifts from the sender it is showing, so repeated gifts from
        // one user update this view in place. Any other user is refused until the hide finishes,
        // and once the fade-out has started every user is refused until it ends.
        if (hiding || (busy && currentGift?.userId != model.userId)) {
            return false
        }
        return true
    }

    /**
     * @param model 原始礼物数据
     * @param delayMillis 持续的时间
     * @return 是否可以显示（是否正忙）
     */
    fun showGift(model: GiftAnimModel?, delayMillis: Long = 6000L): Boolean {
        if (model == null) return false
        if (!canShowFor(model)) return false

        busy = true

        currentGift = model
        val gift = model.giftModel
        // The flip runs only when the view appears, so a same-sender refresh updates the view
        // without flipping it again.
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            rotationAnimator.start()
        }
        ImageLoader.loadUrlFromContext(context, gift?.png).into(iv_gift)
        val numText = "×_${model.num}"
        val spanString = SpannableString(numText)
        val drawable = context!!.resources.getDrawable(R.drawable.live_number_space)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // Replaces the character at index 1 with the spacer drawable; for num = 5 the text is
        // "×_5", and only the "_" becomes the image.
        spanString.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        gift_num.text = spanString
        gift_num.startAnimation(numberAnimation)

        tv_gift_name.text = model.description
        tv_user_name.filters =
            arrayOf<InputFilter>(InputFilters.createLengthFilter(30))
        tv_user_name.text = model.name
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(model.avatar))
            .placeholder(R.drawable.default_round_head)
            .into(iv_avatar)

        // Drops the pending hide so each accepted gift restarts the countdown: a second gift from
        // the same sender at 4 s with the 6000 ms default hides the view at 10 s instead of 6 s.
        giftHandler.removeCallbacksAndMessages(null)
        giftHandler.postDelayed({
            animateHide()
        }, delayMillis)
        return true
    }

    // Leaves hiding untouched, so a fade already running still ends with its own block and fires
    // dismissCallback.
    fun reset() {
        giftHandler.removeCallbacksAndMessages(null)
        visibility = View.INVISIBLE
        busy = false
        currentGift = null
    }

    private fun animateHide() {
        // Set before the fade starts so canShowFor refuses new gifts until the end block runs.
        hiding = true
        ViewAnimUtils.fadeOut(this, 500L) {
            currentGift = null
            visibility = View.INVISIBLE
            busy = false
            hiding = false
            // Invoked last, so the callback finds the view free and canShowFor returning true.
            dismissCallback?.invoke()
        }
    }
}
