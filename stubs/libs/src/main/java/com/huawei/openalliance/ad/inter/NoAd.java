// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter;

import android.os.Handler;
import android.os.Looper;

/** Runs a "no ad" answer on the main thread after the load call has returned, as the SDK does. */
final class NoAd {
    /** The SDK's code for a request that no ad fills. */
    static final int NO_AD = 204;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoAd() {}

    static void post(Runnable answer) { MAIN.post(answer); }
}
