/*
 * Drives QQ login and QQ/Qzone sharing through the Tencent SDK for one activity. A login starts
 * with login() or loginForResult(), which open QQ authorization. QqLoginListener then checks the
 * token and openid and builds the shared Account. It may also fetch the QQ profile, after which
 * submitLogin runs AccountLoginTask, whose callback reports to the handler. The host must pass its
 * activity results through onActivityResult so the SDK can deliver results to its listeners.
 * Sharing makes the SDK call on a new thread and reports each outcome to the server using the
 * share ids kept in GlobalApplication.
 */
package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.LogUtils2;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.Account;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QqLoginShareHelper extends BaseLoginHelper {
	private String tag = "QQUtils";
	private String source;
	private Tencent tencent;
	private AccountLoginTask loginTask;
	private QQShare qqShare = null;
	private QzoneShare qzoneShare;
	private int shareType = 1;
	private UserInfo userInfo;

	/**
	 * Set before each login. When true, a completed authorization fetches the profile and submits
	 * the server login; when false, it stops at code 1.
	 */
	private Boolean fetchUserInfo;

	private Activity activity;
	private Context context;

	/**
	 * The Tencent instance must exist first, because both share objects are built from its token.
	 * The application context goes to the SDK and to toasts, while the activity is kept for UI
	 * calls.
	 */
	public QqLoginShareHelper(Activity activity, Handler handler, String source) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.handler = handler;
		this.source = source;
		initTencent(context);
		qqShare = new QQShare(activity, tencent.getQQToken());
		qzoneShare = new QzoneShare(activity, tencent.getQQToken());
	}

	public static boolean isQQInstalled(Context context) {
		return SystemUtils.checkMobileQQ(context);
	}

	public void initTencent(Context context) {
		tencent = Tencent.createInstance(context.getString(R.string.TENCENT_APP_ID), context);
	}

	/**
	 * Fills name and avatar from the QQ profile when present, then submits the login. Profile
	 * errors and cancels still submit the login with just the token fields.
	 */
	private IUiListener userInfoListener = new IUiListener() {
		@Override
		public void onError(UiError uiError) {
			Log.v(tag, "getUserinfo Listener onError");
			submitLogin();
		}

		@Override
		public void onComplete(Object response) {
			Log.v(tag, "getUserinfo Listener onComplete");
			if (response != null) {
				JSONObject jsonResponse = (JSONObject) response;
				if (account != null && jsonResponse.has("nickname")) {
					account.name = jsonResponse.optString("nickname");
				}
				if (account != null && jsonResponse.has("figureurl_qq_2")) {
					account.avatar = jsonResponse.optString("figureurl_qq_2");
				}
			}
			submitLogin();
		}

		@Override
		public void onCancel() {
			Log.v(tag, "getUserinfo Listener onCancel");
			submitLogin();
		}
	};

	private void requestUserInfo() {
		Log.v(tag, "getUserinfo");
		if (activity == null) {
			return;
		}
		// A new UserInfo is built for each request from the SDK's current token. Every branch of
		// its listener ends in submitLogin.
		userInfo = new UserInfo(activity, tencent.getQQToken());
		userInfo.getUserInfo(userInfoListener);
	}

	public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	private void submitLogin() {
		// loginType is set even when the activity is gone and no task starts.
		loginType = "2";
		if (activity == null) {
			return;
		}
		loginTask = new AccountLoginTask(context, new LoginTaskCallback(activity));
		// account is the first task parameter, which AccountLoginTask casts to Account.
		TaskExecutor.executeTask((android.os.AsyncTask) loginTask, account, null);
	}

	public void shareToQQ(final Bundle bundle) {
		// The activity is checked inside the new thread here, whereas shareToQzone checks it
		// before starting the thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					return;
				}
				qqShare.shareToQQ(activity, bundle, new IUiListener() {

					@Override
					public void onCancel() {
						if (shareType == 5)
							;
						else
							Log.i("TAG:", "onCancel: ");
						// A cancel is reported the same way as an error.
						reportShare("share_fail", "mobile_qq");
					}

					@Override
					public void onComplete(Object response) {
						Log.i("TAG:", "onComplete: " + response.toString());
						if (ShareActivity.mShareActivity != null) {// 和android里的关闭ShareActivity的方法衔接
							ShareActivity.mShareActivity.finish();
							ShareActivity.mShareActivity = null;
						}
						// Completion closes any open share screen and then counts the share at
						// most once per video id.
						reportShareSuccess();
					}

					@Override
					public void onError(UiError error) {
						Log.i("TAG:", "onError: " + error.errorMessage);
						Log.i("TAG:", "code:" + error.errorCode + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail);
						reportShare("share_fail", "mobile_qq");
					}
				});
			}
		}).start();
	}

	public void shareToQzone(final Bundle bundle) {
		// The activity is captured now, so the thread uses the one that was present when sharing
		// started.
		final Activity currentActivity = activity;
		if (currentActivity == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				qzoneShare.shareToQzone(currentActivity, bundle, new IUiListener() {

					@Override
					public void onCancel() {
						reportShare("share_fail", "qq_zone");
						LogUtils2.logDebug("TAG", "onCancel: ");
					}

					@Override
					public void onError(UiError error) {
						Log.i("TAG", "onError: " + error.errorMessage);
						reportShare("share_fail", "qq_zone");
					}

					@Override
					public void onComplete(Object response) {
						Log.i("TAG", "onComplete: " + response.toString());
						if (ShareActivity.mShareActivity != null) {// 和android里的关闭ShareActivity的方法衔接
							ShareActivity.mShareActivity.finish();
							ShareActivity.mShareActivity = null;
						}
						reportShareSuccess();
					}
				});
			}
		}).start();
	}

	/**
	 * Handles the QQ authorization result. An error sends -1 and toasts the SDK's message, a
	 * cancel sends -2, and completion goes to handleLoginResult.
	 */
	private class QqLoginListener implements IUiListener {

		@Override
		public void onError(UiError uiError) {
			sendCode(-1);
			try {
				// A toast failure is ignored, so the -1 already sent stands.
				ToastUtil.getInstance().showToastSafe(context, uiError.errorMessage);
			} catch (Exception e) {
			}
		}

		@Override
		public void onCancel() {
			sendCode(-2);
		}

		@Override
		public void onComplete(Object o) {
			handleLoginResult((JSONObject) o);
		}

		protected void handleLoginResult(JSONObject response) {
			try {
				if (response == null) {
					sendCode(-1);
					return;
				}

				String token = response.optString("access_token");
				String expires = response.optString("expires_in");
				String openId = response.optString("openid");

				// optString yields an empty string for a missing key, so a missing token or openid
				// fails with -1.
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
					sendCode(-1);
					return;
				}

				// In result-only mode the raw JSON goes back as message 3 under the bundle key
				// "result", and no Account or server login is made.
				if (returnResultOnly) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", response.toString());
					msg.what = 3;
					msg.setData(bundle);
					sendMessage(msg);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					return;
				}

				Date expiresDate = new Date();
				// expires_in counts seconds from now. For example, "7776000" gives now plus
				// 7,776,000,000 ms, which is 90 days. A blank or non-numeric value throws, and the
				// catch sends -1.
				expiresDate.setTime(System.currentTimeMillis() + Long.parseLong(expires) * 1000);
				account = new Account();
				account.token = token;
				account.type = "2";
				account.expireTime = TimeUtils.formatDateTime(expiresDate);
				account.openid = openId;

				// The last login way is recorded only after a valid token and openid have arrived.
				AppPrefs.setLastLoginWay(activity, "2");

				// Without the profile fetch, code 1 is sent with account filled in but no server
				// login made. With it, the final code comes from LoginTaskCallback.
				if (fetchUserInfo) {
					requestUserInfo();
				} else {
					sendCode(1);
				}
			} catch (Exception e) {
				sendCode(-1);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void login(boolean isOtherLogin) {
		try {
			// The global flag is set before the checks, so it stays set even when QQ is missing or
			// the activity is null.
			if(isOtherLogin){
				GlobalApplication.isOtherLoginOrShare = true;
			}
			if (activity == null) {
				return;
			}
			if (!isQQInstalled(GlobalApplication.getAppContext())) {
				ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
				return;
			}
			// Only an other-login run fetches the profile and submits the server login; a plain
			// login ends at code 1 from the listener.
			fetchUserInfo = isOtherLogin;
			returnResultOnly = false;
			tencent.login(activity, "all", new QqLoginListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loginForResult(boolean returnResultOnly) {
		try {
			if (activity == null) {
				return;
			}
			if (!isQQInstalled(GlobalApplication.getAppContext())) {
				ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
				return;
			}
			// This path always fetches the profile, so unless returnResultOnly is true it ends in
			// a server login.
			fetchUserInfo = true;
			// Stored on the helper; login() sets it back to false.
			this.returnResultOnly = returnResultOnly;
			tencent.login(activity, "all", new QqLoginListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int imageShareType = 1;

	/**
	 * Builds the bundle for shareToQQ: imagePath goes under "title", thumbIcon under "imageUrl",
	 * titleUrl under "targetUrl" and text under "summary".
	 */
	public Bundle buildImageShareBundle(String imagePath, String thumbIcon, String titleUrl, String text) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", imageShareType);
		bundle.putString("title", imagePath);
		bundle.putString("imageUrl", thumbIcon);
		bundle.putString("targetUrl", titleUrl);
		bundle.putString("summary", text);

		return bundle;
	}

	private int newsShareType = 1;

	/**
	 * newsShareType stays 1 in this class, so targetUrl is always added. The icon is stored as a
	 * one-element string list, unlike the single string in the image bundle.
	 */
	public Bundle buildNewsShareBundle(String title, String thumbIcon, String titleUrl, String text) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", newsShareType);
		bundle.putString("title", title);
		bundle.putString("summary", text);
		if (newsShareType != 6) {
			bundle.putString("targetUrl", titleUrl);
		}

		ArrayList<String> iconList = new ArrayList<String>();
		iconList.add(thumbIcon);
		bundle.putStringArrayList("imageUrl", iconList);

		return bundle;
	}
	
	/**
	 * Any action other than "share" becomes "share_fail", so every call in this class reports a
	 * failure.
	 */
	private void reportShare(String ac, String utm_medium) {
		if ("share".equals(ac)) {
		} else {
			ac = "share_fail";
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ac", ac);
		map.put("vid", GlobalApplication.share_id);
		map.put("tid", GlobalApplication.share_tid);
		map.put("utm_campaign", "client_share");
		map.put("utm_source", "ixdatia_android");
		map.put("utm_medium", utm_medium);
		map.put("utm_type", AppConfig.lastUserId);
		MapUtils.removeEmptyValues(map);
		ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getBasicService2().shareCallback(map), new SimpleResponseCallback<Object>() {
			@Override
			public void onSuccess(Object data, ResponseInfo responseInfo) throws Exception {
				// The global share ids are cleared two seconds after the server accepts the
				// report. new Handler() binds to the looper of the thread running this callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GlobalApplication.share_id = "";
						GlobalApplication.share_tid = "";
					}
				}, 2000);
			}

			@Override
			public void onFailure(String msg, int code) throws Exception {

			}
		});
	}
	
	/**
	 * Sends nothing when share_id is empty, and skips an id already found in the stored share
	 * list. This way a video's successful share is counted once on this device.
	 */
	private void reportShareSuccess() {
		if (TextUtils.isEmpty(GlobalApplication.share_id)) {
			return;
		}
		String lastShareVids = AppPrefs.getShareVid(context);
		if (!TextUtils.isEmpty(lastShareVids) && !TextUtils.isEmpty(GlobalApplication.share_id)
				&& lastShareVids.contains(GlobalApplication.share_id)) {
			return;
		}
		ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getBasicService2().shareSuccessSum(GlobalApplication.share_id),
				new SimpleResponseCallback<Object>() {

					@Override
					public void onSuccess(Object data, ResponseInfo info) throws Exception {
						// The id is stored only after the server accepts it, so a failed report
						// can be retried on a later share. Only share_id is cleared, two seconds
						// later.
						AppPrefs.appendShareVid(context, GlobalApplication.share_id);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								GlobalApplication.share_id = "";
							}
						}, 2000);
					}

					@Override
					public void onFailure(String apiCode, int state) throws Exception {

					}

				});
	}	
}
