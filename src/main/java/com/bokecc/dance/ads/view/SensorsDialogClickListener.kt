/*
 * A single shared instance whose dialog clicks feed only Sensors tracking, passing the dialog and
 * the pressed button index, with no other action.
 */
package com.bokecc.dance.ads.view

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 仅做神策打点的对话框点击监听
 */
internal object SensorsDialogClickListener : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }

}
