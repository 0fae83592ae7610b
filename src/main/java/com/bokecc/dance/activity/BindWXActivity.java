/*
 * Asks the user to link a WeChat account and carries out the link. The bind tap checks that WeChat
 * is installed and starts WeixinShareLogin with wxHandler, and a login broadcast is forwarded by
 * WxLoginReceiver to that helper's onActivityResult. wxHandler reads openid and unionid from a
 * "result" JSON string and maps msg.what 2 or 3 to account type "1" or "2". checkWxBindStatus asks
 * the server whether the id is free, and only success leads to bindWxOrQq, which saves the id on
 * the Account and finishes from a dialog. The receiver stays registered from onCreate to
 * onDestroy.
 */
package com.bokecc.dance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.login.BaseLoginHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.BindPhoneStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWXActivity extends BaseActivity {
    /**
     * Created in registerWxReceiver; unregisterWxReceiver passes this same instance, so it must
     * not be replaced in between.
     */
    WxLoginReceiver wxReceiver;
    @BindView(R.id.iv_bind)
    ImageView mIvBind;
    @BindView(R.id.tvClose)
    ImageView mTvClose;
    @BindView(R.id.tv_skip)
    TextView mTvSkip;
    @BindView(R.id.tv_tips)
    TextView mTvTitle;
    /**
     * Set on each bind tap; the receiver forwards results only once it exists, so a broadcast
     * before any tap is ignored.
     */
    BaseLoginHelper wxApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false); // 设置点击外部是否关闭
        setContentView(R.layout.activity_bind_wx);
        ButterKnife.bind(this);
        // The "title" extra, when present, replaces the tip text.
        if (getIntent().getStringExtra("title") != null)
            mTvTitle.setText(getIntent().getStringExtra("title"));
        initListeners();
        // Registered in onCreate and unregistered in onDestroy through unregisterWxReceiver. The two
        // calls must stay paired.
        registerWxReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWxReceiver();
    }

    private void initListeners() {
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                BindWXActivity.this.finish();
            }
        });
        mIvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Without WeChat installed, nothing is started and wxApi keeps its previous value.
                if (!WeixinShareLogin.isWxAppInstalled(BindWXActivity.this)) {
                    ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请先下载安装微信");
                    return;
                }
                // A new helper on every tap; the receiver always forwards to the latest one.
                wxApi = new WeixinShareLogin(BindWXActivity.this, wxHandler);
                wxApi.loginForResult(true);
            }
        });
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                BindWXActivity.this.finish();
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * 注册微信登录广播接收器
     */
    protected void registerWxReceiver() {
        wxReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        // The receiver flag argument exists from API 33. With RECEIVER_NOT_EXPORTED only this
        // app's broadcasts are delivered; below it the app's own signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter, "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    protected void unregisterWxReceiver() { unregisterReceiver(wxReceiver); }

    class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwarding the broadcast intent with request and result codes of 0 lets the helper
            // treat it like an activity result.
            if(wxApi !=null){
                wxApi.onActivityResult(0,0,intent);
            }
        }
    }

    Handler wxHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages without a non-empty "result" string in their data are ignored.
            Bundle data = msg.getData();
            String result = (String) data.get("result");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            JSONObject jsonObject;
            String openId = "";
            String unionId = "";
            // A parse failure is only logged and leaves openId empty, so the check below stops the
            // flow.
            try {
                jsonObject = new JSONObject(result);
                jsonObject.optString("access_token");
                jsonObject.optString("expires_in");
                openId = jsonObject.optString("openid");
                unionId = jsonObject.optString("unionid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(openId)) {
                return;
            }
            // msg.what 2 is checked as type "1" and 3 as type "2"; any other value is dropped
            // after parsing.
            if (msg.what == 2) {
                checkWxBindStatus("1", openId, unionId);
            } else if (msg.what == 3) {
                checkWxBindStatus("2", openId, unionId);
            }
        };};

    /**
     * Phone, zone, code and smsType go as empty strings, the reverse of the phone bind check. A
     * 10001 failure with a uid opens the conflict page with type "1", no password and request code
     * 247; other failures show the server message.
     */
    private void checkWxBindStatus(final String type, final String openId, final String unionId){
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().checkBindStatus(
                type, "", "", openId, unionId, "", ""), new SimpleResponseCallback() {
            @Override
            public void onFailureWithResponse(String failMessage, int failCode,
                                                 Object obj) {
                BindPhoneStatusResponse response = (BindPhoneStatusResponse) obj;
                if (response != null && !TextUtils.isEmpty(response.getUid()) && failCode == 10001) {
                    IntentUtils.openBindPhoneConflict(currentActivity, response.getUid(), "1", "", 247);
                } else {
                    ToastUtil.getInstance().showToastSafe(BindWXActivity.this, failMessage);
                }
            }

            @Override
            public void onSuccess(Object obj, ResponseCallback.ResponseInfo info) throws Exception {
                bindWxOrQq(type, openId, unionId);
            }

            @Override
            public void onFailure(String failMessage, int failCode) throws Exception {
                ToastUtil.getInstance().showToastSafe(BindWXActivity.this,failMessage);
            }
        });
    }


    /**
     * accountType "1" labels the dialog 微信 and "2" labels it QQ; anything else falls back to 微信.
     */
    private void bindWxOrQq(final String accountType, final String bindCode, String unionId){
        final String accountName;
        if ("1".equals(accountType)) {
            accountName = "微信";
        } else if ("2".equals(accountType)) {
            accountName = "QQ";
        } else {
            accountName = "微信";
        }
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().bindWXOrQQ(accountType, bindCode,unionId),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onFailure(String failMsg,int errCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(BindWXActivity.this,failMsg);
                    }

                    @Override
                    public void onSuccess(Object element, ResponseCallback.ResponseInfo info)
                            throws Exception {
                        Account account = AccountUtils.getAccount();
                        // bindCode is the openId: it goes into qq for type "2" and weixin for type
                        // "1", and any other type saves the account unchanged.
                        if ("2".equals(accountType)) {
                            account.qq = bindCode;
                        } else if ("1".equals(accountType)) {
                            account.weixin = bindCode;
                        }
                        AccountUtils.saveAccount(account);
                        // finish runs only from the dialog's button, so the page stays open until
                        // the message is acknowledged.
                        DialogFactory.createGeneral2Dialog(BindWXActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                                        finish();
                                    }
                                }, null, "", "恭喜，您的" + accountName + "号已经绑定成功，以后可以使用" + accountName + "号登录帐号哦",
                                "知道了", null);
                    }
                });
    }
}
