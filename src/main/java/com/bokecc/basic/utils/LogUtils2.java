/*
 * Debug logging that runs only when DeviceInfo.debugMode is on, and prefixes each message with a
 * method name and line number read from frame 3 of the current thread's stack.
 */
package com.bokecc.basic.utils;

import android.util.Log;

import com.bokecc.dance.app.DeviceInfo;

@Deprecated
public class LogUtils2 {
	@Deprecated
	public static void logDebug(String tag, Object object) {
		if(DeviceInfo.debugMode) {
			Log.d(tag, Thread.currentThread().getStackTrace()[3].getMethodName() + "():"
			    + Thread.currentThread().getStackTrace()[3].getLineNumber() + "> " + object);
		}
	}

	@Deprecated
	public static void logDebug(Object object) {
		if(DeviceInfo.debugMode) {
			// Uses a fixed tag instead of one supplied by the caller.
			Log.d("com.bokecc.squaredance", Thread.currentThread().getStackTrace()[3].getMethodName() + "():"
			    + Thread.currentThread().getStackTrace()[3].getLineNumber() + "> " + object);
		}
	}
}
