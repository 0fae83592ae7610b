package com.bokecc.features.download.data

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.VideoPermissionModel
import com.ixdatia.liblog.exposure.ExposureItem

/**
 * Wraps either a download row or a recommended video. If both are set, the download supplies vid,
 * uid, title and position, but item_type follows recVideo.
 */
data class DownloadRecUIData(val download: DownloadUIData?, val recVideo: TDVideoModel?, var permissionModel: VideoPermissionModel? = null) : ExposureItem {
    var uiPosition = 0

    override val position: String
        get() = when {
            // Download rows report their list index, while recommended videos report their own
            // position.
            download != null -> uiPosition.toString()
            else -> recVideo?.position.toString()
        }
    override val vid: String
        get() = download?.video?.data?.videoId ?: recVideo?.vid ?: ""
    override val item_type: Int
        get() = when {
            // Any row that carries recVideo reports 10006, even when download is also set.
            recVideo != null -> 10006
            else -> 1
        }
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
    override val uid: String
        get() = download?.video?.data?.userid ?: download?.music?.data?.uid ?: recVideo?.uid ?: ""

    val title: String
        get() = download?.video?.data?.title ?: download?.music?.data?.title ?: recVideo?.title
        ?: ""
    override var showRank: String
        get() = download?.video?.data?.showrank ?: recVideo?.showRank ?: ""
        set(value) {
            // Writes go to every backing model present, so whichever source the getter prefers
            // holds the new value.
            download?.video?.data?.showrank = value
            recVideo?.showRank = value
        }

}
