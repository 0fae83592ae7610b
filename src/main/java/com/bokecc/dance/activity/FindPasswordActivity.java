/*
 * Lets a user who forgot a password enter a phone number, validates it, asks the server whether it
 * is registered, and if so opens the set-new-password screen and closes. The country code in zone
 * comes from the launching intent or from the country picker's result in onActivityResult, and is
 * shown in countryText. A tap on next runs checkPhone, which stores the trimmed number in phone,
 * and then checkRegistered. openSetNewPassword passes that stored phone and zone on, so the
 * validation must run before it.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;
import com.ixdatia.datasdk.model.RegModel;

public class FindPasswordActivity extends BaseActivity implements Handler.Callback {

    private ImageView backIcon;
    private TextView backText;
    private TextView titleText;
    private ImageView finishIcon;
    private EditText phoneEdit;
    private ImageView clearButton;
    private TextView nextButton;
    /**
     * Country code, with or without a leading "+"; stays null if neither the intent nor the picker
     * sets it.
     */
    private String zone;
    private LinearLayout countryLayout;
    private TextView countryText;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        zone = getIntent().getStringExtra("zone");

        initTitleBar();

        initView();
    }

    public void initView() {
        countryText = (TextView) findViewById(R.id.tv_find_country);
        if (!TextUtils.isEmpty(zone)) {
            countryText.setText(zone);
        }
        countryLayout = (LinearLayout) findViewById(R.id.ll_find_country);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen country is read back in onActivityResult when request code 229
                // returns OK.
                IntentUtils.openCountry(FindPasswordActivity.this.currentActivity);
            }
        });
        phoneEdit = (EditText) findViewById(com.ixdatia.fitness.R.id.edtphone);
        clearButton = (ImageView) findViewById(R.id.iv_clear_input);
        nextButton = (TextView) findViewById(R.id.tvnext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = checkPhone();
                if (result) {
                    checkRegistered();
                }
            }
        });
        // Prefills the last saved mobile number with the cursor at its end and shows the clear
        // button.
        String mobileNo = AppPrefs.getMobileNo(getApplicationContext());
        if (!TextUtils.isEmpty(mobileNo)) {
            clearButton.setVisibility(View.VISIBLE);
            phoneEdit.setText(mobileNo);
            phoneEdit.setSelection(mobileNo.length());
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows whether there is text; INVISIBLE keeps its space in the
                // layout.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
    }

    private void checkRegistered() {
        // Rereads the field rather than using phone; the zone is sent with its leading plus
        // stripped.
        String usreid = phoneEdit.getText().toString().trim();
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().isreg(usreid,
                        TextFormatUtils.stripLeadingPlus(zone)),
                new SimpleResponseCallback<RegModel>() {

                    @Override
                    public void onSuccess(RegModel data, ResponseCallback.ResponseInfo info) throws Exception {
                        // isreg "1" means registered; any other value shows a not-registered toast
                        // and stays on this page.
                        if ("1".equals(data.getIsreg())) {
                            openSetNewPassword();
                        } else {
                            ToastUtil.getInstance().showLongToast("该手机号未注册");
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int baseCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(FindPasswordActivity.this, errorMessage);
                    }
                });
    }

    private void openSetNewPassword() {
        // Disabled before leaving so another tap cannot open the next screen twice.
        nextButton.setEnabled(false);
        IntentUtils.openSetNew(FindPasswordActivity.this, phone, zone, "");
        finish();
    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        finishIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);
        titleText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvtitle);

        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        finishIcon.setVisibility(View.GONE);
        titleText.setText("忘记密码");
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is handled here; returning false leaves every message unhandled by this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private boolean checkPhone() {
        phone = phoneEdit.getText().toString().trim();
        // For zone 86, written with or without "+", the number must be 11 characters starting with
        // 1, so a 10-character number fails here. Every zone then goes through the general length
        // check.
        if (("86".equals(zone) || "+86".equals(zone)) && !(phone.startsWith("1") && phone.length() == 11)) {
            ToastUtil.getInstance().showToastSafe(currentActivity, "请输入正确的手机号码");
            phoneEdit.requestFocus();
            return false;
        }
        if (!TextFormatUtils.isPhoneLengthValid(phone)) {
            ToastUtil.getInstance().showToastSafe(currentActivity, "请输入正确的手机号码");
            phoneEdit.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePage();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 229 that carries data updates the zone, read from the
        // CountryModel in the "country" extra.
        if (requestCode == 229 && resultCode == RESULT_OK) {
            if (data != null) {
                CountryModel countryModel = (CountryModel) data.getSerializableExtra("country");
                zone = countryModel.countryNumber;
                countryText.setText("" + zone);
            }
        }
    }
}
