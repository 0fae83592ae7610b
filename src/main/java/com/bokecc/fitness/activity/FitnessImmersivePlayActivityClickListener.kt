/*
 * Shared click listener whose only action is to pass the clicked view, which may be null, to the
 * Sensors Data auto-track helper.
 */
package com.bokecc.fitness.activity

import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object FitnessImmersivePlayActivityClickListener : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
