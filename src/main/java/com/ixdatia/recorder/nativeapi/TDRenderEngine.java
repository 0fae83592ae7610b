package com.ixdatia.recorder.nativeapi;

import android.util.Log;

/**
 * The render engine of tdrecorder_jni (green-screen keying on the GPU). The library is loaded at
 * run time; without it create() fails with -1 and the green-screen filter keys in its own shader.
 */
public class TDRenderEngine {
    private static final String TAG = "TDRenderEngine";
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

    /** How the green screen is replaced: by one picture, or the frame split into two to four parts. */
    public enum JGreenReplaceMode {
        REPLACE_ONE, REPLACE_TWO, REPLACE_THREE, REPLACE_THREE_ALONGSIDE, REPLACE_FOUR
    }

    /** Rotation of the replacement picture. */
    public enum JRotationMode {
        NoRotation, RotateLeft, RotateRight, FlipVertical, FlipHorizontal, RotateRightFlipVertical,
        RotateRightFlipHorizontal, Rotate180
    }

    private long handle;

    /** Creates the engine at the given scale with its resource folder; 0 on success, -1 when it cannot. */
    public int create(float scale, String resourcePath) {
        if (!LOADED) {
            return -1;
        }
        handle = nativeCreate(scale, resourcePath);
        return handle != 0 ? 0 : -1;
    }

    public boolean isCreated() {
        return handle != 0;
    }

    public void destroy() {
        if (LOADED && handle != 0) {
            nativeDestroy(handle);
        }
        handle = 0;
    }

    private native long nativeCreate(float scale, String resourcePath);

    private native void nativeDestroy(long handle);
}
