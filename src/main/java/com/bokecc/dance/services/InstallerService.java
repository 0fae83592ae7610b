/*
 * Takes a package name from a start intent's "FilePackageName" extra and hands it to
 * IntentUtils.checkAndInstallApk. The other callbacks only log through LogUtils2 and defer to
 * IntentService. The install runs in onStart, on the thread that delivers start commands, not on
 * IntentService's worker thread.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils2;

public class InstallerService extends IntentService {

	public InstallerService() {
		// IntentService uses this name for its worker thread.
		super("InstallerService");
	}

	@Override
	public void onCreate() {
		LogUtils2.logDebug("onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils2.logDebug("onBind");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils2.logDebug("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		LogUtils2.logDebug("setIntentRedelivery");
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils2.logDebug("onStart");
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();
		String FilePackageName = null;
		try {
			// A start without extras leaves bundle null, and the resulting exception is caught and
			// printed below, so nothing is installed.
			FilePackageName = bundle.getString("FilePackageName");
			// A missing or empty package name ends the start without an install attempt.
			if(TextUtils.isEmpty(FilePackageName)){
				return;
			}
			IntentUtils.checkAndInstallApk(FilePackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queued intents reach here on the worker thread and are dropped, since the install already
	 * ran in onStart.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	}
	
	@Override
	public void onDestroy() {
		LogUtils2.logDebug("onDestroy");
		super.onDestroy();
	}

}
