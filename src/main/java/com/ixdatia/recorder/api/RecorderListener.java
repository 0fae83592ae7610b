/*
 * Listener for a TDIRecorder. Most hooks receive the recorder instance that raised them, so one
 * listener can serve several recorders. Besides lifecycle and progress hooks, it delivers preview
 * frames, captured pictures as Bitmap or bytes, concat start and end with an int result, and
 * camera switches reported by camera id.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface RecorderListener {
    void onVideoEncoderPrepared();

    void onStartRecorded(TDIRecorder recorder);

    void onInit(TDIRecorder recorder);

    /**
     * A failure carries both a numeric code and a message, whereas RecordCallback.onError carries
     * only the code.
     */
    void onFailed(TDIRecorder recorder, int what, String errMsg);

    void onProgress(TDIRecorder recorder, long time);

    void onDrawReady(TDIRecorder recorder);

    void onPictureBack(TDIRecorder recorder, Bitmap bitmap);

    void onPictureDataBack(TDIRecorder recorder, byte[] data);

    void onVideoConcatStart();

    void onVideoConcatEnd(int result);

    void onPreviewFrame(TDIRecorder recorder, byte[] data, Camera camera);

    /**
     * Unlike onFinish, which gets only the path, onComplete also gets a long duration.
     */
    void onComplete(TDIRecorder recorder, long duration, String path);

    void onFinish(TDIRecorder recorder, String path);

    void onSwitchCamera(int cameraId);

    void onDestroy(TDIRecorder recorder);

    void onMaxDuration(TDIRecorder recorder);
}
