/*
 * Wraps the WeChat open SDK for OAuth login, for sharing text, image, webpage and mini-program
 * messages, and for launching mini-programs or subscribe-message prompts. The static share methods
 * use the shared static wxApi, which initWxApi creates on demand, and each one shows a toast
 * instead of sending when WeChat is not installed. Login starts with login or loginForResult
 * sending an auth request. The code then arrives through onActivityResult, and startAuthFlow
 * exchanges it for a token on a worker thread. The result is either handed back raw or parsed into
 * account, enriched with profile data, and submitted through AccountLoginTask.
 */
package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.UrlParamsBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.WXSubscribeMessage;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.Account;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileOutputStream;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the fields declared here, it relies on returnResultOnly, loadingDialog, handler, account
 * and loginType from BaseLoginHelper, which tie the login steps together across threads.
 */
public class WeixinShareLogin extends BaseLoginHelper {
    private static final String TAG = "g";
    private static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Static and shared by every instance and by the static share methods; it stays null until
     * initWxApi succeeds.
     */
    public static IWXAPI wxApi;
    private Activity activity;
    private Context appContext;
    /**
     * Set by startAuthFlow just before accessTokenRunnable starts, which reads it as the code
     * parameter.
     */
    public String authCode;

    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    /**
     * Runs on a thread started by startAuthFlow and exchanges authCode for an access token with a
     * blocking GET (15 s and 30 s timeouts passed to RpcHelper).
     */
    Runnable accessTokenRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                UrlParamsBuilder params = new UrlParamsBuilder();
                params.addParam("appid", activity.getResources().getString(R.string.WEIXIN_APP_ID));
                params.addParam("secret", activity.getResources().getString(R.string.WEIXIN_APP_SECRET));
                params.addParam("grant_type", "authorization_code");
                params.addParam("code", authCode);
                String response = RpcHelper.getInstance(activity).sendRequest(accessTokenUrl, params, "GET",
                        15 * 1000, 30 * 1000);

                Message msg = new Message();
                Bundle bundle = new Bundle();
                // In result-only mode (set by loginForResult) the raw response goes back through
                // sendMessage with what = 2 under key "result", and no account is built; otherwise
                // it goes to accessTokenHandler under key "weixin".
                if (returnResultOnly) {
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 2;
                    sendMessage(msg);

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } else {
                    bundle.putString("weixin", response);
                    msg.setData(bundle);
                    accessTokenHandler.sendMessage(msg);
                }

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                onAccessTokenFailed();
            } catch (RpcException e) {
                e.printStackTrace();
                onAccessTokenFailed();
            }
        }
    };

    private void onAccessTokenFailed() {
        sendCode(-1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        });
    }

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * this object, and parsing runs there rather than on the worker thread.
     */
    Handler accessTokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String body = (String) bundle.get("weixin");
            // An empty body or a reply lacking access_token or openid ends the flow quietly,
            // without sendCode or dismissing the dialog.
            if (TextUtils.isEmpty(body))
                return;
            try {
                JSONObject json = new JSONObject(body);
                String token = json.optString("access_token");
                String expires = json.optString("expires_in");
                String openid = json.optString("openid");
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
                    return;
                }
                Date expireDate = new Date();
                // expires_in is in seconds; for example "7200" gives now + 7,200,000 ms, so the
                // stored expiry is two hours ahead.
                expireDate.setTime(System.currentTimeMillis()
                        + Long.parseLong(expires) * 1000);
                // token, type, expireTime, openid
                account = new Account();
                account.token = token;
                account.type = "1";
                account.expireTime = TimeUtils.formatDateTime(expireDate);
                account.openid = openid;
                // Records "1" as the last login way, matching account.type and the loginType set
                // in submitLogin.
                AppPrefs.setLastLoginWay(activity, "1");
                // The profile fetch is chained here because it needs the token and openid just
                // stored on account.
                new Thread(userInfoRunnable).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?";
    /**
     * Fetches nickname, avatar and unionid for the stored token; on a network failure it still
     * submits the login with the token-only account.
     */
    Runnable userInfoRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                UrlParamsBuilder params = new UrlParamsBuilder();
                params.addParam("access_token", account.token);
                params.addParam("openid", account.openid);
                String response = RpcHelper.getInstance(activity).sendRequest(userInfoUrl, params, "GET",
                        15 * 1000, 30 * 1000);

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("weixin_userinfo", response);
                msg.setData(bundle);
                userInfoHandler.sendMessage(msg);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                submitLogin();
            } catch (RpcException e) {
                e.printStackTrace();
                submitLogin();
            }
        }
    };

    Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String body = (String) bundle.get("weixin_userinfo");
            if (TextUtils.isEmpty(body))
                return;
            try {
                JSONObject json = new JSONObject(body);
                String name = json.optString("nickname");
                String avatar = json.optString("headimgurl");
                String unionid = json.optString("unionid");
                account.name = name;
                account.avatar = avatar;
                account.unionid = unionid;
                submitLogin();
            } catch (JSONException e) {
                e.printStackTrace();
                submitLogin();
            }
        }

    };

    /**
     * Keeps the activity for resources, dialogs and UI-thread work. It also rebuilds the static
     * wxApi, so instance methods such as login can use it directly.
     */
    public WeixinShareLogin(Activity activity, Handler handler) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.handler = handler;
        initWxApi(appContext);
    }

    /**
     * Creates and registers the API with the app id from resources. Any exception is only printed,
     * leaving wxApi at its previous value.
     */
    public static void initWxApi(Context context) {
        try {
            String appId = context.getString(R.string.WEIXIN_APP_ID);
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isWxAppInstalled(Context context) {
        if (wxApi == null) {
            initWxApi(context);
        }
        return wxApi.isWXAppInstalled();
    }


    /**
     * Opens WeChat's authorization screen; the code comes back later and is handed to
     * onActivityResult under the extra "weixinlogin". Needs wxApi to be initialized first.
     */
    public static void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_chuanbang";
        wxApi.sendReq(req);
    }


    public static boolean textShareFlag = false;

    /**
     * shareWho 1 sends to a chat session and any other value posts to the timeline; the same rule
     * holds in shareImage and shareWebpage.
     */
    public static void shareText(String text, int shareWho) {
        try {
            textShareFlag = false;
            if (wxApi == null) {
                initWxApi(GlobalApplication.getAppContext());
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
                return;
            }

            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "text" followed by the current millis, from appendTimestamp.
            req.transaction = appendTimestamp("text");
            req.message = msg;
            if (shareWho == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享给朋友
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the image by file path rather than bytes, so the file at path must exist and be
     * readable when WeChat reads it.
     */
    public static void shareImage(String path, int shareWho) {
        try {
            if (wxApi == null) {
                initWxApi(GlobalApplication.getAppContext());
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
                return;
            }
            // 初始化一个WXImageObject对象
            WXImageObject imageObject = new WXImageObject();
            // 设置文件路径
            imageObject.imagePath = path;
            WXMediaMessage msg = new WXMediaMessage(imageObject);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Plain current millis serve as the transaction id.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            if (shareWho == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享给朋友
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to a fixed name in the drafts dir, so each call overwrites the previous share image
     * before shareImage reads it.
     */
    public static void shareBytesAsImage(byte[] bmBytes, int shareWho) {
        String dir = FileUtils2.getDraftsDir();
        String path = dir + "wx_share.png";
        saveBytesToFile(bmBytes, path);
        shareImage(path, shareWho);
    }

    /**
     * Returns 0 when the bytes were written and 1 when any exception occurred. The finally block
     * closes the stream again, and any exception from that second close is swallowed.
     */
    public static int saveBytesToFile(byte[] bmBytes, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(bmBytes);
            fos.flush();
            fos.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds a link card with title, optional description and a thumbnail compressed by
     * BitmapUtils.
     */
    public static void shareWebpage(Context context, String url, String title, String intro, Bitmap bitmap, int shareWho) {
        try {
            if (wxApi == null) {
                initWxApi(context);
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
                return;
            }
            // 初始化一个网页实例
            new WXAppExtendObject();
            WXWebpageObject webPage = new WXWebpageObject(url);

            // 用网页实例初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            // An empty intro leaves description unset instead of sending an empty string.
            if (!TextUtils.isEmpty(intro)) {
                msg.description = intro;
            }
            // 构造一个缩略图资源
            msg.thumbData = BitmapUtils.compressThumbData(bitmap, 150, false);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            if (shareWho == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享给朋友
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applied only in debug builds by shareMiniProgram and launchMiniProgram; release builds send
     * the release type.
     */
    public static int miniProgramType = 2;

    /**
     * Unlike the other share methods, the scene here is fixed to a chat session and there is no
     * try/catch, so exceptions reach the caller.
     */
    public static void shareMiniProgram(Context context, String url, String title, String intro,
            Bitmap bitmap, String suffix, String userName, String path) {
        if (wxApi == null) {
            initWxApi(context);
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.getInstance().showToastSafe(
            		GlobalApplication.getAppContext(),
            		"本机未安装微信，请安装微信后分享"
            );
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url; // 网页链接
        miniProgramObj.userName = userName;// 小程序原始id
        // A path ending in "=" gets suffix appended as its value, e.g. "pages/a?id=" with suffix
        // "42" becomes "pages/a?id=42"; other paths are used as given.
        if (path.endsWith("=")) {
            miniProgramObj.path = path + suffix;//小程序页面路径
        } else {
            miniProgramObj.path = path;
        }
        if (!DeviceInfo.debugMode) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        } else {
            AppLogger.info("", "openWXMiniProgram: " + miniProgramType);
            miniProgramObj.miniprogramType = miniProgramType;// 正式版:0，测试版:1，体验版:2
        }
        WXMediaMessage msg = new WXMediaMessage();   // 初始化WXMediaMessage对象
        msg.description = intro;// 小程序消息desc
        msg.title = title;// 小程序消息title
        msg.mediaObject = miniProgramObj;
        byte[] compressBitmap = BitmapUtils.compressThumbData(bitmap, 150, false);
        msg.thumbData = compressBitmap;// 小程序消息封面图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * A null prefix yields the bare millis string.
     */
    private static String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * 分享或者登录
     *
     * @param isShare
     */
    @Override
    public void login(boolean isShare) {
        if (isShare) {
            GlobalApplication.isOtherLoginOrShare = true;
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.getInstance().showToastSafe(
            		GlobalApplication.getAppContext(),
            		"本机未安装微信，请先下载安装微信"
            );
            return;
        }
        returnResultOnly = false;
        sendAuthRequest();
    }

    @Override
    public void loginForResult(boolean convert) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.getInstance().showToastSafe(
            		GlobalApplication.getAppContext(),
            		"本机未安装微信，请先下载安装微信"
            );
            return;
        }
        returnResultOnly = true;
        sendAuthRequest();
    }

    /**
     * Hands account to AccountLoginTask with LoginTaskCallback, whichever steps of the profile
     * fetch succeeded.
     */
    private void submitLogin() {
        loginType = "1";
        TaskExecutor.executeTask((android.os.AsyncTask) new AccountLoginTask(appContext, new LoginTaskCallback(activity)), new Account[]{account, null});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        try {
            String result = data.getStringExtra("weixinlogin");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            startAuthFlow(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog, creating it on first use or reshowing it when hidden, then stores
     * the code and starts the token exchange. A dialog failure is printed and does not stop the
     * flow.
     */
    private void startAuthFlow(final String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog2.create(activity);
                loadingDialog.setLoadingText(activity.getResources().getString(R.string.loading));
                loadingDialog.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        authCode = result;
        new Thread(accessTokenRunnable).start();
    }

    /**
     * 唤起微信小程序
     */
    public static void launchMiniProgram(Activity activity,
            String userName,//小程序原始id
            String path//小程序页面路径
    ) {
        try {
            // Uses a fresh API instance with the resource app id, without registerApp and without
            // touching the static wxApi.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.WEIXIN_APP_ID));

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //小程序页面路径
            if (!DeviceInfo.debugMode) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            } else {
                AppLogger.info("", "openWXMiniProgram: " + miniProgramType);
                req.miniprogramType = miniProgramType;// 正式版:0，测试版:1，体验版:2
            }
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开授权页面 订阅消息
     *
     * @param activity
     * @param wxSubscribeMessage
     */
    public static void sendSubscribeMessage(Activity activity, WXSubscribeMessage wxSubscribeMessage) {


        // Creates an API instance for the app id carried by the message model rather than the
        // resource id.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, wxSubscribeMessage.getAppid());

        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = wxSubscribeMessage.getScene();
        req.templateID = wxSubscribeMessage.getTemplate_id();
        req.reserved = wxSubscribeMessage.getReserved();
        boolean sent = msgApi.sendReq(req);

        // Logs whether the SDK accepted the request; the user's choice comes back through the SDK,
        // not through this method.
        AppLogger.debug(TAG, "openWXSubscribeMessage ret:" + sent);

    }

}
