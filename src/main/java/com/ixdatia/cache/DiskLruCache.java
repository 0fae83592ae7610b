package com.ixdatia.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A file cache of bounded size: one file per key in its directory; when a put passes maxSize the
 * least recently used keys not held by acquire are deleted, and the listener is told.
 */
public class DiskLruCache implements UserSession {

    public interface OnSingleChooseListener {
        void onKeyRemoved(String key);

        void onKeysRemoved(Set<String> keys);
    }

    final File directory;
    private final long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<String, Integer> inUse = new LinkedHashMap<>();
    private long size;
    private OnSingleChooseListener listener;

    private static final long DEFAULT_MAX_SIZE = 512L * 1024 * 1024;

    public DiskLruCache(File directory) {
        this(directory, DEFAULT_MAX_SIZE);
    }

    public DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                entries.put(f.getName(), f.length());
                size += f.length();
            }
        }
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the stream under key, replacing an older entry, then trims the cache to maxSize.
     */
    public void put(String key, InputStream in) throws IOException {
        File file = new File(directory, key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        Set<String> removed;
        synchronized (this) {
            Long old = entries.put(key, file.length());
            size += file.length() - (old == null ? 0 : old);
            removed = trim();
        }
        if (!removed.isEmpty() && listener != null) {
            listener.onKeysRemoved(removed);
        }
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

    private Set<String> trim() {
        Set<String> removed = new HashSet<>();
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
        return removed;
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
