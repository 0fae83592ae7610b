/*
 * Shows a WeChat/QQ login dialog. Tapping either option builds a login helper bound to the host
 * activity and starts it. The helper reports back as a Message to LoginHandler, which reads the
 * JSON "result", checks for an openid and calls the LoginListener before dismissing. WeChat
 * results that arrive as a broadcast are caught by LoginReceiver, which is registered in onCreate,
 * unregistered in dismiss, and forwards the intent to whichever helper was started last.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.login.BaseLoginHelper;
import com.bokecc.basic.login.QqLoginShareHelper;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.utils.WeakHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.fitness.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogLoginWXQQ extends Dialog {
    @BindView(R.id.iv_close)
    ImageView mIvClose;

    /**
     * Host activity taken from the constructor's context. The receiver is registered and
     * unregistered on it, and both login helpers are built with it.
     */
    private Activity activity;
    // 第三方登录操作句柄
    private BaseLoginHelper shareHelper;
    // 注册微信广播
    protected LoginReceiver loginReceiver;
    /**
     * The context must be an Activity because it is cast directly; any other Context throws
     * ClassCastException. Touches outside the window do not close the dialog.
     */
    public DialogLoginWXQQ(Context context) {
        super(context, com.bokecc.dance.R.style.NewDialog);
        activity = (Activity) context;
        setCanceledOnTouchOutside(false);
    }

    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.dialog_wx_qq_login);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        loginReceiver = new LoginReceiver();
        IntentFilter intentWxAuthFilter = new IntentFilter(
                "com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        // 注册微信登录广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime must say whether it is exported. This
            // one is not, so only the app's own broadcasts reach it.
            activity.registerReceiver(loginReceiver, intentWxAuthFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 a permission guards the receiver instead, so only senders holding that
            // permission can deliver the action.
            activity.registerReceiver(loginReceiver, intentWxAuthFilter,
                    "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Runs after ButterKnife.bind, so the listener set here replaces the debounced close
        // listener that the binding installed on the same view.
        initCloseButton();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 取消注册的微信广播
        if (loginReceiver != null) {
            // Clearing the field makes a second dismiss skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is no longer registered.
            activity.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private void initCloseButton() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Each login option replaces shareHelper with a fresh helper and starts it. The helper gets
     * loginHandler, so its outcome comes back through handleMessage.
     */
    @OnClick({R.id.iv_close, R.id.tv_weixin, R.id.tv_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_weixin:
                shareHelper = new WeixinShareLogin(activity, loginHandler);
                shareHelper.loginForResult(true);
                break;
            case R.id.tv_qq:
                shareHelper = new QqLoginShareHelper(activity, loginHandler, "");
                shareHelper.loginForResult(true);
                break;
        }
    }

    private LoginHandler loginHandler = new LoginHandler(this);
    private static class LoginHandler extends WeakHandler<DialogLoginWXQQ> {
        public LoginHandler(DialogLoginWXQQ owner) {
            super(owner);
        }

        /**
         * An empty result is ignored and the dialog stays open. A missing openid or unparsable
         * JSON dismisses the dialog and calls onFail. Otherwise msg.what 2 or 3 is passed through
         * as the code, and any other value calls onFail. For example, a result of {"openid":"a"}
         * with what 3 gives onComplete(3, result). The dialog is then dismissed.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.getData().get("result");
            if(TextUtils.isEmpty(result)){
                return;
            }
            String openid = "";
            try {
                openid = new JSONObject(result).optString("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(openid)) {
                get2().dismiss();
                if (get2().loginListener != null) {
                    get2().loginListener.onFail();
                }
                return;
            }
            if (get2().loginListener != null) {
                if (msg.what == 2) {
                    get2().loginListener.onComplete(2, result);
                } else if(msg.what == 3) {
                    get2().loginListener.onComplete(3, result);
                }else {
                    get2().loginListener.onFail();
                }
            }
            get2().dismiss();
        }
    }

    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shareHelper != null) {
                // Runs only after a login option was tapped. The helper receives the broadcast
                // intent as an activity result, with zero for both request and result codes.
                shareHelper.onActivityResult(0, 0, intent);
            }
        }
    }

    public interface LoginListener {
        void onComplete(int code, String data);

        void onFail();
    }
}
