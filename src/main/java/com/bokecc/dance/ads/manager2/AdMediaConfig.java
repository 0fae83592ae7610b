package com.bokecc.dance.ads.manager2;

import com.qq.e.ads.cfg.VideoOption;

/**
 * 优量汇（GDT）信息流视频的播放设置：WiFi 下静音自动播放。
 */
public final class AdMediaConfig {
    private AdMediaConfig() {
    }

    public static VideoOption getVideoOption() {
        return new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build();
    }
}
