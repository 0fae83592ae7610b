package com.ixdatia.recorder.effect;

import android.util.Log;

import com.ixdatia.recorder.entry.TDImage;
import com.ixdatia.recorder.nativeapi.TDMagicAlbumNative;
import com.ixdatia.recorder.utils.LogUtils;

/**
 * Forwards to TDMagicAlbumNative. Every call except initInstance needs a successful initInstance
 * first; otherwise it logs and returns, giving -1 where an int is expected.
 */
public class MagicAlbumRenderer {

    private TDMagicAlbumNative albumNative;

    private boolean initialized;

    private static final String logTag = "d";

    public MagicAlbumRenderer() {
        this.albumNative = new TDMagicAlbumNative();
        this.initialized = false;
    }

    /**
     * A negative native result is returned unchanged and leaves the object uninitialized. Any
     * other result marks it initialized and is returned as is.
     */
    public int initInstance(String model_root, TDImage[] images){
        // Without the native library there is no album: -1, as a failed native init answers.
        int ret = TDMagicAlbumNative.isLoaded() ? albumNative.createInstance(model_root, images) : -1;
        if(ret < 0){
            Log.e(logTag, "init: initNative failed!");
            return ret;
        }

        LogUtils.d(logTag, "init success");

        initialized = true;
        return ret;
    }

    /**
     * Returns -1 if never initialized. A negative native result keeps the object initialized, so
     * destroy can be called again.
     */
    public int destroy() {
        if(!initialized){
            Log.e(logTag, "destroy: object not init!");
            return -1;
        }

        int ret = albumNative.destroyInstance();
        if(ret < 0){
            Log.e(logTag, "destroy: initNative failed!");
            return ret;
        }

        initialized = false;
        return 0;
    }


    public void onSurfaceCreated(){
        if(!initialized){
            Log.e(logTag, "surfaceCreated: object not init!");
            return;
        }
        albumNative.surfaceCreated();
    }

    public void onSurfaceChanged(int outWidth, int outHeight){
        if(!initialized){
            Log.e(logTag, "surfaceChanged: object not init!");
            return;
        }
        albumNative.surfaceChanged(outWidth, outHeight);
    }

    public void drawFrame() {
        if(!initialized){
            Log.e(logTag, "drawFrame: object not init!");
            return;
        }
        albumNative.drawFrame();
    }

    public void resume(){
        if(!initialized){
            Log.e(logTag, "onResume: object not init!");
            return;
        }
        albumNative.onResume();
    }

    public void pause(){
        if(!initialized){
            Log.e(logTag, "onPause: object not init!");
            return;
        }
        albumNative.onPause();
    }

    public void reset(){
        if(!initialized){
            Log.e(logTag, "onPause: object not init!");
            return;
        }
        albumNative.reset();
    }

    public int getTextureId(){
        if(!initialized){
            Log.e(logTag, "getTexture: object not init!");
            return -1;
        }
        return albumNative.getTexture();
    }

    public void setFillColor(float r, float g, float b) {
        if(!initialized){
            Log.e(logTag, "setDefaultFillColor: object not init!");
            return;
        }
        albumNative.setFillColor(r, g, b);
    }
}
