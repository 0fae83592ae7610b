/*
 * Dialog button listener whose sole effect is to report the dialog and the pressed button index
 * through SensorsDataAutoTrackHelper.trackDialog, so the button itself adds no behaviour.
 */
package com.bokecc.live.course

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
