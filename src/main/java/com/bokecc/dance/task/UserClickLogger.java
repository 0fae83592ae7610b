/*
 * Sends one user-click record to the log service as a parameter map, without waiting for or
 * handling the reply.
 */
package com.bokecc.dance.task;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.dance.serverlog.SearchLog;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class UserClickLogger {

    public static void logUserClick(String page, String position, String key, String source, String type, String client_module, String cuid, SearchLog log) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("position", position);
        params.put("page", page);
        params.put("key", key);
        params.put("source", source);
        params.put("type", type);
        params.put("client_module", client_module);
        // The user id goes under "cuid", where the display logger uses "duid".
        params.put("cuid", cuid);
        // The four trace fields are included only when a SearchLog is given.
        if(log != null){
            params.put("traceid", log.getTraceid());
            params.put("rmodelid", log.getRmodelid());
            params.put("recsid", log.getRecsid());
            params.put("strategyid", log.getStrategyid());
        }
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().userClick(params)
                , null);


    }
}
