/*
 * Loads one interaction ad into a given container and tells a listener when it is shown or closed.
 * Construction starts the first request. loadAd picks one of two endpoints by fitMode, stores the
 * returned AdDataInfo and hands it to showAd, which binds it through InteractionAdManager. A
 * closed flag, set by close and cleared by each loadAd, keeps a response that arrives after close
 * from being bound.
 */
package com.bokecc.fitness

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.ads.view.InteractionAdManager
import com.bokecc.dance.serverlog.AdStatLog
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.datasdk.model.FitAdDataInfo
import kotlinx.android.extensions.LayoutContainer

class FitnessAdManager(private val activity: Activity, private val container: ViewGroup,
                       private val fitMode : Boolean) : LayoutContainer {

    /**
     * Built with the same fitMode and kept for the manager's life, so close can hide whatever it
     * bound.
     */
    private val adView: InteractionAdManager = InteractionAdManager(activity, fitMode)
    private var adData: AdDataInfo = AdDataInfo()
    /**
     * Fixed id passed to AdStatLog when the bound ad reports an error; it depends only on fitMode,
     * not on the pid requested in loadAd.
     */
    private val adPid: String = if (fitMode) "29" else "37"
    private var listener: OnSingleChooseListener? = null

    private val tag = "FitnessStickAdController"

    private val adContainer: ViewGroup? = container

    override val containerView: ViewGroup
        get() = container

    /**
     * Initializers run in declaration order, so adContainer above is already set when this first
     * load runs; moving this block above it would leave adContainer null and make loadAd return at
     * once.
     */
    init {
        loadAd()
    }

    private var closed : Boolean = false

    fun loadAd() {
        // Reset so that a reload after close can show an ad again.
        closed = false
        if (adContainer == null) {
            return
        }

        if (fitMode) {
            ApiRequestHelper.getInstance()
                    .requestWithLoader(null, ApiRequestHelper.getBasicService2().getFitnessAd(6),
                            object : SimpleResponseCallback<FitAdDataInfo>() {
                                override fun onSuccess(t: FitAdDataInfo?, info: ResponseCallback.ResponseInfo?) {
                                    // A null body or null ad keeps the previous adData and shows
                                    // nothing; failures below are likewise ignored.
                                    t?.ad?.let {
                                        adData = it
                                        showAd()
                                    }
                                }

                                override fun onFailure(code: String?, msg: Int) {

                                }
                            })
        } else {
            // Either AB flag selects the New1 sticker type; New2 is used only when both are false.
            val pid = if (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged()) {
                AdConstants.Companion.Mainlink_Fit_New1_Ad.Sticker.typeValue
            } else {
                AdConstants.Companion.Mainlink_Fit_New2_Ad.Sticker.typeValue
            }
            ApiRequestHelper.getInstance()
                    .requestWithLoader(null, ApiRequestHelper.getBasicService2().getAppAd(pid),
                            object : SimpleResponseCallback<AppAdModel>() {
                                override fun onSuccess(t: AppAdModel?, info: ResponseCallback.ResponseInfo?) {
                                    if (t?.ad != null) {
                                        adData = t.ad!!.ad
                                        showAd()
                                    }
                                }

                                override fun onFailure(code: String?, msg: Int) {

                                }
                            })
        }
    }

    private fun showAd() {
        // Drops responses that land after close().
        if (closed) {
            return
        }
        val container = adContainer
        if (container != null) {
            adView.bindAd(adData, container, object : InteractionAdManager.InteractionAdListener {
                override fun onAllThirdFailed() {}

                override fun onAdClose() {
                    listener?.onAdClosed()
                }

                // Unhides the container and logs the error code under adPid, with the third-party
                // pid carried in the extras map.
                override fun onAdError(error: Int, currentThirdPid: String) {
                    if (!closed && container != null) {
                        container.visibility = View.VISIBLE
                        AdStatLog.reportAdWithExtras(adPid, error.toString(), null, "",
                                object : HashMap<String, String>() {
                                    init {
                                        put("pid", currentThirdPid)
                                    }
                                })
                    }
                }
            })
            // Called as soon as bindAd returns, without waiting for any render callback.
            listener?.onAdShown()
        }
    }

    fun close() {
        // Set before hiding so that a request still in flight will not rebind.
        closed = true
        adView.hideAd()
    }

    fun setListener(listener: OnSingleChooseListener?) {
        this.listener = listener
    }

    interface OnSingleChooseListener {
        fun onAdShown()
        fun onAdClosed()
    }
}
