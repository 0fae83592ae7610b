// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** An interstitial; loading finds no ad and the listener hears onNoAD. */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override public void run() { listener.onNoAD(new AdError()); }
        });
    }

    /** Nothing loaded, nothing to show. */
    public void show() {}

    public void close() {}

    public void destroy() {}
}
