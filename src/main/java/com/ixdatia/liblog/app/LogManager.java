package com.ixdatia.liblog.app;

import java.util.HashMap;

/**
 * Hands the collected logs (exposures, clicks, page views) to the reporter the app sets, which
 * sends each type code to its log-service endpoint.
 */
public class LogManager {

    public interface LogReporter {
        void report(int type, HashMap logDataMap);
    }

    private static final LogManager INSTANCE = new LogManager();

    private LogReporter reporter;
    private Object config;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void init(Object config) {
        this.config = config;
    }

    /**
     * Throws when init was not called yet.
     */
    public void checkInit() {
        if (config == null) {
            throw new IllegalStateException("LogManager is not initialized");
        }
    }

    public void setReporter(LogReporter reporter) {
        this.reporter = reporter;
    }

    public LogReporter getLogReporter() {
        return reporter;
    }
}
