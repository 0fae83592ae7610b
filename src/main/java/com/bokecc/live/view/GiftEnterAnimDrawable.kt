/*
 * Draws a rounded, pill-shaped bar whose gradient fill covers config.percent of the width. The
 * fill can grow to that width over config.animTime and then fade out. The constructor picks the
 * mode: with needOpenAnim it builds a grow animator and a fade animator, whose update listeners
 * write progress and fadeOutProgress and call invalidateSelf; without it, progress is fixed at
 * config.percent. draw reads only those two fields and the Builder, and paints the background,
 * then the optional border, then the fill. The fade animator is started only from the grow
 * animator's end callback, and only when config.fadeOut is set.
 */
package com.bokecc.live.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import com.bokecc.basic.utils.ScreenUtils2

/**
 * Pill-shaped progress bar. When animated, the fill grows from 0 to config.percent and then, with
 * config.fadeOut set, fades out over half the grow time. Otherwise it is drawn once at config.percent
 * and never fades.
 */
class GiftEnterAnimDrawable(private val config: Builder, needOpenAnim: Boolean) : PaintDrawable() {

    private val mPaint: Paint = Paint()
    private val bitmapPaint = Paint()
    /**
     * Corner radius for every rounded rect here; Canvas clamps radii to half the rect's size, so
     * this large value turns each end into a half circle.
     */
    private val round180 = ScreenUtils2.dpToPx(180f).toFloat()
    private var mValueAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    /**
     * Current fill fraction of the width, from 0 up to config.percent; read by draw.
     */
    private var progress = 0f
    /**
     * 0 while the fill is fully opaque, 1 once it has faded away.
     */
    private var fadeOutProgress = 0f
    private val gradientColors =
        intArrayOf(
            Color.parseColor("#FF8437"),
            Color.parseColor("#FF5E3F"),
            Color.parseColor("#FB3555"),
            Color.parseColor("#E30799")
        )

    init {
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        if (needOpenAnim) {
            // Grows progress from 0 to config.percent on an ease-out-quint curve, so most of the
            // growth happens early.
            mValueAnimator = ValueAnimator.ofFloat(0f, config.percent).apply {
                duration = config.animTime
                interpolator = EaseOutQuintInterpolator()

                addUpdateListener { animator ->
                    progress = animator.animatedValue as Float
                    invalidateSelf()//刷新界面
                }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Chaining here means fading begins only after the fill has reached its
                        // target.
                        if (config.fadeOut) fadeOutAnimator?.start()
                    }
                }
                )
            }
            // Runs for half the grow time, e.g. 500 ms for the default animTime of 1000; it is
            // assigned before the grow animator starts, so the end callback above finds it.
            fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = config.animTime / 2
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    fadeOutProgress = it.animatedValue as Float
                    invalidateSelf()
                }
            }
            mValueAnimator?.start()
        } else {
            progress = config.percent
        }
    }

    override fun draw(canvas: Canvas) {
        val viewHeight = bounds.height()
        val viewWidth = bounds.width()
        // Fill width runs from one bar height (a round dot) at progress 0 to the full width at 1;
        // e.g. height 40, width 200, progress 0.5 gives 40 + 160 × 0.5 = 120.
        val w = viewHeight + (viewWidth - viewHeight) * progress
        val totalRect = RectF(
            config.borderWidth,
            config.borderWidth,
            viewWidth - config.borderWidth,
            viewHeight - config.borderWidth
        )
        val progressRect = RectF(
            config.borderWidth,
            config.borderWidth,
            w,
            viewHeight - config.borderWidth
        )
        // Reset to FILL on every draw because the border step below leaves the shared paint in
        // STROKE mode.
        mPaint.style = Paint.Style.FILL
        mPaint.color = config.bgColor
        //画背景
        canvas.drawRoundRect(totalRect, round180, round180, mPaint)

        //画边框
        if (config.borderWidth > 0) {
            mPaint.color = config.borderColor
            mPaint.strokeWidth = config.borderWidth
            mPaint.style = Paint.Style.STROKE
            canvas.drawRoundRect(totalRect, round180, round180, mPaint)
        }

        //画动态进度
        val values = floatArrayOf(0f, 1f / 3f, 2f / 3f, 1f)
        // The gradient spans only 0..w, so all four colours, stopped at thirds, always fit inside
        // the current fill and stretch with it as it grows.
        val backgroundGradient =
            LinearGradient(0f, 0f, w, 0f, gradientColors, values, Shader.TileMode.CLAMP)
        bitmapPaint.shader = backgroundGradient
        // Paint alpha scales the shader's colours; fadeOutProgress 0.5 gives (0.5 × 255).toInt() =
        // 127.
        bitmapPaint.alpha = ((1f - fadeOutProgress) * 255).toInt()
        canvas.drawRoundRect(progressRect, round180, round180, bitmapPaint)
    }

    @Suppress("unused")
    class Builder {
        var percent: Float = 1f
        var bgColor: Int = Color.WHITE
        var borderColor: Int = 0
        var borderWidth: Float = 0f
        var openAnim: Boolean = true
        var animTime: Long = 1000
        var fadeOut: Boolean = false

        fun percent(percent: Float): Builder {
            this.percent = percent
            return this
        }

        fun bgColor(@ColorInt color: Int): Builder {
            this.bgColor = color
            return this
        }

        fun borderColor(@ColorInt color: Int): Builder {
            this.borderColor = color
            return this
        }

        fun borderWidth(width: Float): Builder {
            this.borderWidth = width
            return this
        }

        fun switchAnim(anim: Boolean): Builder {
            this.openAnim = anim
            return this
        }

        fun animTime(time: Long): Builder {
            this.animTime = time
            return this
        }

        fun fadeOut(fadeOut: Boolean): Builder {
            this.fadeOut = fadeOut
            return this
        }

        fun build(): GiftEnterAnimDrawable {
            return GiftEnterAnimDrawable(this, openAnim)
        }
    }

    /**
     * EaseOutQuint
     */
    class EaseOutQuintInterpolator : TimeInterpolator {
        /**
         * Maps t to 1 + (t − 1)^5: 0 → 0, 1 → 1, 0.5 → 1 − 0.03125 = 0.96875, so the motion is
         * fast at first and slow at the end.
         */
        override fun getInterpolation(input: Float): Float {
            var f = input
            f -= 1f
            return 1 + f * f * f * f * f
        }
    }
}
