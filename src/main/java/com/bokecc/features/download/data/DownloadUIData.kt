package com.bokecc.features.download.data

import com.ixdatia.liblog.exposure.ExposureItem

/**
 * A row may hold a video unit, a music unit or both. Video takes precedence for uid and title, and
 * music is never read for vid or showRank.
 */
data class DownloadUIData(val video: DownloadUiUnit<DownloadVideoData>?, val music: DownloadUiUnit<DownloadMusicData>?, var showRedDot: Boolean = true) : ExposureItem {
    var uiPosition = 0
    override val position: String
        get() = uiPosition.toString()

    // Reads the latest update time of the units (falling back to the create time); writes propagate to both units
    var upDateTime: Long = 0
        get() = (video?.data?.upDateTime ?: 0L).coerceAtLeast(
            music?.data?.upDateTime ?: 0L
        ).let { if (it <= 0) createTime else it }
        set(value) {
            // The getter never reads this field, so a value written while both units are null is
            // not seen on read.
            field = value
            video?.data?.upDateTime = value
            music?.data?.upDateTime = value
        }

    override val vid: String
        get() = video?.data?.videoId ?: ""
    override val vid_type: Int
        get() = 0
    override val videos: List<ExposureItem>?
        get() = null
    override val frank: String?
        get() = null
    override val strategyid: String?
        get() = null
    override val page: String
        get() = "1"
    override val posRank: String?
        get() = null
    override val recsid: String?
        get() = null
    override val rsource: String?
        get() = null
    override val template: String?
        get() = null
    override val vidGroup: String?
        get() = null
    override val ruuid: String?
        get() = null
    override val rToken: String?
        get() = null
    override val rmodelid: String?
        get() = null
    override val recinfo: String?
        get() = null
    override val item_type: Int
        get() = 1
    override val uid: String
        get() = video?.data?.userid ?: music?.data?.uid ?: ""

    override var showRank: String
        get() = video?.data?.showrank ?: ""
        set(value) {
            // Only the video unit stores the rank, so a music-only row keeps returning an empty
            // string.
            video?.data?.showrank = value
        }

    /**
     * The larger of the two create times, with absent units counting as 0. For example, video 50
     * with no music gives 50.
     */
    val createTime: Long
        get() = (video?.data?.createTime ?: 0L).coerceAtLeast(music?.data?.createTime ?: 0L)

    val title: String
        get() = video?.data?.title ?: music?.data?.title ?: ""

}
