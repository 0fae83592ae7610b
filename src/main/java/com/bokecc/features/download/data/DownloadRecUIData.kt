/*
 * Wraps either a downloaded item or a recommended video as one list row that can be reported as an
 * ExposureItem. Most identity getters read the download first and fall back to the recommended
 * video, so a row holding both reports the download's vid, uid, title and show rank. Position and
 * item type pick their source in opposite order.
 */
package com.bokecc.features.download.data

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.VideoPermissionModel
import com.ixdatia.liblog.exposure.ExposureItem

data class DownloadRecUIData(val download: DownloadUIData?, val recVideo: TDVideoModel?, var permissionModel: VideoPermissionModel? = null) : ExposureItem {
    var uiPosition = 0

    /**
     * Only download rows use uiPosition. Otherwise the recommended video's position is used, and
     * with neither present the result is the text "null".
     */
    override fun getPosition(): String = when {
            download != null -> uiPosition.toString()
            else -> recVideo?.position.toString()
        }
    override fun getVid(): String = download?.video?.data?.videoId ?: recVideo?.vid ?: ""
    /**
     * The recommended video is checked first, so a row holding both a download and a
     * recommendation reports 10006.
     */
    override fun getItem_type(): Int = when {
            recVideo != null -> 10006
            else -> 1
        }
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
    override fun getUid(): String = download?.video?.data?.userid ?: download?.music?.data?.uid ?: recVideo?.uid ?: ""

    val title: String
        get() = download?.video?.data?.title ?: download?.music?.data?.title ?: recVideo?.title
        ?: ""
    override fun getShowRank(): String = download?.video?.data?.showrank ?: recVideo?.showRank ?: ""

    /**
     * Writes go to both the download's video data and the recommended video, skipping whichever is
     * null.
     */
    override fun setShowRank(value: String?) {
            download?.video?.data?.showrank = value
            recVideo?.showRank = value
        }

}
