/*
 * Loads and displays a pause-time ad inside the given container, which also serves as the ad's
 * root view. At construction it configures the image wrapper, wires the close button and requests
 * ad data. The request goes to the fitness or the app ad endpoint, depending on useFitnessAd, and
 * stores the result in videoModel. loadThirdPartyAd later hands that same videoModel to the
 * wrapper. When loading succeeds it binds the view, makes the container visible, reports exposure
 * and notifies the listener. Closing hides the container, reports a click and notifies the
 * listener.
 */
package com.bokecc.fitness

import android.app.Activity
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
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
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.datasdk.model.FitAdDataInfo
import kotlinx.android.extensions.LayoutContainer

/**
 * fitness页-视频暂停广告
 */
class FitnessPauseAdController constructor(
    private val activity: Activity,
    private val container: ViewGroup,
    // 是否使用健身页的广告数据
    private var useFitnessAd: Boolean
) : LayoutContainer {
    /**
     * Returns the constructor's container, so findViewCached only searches views inside it.
     */
    override val containerView: View?
        get() = getContainer()

    fun getContainer(): ViewGroup {
        return container
    }

    private val TAG = "FitnessPlayPauseAdController"

    private var currentAd: AdDataInfo? = null    // 当前加载的广告

    /**
     * This is the same object as container. Its visibility is the showing state that hide,
     * reportAdExposure and isShowing all read.
     */
    private var adContainer: ViewGroup = getContainer()      // 广告根布局
    private var adView: View? = null    // 广告View

    /**
     * Holds the loaded ad for binding and reporting. Both ad and ixdatiaAd are set to the same
     * object on success.
     */
    private val videoModel = TDVideoModel()
    private val adViewHelper: AdImageWrapper
    private val adCloseView: ContextHolder
    private var pageName = if (useFitnessAd) {
        ""
    } else {
        ""
    }

    private var listener: PauseAdListener? = null

    /**
     * loadAd runs here, so the request starts with construction and its result arrives
     * asynchronously. If loadThirdPartyAd is called before a success callback, videoModel still
     * has no ad.
     */
    init {
        val adViewConfig = AdImageWrapper.AdViewConfig()
        adViewConfig.isEnabled = true
        adViewConfig.placeholder = pageName

        adViewHelper = AdImageWrapper(activity, adViewConfig)
        adCloseView = ContextHolder(activity)
        bindCloseListener()

        loadAd()
    }

    private fun bindCloseListener() {
        // Hides first, then reports. reportAdClick does not check visibility, so the click is
        // still logged after the container is hidden.
        findViewCached<ImageView>(R.id.iv_pop_close)!!.setOnClickListener {
            hide()
            reportAdClick()
            listener?.onAdClosed()
        }
    }


    fun loadAd() {
        AppLogger.info(TAG, " getFitnessFeedAd $useFitnessAd")
        // Both branches treat a missing ad or a failed request the same way and call hide.
        if (useFitnessAd) {
            ApiRequestHelper.getInstance().requestWithLoader(
                null, ApiRequestHelper.getBasicService2().getFitnessAd(7), object : SimpleResponseCallback<FitAdDataInfo>() {
                    override fun onSuccess(info: FitAdDataInfo?, responseInfo: ResponseInfo?) {
                        val ad = info?.ad
                        if (ad != null) {
                            currentAd = ad
                            videoModel.ad = ad
                            videoModel.ixdatiaAd = ad
                        } else {
                            hide()
                        }
                    }

                    override fun onFailure(message: String?, reason: Int) {
                        hide()
                    }
                }
            )
        } else {
            // If either AB flag is set, the New1 pause type code is requested; only when both are
            // false is New2 used.
            val code = if (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged()) {
                AdConstants.Companion.Mainlink_Fit_New1_Ad.Pause.typeValue
            } else {
                AdConstants.Companion.Mainlink_Fit_New2_Ad.Pause.typeValue
            }
            ApiRequestHelper.getInstance().requestWithLoader(
                null, ApiRequestHelper.getBasicService2().getAppAd(code),
                object : SimpleResponseCallback<AppAdModel>() {
                    override fun onSuccess(info: AppAdModel?, responseInfo: ResponseInfo?) {
                        val ad = info?.ad?.ad
                        if (ad != null) {
                            currentAd = ad
                            videoModel.ad = ad
                            videoModel.ixdatiaAd = ad
                        } else {
                            hide()
                        }
                    }

                    override fun onFailure(message: String?, reason: Int) {
                        hide()
                    }
                }
            )
        }
    }

    fun show() {
        adContainer.isVisible = true
    }

    fun reportAdClick() {
        videoModel.ad?.let {
            AdStatLog.reportAdEvent(pageName,
                "${it?.current_third_id}", it, "0",
                it.ad_url, it.ad_title)
        }
    }

    fun hide() {
        // When the container is already hidden nothing changes, and currentAd is not cleared
        // either.
        if (adContainer.isVisible) {
            adContainer.isVisible = false
            currentAd = null
        }
    }

    // 加载第三方广告
    fun loadThirdPartyAd() {
        // The listener order matters. show must run before reportAdExposure, because exposure is
        // skipped while the container is invisible.
        adViewHelper.bindThirdListener(
            videoModel,
            object: FeedAdLoader.AdLoadListener {
                override fun <T : Any?> onLoaded(result: T, info: AdDataInfo) {
                    AppLogger.info(TAG, " onLoaded  ")
                    // show runs even when showAdView skips binding, so the container can become
                    // visible without a bound ad view.
                    showAdView()
                    show()
                    reportAdExposure()
                    listener?.onAdLoaded()
                }

                override fun onFailed(info: AdDataInfo?, error: AdDataInfo.ADError) {
                    Log.d(TAG, error.errorMsg)
                }
            }
        )
    }


    /**
     * 添加广告view
     */
    private fun showAdView() {
        val model = videoModel.ad
        if (model != null) {
            // Binding needs a nonzero current_third_id and the global clear-ad flag off. The same
            // id selects the logo drawn on iv_ad_label.
            if (model!!.current_third_id != 0 && !GlobalApplication.getGlobalApp().isClearAd()) {
                adView = adViewHelper.bindAd(videoModel, findViewCached<RelativeLayout>(R.id.rl_ad_pause)!!)
                val imgResId = AdLogoProvider(activity).getLogoResource(model!!.current_third_id)
                findViewCached<ImageView>(R.id.iv_ad_label)!!.setImageResource(imgResId)
            }
        }
    }

    fun reportAdExposure() {
        // Exposure is only reported while the container is visible. Calling this after hide logs
        // nothing.
        if (!adContainer.isVisible) {
            return
        }
        videoModel.ad?.let {
            AdStatLog.reportAdWithUrl(pageName,
                "${it?.current_third_id}", it, "", it.ad_url, it.ad_title)
        }
    }

    fun setListener(listener: PauseAdListener?) {
        this.listener = listener
    }

    fun isShowing() : Boolean {
        return adContainer.isVisible
    }

    interface PauseAdListener {
        fun onAdLoaded() // 广告展示
        fun onAdClosed() // 广告关闭
    }

    private var viewCache: SparseArray<View>? = null
    /**
     * Lookups are cached by id in a SparseArray created on first use. A null result is stored but
     * reads back as null, so missing ids are searched again each call.
     */
    fun <T : View> findViewCached(id: Int): T? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view =  containerView?.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view as? T
    }
}
