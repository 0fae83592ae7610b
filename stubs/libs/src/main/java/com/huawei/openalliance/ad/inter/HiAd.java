// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static final HiAd INSTANCE = new HiAd();
    private boolean userInfoEnabled;

    public static HiAd getInstance(Context context) { return INSTANCE; }

    public void enableUserInfo(boolean enable) { userInfoEnabled = enable; }

    public void initLog(boolean enable, int level) {}
}
