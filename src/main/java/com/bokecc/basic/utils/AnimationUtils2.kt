/*
 * Plays Lottie animations on a given view: a like pop-up loaded from a raw resource, a tap flash,
 * and a faster replay of whatever is already loaded. Each method resets speed and repeat settings,
 * replaces all existing animator listeners with a fresh one and then starts playback, so only the
 * latest call's callback can fire. The AnimationCallback is invoked only on a normal end, never on
 * cancel, and the alias functions all forward to playLike.
 */
package com.bokecc.basic.utils

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.bokecc.dance.R

class AnimationUtils2 {
    /**
     * Single hook called from onAnimationEnd; a null callback is allowed everywhere and is simply
     * skipped.
     */
    interface AnimationCallback {
        fun onFinish()
    }

    companion object AnimationHelper {

        /** The companion itself, for Java callers that write AnimationUtils2.INSTANCE. */
        @JvmField
        val INSTANCE: AnimationHelper = this

        // playLike under the other names callers use.

        fun playLikeAnimation(view: LottieAnimationView, callback: AnimationCallback?) = playLike(view, callback)

        fun playAnimation(view: LottieAnimationView, callback: AnimationCallback?) = playLike(view, callback)

        fun startPraise(view: LottieAnimationView, callback: AnimationCallback?) = playLike(view, callback)

        fun playPraiseAnimation(view: LottieAnimationView, callback: AnimationCallback?) = playLike(view, callback)

        fun playLove(view: LottieAnimationView) = playLike(view, null)

        /**
         * @desc 动画播放 - 放大弹出点赞动画
         * @note 依赖于LottieAnimationView
         */
        fun playLike(view: LottieAnimationView, callback: AnimationCallback?) {
            // Progress and repeatCount are reset to 0 so the animation plays once from the first
            // frame even if the view was mid-play; speed 1.5 shortens it to two thirds of its
            // authored length.
            with(view) {
                speed = 1.5f
                scale = 1f
                repeatCount = 0
                progress = 0f
                setAnimation(R.raw.like_large)
                visibility = View.VISIBLE
                // Removing the old listeners first keeps a previous call's callback from firing
                // when this run ends.
                removeAllAnimatorListeners()
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        clearAnimation()
                        visibility = View.GONE
                        if (null != callback) {
                            callback.onFinish()
                        }
                    }

                    // Cancel hides the view without calling the callback.
                    override fun onAnimationCancel(animator: Animator?) {
                        visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animator: Animator?) {
                    }

                    override fun onAnimationStart(animator: Animator?) {
                    }

                })
                playAnimation()
            }
        }


        /**
         * @desc 动画播放 - 以2倍速播放当前动画
         * @callback 动画播放结束回调
         */
        fun playReverse(view: LottieAnimationView, callback: AnimationCallback?) {
            // Unlike playLike, this keeps the current composition, progress and visibility, and
            // leaves the view shown after it ends; speed 2 halves the play time.
            with(view) {
                clearAnimation()
                repeatCount = 0
                speed = 2f
                removeAllAnimatorListeners()
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        clearAnimation()
                        if (null != callback) {
                            callback.onFinish()
                        }
                    }

                    override fun onAnimationCancel(animator: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) { }

                    override fun onAnimationStart(animation: Animator?) { }

                })
                playAnimation()
            }
        }


        /**
         * @desc 动画播放 - 点击闪烁动画
         * @callback 动画播放结束回调
         */
        fun playTap(view: LottieAnimationView, callback: AnimationCallback?) {
            // Does not call setAnimation, so it plays whatever composition the view already holds,
            // drawn at 0.4 scale; the view is hidden again when it ends.
            with(view) {
                speed = 1.5f
                repeatCount = 0
                scale = 0.4f
                progress = 0f
                visibility = View.VISIBLE
                removeAllAnimatorListeners()
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        // println goes to standard output, not through AppLogger.
                        println("onAnimationEnd")
                        clearAnimation()
                        visibility = View.GONE
                        if (null != callback) {
                            callback.onFinish()
                        }
                    }

                    override fun onAnimationCancel(animator: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) { }

                    override fun onAnimationStart(animation: Animator?) {
                        println("onAnimationStart")
                    }
                })
                playAnimation()
            }
        }
    }
}
