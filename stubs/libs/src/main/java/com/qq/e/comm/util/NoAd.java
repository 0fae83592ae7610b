// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a "no ad" answer on the main thread after the load call has returned, as the SDK does. */
public final class NoAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoAd() {}

    public static void post(Runnable answer) { MAIN.post(answer); }
}
