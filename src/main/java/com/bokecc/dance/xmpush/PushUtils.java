/*
 * Reports push-message events to the app's logging backend and records click and dismiss events
 * through the Umeng UTrack SDK. sendServer and addNotification2 each build a parameter map and
 * send it as a request with no callback, to two different service endpoints. sendUmengClick and
 * sendUmengDismiss parse a raw JSON message body into a UMessage and pass it to UTrack. The
 * methods are static and independent, and they share only the log tag, so they can be called in
 * any order.
 */
package com.bokecc.dance.xmpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.ParamUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * Log tag shared by every method here; it is the class's simple name.
     */
    static String TAG = PushUtils.class.getSimpleName();
    public static int pushVersion = 1;

    /**
     * 接收到了推送消息，上报服务器（空值填 "-1"）
     */
    public static void sendServer(final String type, final String vid, final String jopID, final String json_parse, final String push_channel, final String push_id, final String push_cate, final String push_mode, final String push_api, final String page_id) {
        Log.e(TAG, "PushUtils sendServer 收到消息 ");
        // Each empty or null argument becomes the placeholder "-1", so "" for vid is sent as "-1"
        // and "123" is sent unchanged; json_parse and push_channel are not normalized and go out
        // exactly as passed.
        final String vidT = TextUtils.isEmpty(vid) ? "-1" : vid;
        final String typeT = TextUtils.isEmpty(type) ? "-1" : type;
        final String jopIDT = TextUtils.isEmpty(jopID) ? "-1" : jopID;
        final String push_idT = TextUtils.isEmpty(push_id) ? "-1" : push_id;
        final String push_cateT = TextUtils.isEmpty(push_cate) ? "-1" : push_cate;
        final String push_modeT = TextUtils.isEmpty(push_mode) ? "-1" : push_mode;
        final String push_apiT = TextUtils.isEmpty(push_api) ? "-1" : push_api;
        final String page_idT = TextUtils.isEmpty(page_id) ? "-1" : page_id;
        // Read when the message is reported: "1" if the app may currently show notifications, "0"
        // if not, using the application context rather than a caller's context.
        String isAllowShow = NotificationUtils2.isNotificationEnabled(GlobalApplication.getAppContext()) ? "1" : "0";

        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", vidT);
        params.put("type", typeT);
        params.put("job_id", jopIDT);
        params.put("json_parse", json_parse);
        params.put("push_channel", push_channel);
        params.put("allow_show", isAllowShow);
        params.put("push_id", push_idT);
        params.put("push_cate", push_cateT);
        params.put("push_mode", push_modeT);
        params.put("push_api", push_apiT);
        params.put("page_id", page_idT);
        // Common parameters are merged into the same map last, after all the push-specific keys.
        ParamUtils.addCommonParams(params);

        // No disposable manager and no callback are passed, so this method returns nothing to its
        // caller about success or failure.
        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                ApiRequestHelper.getTDLogService().pushReceived(params), (ResponseCallback) null);
    }

    /**
     * 上报推送通知
     */
    public static void addNotification2(final String type, final String vid, final String jobId, final String tag, final String push_channel, final String rsource, final String push_id, final String push_cate, final String push_mode, final String push_api, final String page_id) {
        // Unlike sendServer, nothing is replaced with "-1" here; values go out as given, and the
        // rsource and page_id keys are left out entirely when they are empty or null.
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", vid);
        params.put("tag", tag);
        params.put("type", type);
        params.put("job_id", jobId);
        params.put("push_channel", push_channel);
        if (!TextUtils.isEmpty(rsource)) {
            params.put("rsource", rsource);
        }
        // The timestamp is taken on the device at the moment of the call, not when the push was
        // received.
        params.put("time", TimeUtils.getCurrentDateTime());
        params.put("push_id", push_id);
        params.put("push_cate", push_cate);
        params.put("push_mode", push_mode);
        params.put("push_api", push_api);
        if (!TextUtils.isEmpty(page_id)) {
            params.put("page_id", page_id);
        }
        // Sent to the basic service's addNotification endpoint, not the log service used by
        // sendServer, with the same fire-and-forget call shape.
        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                ApiRequestHelper.getBasicService2().addNotification(params), (ResponseCallback) null);
    }

    /**
     * body must be the JSON text of a Umeng message; an empty or null body does nothing, and
     * malformed JSON prints the stack trace and tracks nothing.
     */
    public static void sendUmengClick(Context context, String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                UMessage message = new UMessage(new JSONObject(body));
                UTrack.getInstance(context).trackMsgClick(message);
                // Logged only after trackMsgClick returns, so a parse failure produces no debug
                // line.
                LogUtils.d(TAG, "sendUmengClick: --- " + body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as sendUmengClick, but records the message as dismissed rather than clicked.
     */
    public static void sendUmengDismiss(Context context, String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                UMessage message = new UMessage(new JSONObject(body));
                UTrack.getInstance(context).trackMsgDismissed(message);
                LogUtils.d(TAG, "sendUmengDismiss: ----" + body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
