package com.ixdatia.cache.index;

/**
 * Cache types of index entries and feature switches.
 */
public class CacheFlags {
    public static final int TYPE_LRU = 0;
    public static final int TYPE_DISK = 1;

    private static volatile int enabledFlags = 1;

    public static int cacheType(boolean forDisk) {
        return forDisk ? TYPE_DISK : TYPE_LRU;
    }

    public static boolean isEnabled(int flag) {
        return (enabledFlags & flag) != 0;
    }

    public static void setEnabled(int flag, boolean enabled) {
        enabledFlags = enabled ? (enabledFlags | flag) : (enabledFlags & ~flag);
    }
}
