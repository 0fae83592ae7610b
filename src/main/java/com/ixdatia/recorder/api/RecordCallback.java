/*
 * Callback contract for a camera recorder. It mixes lifecycle hooks (init ready, draw ready,
 * encoder prepared, recording started, finish, complete) with long progress times and int error
 * codes. It also delivers raw camera preview frames and captured pictures, either as a Bitmap or
 * as a byte array.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface RecordCallback {
    void onInitReady();

    void onFinish(String outputPath);

    void onProgress(long time);

    void  onMaxDuration();

    void onComplete(boolean mJTVideo, long time);

    void onPreviewFrame(byte[] data, Camera camera);

    void onError(int what);

    void onDrawReady();

    void onPictureBack(Bitmap bitmap);

    void onPictureDataBack(byte[] data);

    void onVideoEncoderPrepared();

    void onStartRecorded();
}
