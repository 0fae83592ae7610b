/*
 * Reports GDT native ad clicks tagged "101" when the config is enabled. The image URL and title
 * come from the model's GDT video data. Unlike the other click listeners, it sets no click code
 * and always reports position "0". The error, exposure and status callbacks are ignored.
 */
package com.bokecc.dance.ads.view

import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.comm.util.AdError

/**
 * 广告交互监听
 */
class GdtAdEventListener(private val wrapper: AdImageWrapper, private val model: TDVideoModel) :
    NativeADEventListener {
    override fun onADClicked() {
        if (wrapper.config?.isEnabled == true) {
            // 上报广告点击
            AdStatLog.resetAndReportAdWithUrlExtras(
                wrapper.config!!.placeholder, "101", model.getAd(), "0",
                AdStatLog.getGdtAdImageUrl(model.getAdGDTVideoData()), AdStatLog.getGdtAdTitle(
                    model.getAdGDTVideoData()
                ),
                object : HashMap<String, String>() {
                    init {
                        // The only extra is the wheel position, the loop index as a string.
                        put("wheel_position", model.getAd().wheel_loop_index.toString())
                    }
                }
            )
        }
    }

    override fun onADError(adError: AdError?) {
    }

    override fun onADExposed() {
    }

    override fun onADStatusChanged() {
    }
}
