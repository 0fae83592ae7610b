// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

import java.util.HashMap;
import java.util.List;

/** Loads ads and reports what happened to them; with the SDK not initialised there is none to load. */
public class AdManager {
    /** Ads by request; empty, as no request is filled. Blocks up to timeout in the SDK; here it answers at once. */
    public HashMap<AdConfig, List<StyleAdEntity>> loadAd(List<AdConfig> configs, long timeoutMillis) {
        return new HashMap<AdConfig, List<StyleAdEntity>>();
    }

    public void reportDisplay(StyleAdEntity ad) {}

    public void reportClick(StyleAdEntity ad) {}

    public void reportClose(StyleAdEntity ad) {}

    public AdAppReportResult reportDownload(StyleAdEntity ad, String info) { return new AdAppReportResult(false); }

    public AdAppReportResult reportInstall(StyleAdEntity ad) { return new AdAppReportResult(false); }

    public AdAppReportResult reportActive(StyleAdEntity ad) { return new AdAppReportResult(false); }
}
