package com.ixdatia.cache;

import java.io.File;

/**
 * A cache whose entries are files; a key held by acquire is not evicted until release.
 */
public interface UserSession {
    File getFile(String key);

    void acquire(String key);

    void release(String key);
}
