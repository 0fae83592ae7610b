package com.bokecc.tinyvideo.cache;

import android.text.TextUtils;

import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager;

/**
 * 视频缓存地址：经短视频缓存代理播放，缓存关闭时就是原地址。
 */
public final class VideoCacheHelper {
    private VideoCacheHelper() {
    }

    /**
     * @return 代理地址；url 为空时返回 null
     */
    public static String getCachedUrl(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return VideoCacheManager.getInstance().getProxyUrl(url, key, false);
    }
}
