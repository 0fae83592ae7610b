/*
 * Records the click, then reaches the projection helper through safe calls. A missing feed
 * fragment or helper therefore turns the tap into tracking only.
 */
package com.bokecc.dance.media.video

import android.app.Activity
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 切换横竖屏，仅在[VideoPlayActivity]中生效
 */
class OrientationClickListener(private val activity: Activity) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
        if (activity is VideoPlayActivity) {
            activity.feedFragment?.getProjectionHelper()?.changeOritation()
        }
    }

}
