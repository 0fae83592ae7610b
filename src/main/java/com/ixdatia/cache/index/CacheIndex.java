package com.ixdatia.cache.index;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Index of the complete files in the caches: key and cache type to the file's length.
 */
public class CacheIndex {
    private static volatile CacheIndex instance;

    private final Map<String, CacheEntryMeta> entries = new ConcurrentHashMap<>();

    public static CacheIndex getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheIndex.class) {
                if (instance == null) {
                    instance = new CacheIndex();
                }
            }
        }
        return instance;
    }

    private static String id(String key, int type) {
        return type + ":" + key;
    }

    public void put(String key, int type, long length) {
        entries.put(id(key, type), new CacheEntryMeta(key, type, length));
    }

    public CacheEntryMeta get(String key, int type) {
        return entries.get(id(key, type));
    }

    public void remove(Set<String> keys, int type) {
        for (String key : keys) {
            entries.remove(id(key, type));
        }
    }
}
