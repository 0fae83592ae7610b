/*
 * Base screen for login pages that turns a login outcome into broadcasts, a result code and an
 * account event before closing. onCreate registers a WeChat-result receiver and a self-close
 * receiver, restores the saved country code and phone number, and reads a deep link that may ask
 * for a web page after login. Outcomes arrive on two paths: handler3 gets codes from the
 * third-party helper that a subclass stores in loginHelper, and LoginTask runs the RPC login off
 * the main thread. Both success paths end in completeLogin and a "killself" broadcast. The
 * receivers are unregistered in onDestroy.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.login.BaseLoginHelper;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.components.AccountEvent;
import com.bokecc.dance.models.UploadVideoConditionModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;

public class LoginBaseActivity extends BaseActivity {
    /**
     * Uses the runtime class, so log lines carry the subclass name rather than LoginBaseActivity.
     */
    String tag2 = this.getClass().getSimpleName();
    protected BaseLoginHelper loginHelper;
    /**
     * Default prefix, kept unless loadLoginInfo finds a saved zone.
     */
    protected String countryCode = "+86";
    protected String phoneNumber;
    protected String openId;
    protected String accessToken;
    protected String loginType;
    /**
     * Counts failures whose message contains "密码错误" in LoginTask; it is reset only by
     * loadLoginInfo, so it grows for the life of the activity.
     */
    protected int passwordErrorCount = 0;

    protected WxLoginReceiver wxLoginReceiver; // 微信登录的receiver
    protected KillSelfReceiver killSelfReceiver;

    /**
     * Takes outcome codes from loginHelper: 1 means success, -1 an error with an optional message
     * in obj, and -2 a cancel. Every code is first forwarded to GlobalApplication.LoginHandler
     * when that is set, so another screen sees the same outcome; other codes are only forwarded.
     */
    Handler handler3 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (GlobalApplication.LoginHandler != null) {
                GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
            }
            switch (msg.what) {
                case 1:
                    Log.v(tag2, "finish");
                    ToastUtil.getInstance().showToast3("登录成功", Toast.LENGTH_SHORT, true);
                    Intent i = new Intent("com.bokecc.dance.logoutorlogin");
                    sendBroadcast(i);
                    Intent refreshHomeIntent = new Intent("com.bokecc.dance.refreshhome");
                    sendBroadcast(refreshHomeIntent);
                    Intent jumpHome = new Intent("com.bokecc.dance.login");
                    // login_type "2" marks this handler path; LoginTask sends "1" for the RPC
                    // path.
                    jumpHome.putExtra("login_type","2");
                    sendBroadcast(jumpHome);
                    // completeLogin finishes this page; the "killself" broadcast then also closes
                    // any other open login activity that registered KillSelfReceiver.
                    completeLogin();
                    Intent killIn= new Intent("com.bokecc.dance.killself");
                    sendBroadcast(killIn);
                    finish();
                    break;
                case -1:
                    Log.v(tag2, "error");
                    // An error message from the helper goes in obj and is shown with its toString;
                    // without one the generic failure string is shown.
                    if (null != msg.obj) {
                        try {
                            String tmp = msg.obj.toString();
                            ToastUtil.getInstance().showToast5(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(currentActivity, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2:
                    Log.v(tag2, "cancel");
                    Toast.makeText(currentActivity, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;

    };

    /*H5启动*/
    protected boolean openH5Page = false;
    protected boolean isShugege = false;
    protected String webUrl = "";
    protected String webParams = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: parseLoginScheme sets openH5Page and webUrl, which completeLogin later
        // reads through sendH5PageBroadcast.
        registerLoginReceivers();
        loadLoginInfo();
        parseLoginScheme();
    }

    /**
     * 加载登录基本信息
     */
    protected void loadLoginInfo() {
        try {
            String zone = AppPrefs.getZone(getApplicationContext());
            if (!TextUtils.isEmpty(zone)) {
                // Reads the "code#number" form that handleLoginResult writes. "+86#12345" gives
                // countryCode "+86" and phoneNumber "12345". The -1 limit keeps a trailing empty
                // part, so "+86#" sets phoneNumber to "". A value with no '#' sets only
                // countryCode.
                String[] zones = zone.split("#", -1);
                countryCode = zones[0];
                if (zones.length > 1) {
                    phoneNumber = zones[1];
                }
            }
            // Holds whatever AppPrefs.getMobileNo returns, which is the value LoginTask saves from
            // result.mobile.
            loginType = AppPrefs.getMobileNo(getApplicationContext());
            passwordErrorCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceivers();
        if (handler3 != null) {
            // Drops queued handler3 messages so no toast, broadcast or finish runs after the
            // activity is destroyed.
            handler3.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // finishLoginPage is the overridable close hook; super still runs afterwards.
        finishLoginPage();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void registerLoginReceivers() {
        // 微信登录
        wxLoginReceiver = new WxLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        // Routes the WeChat success broadcast to WxLoginReceiver.
        registerAppReceiver(wxLoginReceiver, intentFilter);
        //关闭Activity
        killSelfReceiver = new KillSelfReceiver();
        IntentFilter filterSelf = new IntentFilter("com.bokecc.dance.killself");
        registerAppReceiver(killSelfReceiver, filterSelf);

    }

    /**
     * On API 33 and later RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     * Earlier versions accept only senders holding the named permission. The null scheduler runs
     * onReceive on the main thread.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 1、微信登录
     */
    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginHelper != null) {
                // Hands the broadcast intent to the current helper with zero request and result
                // codes. It is ignored until a subclass has created loginHelper.
                loginHelper.onActivityResult(0, 0, intent);
            }
        }

    }

    /**
     * 结束Activity
     */
    class KillSelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Double-checks the action even though the filter only admits "killself".
            if ("com.bokecc.dance.killself".equals(action)) {
                AppLogger.debug(tag2, "onReceive: --- -ACTION_KILL_SELF - " + tag2);
                finish();
            }
        }
    }


    /**
     * Runs requestLogin in the background and handles the result on the main thread. The execute
     * params are accepted, but the RPC call is built from the fields openId, accessToken and
     * countryCode, so those must be set before execute.
     */
    class LoginTask extends AsyncTask<String, Void, Account> {
        /**
         * Written by requestLogin on the worker thread and read by handleLoginResult once the task
         * finishes. It decides between the success branch and the error branch.
         */
        Exception exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Account doInBackground(String... params) {
            return requestLogin(params);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(Account account) {
            onLoginCancelled(account);
        }

        @Override
        protected void onPostExecute(Account result) {
            handleLoginResult(result);
        }

        protected void handleLoginResult(Account result) {
            super.onPostExecute(result);
            if (exception == null) {
                // No exception and no account means nothing is shown and the page stays open.
                if (result == null) {
                    return;
                }
                // "3" is the same login-way value passed as the first argument of the RPC login.
                AppPrefs.setLastLoginWay(currentActivity, "3");
                ToastUtil.getInstance().showToastSafe(currentActivity, "登录成功");
                AccountUtils.saveAccount(result);
                AppPrefs.setMobileNo(getApplicationContext(), result.mobile);
                // Written in the "code#number" form that loadLoginInfo splits on the next launch.
                AppPrefs.setZone(getApplicationContext(), countryCode + "#" + phoneNumber);
                //登录成功以后 将上传条件更新至本地
                UploadVideoConditionModel conditionModel = new UploadVideoConditionModel(result.binding_guide, result.binding_guide_tips,result.is_first_upload);
                AppPrefs.setUploadVideoCondition(GlobalApplication.getAppContext(), UploadVideoConditionModel.toJson(conditionModel));

                Intent i = new Intent("com.bokecc.dance.logoutorlogin");
                sendBroadcast(i);
                Intent refreshHomeIntent = new Intent("com.bokecc.dance.refreshhome");
                sendBroadcast(refreshHomeIntent);
                Intent jumpHome = new Intent("com.bokecc.dance.login");
                // "1" marks the RPC path; handler3 sends "2".
                jumpHome.putExtra("login_type", "1");
                sendBroadcast(jumpHome);
                CommonUtils.hideKeyboard(currentActivity);
                completeLogin();
                Intent killIn= new Intent("com.bokecc.dance.killself");
                sendBroadcast(killIn);
            } else {
                // Falls back to R.string.home_select_failed when no message can be taken from the
                // exception.
                String errorMessage = CommonUtils.getErrorMessage(currentActivity, exception, R.string.home_select_failed);
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("密码错误")) {
                    passwordErrorCount++;
                    // With the threshold 3, the first two password failures show a toast. The
                    // third and every later one show the find-password dialog instead.
                    if (passwordErrorCount >= 3) {
                        DialogFactory.createGeneralDialog(
                                LoginBaseActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        // The positive button opens password recovery for the
                                        // current country code; the negative button only records
                                        // the tap.
                                        IntentUtils.openFindPassword(currentActivity, countryCode);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                },
                                "", "忘记密码，是否找回密码？", "忘记密码", "取消");
                    } else {
                        ToastUtil.getInstance().showToastSafe(currentActivity, errorMessage);
                    }
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, errorMessage);
                }
            }

        }

        @SuppressLint("NewApi")
        protected void onLoginCancelled(Account account) {
            super.onCancelled(account);
        }

        protected Account requestLogin(String... params) {
            try {
                // The country code is sent through TextFormatUtils.stripLeadingPlus, and the
                // remaining arguments are fixed values or empty strings.
                return RpcHelper.getInstance(currentActivity).login("3", "login_new", "", openId, accessToken, "",
                        TextFormatUtils.stripLeadingPlus(countryCode), "");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure is recorded for handleLoginResult and the task returns null.
                exception = e;
            }
            return null;
        }
    }

    protected void unregisterLoginReceivers() {
        unregisterReceiver(wxLoginReceiver);
        unregisterReceiver(killSelfReceiver);
    }

    /**
     * The H5 broadcast goes first and the page closes last, after RESULT_OK is set and LoginEvent
     * is posted to the account component.
     */
    protected void completeLogin() {
        sendH5PageBroadcast();
        setResult(RESULT_OK, new Intent());
        AppComponents.getAccount().postEvent(new AccountEvent.LoginEvent());
        finishLoginPage();
    }

    protected void finishLoginPage() {
        // Subclasses may override this to change how the page closes. Both back press and
        // completeLogin call it.
        finish();
    }

    /**
     * Only a launch whose scheme equals R.string.tangdouscheme is read. openH5Page becomes true
     * only for ACTION_VIEW with a non-empty url or shugege=true. For example, VIEW with ?url=x
     * sets webUrl "x" and openH5Page true with isShugege false, so sendH5PageBroadcast later uses
     * the plain "login.h5" action.
     */
    protected void parseLoginScheme() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.getQueryParameter("url");
                String params = uri.getQueryParameter("params");
                isShugege = uri.getBooleanQueryParameter("shugege", false);
                AppLogger.info(tag2, "pareScheme: url--" + url + "--params--" + params + " Shugege " + isShugege);
                if (!TextUtils.isEmpty(url)) {
                    webUrl = url;
                    webParams = params;
                    String action = getIntent().getAction();
                    if (Intent.ACTION_VIEW.equals(action)) {
                        openH5Page = true;
                    }

                }

                if (isShugege && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    openH5Page = true;
                }
            }
        }
    }

    /**
     * Both branches attach the same URL and params extras and differ only in the broadcast action.
     */
    protected void sendH5PageBroadcast() {
        if (openH5Page) {
            Intent toIntent;
            if (isShugege) {
                toIntent = new Intent("com.bokecc.dance.login.h5.shugege");
                toIntent.putExtra("EXTRA_WEBVIEW_URL", webUrl);
                toIntent.putExtra("EXTRA_WEBVIEW_PARAMS", webParams);
                sendBroadcast(toIntent);
            } else {
                toIntent = new Intent("com.bokecc.dance.login.h5");
                toIntent.putExtra("EXTRA_WEBVIEW_URL", webUrl);
                toIntent.putExtra("EXTRA_WEBVIEW_PARAMS", webParams);
                sendBroadcast(toIntent);
            }
        }
    }

}
