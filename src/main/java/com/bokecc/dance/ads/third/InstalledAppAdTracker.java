/*
 * Keeps ad entities keyed by app package name and forwards install, activation and download events
 * for them to the reporter. addApp registers one entity per package. reportInstall reports install
 * and then active for a registered package and forgets it, while reportDownload matches entities
 * by download URL. reporter must be assigned before either report method runs.
 */
package com.bokecc.dance.ads.third;

import com.bokecc.basic.utils.AppLogger;
import com.tmsdk.module.ad.AdAppReportResult;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.HashMap;
import java.util.Map;

public class InstalledAppAdTracker {
    private String TAG  = "TmAdInstalledApp";
    private Map<String, StyleAdEntity> installedApps = new HashMap<String, StyleAdEntity>();
    /**
     * Assigned from outside; this class never sets it.
     */
    public com.tmsdk.module.ad.AdManager reporter;

    public void addApp(String appPackage, StyleAdEntity appAdData) {
        AppLogger.info(TAG, " addApp " + appPackage);
        // A duplicate add keeps the first entity and ignores the new one.
        if (!isAppAdded(appPackage)) {
            installedApps.put(new String(appPackage), appAdData);
        }
    }

    public void removeApp(String appPackage) {
        installedApps.remove(appPackage);
    }

    public boolean isAppAdded(String appPackage) {
        if (installedApps.get(appPackage) != null) {
            return true;
        }
        return false;
    }

    public void reportInstall(final String appPackage, String info1) {
        AppLogger.info(TAG, " reportInstallApp " + installedApps.get(appPackage));
        if (installedApps.get(appPackage) != null) {
            AdAppReportResult installResult = reporter.onAdAppInstall(installedApps.get(appPackage));
            AppLogger.info(TAG, " reportInstallApp installResult " + installResult);
            AdAppReportResult activeResult = reporter.onAdAppActive(installedApps.get(appPackage));
            AppLogger.info(TAG, " reportInstallApp activeResult " + activeResult);

            // Removing the entry after reporting means a repeated install event for the same
            // package reports nothing.
            removeApp(appPackage);
        }
    }

    public void reportDownload(String appPackage,String info1) {
        AppLogger.info(TAG, " reportDownloadApp " + appPackage);
        // Matches on each entity's mDownloadUrl field rather than on the map key. Every match is reported,
        // and the entries are kept.
        for (StyleAdEntity entity : installedApps.values())
        {
            if ( entity.mDownloadUrl.equals(appPackage)) {
                AdAppReportResult result = reporter.onAdAppDownloadSucceed(entity, info1);
                AppLogger.info(TAG, " reportDownloadApp result " + result);
            }
        }
    }
}
