/*
 * Ties a MusicPlayer to a looping pulse animation on a list item's view and a playing icon on its
 * cover image. playWithAnimation cancels the previous item's animation and restores its cover,
 * then starts a new scale-and-fade loop. When given a position, it also reports the last track's
 * play time and starts the new track. pause and release both report play time before touching the
 * player, because MusicPlayer reports only while audio is still playing.
 */
package com.bokecc.features.download

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.bokecc.dance.R
import com.bokecc.features.download.data.DownloadMusicData
import com.tencent.bugly.crashreport.CrashReport
import java.security.InvalidParameterException

class PlayAnimator(private val player: MusicPlayer, private val source: String) {
    companion object

    private var animatorSet: AnimatorSet? = null
    private var coverView: ImageView? = null
    private var label = ""
    private var view: View? = null

    fun getPlayingPath(): String {
        return this.player.getCurrentPath()
    }

    fun getView(): View? {
        return this.view
    }

    fun isPlaying(): Boolean {
        return this.player.isPlaying()
    }

    fun playWithAnimation(
        motionView: View,
        imageView: ImageView,
        musicData: DownloadMusicData,
        position: Int = -2,
        state: Int = -2
    ) {
        val filePath: String? = musicData.filePath
        if (filePath == null || filePath.length <= 0) {
            CrashReport.postCatchedException(InvalidParameterException("准备播放空音乐"))
            return
        }

        // Cancelling the old set cancels its running animators, whose listener hides the previous
        // motion view, and the old cover goes back to the default icon.
        if (animatorSet != null) {
            val animatorSet2: AnimatorSet? = this.animatorSet
            if (animatorSet2 != null) {
                animatorSet2.cancel()
            }
            this.coverView?.setImageResource(R.drawable.icon_music_cover)
        }

        // Each cycle grows the view from 0 to 1.5 times its size while fading it from opaque to
        // clear over 1000 ms.
        val animationX: ObjectAnimator =
            ObjectAnimator.ofFloat(motionView, "scaleX", *floatArrayOf(0.0f, 1.5f)).setDuration(
                1000
            )
        val animationY: ObjectAnimator =
            ObjectAnimator.ofFloat(motionView, "scaleY", *floatArrayOf(0.0f, 1.5f)).setDuration(
                1000
            )
        val alphaAnimation: ObjectAnimator =
            ObjectAnimator.ofFloat(motionView, "alpha", *floatArrayOf(1.0f, 0.0f)).setDuration(
                1000
            )
        // Only the Y animator carries the listener; all three start and cancel together as one
        // set.
        animationY.addListener(VisibilityAnimatorListener(motionView))
        this.animatorSet = AnimatorSet()
        this.animatorSet!!.play(animationX).with(animationY).with(alphaAnimation)
        // -1 repeats forever, so only a cancel stops the pulse.
        animationY.repeatCount = -1
        animationX.repeatCount = -1
        alphaAnimation.repeatCount = -1
        this.animatorSet!!.interpolator = DecelerateInterpolator()
        this.animatorSet!!.start()

        // With -2 only the visuals change and the player is never called.
        if (position != -2) {
            // Reporting first uses the previous track's startTime and mp3Id. Setting them after
            // play starts timing the new track.
            this.player.reportPlayTime(this.source)
            this.player.locateIndex(position, filePath)
            this.player.play(filePath, state)
            this.player.setStartTime(System.currentTimeMillis())
            this.player.setMp3Id(musicData.mp3id ?: "-1")
        }
        imageView.setImageResource(R.drawable.icon_down_playing)
        this.view = motionView
        this.coverView = imageView
    }

    /**
     * coverView and animatorSet stay set, so the next playWithAnimation cancels and resets them
     * again.
     */
    fun stopAnimation() {
        val animatorSet2 = this.animatorSet
        animatorSet2?.cancel()
        this.coverView?.setImageResource(R.drawable.icon_music_cover)
        this.view = null
    }

    fun pause(state: Int = -2) {
        // The report must come before pause, because reportPlayTime sends nothing once the player
        // stops playing.
        this.player.reportPlayTime(this.source)
        this.player.pause(state)
    }

    fun release() {
        val animatorSet2 = this.animatorSet
        animatorSet2?.cancel()
        // Cleared so a later playWithAnimation skips the cancel-and-reset step.
        this.animatorSet = null
        this.player.reportPlayTime(this.source)
        this.player.release()
    }

    /**
     * Shows the view while the loop runs and hides it when the loop ends or is cancelled.
     */
    private class VisibilityAnimatorListener(private val view: View) : Animator.AnimatorListener {

        override fun onAnimationStart(animator: Animator) {
            this.view.setVisibility(View.VISIBLE)
        }

        @TargetApi(11)
        override fun onAnimationEnd(animator: Animator) {
            this.view.setVisibility(View.INVISIBLE)
        }

        override fun onAnimationCancel(animator: Animator) {
            this.view.setVisibility(View.INVISIBLE)
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }
}
