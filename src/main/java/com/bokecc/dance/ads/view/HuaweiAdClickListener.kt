/*
 * Handles clicks on a Huawei native ad view. Each click is first logged to Sensors auto-tracking.
 * If the wrapper holds an enabled config, the click is also recorded on the model's ad and sent as
 * an ad stat report.
 */
package com.bokecc.dance.ads.view

import android.view.View
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.huawei.openalliance.ad.views.PPSNativeView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class HuaweiAdClickListener(
    private val wrapper: AdImageWrapper,
    private val model: TDVideoModel
) : PPSNativeView.OnNativeAdClickListener{
    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
        // A null or disabled config skips the click code and the report, but the Sensors tracking
        // above has already run.
        wrapper.config?.takeIf { it.isEnabled }?.let {
            // This is set before the report, so the ad object passed below already carries the
            // click code.
            model.ad.click_code = AdImageWrapper.getClickCode(
                view,
                wrapper.context
            )
            AdStatLog.reportAdWithUrlExtras(
                it.placeholder,
                "116",
                model.ad,
                "0",
                model.ad.ad_url,
                model.ad.ad_title,
                object : HashMap<String, String>() {
                    // The anonymous map subclass fills itself at construction with wheel_position,
                    // which is the ad's loop index as text.
                    init {
                        put("wheel_position", model.ad.wheel_loop_index.toString())
                    }
                }
            )
        }
    }
}
