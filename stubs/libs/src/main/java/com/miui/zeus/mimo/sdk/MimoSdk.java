// Stand-in for the Xiaomi MiMo ad SDK, which no registry serves: it loads no ad.
package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class MimoSdk {
    /** The SDK's code for a request that no ad fills. */
    static final int NO_AD = -300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;

    private MimoSdk() {}

    public static void init(Application app) { application = app; }

    /** Delivers a "no ad" answer after the load call has returned, as the SDK does. */
    static void postNoAd(Runnable answer) { MAIN.post(answer); }
}
