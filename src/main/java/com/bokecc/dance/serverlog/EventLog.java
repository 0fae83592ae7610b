/*
 * Sends named app events to the server log. Each report method builds a HashMapReplaceNull with
 * event_id plus zero to two fields and hands it to sendEvent. sendEvent queues a reportEvent
 * request through ApiRequestHelper with no callback, then writes the map as JSON to the debug log.
 * AdStatLog also sends its error events through sendEvent, so any change there affects both
 * classes.
 */
package com.bokecc.dance.serverlog;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AppLogger;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.Map;

/**
 * Description: 服务端统计专用
 */
public class EventLog {

    public static String defaultSource = "";

    public static void reportEvent2(String eventType) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        sendEvent(params);
    }

    /**
     * The source is stored under p_source exactly as passed.
     */
    public static void reportEventWithSource(String eventType, String source) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_source", source);
        sendEvent(params);
    }

    /**
     * The time is sent as the given text, with no parsing or formatting.
     */
    public static void reportEventWithSourceTime(String eventType, String source, String time) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_source", source);
        params.put("p_time", time);
        sendEvent(params);
    }

    /**
     * Adds p_tab next to p_source for events that come from a tab.
     */
    public static void reportEventWithSourceTab(String eventType, String source, String tab) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_source", source);
        params.put("p_tab", tab);
        sendEvent(params);
    }

    /**
     * The page type is sent under p_type.
     */
    public static void reportEventWithType(String eventType, String pageType) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_type", pageType);
        sendEvent(params);
    }

    public static void reportEventWithTypeExtra(String eventType, String pageType, String info) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_type", pageType);
        params.put("", info);
        sendEvent(params);
    }

    /**
     * Tags are passed through as one string under p_tags.
     */
    public static void reportEventWithTags(String eventType, String tags) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_tags", tags);
        sendEvent(params);
    }

    public static void reportEventWithExtra(String eventType, String extra) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("", extra);
        sendEvent(params);
    }

    public static void reportEventWithValue(String eventType, String value) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("", value);
        sendEvent(params);
    }

    /**
     * abGroup is stored as an Integer, not as text, because the map holds Object values.
     */
    public static void reportPhotoEvent(String eventType, String videoId, int abGroup) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", eventType);
        params.put("p_photoid", videoId);
        params.put("p_ab_group", abGroup);
        sendEvent(params);
    }

    /**
     * The request is queued before the debug log line, so a failure in JSON serialisation for
     * logging cannot stop the event being sent.
     */
    public static void sendEvent(Map<String, Object> params) {
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getTDLogService().reportEvent(params), (SimpleResponseCallback) null);
        AppLogger.debug("EventLog", "eventReport: " + JsonHelper.getInstance().toJson(params));
    }
}
