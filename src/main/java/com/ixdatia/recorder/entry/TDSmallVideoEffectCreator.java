/*
 * Caches one SmallVideoEffect behind TDISmallVideoEffect in a static field. getInstance and
 * destroyInstance share a static counter that moves between 0 and 1 to decide whether to reuse the
 * cached effect or to destroy it and build another.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDISmallVideoEffect;
import com.ixdatia.recorder.offscreen.SmallVideoEffect;

public class TDSmallVideoEffectCreator {
	
	private static TDISmallVideoEffect mInstance;
	private static int pointerCount = 0;
	private static final String TAG = TDSmallVideoEffectCreator.class
			.getSimpleName();
	
	/**
	 * Five int codes, 0 through 4, exposed for callers. This class does not read them itself.
	 */
	public static final int MASK_TYPE_DYNAMIC_FRONT = 0;
	public static final int MASK_TYPE_DYNAMIC_BACK = 1;
	public static final int MASK_TYPE_DYNAMIC_PENDANT = 2;
	public static final int MASK_TYPE_NO = 3;
	public static final int MASK_TYPE_SEQ_IMGS = 4;

	/**
	 * At count 1 a new effect replaces the cached one, which is destroyed, and the count drops to
	 * 0. At count 0 a cached effect is returned.
	 */
	public static TDISmallVideoEffect getInstance(Context context) {
		Log.i(TAG, "getInstance p is " + pointerCount);
		if ( TDSmallVideoEffectCreator.pointerCount > 0 ) {
			if (null != mInstance) {
				mInstance.destroy();
			}
			mInstance = new SmallVideoEffect(context);
	        Log.i(TAG, "new instance ++");
			
	        TDSmallVideoEffectCreator.pointerCount --;
		}
		if (null == mInstance) {
			mInstance = new SmallVideoEffect(context);
	        Log.i(TAG, "new instance");
			
			TDSmallVideoEffectCreator.pointerCount ++;
		}
		return mInstance;
	}

	/**
	 * At count 1 the effect is destroyed and the field cleared, so the next get builds a new one.
	 * At count 0 the effect is kept and count rises to 1, so the next get destroys and replaces
	 * it.
	 */
	public static void destroyInstance() {
		Log.i(TAG, "destroyInstance p is " + TDSmallVideoEffectCreator.pointerCount);
		if ( TDSmallVideoEffectCreator.pointerCount > 0 ) {
			Log.i(TAG, "delete instance");
			mInstance.destroy();
			mInstance = null;
			
			TDSmallVideoEffectCreator.pointerCount --;
		} else {
			TDSmallVideoEffectCreator.pointerCount ++;
		}
	}
}
