// Stand-in for the KeepLive library (fanqieVip), which no registry serves: it keeps no service alive.
package com.fanjun.keeplive;

import android.app.Application;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {
    public enum RunMode { ENERGY, ROGUE }

    private static ForegroundNotification foregroundNotification;
    private static KeepLiveService keepLiveService;

    private KeepLive() {}

    /** Keeps the settings; no keep-alive service or one-pixel activity is started here. */
    public static void startWork(Application application, RunMode mode, ForegroundNotification notification,
            KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
    }
}
