/*
 * Runs the rest break between training segments, including its countdown, voice prompt and one ad.
 * Construction binds the close button, fetches an ad into videoModel, choosing the endpoint by
 * pSource, and prepares the voice player. Each loadAd call moves to the next rest entry, sets the
 * countdown from restInfo, and waits for the third-party ad result. Either result shows the rest
 * view, starts a one-second tick and the voice, then calls onAdReady. The countdown reaching zero
 * or a close tap hides the view and calls onRestFinished. loadAd needs setRestInfo with a non-null
 * sleep_time_long first, or its !! throws.
 */
package com.bokecc.fitness

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.ads.view.AdLogoProvider
import com.bokecc.dance.ads.view.ContextHolder
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.datasdk.model.FdEncourageModel
import com.ixdatia.datasdk.model.FitAdDataInfo
import kotlinx.android.extensions.LayoutContainer
import java.io.IOException

/**
 * 训练中休息倒计时与休息页广告控制器。
 */
class FitnessRestAdController(
        private val context: Context,
        private val container: ViewGroup,
        private val pSource: String
) : LayoutContainer {

    /**
     * onAdReady fires once the ad load has succeeded or failed and the rest view is shown;
     * onRestFinished fires when the countdown ends or the close icon is tapped.
     */
    interface RestAdListener {
        fun onAdReady()
        fun onRestFinished()
    }

    private val tag = "FitnessPlayRestAdController"

    override val containerView: View?
        get() = container

    /**
     * Resolves to the same container passed in; all visibility changes and countdown posts go
     * through it.
     */
    private val restView: ViewGroup by lazy { getContainer() }
    private val videoModel = TDVideoModel()
    private val adController: AdImageWrapper
    private val adBanner = ContextHolder(context)
    /**
     * Set while the third-party ad is loading; both load callbacks clear it before anything else.
     */
    private var adLoading = false

    /**
     * When true, a late ad result is dropped without showing the rest view; loadAd resets it to
     * false.
     */
    private var adCancelled = false

    private var listener: RestAdListener? = null
    private var viewCache: SparseArray<View>? = null

    /**
     * restTime holds the entry at restTimeIndex in sleep_time_arr, and restCountdown holds the
     * seconds left in the running break.
     */
    private var restTime = 0
    private var restTimeIndex = 0
    private var restCountdown = 0
    private var restInfo: FdEncourageModel? = null
    private var adData: AdDataInfo? = null
    private var adView: View? = null
    /**
     * Created eagerly, released and nulled by hideRest, and recreated by playRestVoice when null.
     */
    private var voicePlayer: MediaPlayer? = MediaPlayer()
    private var paused = false
    private var logSource: String = ""

    /**
     * Decrements before checking, so with sleep_time_long 3 the label reads 3, 2, 1, and the third
     * tick hides the rest view and reports the finish. Each tick re-posts itself through
     * scheduleCountdown.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            restCountdown--
            if (restCountdown > 0) {
                (findViewCached(R.id.tv_rest_time) as TextView).text = "$restCountdown"
                scheduleCountdown()
            } else {
                hideRest()
                listener?.onRestFinished()
            }
        }
    }

    init {
        // Both branches yield an empty string; the value is used as the ad view placeholder and as
        // the source when the ad show is logged.
        logSource = if (pSource == FitnessConstants.Companion.PSource.Fitness.typeValue.toString()) {
            ""
        } else {
            ""
        }
        val config = AdImageWrapper.AdViewConfig().apply {
            isEnabled = true
            placeholder = logSource
        }
        adController = AdImageWrapper(context, config)
        // Click binding runs before the request so the close icon works as soon as the view is
        // shown.
        bindClickListeners()
        requestFitnessAd()
        setupVoicePlayer()
    }

    fun getContainer() = container

    fun setAdLoading(loading: Boolean) {
        this.adLoading = loading
    }

    fun isAdLoading(): Boolean = adLoading

    fun setAdCancelled(cancelled: Boolean) {
        this.adCancelled = cancelled
    }

    fun isAdCancelled() = adCancelled

    /**
     * 绑定广告相关点击事件。
     */
    private fun bindClickListeners() {
        (findViewCached(R.id.iv_pop_close) as ImageView).setOnClickListener {
            // Skipping ends the rest right away and does not wait for the countdown to reach zero.
            EventLog.reportEventWithSource("e_followdance_rest_skip_click", pSource)
            hideRest()
            listener?.onRestFinished()
        }
        (findViewCached(R.id.tv_hint) as TextView).setOnClickListener { }
    }

    private fun setupVoicePlayer() {
        // Playback starts only if pauseVoice was not called while the asynchronous prepare was
        // running.
        voicePlayer?.setOnPreparedListener {
            AppLogger.info(tag, " mQuitVoicPlayer onPrepared $paused")
            if (!paused) {
                voicePlayer?.start()
            }
        }
    }

    fun scheduleCountdown() {
        // Posts a single tick one second later; further ticks come from countdownTask itself.
        restView.postDelayed(countdownTask, 1000)
    }

    fun requestFitnessAd() {
        AppLogger.info(tag, " getFitnessFeedAd $pSource")
        // The fitness source uses the dedicated fitness-ad endpoint. Other sources request an app
        // ad whose position depends on the two A/B flags.
        if (pSource == FitnessConstants.Companion.PSource.Fitness.typeValue.toString()) {
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2()
                    .getFitnessAd(4), object : SimpleResponseCallback<FitAdDataInfo?>() {
                override fun onSuccess(result: FitAdDataInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                    val ad = result?.ad
                    if (ad != null) {
                        // The ad is kept in adData and in both ad fields of videoModel, which
                        // renderAd and the third-party loader read.
                        adData = ad
                        videoModel.ad = ad
                        videoModel.ixdatiaAd = ad
                    } else {
                        // An empty result or a failure calls hideRest, which also releases the
                        // voice player; playRestVoice builds a new one later.
                        hideRest()
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    hideRest()
                }
            })
        } else {
            val adPosition = if (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged()) {
                AdConstants.Companion.Mainlink_Fit_New1_Ad.Rest.typeValue
            } else {
                AdConstants.Companion.Mainlink_Fit_New2_Ad.Rest.typeValue
            }
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2()
                    .getAppAd(adPosition), object : SimpleResponseCallback<AppAdModel?>() {
                override fun onSuccess(result: AppAdModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                    val ad = result?.ad?.ad
                    if (ad != null) {
                        adData = ad
                        videoModel.ad = ad
                        videoModel.ixdatiaAd = ad
                    } else {
                        hideRest()
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    hideRest()
                }
            })
        }
    }

    /**
     * Makes the rest view visible, posts the first countdown tick and plays sleep_time_audio from
     * restInfo.
     */
    fun playRestVoice() {
        restView.visibility = View.VISIBLE
        restView.postDelayed(countdownTask, 1000)
        val restAudio = restInfo?.sleep_time_audio
        paused = false
        if (voicePlayer == null) {
            voicePlayer = MediaPlayer()
            setupVoicePlayer()
        }
        // reset returns a reused player to its idle state so setDataSource is accepted.
        voicePlayer?.reset()
        try {
            voicePlayer?.setDataSource(GlobalApplication.getAppContext(), Uri.parse(restAudio))
            voicePlayer?.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pauseVoice() {
        paused = true
        if (voicePlayer?.isPlaying == true) {
            voicePlayer?.pause()
        }
    }

    fun isRestVisible() = restView.visibility == View.VISIBLE

    /**
     * 根据拖动后的进度确定下一次休息的时间与序号。
     */
    fun seekRestTime(seekTime: Int) {
        AppLogger.info(tag, "getRestTimeAfterSeek: seekTime $seekTime")
        try {
            for (i in 0 until restInfo?.sleep_time_arr?.size!!) {
                val restTimeItem = restInfo?.sleep_time_arr?.get(i)!! * 1000
                if (seekTime < restTimeItem) {
                    restTimeIndex = i
                    restTime = restInfo?.sleep_time_arr?.get(i)!!
                    AppLogger.info(tag, "getRestTimeAfterSeek: seekTime target " + restTimeItem + "" + i)
                    break
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The countdown, visibility and adData are cleared only when the view is showing. The voice is
     * paused and released on every call.
     */
    fun hideRest() {
        if (restView.visibility == View.VISIBLE) {
            restView.removeCallbacks(countdownTask)
            restView.visibility = View.GONE
            adData = null
        }
        pauseVoice()
        voicePlayer?.release()
        voicePlayer = null
    }

    /**
     * The index advances before it is read, so this break uses the next entry. Past the end of the
     * array, or on a null array, restTime becomes 0; with 3 entries and index 2, the index becomes
     * 3 and restTime 0.
     */
    fun loadAd() {
        adLoading = true
        adCancelled = false
        restTimeIndex++
        var restTimeTemp = 0
        try {
            if (restTimeIndex < restInfo?.sleep_time_arr?.size!!) {
                restTimeTemp = restInfo?.sleep_time_arr?.get(restTimeIndex)!!
            }
        } catch (ignored: Exception) {
        }
        restTime = restTimeTemp
        AppLogger.info(tag, " loadAd mRestTime= $restTime mRestTimeIndex= $restTimeIndex")
        restCountdown = (restInfo?.sleep_time_long)!!
        (findViewCached(R.id.tv_rest_time) as TextView).text = "$restCountdown"
        // Both callbacks start the rest and notify the listener. Success shows the ad image and
        // label, while failure hides them and shows the hint instead.
        adController.bindThirdListener(videoModel, object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(result: T, info: AdDataInfo) {
                AppLogger.info(tag, " onLoaded  ")
                setAdLoading(false)
                if (isAdCancelled()) return
                renderAd()
                playRestVoice()
                (findViewCached(R.id.iv_ad) as ImageView).visibility = View.VISIBLE
                (findViewCached(R.id.ll_ad_label) as LinearLayout).visibility = View.VISIBLE
                (findViewCached(R.id.tv_hint) as TextView).visibility = View.GONE
                listener?.onAdReady()
            }

            override fun onFailed(info: AdDataInfo, error: AdDataInfo.ADError) {
                AppLogger.debug(tag, error.errorMsg)
                setAdLoading(false)
                if (isAdCancelled()) return
                playRestVoice()
                (findViewCached(R.id.iv_ad) as ImageView).visibility = View.GONE
                (findViewCached(R.id.ll_ad_label) as LinearLayout).visibility = View.GONE
                (findViewCached(R.id.tv_hint) as TextView).visibility = View.VISIBLE
                listener?.onAdReady()
            }
        })
    }

    fun getRestTime() = restTime

    /**
     * Starts again from entry 0. If the array is empty, restTime keeps its previous value; if
     * restInfo or the array is null, restTime becomes 0.
     */
    fun setRestInfo(info: FdEncourageModel?) {
        restInfo = info
        restTimeIndex = 0
        try {
            if (restTimeIndex < restInfo?.sleep_time_arr?.size!!) {
                restTime = restInfo?.sleep_time_arr?.get(restTimeIndex)!!
            }
        } catch (e: Exception) {
            restTime = 0
        }
        AppLogger.info(tag, " setRestInfo $restTime")
    }

    /**
     * Rewinds to the first entry of the current restInfo, handling empty and null cases the same
     * way as setRestInfo.
     */
    fun repeatRest() {
        restTimeIndex = 0
        try {
            if (restTimeIndex < restInfo?.sleep_time_arr?.size!!) {
                restTime = restInfo?.sleep_time_arr?.get(restTimeIndex)!!
            }
        } catch (e: Exception) {
            restTime = 0
        }
        AppLogger.info(tag, " repeatRest $restTime")
    }

    /**
     * 渲染当前广告并设置点击后的占位提示。
     */
    private fun renderAd() {
        // Nothing is bound or logged when there is no ad, when its third-party id is 0, or when
        // the app-wide clear-ad flag is set.
        val ad = videoModel.ad
        if (ad == null || ad.current_third_id == 0 || GlobalApplication.getGlobalApp().isClearAd()) {
            return
        }
        adView = adController.bindAd(videoModel, findViewCached(R.id.rl_ad_container) as RelativeLayout)
        // A tap in the ad's click area hides the image and label and shows the hint.
        adController.setupClickArea(adView as ViewGroup, View.OnClickListener {
            (findViewCached(R.id.iv_ad) as ImageView).visibility = View.GONE
            (findViewCached(R.id.ll_ad_label) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.tv_hint) as TextView).visibility = View.VISIBLE
        })
        // The label image comes from the ad's third-party id.
        val logoId = AdLogoProvider(context).getLogoResource(ad.current_third_id)
        (findViewCached(R.id.iv_ad_label) as ImageView).setImageResource(logoId)
        logAdShow()
    }

    /**
     * 上报休息页广告展示事件。
     */
    fun logAdShow() {
        // Reports only when videoModel holds an ad, passing its third-party id, URL and title.
        videoModel.ad?.let {
            AdStatLog.reportAdWithUrl(logSource, "${it.current_third_id}", it, "", it.ad_url, it.ad_title)
        }
    }

    /**
     * Only stops the ticks; the rest view stays visible and the voice keeps playing.
     */
    fun cancelCountdown() {
        restView.removeCallbacks(countdownTask)
    }

    fun setListener(listener: RestAdListener?) {
        this.listener = listener
    }

    /**
     * Caches each lookup by id in a lazily created SparseArray. A lookup that finds no view stores
     * nothing usable, so it is repeated on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = containerView ?: return null
            view = root.findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view
    }
}
