package com.bokecc.tinyvideo.cache;

import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager;

/**
 * The playing address of a video through the disk video cache (the url itself when caching is
 * off).
 */
public class VideoCacheHelper {
    private VideoCacheHelper() {
    }

    public static String getCachedUrl(String url, String key) {
        return VideoCacheManager.getInstance().getProxyUrl(url, key, false);
    }
}
