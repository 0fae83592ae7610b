/*
 * Forwards log events from the LogManager library to the log service returned by
 * ApiRequestHelper.getTDLogService. The integer type picks one of six service calls, each given
 * the same data map, and the resulting Observable is run through requestWithLoader.
 */
package com.bokecc.dance.app;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.ixdatia.liblog.app.LogManager;

import io.reactivex.Observable;

import java.util.HashMap;

public class LogEventReporter implements LogManager.LogReporter {
    @Override
    public void report(int type, HashMap logDataMap) {
        Observable observable = null;
        // 0 videoDisPlay, 1 videoClick, 2 refreshList, 3 tinyVideoDisPlay, 4 tinySongClick, 5
        // pageView; any other type makes no request.
        if (type == 0) {
            observable = ApiRequestHelper.getTDLogService().videoDisPlay(logDataMap);
        } else if (type == 1) {
            observable = ApiRequestHelper.getTDLogService().videoClick(logDataMap);
        } else if (type == 3) {
            observable = ApiRequestHelper.getTDLogService().tinyVideoDisPlay(logDataMap);
        } else if (type == 4) {
            observable = ApiRequestHelper.getTDLogService().tinySongClick(logDataMap);
        } else if (type == 2) {
            observable = ApiRequestHelper.getTDLogService().refreshList(logDataMap);
        } else if (type == 5) {
            observable = ApiRequestHelper.getTDLogService().pageView(logDataMap);
        }

        if (observable == null) {
            return;
        }

        // Both the disposable manager and the callback are null, so this class neither keeps the
        // subscription nor handles the response.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, observable,
                (SimpleResponseCallback) null);
    }
}
