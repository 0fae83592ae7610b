package com.ixdatia.liblog.request;

import java.util.HashMap;

/**
 * Log parameters: a null value is not put, so the key is not sent (Retrofit's @QueryMap rejects
 * null values).
 */
public class LogHashMap<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }
}
