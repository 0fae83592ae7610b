/*
 * Declares the native pusher calls that TDPusherManager forwards to. init receives the manager
 * itself, and audio and video are pushed as byte arrays with a length and a long pts.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.entry.TDAVParameter;

public class TDPusherNative {
    static {
        System.loadLibrary("tdrecorder_jni");
    }

    public native int init(TDPusherManager mgr, String uri);

    public native int setConfig(TDAVParameter config);

    public native int start();

    public native int stop();

    public native int restart();

    public native int release();

    public native int pushAudio(byte[] data, int len, long pts);

    public native int pushVideo(byte[] data, int len, long pts);

}
