// Stand-in for KOOM (com.kwai.koom:java-oom, not served): the global application and config.
package com.kwai.koom.javaoom.common;

import android.app.Application;

public class KGlobalConfig {
    private static Application application;
    private static KConfig kConfig;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setKConfig(KConfig config) {
        kConfig = config;
    }

    public static KConfig getKConfig() {
        return kConfig;
    }
}
