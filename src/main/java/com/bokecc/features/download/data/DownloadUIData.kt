/*
 * Merges an optional video unit and an optional music unit into one downloads-list row that can be
 * reported for exposure. The vid and show rank come only from the video unit, while uid and title
 * fall back to the music unit. Create time is the larger of the two units' values.
 */
package com.bokecc.features.download.data

import com.ixdatia.liblog.exposure.ExposureItem

data class DownloadUIData(val video: DownloadUiUnit<DownloadVideoData>?, val music: DownloadUiUnit<DownloadMusicData>?, var showRedDot: Boolean = true) : ExposureItem {
    var uiPosition = 0
    /**
     * uiPosition defaults to 0 until the list assigns a position.
     */
    override fun getPosition(): String = uiPosition.toString()

    // Reads the latest update time of the units (falling back to the create time); writes propagate to both units
    var upDateTime: Long = 0
        get() = (video?.data?.upDateTime ?: 0L).coerceAtLeast(
            music?.data?.upDateTime ?: 0L
        ).let { if (it <= 0) createTime else it }
        set(value) {
            field = value
            video?.data?.upDateTime = value
            music?.data?.upDateTime = value
        }

    override fun getVid(): String = video?.data?.videoId ?: ""
    override fun getVid_type(): Int = 0
    override fun getVideos(): List<ExposureItem>? = null
    override fun getFrank(): String? = null
    override fun getStrategyid(): String? = null
    override fun getPage(): String = "1"
    override fun getPosRank(): String? = null
    override fun getRecsid(): String? = null
    override fun getRsource(): String? = null
    override fun getTemplate(): String? = null
    override fun getVidGroup(): String? = null
    override fun getRuuid(): String? = null
    override fun getRToken(): String? = null
    override fun getRmodelid(): String? = null
    override fun getRecinfo(): String? = null
    override fun getItem_type(): Int = 1
    override fun getUid(): String = video?.data?.userid ?: music?.data?.uid ?: ""

    /**
     * A music-only row returns "" here, and setShowRank leaves it unchanged.
     */
    override fun getShowRank(): String = video?.data?.showrank ?: ""

    override fun setShowRank(value: String?) {
            video?.data?.showrank = value
        }

    /**
     * A missing unit counts as 0. For example, video 100 and music 250 give 250, and upDateTime
     * returns this when neither unit has a positive update time.
     */
    val createTime: Long
        get() = (video?.data?.createTime ?: 0L).coerceAtLeast(music?.data?.createTime ?: 0L)

    val title: String
        get() = video?.data?.title ?: music?.data?.title ?: ""

}
