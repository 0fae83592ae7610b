/*
 * Caches one ShowDanceTitlesOffscreen behind TDIShowDanceTitles in a static field, using the same
 * 0/1 counter scheme as the other creators. getInstance and destroyInstance together decide when a
 * new object replaces the cached one.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIShowDanceTitles;
import com.ixdatia.recorder.offscreen.ShowDanceTitlesOffscreen;

public class TDShowDanceTitlesCreator {
    public static final int EFFECT_TYPE_DYNAMIC = 0;    // 动态效果
    public static final int EFFECT_TYPE_STATIC = 1;     // 静态效果

    private static TDIShowDanceTitles instance;
    private static int pointerCount = 0;
    private static final String TAG = TDShowDanceTitlesCreator.class
            .getSimpleName();

    /**
     * Fresh start: the first call builds and sets count 1. The next call builds a replacement and
     * sets count 0, and calls after that reuse the cached object. A replaced object is dropped
     * without any call on it.
     */
    public static TDIShowDanceTitles getInstance(Context context){
        Log.i(TAG, "getInstance p is " + pointerCount);
        if ( TDShowDanceTitlesCreator.pointerCount > 0 ) {
            instance = new ShowDanceTitlesOffscreen(context);
            Log.i(TAG, "new instance ++");

            TDShowDanceTitlesCreator.pointerCount --;
        }
        if (null == instance) {
            instance = new ShowDanceTitlesOffscreen(context);
            Log.i(TAG, "new instance");

            TDShowDanceTitlesCreator.pointerCount ++;
        }
        return instance;
    }

    /**
     * At count 0 this only raises the count to 1 and keeps the object, so the next getInstance
     * swaps in a new one.
     */
    public static void destroyInstance(){
        Log.i(TAG, "destroyInstance p is " + TDShowDanceTitlesCreator.pointerCount);
        if ( TDShowDanceTitlesCreator.pointerCount > 0 ) {
            Log.i(TAG, "delete instance");
            instance = null;

            TDShowDanceTitlesCreator.pointerCount --;
        } else {
            TDShowDanceTitlesCreator.pointerCount ++;
        }
    }
}
