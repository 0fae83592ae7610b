/*
 * Declares native decoding calls: create a decoder for a path, seek to a time in milliseconds,
 * pass a type and a TDAVFrame to decodeOneFrame, and destroy the decoder.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.entry.TDAVFrame;

public class TDDecoderNative {
    static {
        System.loadLibrary("tdrecorder_jni");
    }

    private int nativeHandle = -1;

    public native int createDecoder(String path, boolean supportHWDecode, boolean forceRGBA);

    public native int seekToVideoFrame(int timeMs, boolean accurateSeek);

    public native int decodeOneFrame(int type, TDAVFrame avFrame);

    public native int destroyDecoder();
}
