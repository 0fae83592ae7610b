package com.ixdatia.cache.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Cache keys: a URL becomes the hex MD5 of the URL; anything else is taken as a key already.
 */
public class CacheKeys {
    public static String toKey(String keyOrUrl) {
        if (!keyOrUrl.contains("://")) {
            return keyOrUrl;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(keyOrUrl.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
