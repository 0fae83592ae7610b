/*
 * Set on CourseAchieveDialog's content layout; a click is only reported to
 * SensorsDataAutoTrackHelper, which is all this listener does.
 */
package com.bokecc.live.course

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 拦截内容区域的点击，避免触发根布局的关闭
 */
internal object NoOpClickListener : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
