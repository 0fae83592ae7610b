/*
 * Binds a native observer library: createObserver takes an RTCRemoteDataObserver and returns a
 * long, and the other methods take a long named ptr.
 */
package com.ixdatia.recorder.nativeapi;

import android.util.Log;

import com.ixdatia.recorder.rtcManager.RTCRemoteDataObserver;

public class RTCRemoteDataObserverNative {

    private static final String TAG = "RTCRemoteDataObserverNative";

    static {
        try {
            // A missing library is only logged, so the class still loads, but each native call
            // then throws UnsatisfiedLinkError.
            System.loadLibrary("apm-RtcRemoteDataObserver");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "No libapm-RtcRemoteDataObserver.so! Please check");
        }
    }

    public native  long createObserver(RTCRemoteDataObserver cb);
    public native  void release(long ptr);
    public native  void enableObserver(long ptr, boolean enable);
    public native  void resetRemoteUid(long ptr);

}
