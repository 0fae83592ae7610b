// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Reads the signed-in user's profile; with no session it answers onError. */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {}

    public void getUserInfo(IUiListener listener) { UiError.postNoQq(listener); }
}
