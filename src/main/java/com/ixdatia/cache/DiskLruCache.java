package com.ixdatia.cache;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A file cache of bounded size: one file per key in its directory. A writer gets the key's file
 * from edit and calls commit when it has written to it; then the least recently used keys not
 * held by acquire are deleted until the cache fits maxSize, and the listener is told.
 */
public class DiskLruCache implements UserSession {

    public interface OnSingleChooseListener {
        void onKeyRemoved(String key);

        void onKeysRemoved(Set<String> keys);
    }

    private static final long DEFAULT_MAX_SIZE = 512L * 1024 * 1024;

    final File directory;
    private long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<String, Integer> inUse = new LinkedHashMap<>();
    private long size;
    private OnSingleChooseListener listener;

    public DiskLruCache(File directory) throws IOException {
        this(directory, DEFAULT_MAX_SIZE);
    }

    public DiskLruCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't create cache directory " + directory);
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                entries.put(f.getName(), f.length());
                size += f.length();
            }
        }
    }

    public void setMaxSize(long maxSize) throws IOException {
        this.maxSize = maxSize;
        trimAndNotify();
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        this.listener = listener;
    }

    /**
     * The file a writer writes the key's content to (it may already hold a part of it).
     */
    public File edit(String key) {
        return new File(directory, key);
    }

    /**
     * Records the key's file as written, then trims the cache to maxSize.
     */
    public void commit(String key) {
        synchronized (this) {
            long length = new File(directory, key).length();
            Long old = entries.put(key, length);
            size += length - (old == null ? 0 : old);
        }
        trimAndNotify();
    }

    public void remove(String key) {
        synchronized (this) {
            Long old = entries.remove(key);
            if (old == null) {
                return;
            }
            size -= old;
            new File(directory, key).delete();
        }
        if (listener != null) {
            listener.onKeyRemoved(key);
        }
    }

    /**
     * Deletes every entry not held by acquire.
     */
    public void clear() {
        Set<String> removed = new HashSet<>();
        synchronized (this) {
            Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> e = it.next();
                if (!inUse.containsKey(e.getKey())) {
                    size -= e.getValue();
                    new File(directory, e.getKey()).delete();
                    removed.add(e.getKey());
                    it.remove();
                }
            }
        }
        if (!removed.isEmpty() && listener != null) {
            listener.onKeysRemoved(removed);
        }
    }

    private void trimAndNotify() {
        Set<String> removed = new HashSet<>();
        synchronized (this) {
            Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
            while (size > maxSize && it.hasNext()) {
                Map.Entry<String, Long> e = it.next();
                if (inUse.containsKey(e.getKey())) {
                    continue;
                }
                size -= e.getValue();
                new File(directory, e.getKey()).delete();
                removed.add(e.getKey());
                it.remove();
            }
        }
        if (!removed.isEmpty() && listener != null) {
            listener.onKeysRemoved(removed);
        }
    }

    @Override
    public synchronized File getFile(String key) {
        return entries.get(key) == null ? null : new File(directory, key);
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
