/*
 * Declares a native instance built from a config root path and an array of TDImage. It is driven
 * by surface-created, surface-changed and draw-frame calls, plus pause, resume, fill color, reset
 * and texture lookup.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.entry.TDImage;

public class TDMagicAlbumNative {
    static {
        System.loadLibrary("tdrecorder_jni");
    }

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
