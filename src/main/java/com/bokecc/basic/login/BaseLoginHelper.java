/*
 * Base for third-party login helpers. A subclass starts a platform login, receives activity
 * results from its host, and then runs AccountLoginTask with a LoginTaskCallback. The callback
 * shows a loading dialog, saves the returned Account and reports the outcome to the owning Handler
 * as message codes: 1 for success, -1 for failure (with an error string in obj when the task
 * failed) and -2 for cancel. The account, loadingDialog and loginType fields are state shared by
 * the subclass and the callback.
 */
package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.UploadVideoConditionModel;
import com.bokecc.dance.task.TaskListener;
import com.ixdatia.datasdk.model.Account;

public abstract class BaseLoginHelper {
	private String tag = BaseLoginHelper.class.getSimpleName();
	
	public Account account;
	public LoadingDialog2 loadingDialog;
	protected Handler handler;
	protected String loginType;
	/**
	 * QqLoginShareHelper reads this to hand back the raw platform result instead of finishing a
	 * server login.
	 */
	protected boolean returnResultOnly = false;


	/**
	 * Both senders do nothing when no Handler was given, so the result is dropped.
	 */
	public void sendCode(int code) {
		if (handler != null) {
			handler.sendEmptyMessage(code);
		}
	}
	
	public void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data);

	public abstract void login(boolean isOtherLogin);

	public abstract void loginForResult(boolean returnResultOnly);
	
	/**
	 * This is a non-static inner class, so it reads and replaces the enclosing helper's
	 * loadingDialog. One dialog is therefore shared across every login run by the same helper.
	 */
	class LoginTaskCallback extends TaskListener {
		public Activity activity;
		
		public LoginTaskCallback(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onCancelled() {
			Log.v(tag, "onCancelled");
			if (loadingDialog != null && activity != null && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}
			sendCode(-2);
			ToastUtil.getInstance().showLongToastRes(activity, R.string.cancel);
		}

		@Override
		public void onPreExecute() {
			Log.v(tag, "onPreExecute");
			try {
				// The dialog is created only on the first run and kept on the helper; later runs
				// only show it again if it is hidden.
				if (loadingDialog == null && activity != null && !activity.isFinishing()) {
					loadingDialog = LoadingDialog2.create(activity);
					loadingDialog.setMessage(activity.getResources().getString(R.string.loading));
					loadingDialog.show();
				} else if (!loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
					loadingDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSucceed(Object result) {
			Log.v(tag, "onSucceed");
			if (loadingDialog != null && activity != null && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}
			// A null result counts as failure and is sent as -1 with no error message.
			if (result == null) {
				Log.v(tag, "result == null");
				sendCode(-1);
				return;
			}
			try {
				Account login = (Account) result;
				// The account is saved before the follow check, so it stays saved even if that
				// check later throws.
				AccountUtils.saveAccount(login);
				AppPrefs.setMobileNo(activity, login.mobile);

				UploadVideoConditionModel model = new UploadVideoConditionModel(login.binding_guide, login.binding_guide_tips, login.is_first_upload);
				AppPrefs.setUploadVideoCondition(GlobalApplication.getAppContext(), UploadVideoConditionModel.toJson(model));

				// A follow count that parses below 2, for example "0" or "1", opens the
				// recommendation screen and finishes the activity, and code 1 is still sent
				// afterwards. A non-numeric value throws, and the catch sends -1.
				if (!TextUtils.isEmpty(login.follow_num) && Integer.parseInt(login.follow_num) < 2) {
					IntentUtils.openRegisterRecommend(activity);
					activity.finish();
				}


				sendCode(1);
			} catch (Exception e) {
				e.printStackTrace();
				sendCode(-1);
			}
		}

		@Override
		public void onFailed(Throwable e) {
			Log.v(tag, "onFailed");
			if (loadingDialog != null && activity != null && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}
			String errMsg = CommonUtils.getErrorMessage(activity, e, R.string.login_failed);
			Message msg = Message.obtain();
			msg.what = -1;
			msg.obj = errMsg;
			sendMessage(msg);
		}
	}

}
