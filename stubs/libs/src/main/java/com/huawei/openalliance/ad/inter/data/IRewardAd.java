// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

/** A loaded rewarded ad (the stand-in never delivers one). */
public interface IRewardAd {
    boolean isValid();
    boolean isExpired();
    void setMute(boolean mute);
    void show(Activity activity, IRewardAdStatusListener listener);
}
