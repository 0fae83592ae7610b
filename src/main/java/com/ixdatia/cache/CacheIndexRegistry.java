package com.ixdatia.cache;

import com.ixdatia.cache.index.CacheEntryMeta;
import com.ixdatia.cache.index.CacheIndex;
import com.ixdatia.cache.util.CacheKeys;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Fills the cache ahead of playback: preload stores the first limit bytes of a resource under
 * its key. The three times set the origin requests' connect, read and write timeouts (ms).
 */
public class CacheIndexRegistry {
    private static final CacheIndexRegistry INSTANCE = new CacheIndexRegistry();

    private volatile DiskLruCache diskLruCache;
    private volatile CacheIndex cacheIndex;
    private volatile int limit = Integer.MAX_VALUE;
    private volatile OkHttpClient originClient;

    public static CacheIndexRegistry getInstance() {
        return INSTANCE;
    }

    public void setDiskLruCache(DiskLruCache diskLruCache) {
        this.diskLruCache = diskLruCache;
    }

    public void setCacheIndex(CacheIndex cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public void setExpireTimes(long connectMillis, long readMillis, long writeMillis) {
        originClient = HttpCacheManager.getHttpClient().newBuilder()
                .connectTimeout(connectMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * How many bytes of a resource preload stores.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    OkHttpClient originClient() {
        OkHttpClient client = originClient;
        return client != null ? client : HttpCacheManager.getHttpClient();
    }

    /**
     * Stores the first limit bytes of the first url under key (what is cached already is kept and
     * continued). Failures leave what was stored.
     */
    public void preload(String key, String[] urls) {
        DiskLruCache cache = diskLruCache;
        if (cache == null || cacheIndex == null || urls == null || urls.length == 0) {
            return;
        }
        String cacheKey = CacheKeys.toKey(key);
        File file = cache.edit(cacheKey);
        CacheEntryMeta meta = cacheIndex.get(cacheKey, 0);
        long cached = file.length();
        long wanted = meta == null ? limit : Math.min(limit, meta.length);
        if (cached >= wanted) {
            return;
        }
        cache.acquire(cacheKey);
        try (Response origin = CacheRegistry.openOrigin(urls[0], cached, limit - 1)) {
            if (origin.code() >= 400) {
                return;
            }
            long total = CacheRegistry.totalLength(origin, cached);
            if (meta == null && total >= 0) {
                cacheIndex.put(cacheKey, 0, total);
            }
            CacheRegistry.pipe(origin, cached, file, null, limit - cached);
        } catch (IOException ignored) {
        } finally {
            cache.commit(cacheKey);
            cache.release(cacheKey);
        }
    }
}
