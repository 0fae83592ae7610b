/*
 * Keeps one shared TDIRecorder, built as a DanceGameRecorder, in static fields and hands it out
 * through overloaded getInstance methods that forward different constructor arguments.
 * pointerCount and recorder decide whether a call creates, replaces or reuses the instance.
 * Whenever the held recorder is torn down, it is destroyed through its TDIRecorderDanceGame view
 * if it has one, and otherwise through TDIRecorder.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRecorder;
import com.ixdatia.recorder.api.TDIRecorderDanceGame;
import com.ixdatia.recorder.DanceGameRecorder;

public class TDRecorderDanceGameCreator {
    /**
     * 类名
     */
    private static final String TAG = TDRecorderDanceGameCreator.class.getSimpleName();

    /**
     * 指向recorder实例的指针
     */
    private static TDIRecorder recorder = null;

    /**
     * recorder的数量，理论上不超过1个
     */
    private static int pointerCount = 0;

    private TDRecorderDanceGameCreator(){}

    /**
     * Destroys the held recorder but leaves the field set; each caller assigns a new recorder
     * right after.
     */
    private static void destroyHeldRecorder(){
        if(recorder != null){
            // The cast lets a recorder that implements TDIRecorderDanceGame be destroyed through
            // that interface's destroy.
            TDIRecorderDanceGame recorderDG = toTDIRecorderDanceGame();
            if(recorderDG != null){
                recorderDG.destroy();
            }else{
                recorder.destroy();
            }
        }
    }

    /**
     * The first call from a fresh state creates a recorder and sets the count to 1. A second call
     * destroys and replaces it and sets the count back to 0. After that, calls return the held
     * recorder.
     */
    public static TDIRecorder getInstance(Context mContext) {
        Log.i(TAG, "getInstance p is " + pointerCount);
        if(pointerCount > 0){
            destroyHeldRecorder();
            recorder = new DanceGameRecorder(mContext);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new DanceGameRecorder(mContext);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    /**
     * Same flow as the single-argument version, with the bit rate passed to the recorder
     * constructor.
     */
    public static TDIRecorder getInstance(Context mContext, int uiEncoderBitRate) {
        Log.i(TAG, "getInstance p is " + pointerCount);
        if(pointerCount > 0){
            destroyHeldRecorder();
            recorder = new DanceGameRecorder(mContext, uiEncoderBitRate);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new DanceGameRecorder(mContext, uiEncoderBitRate);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    /**
     * Same flow again, also forwarding the face fit mode and face id to the constructor.
     */
    public static TDIRecorder getInstance(Context mContext, int uiEncoderBitRate, int mFaceFitMode, int mFaceId) {
        Log.i(TAG, "getRecorderInstance p is " + pointerCount);
        if(pointerCount > 0){
            destroyHeldRecorder();
            recorder = new DanceGameRecorder(mContext, uiEncoderBitRate, mFaceFitMode, mFaceId);
            Log.i(TAG, "new instance ++");
            --pointerCount;
        }
        if(recorder == null){
            recorder = new DanceGameRecorder(mContext, uiEncoderBitRate, mFaceFitMode, mFaceId);
            Log.i(TAG, "new instance");
            ++pointerCount;
        }
        return recorder;
    }

    /**
     * Returns null when no recorder is held or when the held one does not implement
     * TDIRecorderDanceGame.
     */
    public static TDIRecorderDanceGame toTDIRecorderDanceGame(){
        if(recorder instanceof TDIRecorderDanceGame) {
            return (TDIRecorderDanceGame)recorder;
        }
        return null;
    }

    /**
     * With a positive count this destroys the recorder, clears it and decrements the count. With
     * count 0 it only increments, so the next call does the release.
     */
    public static void destroyInstance(){
        Log.i(TAG, "destroyInstance p is " + pointerCount);
        if(pointerCount > 0){
            Log.i(TAG, "delete instance");
            if(recorder != null){
                TDIRecorderDanceGame recorderDG = toTDIRecorderDanceGame();
                if(recorderDG != null){
                    recorderDG.destroy();
                }else{
                    recorder.destroy();
                }
                // Clearing the field lets the next getInstance call see null and build a new
                // recorder.
                recorder = null;
            }
            --pointerCount;
        }else {
            ++pointerCount;
        }
    }
}
