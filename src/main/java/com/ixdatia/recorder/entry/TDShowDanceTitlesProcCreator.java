/*
 * Caches one TDIShowDanceTitlesProc in a static field and hands it out from two getInstance
 * overloads that share it. A static 0/1 counter decides between reusing the cached object and
 * building a new one. Unlike the recorder creator, this class calls destroy() on the old object
 * before replacing it and inside destroyInstance. Which concrete class is built depends on the
 * overload and its flag.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIShowDanceTitlesProc;
import com.ixdatia.recorder.offscreen.OffscreenDanceTitlesRender;
import com.ixdatia.recorder.offscreen.DanceTitlesVideoProc;

public class TDShowDanceTitlesProcCreator {
    public static final int EFFECT_TYPE_DYNAMIC = 0;    // 动态效果
    public static final int EFFECT_TYPE_STATIC = 1;     // 静态效果

    private static TDIShowDanceTitlesProc instance;
    private static int pointerCount = 0;
    private static final String TAG = TDShowDanceTitlesProcCreator.class
            .getSimpleName();

    private TDShowDanceTitlesProcCreator() {

    }

    /**
     * From a fresh start, the first call builds a DanceTitlesVideoProc and sets count 1. The next
     * call destroys that object, builds another and sets count 0. Later calls return the cached
     * one.
     */
    public static TDIShowDanceTitlesProc getInstance(Context context){
        Log.i(TAG, "getInstance p is " + pointerCount);
        if ( TDShowDanceTitlesProcCreator.pointerCount > 0 ) {
            // The null check matters because destroyInstance at count 0 raises the count without
            // creating anything, so the field can still be null here.
            if (null != instance) {
                instance.destroy();
            }
            instance = new DanceTitlesVideoProc(context);
            Log.i(TAG, "new instance ++");

            TDShowDanceTitlesProcCreator.pointerCount --;
        }
        if (null == instance) {
            instance = new DanceTitlesVideoProc(context);
            Log.i(TAG, "new instance");

            TDShowDanceTitlesProcCreator.pointerCount ++;
        }
        return instance;
    }

    /**
     * isOffscreenValid is read only when this call builds an object. true builds
     * DanceTitlesVideoProc and false builds OffscreenDanceTitlesRender. At count 0 with an object
     * cached, the existing object is returned whatever the flag says, even if it came from the
     * other overload.
     */
    public static TDIShowDanceTitlesProc getInstance(Context context, boolean isOffscreenValid){
        Log.i(TAG, "getInstance p is " + pointerCount);
        if ( TDShowDanceTitlesProcCreator.pointerCount > 0 ) {
            if (null != instance) {
                instance.destroy();
            }
            if (isOffscreenValid)
                instance = new DanceTitlesVideoProc(context);
            else
                instance = new OffscreenDanceTitlesRender(context);
            Log.i(TAG, "new instance ++");

            TDShowDanceTitlesProcCreator.pointerCount --;
        }
        if (null == instance) {
            if (isOffscreenValid)
                instance = new DanceTitlesVideoProc(context);
            else
                instance = new OffscreenDanceTitlesRender(context);
            Log.i(TAG, "new instance");

            TDShowDanceTitlesProcCreator.pointerCount ++;
        }
        return instance;
    }

    /**
     * With the count above 0, the object is destroyed before its reference is cleared. At 0 it is
     * kept and the count rises to 1, so the next get destroys and replaces it.
     */
    public static void destroyInstance(){
        Log.i(TAG, "destroyInstance p is " + TDShowDanceTitlesProcCreator.pointerCount);
        if ( TDShowDanceTitlesProcCreator.pointerCount > 0 ) {
            Log.i(TAG, "delete instance");
            instance.destroy();
            instance = null;

            TDShowDanceTitlesProcCreator.pointerCount --;
        } else {
            TDShowDanceTitlesProcCreator.pointerCount ++;
        }
    }

}
