/*
 * Caches one SequenceImageEffect, seen as a TDISmallVideoEffectSeqImgType, in a static field. A
 * static 0/1 counter decides whether getInstance returns it or destroys it and builds a new one.
 * destroyInstance moves the counter the other way.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDISmallVideoEffectSeqImgType;
import com.ixdatia.recorder.offscreen.SequenceImageEffect;

public class TDSmallVIdeoEffectSeqImgTypeCreator {
	private static TDISmallVideoEffectSeqImgType mInstance;
	private static int pointerCount = 0;
	
	/**
	 * These three int codes live here for callers to pass elsewhere. This class never reads them.
	 */
	public static final int MASK_TYPE_DYNAMIC_FRONT = 0;
	public static final int MASK_TYPE_DYNAMIC_BACK = 1;
	public static final int MASK_TYPE_DYNAMIC_PENDANT = 2;

	
	/**
	 * Same counting as the other creators. At count 1 a new effect replaces the cached one after
	 * destroying it. At 0 a cached effect is returned as is.
	 */
	public static TDISmallVideoEffectSeqImgType getInstance(Context context) {
		// The log tags are literal strings, and this line uses a different tag from the rest of
		// the class.
		Log.i("TDRecorderCreator", "getRecorderInstance p is " + pointerCount);
		if ( TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount > 0 ) {
			if (null != mInstance) {
				mInstance.destroy();
			}
			mInstance = new SequenceImageEffect(context);
			Log.i("SmallVideoEffectCreator", "new instance ++");
			
			TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount --;
		}
		if (null == mInstance) {
			mInstance = new SequenceImageEffect(context);
			Log.i("SmallVideoEffectCreator", "new instance");
			
			TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount ++;
		}
		return mInstance;
	}

	/**
	 * At count 1 the cached effect is destroyed, cleared, and count drops to 0, so the next get
	 * builds fresh. At count 0 nothing is destroyed and count becomes 1, so the next get destroys
	 * and replaces the cached effect.
	 */
	public static void destroyInstance() {
		Log.i("SmallVideoEffectCreator", "destroyRecorderInstance p is " + TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount);
        if (TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount > 0) {
            Log.i("SmallVideoEffectCreator", "delete instance");
            mInstance.destroy();
            mInstance = null;

            TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount--;
        } else {
            TDSmallVIdeoEffectSeqImgTypeCreator.pointerCount++;
        }
	}
}
