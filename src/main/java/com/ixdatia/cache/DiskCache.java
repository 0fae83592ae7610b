package com.ixdatia.cache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain file cache: one file per key in its directory, never evicted.
 */
public class DiskCache implements UserSession {
    final File directory;
    private final Map<String, Integer> inUse = new ConcurrentHashMap<>();

    public DiskCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    @Override
    public File getFile(String key) {
        return new File(directory, key);
    }

    @Override
    public synchronized void acquire(String key) {
        Integer n = inUse.get(key);
        inUse.put(key, n == null ? 1 : n + 1);
    }

    @Override
    public synchronized void release(String key) {
        Integer n = inUse.get(key);
        if (n == null || n <= 1) {
            inUse.remove(key);
        } else {
            inUse.put(key, n - 1);
        }
    }
}
