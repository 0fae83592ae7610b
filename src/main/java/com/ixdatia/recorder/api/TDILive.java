/*
 * Contract for a camera live-streaming pusher. Most setters return TDILive so configuration can
 * chain, while prepare, startLive, stopLive, reconnect and destroy return void. It groups pusher
 * setup, auto-reconnect, an index-addressed filter chain and camera controls (focus, zoom,
 * exposure, flash, focus mode). It also covers logging and an Agora RtcEngine call with its main
 * and sub screen layout. Courseware and watermark overlays are fed from Bitmaps.
 */
package com.ixdatia.recorder.api;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.struct.TDLiveConfig;
import com.ixdatia.recorder.struct.TDPusherType;

import io.agora.rtc.RtcEngine;

import java.util.List;

public interface TDILive {

    //初始化
    TDILive init();

    TDILive setPerformanceListener(TDPerformanceListener listener);

    TDILive setRenderer(TDIRender renderer);

    //基础配置
    TDILive setPusherType(TDPusherType type);
    TDILive setGlSurfaceView(GLSurfaceView mGLSurfaceView);
    TDILive setRecorderListener(RecorderListener recorderListener);
    TDILive setOutputUrl(String mOutputPath);
    TDILive setConfig(TDLiveConfig config);

    String getVersion();
    int getPreviewWidth();
    int getPreviewHeight();

    void onPause();
    void onResume();

    //设置自动重连
    TDILive useAutoReconnect(boolean useAutoReconnect);

    /**
     * The max count is an int, while setAutoReconnectWaitTime takes a long; both return TDILive so
     * they chain with useAutoReconnect.
     */
    TDILive setAutoReconnectMaxNum(int mAutoReconnectMaxNum);

    TDILive setAutoReconnectWaitTime(long mAutoReconnectWaitTime);

    //准备
    void prepare(long surfaceId);

    //开始直播
    void startLive();

    //是否正在直播
    boolean isLiving();

    //停止直播
    void  stopLive();

    void destroy();

    //设置OnErrorListener
    TDILive setOnErrorListener(OnErrorListener mOnErrorListener);

    //设置OnInfoListener
    TDILive setOnInfoListener(OnInfoListener mOnInfoListener);

    //重连
    void reconnect(long surfaceId);

    boolean hasSubConnecting();

    //增加滤镜
    void addFilter(BaseFilter mFilter);

    //删除滤镜
    void delFilter(int index);

    /**
     * This overload inserts at a position. Together with delFilter(int), getFilter(int) and
     * getFilterSize(), the filters form an index-addressed list.
     */
    void addFilter(int index, BaseFilter filter);

    //删除所有滤镜
    void delAllFilter();

    int getFilterSize();

    /**
     * Takes one filter with no index, unlike the indexed add, delete and get methods.
     */
    void setFilter(BaseFilter filter);

    BaseFilter getFilter(int index);

    TDILive setDrawTextureListener(TDIDrawTextureListener listener);

    //获取当前摄像头的id，0：后置，1：前置
    int getCameraID();

    //切换摄像头
    TDILive switchCamera();

    //设置聚焦
    void setFocus(float mX, float mY);

    TDILive setFocusCallback(TDIRecordFocusCallback callback);

    TDILive setAutoExposureAndWhiteBalanceLock(boolean lock);

    //设置缩放
    TDILive setZoom(float zoom);

    //开启缩放功能
    TDILive enableZoom(boolean enable);

    //开启人脸识别
    TDILive enableFaceDetect(boolean enable);

    /**
     * Beauty, sticker and makeup settings are reached through the returned TDISenseProcess rather
     * than on TDILive itself.
     */
    TDISenseProcess getSenseProcess();

    //获取当前的曝光值
    int getExposureCompensation();

    //设置曝光值
    TDILive setExposureCompensation(int exposureCompensation);

    //获取曝光步长
    float getExposureCompensationStep();

    //获取最大曝光补偿下界
    int getMinExposureCompensation();

    //获取最大曝光补偿上界
    int getMaxExposureCompensation();

    TDILive setThinBodyValue(float thinBodyValue);

    TDILive setConfigJsonStr(String jsonStr);

    //获取支持的分辨率
    List<Camera.Size> getSupportedPreviewSize();

    //设置镜像
    TDILive setIsFlipFrontOutVideo(boolean mIsFlipFrontOutVideo);

    //  获取摄像头的数量
    int getCameraCount();

    //是否正在转分辨率
    boolean isChangingPreviewSize();

    //设置闪光灯模式
    boolean setFlashMode(String flashMode);

    //获取支持的闪光灯模式
    List<String> getSupportedFlashModes();

    //获取闪光灯模式
    String getFlashMode();

    //设置聚焦模式
    TDILive setFocusMode(String focusMode);

    // 获取支持的聚焦模式
    List<String> getSupportedFocusModes();

    // 获取聚焦模式
    String getFocusMode();

    //============= log部分 ======================
    //打印级别设置
    TDILive setLogConsoleFilter(int logConsoleFilter);

    /**
     * File-side counterpart of setLogConsoleFilter; both take an int level and chain.
     */
    TDILive setLogFileFilter(int logFileFilter);

    //设置log文件的路径
    TDILive setLogFile(String logFile);

    //设置log文件大小，以及个数
    TDILive setLogFileSize(long logFileSize, int logFileCount);

    /**
     * Exposes the Agora RtcEngine directly. startRTC takes an app id, a token and an int uid,
     * while setRTCAppId sets the app id on its own and chains.
     */
    RtcEngine getRtcEngine();

    void startRTC(String app_id, String token, int uid);

    TDILive enableCourseware(boolean enable);

    /**
     * Rectangles are four floats: x, y, width and height. The courseware sub screen, the watermark
     * and the RTC main and sub screens use the same shape.
     */
    TDILive setCoursewareMainScreenRect(float x, float y, float width, float height);

    TDILive setCoursewareSubScreenRect(float x, float y, float width, float height);

    /**
     * Fill modes are plain ints, and no constants for them are declared in this interface.
     */
    TDILive setCoursewareMainFillMode(int mode);

    TDILive setCoursewareSubFillMode(int mode);

    TDILive setCoursewareSubScreenAlpha(float alpha);

    TDILive updateCourseware(final Bitmap canvasBitmap);

    TDILive enableWatermark(boolean enable);

    TDILive updateWatermark(final Bitmap canvasBitmap);

    TDILive setWatermarkFillMode(int mode);

    TDILive setWatermarkAlpha(float alpha);

    TDILive setWatermarkScreenRect(float x, float y, float width, float height);

    TDILive setRTCSubFillMode(int mode);

    TDILive setRTCMainFillMode(int mode);

    TDILive setRTCSubScreenAlpha(float alpha);

    TDILive setRTCAppId(String app_id);

    void stopRTC();

    TDILive setRTCSubScreenRect(float x, float y, float width, float height);

    TDILive setRTCMainScreenRect(float x, float y, float width, float height);

    /**
     * Read-back queries for the RTC call and for the courseware and watermark overlays, which are
     * switched with enableCourseware and enableWatermark.
     */
    boolean isRTCCalling();

    boolean isCoursewareEnabled();

    boolean isWatermarkEnable();
}
