/*
 * Wraps a native observer handle and turns its frame callbacks into ImgBufferFrame and
 * AudioBufferFrame objects for a single FrameDataListener. The constructor creates the native
 * observer with this object, and enableObserver and resetRemoteUid then drive it through that
 * handle until release sets the handle to UNINIT. onVideoFrame and onAudioFrame deliver nothing
 * unless startReceiveRemoteData has opened the volatile gate. Audio is split by its remote flag
 * into the listener's remote or local audio method.
 */
package com.ixdatia.recorder.rtcManager;

import com.ixdatia.recorder.nativeapi.RTCRemoteDataObserverNative;
import com.ixdatia.recorder.rtcManager.framework.AudioBufferFormat;
import com.ixdatia.recorder.rtcManager.framework.AudioBufferFrame;
import com.ixdatia.recorder.rtcManager.framework.ImgBufferFormat;
import com.ixdatia.recorder.rtcManager.framework.ImgBufferFrame;
import com.ixdatia.recorder.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RTCRemoteDataObserver {
    private final static String TAG = RTCRemoteDataObserver.class.getSimpleName();
    /**
     * Sentinel stored in mObserverInstance after release; release and enableObserver check it, so
     * a second release or a late enable only writes a log line.
     */
    private final static int UNINIT = -1;

    private RTCRemoteDataObserverNative mRTCRemoteDataObserverNative;

    private FrameDataListener mFrameDataListener;

    /**
     * Volatile so that a change made by start or stopReceiveRemoteData is seen by the callback
     * methods even when they run on another thread; while false, every incoming frame is dropped.
     */
    private volatile boolean mReceivingRemoteData = false;

    /**
     * Native handle returned by createObserver; each native call passes it back to select this
     * observer.
     */
    private long mObserverInstance;

    /**
     * Last wrapped remote audio array; each new remote frame replaces it, so the listener's buffer
     * is only reused state until the next frame arrives.
     */
    private ByteBuffer mRemoteAudioBuffer;

    private ByteBuffer mLocalAudioBuffer;

    public RTCRemoteDataObserver() {
        mRTCRemoteDataObserverNative = new RTCRemoteDataObserverNative();
        mObserverInstance = mRTCRemoteDataObserverNative.createObserver(RTCRemoteDataObserver.this);

    }

    public void release() {
        if (mObserverInstance == UNINIT) {
            LogUtils.d(TAG, "have been released");
            return;
        }
        mRTCRemoteDataObserverNative.release(mObserverInstance);
        mObserverInstance = UNINIT;
    }

    public void enableObserver(boolean enable) {
        if (mObserverInstance == UNINIT) {
            LogUtils.d(TAG, "have been released");
            return;
        }
        mRTCRemoteDataObserverNative.enableObserver(mObserverInstance, enable);
    }

    public void resetRemoteUid() {
        mRTCRemoteDataObserverNative.resetRemoteUid(mObserverInstance);
    }

    //video data callback
    public void onVideoFrame(ByteBuffer videoBuffer, int videoLenth, int width, int height, int strideInBuffer, double timestamp) {
        if (!mReceivingRemoteData) {
            return;
        }
        ImgBufferFormat format = new ImgBufferFormat(5, width, height, strideInBuffer);
        // The double timestamp is truncated by the cast, e.g. 1234.9 becomes 1234.
        ImgBufferFrame buffer = new ImgBufferFrame(format, videoBuffer, (long) timestamp);
        // Reading the listener once into a local keeps the null check and the call on the same
        // object even if setFrameDataListener swaps it in between.
        FrameDataListener listener = mFrameDataListener;
        if (null != listener) {
            listener.onRemoteVideoFrame(buffer);
        }
    }

    //audio data callback
    public void onAudioFrame(byte[] audioArray, int speakerNumber, int sampleRate, int bytesPerSample, int type, double timestamp, boolean is_remote_frame) {
        if (!mReceivingRemoteData) {
            return;
        }
        // Both directions share one callback, so the flag alone decides whether the listener's
        // remote or local audio method is called.
        if (is_remote_frame) {
            onRemoteAudioFrame(audioArray, speakerNumber, sampleRate, bytesPerSample, type, timestamp);
        } else {
            onLocalAudioFrame(audioArray, speakerNumber, sampleRate, bytesPerSample, type, timestamp);
        }
    }

    private void onRemoteAudioFrame(byte[] audioArray, int speakerNumber, int sampleRate, int bytesPerSample, int type, double timestamp) {
        if (mRemoteAudioBuffer != null) {
            ((Buffer) mRemoteAudioBuffer).clear();
        }
        // ByteBuffer.wrap shares audioArray rather than copying it, so the listener sees the
        // caller's bytes with position 0 and limit at the array length; clearing the previous
        // buffer only resets that old buffer's position and limit.
        mRemoteAudioBuffer = ByteBuffer.wrap(audioArray);
        AudioBufferFormat format = new AudioBufferFormat(1, bytesPerSample, type);
        AudioBufferFrame audioBuffer = new AudioBufferFrame(format, mRemoteAudioBuffer, (long) timestamp);
        FrameDataListener listener = mFrameDataListener;
        if (null != listener) {
            listener.onRemoteAudioFrame(audioBuffer);
        }
    }

    private void onLocalAudioFrame(byte[] audioArray, int speakerNumber, int sampleRate, int bytesPerSample, int type, double timestamp) {
        if (mLocalAudioBuffer != null) {
            ((Buffer) mLocalAudioBuffer).clear();
        }
        // Same steps as the remote path, but kept in a separate field so local and remote frames
        // never overwrite each other's buffer.
        mLocalAudioBuffer = ByteBuffer.wrap(audioArray);
        AudioBufferFormat format = new AudioBufferFormat(1, bytesPerSample, type);
        AudioBufferFrame audioBuffer = new AudioBufferFrame(format, mLocalAudioBuffer, (long) timestamp);
        FrameDataListener listener = mFrameDataListener;
        if (null != listener) {
            listener.onLocalAudioFrame(audioBuffer);
        }
    }

    public void startReceiveRemoteData() {
        mReceivingRemoteData = true;
    }

    public void stopReceiveRemoteData() {
        mReceivingRemoteData = false;
    }

    public void setFrameDataListener(FrameDataListener mFrameDataListener) {
        this.mFrameDataListener = mFrameDataListener;
    }

    /**
     * Each method gets one frame per call, and only while receiving is switched on.
     */
    public interface FrameDataListener {
        void onRemoteVideoFrame(ImgBufferFrame imgBufferFrame);

        void onLocalAudioFrame(AudioBufferFrame audioBufferFrame);

        void onRemoteAudioFrame(AudioBufferFrame audioBufferFrame);
    }
}
