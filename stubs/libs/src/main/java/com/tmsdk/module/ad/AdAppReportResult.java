// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk.module.ad;

/** The answer to an app-ad report. */
public class AdAppReportResult {
    public final boolean reported;

    public AdAppReportResult(boolean reported) { this.reported = reported; }
}
