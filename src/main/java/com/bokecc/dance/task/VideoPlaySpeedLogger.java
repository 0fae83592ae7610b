/*
 * Sends one playback record built from a VideoPlaySpeedModel to the log service and ignores the
 * reply. Before the map is built, the model's isnew is overwritten with a sign derived from the
 * login state, so the caller's model is changed by the call.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class VideoPlaySpeedLogger {

    public static void logVideoPlaySpeed(Context context, VideoPlaySpeedModel model){
        // Not logged in or no stored sign gives "2"; a stored "1" gives "0"; any other value gives
        // "1".
        String sign = "2";
        if (AccountUtils.isLoggedIn()) {
            String p = AccountUtils.getSign();
            if (!TextUtils.isEmpty(p)) {
                sign = p.equals("1") ? "0" : "1";
            }
        }
        // Written to the model first so that isnew_user below carries this value.
        model.isnew = sign;
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", model.vid);
        params.put("rate", model.rate);
        params.put("action", model.action);
        params.put("isonline", model.online);
        params.put("percent", model.percent);
        params.put("isdownload", model.isdownload);
        params.put("videotype", model.videotype);
        // Several keys differ from the field names: old_ac becomes old_activity, new_ac
        // new_activity, online isonline and isnew isnew_user.
        params.put("old_activity", model.old_ac);
        params.put("new_activity", model.new_ac);
        params.put("isnew_user", model.isnew);
        params.put("buffertime", model.buffertime);
        params.put("cdn_source", model.cdn_source);
        params.put("ishigh", model.ishigh);
        params.put("playtime", model.playtime);
        params.put("playid", model.playid);
        params.put("source", model.source);
        params.put("client_module", model.client_module);
        params.put("lite", model.lite);
        // user_role is read from AccountUtils at send time, not taken from the model.
        params.put("user_role", AccountUtils.getRoleWithFallback());
        params.put("type", model.type);
        params.put("traceid", model.traceid);
        params.put("rmodelid", model.rmodelid);
        params.put("rsource", model.rsource);
        params.put("key", model.key);
        params.put("ruuid", model.ruuid);
        params.put("recsid", model.recsid);
        params.put("strategyid", model.strategyid);
        params.put("rank", model.rank);
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getTDLogService().playspeed(params), null);
    }
}
