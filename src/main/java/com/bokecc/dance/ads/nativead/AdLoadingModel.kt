/*
 * Records one ad load result: its third-party id, slot id, message and time taken. @Transient
 * keeps adData and createTime out of Gson output.
 */
package com.bokecc.dance.ads.nativead

import com.ixdatia.datasdk.model.AdDataInfo

/**
 * 广告加载状态
 */
data class AdLoadingModel @JvmOverloads constructor(@Transient private val adData: AdDataInfo, @Transient private val createTime: Long, val msg: String = "ok") {
    var thirdId: String = adData.third_id.toString() // 第三方广告id
    private var pid: String = adData.pid // 广告位id
    /**
     * Computed once, at construction, as the time elapsed since createTime.
     */
    private var elapsed = System.currentTimeMillis() - createTime // 广告耗时时间

    override fun toString(): String {
        return "AdLoadingModel(ad=$adData, createTime=$createTime, msg=$msg)"
    }


}
