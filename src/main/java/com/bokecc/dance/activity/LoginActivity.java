/*
 * Runs a phone-and-password sign-in screen that also offers QQ and WeChat sign-in, registration,
 * password recovery, a country-code picker and two web pages. onCreate makes the status bar
 * transparent, inflates the layout, binds the views with ButterKnife and then calls initView,
 * which restores the saved zone, greys out submit and attaches text watchers. Every edit of either
 * field runs updateSubmitState. A tap on submit runs checkInput, and if that passes it starts
 * LoginTask on TaskExecutor. The inherited fields countryCode, phoneNumber, openId and accessToken
 * are filled by initView, onActivityResult and checkInput.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.login.QqLoginShareHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.country.CountryModel;
import com.bokecc.dance.task.TaskExecutor;

public class LoginActivity extends LoginBaseActivity {
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView mTvRegist;
    @BindView(com.ixdatia.fitness.R.id.et_focus)
    EditText mEtFocus;
    @BindView(com.ixdatia.fitness.R.id.edtphone)
    EditText mEdtphone;
    @BindView(com.ixdatia.fitness.R.id.tv_login_country)
    TextView mTvLoginCountry;
    @BindView(com.ixdatia.fitness.R.id.ll_login_country)
    LinearLayout mLlLoginCountry;
    @BindView(com.ixdatia.fitness.R.id.iv_login_clear)
    ImageView mIvLoginClear;
    @BindView(com.ixdatia.fitness.R.id.edtpsd)
    EditText mEdtpsd;
    @BindView(com.ixdatia.fitness.R.id.tvforget)
    TextView mTvforget;
    @BindView(com.ixdatia.fitness.R.id.tvSubmit)
    TextView mTvSubmit;
    @BindView(com.ixdatia.fitness.R.id.tv_weixin)
    TextView mTvWeixin;
    @BindView(com.ixdatia.fitness.R.id.tv_qq)
    TextView mTvQq;
    @BindView(com.ixdatia.fitness.R.id.tv_service)
    TextView mTvService;
    @BindView(com.ixdatia.fitness.R.id.tv_policy)
    TextView mTvPolicy;
    /**
     * Hidden in initView.
     */
    @BindView(R.id.bottom_line)
    View mBottomLine;
    /**
     * Pushed down by the status bar height in initView.
     */
    @BindView(com.ixdatia.fitness.R.id.header)
    View mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 21 and up can set a status bar colour. The layout flags let content draw under
        // the bar, which is why initView moves the header down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        // ButterKnife.bind has to follow setContentView because it looks views up in the inflated
        // layout, and initView relies on the bound fields.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initView();
    }

    public void initView() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight((Context) this);
        // The cast assumes the header sits in a RelativeLayout. The margin keeps it clear of the
        // transparent status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        mHeader.setLayoutParams(layoutParams);
        // The title's right-hand TextView becomes the register entry.
        mTvRegist.setVisibility(View.VISIBLE);
        mBottomLine.setVisibility(View.GONE);
        mTvRegist.setText("注册");
        // A failure while reading or splitting the saved zone is only logged, so countryCode and
        // the country label keep their previous values.
        try {
            // saved zone is stored as two parts joined by '#'
            String zone = AppPrefs.getZone(getApplicationContext());
            // An empty or missing zone leaves the defaults as they are.
            if (TextUtils.isEmpty(zone)) {
            } else {
                // A value such as "86#x" gives countryCode "86" and phoneNumber "x". A value
                // without '#', as the register page saves it, sets only countryCode.
                String[] split = zone.split("#");
                countryCode = split[0];
                if (split.length > 1) {
                    phoneNumber = split[1];
                }
                mTvLoginCountry.setText(countryCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Submit starts disabled and grey, and within this class only updateSubmitState enables
        // it.
        mTvSubmit.setClickable(false);
        mTvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
        mTvSubmit.setTextColor(getResources().getColor(R.color.c_cccccc));
        // loginType is copied in before the watchers are attached, so this prefill does not run
        // updateSubmitState and submit stays grey until the next edit.
        if (!TextUtils.isEmpty(loginType)) {
            mEdtphone.setText(loginType);
        }
        // The clear icon shows only while the phone field has text, and the watcher below keeps it
        // in step.
        if (mEdtphone.getText().toString().length() > 0) {
            mIvLoginClear.setVisibility(View.VISIBLE);
        } else
            mIvLoginClear.setVisibility(View.GONE);
        mEdtphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mIvLoginClear.setVisibility(View.VISIBLE);
                } else
                    mIvLoginClear.setVisibility(View.GONE);
                // Re-evaluated on every phone edit so the button follows both fields.
                updateSubmitState();
            }
        });
        mEdtpsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    /**
     * Validates the trimmed inputs before a login request. On any failure it shows a toast and
     * returns false. On success it copies the phone into openId and the password into accessToken.
     * For zone "86", the phone "12345" fails the first check and "13800000000" passes it. For any
     * other zone only isPhoneLengthValid applies. The password is checked only for emptiness here.
     */
    private boolean checkInput() {
        String phone = mEdtphone.getText().toString().trim();
        String password = mEdtpsd.getText().toString().trim();
        // numbers for the +86 zone must have 11 digits starting with 1
        if (("86".equals(countryCode) || "+86".equals(countryCode))
                && (!phone.startsWith("1") || phone.length() != 11)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入正确的手机号码");
            mEdtphone.requestFocus();
            return false;
        }
        if (!TextFormatUtils.isPhoneLengthValid(phone)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入正确的手机号码");
            mEdtphone.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showToastSafe(this, "请输入密码");
            return false;
        }
        // Both fields are written only after every check passes, so a failed attempt leaves their
        // old values.
        openId = phone;
        accessToken = password;
        return true;
    }

    /**
     * Turns submit on only when the phone passes isPhoneLengthValid and the trimmed password has
     * at least six characters. For example "abc12" has five and keeps it grey. The zone rule is
     * left to checkInput.
     */
    private void updateSubmitState() {
        String phoneString = mEdtphone.getText().toString().trim();
        String passwordString = mEdtpsd.getText().toString().trim();
        if (TextFormatUtils.isPhoneLengthValid(phoneString) && passwordString.length() >= 6) {
            mTvSubmit.setClickable(true);
            mTvSubmit.setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
            mTvSubmit.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTvSubmit.setClickable(false);
            mTvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8);
            mTvSubmit.setTextColor(getResources().getColor(R.color.c_cccccc));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 233 with RESULT_OK finishes sign-in through completeLogin. Request 229 needs
        // RESULT_OK and a non-null intent carrying the "country" extra.
        if ((requestCode == 233) && (resultCode == RESULT_OK)) {
            completeLogin();
        } else if (requestCode == 229 && resultCode == RESULT_OK && data != null) {
            CountryModel countryModel =
                    (CountryModel) data.getSerializableExtra("country");
            // countryNumber becomes countryCode and countryImgName becomes phoneNumber, the same
            // pair initView reads from the saved zone.
            countryCode = countryModel.countryNumber;
            phoneNumber = countryModel.countryImgName;
            mTvLoginCountry.setText("" + countryCode);
        }
    }

    /**
     * ButterKnife routes taps on each listed view here, and the switch picks the action by view
     * id.
     */
    @OnClick({com.ixdatia.fitness.R.id.tv_back, com.ixdatia.fitness.R.id.tvfinish, com.ixdatia.fitness.R.id.tvforget,
            com.ixdatia.fitness.R.id.tvSubmit, com.ixdatia.fitness.R.id.tv_weixin, com.ixdatia.fitness.R.id.tv_qq,
            com.ixdatia.fitness.R.id.tv_service, com.ixdatia.fitness.R.id.ll_login_country,
            com.ixdatia.fitness.R.id.iv_login_clear, com.ixdatia.fitness.R.id.tv_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.ixdatia.fitness.R.id.iv_login_clear:
                mEdtphone.setText("");
                mEdtphone.requestFocus();
                break;
            case com.ixdatia.fitness.R.id.tv_policy:
                // Opens the policy page in the in-app web view with no title.
                IntentUtils.openWebViewWithTitle((Activity) this, (String) null, "https://share.service.example/about/2.html", (String) null);
                break;
            case com.ixdatia.fitness.R.id.ll_login_country:
                IntentUtils.openCountry(currentActivity);
                break;
            case com.ixdatia.fitness.R.id.tv_back:
                finish();
                break;
            case com.ixdatia.fitness.R.id.tv_service:
                IntentUtils.openWebViewWithTitle((Activity) this, (String) null, "https://share.service.example/about/1.html", (String) null);
                break;
            // Both third-party logins keep their helper in loginHelper and report back through
            // handler3.
            case com.ixdatia.fitness.R.id.tv_qq:
                loginHelper = new QqLoginShareHelper(this, handler3, "");
                loginHelper.login(true);
                break;
            case com.ixdatia.fitness.R.id.tv_weixin:
                loginHelper = new WeixinShareLogin(this, handler3);
                loginHelper.login(true);
                break;
            // checkInput runs again here because the button's enabled state checks only lengths,
            // not the zone rule.
            case com.ixdatia.fitness.R.id.tvSubmit:
                if (checkInput()) {
                    TaskExecutor.executeTask(new LoginTask(), "");
                }
                break;
            case com.ixdatia.fitness.R.id.tvfinish:
                // The event is counted before the register page opens, and the page is labelled as
                // reached from the sign-in screen.
                StatUtils.countEvent(this, "EVENT_START_REGISTER");
                IntentUtils.openRegister(this, "", "登录页");
                break;
            case com.ixdatia.fitness.R.id.tvforget:
                // The current countryCode is passed on so the recovery page starts in the same
                // zone.
                IntentUtils.openFindPassword(this, countryCode);
                break;
        }
    }

    /**
     * Adds nothing to the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
