/*
 * Serves one edit screen in three modes chosen by intent extras: a dance team name when a TeamInfo
 * is passed, a signature when the signature flag is set, or otherwise the user's nickname.
 * onCreate reads the extras. initViews builds the title bar and the save action, and initView
 * fills and shows the matching field. On save, the check method for the mode trims the text into
 * the nickname or signature field, and a request is sent through ApiRequestHelper. Success updates
 * the stored account or returns the team name, then finishes. An empty or unchanged nickname
 * closes the screen without a request.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NicknameActivity extends BaseActivity {

	private EditText nicknameEdit;// 昵称
	private EditText signatureEdit;// 签名
	private TextView signatureCountText;// 签名剩余字数
	/**
	 * Filled by checkNickname from the trimmed field and read later by the save callbacks, so the
	 * check must run before any request uses it.
	 */
	private String nickname;
	/**
	 * Filled by checkSignature and read both as the request argument and in the success callback
	 * that updates the stored account.
	 */
	private String signature;
	private TextView backText;
	private ImageView backIcon;
	private ImageView finishIcon;
	private TextView titleText;
	private TextView finishText;

	/**
	 * Replaced on each showLoadingDialog call; only the latest instance is kept for dismissal.
	 */
	private LoadingDialog2 loadingDialog;// 加载框
	private TeamInfo teamInfo = null;
	/**
	 * Read from the "signnature" extra. The save handler tests this flag before teamInfo, while
	 * initView and the title test teamInfo first.
	 */
	private boolean isSignatureMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		// Both extras must be read before initViews and initView, because the title, the
		// visible fields and the save action all branch on them.
		teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
		isSignatureMode = getIntent().getBooleanExtra("signnature", false);
        // initViews runs first so the title and save button are set up before initView fills the
        // fields.
        initViews();
        initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        hideKeyboardAndFinish();
	}

	public void initView() {
		nicknameEdit = (EditText) findViewById(R.id.edtName);
		// 延时自动弹出键盘
		nicknameEdit.setFocusable(true);
		nicknameEdit.setFocusableInTouchMode(true);
		nicknameEdit.requestFocus();
		// The keyboard request runs on a Timer thread 500 ms later, after the field has already
		// taken focus above.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nicknameEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nicknameEdit, 0);
			}
		}, 500);

		signatureEdit = (EditText) findViewById(R.id.edtsignnature);
		signatureCountText = (TextView) findViewById(R.id.tvnum);
		if (teamInfo != null) {// 填写舞队名称
			if (!TextUtils.isEmpty(teamInfo.name)) {
				nicknameEdit.setText(teamInfo.name);
				moveCursorToEnd(nicknameEdit);
				// The watcher is added after the prefill, so setting the stored team name does not
				// raise the length toast. Once the text reaches 12 characters it shows a warning,
				// and the text itself is not cut here.
				nicknameEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() >= 12) {
							ToastUtil.getInstance().showToast5("最多只能输入12个文字");
						}
					}
				});
			}
		} else if (isSignatureMode) {// 签名
			nicknameEdit.setVisibility(View.GONE);
			signatureEdit.setVisibility(View.VISIBLE);
			signatureCountText.setVisibility(View.VISIBLE);

			// Added before the prefill below, so setText on the stored signature also updates the
			// counter. Example: a 20-character signature shows 280, and an empty field shows 300.
			signatureEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						signatureCountText.setText(300 - s.length() + "");
					} else {
						signatureCountText.setText(300 + "");
					}
				}
			});

			String sign = AccountUtils.getSignature();
			if (!TextUtils.isEmpty(sign)) {
				signatureEdit.setText(sign);
				moveCursorToEnd(signatureEdit);
			}
		} else {// 昵称
			nicknameEdit.setVisibility(View.VISIBLE);
			signatureEdit.setVisibility(View.GONE);
			signatureCountText.setVisibility(View.GONE);

			String userName = AccountUtils.getUserName();
			// Prefill skips an empty name and any name that TextFormatUtils.isIxdatiaFansId
			// accepts, so the field starts blank in those cases.
			if (!TextUtils.isEmpty(userName)
					&& !TextFormatUtils.isIxdatiaFansId(userName)) {
				nicknameEdit.setText(userName);
				moveCursorToEnd(nicknameEdit);
			}
		}
	}

	// 把光标移动到最后
	private void moveCursorToEnd(EditText editText) {
		// A zero-width selection at the text length puts the cursor after the last character, so
		// typing appends to the prefilled text.
		Editable etext = editText.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = etext;
			Selection.setSelection(spanText, etext.length());
		}
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_back);
		backIcon = (ImageView) findViewById(R.id.ivback);
		finishIcon = (ImageView) findViewById(R.id.ivfinish);
		// The title is hidden here and shown again at the end of setup, after its text has been
		// chosen.
		findViewById(R.id.title).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title);
		finishText = (TextView) findViewById(R.id.tvfinish);

		backText.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				CommonUtils.hideKeyboard(currentActivity, nicknameEdit);
				finish();
			}
		});

		// 不显示保存icon
		finishIcon.setVisibility(View.GONE);

		// This is the default title. It is replaced for a team with a non-empty name, or for
		// signature mode.
		titleText.setText("昵称");

		if (teamInfo != null && !TextUtils.isEmpty(teamInfo.name)) {
			titleText.setText("填写舞队名称");
		} else if (isSignatureMode) {
			titleText.setText("修改签名");
		}

		// 去除保存箭头
		finishText.setText("保存");
		finishText.setVisibility(View.VISIBLE);
		finishText.setCompoundDrawables(null, null, null, null);
		finishText.setTextColor(Color.parseColor("#3BA5F9"));
		titleText.setVisibility(View.VISIBLE);

		// Save is routed by mode. Signature mode submits whenever checkSignature passes. Otherwise
		// checkNickname must pass, and a team name must also pass TextFormatUtils.isWordText
		// before saveTeamName is called with name and teamid; a team name that fails shows a hint
		// instead.
		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				if (isSignatureMode) {
					if (checkSignature()) {
						submitSignature(signature);
					}
				} else {
					if (checkNickname()) {
						if (teamInfo != null) {
							if (TextFormatUtils.isWordText(nicknameEdit
									.getText().toString().trim())) {
								Map<String, Object> map = new HashMap<>();
								map.put("name", nickname);
								map.put("teamid", teamInfo.teamid);
								MapUtils.removeEmptyValues(map);
								ApiRequestHelper
										.getInstance()
										.requestWithCallback(
												currentActivity,
												ApiRequestHelper
														.getBasicService2()
														.saveTeamName(map),
												new SimpleResponseCallback<Object>() {
													@Override
													public void onSuccess(
															Object obj,
															ResponseCallback.ResponseInfo responseInfo)
															throws Exception {
														ToastUtil
																.getInstance()
																.showToast5(
																		"设置成功");
														// The new team name goes back to the caller under
														// the "teamname" extra with RESULT_OK.
														Intent intent = new Intent();
														intent.putExtra(
																"teamname",
																nickname);
														setResult(
																Activity.RESULT_OK,
																intent);
														CommonUtils
																.hideKeyboard(
																		currentActivity,
																		nicknameEdit);
														finish();
													}

													@Override
													public void onFailure(
															String msg, int code)
															throws Exception {
														ToastUtil
																.getInstance()
																.showToast5(msg);
													}
												});
							} else {
								ToastUtil
										.getInstance()
										.showToastSafe(
												currentActivity,
												"舞队名称仅支持中文、英文、数字、下划线，请重新输入");
							}
						} else {
							submitNickname(nickname);
						}
					} else {
						// A false checkNickname covers an empty field, a name over 20 characters
						// and a name equal to the stored user name. In each case the screen closes
						// through onBackPressed without a request.
						onBackPressed();
					}
				}
			}
		});
	}

	/**
	 * Trims the nickname field into the nickname field. It returns true only when the text is
	 * non-empty, at most 20 characters and different from AccountUtils.getUserName. Example: with
	 * stored name "Lily", typing " Lily " trims to "Lily" and returns false, while "Lily2" returns
	 * true. An empty stored name accepts any non-empty input.
	 */
	private boolean checkNickname() {
		nickname = nicknameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			return false;
		}
		if (nickname.length() > 20) {
			ToastUtil.getInstance().showToastSafe(getApplicationContext(),
					"请输入20个汉字以内的昵称");
			return false;
		}

		String ori = AccountUtils.getUserName();
		if (TextUtils.isEmpty(ori) || !ori.equals(nickname)) {
			return true;
		}

		return false;
	}

	/**
	 * Trims the signature into the signature field. It rejects the input only when both it and the
	 * stored signature are non-empty and equal. An empty signature passes, so a cleared signature
	 * can be submitted.
	 */
	private boolean checkSignature() {
		signature = signatureEdit.getText().toString().trim();
		String ori = AccountUtils.getSignature();
		if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(ori)
				&& ori.equals(signature)) {
			ToastUtil.getInstance().showToastSafe(getApplicationContext(),
					"请修改签名后提交");
			return false;
		}
		return true;
	}

	/**
	 * The loading dialog is shown in onPreExecute and dismissed through dismissLoadingDialog on both success
	 * and failure.
	 */
	private void submitNickname(String nickname) {
		if (TextUtils.isEmpty(nickname))
			return;
		ApiRequestHelper.getInstance().requestWithCallback(this,
				ApiRequestHelper.getBasicService2().changeNickname(nickname),
				new SimpleResponseCallback() {
					@Override
					public void onSuccess(Object obj, ResponseCallback.ResponseInfo responseInfo)
							throws Exception {
						handleSuccess((Account) obj, responseInfo);
					}

					@Override
					public void onPreExecute() throws Exception {
						super.onPreExecute();
						showLoadingDialog();
					}

					public void handleSuccess(Account account,
							ResponseCallback.ResponseInfo responseInfo) throws Exception {
						dismissLoadingDialog();
						ToastUtil.getInstance().showToastSafe(
								getApplicationContext(), "设置昵称成功");
						// The name written here comes from the activity's nickname field set by
						// checkNickname. It goes into the account loaded from AccountUtils and is
						// saved back.
						Account obj = AccountUtils.getAccount();
						obj.name = NicknameActivity.this.nickname;
						AccountUtils.saveAccount(obj);

						Intent intent = new Intent();
						// Callers read the new name from the "nickname" extra with RESULT_OK.
						intent.putExtra("nickname", NicknameActivity.this.nickname);
						setResult(Activity.RESULT_OK, intent);
						CommonUtils.hideKeyboard(currentActivity,
								nicknameEdit);
						finish();
					}

					@Override
					public void onFailure(String msg, int code)
							throws Exception {
						dismissLoadingDialog();
						ToastUtil.getInstance().showToastSafe(
								getApplicationContext(), msg);
					}
				});
	}

	/**
	 * Unlike submitNickname, there is no empty check here, so an empty signature accepted by
	 * checkSignature is sent as is. Success updates the stored signature and finishes without
	 * setting a result.
	 */
	private void submitSignature(String sign) {
		ApiRequestHelper.getInstance().requestWithCallback(this,
				ApiRequestHelper.getBasicService2().changeSignnature(sign),
				new SimpleResponseCallback<Object>() {
					@Override
					public void onSuccess(Object obj, ResponseCallback.ResponseInfo responseInfo)
							throws Exception {
						dismissLoadingDialog();
						ToastUtil.getInstance().showToastSafe(
								getApplicationContext(), "设置签名成功");
						Account account = AccountUtils.getAccount();
						// The stored signature comes from the field filled during the
						// checkSignature check.
						account.signature = signature;
						AccountUtils.saveAccount(account);

						finish();
					}

					@Override
					public void onFailure(String msg, int code)
							throws Exception {
						dismissLoadingDialog();
						ToastUtil.getInstance().showToastSafe(
								getApplicationContext(), msg);
					}

					@Override
					public void onPreExecute() throws Exception {
						super.onPreExecute();
						showLoadingDialog();
					}
				});
	}

	/**
	 * Dismisses any dialog still referenced before creating a new one, so repeated requests do not
	 * leave an earlier dialog showing.
	 */
	private void showLoadingDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = LoadingDialog2.create(this);
		this.loadingDialog.setMessage(getString(R.string.loading));
		this.loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog has been created yet.
	 */
	private void dismissLoadingDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// hideKeyboardAndFinish hides the keyboard and finishes before the default back handling runs.
		hideKeyboardAndFinish();
		super.onBackPressed();
	}

	/**
	 * Used by onBackPressed and onDestroy. It hides the keyboard for the nickname field before
	 * finishing.
	 */
	private void hideKeyboardAndFinish() {
		CommonUtils.hideKeyboard(currentActivity, nicknameEdit);
		finish();
	}
}
