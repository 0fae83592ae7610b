/*
 * Maps one VideoDisplayModel onto the parameters of a video-display log request and sends it
 * without handling the reply.
 */
package com.bokecc.dance.task;

import android.text.TextUtils;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.dance.models.statistics.VideoDisplayModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class VideoDisplayLogger {

    /**
     * model must not be null, since its fields are read directly.
     */
    public static void logVideoDisplay(VideoDisplayModel model){
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", model.vid);
        params.put("source", model.source);
        params.put("rsource", model.rsource);
        params.put("client_module", model.client_module);
        // The model's uid is sent under "suid", and further down its ptype goes under "type".
        params.put("suid", model.uid);
        params.put("pid", model.pid);
        params.put("rank", model.rank);
        params.put("ruuid", model.ruuid);
        params.put("rmodelid", model.rmodelid);
        params.put("strategyid", model.strategyid);
        params.put("frank", model.frank);
        params.put("traceid", model.traceid);
        params.put("type", model.ptype);
        params.put("recsid", model.recsid);
        // page, position and keyword are added only when non-empty, so otherwise their keys are
        // absent rather than blank.
        if(!TextUtils.isEmpty(model.page))
            params.put("page", model.page);
        if(!TextUtils.isEmpty(model.position))
            params.put("position", model.position);
        if(!TextUtils.isEmpty(model.keyword))
            params.put("key", model.keyword);

        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getTDLogService().videoDisPlay(params)
                , null);
    }
}
