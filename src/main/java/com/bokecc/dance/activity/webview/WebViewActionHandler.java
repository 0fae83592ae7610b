/*
 * Carries out page-script actions for a web view host. doAction dispatches on the action code: it
 * shows a toast, reports the network type, or opens a QQ/WeChat login dialog. It then replaces
 * callBack.data with JSON text and reports through the H5ActionCallBack. The login path answers
 * later from the dialog listener, so its callback fires after doAction returns. onDestroy
 * dismisses the dialog and clears the inherited mContext. setCookie is a separate helper that
 * clears all cookies and stores one for a URL.
 */
package com.bokecc.dance.activity.webview;

import android.content.Context;
import android.os.Build;

import com.bokecc.basic.dialog.DialogLoginWXQQ;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description h5 主动调用webview的具体事件
 */

public class WebViewActionHandler extends BaseActionHandler {

    /**
     * Held so onDestroy can dismiss it; each third-party login request replaces it with a new
     * dialog.
     */
    private DialogLoginWXQQ mDialogLoginWXQQ;

    public WebViewActionHandler(Context context) {
        super(context);
    }

    @Override
    public void doAction(WebCallBack callBack, final H5ActionCallBack actionCallBack) {
        try {
            // A missing payload returns without calling onSuccess or onFail, so the page gets no
            // answer for this callback.
            if (null == callBack.data) {
                return;
            }
            // data must be the LinkedTreeMap produced by WebCallBack.fromJsonToCommon; any other
            // type throws ClassCastException, which ends in onFail.
            LinkedTreeMap data = (LinkedTreeMap) callBack.data;
            // 临时存放数据
            JsonObject json = new JsonObject();
            switch (callBack.action) {
                // Returns instead of breaking, because the reply comes from the login dialog
                // listener rather than from the end of this method.
                case WebViewData.DataAction.DATA_ACTION_THIRD_LOGIN:
                    loginThird(callBack,actionCallBack);
                    return;
                case WebViewData.DataAction.DATA_ACTION_SHOW_TIPS:
                    // 显示信息
                    showTips((String) data.get("text"), ((Double) data.get("duration")).intValue());
                    break;
                case WebViewData.DataAction.DATA_ACTION_NET_STATUS:
                    // 网络状态
                    json.addProperty("data", getNetworkStatus());
                    break;
                // Unknown actions are still answered with success and an empty object, as is the
                // tips action.
                default:
                    break;

            }
            // data becomes the JSON text of json, e.g. {"data":1} on Wi-Fi, or {} when nothing was
            // added.
            callBack.data = JsonHelper.getInstance().toJson(json);
            actionCallBack.onSuccess(callBack);
        } catch (Exception e) {
            e.printStackTrace();
            actionCallBack.onFail(callBack);
        }
    }

    /**
     * 登录qq/微信
     */
    private void loginThird(final WebCallBack srcCallBack,final BaseActionHandler.H5ActionCallBack actionCallBack) {
        // A fresh dialog is created for every call; the field then refers only to the newest one.
        mDialogLoginWXQQ = new DialogLoginWXQQ(mContext);
        mDialogLoginWXQQ.setLoginListener(new DialogLoginWXQQ.LoginListener() {
            @Override
            public void onComplete(int type,String initResultJson) {
                try {
                    JSONObject result = new JSONObject(initResultJson);
                    String access_token = result.optString("access_token");
                    String openid = result.optString("openid");
                    String appid = result.optString("unionid");
                    // Type 2 means WeChat and any other value means QQ. The same values are
                    // written under both plain and third_ prefixed keys, and appid takes the
                    // result's unionid.
                    String third_logintype = type == 2 ? "wx" : "qq";
                    JsonObject json = new JsonObject();
                    json.addProperty("access_token", access_token);
                    json.addProperty("appid", appid);
                    json.addProperty("openid", openid);
                    json.addProperty("logintype","wx".equals(third_logintype) ? "wx" : "qq");
                    json.addProperty("third_access_token", access_token);
                    json.addProperty("third_appid", appid);
                    json.addProperty("third_openid", openid);
                    json.addProperty("third_logintype", "wx".equals(third_logintype) ? "wx" : "qq");
                    srcCallBack.data = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                actionCallBack.onSuccess(srcCallBack);
            }

            @Override
            public void onFail() {
                actionCallBack.onFail(srcCallBack);
            }
        });
        mDialogLoginWXQQ.show();
    }

    private void showTips(String text, int duration) {
        ToastUtil.getInstance().showToast4(text,duration);
    }

    /**
     * Maps the network type text to a code: WIFI gives 1, 2G 2, 3G 3 and 4G 4. Any other text, a
     * null type, or an exception gives -1.
     */
    private int getNetworkStatus() {
        try {
            String type = NetWorkHelper.getNetworkType(GlobalApplication.getAppContext());
            switch (type) {
                case "WIFI":
                    return 1;
                case "2G":
                    return 2;
                case "3G":
                    return 3;
                case "4G":
                    return 4;
                default:
                    return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Dismisses only a dialog that is still showing; after this the handler holds no context.
        if (null != mDialogLoginWXQQ && mDialogLoginWXQQ.isShowing()) {
            mDialogLoginWXQQ.dismiss();
        }
        mContext = null;
    }

    /**
     * Removes session and persistent cookies first and then stores cookie for url, so after the
     * call this one cookie is what the store holds.
     */
    public void setCookie(String url, String cookie) {
        // Creates the sync manager before CookieManager is used; on the pre-Lollipop path its
        // sync() persists the change.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // From Lollipop on, flush() writes cookies to storage; older versions use the older remove
        // calls and CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url,cookie);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url,cookie);
            CookieSyncManager.getInstance().sync();
        }
    }
}
