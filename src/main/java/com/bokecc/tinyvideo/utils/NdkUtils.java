/*
 * Exposes native audio mixing, muxing and filter methods backed by two loaded libraries, and keeps
 * one listener that the notify methods forward audio completion, progress and errors to.
 */
package com.bokecc.tinyvideo.utils;

import com.bokecc.tinyvideo.model.ImageEffectParams;

public class NdkUtils {

    static {
        // These load once, when the class is first initialized, so both libraries are present
        // before any native method runs.
        System.loadLibrary("native-lib");
        System.loadLibrary("ffmpeg");
    }

    public native String stringFromJNI1();

    public native String stringFromJNI2();

    public native int audioPro(String mp3Path, String audioPath, String movieRecoderSavePath, int albumVolumn, float recodeVolumn, float offset);

    public native int simpleMuxer(String videoPath, String audioPath, String outputFile);

    public native int filterProcessing(String inputPath, String filterFile, String textFile, ImageEffectParams[] imageEffectParams, int imageEffectCount, int degree);


    /**
     * 音频操作回调接口
     */
    public interface AudioListener {
        void onCompletion(int code);

        void onProgress(float progress);

        void onError(String msg);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns notifications off.
     */
    private AudioListener listener;

    public final void setOnAudioListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * Each notify method does nothing while no listener is set, so callers need not check first.
     */
    public final void notifyOnCompletion(int code) {
        if (listener != null) {
            listener.onCompletion(code);
        }
    }

    public final void notifyOnProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public final void notifyOnError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }
}
