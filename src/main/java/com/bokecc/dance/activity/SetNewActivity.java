/*
 * Lets the user set a new password for the phone number and zone passed in the Intent, after
 * proving ownership with an SMS verification code. onCreate builds the title bar and inputs, then
 * sendCode requests a code at once and starts a countdown that re-enables the get-code button
 * after about sixty one-second ticks. The code goes either through the app's API or through
 * SMSSDK, chosen by smsType, and the same smsType is later sent with the new password. The submit
 * button turns active only once both fields are long enough, and changePassword saves the returned
 * Account and closes the page.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IdListRotator;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

public class SetNewActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    private String phone;

    private TextView backView,finishView,titleView,headerTitle;
    private ImageView backImage,finishImage;
    private View lineView;

    /**
     * Interval between countdown ticks in milliseconds; together with maxCount this gives roughly
     * a 60-second lockout before a new code can be requested.
     */
    private int delayMillis = 1000;
    private int maxCount = 60;
    /**
     * Label shown on the get-code button during the countdown, followed by the remaining seconds
     * in parentheses.
     */
    private String resendText = "重新发送" ;
    private LinearLayout headerLayout ;

    private EditText passwordEdit, codeEdit;
    private TextView submitView, getCodeView;
    /**
     * The "+86" initializer is replaced in onCreate by the "zone" extra; every use strips a
     * leading plus before sending it.
     */
    private String newPassword ,verifyCode, smsType ,zone="+86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        phone = getIntent().getStringExtra("phone");
        zone = getIntent().getStringExtra("zone");
        // Views must be looked up before sendCode runs, because it starts the
        // countdown that writes to getCodeView.
        initTitleBar();
        initView();
        sendCode();
    }

    private void initTitleBar() {
        headerLayout = (LinearLayout)findViewById(R.id.header_public);
        backView = (TextView)findViewById(R.id.tv_back);
        backImage = (ImageView)findViewById(R.id.ivback);
        headerTitle = (TextView)findViewById(R.id.title);
        titleView = (TextView)findViewById(R.id.tvtitle);
        finishView = (TextView)findViewById(R.id.tvfinish);
        finishImage = (ImageView)findViewById(R.id.ivfinish);
        lineView = findViewById(R.id.line);


        backView.setText("");
        backView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        titleView.setText("设置新密码");
        titleView.setVisibility(View.VISIBLE);

        // With a non-empty "title" extra the header shows that text and the divider, gets the
        // background colour, and the page title is pushed down 14 dp.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            headerTitle.setText(getIntent().getStringExtra("title"));
            lineView.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.background));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.topMargin = CommonUtils.dpToPx(this, 14.0F);
            titleView.setLayoutParams(params);
        }

        finishView.setVisibility(View.INVISIBLE);
        finishImage.setVisibility(View.GONE);

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        passwordEdit = (EditText) findViewById(R.id.edtpsd);
        codeEdit = (EditText) findViewById(R.id.edtAutoCode);
        submitView = (TextView)findViewById(R.id.tvok);
        getCodeView = (TextView)findViewById(R.id.tvget_code);

        submitView.setOnClickListener(this);
        // Submit starts inert; only updateSubmitButton makes it clickable, once both fields
        // qualify.
        submitView.setClickable(false);
        getCodeView.setOnClickListener(this);
        // Stays disabled until the countdown handler reaches maxCount and enables it.
        getCodeView.setEnabled(false);

        // Both watchers re-evaluate the submit button after every edit, so the button tracks the
        // combined state of the two fields.
        codeEdit.addTextChangedListener(new TextWatcher() {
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
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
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
        });
    }

    private void updateSubmitButton() {
        String codestr = codeEdit.getText().toString().trim();
        String pwdstr = passwordEdit.getText().toString().trim();

        // Both trimmed values must meet a minimum length: code "1234" with password "abcdef"
        // enables submit, but code "123" or password "abc12" disables it. The isEmpty checks are
        // already implied by the length checks.
        if(!TextUtils.isEmpty(codestr) && !TextUtils.isEmpty(pwdstr) && codestr.length() >= 4 && pwdstr.length() >= 6){
            submitView.setClickable(true);
            submitView.setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
            submitView.setTextColor(getResources().getColor(R.color.white));
        }else{
            submitView.setClickable(false);
            submitView.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
            submitView.setTextColor(getResources().getColor(R.color.c_cccccc));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tvget_code:
                // Disabling first and re-checking after 800 ms blocks double taps; the button
                // comes back only if the countdown is idle (elapsed 0), which it normally isn't
                // because sendCode has already started a tick.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (elapsed == 0) {
                            v.setEnabled(true);
                        }
                    }
                },800);
                sendCode();
                break;
            case R.id.tvok:
                if (checkInput()) {
                    changePassword();
                }
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        // smsType decides the delivery route here and is also sent to the server in
        // changePassword, so both requests use the same value.
        this.smsType = IdListRotator.rotateFirst(this);
        // The countdown starts before the request is sent and runs whatever the result of the
        // request.
        countdownHandler.post(countdownTask);
        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "验证码已经发送,请耐心等候..");
        // "2" sends the code through the app's API with no callback; any other value uses SMSSDK,
        // whose result is reported through the handler registered in initSmsSdk.
        if (this.smsType.equals("2")) {
            ApiRequestHelper.getInstance().requestWithCallback(SetNewActivity.this, ApiRequestHelper.getBasicService2().getVerify(phone, TextFormatUtils.stripLeadingPlus(zone)), null);
        } else {
            initSmsSdk();
            SMSSDK.getVerificationCode(TextFormatUtils.stripLeadingPlus(zone), phone);
        }
    }

    /**
     * Countdown ticks done so far; 0 means no countdown is running, which the get-code click
     * handler relies on.
     */
    private int elapsed = 0;
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: tick 1 shows "(60)" and sets elapsed to 1, and tick 60 shows "(1)". Tick 61
            // finds elapsed equal to 60, resets the button and stops the loop.
            if (elapsed < maxCount) {
                getCodeView.setEnabled(false);
                getCodeView.setTextColor(getResources().getColor(R.color.c_cccccc));
                getCodeView.setText(resendText + "(" + (maxCount - elapsed) + ")");
                getCodeView.setBackgroundResource(R.drawable.shape_stroke_cccccc);
                elapsed++;
            } else {
                elapsed = 0;
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.get_code);
                getCodeView.setTextColor(getResources().getColor(R.color.c_ff9800));
                getCodeView.setBackgroundResource(R.drawable.shape_stroke_ff9800);
                // Removing the pending runnable ends the self-reposting loop in countdownTask;
                // removing messages drops any tick that is already queued.
                countdownHandler.removeMessages(0);
                countdownHandler.removeCallbacks(countdownTask);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "验证码错误");
        }
    };

    /**
     * Sends one tick and reschedules itself every delayMillis; only the handler's reset branch or
     * onDestroy stops the cycle.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            try {
                countdownHandler.sendEmptyMessage(0);
                countdownHandler.postDelayed(this, delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initSmsSdk() {
        try {
            // The SDK is set up again and all earlier handlers are cleared on every send, so
            // repeated sends never stack callbacks.
            SMSSDK.initSDK(this, getResources().getString(R.string.SHARESDK_APP_KEY),
                    getResources().getString(R.string.SHARESDK_APP_SECRET), false);
            SMSSDK.unregisterAllEventHandler();
            SMSSDK.registerEventHandler(new EventHandler() {

                @Override
                public void afterEvent(int event, int result, Object data) {
                    Log.i("Mob--Result", "event---" + event + "--:result---->" + result);
                    // Any result 0 for an event other than 2 is reported as a wrong code.
                    if (event != 2 && result == 0) {
                        errorHandler.sendEmptyMessage(-1);
                    }
                    // The handler removes itself after its first event, so each send gets a single
                    // report.
                    SMSSDK.unregisterAllEventHandler();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects empty fields only, checking the password before the code and focusing the first
     * empty one. On success it copies both values for changePassword.
     */
    private boolean checkInput() {
        String pass = passwordEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(pass)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入密码");
            passwordEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入获取的验证码");
            codeEdit.requestFocus();
            return false;
        }

        newPassword = pass;
        verifyCode = code;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePage();
        // Stops the countdown so that no tick runs after the activity is destroyed.
        if(countdownHandler != null && countdownTask != null){
            countdownHandler.removeMessages(0);
            countdownHandler.removeCallbacks(countdownTask);
        }
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
        }
        try{
            // SMSSDK handlers are released here only when the route was "1"; the try keeps any
            // exception from escaping onDestroy.
            if(smsType.equals("1")){
                SMSSDK.unregisterAllEventHandler();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
        super.onBackPressed();
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Sends the new password, phone, code, smsType and zone without a plus sign; empty entries are
     * removed from the map before the request.
     */
    private void changePassword() {
        Map<String, Object> params = new HashMap<>();
        params.put("pwd", newPassword);
        params.put("mobile", phone);
        params.put("code", verifyCode);
        params.put("smstype", smsType);
        params.put("zone", TextFormatUtils.stripLeadingPlus(zone));

        MapUtils.removeEmptyValues(params);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().changePwdPhone(params),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object obj, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleSuccess((Account) obj, responseInfo);
                    }

                    public void handleSuccess(Account data, ResponseCallback.ResponseInfo info) throws Exception {
                        // A null account ends the call silently: no toast, and the page stays
                        // open.
                        if (data == null)
                            return;
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "修改成功");
                        AccountUtils.saveAccount(data);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) throws Exception {
                        // Shows the server's error text unchanged; the fields keep their contents
                        // so the user can retry.
                        ToastUtil.getInstance().showToastSafe(SetNewActivity.this, errorMsg);
                    }
                });
    }

}
