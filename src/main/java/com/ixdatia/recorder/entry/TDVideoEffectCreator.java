/*
 * Hands out a shared SmallVideoEffect through static getInstance and destroyInstance, which track
 * it in mInstance together with the counter pointerCount. getInstance builds an instance when none
 * exists and raises the counter. While the counter is positive, getInstance instead destroys and
 * replaces the current instance and lowers the counter. destroyInstance destroys the instance when
 * the counter is positive and otherwise raises the counter.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDISmallVideoEffect;
import com.ixdatia.recorder.offscreen.SmallVideoEffect;

public class TDVideoEffectCreator {
    private static TDISmallVideoEffect mInstance = null;
    private static int pointerCount = 0;
    final private static String TAG = TDVideoEffectCreator.class.getSimpleName();

    public static TDISmallVideoEffect getInstance(Context context) {
        Log.i(TAG, "getInstance p is " + pointerCount);
        // Starting from no instance, the first call creates one and sets the count to 1; a second
        // call destroys it, returns a new one and leaves 0.
        if (pointerCount > 0) {
            if (null != mInstance) {
                mInstance.destroy();
            }
            mInstance = new SmallVideoEffect(context);
            Log.i(TAG, "new instance ++");
            pointerCount--;
        }
        if (mInstance == null) {
            mInstance = new SmallVideoEffect(context);
            Log.i(TAG, "new instance");
            pointerCount++;
        }
        return mInstance;
    }

    public static void destroyInstance() {
        Log.i(TAG, "destroyInstance p is " + pointerCount);
        if (pointerCount > 0) {
            Log.i(TAG, "delete instance");
            mInstance.destroy();
            mInstance = null;
            pointerCount--;
        } else {
            pointerCount++;
        }
    }
}
