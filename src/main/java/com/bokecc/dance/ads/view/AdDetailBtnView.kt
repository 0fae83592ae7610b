/*
 * Shows an ad call-to-action label with a leading icon and, after a delay, animates it from a grey
 * look to a highlighted look. Construction inflates the layout, reads up to four styled attributes
 * and shows the normal icon. setText picks which icon pair applies. setAnimDelay posts
 * animateColors, and when its text-color animation ends the icon switches to the white variant.
 * Child views are fetched through findCachedView, and backgroundColor writes are sent to the inner
 * framed child.
 */
package com.bokecc.dance.ads.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDFrameLayout
import com.nineoldandroids.animation.ArgbEvaluator
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator

class AdDetailBtnView @JvmOverloads constructor(
        context: Context, val attrs: AttributeSet? = null,
        defStyle: Int = -1) : FrameLayout(context, attrs, defStyle) {

    /**
     * Created lazily on the first findCachedView call and keyed by view id.
     */
    private var viewCache: SparseArray<View>? = null
    /**
     * Icon edge in pixels. When attributes are given it is replaced by the styled text size, so
     * the icon tracks the text height.
     */
    private var iconSize = ScreenUtils.dpToPx(context, 12f)
    private val animDuration = 200L
    private lateinit var context: Context
    private var normalDrawable: Drawable? = null
    private var whiteDrawable: Drawable? = null
    /**
     * Set once the text color animation ends, so later setDrawableType calls pick the white icon
     * instead of the normal one.
     */
    private var animEnded: Boolean = false

    init {
        initView()
    }

    private fun initView() {
        context = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_detail_btn, this)
        attrs?.let {
            val typedArray = getContext().obtainStyledAttributes(it, R.styleable.AdDetailBtnView)
            // Index 0 selects the icon pair and defaults to type 1. Any value other than 1 or 2
            // clears both icons.
            setDrawableType(typedArray.getInt(0, 1))
            // Index 3 is read as a pixel dimension, so the 12f default is pixels, not sp.
            val textSize = typedArray.getDimension(3, 12f)
            findCachedView<TextView>(R.id.tv_action).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            iconSize = textSize.toInt()
            val textPadStart = typedArray.getDimension(1, 5f)
            val textPadEnd = typedArray.getDimension(2, 5f)
            findCachedView<TextView>(R.id.tv_action).setPadding(textPadStart.toInt(),
                    ScreenUtils.dpToPx(context, 1f), textPadEnd.toInt(), ScreenUtils.dpToPx(context, 1f))
            typedArray.recycle()
        }
        // 默认是有drawable的
        setDrawable(normalDrawable)
    }

    private fun animateColors() {
        // Drives the TextView's textColor setter. ArgbEvaluator makes the two colors blend channel
        // by channel instead of as plain integers.
        val objectAnim = ObjectAnimator.ofInt(findCachedView<TextView>(R.id.tv_action), "textColor",
                *intArrayOf(resources.getColor(R.color.c_999999), resources.getColor(R.color.c_ffffff)))
                as ValueAnimator
        objectAnim.setDuration(animDuration)
        objectAnim.setEvaluator(ArgbEvaluator())
        objectAnim.setRepeatMode(-1)
        objectAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            // Only the text animation swaps the icon, because the background animation has no
            // listener.
            override fun onAnimationEnd(animation: Animator?) {
                animEnded = true
                setDrawable(whiteDrawable)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        objectAnim.start()
        // Calls this view's setBackgroundColor override on each frame, so the color lands on the
        // inner shape rather than on the FrameLayout's own background.
        val objectAnimBg= ObjectAnimator.ofInt(this, "backgroundColor",
                *intArrayOf(resources.getColor(R.color.c_99dddddd), resources.getColor(R.color.c_f00f00_99)))
                as ValueAnimator
        objectAnimBg.setDuration(animDuration)
        objectAnimBg.setEvaluator(ArgbEvaluator())
        objectAnimBg.setRepeatMode(-1)
        objectAnimBg.start()
    }

    override fun setBackgroundColor(color: Int) {
        // Recolors the fl_action child's shape and leaves the FrameLayout's own background
        // unchanged.
        findCachedView<TDFrameLayout>(R.id.fl_action).shapeMaker.setSolidColor(color).build()
    }

    fun setAnimDelay(delay: Long) {
        // Negative delays are clamped, so -50 becomes 0 and the animation starts on the next
        // message loop pass.
        postDelayed({ animateColors() }, Math.max(delay, 0L))
    }

    fun setText(text: String) {
        findCachedView<TextView?>(R.id.tv_action)?.text = text
        // Text containing that word selects icon pair 2. Anything else, including empty text,
        // falls back to pair 1.
        if (!TextUtils.isEmpty(text) && text.contains("下载")) {
            setDrawableType(2)
        } else {
            setDrawableType(1)
        }
    }

    private fun setDrawableType(drawableType: Int) {
        when (drawableType) {
            1 -> {
                normalDrawable = resources.getDrawable(R.drawable.icon_ad_detail_b)
                whiteDrawable = resources.getDrawable(R.drawable.icon_ad_detail_w)
            }
            2 -> {
                normalDrawable = resources.getDrawable(R.drawable.icon_ad_down_b)
                whiteDrawable = resources.getDrawable(R.drawable.icon_ad_down_w)
            }
            else -> {
                whiteDrawable = null
                normalDrawable = null
            }
        }
        // Re-applies the current icon, so a text change after the animation keeps the white
        // variant.
        setDrawable(if (animEnded) whiteDrawable else normalDrawable)
    }

    private fun setDrawable(drawable: Drawable?) {
        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's bounds, so without this call the
            // icon would have zero size.
            drawable.setBounds(0, 0, iconSize, iconSize)
            findCachedView<TextView>(R.id.tv_action).setCompoundDrawables(drawable, null, null, null)
        } else {
            findCachedView<TextView>(R.id.tv_action).setCompoundDrawables(null, null, null, null)
        }
    }

    // Looks up child views by id once and caches them
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        // A missing id is stored as null, so it is searched again on every later call.
        var v = viewCache!!.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        // Unchecked cast: the caller's type argument must match the view at that id, or a
        // ClassCastException appears where the result is used.
        return v as T
    }
}
