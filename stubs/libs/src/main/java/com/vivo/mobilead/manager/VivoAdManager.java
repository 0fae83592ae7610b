// Stand-in for the vivo ad SDK, which no registry serves: it loads no ad.
package com.vivo.mobilead.manager;

import android.content.Context;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private String appId;

    public static VivoAdManager getInstance() { return INSTANCE; }

    public void init(Context context, String appId) { this.appId = appId; }
}
