/*
 * Dialog button listener whose only action is to forward the dialog and the pressed button index
 * to the Sensors Data tracker; it calls nothing on the dialog.
 */
package com.bokecc.fitness.activity

import android.content.DialogInterface

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 点击事件处理
 */
internal object FitnessPlayActivityDialogClickListener : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
