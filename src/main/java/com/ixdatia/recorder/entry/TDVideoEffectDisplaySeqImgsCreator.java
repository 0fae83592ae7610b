/*
 * Keeps one static SmallVideoEffectDisplay behind TDISmallVideoEffectDisplaySeqImgs, and
 * pointerCount decides whether a call builds, replaces or destroys it. getInstance builds one when
 * none is stored. destroyInstance destroys and clears it only while the count is positive;
 * otherwise it raises the count.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDISmallVideoEffectDisplaySeqImgs;
import com.ixdatia.recorder.effect.SmallVideoEffectDisplay;

/**
 * <p>创建小视频序列帧显示特效的实例工厂类，为确保每次使用时只有一个实例存在</p>
 */

public class TDVideoEffectDisplaySeqImgsCreator {
    public static final int MASK_TYPE_DYNAMIC_BACK = 1;
    public static final int MASK_TYPE_DYNAMIC_FRONT = 0;
    public static final int MASK_TYPE_DYNAMIC_PENDANT = 2;
    public static final int MASK_TYPE_SEQ_IMAGE = 3;

    private static final String TAG = TDVideoEffectDisplayCreator.class.getSimpleName();

    private static TDISmallVideoEffectDisplaySeqImgs mInstance;

    /**
     * Starting from 0, a first getInstance leaves it at 1. A second getInstance then destroys that
     * display, returns a new one and brings the count back to 0.
     */
    private static int pointerCount = 0;

    /**
     * 获取一个{@link TDISmallVideoEffectDisplaySeqImgs}的实例
     * @param context the context
     * @return 获取的实例
     */
    public static TDISmallVideoEffectDisplaySeqImgs getInstance( final Context context ) {
        Log.i(TAG, "getRecorderInstance p is " + pointerCount);
        // Destroys the stored instance, replaces it with a new one and lowers the count by one.
        if(pointerCount > 0) {
            if (mInstance != null) {
                mInstance.destroy();
            }
            mInstance = new SmallVideoEffectDisplay(context);
            Log.i(TAG, "new instance ++");
            pointerCount--;
        }
        // The branch above always leaves a display stored, so the count rises only when no display
        // existed.
        if ( mInstance == null ) {
            mInstance = new SmallVideoEffectDisplay(context);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return mInstance;
    }

    /**
     * 释放或者销毁一个{@link TDISmallVideoEffectDisplaySeqImgs}的实例
     */
    public static void destroyInstance(  ) {
        Log.i(TAG, "destroyRecorderInstance p is " + pointerCount);
        if(pointerCount > 0) {
            Log.i(TAG, "delete instance");
            mInstance.destroy();
            mInstance = null;
            pointerCount--;
        } else {
            ++pointerCount;
        }

    }
}
