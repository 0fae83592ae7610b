/*
 * Hosts TinyVideoPlayFragmentCoin full screen. It forwards visibility through setUserVisibleHint
 * in onResume/onPause and passes activity results on to the fragment. Audio focus is requested in
 * onResume and given up in onStop, with the same listener each time. On the first launch, per a
 * preference flag, a hint overlay plays looping animations on an Rx timer. A touch on the overlay
 * or onDestroy stops the timer.
 */
package com.bokecc.dance.media.tinyvideo.adcoin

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
import com.bokecc.live.model2.LiveStub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class TinyVideoPlayActivityCoin : BaseActivity() {

    private var pageSource = ""
    private var fragment: TinyVideoPlayFragmentCoin? = null
    private var animDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        applyNavigationBarColor()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tiny_video_play2)
        fragment = TinyVideoPlayFragmentCoin.newInstance().also {
            // commitAllowingStateLoss does not throw if the state has already been saved. The
            // fragment is kept in a field for forwarding calls.
            supportFragmentManager.beginTransaction().replace(com.ixdatia.fitness.R.id.fragment_container, it, "TinyVideoPlayFragmentCoin")
                    .commitAllowingStateLoss()
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        bindBackButton()
        RxBus.getInstance().post(LiveStub())
        showImmersionHint()
    }

    // Shows the immersion guide animation once; touching the overlay hides it
    private fun showImmersionHint() {
        // The flag is saved before the animation starts, so the hint shows only once even if the
        // screen is left early.
        if (!AppPrefs.isShowImmersionAnimSmallAd(currentActivity)) {
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.VISIBLE
            val animScale = AnimationUtils.loadAnimation(this, R.anim.anim_immersion_hand)
            val animAlpha1 = AnimationUtils.loadAnimation(this, R.anim.anim_immersion_play1)
            val animAlpha2 = AnimationUtils.loadAnimation(this, R.anim.anim_immersion_play2)
            AppPrefs.setShowImmersionAnimSmallAd(currentActivity, true)
            findViewById<ImageView>(R.id.iv_immersion_hand).startAnimation(animScale)
            // The first tick comes after 100 ms and then one every 1600 ms. Each tick, on the main
            // thread, restarts both alpha animations. Ticks that arrive while the main thread is
            // behind are dropped.
            animDisposable = io.reactivex.Flowable.interval(100, 1600, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer<Long> {
                AppLogger.debug("iv_immersion_play 动画")
                findViewById<ImageView>(R.id.iv_immersion_play).clearAnimation()
                findViewById<ImageView>(R.id.iv_immersion_play).startAnimation(animAlpha1)
                findViewById<ImageView>(R.id.iv_immersion_play1).clearAnimation()
                findViewById<ImageView>(R.id.iv_immersion_play1).startAnimation(animAlpha2)
            }).subscribe()
        } else {
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.GONE
        }
        // Set in both branches. It returns false so the touch is not consumed after hiding the
        // overlay.
        findViewById<FrameLayout>(R.id.fl_immersion_anim).setOnTouchListener { v, event ->
            animDisposable?.dispose()
            findViewById<FrameLayout>(R.id.fl_immersion_anim).visibility = View.GONE
            false
        }
    }

    private fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_tiny_back).setOnClickListener { onBackPressed() }
    }

    // Ignores audio focus changes
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { }

    override fun onResume() {
        super.onResume()
        // Requested on every resume but given up only in onStop, not in onPause.
        AudioFocusUtils.requestFocus(audioFocusListener)
        fragment?.setUserVisibleHint(true)
        findViewById<FrameLayout>(R.id.fragment_container).keepScreenOn = true
    }

    override fun onPause() {
        super.onPause()

        fragment?.setUserVisibleHint(false)
        findViewById<FrameLayout>(R.id.fragment_container).keepScreenOn = false
    }

    override fun onBackPressed() {
        if (isSchemeOpenApp()) {
            // Runs when isSchemeOpenApp() reports that the screen was opened through a scheme. It
            // opens the main screen with hasScheme before this activity closes.
            IntentUtils.openMainWithScheme(currentActivity, hasScheme);
        }
        super.onBackPressed()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on to the fragment by hand.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun applyNavigationBarColor() {
        // navigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.c_000000)
        }
    }

    override fun onStop() {
        super.onStop()
        AudioFocusUtils.abandonFocus(audioFocusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the hint timer if the overlay was never touched.
        if (animDisposable?.isDisposed == false) {
            animDisposable?.dispose()
        }
    }
}
