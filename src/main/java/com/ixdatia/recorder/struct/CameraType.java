package com.ixdatia.recorder.struct;

import android.hardware.Camera;

/**
 * Which camera records; getType() gives the Camera id (CameraInfo facing value).
 */
public enum CameraType {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
