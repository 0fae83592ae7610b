// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** A rewarded video; loading finds none and the listener hears onError. */
public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, null, posId, listener);
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override public void run() { listener.onError(new AdError()); }
        });
    }

    /** Nothing loaded, nothing to show. */
    public void showAD() {}

    public boolean hasShown() { return false; }

    public long getExpireTimestamp() { return 0L; }
}
