/*
 * Turns stream URLs into proxy URLs through the shared VideoCacheManager, and returns unchanged
 * any input it will not convert.
 */
package com.bokecc.tinyvideo.util;

import android.text.TextUtils;

import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager;

public class TinyVideoUrlHelper {
    /** 生成拉流地址的代理url
     *  @param  playUrl                 拉流地址
     *  @param  path_writable           文件夹路径
     */
    public static String getProxyUrl(String playUrl, String path_writable) {
        // Null or empty input is returned as is, without calling the cache manager.
        if (TextUtils.isEmpty(playUrl)) {
            return playUrl;
        }
        return VideoCacheManager.getInstance().getProxyUrl(playUrl, path_writable, true);
    }

    /** 带参数（含?）的拉流地址生成代理url，第二个参数同样传入该地址
     *  @param  proxyUrl                拉流地址
     *  @param  path_writable           未使用
     */
    public static String getQueryProxyUrl(String proxyUrl, String path_writable) {
        // Only a URL with a query string is proxied; anything else, including null or empty input,
        // is returned unchanged.
        if (TextUtils.isEmpty(proxyUrl) || !proxyUrl.contains("?")) {
            return proxyUrl;
        }
        // The URL itself is passed as the second argument, so path_writable has no effect.
        return VideoCacheManager.getInstance().getProxyUrl(proxyUrl, proxyUrl, true);
    }
}
