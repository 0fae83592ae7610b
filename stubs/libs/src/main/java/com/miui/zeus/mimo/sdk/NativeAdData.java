// Stand-in for the Xiaomi MiMo ad SDK, which no registry serves: it loads no ad.
package com.miui.zeus.mimo.sdk;

import java.util.List;

/** A loaded native ad (the stand-in never delivers one). */
public interface NativeAdData {
    String getTitle();
    String getDesc();
    String getIconUrl();
    List<String> getImageList();
    /** 2 is a video ad. */
    int getAdType();
}
