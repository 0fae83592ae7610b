// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
    private long fetchTimeout;

    public long getFetchTimeout() { return fetchTimeout; }

    public static class Builder {
        private final RewardVideoAdParams params = new RewardVideoAdParams();

        public Builder setFetchTimeout(long millis) { params.fetchTimeout = millis; return this; }
        public RewardVideoAdParams build() { return params; }
    }
}
