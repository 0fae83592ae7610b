/*
 * Wraps either a watch-history video or a recommended video as one list row that the exposure
 * logger can report. Most exposure fields return null or fixed values. Item type, position, uid
 * and vid are read from whichever wrapped model is present, and the history video wins when both
 * are set.
 */
package com.bokecc.dance.activity.history

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.liblog.exposure.ExposureItem

data class HistoryVideoData(val historyVideo: TDVideoModel?, val recVideo: TDVideoModel?) : ExposureItem {
    var selected: Boolean = false

    private var position = 0


    override fun getItem_type(): Int {
        // A row that carries a recommended video reports type 10009, the same number
        // WatchHistoryActivity registers with its exposure manager; any other row reports 1.
        return if (recVideo != null) 10009 else 1
    }

    override fun getPosition(): String? {
        return if (historyVideo != null) {
            position.toString()
        } else {
            // If both models are null, Kotlin's nullable toString yields the text "null".
            recVideo?.position.toString()
        }
    }

    override fun getRsource(): String? {
        return null
    }

    override fun getRecinfo(): String? {
        return null
    }

    override fun getRuuid(): String? {
        return null
    }

    override fun getRmodelid(): String? {
        return null
    }

    override fun getShowRank(): String {
        return ""
    }

    override fun getRToken(): String? {
        return null
    }

    override fun getPosRank(): String? {
        return null
    }

    override fun getVideos(): MutableList<ExposureItem>? {
        return null
    }

    override fun getVidGroup(): String? {
        return null
    }

    /**
     * The rank is written into both wrapped models, whichever are non-null.
     */
    override fun setShowRank(rank: String?) {
        historyVideo?.showRank = rank
        recVideo?.showRank = rank
    }

    override fun getRecsid(): String? {
        return null
    }

    override fun getVid_type(): Int {
        return 0
    }

    override fun getFrank(): String? {
        return null
    }

    override fun getTemplate(): String? {
        return null
    }

    override fun getPage(): String? {
        return "1"
    }

    override fun getStrategyid(): String? {
        return null
    }

    override fun getUid(): String? {
        // Only the history video supplies a uid; recommended rows report an empty string.
        historyVideo?.uid?.let { it -> return it }
        return ""
    }

    override fun getVid(): String? {
        // Fallback order: history vid, then recommended vid, then an empty string.
        historyVideo?.vid?.let { return it }
        recVideo?.vid?.let { return it }
        return ""
    }

}
