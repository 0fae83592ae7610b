/*
 * Hosts VideoPlayFragment, which it builds from intent extras, and runs a swipe-guide overlay that
 * is limited by stored preferences. onCreate reads the extras first, lets a notification flag
 * override the source fields, then creates the fragment and calls initSlideGuide to decide from
 * AppPrefs whether the guide may show. The public methods startGuide, shouldNewGide and
 * shouldExsitShowGuide trigger the overlay. showGuideOverlay records the day and count that limit
 * later shows. Lifecycle callbacks request and release audio focus, toggle keep-screen-on on the
 * fragment container, and close the fragment's ad helper on pause or back.
 */
package com.bokecc.dance.media.video

import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AudioFocusUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.playerfragment.fragment.FragmentPlayer
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.live.model2.LiveStub
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class VideoPlayActivity : BaseActivity() {
    /**
     * Focus changes are ignored. The same object is passed to requestFocus in onResume and to
     * abandonFocus in onPause and onStop.
     */
    private val audioFocusListener: AudioManager.OnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
        }
    }

    var feedFragment: VideoPlayFragment? = null
    /**
     * Set once the overlay has actually been shown. After that, shouldNewGide and
     * shouldExsitShowGuide cannot show it again.
     */
    private var guideShown = false
    /**
     * Read from prefs in initSlideGuide. The value plus one is written back when the overlay
     * shows.
     */
    private var guideCount = 0//滑动引导次数
    var isNewSlideAnimation2 = false
    var isNewSlide = false
    var shouldShow = false
    private var immersionEnabled = false
    var mSearchLog: SearchLog? = null
    private var fragmentPlayer: FragmentPlayer? = null
    private var source: String? = ""
    private var clientModule: String? = ""
    private var fModule: String? = ""
    private var videoId: String? = ""
    /**
     * Playback position in ms at which shouldNewGide shows the guide. -1 keeps that trigger off.
     */
    private var nextGuideTime = -1L

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate, so the bar colour is set before the base class sets up the
        // window.
        applyNavigationBarColor()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_video_play)

        // If the extra is absent or of another type, the exception is swallowed and mSearchLog
        // stays null.
        try {
            mSearchLog = intent.getSerializableExtra("searchlog") as SearchLog
        } catch (e: Exception) {
        }

        this.videoId = this.intent.getStringExtra("id")

        // Null when the extra is absent. It is replaced below by an empty TDVideoModel so the
        // fragment always gets a model.
        var videoModel = this.intent.getSerializableExtra("videoinfo") as TDVideoModel?

        source = this.intent.getStringExtra("source")
        clientModule = this.intent.getStringExtra("clientmoudle")
        fModule = this.intent.getStringExtra("f_module")
        // Runs after the source extras are read, so for notification launches its values win and
        // reach the fragment.
        readNotificationExtra()
        if (videoModel == null) {
            videoModel = TDVideoModel()
        }
        feedFragment = VideoPlayFragment.newInstance(source, clientModule, fModule, videoId, videoModel)
        // begin the transaction
        supportFragmentManager.beginTransaction().replace(com.ixdatia.fitness.R.id.fragment_container,
                feedFragment!!, "VideoPlayFragment").commitAllowingStateLoss()
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        initSlideGuide()
        RxBus.getBusLazy().post(LiveStub())
        setSwipeEnable(false)
    }

    /**
     * Decides whether the guide may show. Example: a stored limit of "3" and 2 prior shows gives
     * shouldShow true, but it turns false if the last show was today. A limit that cannot be
     * parsed stays 0, so the guide never shows.
     */
    private fun initSlideGuide() {

        // Computed from the flags as they are on entry, before they are narrowed below.
        isNewSlide = immersionEnabled || isNewSlideAnimation2

        var playSlideCount = 0

        try {
            val playSlideCountStr = AppPrefs.getPlaySlideCount(this)
            playSlideCount = Integer.parseInt(playSlideCountStr)
        } catch (e: Exception) {
        }

        guideCount = AppPrefs.getPlayHasSlideCount(this)

        shouldShow = guideCount < playSlideCount

        if (shouldShow) {
            val slideDay = AppPrefs.getPlaySlideDay(this)
            // A stored day of 0 or less means the guide has never been shown.
            shouldShow = slideDay <= 0 || !DateUtils.isToday(slideDay)
        }

        immersionEnabled = immersionEnabled && shouldShow

        // Stays true only if it was already true and shouldShow holds.
        isNewSlideAnimation2 = when {
            !isNewSlideAnimation2 -> false
            shouldShow -> true
            else -> false
        }


        if (isNewSlideAnimation2) {
            try {
                // The stored value is in seconds: "5" becomes 5000 ms. A parse failure leaves -1.
                nextGuideTime = AppPrefs.getPlaySlideTime(this).toLong() * 1000
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only the old-style guide starts here. The new style waits for shouldNewGide.
     */
    fun startGuide() {
        if (!isNewSlide && shouldShow) {
            showSlideGuide()
        }
    }

    /**
     * Takes the playback position in ms. With nextGuideTime 5000, a position of 5200 shows the
     * guide, and only once, because guideShown then blocks it.
     */
    fun shouldNewGide(currentPosition: Long) {
        if (!guideShown && nextGuideTime > 0 && nextGuideTime <= currentPosition) {
            showSlideGuide()
        }
    }

    /**
     * Returns true when the overlay is already visible or has just been triggered, and false
     * otherwise.
     */
    fun shouldExsitShowGuide(): Boolean {
        return if (immersionEnabled && findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.visibility == View.VISIBLE) {
            true
        } else if (immersionEnabled && !guideShown) {
            showSlideGuide()
            true
        } else {
            false
        }
    }


    /**
     * With fragmentPlayer set, the overlay is hidden. Otherwise it is shown after 200 ms, and only
     * if the activity is still alive then.
     */
    private fun showSlideGuide() {
        if (fragmentPlayer != null) {
            findViewById<RelativeLayout>(R.id.fl_immersion_anim).visibility = View.GONE
        } else {
            Handler().postDelayed({
                if (ActivityUtils.isActivityAlive(currentActivity)) {
                    showGuideOverlay()
                }
            }, 200)
        }
    }

    private fun showGuideOverlay() {
        findViewById<RelativeLayout>(R.id.fl_immersion_anim).visibility = View.VISIBLE
        // The new-animation variant uses a transparent background and hides the pull-up text.
        if (isNewSlideAnimation2) {
            findViewById<RelativeLayout>(R.id.fl_immersion_anim).setBackgroundResource(R.color.transparent)
            findViewById<TextView>(R.id.tv_pull_up)?.visibility = View.GONE
        }

        feedFragment?.playPullUpAnimation()

        // Saving the day and count here is what limits the guide in initSlideGuide to once a day
        // and to the stored limit.
        if (findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.visibility == View.VISIBLE) {//仅当引导层展示时保存状态
            guideShown = true
            AppPrefs.setPlaySlideDay(this, System.currentTimeMillis())
            AppPrefs.setPlayHasSlideCount(this, guideCount + 1)
        }

        // Any touch dismisses the overlay, stops the slide animation and resets the fragment's
        // pull-up. It returns false, so the touch is not consumed.
        findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.setOnTouchListener { _, _ ->
            findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.visibility = View.GONE
            findViewById<SVGAImageView>(R.id.iv_slide).stopAnimation()
            feedFragment?.resetPullUp()
            false
        }
    }
    

    /**
     * Does nothing for the new-animation variant. Otherwise it shows the slide view, and the parse
     * is asynchronous, so playback starts in onComplete.
     */
    fun startSlideAnim() {
        if (isNewSlideAnimation2) {
            return
        }
        findViewById<SVGAImageView>(R.id.iv_slide).visibility = View.VISIBLE
        val parser = SVGAParser(this)
        parser.decodeFromAssets("svg_slide.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {}

            override fun onComplete(videoItem: SVGAVideoEntity) {
                findViewById<SVGAImageView>(R.id.iv_slide).setVideoItem(videoItem)
                findViewById<SVGAImageView>(R.id.iv_slide).startAnimation()
            }

        })
        // Plays once per start. onFinished restarts it by hand after 300+300+10 = 610 ms while
        // both views remain visible.
        findViewById<SVGAImageView>(R.id.iv_slide).loops = 1
        findViewById<SVGAImageView>(R.id.iv_slide).setCallback(object : SVGACallback {
            override fun onFinished() {
                if (findViewById<SVGAImageView>(R.id.iv_slide).visibility != View.GONE && findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.visibility != View.GONE) {
                    findViewById<SVGAImageView>(R.id.iv_slide).postDelayed({
                        // Checked again because the views may have been hidden during the delay.
                        if (findViewById<SVGAImageView>(R.id.iv_slide).visibility != View.GONE && findViewById<RelativeLayout>(R.id.fl_immersion_anim)?.visibility != View.GONE) {
                            findViewById<SVGAImageView>(R.id.iv_slide).startAnimation()
                        }
                    }, 300 + 300 + 10)
                }
            }

            override fun onStep(frame: Int, percentage: Double) {

            }

            override fun onRepeat() {

            }
        })
        // After 7.5 s the slide view and pull-up text are hidden no matter what the loop is doing.
        Handler().postDelayed({
            if (ActivityUtils.isActivityAlive(currentActivity)) {
                findViewById<SVGAImageView>(R.id.iv_slide).visibility = View.GONE
                findViewById<SVGAImageView>(R.id.iv_slide).stopAnimation()
                findViewById<TextView>(R.id.tv_pull_up)?.visibility = View.GONE
            }
        }, 7500)
    }

    /**
     * For notification launches, fromNotification is set and fixed source values replace the
     * intent's.
     */
    private fun readNotificationExtra() {
        fromNotification = intent.getBooleanExtra("notification", false)
        if (fromNotification) {
            source = "推送"
            clientModule = "播放页"
            fModule = "M020"
        }
    }

    override fun onResume() {
        super.onResume()
        AudioFocusUtils.requestFocus(audioFocusListener)
        feedFragment?.setUserVisibleHint(true)
        findViewById<FrameLayout>(R.id.fragment_container)?.keepScreenOn = true
    }

    /**
     * Focus is released here only when finishing. onStop releases it otherwise.
     */
    override fun onPause() {
        super.onPause()
        feedFragment?.setUserVisibleHint(false)
        findViewById<FrameLayout>(R.id.fragment_container)?.keepScreenOn = false
        feedFragment?.let {
            // The ad helper is closed only when its adDismissed flag is true.
            if(it.getFitAdHelper()?.adDismissed == true)it.getFitAdHelper()?.close(false)
        }
        if (isFinishing) {
            AudioFocusUtils.abandonFocus(audioFocusListener)
        }
    }

    /**
     * Order matters here. An ad helper with adDismissed true is closed and consumes the press.
     * Next, a scheme launch opens the main screen. Then the fragment handles back, so super runs
     * only when no fragment exists.
     */
    override fun onBackPressed() {
        feedFragment?.let {
            if(it.getFitAdHelper()?.adDismissed == true){
                it.getFitAdHelper()?.close()
                return
            }
        }
        if (isSchemeOpenApp) {
            IntentUtils.openMainWithScheme(currentActivity, hasScheme)
        }
        if (feedFragment != null) {
            feedFragment!!.handleBack()
            return
        }
        super.onBackPressed()
    }

    /**
     * Results are forwarded so the fragment sees the ones it requested.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        feedFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun applyNavigationBarColor() {
        // navigationBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.c_000000)
        }
    }

    override fun getPageName(): String {
        return "P001"
    }

    override fun onStop() {
        super.onStop()
        AudioFocusUtils.abandonFocus(audioFocusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the slide animation and resets the pull-up so neither keeps running after the
        // activity is destroyed.
        findViewById<SVGAImageView>(R.id.iv_slide).stopAnimation()
        feedFragment?.resetPullUp()
    }
}
