/*
 * Turns touches on a video surface into seek, volume or brightness changes, and turns single taps
 * into callbacks. The owner forwards every MotionEvent to onTouchEvent. ACTION_DOWN resets the
 * gesture state. MOVE events classify the gesture once the finger passes touchSlop, and later
 * moves apply it. UP or CANCEL hides rootView and reports the seek target. Position and duration
 * come from videoView or playerControl, and playerControl wins when both are set. Results leave
 * through GestureCallback, while rootView shows the seek time and progress bar.
 */
package com.bokecc.dance.activity.localPlayer

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.player.delegate.MediaPlayerDelegate
import com.ixdatia.libijk.core.IjkVideoView

class VideoGestureController(
        private val context: Context,
        private val rootView: ViewGroup, // 展示进度和音量的view
        val callback: GestureCallback
) {

    private lateinit var currentTimeView: TextView
    private lateinit var durationView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var durationTipImage: ImageView

    private var isVolumeGesture = false
    private var isSeekGesture = false
    private var downX = 0f
    private var downY = 0f
    private var accumulatedDeltaX = 0f
    private var lastX = 0f
    private var originalBrightness = -1f
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Divides the drag, so a drag across the whole reference side moves a third of the duration.
     */
    private var seekSensitivity = 3f
    private var isIgnoredGesture = false
    private var isBrightnessGesture = false
    private var isFirstMove = false
    private var isEnabled = true
    var videoView: IjkVideoView? = null
    var playerControl: MediaPlayerDelegate? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Pixel distance a move must exceed before a gesture is classified; it is also the step size
     * for brightness changes.
     */
    private var touchSlop = 80
    /**
     * Distance in pixels, equal to 50dp, that the touch-down point must keep from the right or
     * bottom edge for a seek or a volume/brightness gesture to count.
     */
    private var gestureThreshold = ScreenUtils2.dpToPx(context, 50f)
    private var seekStartPosition = 0
    private var startVolume = 0
    private var seekTargetPosition = 0
    /**
     * Used only to detect confirmed single taps; every event reaches it after this controller's
     * own handling.
     */
    private val gestureDetector: GestureDetector

    init {
        bindViews()

        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                callback.onSingleTap()
                return super.onSingleTapConfirmed(event)
            }
        })
    }

    /**
     * All four views must exist in rootView, since the lateinit fields are read on every seek
     * move.
     */
    fun bindViews() {
        currentTimeView = rootView.findViewById(R.id.tv_current)
        durationView = rootView.findViewById(com.ixdatia.fitness.R.id.tv_duration)
        progressBar = rootView.findViewById(R.id.duration_progressbar)
        durationTipImage = rootView.findViewById(R.id.duration_image_tip)
    }

    /**
     * Always returns true, so the view that forwards here consumes the whole touch stream.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                onTouchDown(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = x - downX
                val deltaY = y - downY
                val absDeltaX = Math.abs(deltaX)
                val absDeltaY = Math.abs(deltaY)
                // Classification runs only while no gesture is chosen; isIgnoredGesture is not
                // checked, so a move first marked ignored is classified again on the next move.
                if (!isSeekGesture && !isVolumeGesture && !isBrightnessGesture) {
                    checkGestureDirection(absDeltaX, absDeltaY)
                }
                val moveX = x - lastX
                lastX = x
                handleTouchMove(deltaX, deltaY, y, moveX)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onTouchUp()
            }
        }

        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun onTouchDown(x: Float, y: Float) {
        downX = x
        downY = y
        accumulatedDeltaX = 0f
        lastX = x
        isVolumeGesture = false
        isSeekGesture = false
        isIgnoredGesture = false
        isBrightnessGesture = false
        isFirstMove = true
    }

    /**
     * Horizontal wins when absDeltaX reaches touchSlop. A seek starts only if downX is more than
     * gestureThreshold from the right screen edge, and it captures the start position right then.
     * A vertical move needs downY more than gestureThreshold above the bottom. On the first
     * vertical move, brightness is chosen when downX is under half of the reference side; for
     * example, in portrait with width 1080, downX 400 is below 540. Otherwise the move becomes a
     * volume gesture, and the current music volume is recorded as its start.
     */
    private fun checkGestureDirection(absDeltaX: Float, absDeltaY: Float) {
        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        val screenHeightOrWidth = if (ScreenUtils.isLandscape(context as Activity?)) screenHeight else screenWidth
        if (absDeltaX > touchSlop || absDeltaY > touchSlop) {
            if (absDeltaX >= touchSlop) {
                val changeX = Math.abs(ScreenUtils.getScreenWidth(context) - downX)
                if (changeX > gestureThreshold) {
                    isSeekGesture = true
                    seekStartPosition = getPlayerPosition()
                } else {
                    isIgnoredGesture = true
                }
            } else {
                val changeY = Math.abs(ScreenUtils.getScreenHeight(context) - downY)
                val beginEnd = changeY > gestureThreshold
                if (isFirstMove) {
                    isBrightnessGesture = downX < screenHeightOrWidth * 0.5f && beginEnd
                    isFirstMove = false
                }
                if (!isBrightnessGesture) {
                    isVolumeGesture = beginEnd
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                }
                isIgnoredGesture = !beginEnd
            }
        }
    }

    /**
     * playerControl is checked after videoView, so its value wins when both are set. When paused,
     * the player's current position is read as well, so a drag starts from where playback stopped.
     */
    private fun getPlayerPosition(): Int {
        var currentPos = 0
        if (videoView != null) {
            if (videoView!!.isPlaying()) {
                try {
                    currentPos = videoView!!.currentPosition
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception while videoView is playing returns 0 at once, so playerControl
                    // is not consulted.
                    return 0
                }
            } else {
                currentPos = runCatching { videoView!!.currentPosition }.getOrDefault(0)
            }
        }
        if (playerControl != null) {
            if (playerControl!!.isPlaying()) {
                try {
                    currentPos = playerControl!!.getCurrentPosition().toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception while playerControl is playing keeps the value already read
                    // from videoView.
                    return currentPos
                }
            } else {
                currentPos = runCatching { playerControl!!.getCurrentPosition().toInt() }.getOrDefault(currentPos)
            }
        }
        return currentPos
    }

    /**
     * screenWidth and screenHeight are set in checkGestureDirection, which always runs before any
     * gesture flag becomes true, so they are filled before these divisions.
     */
    private fun handleTouchMove(deltaX: Float, deltaY: Float, currentY: Float, moveX: Float) {
        val screenHeightOrWidth = if (ScreenUtils.isLandscape(context as Activity?)) screenHeight else screenWidth
        val screenWidthOrHeight = if (ScreenUtils.isLandscape(context as Activity?)) screenWidth else screenHeight

        if (isSeekGesture) {
            // 横向调整进度条
            var duration: Int = if(videoView != null) videoView!!.getDuration() else 0
            var duration2: Int = if(playerControl != null) playerControl!!.getDuration().toInt() else duration

            // The drag is scaled by duration over the reference side: with duration 300000 ms,
            // reference side 1080 and deltaX 540, the target is 540*300000/1080/3 = 50000 ms after
            // the start. The result is then clamped to the range 0 to duration.
            var seekPosition = (seekStartPosition + deltaX * duration2 / screenHeightOrWidth / seekSensitivity).toInt()
            seekTargetPosition = seekPosition
            if (seekPosition > duration2) {
                seekPosition = duration2
                seekTargetPosition = seekPosition
            }
            if (seekPosition < 0) {
                seekPosition = 0
                seekTargetPosition = seekPosition
            }

            val currentText = TextFormatUtils.formatDuration(seekPosition.toLong())
            val durationText = TextFormatUtils.formatDuration(duration2.toLong())
            showSeekProgress(moveX, currentText, seekPosition, durationText, duration2)
        } else if (isVolumeGesture) {
            // 纵向调整 [音量]
            val normalizedDelta = -deltaY
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // An upward drag gives a positive delta. With max volume 15, reference side 1920 and a
            // 320 px upward drag, the volume rises by 15*320*3/1920 = 7.5, truncated to 7.
            val newVolume = startVolume + (maxVolume * normalizedDelta * 3.0f / screenWidthOrHeight.toFloat()).toInt()
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
            // The displayed percentage is computed separately from the volume set and clamped to
            // 0..100. startVolume*100/maxVolume uses integer division, so a start of 5 of 15 plus
            // the same drag shows 33+50 = 83%.
            val volumePercentage = (startVolume * 100 / maxVolume + normalizedDelta * 3.0f * 100.0f / screenWidthOrHeight.toFloat()).toInt()
            val displayVolume = if (volumePercentage > 100) 100 else if (volumePercentage < 0) 0 else volumePercentage
            callback.showOverlayText(context.getString(R.string.volume) + "\u00a0" + displayVolume + " " + "%", 1000)
        } else if (isBrightnessGesture) {
            // 纵向调整 [亮度]
            if (Math.abs(deltaY) > touchSlop) {
                adjustBrightness(-deltaY / screenWidthOrHeight.toFloat())
                downY = currentY
            }
        }
    }


    /**
     * A stored brightness of zero or below, including -1, which means no override, starts from
     * 0.5. The result is clamped to the range 0.01 to 1, shown as a percentage, and only then
     * written back to the window.
     */
    private fun adjustBrightness(deltaRatio: Float) {
        originalBrightness = (context as Activity?)!!.getWindow().getAttributes().screenBrightness
        if (originalBrightness <= 0f) {
            originalBrightness = 0.5f
        } else if (originalBrightness < 0.01f) {
            originalBrightness = 0.01f
        }
        val attributes = (context as Activity?)!!.getWindow().getAttributes()
        attributes.screenBrightness = originalBrightness + deltaRatio
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f
        }

        val percentage = (attributes.screenBrightness * 100).toInt()
        callback.showOverlayText(context.getString(R.string.brightness) + "\u00a0" + percentage + "%", 1000)

        (context as Activity?)!!.getWindow().setAttributes(attributes)
    }

    /**
     * rootView hides on every release, but onSeekFinished fires only for a seek gesture, with the
     * last clamped target.
     */
    private fun onTouchUp() {
        rootView.visibility = View.GONE
        if (isSeekGesture) {
            callback.onSeekFinished(seekTargetPosition.toInt())
        }
    }

    /**
     * The durationMs check avoids dividing by zero, and onSeekProgress is called only when the
     * check passes; 50000 of 300000 ms gives progress 16. rootView is made visible on each move
     * and hidden by onTouchUp.
     */
    fun showSeekProgress(moveX: Float, currentTime: String, currentPosition: Int, duration: String, durationMs: Int) {
        currentTimeView.text = currentTime
        durationView.text = " / $duration"
        if (durationMs > 0) {
            progressBar.progress = currentPosition * 100 / durationMs
            callback.onSeekProgress(currentPosition)
        }

        rootView.visibility = View.VISIBLE
    }

    /**
     * The host implements this contract. showOverlayText receives the volume or brightness text
     * with a duration of 1000, and the seek callbacks receive positions in the player's time
     * units.
     */
    interface GestureCallback {
        fun onSingleTap()
        fun onSeekFinished(position:Int)
        fun showOverlayText(text: String, duration: Int)
        fun onSeekProgress(position:Int)
    }
}
