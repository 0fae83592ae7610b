/*
 * Exposes a native audio player from tdrecorder_jni: registration, preparation, playback control,
 * looping and data source, plus a static call that sets default stream values.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.config.RecorderFlags;

public class TDAudioPlayerNative {
    static {
        // Once tdrecorder_jni is loaded in a class loader, loading it again is a no-op, so the
        // classes that share it can initialize in any order.
        System.loadLibrary("tdrecorder_jni");
    }

    /**
     * No Java code here assigns it after the -1 initializer; getNativeHandle only reads it.
     */
    private int nativeHandle = -1;

    public int getNativeHandle() {
        return nativeHandle;
    }

    // javaThis用来标识使用的是哪里个对象调用的native方法
    public native int registerPlayer(RecorderFlags flags);

    public native int unregisterPlayer();

    public native int perpare();

    public native int perpareAsync();

    public native int start();

    public native int pause();

    public native int stop();

    public native int reset();

    public native int setLooping(boolean loop);

    public native boolean isLooping();

    public native boolean isPlaying();

    public native int setDataSource(String path);

    public static native void setDefaultStreamValues(int sampleRateInHz, int framesPerBuffer);

}
