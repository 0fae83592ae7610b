package com.ixdatia.recorder.nativeapi;

import android.util.Log;

import com.ixdatia.recorder.api.TDIFrameDataCallback;
import com.ixdatia.recorder.encoder.SwEncoder;
import com.ixdatia.recorder.entry.TDAVParameter;

/**
 * The software (x264) encoder of tdrecorder_jni. The library is loaded at run time; without it
 * every call fails with -1 (destroy does nothing).
 */
public class TDSwEncoderNative {
    private static final String TAG = "TDSwEncoderNative";
    private static final boolean LOADED;

    static {
        boolean loaded;
        try {
            System.loadLibrary("tdrecorder_jni");
            loaded = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "load tdrecorder_jni failed: " + e);
            loaded = false;
        }
        LOADED = loaded;
    }

    /** Whether tdrecorder_jni is loaded. */
    public static boolean isLoaded() {
        return LOADED;
    }

    public int init(SwEncoder encoder, int encodeType) {
        return LOADED ? nativeInit(encoder, encodeType) : -1;
    }

    public int setConfig(TDAVParameter config) {
        return LOADED ? nativeSetConfig(config) : -1;
    }

    public int setFrameDataCallback(TDIFrameDataCallback callback) {
        return LOADED ? nativeSetFrameDataCallback(callback) : -1;
    }

    public int startEncoder() {
        return LOADED ? nativeStartEncoder() : -1;
    }

    public int setBitrate(int bitrate) {
        return LOADED ? nativeSetBitrate(bitrate) : -1;
    }

    public int getBitrate() {
        return LOADED ? nativeGetBitrate() : -1;
    }

    public int encodeData(byte[] data, int index, long timestamp) {
        return LOADED ? nativeEncodeData(data, index, timestamp) : -1;
    }

    public void destroy() {
        if (LOADED) {
            nativeDestroy();
        }
    }

    private native int nativeInit(SwEncoder encoder, int encodeType);

    private native int nativeSetConfig(TDAVParameter config);

    private native int nativeSetFrameDataCallback(TDIFrameDataCallback callback);

    private native int nativeStartEncoder();

    private native int nativeSetBitrate(int bitrate);

    private native int nativeGetBitrate();

    private native int nativeEncodeData(byte[] data, int index, long timestamp);

    private native void nativeDestroy();
}
