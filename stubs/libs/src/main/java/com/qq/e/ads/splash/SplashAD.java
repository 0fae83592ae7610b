// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** A splash ad; fetching finds none and the listener hears onNoAD. */
public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
            int fetchDelay) {
        this.listener = listener;
    }

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, null, null, posId, listener, fetchDelay);
    }

    public void fetchAndShowIn(ViewGroup container) {
        NoAd.post(new Runnable() {
            @Override public void run() { listener.onNoAD(new AdError()); }
        });
    }
}
