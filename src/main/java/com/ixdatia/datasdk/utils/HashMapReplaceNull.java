package com.ixdatia.datasdk.utils;

import java.util.HashMap;

/**
 * Query-parameter map: a null value is stored as "" (Retrofit's @QueryMap rejects null values).
 */
public class HashMapReplaceNull<K, V> extends HashMap<K, V> {

    @Override
    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        return super.put(key, value == null ? (V) "" : value);
    }
}
