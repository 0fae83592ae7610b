/*
 * Holds one patch-ad strategy, which AdPatchController writes to preferences as JSON and reads
 * back.
 */
package com.bokecc.dance.ads.manager2

/**
 * 配置
 */
data class AdPatchStrategyModel(
    var datetime: String?,
    var showRule: List<String>?,
    var isShow: Int?,
    var showTime: Int?,
    var showMaxCount: Int?
) {
    override fun toString(): String {
        return "AdPatchStrategyModel(datatime=$datetime, show_rule=$showRule, is_show=$isShow, show_time=$showTime, show_max_count=$showMaxCount)"
    }
}
