/*
 * Facade that pairs an RTCRemoteDataObserver with an RtcMediaManager. Joining and leaving a
 * channel switch the observer on and off around the manager's calls, and
 * start/stopReceiveRemoteData reset the remote uid before flipping the observer's delivery gate.
 * Outgoing frames are packed into AgoraVideoFrame objects, or passed on as raw audio bytes, and
 * pushed through the manager's RtcEngine. That engine must therefore exist before any push.
 */
package com.ixdatia.recorder.rtcManager;

import android.util.Log;

import com.ixdatia.recorder.utils.LogUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

import javax.microedition.khronos.egl.EGLContext;

public class RtcManager {
    private String TAG = RtcManager.class.getSimpleName();
    private RTCRemoteDataObserver mRemoteDataObserver;
    // rtc operation
    private RtcMediaManager mMediaManager;

    public RtcManager(RtcMediaManager mediaManager) {
        this.mMediaManager = mediaManager;
        mRemoteDataObserver = new RTCRemoteDataObserver();
    }

    /**
     * The observer is enabled first and the channel joined second; leaveChannel reverses this,
     * disabling the observer before leaving.
     */
    public void joinChannel(String roomId, String token, int self) {
        // send room info and user info to Rtc service
        enableObserver(true);
        mMediaManager.joinChannel(roomId, token, self);
    }

    public void leaveChannel() {
        enableObserver(false);
        mMediaManager.leaveChannel();
    }

    /**
     * Releases the native observer, then destroys the engine; after this, enableObserver only logs
     * and the engine is gone.
     */
    public void release() {
        mRemoteDataObserver.release();
        mMediaManager.destroy();
    }

    public void enableObserver(boolean enable) {
        mRemoteDataObserver.enableObserver(enable);
    }

    public void resetRemoteUid() {
        mRemoteDataObserver.resetRemoteUid();
    }

    public void startReceiveRemoteData() {
        // Both start and stop reset the remote uid first, then change the gate.
        mRemoteDataObserver.resetRemoteUid();
        mRemoteDataObserver.startReceiveRemoteData();
    }

    public void stopReceiveRemoteData() {
        mRemoteDataObserver.resetRemoteUid();
        mRemoteDataObserver.stopReceiveRemoteData();
    }

    /**
     * Copies the first length bytes into a new array, so the caller may reuse mBuffer once this
     * returns; a length larger than mBuffer.length makes arraycopy throw
     * IndexOutOfBoundsException. stride is set to width, so rows are taken as unpadded.
     */
    public boolean pushVideoDataToRtc(byte[] mBuffer, int length, int width, int height, long timeStamp) {
        AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
        agoraVideoFrame.format = AgoraVideoFrame.FORMAT_RGBA;
        agoraVideoFrame.timeStamp = timeStamp;
        agoraVideoFrame.stride = width;
        agoraVideoFrame.height = height;
        agoraVideoFrame.rotation = 0;
        byte[] buffer = new byte[length];
        System.arraycopy(mBuffer, 0, buffer, 0, length);
        agoraVideoFrame.buf = buffer;
        return mMediaManager.getRtcEngine().pushExternalVideoFrame(agoraVideoFrame);
    }

    /**
     * Sends a GL texture instead of bytes, passing through the EGL context and transform
     * unchanged; the engine's result is only logged, so callers get no failure signal.
     */
    public void pushVideoTextureToRtc(int textureId, EGLContext mEGLContext, int length, int width, int height, float[] transform, long timeStamp) {
        LogUtils.d(TAG, "send texture to Agora, width " + width + " height " + height);
        AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
        agoraVideoFrame.format = 10;
        agoraVideoFrame.timeStamp = timeStamp;
        agoraVideoFrame.stride = width;
        agoraVideoFrame.height = height;
        agoraVideoFrame.textureID = textureId;
        agoraVideoFrame.syncMode = true;
        agoraVideoFrame.eglContext11 = mEGLContext;
        agoraVideoFrame.transform = transform;
        boolean status = mMediaManager.getRtcEngine().pushExternalVideoFrame(agoraVideoFrame);
        Log.d(TAG, "send texture to Agora SDK status: " + status);
    }

    /**
     * Returns the engine's int result unchanged.
     */
    public int pushAudioDataToRtc(byte[] buffer, long timeStamp) {
        return mMediaManager.getRtcEngine().pushExternalAudioFrame(buffer, timeStamp);
    }

    public void setFrameDataListener(RTCRemoteDataObserver.FrameDataListener mFrameDataListener) {
        mRemoteDataObserver.setFrameDataListener(mFrameDataListener);
    }

    /**
     * Returns null when no media manager is set, and otherwise whatever the manager holds, which
     * is null until its init has run.
     */
    public RtcEngine getRtcEngine(){
        if(mMediaManager == null) {
            return null;
        }
        return mMediaManager.getRtcEngine();
    }

}
