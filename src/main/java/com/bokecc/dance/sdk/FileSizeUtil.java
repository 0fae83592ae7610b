/*
 * Static size helpers: parsing decimal text into a long with 0 as the fallback, and scaling a byte
 * count down by 1024 twice for display.
 */
package com.bokecc.dance.sdk;

public class FileSizeUtil {

    public static long parseLongOrZero(String text) {
        long result = 0;
        try {
            // Null, non-numeric or out-of-range text makes Long.parseLong throw
            // NumberFormatException, which leaves result at 0.
            result = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return result;
    }

    public static String formatMegabytes(long size){
        return String.format("", (double) size / 1024 / 1024);
    }
}
