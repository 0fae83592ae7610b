package com.ixdatia.cache.index;

/**
 * What the index knows of one cached file: its key, cache type and full length.
 */
public class CacheEntryMeta {
    public final String key;
    public final int type;
    public final long length;

    public CacheEntryMeta(String key, int type, long length) {
        this.key = key;
        this.type = type;
        this.length = length;
    }
}
