/*
 * Hands out one shared MagicAlbumImpl through static methods, with pointerCount acting as a flag.
 * getInstance either builds a new object or returns the current one, depending on the count.
 * destroyInstance either releases the object or marks it so the next getInstance replaces it.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIMagicAlbum;
import com.ixdatia.recorder.offscreen.MagicAlbumImpl;

public class TDMagicAlbumProcCreator {

    private final static String TAG = TDMagicAlbumProcCreator.class.getSimpleName();

    /**
     * Shared by every caller until destroyInstance clears it or getInstance replaces it.
     */
    private static TDIMagicAlbum instance = null;
    private static int pointerCount = 0;

    private TDMagicAlbumProcCreator() {

    }

    /**
     * From 0 with no instance a new one is made and the count becomes 1; from 1 the instance is
     * destroyed, replaced and the count returns to 0.
     */
    public static TDIMagicAlbum getInstance(Context mContext) {
        Log.i(TAG ,"getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            if (null != instance) {
                instance.destroy();
            }
            instance = new MagicAlbumImpl(mContext);
            Log.i(TAG ,"new instance ++");
            pointerCount--;
        }
        // Reached with no instance only on a first call or after destroyInstance cleared it; a
        // call that has just replaced the object skips this block.
        if (null == instance) {
            instance = new MagicAlbumImpl(mContext);
            Log.i(TAG ,"new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * At count 1 the object is destroyed, cleared and the count drops to 0; at count 0 it is kept
     * and the count becomes 1, so the next getInstance destroys and replaces it.
     */
    public static void destroyInstance() {
        Log.i(TAG,"destroyInstance p is " + pointerCount);
        if (pointerCount > 0) {
            Log.i(TAG,"delete instance");
            instance.destroy();
            instance = null;
            pointerCount--;
        } else {
            pointerCount++;
        }
    }
}
