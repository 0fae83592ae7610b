/*
 * Declares native recording calls: configure with a TDAVConfig; set the output path, capture
 * format and resolution; start and stop; and send raw audio and video byte arrays with explicit
 * lengths.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.entry.TDAVConfig;

public class TDRecorderNative {
    static {
        System.loadLibrary("tdrecorder_jni");
    }

    public native int setAVEditorConfig(TDAVConfig config);

    public native void setOutputPath(String outputPath);

    public native int startRecording();

    public native int stopRecording();

    public native void sendAudioData(byte[] audioData, int dataLen);

    public native void sendVideoData(byte[] videoData, int dataLen);

    public native void setCaptureVideoFmt(int format);

    public native void setVideoResolution(int width, int height);

}
