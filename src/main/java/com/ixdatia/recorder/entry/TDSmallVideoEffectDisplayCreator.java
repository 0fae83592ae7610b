/*
 * Builds a new SmallVideoEffectDisplayImpl on every getInstance call, with no caching or counting.
 * Each caller owns the object it receives, and repeated calls return distinct objects.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;

import com.ixdatia.recorder.api.TDISmallVideoEffectDisplay;
import com.ixdatia.recorder.effect.SmallVideoEffectDisplayImpl;

public class TDSmallVideoEffectDisplayCreator {
	private static int pointerCount = 0;
	private static final String TAG = TDSmallVideoEffectDisplayCreator.class
			.getSimpleName();
	
	private TDISmallVideoEffectDisplay mInstance;
	
	public static final int MASK_TYPE_DYNAMIC_FRONT = 0;
	public static final int MASK_TYPE_DYNAMIC_BACK = 1;
	public static final int MASK_TYPE_DYNAMIC_PENDANT = 2;

	private TDSmallVideoEffectDisplayCreator() {

	}

	public static TDISmallVideoEffectDisplay getInstance(Context context) {
		return new SmallVideoEffectDisplayImpl(context);
	}

	/**
	 * maskType and typeValue go straight to the constructor without checks here.
	 */
	public static TDISmallVideoEffectDisplay getInstance(Context context,
                                                         int maskType, int typeValue) {
		return new SmallVideoEffectDisplayImpl(context, maskType, typeValue);

	}
}
