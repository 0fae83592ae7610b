package com.bokecc.sdk.mobile.util;

/** A stable hash of a string, used to name cached files after their address. */
public class HashUtil {
    public static int hash(String text) {
        return text == null ? 0 : text.hashCode();
    }
}
