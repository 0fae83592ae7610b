/*
 * Holds the base and log URLs as mutable statics that the API clients read when they build a
 * service, alongside fixed host names.
 */
package com.ixdatia.datasdk.app;

public class Constants {

    private static String BaseDebugUrl = "https://203.0.113.5:12309/";
    private static String BaseUrl = "https://api.example:12308/";
    private static String LogUrl = "http://log.example/";
    private static String LogUrlDebug = "http://logtest.example/";
    private static String BaseDebugTestUrl = "https://203.0.113.5:12308/";
    public static final String IXDATIA_HOST = "api.example";
    public static final String IXDATIA_TEST_HOST = "test.example";

    private static final String IXDATIA_LOG_HOST = "log.example";
    private static final String IXDATIA_LOG_TEST_HOST = "logtest.example";

    public static String getBaseUrl() {
        return BaseUrl;
    }

    /**
     * This affects only later reads; proxies already built keep their old URL until their client
     * rebuilds them.
     */
    public static void resetBaseUrl(String baseUrl) {
        BaseUrl = baseUrl;
    }

    public static String getLogUrl() {
        return LogUrl;
    }

    public static void resetLogUrl(String logUrl) {
        LogUrl = logUrl;
    }

    /**
     * Returns the fixed host, which resetBaseUrl does not change.
     */
    public static String getIxdatiaHost() {
        return IXDATIA_HOST;
    }

    public static String getIxdatiaLogHost() {
        return IXDATIA_LOG_HOST;
    }
}
