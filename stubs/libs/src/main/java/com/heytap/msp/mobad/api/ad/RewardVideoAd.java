// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/** A rewarded video; loading finds none and the listener hears onAdFailed. */
public class RewardVideoAd {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        MobAdManager.postNoAd(new Runnable() {
            @Override public void run() { listener.onAdFailed(MobAdManager.NO_AD, "no ad"); }
        });
    }

    public boolean isReady() { return false; }

    /** Nothing loaded, nothing to show. */
    public void showAd() {}

    public void destroyAd() {}
}
