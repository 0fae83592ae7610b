// Stand-in for the vivo ad SDK, which no registry serves: it loads no ad.
package com.vivo.mobilead.splash;

public class SplashAdParams {
    private final String positionId;
    private int fetchTimeout;

    private SplashAdParams(String positionId) { this.positionId = positionId; }

    public String getPositionId() { return positionId; }
    public int getFetchTimeout() { return fetchTimeout; }

    public static class Builder {
        private final SplashAdParams params;

        public Builder(String positionId) { params = new SplashAdParams(positionId); }

        public Builder setFetchTimeout(int millis) { params.fetchTimeout = millis; return this; }
        public Builder setSplashOrientation(int orientation) { return this; }
        public Builder setAppTitle(String title) { return this; }
        public Builder setAppDesc(String desc) { return this; }
        public Builder setSupportCustomView(boolean support) { return this; }
        public Builder addCustomSplashBottomView(int layoutId) { return this; }
        public SplashAdParams build() { return params; }
    }
}
