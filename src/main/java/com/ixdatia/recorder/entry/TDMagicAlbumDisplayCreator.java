/*
 * Hands out one shared MagicAlbumDisplay through static methods, with pointerCount acting as a
 * flag. When the count is above zero, getInstance destroys the current display and builds a new
 * one; at zero it reuses the display or creates one if none exists.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIMagicAlbumDisplay;
import com.ixdatia.recorder.effect.MagicAlbumDisplay;

public class TDMagicAlbumDisplayCreator {

    private final static String TAG = TDMagicAlbumDisplayCreator.class.getSimpleName();

    private static com.ixdatia.recorder.api.TDIMagicAlbumDisplay instance = null;
    private static int pointerCount = 0;

    private TDMagicAlbumDisplayCreator() {

    }

    /**
     * Trace: from count 0 with no instance, a display is made and the count becomes 1; the next
     * call destroys and replaces it and the count returns to 0.
     */
    public static TDIMagicAlbumDisplay getInstance(Context mContext) {
        Log.i(TAG, "getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            if (null != instance) {
                instance.destroy();
            }
            instance = new MagicAlbumDisplay(mContext);
            Log.i(TAG, "new instance ++");
            pointerCount--;
        }
        if (null == instance) {
            instance = new MagicAlbumDisplay(mContext);
            Log.i(TAG, "new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * At count 1 the display is destroyed, cleared and the count drops to 0; at count 0 it is kept
     * and the count becomes 1, so the next getInstance replaces it.
     */
    public static void destroyInstance() {
        Log.i(TAG, "destroyInstance p is " + pointerCount);
        if (pointerCount > 0) {
            Log.i(TAG, "delete instance");
            instance.destroy();
            instance = null;
            pointerCount--;
        } else {
            pointerCount++;
        }
    }
}
