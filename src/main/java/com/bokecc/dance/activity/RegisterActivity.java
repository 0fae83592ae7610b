/*
 * Registers a new account by phone number: the user picks a country code, requests a verification
 * code, types a password and the code, and submits, with Weixin and QQ login offered instead. A
 * code request first asks the server whether the number is registered, and only an unregistered
 * number starts the countdown and sends the code, either through a server endpoint or through
 * SMSSDK depending on smsType from IdListRotator. A shared text watcher keeps the submit button
 * enabled only while all three inputs look complete, and validateInput copies the inputs into the
 * fields that submitRegister sends. Third-party login results reach loginHandler, and the Weixin
 * result arrives as a broadcast that WxLoginReceiver passes to the active helper. The countdown
 * runnable and its handler share msgCount, and onDestroy clears every handler.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.login.BaseLoginHelper;
import com.bokecc.basic.login.QqLoginShareHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IdListRotator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.country.CountryModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.RegModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页
 * 支持国家区号选择、SMS SDK 验证码、微信/QQ 第三方登录
 */
public class RegisterActivity extends BaseActivity implements android.os.Handler.Callback, View.OnClickListener {

    /**
     * Tick spacing for countdowmTask, which reposts itself after second * 1000 ms, so the value 1
     * gives one tick per second.
     */
    private int second = 1; // 倒计时间隔（秒）
    private int totalSecond = 60; // 倒计时总时长（秒）
    private String tempText = "重新发送";
    /**
     * Counts ticks in the current countdown; countdownHandler compares it with totalSecond and
     * sets it back to 0 when the countdown ends, so the next request starts again from the full
     * count.
     */
    private int msgCount;

    /**
     * Chosen again on every code-button click; the value "2" sends the code through the server
     * endpoint, any other value through SMSSDK, and the same value goes out as smstype on submit.
     */
    private String smsType; // 验证码通道类型（SMS SDK / 自建通道）
    private String source; // 注册来源渠道（用于统计）
    private String phone; // 手机号
    /**
     * Replaced by CountryModel.countryNumber after a country pick; validateInput treats both "86"
     * and "+86" as the domestic case.
     */
    private String countryCode = "+86"; // 国家区号，默认中国

    private String password; // 用户输入的密码

    private String verifyCode; // 用户输入的验证码

    private TextView backText; // 返回按钮
    private ImageView backIcon; // 返回图标
    private TextView titleText; // 标题文字
    private TextView rightText; // 右侧"登录"文字
    private ImageView finishIcon; // 右侧关闭图标

    private TextView countryText; // 国家区号显示
    private LinearLayout countryLayout; // 国家区号选择入口
    private EditText phoneEdit; // 手机号输入框
    private EditText passwordEdit; // 密码输入框
    private EditText codeEdit; // 验证码输入框
    private TextView registerButton; // 注册提交按钮
    private TextView getCodeButton; // 获取验证码按钮
    private TextView weixinButton; // 微信登录按钮
    private TextView qqButton; // QQ登录按钮
    private TextView serviceText; // 服务条款链接
    private TextView policyText; // 隐私政策链接

    /**
     * Gate checked first by validateInput; it is set by a code-button click or by a phone passed
     * in the launching intent, and nothing in this class clears it.
     */
    private boolean mIsGetCode;// 是否已点击过获取验证码
    protected WxLoginReceiver wxLoginReceiver;
    /**
     * Holds the helper from the latest Weixin or QQ click; it stays null until one of those
     * buttons is pressed, and WxLoginReceiver forwards results to it.
     */
    protected BaseLoginHelper thirdPartyLogin;

    @SuppressLint("HandlerLeak")
    // 验证码验证失败
    private Handler errorHandler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            ToastUtil.getInstance().showToastSafe(RegisterActivity.this, "验证码错误");
        }
    };

    @SuppressLint("HandlerLeak")
    // 验证码倒计时
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // With totalSecond 60, the first tick shows "(60)" and raises msgCount to 1, and the
            // 60th shows "(1)"; the 61st finds msgCount equal to 60, restores the enabled orange
            // button and stops.
            if (msgCount < totalSecond) {
                // A disabled button also makes sendVerifyCode return early, so no second code can
                // be requested while the countdown runs.
                getCodeButton.setEnabled(false);
                getCodeButton.setTextColor(getResources().getColor(R.color.c_cccccc));
                getCodeButton.setText(tempText + "(" + (totalSecond - msgCount) + ")");
                getCodeButton.setBackgroundResource(R.drawable.shape_stroke_cccccc);
                msgCount++;
            } else {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.get_code);
                getCodeButton.setTextColor(getResources().getColor(R.color.c_ff9800));
                getCodeButton.setBackgroundResource(R.drawable.shape_stroke_ff9800);
                countdownHandler.removeMessages(0);
                // removeCallbacks works here because countdowmTask has already reposted itself
                // before this message is handled, since the tick message and the repost go through
                // the same handler queue.
                countdownHandler.removeCallbacks(countdowmTask);
                msgCount = 0;
            }
        }
    };
    /**
     * Each run queues one tick message and schedules itself again; it only stops when the end
     * branch of countdownHandler or onDestroy removes it.
     */
    Runnable countdowmTask = new Runnable() {
        @Override
        public void run() {
            try {
                countdownHandler.sendEmptyMessage(0);
                countdownHandler.postDelayed(this, second * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitleBar();
        initView();
        registerWxReceiver();
        // Kept for the source-labelled event that submitRegister counts after a successful
        // registration.
        source = getIntent().getStringExtra("source");
        try {
            // 如果第一步输入了手机号，自动填入并开始倒计时
            phone = getIntent().getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                // Marking the code as requested lets validateInput pass its first check; this path
                // starts the countdown but does not call sendVerifyCode.
                mIsGetCode = true;
                countdownHandler.postDelayed(countdowmTask, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    // 画面退出时清理资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity();
        if (countdownHandler != null) {
            // Clearing all pending work, including the self-rescheduling countdowmTask, stops
            // ticks from touching the views after the activity is gone.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
        }
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }

        // Pairs with registerWxReceiver, which onCreate calls once for each instance.
        unregisterWxReceiver();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        finish();
    }
    /**
     * Shared by the phone, password and code fields, so any edit in any of them re-evaluates the
     * submit button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
        }
    };

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvtitle);
        rightText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
        finishIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);

        backText.setText("");
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("注册");
        titleText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("登录");
        finishIcon.setVisibility(View.GONE);
        // The back text and the "登录" text both only call finish(), so either one simply closes
        // this screen.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    public void initView() {
        countryText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_register_country);
        countryLayout = (LinearLayout) findViewById(R.id.ll_register_country);
        countryLayout.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(com.ixdatia.fitness.R.id.edtphone);
        passwordEdit = (EditText) findViewById(com.ixdatia.fitness.R.id.edtpsd);
        codeEdit = (EditText) findViewById(com.ixdatia.fitness.R.id.edtAutoCode);
        registerButton = (TextView) findViewById(R.id.tvRegister);
        getCodeButton = (TextView) findViewById(com.ixdatia.fitness.R.id.tvget_code);

        weixinButton = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_weixin);
        qqButton = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_qq);
        serviceText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_service);
        policyText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_policy);

        registerButton.setOnClickListener(this);
        // Starts disabled; only updateSubmitButton enables it, once all three inputs pass its
        // checks.
        registerButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        policyText.setOnClickListener(this);

        phoneEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * 更新注册按钮状态：手机号有效、验证码 ≥4 位、密码 ≥6 位时启用
     */
    private void updateSubmitButton() {
        String verifyCode = codeEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        String num = phoneEdit.getText().toString().trim();
        // All three values are trimmed first, so spaces never count. Example: a valid phone, the
        // code "123" and the password "abcdef" leave the button disabled because the code has 3
        // characters, while "1234" enables it.
        if (TextFormatUtils.isPhoneLengthValid(num) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(pwd)
                && verifyCode.length() >= 4 && pwd.length() >= 6) {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
            registerButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
            registerButton.setTextColor(getResources().getColor(R.color.c_cccccc));
        }
    }

    /**
     * 处理页面上的点击事件
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        switch (v.getId()) {
            case com.ixdatia.fitness.R.id.tvget_code:
                // 获取验证码，先校验手机号，再检查是否已注册
                mIsGetCode = true;
                smsType = IdListRotator.rotateFirst(this);
                AppLogger.debug(tag, "mSmsType : " + smsType);
                String mobile = phoneEdit.getText().toString().trim();
                if (!TextFormatUtils.isPhoneLengthValid(mobile)) {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "请输入正确的手机号码");
                    phoneEdit.requestFocus();
                    return;
                }
                StatUtils.countEvent(this, "EVENT_GET_REGISTER_CODE");
                phone = mobile;
                // The code is sent only after the registration check answers, from inside the
                // success callback of checkPhoneRegistered.
                checkPhoneRegistered();
                break;
            case R.id.tvRegister:
                // 提交注册
                if (validateInput()) {
                    submitRegister();
                }
                break;
            case com.ixdatia.fitness.R.id.tv_weixin:
                // Each click builds a new helper that replaces the earlier one and reports its
                // result codes to loginHandler.
                thirdPartyLogin = new WeixinShareLogin(this, loginHandler);
                thirdPartyLogin.login(true);
                break;
            case com.ixdatia.fitness.R.id.tv_qq:
                thirdPartyLogin = new QqLoginShareHelper(this, loginHandler, "");
                thirdPartyLogin.login(true);
                break;
            case com.ixdatia.fitness.R.id.tv_service:
                // The service and policy links open fixed pages in a web view with no title.
                IntentUtils.openWebViewWithTitle((Activity) this, (String) null, "https://share.example/about/1.html", (String) null);
                break;
            case com.ixdatia.fitness.R.id.tv_policy:
                IntentUtils.openWebViewWithTitle((Activity) this, (String) null, "https://share.example/about/2.html", (String) null);
                break;
            case R.id.ll_register_country:
                // The picked country comes back through onActivityResult.
                IntentUtils.openCountry(currentActivity);
                break;
        }
    }

    private void initSmsSdk() {
        try {
            // Runs again on every SMSSDK-path send, each time with the app key and secret from
            // resources.
            SMSSDK.initSDK(this, getResources().getString(R.string.SHARESDK_APP_KEY), getResources().getString(R.string.SHARESDK_APP_SECRET), false);
            // Dropping earlier handlers before registering leaves only this one, and afterEvent
            // unregisters all of them after its first event, so each send gets one answer.
            SMSSDK.unregisterAllEventHandler();
            SMSSDK.registerEventHandler(new EventHandler() {

                @Override
                public void onRegister() {
                    super.onRegister();
                }

                @Override
                public void onUnregister() {
                    super.onUnregister();
                }

                @Override
                public void beforeEvent(int event, Object data) {
                    super.beforeEvent(msgCount, data);
                    AppLogger.debug(tag, "beforeEvent  event : " + event + " data :" + data.toString());
                }

                @Override
                public void afterEvent(int event, int result, Object data) {
                    AppLogger.debug(tag, "afterEvent   event : " + event + " result :" + result + " data :" + data.toString());
                    // 事件 2：获取验证码
                    if (event == 2 && result == -1) {
                        // runOnUiThread keeps the toast on the UI thread whichever thread
                        // afterEvent is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToastSafe(getApplicationContext(), "验证码已经发送,请耐心等候...");
                            }
                        });
                    }
                    // Any other event that ends with result 0 is reported to the user as a wrong
                    // code through errorHandler.
                    if (event != 2 && result == 0) {
                        errorHandler.sendEmptyMessage(0);
                    }
                    SMSSDK.unregisterAllEventHandler();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validateInput() {
        String num = phoneEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        String verifyCode = codeEdit.getText().toString().trim();
        phone = num;
        // Checks run in order: code requested, domestic format, phone length, password present,
        // password length, code present; the first failure shows a toast, focuses its field and
        // returns false.
        if(!mIsGetCode) {
            ToastUtil.getInstance().showToastSafe(this, "请点击获取验证码");
            return false;
        }

        // 国内手机号格式校验，海外号码不限制
        if("86".equals(countryCode)||"+86".equals(countryCode)){
            if (!num.startsWith("1") || num.length() != 11) {
                ToastUtil.getInstance().showToastSafe(this, "请输入正确的手机号码");
                phoneEdit.requestFocus();
                return false;
            }
        }
        if (!TextFormatUtils.isPhoneLengthValid(num)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入正确的手机号码");
            phoneEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入密码");
            passwordEdit.requestFocus();
            return false;
        }

        if (pwd.length() < 6) {
            ToastUtil.getInstance().showToastSafe(this, "请输入6位密码");
            passwordEdit.requestFocus();
            return false;
        }

        // Only emptiness is checked here; the 4-character minimum is enforced only through the
        // submit button state.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入获取的验证码");
            codeEdit.requestFocus();
            return false;
        }

        // Stored only after every check passes, so submitRegister always reads values from the
        // last successful validation.
        password = pwd;
        this.verifyCode = verifyCode;
        return true;
    }

    /**
     * Receives the result codes from WeixinShareLogin and QqLoginShareHelper.
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Each result code is relayed to the application-wide LoginHandler before this screen
            // reacts, when that handler exists.
            if (GlobalApplication.LoginHandler != null) {
                GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
            }
            switch (msg.what) {
                // On success four broadcasts go out before finish(), so other listeners learn of
                // the login while this screen closes.
                case 1:// 完成
                    Log.v(tag, "finish");
                    ToastUtil.getInstance().showToast3("登录成功", Toast.LENGTH_SHORT, true);
                    // 登录成功
                    Intent intent = new Intent(
                            "com.bokecc.dance.logoutorlogin");
                    sendBroadcast(intent);
                    Intent refreshHomeIntent = new Intent("com.bokecc.dance.refreshhome");
                    sendBroadcast(refreshHomeIntent);

                    Intent loginIntent = new Intent("com.bokecc.dance.login");
                    loginIntent.putExtra("login_type", "2");
                    sendBroadcast(loginIntent);

                    Intent killSelfIntent = new Intent("com.bokecc.dance.killself");
                    sendBroadcast(killSelfIntent);
                    finish();
                    break;
                // Codes -1, logged as error, and -2, logged as cancel, show the same failure
                // toast; any other code is only relayed.
                case -1:
                    Log.v(tag, "error");
                    Toast.makeText(currentActivity,
                            R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Log.v(tag, "cancel");
                    Toast.makeText(currentActivity,
                            R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * 检查手机号是否已注册
     */
    private void checkPhoneRegistered() {
        // The zone goes through TextFormatUtils.stripLeadingPlus, as it does for every other
        // request in this class.
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().isreg(phone, TextFormatUtils.stripLeadingPlus(countryCode)),
                new SimpleResponseCallback<RegModel>() {
                    @Override
                    public void onSuccess(RegModel regModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Only an isreg value of "1" counts as registered; any other value, null
                        // included, goes on to sendVerifyCode.
                        boolean registered = "1".equals(regModel.getIsreg());
                        if (registered) {
                            ToastUtil.getInstance().showLongToast("该手机号已注册");
                        } else {
                            // 未注册，发送验证码
                            sendVerifyCode();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int failCode) throws Exception {
                        // On failure only the error text is shown and no countdown starts.
                        ToastUtil.getInstance().showToastSafe(RegisterActivity.this, errorMessage);
                    }
                });
    }

    /**
     * 发送验证码（倒计时 + SMS SDK / 自建通道）
     */
    private void sendVerifyCode() {
        // Returns early while the countdown holds the button disabled, which prevents a second
        // send.
        if (!getCodeButton.isEnabled()) {
            return;
        }
        getCodeButton.setEnabled(false);
        // The countdown starts before either send path and keeps running whatever the send result
        // is.
        countdownHandler.postDelayed(countdowmTask, 0);
        if (smsType.equals("2")) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "验证码已经发送,请耐心等候");
            // The request is passed a null callback, so its result is never checked; the toast
            // above appears as soon as the request is made.
            ApiRequestHelper.getInstance().requestWithCallback(this,
                    ApiRequestHelper.getBasicService2().getVerify(phone, TextFormatUtils.stripLeadingPlus(countryCode)), null);
        } else {
            initSmsSdk();
            // The SMSSDK outcome arrives in the event handler that initSmsSdk has just registered.
            SMSSDK.getVerificationCode(TextFormatUtils.stripLeadingPlus(countryCode), phone);
        }
    }

    /**
     * 提交注册请求
     */
    private void submitRegister() {
        // Password and code come from validateInput, while phone and smsType come from the latest
        // code request or validation.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("pwd", password);
        requestMap.put("mobile", phone);
        requestMap.put("code", verifyCode);
        requestMap.put("smstype", smsType);
        requestMap.put("zone", TextFormatUtils.stripLeadingPlus(countryCode));
        // MapUtils.removeEmptyValues prunes the map before it is sent.
        MapUtils.removeEmptyValues(requestMap);

        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().registerByPhone(requestMap),
                new SimpleResponseCallback<Account>() {
                    @Override
                    public void onSuccess(Account account, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // A null account ends silently and the screen stays open.
                        if (account == null) {
                            return;
                        }
                        Account loginResult = account;
                        StatUtils.countEvent(RegisterActivity.this, "EVENT_REGISTER");
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "注册成功");
                        if (!TextUtils.isEmpty(source)) {
                            StatUtils.countEventWithLabel(currentActivity, "EVENT_REGISTER_SOURCE", source);
                        }
                        // These three profile fields are cleared before the account is saved.
                        loginResult.dance_role = "";
                        loginResult.dance_level = "";
                        loginResult.age_range = "";
                        AccountUtils.saveAccount(loginResult);
                        // Saves login way "3", the mobile number from the response, the zone as
                        // countryCode holds it, and a flag to show the guide.
                        AppPrefs.setLastLoginWay(RegisterActivity.this, "3");
                        AppPrefs.setMobileNo(getApplicationContext(), loginResult.mobile);
                        AppPrefs.setZone(getApplicationContext(), countryCode);
                        AppPrefs.setPrefBoolean(getApplicationContext(), "KEY_REGISTER_SUCCESS_SHOW_GUIDE", true);

                        // The recommend screen opens first; the two broadcasts and finish()
                        // follow.
                        IntentUtils.openRegisterRecommend(RegisterActivity.this);

                        Intent intent = new Intent(
                                "com.bokecc.dance.userregister");
                        sendBroadcast(intent);
                        Intent killSelfIntent = new Intent("com.bokecc.dance.killself");
                        sendBroadcast(killSelfIntent);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMessage, int failCode) throws Exception {
                        // On failure the server message is shown and the entered values stay in
                        // place.
                        ToastUtil.getInstance().showToast5(errorMessage);
                    }
                });
    }

    /**
     * 从国家选择页返回，更新区号显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 229 with non-null data is handled; the "country" extra is shown as it
        // is and used by every later request and validation.
        if (requestCode == 229 && data != null) {
            CountryModel countryModel = (CountryModel) data.getSerializableExtra("country");
            countryCode = countryModel.countryNumber;
            countryText.setText("" + countryCode);
        }
    }

    protected void registerWxReceiver() {
        wxLoginReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        // Only this app's broadcasts: not exported from API 33, the app's signature permission below it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Receives only the Weixin success action, which WxLoginReceiver passes on.
            registerReceiver(wxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxLoginReceiver, filter, "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    protected void unregisterWxReceiver() {
        unregisterReceiver(wxLoginReceiver);
    }

    /**
     * Passes the Weixin success intent to the active helper's onActivityResult with request and
     * result codes of 0, and ignores it when no third-party login has started.
     */
    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thirdPartyLogin != null) {
                thirdPartyLogin.onActivityResult(0, 0, intent);
            }
        }
    }

}
