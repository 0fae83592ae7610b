// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Shares to a QQ chat; QQ is not installed, so the listener hears onError. */
public class QQShare {

    public QQShare(Context context, QQToken token) {}

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { UiError.postNoQq(listener); }
}
