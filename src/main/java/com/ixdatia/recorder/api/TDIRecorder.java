/*
 * Fluent contract for a camera recorder. Most setters return TDIRecorder so configuration chains,
 * while prepare, startRecording, stopRecording, finishRecording, cancelRecording and destroy
 * return void. It covers camera control (switch, focus, zoom, exposure, flash, focus mode,
 * rotation) and an index-addressed filter chain. Recorded parts go through VideoPartsManager and
 * beauty processing through TDISenseProcess, and a RecorderListener can be registered for events.
 */
package com.ixdatia.recorder.api;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.TDRecorderConfig;

import java.util.List;

public interface TDIRecorder {

    TDIRecorder init();

    TDIRecorder setPerformanceListener(TDPerformanceListener listener);

    TDIRecorder setRenderer(TDIRender renderer);

    void destroy();

    long getDuration();

    void cancelRecording();

    void onResume();

    void finishRecording();

    void onPause();

    long getActRecordingTime();

    TDIRecorder setMaxDuration(long duration);

    TDIRecorder setGop(int gop);

    TDIRecorder setAutoExposureAndWhiteBalanceLock(boolean lock);

    /**
     * startRecording and prepare both take the same long surface id parameter.
     */
    void startRecording(long surfaceId);

    boolean isRecording();

    void stopRecording();

    TDIRecorder setConfigJsonStr(String configJsonStr);

    TDIRecorder setOutputUrl(String url);

    TDIRecorder setCustomTempDir(String tempDir);

    TDIRecorder setHandler(Handler mHandler);

    TDIRecorder setGlSurfaceView(GLSurfaceView glSurfaceView);

    TDIRecorder setIsFlipFrontOutVideo(boolean isFlipFrontOutVideo);

    void setFocus(float x, float y);

    TDIRecorder setFocusCallback(TDIRecordFocusCallback callback);

    boolean isChangingPreviewSize();

    void prepare(long surfaceId);

    int getCameraID();

    VideoPartsManager getVideoPartsManager();

    TDIRecorder setThinBodyValue(float thinBodyValue);

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    int getExposureCompensation();

    /**
     * Exposure is an int value, with separate int min and max getters and a float step getter
     * beside it.
     */
    TDIRecorder setExposureCompensation(int exposureCompensation);

    float getExposureCompensationStep();

    TDIRecorder setDeviceOrientation(int orientation);

    TDIRecorder setZoom(float zoom);

    TDIRecorder enableFaceDetect(boolean enable);

    TDIRecorder enableZoom(boolean enable);

    TDIRecorder setIsLockBottomLayer(boolean isLock);

    /**
     * Takes a CameraType, whereas getCameraID returns a plain int.
     */
    TDIRecorder setmCameraID(CameraType cameraId);

    int getCameraCount();

    /**
     * Unlike setFocusMode, which returns TDIRecorder, this returns a boolean and cannot be
     * chained.
     */
    boolean setFlashMode(String flashMode);

    List<String> getSupportedFlashModes();

    String getFlashMode();

    TDIRecorder setFocusMode(String focusMode);

    List<String> getSupportedFocusModes();

    String getFocusMode();

    TDIRecorder setPreviewRotation(float rotation);

    void addFilter(BaseFilter filter);

    /**
     * With addFilter, delFilter, getFilter and getFilterSize, the filters are addressed by int
     * position.
     */
    void addFilter(int index, BaseFilter filter);

    void delFilter(int index);

    BaseFilter getFilter(int index);

    int getFilterSize();

    void setFilter(BaseFilter filter);

    void delAllFilter();

    int getPreviewWidth();

    int getPreviewHeight();

    float getFPS();

    boolean getIsUseMediaCodec();

    String getVersion();

    TDIRecorder setDrawTextureListener(TDIDrawTextureListener listener);

    TDIRecorder setRecorderConfig(TDRecorderConfig config);

    TDIRecorder setRecorderListener(RecorderListener listener);

    /**
     * Returns TDIRecorder here, whereas TDIRecorderOld.switchCamera returns an int.
     */
    TDIRecorder switchCamera();

    List<Camera.Size> getSupportedPreviewSize();

    TDISenseProcess getSenseProcess();
}
