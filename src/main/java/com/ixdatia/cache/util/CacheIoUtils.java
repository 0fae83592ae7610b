package com.ixdatia.cache.util;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;

/**
 * Small helpers of the cache: callbacks on the main thread, which URLs are cached, the default
 * User-Agent, quiet close.
 */
public class CacheIoUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Only http and https resources go through the cache.
     */
    public static boolean isCacheable(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String getDefaultUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "okhttp" : ua;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
