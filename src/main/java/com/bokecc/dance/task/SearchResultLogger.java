/*
 * Builds a parameter map for one search-result click and sends it to the log service, with no
 * callback for the outcome.
 */
package com.bokecc.dance.task;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.dance.serverlog.SearchLog;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class SearchResultLogger {

    public static void logSearchResultClick(String page, String position, String vid, String key,
                                            String source, String type, String client_module,
                                            String cuid, SearchLog log) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("position", position);
        params.put("page", page);
        params.put("vid", vid);
        params.put("key", key);
        params.put("source", source);
        params.put("type", type);
        params.put("client_module", client_module);
        params.put("cuid", cuid);
        // The trace, model, recommendation-session and strategy ids are added only when a
        // SearchLog is given; otherwise those keys are absent from the map.
        if(log != null){
            params.put("traceid", log.getTraceid());
            params.put("rmodelid", log.getRmodelid());
            params.put("recsid", log.getRecsid());
            params.put("strategyid", log.getStrategyid());
        }
        // Passing null as the callback means the outcome of the request is not looked at.
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getTDLogService().send_searchResult_click(params)
                , null);


    }
}
