package com.ixdatia.cache;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Told of every request made through HttpCacheManager's client.
 */
public interface CacheListener {
    void onExtraInfo(JSONObject extra);

    void onRequestFinished(boolean indexEnabled, IOException exception, int code, long startTime, long endTime,
                           String localIp, String remoteIp, String originUrl, String finalUrl);
}
