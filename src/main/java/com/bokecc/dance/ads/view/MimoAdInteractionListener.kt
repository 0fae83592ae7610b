/*
 * Reports clicks on a Mimo native ad through AdStatLog, only when the wrapper's config exists and
 * is enabled. It reuses the config's placeholder and the ad's URL, title and wheel_position.
 */
package com.bokecc.dance.ads.view

import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.miui.zeus.mimo.sdk.NativeAd

internal class MimoAdInteractionListener(
    private val wrapper: AdImageWrapper,
    private val model: TDVideoModel
) : NativeAd.NativeAdInteractionListener{
    /**
     * Show events are ignored, so only clicks produce a report.
     */
    override fun onAdShow() {
    }

    override fun onAdClick() {
        wrapper.config?.takeIf { it.isEnabled }?.let {
            AdStatLog.reportAdWithUrlExtras(
                it.placeholder,
                "117",
                model.ad,
                "0",
                model.ad.ad_url,
                model.ad.ad_title,
                object : HashMap<String, String>() {
                    init {
                        put("wheel_position", model.ad.wheel_loop_index.toString())
                    }
                }
            )
        }
    }
}
