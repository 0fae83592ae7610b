/*
 * Finishes the activity when an upload-complete or publish broadcast arrives, and keeps camera
 * launch parameters in a JsonModel saved as JSON through AppPrefs. Both receivers are registered
 * in onCreate and unregistered in onDestroy, so they stay active for the activity's lifetime.
 * initCameraIntentParam fills the model from a matching deep link and saves it,
 * getCameraIntentParam reloads the stored copy into the field, and cleanCameraIntentParam
 * overwrites it with an empty model.
 */
package com.bokecc.dance.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.JsonModel;
import com.bokecc.dance.R;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.UploadVideoOkModel;

public class BaseCameraActivity extends BaseActivity {
	public JsonModel mCameraIntentParam = new JsonModel();

	private UploadOkReceiver uploadOkReceiver = new UploadOkReceiver();
	private PublishVideoReceiver publishVideoReceiver = new PublishVideoReceiver();

	private class UploadOkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast carrying a "result" string is parsed with Gson; one without it is
			// ignored.
			String extra = intent.getStringExtra("result");
			if (extra != null) {
				UploadVideoOkModel uploadOkModel = new Gson().fromJson(extra, UploadVideoOkModel.class);
				handleUploadOk(uploadOkModel);
			}
		}
	}

	private class PublishVideoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A publish broadcast carries no model, so subclasses overriding handleUploadOk get
			// null from here.
			handleUploadOk(null);
		}
	}

	protected void initCameraIntentParam() {
		try {
			Intent _intent = this.getIntent();
			String scheme = _intent.getScheme();
			String TANGDOUSCHEME = getResources().getString(R.string.tangdouscheme);
			// Only an intent whose scheme equals the app's scheme resource sets content, from the
			// editeActivityName query parameter.
			if (!TextUtils.isEmpty(scheme) && scheme.equals(TANGDOUSCHEME)) {

				Uri data = getIntent().getData();
				if (data != null) {
					mCameraIntentParam.content = data.getQueryParameter("editeActivityName");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when no deep link matched or parsing threw, so prefs then hold whatever the
		// field already contains.
		saveCameraIntentParam();
	}

	public void saveCameraIntentParam() {
		AppPrefs.setCamIntentParam(this, JsonModel.toJson2(mCameraIntentParam));
	}

	public void saveCameraIntentParam(JsonModel jsonModel) {
		if (jsonModel != null) {
			AppPrefs.setCamIntentParam(this, JsonModel.toJson2(jsonModel));
		}
	}

	public JsonModel getCameraIntentParam() {
		// Replaces the field, so a later saveCameraIntentParam() writes back what was loaded here.
		mCameraIntentParam = JsonModel.fromJson2(AppPrefs.getCamIntentParam(this));
		return mCameraIntentParam;
	}

	public void cleanCameraIntentParam() {
		JsonModel jsonModel = new JsonModel();
		saveCameraIntentParam(jsonModel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(uploadOkReceiver, new IntentFilter("video.upload.api.ok"));
		registerReceiver(publishVideoReceiver, new IntentFilter("publish.video"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadOkReceiver);
		unregisterReceiver(publishVideoReceiver);
	}

	public void handleUploadOk(UploadVideoOkModel model) {
		finish();
	}
}
