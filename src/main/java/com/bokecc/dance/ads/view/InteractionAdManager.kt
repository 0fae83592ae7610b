package com.bokecc.dance.ads.view

import android.app.Activity
import android.view.ViewGroup
import com.ixdatia.datasdk.model.AdDataInfo

/**
 * The fitness pages' interaction (sticker) ad: shows an ad's third-party entries in turn in the
 * container through InteractionAd and reports back its close, or that every entry failed. fitMode
 * tells which fitness page asks; the ad runs the same for both.
 */
class InteractionAdManager(private val activity: Activity, private val fitMode: Boolean) {

    private var interactionAd: InteractionAd? = null

    fun bindAd(adData: AdDataInfo, container: ViewGroup, listener: InteractionAdListener) {
        interactionAd?.hideAd()
        val ad = InteractionAd(activity, InteractionAd.InteractionAdConfig())
        interactionAd = ad
        ad.showAd(adData, container, object : InteractionAd.InteractionAdListener {
            override fun onAdClosed() {
                listener.onAdClose()
            }

            override fun onAdFailed() {
                listener.onAllThirdFailed()
            }
        })
    }

    fun hideAd() {
        interactionAd?.hideAd()
    }

    interface InteractionAdListener {
        fun onAllThirdFailed()

        fun onAdClose()

        /**
         * error is the third party's error code and currentThirdPid the entry that gave it.
         */
        fun onAdError(error: Int, currentThirdPid: String)
    }
}
