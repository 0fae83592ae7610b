/*
 * Fetches a login token for the Youzan SDK from the app's server and hands it to the SDK.
 * loginYouzan sends the request through the given activity. On success, the returned access token
 * and cookie key and value are copied into a YouzanToken and passed to YouzanSDK.sync with the
 * application context. The failure callback does nothing.
 */
package com.bokecc.basic.utils;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.YouzanModel;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

public class YouzanLoginHelper {

    public static void loginYouzan(BaseActivity activity) {
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2().loginYouzanToken(), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleYouzanModel((YouzanModel) o, responseInfo);
            }

            @Override
            public void onFailure(String errorMsg, int errorNo) throws Exception {

            }

            public void handleYouzanModel(YouzanModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                syncYouzanToken(model);
            }
        });
    }

    /**
     * Expects a non-null model, because its fields are read directly.
     */
    private static void syncYouzanToken(YouzanModel model) {
        final YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(model.access_token);
        youzanToken.setCookieKey(model.cookie_key);
        youzanToken.setCookieValue(model.cookie_value);
        // The application context, not the activity, is handed to the SDK.
        YouzanSDK.sync(GlobalApplication.getAppContext(), youzanToken);
    }
}
