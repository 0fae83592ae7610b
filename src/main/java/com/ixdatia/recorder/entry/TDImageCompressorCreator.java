/*
 * Hands out one shared ImageCompressorImpl through static methods, with pointerCount acting as a
 * flag. When the count is above zero, the next getInstance builds a new object; otherwise it
 * reuses the current one, or creates one if there is none.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.compressor.ImageCompressorImpl;
import com.ixdatia.recorder.api.TDIImageCompressor;

public class TDImageCompressorCreator {

    private final static String TAG = TDImageCompressorCreator.class.getSimpleName();

    private static TDIImageCompressor instance = null;
    private static int pointerCount = 0;

    private TDImageCompressorCreator() {

    }

    /**
     * Trace: the first call makes an object and sets the count to 1; the second replaces that
     * object and returns the count to 0; later calls reuse it. The replaced object is only
     * dereferenced, since no destroy method is called.
     */
    public static TDIImageCompressor getInstance(Context mContext) {
        Log.i(TAG ,"getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            instance = new ImageCompressorImpl(mContext);
            Log.i(TAG ,"new instance ++");
            pointerCount--;
        }
        if (null == instance) {
            instance = new ImageCompressorImpl(mContext);
            Log.i(TAG ,"new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * With the count at 1, the instance is cleared and the count drops to 0. With the count at 0,
     * the instance is kept and the count becomes 1, so the next getInstance replaces it.
     */
    public static void destroyInstance() {
        Log.i(TAG,"destroyInstance p is " + pointerCount);
        if (pointerCount > 0) {
            Log.i(TAG,"delete instance");
            instance = null;
            pointerCount--;
        } else {
            pointerCount++;
        }
    }
}
