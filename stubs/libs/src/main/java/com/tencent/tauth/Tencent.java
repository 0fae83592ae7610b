// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.tencent.connect.auth.QQToken;

/** Signs in through QQ; QQ is not installed, so login ends in onError and the session stays empty. */
public class Tencent {
    private final QQToken token;

    private Tencent(String appId) { token = new QQToken(appId); }

    public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

    public int login(Activity activity, String scope, IUiListener listener) {
        UiError.postNoQq(listener);
        return 0;
    }

    public QQToken getQQToken() { return token; }

    public boolean isSessionValid() { return token.isSessionValid(); }

    public void logout(Context context) {}

    /** Hands a QQ activity result to the pending listener; none is pending, as QQ never opened. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
