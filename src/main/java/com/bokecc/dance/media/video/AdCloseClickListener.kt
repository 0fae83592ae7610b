/*
 * Handles a tap on the ad's close control: it records the click for auto-tracking, reports an ad
 * stat with the current ad's third-party id, URL, title and wheel position, and then stops the
 * holder's playback.
 */
package com.bokecc.dance.media.video

import android.view.View
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.serverlog.AdStatLog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class AdCloseClickListener(private val holder: VideoViewHolder) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
        AppLogger.debug("interceptorAdContainerClick close")
        val ad = holder.currentModel?.ad
        // If currentModel or its ad is null, the string templates send the text "null" and the
        // report still goes out.
        AdStatLog.reportAdStatFullWithExtras("", "${ad?.current_third_id}", "", null, "0", ad?.ad_url, ad?.ad_title, object : HashMap<String, String?>() {
            init {
                put("wheel_position", "${holder.currentModel?.ad?.wheel_loop_index}")
            }
        })
        holder.stopPlayback()
    }

}
