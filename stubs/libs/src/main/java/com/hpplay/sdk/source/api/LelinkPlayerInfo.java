// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/** What to cast, and to which TV. */
public class LelinkPlayerInfo {
    private int type;
    private String url;
    private LelinkServiceInfo serviceInfo;
    private int resolutionLevel;
    private int bitRateLevel;
    private boolean mirrorAudioEnable;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public LelinkServiceInfo getLelinkServiceInfo() { return serviceInfo; }
    public void setLelinkServiceInfo(LelinkServiceInfo info) { serviceInfo = info; }
    public void setResolutionLevel(int level) { resolutionLevel = level; }
    public void setBitRateLevel(int level) { bitRateLevel = level; }
    public void setMirrorAudioEnable(boolean enable) { mirrorAudioEnable = enable; }
}
