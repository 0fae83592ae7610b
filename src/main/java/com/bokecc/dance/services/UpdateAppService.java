/*
 * Downloads an update package in the background from the URL and to the path given in the start
 * intent, then broadcasts the result on com.bokecc.dance.updateapp and stops.
 * DeviceInfo.imeiChecked is set while a download runs and cleared when it fails or finishes.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.ProgressListener;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.ReleaseInfo;

/**
 * 更新程序更新的服务
 * 
 */
public class UpdateAppService extends BaseService {
	private static final String TAG = "UpdateAppService";

	private ReleaseInfo releaseInfo;

	private String downUrl;
	private String downPath;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		DeviceInfo.imeiChecked = true;
		// A null intent, as on a sticky restart, starts no download.
		if (intent == null)
			return START_STICKY;
		downUrl = intent.getStringExtra("downurl");
		downPath = intent.getStringExtra("downpath");
		releaseInfo = (ReleaseInfo) intent.getSerializableExtra("info");
		// URL and path are the task's two parameters, read in download as entity[0] and entity[1].
		TaskExecutor.executeTask(new ApkDownloadTask(new UpdateListener()), new String[]{downUrl, downPath});
		return super.onStartCommand(intent, flags, startId);
	}

	private class ApkDownloadTask extends AsyncTask<String, Void, Boolean> {

		private ProgressListener listener;

		public ApkDownloadTask(ProgressListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... entity) {
			return (download(entity));
		}

		protected Boolean download(String... entity) {
			return FileUtils2.downloadFileToPath(entity[0], entity[1], listener);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false or null result clears the flag and stops; on success, stopping is left to
			// UpdateListener.
			if (!Boolean.TRUE.equals(result)) {
				DeviceInfo.imeiChecked = false;
				UpdateAppService.this.stopSelf();
			}
		}
	}

	/**
	 * service apk 更新apk监听
	 */
	private class UpdateListener implements ProgressListener {

		@Override
		public void onPercent(int progress) {
			Log.d(TAG, "MyUpdateListener  progress : " + progress);
		}

		@Override
		public void onBytesUpdate(long size, long duration) {
			Log.d(TAG, "MyUpdateListener  downFinish");
			Intent deliverIntent = new Intent("com.bokecc.dance.updateapp");
			deliverIntent.putExtra("apppath", downPath);
			deliverIntent.putExtra("info", releaseInfo);
			deliverIntent.putExtra("hasDownload", true);
			deliverIntent.putExtra("file_size", StorageUtils.formatSize(size));
			deliverIntent.putExtra("down_duration", Long.toString(duration));
			sendBroadcast(deliverIntent);
			
			DeviceInfo.imeiChecked = false;
			UpdateAppService.this.stopSelf();
		}

	}
}
