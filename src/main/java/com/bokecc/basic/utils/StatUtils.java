/*
 * Forwards page lifecycle calls and event counts to MobclickAgent unless debugMode is set. In
 * debug mode, page calls are dropped and events go to AppLogger instead. The onEvent overloads are
 * aliases for the count methods.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

public class StatUtils {

	/**
	 * When true, nothing reaches the analytics agent.
	 */
	public static boolean debugMode = false;

	public static void pauseStats(Context context) {
		if (debugMode)
			return;
        MobclickAgent.onPause(context);
	}

	public static void resumeStats(Context context) {
		if (debugMode)
			return;
        MobclickAgent.onResume(context);
	}

	public static void pageEnd(Context context, String event) {
		if (debugMode)
			return;
		// Ends the named page before the session pause, the reverse of pageStart's order.
		MobclickAgent.onPageEnd(event);
        MobclickAgent.onPause(context);

	}

	public static void pageStart(Context context, String event) {
		if (debugMode)
			return;
		MobclickAgent.onPageStart(event);
		MobclickAgent.onResume(context);
	}

	public static void countEvent(Context context, String event) {
		// The counter is incremented on every call, before the debugMode check, so debug runs
		// change it too.
		GlobalApplication.setpid++;
		if (debugMode){
			AppLogger.info("StatUtils", event);
			return;
		}

			MobclickAgent.onEvent(context, event);

    }

	public static void countEventWithLabel(Context context, String event, String label) {
		GlobalApplication.setpid++;
		if (debugMode){
			AppLogger.info("StatUtils", "event_id :" + event +"  label :" +  label);
			return;
		}

			// An empty or null label is sent as the literal "NULL".
			MobclickAgent.onEvent(context, event, TextUtils.isEmpty(label) ? "NULL" : label);
	}

	public static void onEvent(Context context, String event) {
		countEvent(context, event);
	}

	public static void onEvent(Context context, String event, String label) {
		countEventWithLabel(context, event, label);
	}
}
