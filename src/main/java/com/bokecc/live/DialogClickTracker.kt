/*
 * Shared dialog click listener whose only action is reporting the dialog and the pressed button to
 * the Sensors Data auto-track helper.
 */
package com.bokecc.live

import android.content.DialogInterface

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object DialogClickTracker : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface, which: Int) = SensorsDataAutoTrackHelper.trackDialog(dialog, which)
}
