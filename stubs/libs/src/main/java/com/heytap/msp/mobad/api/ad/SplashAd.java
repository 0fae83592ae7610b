// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/** A splash ad: requested on creation; none is found and the listener hears onAdFailed. */
public class SplashAd {
    public SplashAd(Activity activity, String posId, final ISplashAdListener listener, SplashAdParams params) {
        MobAdManager.postNoAd(new Runnable() {
            @Override public void run() { listener.onAdFailed(MobAdManager.NO_AD, "no ad"); }
        });
    }

    public void destroyAd() {}
}
