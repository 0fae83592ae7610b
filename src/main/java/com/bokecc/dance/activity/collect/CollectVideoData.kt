/*
 * Wraps one row of the favorites list, holding either a favorited video or a recommended one, and
 * presents it to the exposure logger as an ExposureItem. The vid and uid come from the favorited
 * video first and fall back to the recommended one. Most other logging fields return fixed values
 * or null.
 */
package com.bokecc.dance.activity.collect

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.liblog.exposure.ExposureItem

data class CollectVideoData(
    val collectVideo: TDVideoModel?,
    val recVideo: TDVideoModel?
) : ExposureItem {

    /**
     * 是否被选中
     */
    private var isSelected: Boolean = false
    private var position = 0

    fun isSelected() : Boolean {
        return this.isSelected
    }
    fun setSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    override fun getVideos(): MutableList<out ExposureItem>? {
        return null
    }

    override fun getItem_type(): Int {
        // Rows that carry a recommended video report item type 10008, which is the position
        // MyCollectFragment registers with its ExposureManager; all other rows report 1.
        return if (recVideo != null) {
            10008
        } else {
            1
        }
    }
    override fun getVid(): String {
        // If both videos are present, the favorited one's vid wins; if neither is present, the
        // result is an empty string.
        return collectVideo?.vid ?: recVideo?.vid ?: ""
    }
    override fun getUid(): String {
        return collectVideo?.uid ?: recVideo?.uid ?: ""
    }
    override fun getPosition(): String {
        return collectVideo?.let {
            position.toString()
        } ?: recVideo?.position.toString()
    }

    override fun setShowRank(showRank: String?) {
        // The rank is passed on to whichever videos are present, and this object keeps no copy of
        // it, so getShowRank still returns an empty string afterwards.
        collectVideo?.setShowRank(showRank)
        recVideo?.setShowRank(showRank)
    }

    override fun getRToken(): String? {
        return null
    }

    override fun getShowRank(): String {
        return ""
    }

    override fun getPosRank(): String? {
        return null
    }

    override fun getFrank(): String? {
        return null
    }

    override fun getPage(): String {
        return "1"
    }

    override fun getRuuid(): String? {
        return null
    }

    override fun getTemplate(): String? {
        return null
    }

    override fun getStrategyid(): String? {
        return null
    }

    override fun getRecinfo(): String? {
        return null
    }

    override fun getRsource(): String? {
        return null
    }

    override fun getRmodelid(): String? {
        return null
    }

    override fun getVidGroup(): String? {
        return null
    }

    override fun getVid_type(): Int {
        return 0
    }

    override fun getRecsid(): String? {
        return null
    }
}
