/*
 * Sends one user-display record to the log service as a parameter map and ignores the reply.
 */
package com.bokecc.dance.task;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.dance.serverlog.SearchLog;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class UserDisplayLogger {

    public static void logUserDisplay(String page, String position, String key, String source,
                                      String type, String client_module, String duid,
                                      SearchLog log) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("position", position);
        params.put("page", page);
        params.put("key", key);
        params.put("source", source);
        params.put("type", type);
        params.put("client_module", client_module);
        // Unlike the click logger, the id key here is "duid".
        params.put("duid", duid);
        // Only three trace fields are sent with a SearchLog; rmodelid is not part of this record.
        if(log != null){
            params.put("traceid", log.getTraceid());
            params.put("recsid", log.getRecsid());
            params.put("strategyid", log.getStrategyid());
        }
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().userDisplay(params)
                , null);


    }
}
