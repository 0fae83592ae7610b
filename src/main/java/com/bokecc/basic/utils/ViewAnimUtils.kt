/*
 * Fades or slides views in and out using each view's ViewPropertyAnimator. In-animations run only
 * on views that are not already VISIBLE, and out-animations only on VISIBLE ones, so a repeated
 * call in the same state does nothing.
 */
package com.bokecc.basic.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

object ViewAnimUtils {
    @JvmStatic
    fun fadeIn(view: View?, duration: Long = 300L, onEnd: (() -> Unit)? = null) {
        if (view == null) return
        if (view.getVisibility() == View.VISIBLE) return
        view.setAlpha(0f)
        view.setVisibility(View.VISIBLE)
        view.animate().alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A view reuses one ViewPropertyAnimator, so a listener left on it would also
                    // fire for later animate() calls. That is why it is cleared first.
                    view.animate().setListener(null)
                    onEnd?.invoke()
                }
            }).setDuration(duration)
            .start()
    }

    @JvmStatic
    fun fadeOut(view: View?, duration: Long = 300L, onEnd: (() -> Unit)? = null) {
        if (view == null) return

        if (view.visibility == View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 1f
            view.animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.animate().setListener(null)
                    // Alpha goes back to 1 once the view is hidden, so code that later just sets
                    // it visible shows it opaque.
                    view.visibility = View.GONE
                    view.alpha = 1f
                    onEnd?.invoke()
                }
            }).start()
        }
    }

    fun slideIn(view: View?, duration: Long = 300L) {
        if (view == null) return
        if (view.getVisibility() == View.VISIBLE) return
        // Measuring with 0, 0 (UNSPECIFIED) gives the view's natural width. That width is the
        // start offset, so the view slides in from its own width to the left.
        view.measure(0, 0)
        view.setVisibility(View.VISIBLE)
        view.translationX = -view.getMeasuredWidth().toFloat()
        view.alpha = 0f
        view.animate().alpha(1f).translationX(0f).setDuration(duration).start()
    }

    fun slideOut(view: View?, duration: Long = 300L, onEnd: (() -> Unit)? = null) {
        if (view == null) return

        if (view.visibility == View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.translationX = 0f
            view.alpha = 1f
            view.measure(0, 0)
            view.animate().alpha(0f).translationX(-view.measuredWidth.toFloat()).setDuration(duration)
                .setListener(SlideOutEndListener(view, onEnd)).start()
        }
    }

    private class SlideOutEndListener(val view: View, val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.animate().setListener(null)
            //复原
            view.alpha = 1f
            // With a callback the view stays VISIBLE, and the callback decides what to do with it.
            // In both cases translationX stays at minus the view's width.
            if (onEnd != null) {
                onEnd.invoke()
            } else {
                view.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    fun animateIn(view: View?, duration: Long) = fadeIn(view, duration)

    @JvmStatic
    fun animateOut(view: View?, duration: Long) = fadeOut(view, duration)

    @JvmStatic
    fun disableForDelay(view: View, delay: Int) = CommonUtils2.disableForDelay(view, delay)
}
