package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation while recording and reports it, rounded to 0/90/180/270, to the
 * callback when it changes.
 */
public class RecordOrientationListener extends OrientationEventListener {
    private OrientationCallback callback;
    private int orientation = -1;

    public RecordOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setOrientationCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int rounded = ((degrees + 45) / 90 * 90) % 360;
        if (rounded != orientation) {
            orientation = rounded;
            if (callback != null) {
                callback.onOrientationChanged(rounded);
            }
        }
    }

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }
}
