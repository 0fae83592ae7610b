/*
 * Mutable holder of a video list with counters that default to 0.
 */
package com.ixdatia.datasdk.model

class FdVideoModel {
    var learn_day: Int = 0
    var list: List<VideoModel>? = null
    var total: Int = 0
    var total_time: Int = 0
    var week_time: Int = 0
}
