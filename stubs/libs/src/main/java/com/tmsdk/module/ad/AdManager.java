// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

import java.util.HashMap;
import java.util.List;

/** Loads ads and reports what happened to them; with the SDK not initialised there is none to load. */
public class AdManager {
    /** Ads by request; empty, as no request is filled. Blocks up to timeout in the SDK; here it answers at once. */
    public HashMap<AdConfig, List<StyleAdEntity>> loadAds(List<AdConfig> configs, long timeoutMillis) {
        return new HashMap<AdConfig, List<StyleAdEntity>>();
    }

    public void onAdDisplay(StyleAdEntity ad) {}

    public void onAdClick(StyleAdEntity ad) {}

    public void onAdAppDownloadStart(StyleAdEntity ad) {}

    public AdAppReportResult onAdAppDownloadSucceed(StyleAdEntity ad, String info) { return new AdAppReportResult(false); }

    public AdAppReportResult onAdAppInstall(StyleAdEntity ad) { return new AdAppReportResult(false); }

    public AdAppReportResult onAdAppActive(StyleAdEntity ad) { return new AdAppReportResult(false); }
}
