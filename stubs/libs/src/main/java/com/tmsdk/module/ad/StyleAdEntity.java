// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

/** One ad as the SDK delivers it (the stand-in never delivers one). */
public class StyleAdEntity {
    public enum AD_TYPE { H5, APP }

    public String mainTitle;
    public String subTitle;
    public String iconUrl;
    public String jumpUrl;
    public String downloadUrl;
    public AD_TYPE adType;
    public String packageName;
}
