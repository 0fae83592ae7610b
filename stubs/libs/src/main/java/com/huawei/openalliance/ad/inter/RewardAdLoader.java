// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

/** Loads rewarded ads for the given slots; none is found and the listener hears onAdFailed. */
public class RewardAdLoader {
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {}

    public void setListener(RewardAdListener listener) { this.listener = listener; }

    public void loadAds(int deviceType, boolean test) {
        final RewardAdListener l = listener;
        if (l == null) return;
        NoAd.post(new Runnable() {
            @Override public void run() { l.onAdFailed(NoAd.NO_AD); }
        });
    }
}
