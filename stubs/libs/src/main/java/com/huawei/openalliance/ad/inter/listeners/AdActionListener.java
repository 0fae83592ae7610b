// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter.listeners;

public interface AdActionListener {
    void onAdShowed();
    void onAdClick();
}
