/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand each intent to the IWXAPI,
 * which calls back into onReq or onResp on this activity. onResp sends a login code out by
 * broadcast, reports share success or failure to the server, posts EventBus events, or opens a
 * mini program's scheme url. It then finishes. State is shared through statics outside the class:
 * GlobalApplication.share_id, which the report calls read and later clear,
 * ShareActivity.mShareActivity and ShareToFriendUtil.shareClicked. handleSchemeLaunch turns a
 * scheme url into an in-app intent, or else brings the app's existing task forward.
 */
package com.bokecc.dance.wxapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.login.ShareToFriendUtil;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.WXSubscribeMessage;
import com.bokecc.dance.models.event.EventShareSuccess;
import com.bokecc.dance.models.event.EventWxSubscribe;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String logTag = WXEntryActivity.class.getSimpleName();
    private String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    /**
     * Created in onCreate; onNewIntent and sendAuth rely on it already being set.
     */
    private IWXAPI wxApi;
    private final String scope = "snsapi_userinfo";//授权类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String Appid = getResources().getString(R.string.WEIXIN_APP_ID);
        // handleIntent dispatches the launching intent to onReq or onResp on this same object.
        wxApi = WXAPIFactory.createWXAPI(this, Appid, false);
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * Requests WeChat login authorization with the userinfo scope; a SendAuth.Resp that reaches
     * onResp is turned into a login broadcast carrying its code.
     */
    public void sendAuth(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = "wechat_sdk_chuanbang";
        wxApi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            // This request type is accepted and ignored.
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                // Both casts require the shown message to carry a WXAppExtendObject; its extInfo
                // is passed on with launchApp false, so an empty extInfo does nothing.
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)baseReq;
                WXAppExtendObject extendObject = (WXAppExtendObject) showReq.message.mediaObject;
                String extInfo = extendObject.extInfo;
                handleSchemeLaunch(extInfo, false);
                AppLogger.info("onResp", extInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any code other than ERR_OK is reported as a share failure, whatever the response type,
        // including login and mini program responses.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            //onShareFail
            reportShareCallback("share_fail", AppConfig.wxChatChannel);
            // shareClicked is reset on the failure branch and on the success branch alike.
            ShareToFriendUtil.shareClicked = false;
        } else {
            Log.i("", "BaseResp.ErrCode.ERR_OK");
            //onShareSuccess
            if (baseResp instanceof SendAuth.Resp) {
                // The auth code leaves this activity only through the broadcast sent by
                // sendLoginBroadcast.
                String code = ((SendAuth.Resp) baseResp).code;
                sendLoginBroadcast(code);
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                //分享成功
                reportShareSuccess();
                EventBus.getDefault().post(new EventShareSuccess());
            }
            // On any OK response the share screen held in the static field is closed and the
            // reference is dropped.
            if (ShareActivity.mShareActivity != null) {
                ShareActivity.mShareActivity.finish();
                ShareActivity.mShareActivity = null;
            }
            ShareToFriendUtil.shareClicked = false;
        }
        // This check comes after the errCode handling, so mini program and subscribe responses are
        // processed whatever their errCode.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProgramResp.extMsg;
            handleSchemeLaunch(extraData, true);
            AppLogger.info("onResp", extraData);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
            // The formatted text is only logged; the event carries the same fields, copied one by
            // one below.
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene, subscribeMsgResp.action,
                subscribeMsgResp.reserved);
            AppLogger.debug(logTag, "COMMAND_SUBSCRIBE_MESSAGE :" + text);
            WXSubscribeMessage scribeMessage = new WXSubscribeMessage();
            scribeMessage.setOpenid(subscribeMsgResp.openId);
            scribeMessage.setTemplate_id(subscribeMsgResp.templateID);
            scribeMessage.setScene(subscribeMsgResp.scene);
            scribeMessage.setAction(subscribeMsgResp.action);
            scribeMessage.setReserved(subscribeMsgResp.reserved);
            EventBus.getDefault().post(new EventWxSubscribe(scribeMessage));
        }
        // Every response ends here, even after handleSchemeLaunch has already called finish.
        finish();
    }

    /**
     * Looks through up to 100 running tasks and moves to the front the first one whose top
     * activity is in this package but is not this activity. If none qualifies, or the lookup
     * throws SecurityException, it opens the main tab at index 0 instead.
     */
    public void openApplicationFromBackground() {
        try {
            //将已有的应用任务切到前台
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> pids = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo rti : pids) {
                if (rti.topActivity.getPackageName().equals(getPackageName())) {
                    // Skipping a task topped by this activity keeps the callback screen itself
                    // from being the one brought forward.
                    if (!rti.topActivity.getClassName().equals(WXEntryActivity.class.getName())) {
                        // Returning here skips the main-tab fallback below.
                        am.moveTaskToFront(rti.id, 0);
                        return;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        IntentUtils.openMainTab(this, 0);
    }

    private void sendLoginBroadcast(String code) {
        final Intent intent = new Intent();
        intent.putExtra("weixinlogin", code);
        // The code travels in the weixinlogin extra under this action string.
        intent.setAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        WXEntryActivity.this.sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageEnd here and pageStart in onResume bracket the visible time under the class name.
        StatUtils.pageEnd(this, this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatUtils.pageStart(this, this.getClass().getName());
    }

    /**
     * Reports one share success per share_id. It returns early when no id is set, or when the
     * stored share vid text already contains the id. contains is a substring test, so an id of 45
     * counts as reported if 456 is stored. On server success it appends the id and clears share_id
     * one second later.
     */
    private void reportShareSuccess() {
        if (TextUtils.isEmpty(GlobalApplication.share_id)){
            return;
        }
        String shareVid = AppPrefs.getShareVid(getApplicationContext());
        if (!TextUtils.isEmpty(shareVid) && !TextUtils.isEmpty(GlobalApplication.share_id)
            && shareVid.contains(GlobalApplication.share_id)){
            return;
        }
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager)null, ApiRequestHelper.getBasicService2().shareSuccessSum(GlobalApplication.share_id),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseInfo info) throws Exception {
                        AppPrefs.appendShareVid(getApplicationContext(), GlobalApplication.share_id);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GlobalApplication.share_id = "";
                            }
                        }, 1000);
                    }

                    // On failure nothing is stored, so a later success for the same id can be
                    // reported again.
                    @Override
                    public void onFailure(String errMsg, int failureCode) throws Exception {

                    }
                });
    }

    /**
     * Any ac other than share is sent as share_fail; the one caller in this class passes
     * share_fail. share_id is not cleared if the request fails.
     */
    private void reportShareCallback(String ac, String medium){
        if (!"share".equals(ac)){
            ac = "share_fail";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ac", ac);
        params.put("vid", GlobalApplication.share_id);
        params.put("tid", GlobalApplication.share_tid);
        params.put("utm_campaign", "client_share");
        params.put("utm_source", "ixdatia_android");
        params.put("utm_medium", medium);
        params.put("utm_type", AppConfig.lastUserId);
        // Entries are filtered through MapUtils.removeEmptyValues before the request is built.
        MapUtils.removeEmptyValues(params);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager)null, ApiRequestHelper.getBasicService2().shareCallback(params),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseInfo info) throws Exception {
                        // share_id is cleared two seconds after the server accepts the report, not
                        // at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GlobalApplication.share_id = "";
                            }
                        }, 2 * 1000);
                    }

                    @Override
                    public void onFailure(String errMsg, int failureCode) throws Exception {

                    }
                });
    }

    /**
     * 处理小程序启动协议
     *
     * @param schemeUrl 启动协议地址
     * @param launchApp 无论 schemeUrl 是否为空，都启动app
     */
    private void handleSchemeLaunch(String schemeUrl, boolean launchApp) {
        // With no scheme and launchApp false it returns without calling finish. The onReq caller
        // does not finish either, so in that case the activity is left open.
        if (TextUtils.isEmpty(schemeUrl) && !launchApp) {
            return;
        }
        // The global flag is set on every path past the early return, before any launch.
        GlobalApplication.isOtherLoginOrShare = true;
        String source = schemeUrl;
        if (!TextUtils.isEmpty(source)) {
            // Only urls containing "ixdatia" are opened as links. Anything else just brings the
            // app forward.
            if (source.contains("ixdatia")) {
                try {
                    // replace removes every backspace character in the string, not only the
                    // leading one.
                    if (source.startsWith("\b")) {
                        source = source.replace("\b", "");
                    }
                    Uri uri = Uri.parse(source);
                    String liteapp_id = uri.getQueryParameter("liteapp_id");
                    String from_uuid = uri.getQueryParameter("from_uuid");
                    String scene = uri.getQueryParameter("scene");
                    // scene is stored only when present; an absent scene leaves the previous
                    // global value in place.
                    if (!TextUtils.isEmpty(scene)) {
                        GlobalApplication.open_scene = scene;
                    }
                    // Either id alone is enough to report the open and to mark page P039 under a
                    // fresh random session id.
                    if (!TextUtils.isEmpty(liteapp_id) || !TextUtils.isEmpty(from_uuid)) {
                        reportLiteAppOpen(liteapp_id, from_uuid);
                        String sessionId = UUID.randomUUID().toString();
                        //添加P039
                        PageTracker.getInstance().setPage(sessionId, "P039");
                        PageTracker.getInstance().markReady(sessionId);
                    }
                    // An implicit intent limited to this package with the uri as its data. If no
                    // activity matches, startActivity throws ActivityNotFoundException and the
                    // catch brings the app forward instead.
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    openApplicationFromBackground();
                }
            } else {
                openApplicationFromBackground();
            }
        } else {
            openApplicationFromBackground();
        }
        // Reached on every path past the early return, including both fallbacks.
        finish();
    }

    /**
     * 上报从小程序打开
     *
     * @param liteapp_id 小程序 id
     * @param from_uuid 来源 uuid
     */
    private void reportLiteAppOpen(String liteapp_id, String from_uuid) {
        // Passes null for both the disposable manager and the callback, so the result is not
        // handled here.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager)null, ApiRequestHelper.getTDLogService()
                .sendfromLiteApp(liteapp_id, from_uuid), (SimpleResponseCallback)null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
