/*
 * Holds the settings for one group of ad intros: timing limits, counts, show rules and flags, plus
 * its list of VideoModel ads. copy builds a new group that carries over some of these settings and
 * rebuilds each ad with only a few of its fields.
 */
package com.ixdatia.datasdk.model

/**
 * 手机端广告片头组
 */
class AdFrontPatchGroup {
    var advert_cut_time: Double = 0.toDouble()
    var advert_load_timeout: Int = 0
    var advert_show_all_time: Int = 0
    var show_max_count: Int = 0
    /**
     * 展示规则
     */
    var show_rule: List<String>? = null
    var datetime: String? = null
    var show_time: Int = 0
    var is_show: Int = 0
    var is_screen: Int = 0
    /**
     * 广告列表数组
     */
    var ads: MutableList<VideoModel>? = mutableListOf()

    /**
     * advert_cut_time and is_screen keep their defaults in the copy. The copy shares the same
     * show_rule list, while each ad gets a new VideoModel and a new AdDataInfo holding only the
     * show time, guuid and third_params.
     */
    fun copy(): AdFrontPatchGroup? {
        val obj = AdFrontPatchGroup()
        obj.is_show = is_show
        obj.show_rule = show_rule
        obj.show_time = show_time
        obj.show_max_count = show_max_count
        obj.datetime = datetime
        obj.advert_show_all_time = advert_show_all_time
        obj.advert_load_timeout = advert_load_timeout
        // If ads is null, the copy keeps its own empty list.
        ads?.forEach {
            val video = VideoModel()
            video.advert_show_time = it.advert_show_time
            video.ad = AdDataInfo()
            video.ad.guuid = it.ad.guuid
            video.ad.third_params = it.ad.third_params
            obj.ads?.add(video)
        }
        return obj
    }
}
