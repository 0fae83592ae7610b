/*
 * Runs a callback after the user is logged in, using this activity as a bridge to the login
 * screen. If already logged in, checkLogin calls onLogin at once. Otherwise it stores the callback
 * in a static field and starts this activity, which starts LoginActivity for a result. When the
 * result comes back, the activity finishes and calls onLogin on success, or onCancel for a
 * SimpleLoginCallback otherwise. Only one callback is held at a time, so a second checkLogin
 * before the result replaces the first.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.dance.activity.LoginActivity;

public class LoginUtil extends Activity {

    public interface LoginCallback {
        void onLogin();
    }

    public static class SimpleLoginCallback implements LoginCallback {
        @Override
        public void onLogin() {
        }

        public void onCancel() {
        }
    }

    public static final int LOGIN_EVENT_PAY_COURSE = 0x1001;
    public static final int LOGIN_EVENT_SEE_COURSE = 0x1002;
    public static final int LOGIN_EVENT_COLLOECT_VIDEO = 0x1003;

    private static LoginCallback callback;
    private int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is the only code accepted back in onActivityResult.
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
    }

    public static void checkLogin(Context context, LoginCallback callback) {
        checkLogin(context, 0x1000, callback);
    }

    public static void checkLogin(Context context, SimpleLoginCallback callback) {
        checkLogin(context, 0x1000, callback);
    }

    /**
     * 检查登录的通用方法
     *
     * @param context
     * @param eventCode LoginUtil中常量
     * @param callback
     */
    @Deprecated
    public static void checkLogin(Context context, int eventCode, LoginCallback callback) {
        if (AccountUtils.isLoggedIn()) {
            callback.onLogin();
        } else {
            // Held statically because the callback must outlive this call until the new activity
            // gets its result.
            LoginUtil.callback = callback;
            context.startActivity(new Intent(context, LoginUtil.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        // Success needs both the matching request code and RESULT_OK; any other result, such as a
        // back press, takes the cancel path.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (callback != null) {
                callback.onLogin();
            }
        } else {
            if (callback instanceof SimpleLoginCallback) {
                ((SimpleLoginCallback) callback).onCancel();
            }
        }
        // Cleared so each callback fires at most once and is not kept after the login flow ends.
        callback = null;
    }

}
