/*
 * Hosts the short-video player screen. onCreate reads the launch extras, lets a notification
 * launch override the tracking fields, and passes them with the video model into a
 * TinyVideoPlayFragment placed in the container. The lifecycle callbacks keep the fragment's
 * visibility hint, the screen-on flag and audio focus in step with the activity, and activity
 * results are forwarded to the fragment. A first-run hint overlay runs a repeating Rx timer held
 * in animDisposable, which is disposed when the overlay is touched or the activity is destroyed.
 */
package com.bokecc.dance.media.tinyvideo

import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AudioFocusUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.model2.LiveStub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class TinyVideoPlayActivity : BaseActivity() {

    override fun getPageName(): String {
        return "P001"
    }

    private var feedFragment: TinyVideoPlayFragment? = null
    /**
     * Repeating hint timer; stays null when the hint was already shown.
     */
    private var animDisposable: Disposable? = null
    private var source: String? = ""
    private var clientModule: String? = ""
    private var fModule: String? = ""
    private var refresh: String? = ""
    private var videoId: String? = ""

    /**
     * Ignores focus changes; the same instance is passed to both request and abandon.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyNavigationBarColor()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tiny_video_play)
        videoId = intent.getStringExtra("id")
        val model = intent.getSerializableExtra("videoinfo")
        source = intent.getStringExtra("source")
        clientModule = intent.getStringExtra("clientmoudle")
        fModule = intent.getStringExtra("f_module")
        refresh = intent.getStringExtra("refresh")
        // Must follow the extras reads above, since a notification launch overwrites source,
        // clientModule and fModule.
        readNotificationExtra()

        // A missing or null "videoinfo" extra falls back to a new TDVideoModel, so the fragment
        // always gets a non-null model.
        feedFragment = TinyVideoPlayFragment.newInstance(
            source,
            clientModule,
            fModule,
            refresh,
            videoId,
            model as TDVideoModel? ?: TDVideoModel()
        )
        val beginTransaction = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the transaction run even after state was saved, but it is
        // then lost if the activity is restored.
        beginTransaction.replace(
            com.ixdatia.fitness.R.id.fragment_container, feedFragment!!,
            "TinyVideoPlayFragment"
        ).commitAllowingStateLoss()
        // Hardware volume keys adjust the media stream on this screen.
        volumeControlStream = AudioManager.STREAM_MUSIC
        bindTitleButtons()

        RxBus.getBusLazy().post(LiveStub())
        showImmersionHint()
    }

    private fun showImmersionHint() {
        // The hint is shown only on the first launch; the flag is stored at once, so later
        // launches hide the overlay even if this one is interrupted.
        if (!AppPrefs.isShowImmersionAnimSmall(currentActivity)) {
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.VISIBLE
            AppPrefs.setShowImmersionAnimSmall(currentActivity, true)

            val animpic = AnimationUtils.loadAnimation(
                this,
                R.anim.anim_immersion_hand
            )
            val play1 = AnimationUtils.loadAnimation(
                this,
                R.anim.anim_immersion_play1
            )
            val play2 = AnimationUtils.loadAnimation(
                this,
                R.anim.anim_immersion_play2
            )
            findViewById<ImageView>(R.id.iv_immersion_hand)
                .startAnimation(animpic)
            // Ticks first after 100 ms and then every 1600 ms, restarting both play-icon
            // animations on the main thread; onBackpressureLatest keeps only the newest tick if
            // the main thread falls behind.
            animDisposable = Flowable.interval(100L, 1600L, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<Long> {
                    AppLogger.debug("iv_immersion_play 动画")
                    findViewById<ImageView>(R.id.iv_immersion_play).clearAnimation()
                    findViewById<ImageView>(R.id.iv_immersion_play)
                        .startAnimation(play1)
                    findViewById<ImageView>(R.id.iv_immersion_play1)
                        .clearAnimation()
                    findViewById<ImageView>(R.id.iv_immersion_play1)
                        .startAnimation(play2)
                })
                .subscribe()
        } else {
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.GONE
        }
        // Any touch hides the overlay and stops the timer; returning false leaves the touch
        // unconsumed.
        findViewById<FrameLayout>(R.id.fl_immersion_anim).setOnTouchListener { v, event ->
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.GONE
            animDisposable?.dispose()
            return@setOnTouchListener false
        }
    }

    private fun readNotificationExtra() {
        fromNotification = intent.getBooleanExtra("notification", false)
        // A notification launch replaces the three tracking fields with fixed push values,
        // whatever the intent carried.
        if (fromNotification) {
            source = "推送"
            clientModule = "播放页"
            fModule = "M020"
        }
    }

    private fun bindTitleButtons() {
        findViewById<ImageView>(R.id.iv_tiny_back)
            .setOnClickListener {
                onBackPressed()
            }
        findViewById<TDTextView>(R.id.tv_tiny_back_live)
                .setOnClickListener{
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_tiny_more).setOnClickListener {
            // Throws if the fragment or its control binder is null when "more" is tapped.
            feedFragment!!.controlBinder!!.bindControl(null)
        }
        // A "直播" source swaps the back icon for the live back label; both buttons run
        // onBackPressed.
        if (!source.isNullOrEmpty() && source == "直播") {
            findViewById<ImageView>(R.id.iv_tiny_back).visibility = View.GONE
            findViewById<TDTextView>(R.id.tv_tiny_back_live).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume but abandoned only in onStop, so it is kept while the
        // activity is paused.
        AudioFocusUtils.requestAudioFocus(audioFocusListener)
        // Tells the fragment it is visible; onPause sets this back to false.
        feedFragment?.setUserVisibleHint(true)
        findViewById<FrameLayout>(R.id.fragment_container).keepScreenOn = true
    }

    override fun onPause() {
        super.onPause()
        feedFragment?.setUserVisibleHint(false)
        findViewById<FrameLayout>(R.id.fragment_container).keepScreenOn = false
    }

    override fun onBackPressed() {
        // When the app was opened through a scheme link, the fitness scheme is opened with this
        // videoId before the normal back handling.
        if (isSchemeOpenApp()) {
            IntentUtils.openFitnessScheme(currentActivity, videoId)
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        feedFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun applyNavigationBarColor() {
        // navigationBarColor exists only from API 21, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.c_000000)
        }
    }

    override fun onStop() {
        super.onStop()
        AudioFocusUtils.abandonAudioFocus(audioFocusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the timer only when the hint was shown and not already dismissed by a touch.
        if (animDisposable != null && !animDisposable!!.isDisposed) {
            animDisposable?.dispose()
        }

    }
}
