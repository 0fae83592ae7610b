package com.ixdatia.datasdk.utils;

import android.text.TextUtils;

/**
 * URL helpers for the base-URL settings.
 */
public class StringUtil {

    public static final String HTTY_KEY = "http://";
    public static final String HTTYS_KEY = "https://";

    /**
     * Gives the URL a scheme ("http://" when it has none) and a trailing "/"; null for an empty
     * URL.
     */
    public static String addUrlScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (!url.startsWith(HTTY_KEY) && !url.startsWith(HTTYS_KEY)) {
            url = HTTY_KEY + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }
}
