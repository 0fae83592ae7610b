// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public class SplashAdParams {
    private long fetchTimeout;
    private View bottomArea;

    public long getFetchTimeout() { return fetchTimeout; }
    public View getBottomArea() { return bottomArea; }

    public static class Builder {
        private final SplashAdParams params = new SplashAdParams();

        public Builder setFetchTimeout(long millis) { params.fetchTimeout = millis; return this; }
        public Builder setShowPreLoadPage(boolean show) { return this; }
        public Builder setBottomArea(View bottomArea) { params.bottomArea = bottomArea; return this; }
        public SplashAdParams build() { return params; }
    }
}
