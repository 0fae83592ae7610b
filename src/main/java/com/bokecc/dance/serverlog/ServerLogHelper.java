package com.bokecc.dance.serverlog;

/**
 * Short form of the server event report: an event id, optionally with its source (p_source).
 */
public class ServerLogHelper {

    public static void sendEvent(String eventId) {
        EventLog.reportEvent2(eventId);
    }

    public static void sendEvent(String eventId, String source) {
        EventLog.reportEventWithSource(eventId, source);
    }
}
