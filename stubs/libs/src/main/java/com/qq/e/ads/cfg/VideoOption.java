// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.cfg;

/** How a native video ad plays. */
public class VideoOption {
    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;

    private VideoOption(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        autoPlayPolicy = builder.autoPlayPolicy;
    }

    public boolean getAutoPlayMuted() { return autoPlayMuted; }
    public int getAutoPlayPolicy() { return autoPlayPolicy; }

    public static final class Builder {
        private boolean autoPlayMuted = true;
        private int autoPlayPolicy = AutoPlayPolicy.WIFI;

        public Builder setAutoPlayMuted(boolean muted) { autoPlayMuted = muted; return this; }
        public Builder setAutoPlayPolicy(int policy) { autoPlayPolicy = policy; return this; }
        public Builder setNeedCoverImage(boolean need) { return this; }
        public Builder setNeedProgressBar(boolean need) { return this; }
        public Builder setEnableDetailPage(boolean enable) { return this; }
        public Builder setEnableUserControl(boolean enable) { return this; }
        public VideoOption build() { return new VideoOption(this); }
    }
}
