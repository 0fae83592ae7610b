// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;

/** Loads native ads; none is found and the listener hears onAdFailed. */
public class NativeAdvanceAd {
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.postNoAd(new Runnable() {
            @Override public void run() { listener.onAdFailed(MobAdManager.NO_AD, "no ad"); }
        });
    }

    public void destroyAd() {}
}
