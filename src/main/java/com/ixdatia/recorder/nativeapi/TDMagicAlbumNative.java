package com.ixdatia.recorder.nativeapi;

import android.util.Log;

import com.ixdatia.recorder.entry.TDImage;

/**
 * The magic album of tdrecorder_jni. The library is loaded at run time; without it the album
 * cannot be made (see isLoaded).
 */
public class TDMagicAlbumNative {
    private static final String TAG = "TDMagicAlbumNative";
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

    /**
     * Starts at -1, and Java code here never assigns it.
     */
    private int nativeHandle = -1;

    public native int createInstance(String configRootPath, TDImage[] images);

    public native void surfaceCreated();

    public native void surfaceChanged(int width, int height);

    public native void drawFrame();

    public native void onPause();

    public native void onResume();

    public native int destroyInstance();

    public native void setFillColor(float r, float g, float b);

    public native void reset();

    public native int getTexture();
}
