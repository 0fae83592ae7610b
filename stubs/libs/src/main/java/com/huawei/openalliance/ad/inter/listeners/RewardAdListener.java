// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter.listeners;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import java.util.List;
import java.util.Map;

public interface RewardAdListener {
    void onAdsLoaded(Map<String, List<IRewardAd>> ads);
    void onAdFailed(int errorCode);
}
