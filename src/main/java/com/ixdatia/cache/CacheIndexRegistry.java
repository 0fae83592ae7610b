package com.ixdatia.cache;

import com.ixdatia.cache.index.CacheIndex;

/**
 * The cache and index that index users look entries up in, set by HttpCacheManager.init.
 */
public class CacheIndexRegistry {
    private static final CacheIndexRegistry INSTANCE = new CacheIndexRegistry();

    private volatile DiskLruCache diskLruCache;
    private volatile CacheIndex cacheIndex;

    public static CacheIndexRegistry getInstance() {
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
