/*
 * Hands out one shared LiveRecorder through three getInstance overloads that share the same
 * instance and pointerCount. A count above zero makes the next call destroy the current recorder
 * and build a new one; at zero the current one is reused, or made if absent. destroyInstance
 * either releases the recorder or, at count 0, marks it for replacement.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.LiveRecorder;
import com.ixdatia.recorder.api.TDILive;

public class TDLiveCreator {

    private final static String TAG = TDLiveCreator.class.getSimpleName();

    private static TDILive instance = null;
    private static int pointerCount = 0;

    private TDLiveCreator() {

    }

    /**
     * Trace: from count 0 with no instance, a recorder is made and the count becomes 1; the next
     * call destroys it, makes another and the count returns to 0; later calls return that one.
     */
    public static TDILive getInstance(Context mContext) {
        Log.i(TAG ,"getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            if (null != instance) {
                instance.destroy();
            }
            instance = new LiveRecorder(mContext);
            Log.i(TAG ,"new instance ++");
            pointerCount--;
        }
        if (null == instance) {
            instance = new LiveRecorder(mContext);
            Log.i(TAG ,"new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * seqID takes effect only when a new recorder is built; a call that reuses the existing one
     * ignores it.
     */
    public static TDILive getInstance(Context mContext, int seqID) {
        Log.i(TAG ,"getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            if (null != instance) {
                instance.destroy();
            }
            instance = new LiveRecorder(mContext, seqID);
            Log.i(TAG ,"new instance ++");
            pointerCount--;
        }
        if (null == instance) {
            instance = new LiveRecorder(mContext, seqID);
            Log.i(TAG, "new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * height, width and outlineID take effect only when a new recorder is built, not when the
     * current one is reused.
     */
    public static TDILive getInstance(Context mContext, int height, int width, int outlineID) {
        Log.i(TAG ,"getInstance p is " + pointerCount);
        if (pointerCount > 0) {
            if (null != instance) {
                instance.destroy();
            }
            instance = new LiveRecorder(mContext, height, width, outlineID);
            Log.i(TAG ,"new instance ++");
            pointerCount--;
        }
        if (null == instance) {
            instance = new LiveRecorder(mContext, height, width, outlineID);
            Log.i(TAG, "new instance");
            pointerCount++;
        }
        return instance;
    }

    /**
     * At count 1 the recorder is destroyed, cleared and the count drops to 0; at count 0 it is
     * left in place and the count becomes 1, so the next getInstance destroys and replaces it.
     */
    public static void destroyInstance() {
        Log.i(TAG,"destroyInstance p is " + pointerCount);
        if (pointerCount > 0) {
            Log.i(TAG,"delete instance");
            if (null != instance) {
                instance.destroy();
                instance = null;
            }
            pointerCount--;
        } else {
            pointerCount++;
        }
    }
}
