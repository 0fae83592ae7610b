/*
 * Keeps one TDRecorderImpl, seen as a TDIRecorderFrameStitch, in a static field and returns it
 * from every getRecorderInstance overload. A static counter that moves between 0 and 1 decides
 * whether a call returns the cached recorder or builds a new one. All three overloads share the
 * same field and counter, so their construction arguments matter only on calls that actually build
 * an object. destroyRecorderInstance moves the same counter, and the getters react to it.
 */
package com.ixdatia.recorder.entry;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.api.TDIRecorderFrameStitch;
import com.ixdatia.recorder.TDRecorderImpl;

public class TDRecorderFrameStitchCreator {
	private static TDIRecorderFrameStitch recorder;
	private static int pointerCount = 0;
	private static final String TAG = TDRecorderFrameStitchCreator.class
			.getSimpleName();

	private TDRecorderFrameStitchCreator() {

	}

	/**
	 * Trace from a fresh start. The first call sees count 0 and a null field, so it builds a
	 * recorder and sets count to 1. The second call sees count 1, builds a replacement and sets
	 * count back to 0. Every later call returns the cached recorder unchanged.
	 */
	public static TDIRecorderFrameStitch getRecorderInstance(Context context) {
		Log.i(TAG, "getRecorderInstance p is " + TDRecorderFrameStitchCreator.pointerCount);
		if ( TDRecorderFrameStitchCreator.pointerCount > 0 ) {
			recorder = new TDRecorderImpl(context);
	        Log.i(TAG, "new instance ++");
			
			// The replaced recorder is only dereferenced here; this code calls nothing on it
			// before the field is overwritten.
			TDRecorderFrameStitchCreator.pointerCount --;
		}
		if (null == recorder) {
			recorder = new TDRecorderImpl(context);
	        Log.i(TAG, "new instance");
			
			TDRecorderFrameStitchCreator.pointerCount ++;
		}
		return recorder;
	}

	/**
	 * At count 0 with a recorder already cached, needEncodePtsInfo has no effect. The object built
	 * by an earlier call, through any overload, is returned.
	 */
	public static TDIRecorderFrameStitch getRecorderInstance(Context context,
                                                             int needEncodePtsInfo) {
		Log.i(TAG, "getRecorderInstance p is " + TDRecorderFrameStitchCreator.pointerCount);
		if (TDRecorderFrameStitchCreator.pointerCount > 0 ) {
			recorder = new TDRecorderImpl(context, needEncodePtsInfo);
	        Log.i(TAG, "new instance ++");
			
			TDRecorderFrameStitchCreator.pointerCount --;
		}
		if (null == recorder) {
			recorder = new TDRecorderImpl(context, needEncodePtsInfo);
	        Log.i(TAG, "new instance");
			
			TDRecorderFrameStitchCreator.pointerCount ++;
		}
		return recorder;
	}
	
	/**
	 * faceLevel, faceStyle and pipStyle reach the constructor only when this call builds a new
	 * object. Otherwise the cached recorder comes back as it is.
	 */
	public static TDIRecorderFrameStitch getRecorderInstance(Context context, int faceLevel, int faceStyle, int pipStyle) {
		Log.i(TAG, "getRecorderInstance p is " + TDRecorderFrameStitchCreator.pointerCount);
		if (TDRecorderFrameStitchCreator.pointerCount > 0 ) {
			recorder = new TDRecorderImpl(context, faceLevel, faceStyle, pipStyle);
	        Log.i(TAG, "new instance ++");
			
			TDRecorderFrameStitchCreator.pointerCount --;
		}
		if (null == recorder) {
			recorder = new TDRecorderImpl(context, faceLevel, faceStyle, pipStyle);
	        Log.i(TAG, "new instance");

			TDRecorderFrameStitchCreator.pointerCount ++;
		}
		return recorder;
	}
	

	/**
	 * At count 1 the reference is cleared and count drops to 0, so the next get builds a new
	 * recorder and sets count to 1. At count 0 the recorder stays cached and count rises to 1, so
	 * the next get replaces it.
	 */
	public static void destroyRecorderInstance() {
		Log.i(TAG, "destroyRecorderInstance p is " + TDRecorderFrameStitchCreator.pointerCount);
		if ( TDRecorderFrameStitchCreator.pointerCount > 0 ) {
			Log.i(TAG, "delete instance");
			recorder = null;
			
			TDRecorderFrameStitchCreator.pointerCount --;
		} else {
			TDRecorderFrameStitchCreator.pointerCount ++;
		}
	}
}
