package com.ixdatia.recorder.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation. getDirection() gives it in quarter turns: 0 portrait, 1
 * landscape (turned right), 2 upside down, 3 landscape (turned left).
 */
public class ScreenOrientationUtil {
    private final OrientationEventListener listener;
    private int direction;

    public ScreenOrientationUtil(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                direction = ((orientation + 45) / 90) % 4;
            }
        };
    }

    public void enable() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        listener.disable();
    }

    public int getDirection() {
        return direction;
    }
}
