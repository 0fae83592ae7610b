/*
 * Fires the callback when the last N clicks, N being the constructor's times, all fall within one
 * second.
 */
package com.bokecc.dance.interfacepack;

import android.os.SystemClock;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/***
 * 在一秒内连续点击指定次数时回调
 */
public class DoubleClickListener implements View.OnClickListener {
    long[] clickTimes;
    OnDoubleClickListener callback;

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }
    public DoubleClickListener(int times, OnDoubleClickListener callback){
        // times must be at least 1; a length of 1 makes every click fire.
        clickTimes = new long[times];
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Sliding window: drop the oldest time, append now, and compare now with the oldest kept
        // time. With times 2, clicks at 0 ms and 600 ms give 600 ≤ 1000, so the callback fires.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if ((SystemClock.uptimeMillis() - clickTimes[0]) <= 1000) {
            if (callback != null){
                callback.onDoubleClick();
            }
        }
    }
}
