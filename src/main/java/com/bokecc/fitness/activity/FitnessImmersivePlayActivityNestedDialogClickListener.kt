/*
 * Second dialog button listener with the same behaviour: it only forwards the dialog and the
 * pressed button index to the Sensors Data tracker.
 */
package com.bokecc.fitness.activity

import android.content.DialogInterface

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object FitnessImmersivePlayActivityNestedDialogClickListener : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
