/*
 * Handles a view click on a SkyDex native ad. It first records the click for Sensors analytics and
 * then passes the click to the native response. Only then, and only if the config is enabled, it
 * stamps a click code and reports the click tagged "103".
 */
package com.bokecc.dance.ads.view

import android.view.View
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 点击事件监听
 */
internal class AdViewClickListener(
    private val wrapper: AdImageWrapper,
    private val model: TDVideoModel
) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

        // This runs whatever the config says, so the click still reaches the native response when
        // reporting is disabled.
        model.getNativeResponse().handleClick(v)

        if (wrapper.config?.isEnabled == true) {
            model.getAd().click_code = AdImageWrapper.getClickCode(v, wrapper.context)
            // 上报广告点击
            AdStatLog.resetAndReportAdWithUrlExtras(
                wrapper.config!!.placeholder, "103", model.getAd(), model.position,
                AdStatLog.getSkyDexAdImageUrl(model.getNativeResponse()), AdStatLog.getSkyDexAdTitle(
                    model.getNativeResponse()
                ),
                object : HashMap<String, String>() {
                    init {
                        // The wheel position is the loop index as a string.
                        put("wheel_position", model.getAd().wheel_loop_index.toString())
                    }
                }
            )
        }
    }
}
