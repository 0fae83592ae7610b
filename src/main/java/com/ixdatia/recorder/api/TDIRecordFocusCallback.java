/*
 * Focus callbacks for a tap point. Each stage (start, focusing, succeeded, failed) receives the
 * android.hardware.Camera and the x and y floats, and the failure hook adds a reason string.
 */
package com.ixdatia.recorder.api;

import android.hardware.Camera;

public interface TDIRecordFocusCallback {
    void onFocusStart(Camera camera, float x, float y);

    void onFocusing(Camera camera, float x, float y);

    void onFocusSucceeded(Camera camera, float x, float y);

    void onFocusFailed(Camera camera, float x, float y, String reason);
}
