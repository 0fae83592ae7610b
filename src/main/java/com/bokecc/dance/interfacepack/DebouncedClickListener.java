/*
 * Records the click for analytics, then disables the clicked view for 800 ms and re-enables it
 * from a runnable posted on that same view, so repeated taps in between are ignored.
 */
package com.bokecc.dance.interfacepack;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 点击后禁用 View 800 毫秒，防止重复点击
 */
@Deprecated
public class DebouncedClickListener implements View.OnClickListener {

    /**
     * 防抖节流
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 800);
    }
}
