/*
 * Lets the user change a space background picture by picking from the gallery, taking a photo or
 * choosing a default. Gallery and camera results arrive in onActivityResult as a file path, which
 * is handed to a crop screen. When the crop screen returns a path, that file is uploaded by
 * UploadTask in mode 0. The default option runs UploadTask in mode 1, which only issues an API
 * request. UploadTask does its work in doInBackground and reports through showResult on the main
 * thread; with no error, showResult sets RESULT_OK with the file's path and finishes.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.ProgressMultipartEntity;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.task.TaskExecutor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateSpaceBgActivity extends BaseActivity {
	private ImageView backIcon;
	private TextView titleView;
	private TextView backButton;
	private TextView finishView;
	private LinearLayout photoLayout;
	private LinearLayout cameraLayout;
	private LinearLayout defaultLayout;
	/**
	 * The caller must pass this File under the "tempfile" extra; the camera writes its photo there
	 * and the camera branch of onActivityResult crops it.
	 */
	private File tempFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_bg);
		tempFile = (File) getIntent().getExtras().get("tempfile");
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		backButton = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
		backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
		titleView = (TextView) findViewById(butterknife.R.id.title);
		finishView = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
		finishView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		titleView.setText("设置空间封面");
		titleView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				UpdateSpaceBgActivity.this.finish();
			}
		});
	}

	public void initView() {
		photoLayout = (LinearLayout) findViewById(R.id.layout_photo);
		cameraLayout = (LinearLayout) findViewById(R.id.layout_camera);
		defaultLayout = (LinearLayout) findViewById(R.id.layout_default);
		photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				IntentUtils.openAlbumPick(currentActivity);
			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				IntentUtils.openCamera(currentActivity, tempFile);
			}
		});
		defaultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				// Mode 1 sends no file, so an empty-path File is passed only to satisfy the task's
				// constructor.
				uploadBackground(new File(""), 1);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201: // 从手机相册中获取
			if (data != null) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					try {
						String uriPath = null;
						// URIs that carry an authority are resolved to a file path through the
						// content resolver's DATA column; those without one use the URI's own path
						// directly.
						if (!TextUtils.isEmpty(originalUri.getAuthority())) {
							Cursor cursor = getContentResolver().query(originalUri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							// A null cursor leaves the screen as it is, without opening the crop
							// step.
							if (null == cursor) {
								return;
							}
							try {
								cursor.moveToFirst();
								uriPath = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
						} else {
							uriPath = originalUri.getPath();
						}
						CommonUtils.logDebug("gallery photo is " + uriPath);
						IntentUtils.openCropSpaceImage(currentActivity, uriPath, 1);
					} catch (Exception e) {
						CommonUtils.logError(e);
					}
				}
			}
			break;
		case 200: // 拍照
			// The camera branch checks resultCode because its photo is written to tempFile, not
			// returned in data; the gallery branch relies on data being non-null instead.
			if (resultCode != RESULT_OK) {
				break;
			}
			CommonUtils.logDebug("camera photo is " + tempFile.getAbsolutePath());
			IntentUtils.openCropSpaceImage(currentActivity,
					tempFile.getAbsolutePath(), 1);
			break;
		case 207:// 图片裁剪好以后回来
			if (data != null) {
				String path = data.getStringExtra("EXTRA_CROP_IMAGE");
				if (!TextUtils.isEmpty(path)) {
					CommonUtils.logDebug("updatePicture photo is " + path);
					// Only a non-empty cropped path is uploaded, and always in mode 0.
					uploadBackground(new File(path), 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void uploadBackground(File file, int mode) {
		// The single empty-string argument is required by execute's signature; upload does not
		// read it.
		TaskExecutor.executeTask(new UploadTask(file, mode), new String[]{""});
	}

	/**
	 * Runs one upload or default request. Any exception is kept in error, and showResult uses that
	 * field to choose between success and failure.
	 */
	private class UploadTask extends AsyncTask<String, Integer, String> {
		private Throwable error;
		private File file;
		private long contentLength = 0;
		private int mode = 0;

		public UploadTask(File file, int mode) {
			this.file = file;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
		}

		protected String upload(String... args) {
			try {
				if (mode == 0) {
					ProgressMultipartEntity.ProgressListener listener = new ProgressMultipartEntity.ProgressListener() {
						@Override
						public void onProgress(long trasnsferred) {
							// The percentage is the share of bytes sent so far; for example, 512
							// of 2048 bytes gives 25. contentLength is filled in just after the
							// entity is built.
							publishProgress((int) ((trasnsferred / (float) contentLength) * 100));
						}
					};
					ProgressMultipartEntity entity = RpcHelper.getInstance(
							getApplicationContext()).buildFileForm(
							Uri.fromFile(file).toString(), listener);
					contentLength = entity.getContentLength();
					ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("mod", "user"));
					requestParams
							.add(new BasicNameValuePair("ac", "update_space_pic"));

					// Inside this branch mode is always 0, so "default" is sent as "0".
					requestParams.add(new BasicNameValuePair("default", mode + ""));

					String json = RpcHelper.getInstance(getApplicationContext())
							.upload(entity, requestParams);
					CommonUtils.logDebug("NEWHTTP", json);
					// When isSuccessCode returns true, the body's server error is parsed into an
					// ApiException and thrown as an RpcException, which the catch below stores in
					// error.
					if (RpcClient.isSuccessCode(json)) {
						ApiException apiError = new ApiException();
						RpcClient.parseServerError(json, apiError);
						throw new RpcException(apiError);
					}
					JSONObject object = new JSONObject(json);
					object = object.optJSONObject("datas");
					// The returned picture address is prefixed by addApiHost and becomes the
					// argument to onPostExecute.
					json = TextFormatUtils.addApiHost(object.optString("pic"));
					return json;
				} else {
					// The default request is queued with a null callback, and the empty string is
					// returned at once, so error stays null and showResult reports success without
					// waiting for the response.
					ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
									ApiRequestHelper.getBasicService2().getDefaultBg(
											mode + ""), null);
					return "";
				}

			} catch (Exception e) {
				e.printStackTrace();
				error = e;
				return null;
			}
		}

		protected void updateProgress(Integer... progress) {

		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * Success toasts, returns the file path under EXTRA_CROP_IMAGE and closes the screen.
		 * Failure toasts the error only for uploads (mode 0); a failed default request stays
		 * silent.
		 */
		protected void showResult(String pic) {
			if (error == null) {
				ToastUtil.getInstance().showToastSafe(getApplicationContext(), "更换成功");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_CROP_IMAGE", file.getAbsolutePath());
				UpdateSpaceBgActivity.this.setResult(RESULT_OK, intent);
				UpdateSpaceBgActivity.this.finish();
			} else {
				String errorMessage = CommonUtils.getErrorMessage(
						getApplicationContext(), error, R.string.strError);
				if (mode == 0) {
					ToastUtil.getInstance().showToastSafe(getApplicationContext(),
							errorMessage);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return upload(params);
		}

		@Override
		protected void onPostExecute(String errmsg) {
			showResult(errmsg);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}
	}

}
