/*
 * Records the click for auto-tracking, then hands it to the activity's back handling, as if the
 * back key had been pressed.
 */
package com.bokecc.dance.media.video

import android.app.Activity
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 点击时执行返回
 */
class BackClickListener(private val activity: Activity) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
        activity.onBackPressed()
    }

}
