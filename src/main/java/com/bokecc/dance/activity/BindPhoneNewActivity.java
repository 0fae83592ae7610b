/*
 * Binds a phone number to the signed-in account using an SMS code and a password. Each edit in the
 * three inputs re-runs updateConfirmButton, which greys out or enables confirm. The get-code tap
 * validates the number, picks smsType, asks either the server or SMSSDK for a code, and starts a
 * countdown: countdownRunnable posts a message each second and CountdownHandler relabels the
 * button until 60 ticks pass. Confirm runs checkInput, then requestBindStatus, and only its
 * success calls submitBindMobile, which saves the number and zone and closes with RESULT_OK from a
 * dialog. The country picker and the conflict page report back through onActivityResult.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IdListRotator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;
import com.bokecc.dance.models.event.EventClashAccount;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.BindPhoneStatusResponse;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindPhoneNewActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * What countdownRunnable sends, and what onDestroy and CountdownHandler remove;
     * CountdownHandler itself does not branch on the message's what.
     */
    private static final int COUNTDOWNCODE = 0;
    /**
     * Milliseconds between ticks; with 60 ticks the get-code button stays disabled for about a
     * minute.
     */
    private int countdownInterval = 1000;
    private int countdownTotal = 60;// 倒计时总数
    private String resendText = "重新发送";
    private LinearLayout headerLayout;
    private LinearLayout countryLayout;
    private TextView titleText;
    private TextView titleView;
    private TextView countryText;
    private TextView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    /**
     * Chosen afresh from IdListRotator on every get-code tap. The value "2" routes the code
     * request to the server and any other value to SMSSDK, and it is sent again with both bind
     * requests.
     */
    private String smsType;
    private View divider;
    private String countryName;
    private int countrySource;
    private TextView getCodeButton;
    /**
     * Ticks shown so far. CountdownHandler raises it on each tick and sets it back to 0 on
     * reaching countdownTotal, so the next countdown starts again from 60.
     */
    private int countdownElapsed = 0;
    private String smsCode;

    /**
     * Read from the "type" extra; it only changes the confirm button's label.
     */
    private boolean isRebind = false;
    /**
     * Set on the first get-code tap and never cleared; confirm refuses to go on until it is true.
     */
    private boolean codeSent;
    private String countryImgName;
    /**
     * Read from the "mergeAccount" extra; when the number is already bound elsewhere, it opens the
     * conflict page instead of showing a toast.
     */
    private boolean isMergeAccount = false;
    private String password = "";
    /**
     * May hold the code with or without a leading plus, so the China checks compare against both
     * "86" and "+86", and every request passes it through stripLeadingPlus.
     */
    private String countryCode = "+86";
    private String phone;

    /**
     * Both handlers are static nested classes that reach the activity through WeakHandler.get2;
     * onDestroy clears their pending work.
     */
    private Handler errorHandler = new ErrorHandler(this);
    private Handler countdownHandler = new CountdownHandler(this);

    private TextView confirmButton;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        // An absent extra falls back to false, which gives the plain bind flow.
        this.isRebind = getIntent().getBooleanExtra("type", false);
        this.isMergeAccount = getIntent().getBooleanExtra("mergeAccount", false);
        initView();
    }

    public void initView() {
        // Registered here and unregistered in onDestroy, so onClashBind can close the page while
        // it is alive.
        EventBus.getDefault().register(this);//注册到事件主线
        countryText = (TextView) findViewById(R.id.tv_login_country);
        countryLayout = (LinearLayout) findViewById(R.id.ll_login_country);
        countryLayout.setOnClickListener(this);
        // Any exception while reading or splitting the saved zone is only logged, and the field
        // defaults stay in place.
        try {
            // The zone is stored as "code#image", the same format submitBindMobile writes. A value
            // without '#', as the register page saves it, sets only the code.
            String zone = AppPrefs.getZone(getApplicationContext());
            if (!TextUtils.isEmpty(zone)) {
                String[] zoneArr = zone.split("#");
                countryCode = zoneArr[0];
                if (zoneArr.length > 1) {
                    countryImgName = zoneArr[1];
                }
                countryText.setText(countryCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.account_and_security));
        titleText = (TextView) findViewById(R.id.tvtitle);
        titleText.setText("绑定手机");
        divider = findViewById(R.id.line);
        divider.setVisibility(View.VISIBLE);
        headerLayout = (LinearLayout) findViewById(R.id.header_public);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.background));
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleText
                .getLayoutParams();
        // Pushes the title down by 14dp, converted to pixels for the screen's density.
        titleLayoutParams.topMargin = CommonUtils.dpToPx(this, 14.0F);
        titleText.setLayoutParams(titleLayoutParams);

        phoneInput = (EditText) findViewById(R.id.edtphone);
        codeInput = (EditText) findViewById(R.id.edtAutoCode);
        confirmButton = (TextView) findViewById(R.id.tvok);
        passwordInput = (EditText) findViewById(R.id.edtpsd);
        getCodeButton = (TextView) findViewById(R.id.tvget_code);
        confirmButton.setOnClickListener(this);
        // Confirm starts disabled and grey. updateConfirmButton is the only place shown that enables it.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
        confirmButton.setTextColor(getResources().getColor(R.color.c_cccccc));
        getCodeButton.setOnClickListener(this);
        if (isRebind) {
            confirmButton.setText("修改绑定");
        } else {
            confirmButton.setText("绑定");
        }
        // All three fields share one watcher, so any edit re-evaluates the whole form.
        passwordInput.addTextChangedListener(inputWatcher);
        codeInput.addTextChangedListener(inputWatcher);
        phoneInput.addTextChangedListener(inputWatcher);
    }

    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            updateConfirmButton();
        }
    };
    /**
     * Stricter than checkInput on the code: here it needs at least 4 characters, while checkInput
     * only asks for a non-empty one. Example: a valid phone, code "1234" and password "abcdef"
     * enable the button, and shortening the password to "abcde" greys it again. Values are trimmed
     * first, so surrounding spaces do not count.
     */
    private void updateConfirmButton() {
        String code = codeInput.getText().toString().trim();//验证码
        String pwd = passwordInput.getText().toString().trim();//密码
        if (TextFormatUtils.isPhoneLengthValid(phoneInput.getText().toString().trim())
                && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(pwd)
                && code.length() >= 4
                && pwd.length() >= 6) {
            //修改绑定按钮样式
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
            confirmButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            //修改绑定按钮样式
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
            confirmButton.setTextColor(getResources().getColor(R.color.c_cccccc));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        switch (v.getId()) {
            case R.id.tvget_code://获取验证码
                // Set before validation, so even a tap rejected below counts for the confirm
                // check; smsType is also re-rotated on every tap.
                codeSent = true;
                smsType = IdListRotator.rotateFirst(this);
                String phoneText = phoneInput.getText().toString().trim();
                // For a China zone the number must start with "1" and have exactly 11 characters:
                // "13800000000" passes, while "2380000000" fails both tests. Numbers that pass
                // still face the generic length check below, which is the only check for other
                // zones.
                if (("86".equals(countryCode) || "+86".equals(countryCode))
                        && (!phoneText.startsWith("1") || phoneText.length() != 11)) {
                    ToastUtil.getInstance().showToastSafe(this,"请输入正确的手机号码");
                    phoneInput.requestFocus();
                    return;
                }
                if (!TextFormatUtils.isPhoneLengthValid(phoneText)) {
                    ToastUtil.getInstance().showToastSafe(this,"请输入正确的手机号码");
                    phoneInput.requestFocus();
                } else if (phoneText.equals(AccountUtils.getMobile())) {
                    ToastUtil.getInstance().showToastSafe(this,"请勿绑定相同手机号");
                } else {
                    // Stored here so sendVerifyCode targets this exact number; checkInput
                    // overwrites it on confirm.
                    phone = phoneText;
                    sendVerifyCode();
                }
                break;
            case R.id.tvok://绑定
                // Confirm stays blocked until the user has tapped get-code at least once. The
                // inputs themselves are checked again in checkInput.
                if (!codeSent) {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "请先获取验证码");
                    return;
                }
                // The validated values are only copied into phone, smsCode and password when this
                // returns true, and requestBindStatus and buildBindParams read those fields.
                if (checkInput()) {
                    requestBindStatus();
                }
                break;
            case R.id.ll_login_country:
                // onActivityResult reads a "country" extra under request code 229 to update the
                // zone.
                IntentUtils.openCountry(currentActivity);
                break;
            case R.id.tvClose:
                finish();
                break;
        }
    }

    /**
     * Sets up a fresh SMSSDK handler for each send. All earlier handlers are dropped first, and
     * the handler drops every handler after its first callback, so each send reacts to at most one
     * event.
     */
    private void initSmsSdk() {
        SMSSDK.initSDK(this,
                getResources().getString(R.string.SHARESDK_APP_KEY),
                getResources().getString(R.string.SHARESDK_APP_SECRET),
                false);
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Only events other than 2 whose result is 0 are reported. They post message 0 to
                // errorHandler, so the "验证码错误" toast is shown from that handler rather than from
                // the SDK callback.
                if (event != 2) {
                    if (result == 0) {
                        errorHandler.sendEmptyMessage(0);// 错误处理
                    }
                }
                SMSSDK.unregisterAllEventHandler();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows a toast, focuses its field and returns
     * false, so later fields are not looked at. Example: a China number "12345" fails at the first
     * branch even if the code and password are empty.
     */
    private boolean checkInput() {
        String phoneText = phoneInput.getText().toString().trim();//手机号
        String code = codeInput.getText().toString().trim();//验证码
        String pwd = passwordInput.getText().toString().trim();//密码
        if (("86".equals(countryCode) || "+86".equals(countryCode))
                && (!phoneText.startsWith("1") || phoneText.length() != 11)) {
            ToastUtil.getInstance().showToastSafe(this,"请输入正确的手机号码");
            phoneInput.requestFocus();
            return false;
        } else if (!TextFormatUtils.isPhoneLengthValid(phoneText)) {
            ToastUtil.getInstance().showToastSafe(this,"请输入正确的手机号码");
            phoneInput.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToastSafe(this,"请输入获取的验证码");
            codeInput.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.getInstance().showToastSafe(this,"请输入密码");
            passwordInput.requestFocus();
            return false;
        } else if (pwd.length() < 6) {
            ToastUtil.getInstance().showToastSafe(this,"请输入6位密码");
            passwordInput.requestFocus();
            return false;
        }
        // The fields are written only after every check passes, so a failed confirm leaves their
        // previous values.
        phone = phoneText;
        smsCode = code;
        password = pwd;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 反注册EventBus
        closePage();
        // Stops the self-reposting runnable; without removing its callbacks, it would keep posting
        // every second after the page is gone. errorHandler then drops any pending wrong-code
        // toast.
        if (countdownHandler != null && countdownRunnable != null) {
            countdownHandler.removeMessages(0);
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
        super.onBackPressed();//后退事件
    }

    /**
     * Both back press and onDestroy go through this.
     */
    private void closePage() {
        finish();
    }

    /**
     * Reads phone, password and smsCode as set by checkInput, and smsType as left by the last
     * get-code tap. MapUtils.removeEmptyValues filters the entries before the map is sent.
     */
    private Map<String, Object> buildBindParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("pwd", password);
        params.put("smstype", smsType);
        params.put("code", smsCode);
        params.put("zone", TextFormatUtils.stripLeadingPlus(countryCode));
        MapUtils.removeEmptyValues(params);
        return params;
    }

    /**
     * Before binding, asks the server whether the number is free. Type "3" is sent with phone,
     * zone, code and smsType, and empty strings for openId and unionId. Only success moves on to
     * submitBindMobile.
     */
    private void requestBindStatus() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().checkBindStatus(
                        "3", phone, TextFormatUtils.stripLeadingPlus(countryCode), "", "", smsCode, smsType), new SimpleResponseCallback() {
                    @Override
                    public void onFailureWithResponse(String failMessage, int failCode,
                                                         Object obj) {
                        // The error body is cast to BindPhoneStatusResponse. Only failCode 10001
                        // with a non-empty uid counts as the number being bound to another
                        // account; every other failure shows the server's message.
                        BindPhoneStatusResponse response = (BindPhoneStatusResponse) obj;
                        if (response != null && !TextUtils.isEmpty(response.getUid()) && failCode == 10001) {
                            if (isMergeAccount) {
                                // Request code 247 ties this launch to the branch in
                                // onActivityResult that finishes this page too.
                                IntentUtils.openBindPhoneConflict(currentActivity, response.getUid(), "3", password, 247);
                            } else {
                                ToastUtil.getInstance().showToast5("该手机号已绑定其他星悦账号");
                            }
                        } else {
                            ToastUtil.getInstance().showToastSafe(BindPhoneNewActivity.this,failMessage);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj, ResponseCallback.ResponseInfo info) throws Exception {
                        // Reached only when the status check succeeds; the bind call reuses the
                        // same fields.
                        submitBindMobile();
                    }

                    @Override
                    public void onFailure(String failMessage, int failCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(BindPhoneNewActivity.this,failMessage);
                    }
                });
    }

    private void submitBindMobile() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().bindMobile(buildBindParams()),
                new SimpleResponseCallback<Object>() {

                    @Override
                    public void onFailure(String failMsg,int errCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(BindPhoneNewActivity.this,failMsg);
                    }

                    @Override
                    public void onSuccess(Object element, ResponseCallback.ResponseInfo info)
                            throws Exception {
                        // The zone is written as "code#image", the format initView splits.
                        // countryImgName stays null until a saved zone or the picker sets it, in
                        // which case the text null is stored after '#'.
                        AppPrefs.setMobileNo(getApplicationContext(), phone);
                        AppPrefs.setZone(getApplicationContext(), countryCode + "#" + countryImgName);
                        // The cached Account gets the new mobile and is saved back.
                        Account account = AccountUtils.getAccount();
                        account.mobile = phone;
                        AccountUtils.saveAccount(account);
                        DialogFactory.createGeneralDialog(BindPhoneNewActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                                        Intent intent = new Intent();
                                        // Runs only when the dialog button is tapped; the caller
                                        // then receives RESULT_OK with an empty intent.
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }, null, "提示", "恭喜，您的手机号已经绑定成功，以后可以使用手机号登录帐号哦",
                                "知道了", null);
                    }
                });
    }

    /**
     * Disables get-code at once and starts the countdown with an immediate first tick, before the
     * request goes out. With smsType "2", getVerify is sent with no callback, so its outcome is
     * not shown; other values go through SMSSDK.
     */
    private void sendVerifyCode() {
        getCodeButton.setEnabled(false);
        countdownHandler.postDelayed(countdownRunnable, 0);

        if(smsType.equals("2")){
            ToastUtil.getInstance().showToastSafe(getApplicationContext(),"验证码已经发送,请耐心等候");
            ApiRequestHelper.getInstance().requestWithCallback(this,
                    ApiRequestHelper.getBasicService2().getVerify(
                            phone, TextFormatUtils.stripLeadingPlus(countryCode)), null);
        }else{
            // Must run before getVerificationCode, so the SDK is initialised and the one-shot
            // error handler is in place.
            initSmsSdk();
            SMSSDK.getVerificationCode(TextFormatUtils.stripLeadingPlus(countryCode), phone);
            ToastUtil.getInstance().showToastSafe(getApplicationContext(),"验证码已经发送,请耐心等候...");
        }
    }

    /**
     * Each run posts one COUNTDOWNCODE message and schedules itself again after countdownInterval;
     * only CountdownHandler's final tick or onDestroy ends the chain.
     */
    Runnable countdownRunnable = new Runnable() {
        public void run() {
            // 每间隔 1s 执行一次
            try {
                countdownHandler.sendEmptyMessage(COUNTDOWNCODE);
                countdownHandler.postDelayed(this, countdownInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 229 carries the picked country: its code and image name replace the current zone
        // for later requests and for the zone saved on success.
        if (requestCode == 229 && resultCode == Activity.RESULT_OK && data != null) {
            // 国家返回更新数据
            CountryModel countryModel = (CountryModel) data.getSerializableExtra("country");
            countryName = countryModel.countryName;
            countrySource = countryModel.countrySource;
            countryCode = countryModel.countryNumber;
            countryImgName = countryModel.countryImgName;
            countryText.setText(countryCode + "");
        } else if (requestCode == 247 && resultCode == Activity.RESULT_OK) {//冲突页面返回
            finish();
        }
    }

    @Subscribe
    public void onClashBind(EventClashAccount e){
        finish();
    }

    /**
     * Counts down on the get-code button: elapsed 0 shows "重新发送(60)" and elapsed 59 shows "(1)".
     * The tick that finds elapsed equal to 60 restores the button, stops the chain and resets
     * elapsed to 0.
     */
    private static class CountdownHandler extends WeakHandler<BindPhoneNewActivity> {

        public CountdownHandler(BindPhoneNewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get2 may yield null once the activity is gone, and the tick is then dropped.
            BindPhoneNewActivity activity = get2();
            if (activity == null) {
                return;
            }
            if (activity.countdownElapsed < activity.countdownTotal) {
                activity.getCodeButton.setEnabled(false);
                activity.getCodeButton.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
                activity.getCodeButton.setText(activity.resendText + "(" +
                                (activity.countdownTotal - activity.countdownElapsed) + ")");
                activity.getCodeButton.setBackgroundResource(R.drawable.shape_stroke_cccccc);
                activity.countdownElapsed++;
            } else {
                activity.getCodeButton.setEnabled(true);
                activity.getCodeButton.setText(R.string.get_code);
                activity.getCodeButton.setTextColor(activity.getResources().getColor(R.color.c_ff9800));
                activity.getCodeButton.setBackgroundResource(R.drawable.shape_stroke_ff9800);
                activity.countdownHandler.removeMessages(COUNTDOWNCODE);
                activity.countdownHandler.removeCallbacks(activity.countdownRunnable);
                activity.countdownElapsed = 0;
            }
        }
    }

    private static class ErrorHandler extends WeakHandler<BindPhoneNewActivity> {

        public ErrorHandler(BindPhoneNewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same null guard as CountdownHandler; otherwise every message, whatever its what,
            // shows the wrong-code toast.
            BindPhoneNewActivity activity = get2();
            if (activity == null) {
                return;
            }
            ToastUtil.getInstance().showToastSafe(activity,"验证码错误");
        }
    }

}
