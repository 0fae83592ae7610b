// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

/** One ad as the SDK delivers it (the stand-in never delivers one). */
public class StyleAdEntity {
    public enum AD_TYPE { H5, APP }

    public String mMainTitle;
    public String mSubTitle;
    public String mIconUrl;
    public String mJumpUrl;
    public String mDownloadUrl;
    public AD_TYPE mAdType;
    public String mPkgName;
}
