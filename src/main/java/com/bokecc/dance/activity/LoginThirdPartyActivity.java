/*
 * Prompts the user to log in again with the third-party service they used last. onCreate reads
 * EXTRA_LOGIN_TYPE ("1" for WeChat, "2" for QQ) and sets the icon and hint to match. Tapping the
 * icon creates the matching helper in the inherited loginHelper, reporting to the inherited
 * handler3. The close view finishes the page, and the login-type text opens phone login.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.login.QqLoginShareHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoginThirdPartyActivity extends LoginBaseActivity  {

    @BindView(R.id.tvClose)
    ImageView mTvClose;
    @BindView(R.id.tv_login_type)
    TextView mTvLoginType;
    @BindView(R.id.iv_third_icon)
    ImageView mIvThirdIcon;
    @BindView(com.ixdatia.fitness.R.id.tv_tips)
    TextView mTvTips;

    private String loginType2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class registers receivers and reads saved login info and the deep link before
        // this layout is built.
        super.onCreate(savedInstanceState);

        // Taps outside the window do not close the prompt.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_login_thirdparty);
        // Must follow setContentView so the bound views exist in the layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The value is cast to String, and it selects both the layout text and the click action
        // below.
        loginType2 = (String) extras.get("EXTRA_LOGIN_TYPE");

        initView();
        initListeners();
    }


    public void initView(){
        // Any other value leaves the layout's default icon and text.
        if ("2".equals(loginType2)){  // QQ
            mIvThirdIcon.setImageResource(R.drawable.icon_login_qq1);
            mTvTips.setText("你上次的登录方式为QQ登录");
        }else if ("1".equals(loginType2)){ // 微信
            mIvThirdIcon.setImageResource(R.drawable.icon_login_wx1);
            mTvTips.setText("你上次的登录方式为微信登录");
        }
    }

    private void initListeners() {
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        mIvThirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                switch (loginType2){
                    case "1":   // 微信
                        // Storing the helper in the inherited field lets WxLoginReceiver forward
                        // the WeChat result to it. The outcome arrives on handler3. Types other
                        // than "1" and "2" make the tap do nothing.
                        loginHelper = new WeixinShareLogin(LoginThirdPartyActivity.this, handler3);
                        loginHelper.login(true);

                        break;
                    case "2":   // QQ
                        loginHelper = new QqLoginShareHelper(LoginThirdPartyActivity.this, handler3, "");
                        loginHelper.login(true);
                        break;
                }
            }
        });
        mTvLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Phone login opens on top of this prompt without closing it.
                IntentUtils.showPhoneLogin(LoginThirdPartyActivity.this);
            }
        });
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
