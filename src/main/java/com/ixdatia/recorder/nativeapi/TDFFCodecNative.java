/*
 * Declares a native encoder bridge. init receives the FFmpegEncoder object, an output url and the
 * full set of video and audio settings. sendSample and sendImage pass byte arrays, while start,
 * stop, release and isRunning control the session.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.encoder.FFmpegEncoder;
import com.ixdatia.recorder.entry.TDData;

public class TDFFCodecNative {

    static {
        System.loadLibrary("tdrecorder_jni");
    }

    /**
     * The FFmpegEncoder instance goes to native code as a Java object; the audio bitrate is passed
     * as a long and the other numeric settings as ints.
     */
    public native int init(FFmpegEncoder java_obj,
                           String url,
                           int filter_width,
                           int filter_height,
                           int fps, int bitrate, int gop,
                           int sample_rate, int channel_num,
                           long audiobps, int audioProfile,
                           int videoProfile, int videoLevel,
                           int iCaptureAudioFmt, int iCaptureVideoFmt,
                           int rotation, int backgroundColor,
                           int uiMaxBFrames,
                           boolean CUDAEncoder, String audioCodec,
                           String videoCodec);

    public native int sendSample(byte[] data, int size);

    public native int sendImage(byte[] data, int width, int height, int textureId, int rotation);

    public native void start();

    public native void stop();

    public native void release();

    public native boolean isRunning();

    public native void setPacketCallbackState(boolean enable);

    public native void getVideoExtradata(TDData data);
}
