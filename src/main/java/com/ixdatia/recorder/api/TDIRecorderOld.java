/*
 * Older recorder contract whose setters mostly return void, so calls do not chain. It uses a
 * RecordCallback instead of a RecorderListener. Beauty, sticker and face-count settings sit
 * directly on it rather than behind TDISenseProcess. setExposureCompensation is the only setter
 * that returns the interface.
 */
package com.ixdatia.recorder.api;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.struct.CameraType;

import java.util.List;

public interface TDIRecorderOld {
    void prepare(long surfaceId);

    //设置输出路径
    void setOutputPath(String outputPath);

    //设置临时目录
    void setCustomTempDir(String tempDir);

    //设置聚焦回调
    void setFocusCallback(TDIRecordFocusCallback callback);

    void setHandler(Handler mHandler);

    //传入SurfaceView
    void setGlSurfaceView(GLSurfaceView glSurfaceView);

    void setIsFlipFrontOutVideo(boolean isFlipFrontOutVideo);

    //设置聚焦
    void setFocus(float x, float y);

    //判断是否变换分辨率
    boolean isChangingPreviewSize();

    //开始录制
    void startRecording(long surfaceId);

    //完成录制
    void finishRecording();

    // 取消录制
    void cancelRecording();

    // 停止录制
    void stopRecording();

    // 是否正在录
    boolean isRecording();

    int getCameraID();

    // 获取摄像头的数量
    int getCameraCount();

    VideoPartsManager getVideoPartsManager();

    //获取录制时间
    long getDuration();

    //获取实际录制的时间
    long getActRecordingTime();

    //设置闪光灯模式
    boolean setFlashMode(String flashMode);

    //获取支持的闪光灯模式
    List<String> getSupportedFlashModes();

    //获取闪光灯模式
    String getFlashMode();

    // 获取支持的聚焦模式
    List<String> getSupportedFocusModes();

    //设置聚焦模式
    void setFocusMode(String focusMode);

    //切换摄像头
    int switchCamera();


    void addFilter(BaseFilter filter);

    void delFilter(int index);

    void setFilter(BaseFilter filter);

    BaseFilter getFilter(int index);

    int getFilterSize();

    void delAllFilter();

    int getPreviewWidth();

    int getPreviewHeight();

    String getVersion();

    void onPause();

    void onResume();

    void destroy();

    void setRenderer(TDIRender renderer);

    //获取当前的曝光值
    int getExposureCompensation();

    //设置曝光值
    TDIRecorderOld setExposureCompensation(int value);

    //获取最大曝光补偿上界
    int getMaxExposureCompensation();

    //获取最大曝光补偿下界
    int getMinExposureCompensation();

    //获取曝光步长
    float getExposureCompensationStep();

    void enableZoom(boolean enble);

    void setZoom(float scale);

    void enableFaceDetect(boolean enableFaceDetect);

    /**
     * Takes a personNum int in addition to the path, which TDISenseProcess.setShowSticker does
     * not.
     */
    void setShowSticker(final String path, int personNum);

    void enableSticker(boolean showSticker);

    void setMaxDuration(long maxDuration);

    //美颜
    void setBeautyStatus(boolean isBeauty);
    /**
     * Face count is an int; beauty parameters pair an int property key with a float value.
     */
    void setDetectFaceCount(int maxFaceCount);
    void setBeautyParam(int property, float value);

    void setThinBodyValue(float thinBodyValue);

    /**
     * Takes a CameraType, while getCameraID and switchCamera both return plain ints.
     */
    void setmCameraID(CameraType cameraId);

    void setGop(int gop);

    void setAutoExposureAndWhiteBalanceLock(boolean lock);

    //设置是否锁定底层滤镜
    void setIsLockBottomLayer(boolean isLockBootmLayer);

    /**
     * Same signature as TDISenseProcess.getStickerTriggerAction, returning a long.
     */
    long getStickerTriggerAction();

    /**
     * The only event hook here is the RecordCallback; focus events go through setFocusCallback
     * instead.
     */
    void setRecordCallback (RecordCallback callback);
}
