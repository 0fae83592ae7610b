/*
 * Reports clicks on a TT native ad. Both click callbacks run the same steps: if the ad is present
 * and the wrapper's config is enabled, they stamp a click code onto the model's ad and send one
 * report tagged "105". That report carries the placeholder, position, image URL, title and wheel
 * position. Show events are ignored.
 */
package com.bokecc.dance.ads.view

import android.view.View
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bytedance.sdk.openadsdk.TTNativeAd

/**
* 点击事件监听
*/
class AdClickListener(
    private val wrapper: AdImageWrapper,
    private val model: TDVideoModel
) : TTNativeAd.AdInteractionListener {

    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
        // A null ad or a missing or disabled config skips both the click code and the report.
        if (ad != null && wrapper.config?.isEnabled == true) {
            // This is set before reporting, so the ad object passed to the report already carries
            // the code.
            model.getAd().click_code = AdImageWrapper.getClickCode(view, wrapper.context)
            // 上报广告点击
            AdStatLog.resetAndReportAdWithUrlExtras(
                wrapper.config!!.placeholder, "105", model.getAd(), model.position,
                AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(
                    ad
                ),
                object : HashMap<String, String>() {
                    init {
                        // The extras hold a single entry: the loop index as a decimal string, so 3
                        // becomes "3".
                        put("wheel_position", model.getAd().wheel_loop_index.toString())
                    }
                }
            )
        }
    }

    override fun onAdShow(ad: TTNativeAd?) {
    }

    /**
     * This has the same steps as the creative-click handler above.
     */
    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
        if (ad != null && wrapper.config?.isEnabled == true) {
            model.getAd().click_code = AdImageWrapper.getClickCode(view, wrapper.context)
            // 上报广告点击
            AdStatLog.resetAndReportAdWithUrlExtras(
                wrapper.config!!.placeholder, "105", model.getAd(), model.position,
                AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(
                    ad
                ),
                object : HashMap<String, String>() {
                    init {
                        put("wheel_position", model.getAd().wheel_loop_index.toString())
                    }
                }
            )
        }
    }

}
