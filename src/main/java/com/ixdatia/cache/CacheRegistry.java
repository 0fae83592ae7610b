package com.ixdatia.cache;

import com.ixdatia.cache.index.CacheIndex;

/**
 * Holds the cache and index installed by HttpCacheManager.init for the rest of the app.
 */
public class CacheRegistry {
    private static final CacheRegistry INSTANCE = new CacheRegistry();

    private volatile DiskLruCache diskLruCache;
    private volatile CacheIndex cacheIndex;

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    public void setDiskLruCache(DiskLruCache diskLruCache) {
        this.diskLruCache = diskLruCache;
    }

    public DiskLruCache getDiskLruCache() {
        return diskLruCache;
    }

    public void setCacheIndex(CacheIndex cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public CacheIndex getCacheIndex() {
        return cacheIndex;
    }
}
