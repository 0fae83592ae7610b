/*
 * Holds one shared TDIRecorder backed by RecorderImpl in static fields and hands it out through
 * overloaded factory methods. Each overload differs only in which RecorderImpl constructor
 * arguments it forwards. pointerCount and recorder together decide whether a call creates,
 * replaces or reuses the instance, and destroyRecorderInstance uses the same counter to decide
 * whether to release it.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRecorder;
import com.ixdatia.recorder.RecorderImpl;

public class TDRecorderCreator {
    /**
     * 类名
     */
    private static final String TAG = TDRecorderCreator.class.getSimpleName();

    /**
     * 指向recorder实例的指针
     */
    private static TDIRecorder recorder = null;

    /**
     * recorder的数量，理论上不超过1个
     */
    private static int pointerCount = 0;

    private TDRecorderCreator(){}

    /**
     * From a fresh state (count 0, no recorder) the first call creates a recorder and sets the
     * count to 1. A second call sees 1, destroys that recorder, builds a new one and drops the
     * count to 0. Later calls then return the held recorder unchanged.
     */
    public static TDIRecorder getRecorderInstance(Context mContext) {
        Log.i(TAG, "getRecorderInstance p is " + pointerCount);
        // The old recorder is destroyed before its reference is overwritten, so its resources are
        // released first.
        if(pointerCount > 0){
            if(recorder != null){
                recorder.destroy();
            }
            recorder = new RecorderImpl(mContext);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new RecorderImpl(mContext);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    public static TDIRecorder getRecorderInstance(Context mContext, int uiEncoderBitRate) {
        Log.i(TAG, "getRecorderInstance p is " + pointerCount);
        if(pointerCount > 0){
            if(recorder != null){
                recorder.destroy();
            }
            recorder = new RecorderImpl(mContext, uiEncoderBitRate);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new RecorderImpl(mContext, uiEncoderBitRate);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    public static TDIRecorder getRecorderInstance(Context mContext, int uiEncoderBitRate, int mFaceFitMode, int mFaceId) {
        Log.i(TAG, "getRecorderInstance p is " + pointerCount);
        if(pointerCount > 0){
            if(recorder != null){
                recorder.destroy();
            }
            recorder = new RecorderImpl(mContext, uiEncoderBitRate, mFaceFitMode, mFaceId);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new RecorderImpl(mContext, uiEncoderBitRate, mFaceFitMode, mFaceId);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    /**
     * With count 1 this destroys the recorder, clears the field and returns the count to 0. With
     * count 0 it only raises the count to 1 and keeps the recorder, so a second call does the
     * release.
     */
    public static void destroyRecorderInstance(){
        Log.i(TAG, "destroyRecorderInstance p is " + pointerCount);
        if(pointerCount > 0){
            Log.i(TAG, "delete instance");
            if(recorder != null){
                recorder.destroy();
                recorder = null;
            }
            --pointerCount;
        }else {
            // The recorder is left alone here; only the counter moves.
            ++pointerCount;
        }
    }
}
