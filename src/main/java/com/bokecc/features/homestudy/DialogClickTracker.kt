/*
 * Dialog click listener whose only work is to pass each click, with its dialog and button index,
 * to Sensors Data auto-tracking.
 */
package com.bokecc.features.homestudy

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

private object DialogClickTracker : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
