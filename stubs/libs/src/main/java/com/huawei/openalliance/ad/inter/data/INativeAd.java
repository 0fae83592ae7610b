// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

/** A loaded native ad (the stand-in never delivers one). */
public interface INativeAd {
    int getCreativeType();
    String getTitle();
    String getDescription();
    String getLabel();
    ImageInfo getIcon();
    List<ImageInfo> getImageInfos();
    boolean isValid();
    void setAutoDownloadApp(boolean auto);
}
