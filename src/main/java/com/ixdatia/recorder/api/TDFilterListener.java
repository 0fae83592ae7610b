/*
 * Lifecycle callbacks for a BaseFilter, covering init, failure, completion and destroy. Each hook
 * passes the filter together with a temporary path string.
 */
package com.ixdatia.recorder.api;

import com.ixdatia.recorder.filter.BaseFilter;

public interface TDFilterListener {
    void onInit(BaseFilter baseFilter, String tmpPath);

    void onFailed(BaseFilter baseFilter, String tmpPath);

    void onComplete(BaseFilter baseFilter, String tmpPath);

    void onDestroy(BaseFilter baseFilter, String tmpPath);
}
