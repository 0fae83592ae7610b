/*
 * Shows and edits the signed-in user's account links: the bound phone number and whether WeChat
 * and QQ logins are bound. On each onResume, showBindState reloads the phone, zone, QQ and WeChat
 * values from AccountUtils into fields and redraws the rows and checkboxes. Checking a box starts
 * a third-party login whose result reaches loginHandler, which calls checkBindStatus2 and then
 * bindWxOrQq. Unchecking runs unbindAccount after a confirm dialog. Type "1" means WeChat and "2"
 * means QQ throughout, and setBindCheckState lets code move a checkbox without starting these
 * flows.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.login.BaseLoginHelper;
import com.bokecc.basic.login.QqLoginShareHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventClashAccount;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.BindPhoneStatusResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView mTvFinish;
    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(com.ixdatia.fitness.R.id.layout_bind_phone)
    RelativeLayout mLayoutBindPhone;
    @BindView(com.ixdatia.fitness.R.id.tvPhone)
    TextView mTvPhone;
    @BindView(R.id.layout_change_bind_phone)
    LinearLayout mLayoutChangeBindPhone;
    @BindView(R.id.layout_change_psw)
    RelativeLayout mLayoutChangePsw;
    @BindView(R.id.layout_phone)
    LinearLayout mLayoutPhone;
    @BindView(R.id.cb_bind_weixin)
    CheckBox mCbBindWeixin;
    @BindView(R.id.cb_bind_qq)
    CheckBox mCbBindQq;
    @BindView(R.id.tv_permission)
    TextView tvPermission;
    @BindView(R.id.tv_permission_title)
    TextView tvPermissionTitle;
    @BindView(R.id.layout_permission)
    RelativeLayout layoutPermission;

    /**
     * Defaults to +86 and is overwritten from the stored zone in showBindState; it is passed along
     * when the password screen opens.
     */
    String countryCode = "+86";
    /**
     * Cached copies of the stored phone and third-party ids, refreshed by showBindState and by a
     * successful bind; an empty value means not bound.
     */
    String boundPhone;
    String qqOpenId;
    String weixinOpenId;
    /**
     * Login helper of the bind in progress; WxLoginReceiver forwards the WeChat result to it, and
     * it stays null until a box is first checked by the user.
     */
    BaseLoginHelper loginHelper;
    WxLoginReceiver wxReceiver;
    /**
     * Read once in initBindListeners; the permission row shows only when the stored value is
     * non-empty and not "0".
     */
    private String permissionText;
    boolean hasPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        initBindListeners();
        registerWxReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBindState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus register in initBindListeners. The receiver registered in
        // onCreate is released by unregisterWxReceiver.
        EventBus.getDefault().unregister(this);
        unregisterWxReceiver();
    }

    @OnClick({com.ixdatia.fitness.R.id.tv_back, R.id.layout_change_bind_phone, R.id.layout_change_psw, R.id.layout_remove_count, com.ixdatia.fitness.R.id.layout_bind_phone, R.id.layout_permission})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.ixdatia.fitness.R.id.layout_bind_phone:
                IntentUtils.openBindPhoneMerge(this, false, 0, true);
                break;
            case R.id.layout_change_bind_phone:
                // A confirm dialog appears only when a phone is bound; with no phone, the tap does
                // nothing.
                if (!TextUtils.isEmpty(boundPhone)) {
                    DialogFactory.createGeneral2Dialog(this, (d, w) -> {
                        IntentUtils.openBindPhoneMerge(AccountActivity.this, true, 0, true);
                    }, null, "", "你已经绑定手机号，是否要修改绑定的手机号？", "修改绑定", "取消");
                }
                break;
            case R.id.layout_change_psw:
                // The dialog text shows the masked phone, while the confirm action passes the raw
                // phone and current country code to the new-password screen.
                DialogFactory.createGeneral2DialogFull(this, (d, w) -> {
                    IntentUtils.openSetNew(AccountActivity.this, boundPhone, countryCode, getResources().getString(R.string.account_and_security));
                }, null, "", "是否向手机号" + TextFormatUtils.maskPhoneNumber(boundPhone) + "发送短信验证码", "", "确认", "取消", true, true);
                break;
            case com.ixdatia.fitness.R.id.tv_back:
                finish();
                break;
            case R.id.layout_permission:
                AppUtils2.openPermissionSetting(this);
                break;
            case R.id.layout_remove_count:
                IntentUtils.openRemoveCount(this);
                break;

        }
    }

    /**
     * Reads every account value fresh from AccountUtils instead of trusting the cached fields,
     * then shows either the phone row or the bind prompt, depending on whether a phone exists.
     */
    private void showBindState() {
        mTvFinish.setVisibility(View.INVISIBLE);
        mTitle.setText(getResources().getString(R.string.account_and_security));
        boundPhone = AccountUtils.getMobile();
        // An empty stored zone falls back to the default: zone "" gives +86, and zone "+852" is
        // kept as is.
        countryCode = TextUtils.isEmpty(AccountUtils.getZone()) ? "+86" : AccountUtils.getZone();
        qqOpenId = AccountUtils.getQq();
        weixinOpenId = AccountUtils.getWeixin();
        if (!TextUtils.isEmpty(boundPhone)) {
            mLayoutPhone.setVisibility(View.VISIBLE);
            mLayoutBindPhone.setVisibility(View.GONE);
            mTvPhone.setText(TextFormatUtils.maskPhoneNumber(boundPhone));
        } else {
            mLayoutPhone.setVisibility(View.GONE);
            mLayoutBindPhone.setVisibility(View.VISIBLE);
        }
        // Boxes are set through setBindCheckState so that redrawing does not start a login or an
        // unbind.
        if (!TextUtils.isEmpty(qqOpenId)) {
            setBindCheckState("2", true);
        } else {
            setBindCheckState("2", false);
        }
        if (!TextUtils.isEmpty(weixinOpenId)) {
            setBindCheckState("1", true);
        } else {
            setBindCheckState("1", false);
        }
        // hasPermission is only set in initBindListeners, so this row keeps its creation-time
        // state for the life of the activity.
        if (hasPermission) {
            tvPermissionTitle.setVisibility(View.VISIBLE);
            layoutPermission.setVisibility(View.VISIBLE);
            tvPermission.setText(permissionText);
        } else {
            tvPermissionTitle.setVisibility(View.GONE);
            layoutPermission.setVisibility(View.GONE);
        }

    }

    /**
     * Besides the checkbox listeners, computes the permission flag and registers for EventBus,
     * which onDestroy undoes.
     */
    private void initBindListeners() {
        permissionText = AppPrefs.getSkipPower(this);
        // For example, a stored value of "0" or "" hides the permission row, and any other value
        // shows it with that text.
        hasPermission = !TextUtils.isEmpty(permissionText) && !TextUtils.equals("0", permissionText);
        EventBus.getDefault().register(this);
        mCbBindWeixin.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isWxAppInstalled = WeixinShareLogin.isWxAppInstalled(AccountActivity
                        .this);
                // The install check runs before the listener flag is tested, so it also applies
                // when setBindCheckState checks the box; with no app installed, the box ends
                // unchecked.
                if (isChecked && !isWxAppInstalled) {
                    ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请先下载安装微信");
                    setBindCheckState("1", false);
                    return;
                }
                // Only user taps get here with the flag set: checking starts a WeChat login given
                // loginHandler, and unchecking asks to unbind.
                if (weixinListenerEnabled) {
                    if (isChecked) {
                        // Kept in loginHelper so WxLoginReceiver can hand the WeChat result to
                        // this same instance.
                        loginHelper = new WeixinShareLogin(AccountActivity.this, loginHandler);
                        loginHelper.loginForResult(true);
                    } else {
                        unbindAccount("1");
                    }
                }
            }
        });
        mCbBindQq.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as WeChat with type "2"; the QQ helper is also given loginHandler.
                boolean isQQInstalled = QqLoginShareHelper.isQQInstalled(GlobalApplication.getAppContext());
                if (isChecked && !isQQInstalled) {
                    ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ");
                    setBindCheckState("2", false);
                    return;
                }
                if (qqListenerEnabled) {
                    if (isChecked) {
                        loginHelper = new QqLoginShareHelper(AccountActivity.this, loginHandler, "");
                        loginHelper.loginForResult(true);
                    } else {
                        unbindAccount("2");
                    }
                }
            }
        });

    }

    /**
     * The user has already unchecked the box when this runs, so every path that does not unbind
     * puts the check back: cancelling the dialog and a failed request both re-check it silently.
     * Only a successful request clears the stored id; type "2", for example, empties account.qq
     * and saves it.
     */
    private void unbindAccount(final String type) {
        // Any type other than "2" is labelled WeChat in the dialog text.
        String bindWay = "微信";
        if ("1".equals(type)) {
            bindWay = "微信";
        } else if ("2".equals(type)) {
            bindWay = "QQ";
        }
        final String finalBindWay = bindWay;
        DialogFactory.createGeneral2DialogWithTwoButtons(this, (dialog, which) -> {
            ApiRequestHelper.getInstance().requestWithCallback(AccountActivity.this,
                    ApiRequestHelper.getBasicService2().relieveBind(type),
                    new SimpleResponseCallback<Object>() {
                        @Override
                        public void onFailure(String resultMsg, int resultCode) throws Exception {
                            ToastUtil.getInstance().showToast5(resultMsg);
                            setBindCheckState(type, true);
                        }

                        @Override
                        public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            ToastUtil.getInstance().showToast5("解绑成功");
                            Account account = AccountUtils.getAccount();
                            if ("2".equals(type)) {
                                account.qq = "";
                            } else if ("1".equals(type)) {
                                account.weixin = "";
                            }
                            // Persisting the cleared id keeps showBindState from re-checking the
                            // box on the next resume.
                            AccountUtils.saveAccount(account);
                        }
                    });
        }, (dialog, which) -> {
            setBindCheckState(type, true);
        }, "", "是否确认解绑该" + finalBindWay, "解绑后不能再用该方式登录", "确认", "取消");
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from this app
     * reach it. Older versions register it behind the app's own signature permission, which
     * does the same.
     */
    protected void registerWxReceiver() {
        // Kept in a field so unregisterWxReceiver removes the same instance.
        wxReceiver = new WxLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, intentFilter, "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Relies on registerWxReceiver having run in onCreate, since unregistering a receiver that was
     * never registered throws.
     */
    protected void unregisterWxReceiver() {
        unregisterReceiver(wxReceiver);
    }

    /**
     * Asks the server whether this third-party account can be bound; only onSuccess goes on to
     * bindWxOrQq, so no bind request is made before this check passes.
     */
    private void checkBindStatus2(final String type, final String accessToken, final String openId) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().checkBindStatus(type, "", "", accessToken, openId, "", ""),
                new SimpleResponseCallback<BindPhoneStatusResponse>() {

                    @Override
                    public void onFailureWithResponse(String resultMsg, int resultCode, BindPhoneStatusResponse response) {
                        // Result code 10001 together with a non-empty uid is handled as a
                        // conflict: the conflict screen opens with that uid and 247, and the box
                        // is left checked. Any other failure shows the message and unchecks the
                        // box silently.
                        if (response != null && !TextUtils.isEmpty(response.getUid()) && resultCode == 10001) {
                            String accountType;
                            // Type "1" stays "1"; any other type is sent as "2".
                            if ("1".equals(type)) {
                                accountType = "1";
                            } else {
                                accountType = "2";
                            }
                            IntentUtils.openBindPhoneConflict(currentActivity, response.getUid(), accountType, "", 247);
                        } else {
                            ToastUtil.getInstance().showToastSafe(AccountActivity.this, resultMsg);
                            setBindCheckState(type, false);
                        }
                    }

                    @Override
                    public void onSuccess(BindPhoneStatusResponse response, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        bindWxOrQq(type, accessToken, openId);
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) throws Exception {
                        // This path only shows the message and leaves the checkbox as it is.
                        ToastUtil.getInstance().showToastSafe(AccountActivity.this, resultMsg);
                    }
                });
    }

    /**
     * Runs after the status check passed. On success the id is saved to the account, the box is
     * checked and the screen is redrawn, then a dialog names the bound app.
     */
    private void bindWxOrQq(final String type, final String accessToken, final String openId) {
        String bindWay = "微信";
        if ("1".equals(type)) {
            bindWay = "微信";
        } else if ("2".equals(type)) {
            bindWay = "QQ";
        }
        final String finalBindWay = bindWay;
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().bindWXOrQQ(type, accessToken, openId),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        Account account = AccountUtils.getAccount();
                        if ("2".equals(type)) {
                            // The value saved is the accessToken argument, which loginHandler
                            // fills with the login's openid.
                            qqOpenId = account.qq = accessToken;
                        } else if ("1".equals(type)) {
                            account.weixin = accessToken;
                            weixinOpenId = accessToken;
                        }
                        AccountUtils.saveAccount(account);
                        setBindCheckState(type, true);
                        // showBindState re-reads the saved account, so the save above must come
                        // first, or the box would be unchecked again.
                        showBindState();

                        DialogFactory.createGeneral2Dialog(AccountActivity.this, (d, w) -> {
                        }, null, "", "恭喜，您的" + finalBindWay + "号已经绑定成功，以后可以使用" + finalBindWay + "号登录帐号哦", "知道了", null);

                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(AccountActivity.this, resultMsg);
                        // Undoes the user's check silently so the box matches the unbound state.
                        setBindCheckState(type, false);
                    }
                });
    }

    /**
     * True except while setBindCheckState runs; the listeners bind or unbind only while their flag
     * is true.
     */
    private boolean weixinListenerEnabled = true;
    private boolean qqListenerEnabled = true;

    // Changes the checkbox without running its bind/unbind listener
    private void setBindCheckState(String type, boolean isCheck) {
        if ("1".equals(type)) {
            weixinListenerEnabled = false;
            mCbBindWeixin.setChecked(isCheck);
            weixinListenerEnabled = true;
        } else if ("2".equals(type)) {
            qqListenerEnabled = false;
            mCbBindQq.setChecked(isCheck);
            qqListenerEnabled = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK refreshes here; onResume refreshes again after any
        // return.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            showBindState();
        }
    }

    /**
     * Receives a login result as a JSON string under "result" in the message data. An empty
     * result, bad JSON or a missing openid ends here with no request, leaving the box checked. For
     * example, what 2 with result {"openid":"a","unionid":"b"} calls checkBindStatus2("1", "a",
     * "b").
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle mbundle = msg.getData();
            String result = (String) mbundle.get("result");
            String access_Token = "";
            String openid = "";
            JSONObject jsonObject;
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                jsonObject = new JSONObject(result);
                access_Token = jsonObject.optString("access_token");
                String expires_in = jsonObject.optString("expires_in");
                openid = jsonObject.optString("openid");
                String unionid = jsonObject.optString("unionid");
                if (TextUtils.isEmpty(openid)) {
                    return;
                }
                // what 2 carries the WeChat login result, what 3 the QQ one
                if (msg.what == 2) {
                    checkBindStatus2("1", openid, unionid);
                } else if (msg.what == 3) {
                    checkBindStatus2("2", openid, unionid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Subscribe
    public void onClashBind(EventClashAccount clashAccount) {
        finish();
    }

    /**
     * Forwards the WeChat-success broadcast to the helper of the bind in progress, with request
     * and result codes 0; broadcasts that arrive before any bind has started are ignored.
     */
    class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginHelper != null) {
                loginHelper.onActivityResult(0, 0, intent);
            }
        }
    }

}
