/*
 * Reacts to interaction events on an Oppo native ad. Clicks are reported to AdStatLog, but only
 * while the wrapper's config is non-null and enabled. Show and error events are only written to
 * the debug log under the wrapper's tag.
 */
package com.bokecc.dance.ads.view

import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener

internal class OppoAdInteractListener(
    private val wrapper: AdImageWrapper,
    private val model: TDVideoModel
) :
    INativeAdvanceInteractListener {
    override fun onClick() {
        // The placeholder comes from the config. The URL, title and wheel_position come from the
        // model's ad.
        wrapper.config?.takeIf { it.isEnabled }?.let {
            AdStatLog.reportAdWithUrlExtras(
                it.placeholder,
                "106",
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

    override fun onShow() {
        AppLogger.debug(AdImageWrapper.TAG, "oppo feed ad show")
    }

    override fun onError(code: Int, msg: String?) {
        // The error code and message are only logged here, and nothing is reported or retried. A
        // null message appears as null in the text.
        AppLogger.debug(AdImageWrapper.TAG, "oppo feed ad error，ret:" + code + ",msg:" + msg)
    }
}
