// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobAdManager {
    /** The SDK's code for a request that no ad fills. */
    public static final int NO_AD = 10003;
    private static final MobAdManager INSTANCE = new MobAdManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String appId;

    public static MobAdManager getInstance() { return INSTANCE; }

    public void init(Context context, String appId, InitParams params) { this.appId = appId; }

    /** Runs a "no ad" answer on the main thread after the load call has returned, as the SDK does. */
    public static void postNoAd(Runnable answer) { MAIN.post(answer); }
}
