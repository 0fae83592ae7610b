// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

/** The camera: none is opened here, so it has no parameters. */
@SuppressWarnings("deprecation")
public class CameraCapture {
    private Camera.Parameters parameters;

    public Camera.Parameters getCameraParameters() { return parameters; }

    public void setCameraParameters(Camera.Parameters parameters) { this.parameters = parameters; }
}
