/*
 * Sends one tracking event for each video exposure that ExposureManager reports. It copies the
 * item's vid, rank, position, page and uid onto fixed page, module and flag values, with an empty
 * source.
 */
package com.bokecc.dance.fragment

import com.bokecc.log.ActionLogger
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager

object ExposureSendListener : ExposureManager.VideoSendListener {
    override fun onVideoSend(item: ExposureItem) {
        // 发送数据
        ActionLogger.logSender.send(
            ActionLogger.TrackEventBuilder().source("").pageId("P037").moduleId("M022")
                .flag("1").vid(item.vid).showRank(item.showRank)
                .position(item.position)
                .page(item.page)
                .uid(item.uid)
        )
    }
}
