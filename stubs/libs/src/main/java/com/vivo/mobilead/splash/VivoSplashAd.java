// Stand-in for the vivo ad SDK, which no registry serves: it loads no ad.
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

/** A splash ad; loading finds none and the listener hears onNoAD. */
public class VivoSplashAd {
    /** The SDK's code for a request that no ad fills. */
    public static final int NO_AD = 40218;
    private final SplashAdListener listener;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { listener.onNoAD(new AdError(NO_AD, "no ad")); }
        });
    }

    public void close() {}
}
