/*
 * Mutable holder of encourage entries and timing rules, whose numeric fields default to 0.
 */
package com.ixdatia.datasdk.model

class FdEncourageModel {
    var encourage: List<EncourageBean>? = null
    var len_rule: Int = 0
    var sleep_time_arr: List<Int>? = null
    var sleep_time_audio: String? = null
    var sleep_time_long: Int = 0
    var title_group_rule: Int = 0

    /**
     * One encourage entry, with start and length defaulting to 0.
     */
    class EncourageBean {
        var start: Int = 0
        var audio: String? = null
        var img: String? = null
        var length: Int = 0
    }
}
