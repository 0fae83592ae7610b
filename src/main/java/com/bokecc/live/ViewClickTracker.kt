/*
 * Shared view click listener whose only action is reporting the clicked view to the Sensors Data
 * auto-track helper.
 */
package com.bokecc.live

import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object ViewClickTracker : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(view: View) = SensorsDataAutoTrackHelper.trackViewOnClick(view)
}
