package com.bokecc.basic.utils;

import java.util.Locale;

/**
 * Play times given in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class DurationFormatter {

    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** With alwaysHours the hour part is shown also below one hour ("0:05:07"). */
    public static String format(long millis, boolean alwaysHours) {
        if (!alwaysHours) {
            return formatDuration(millis);
        }
        long totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }

    /** True when the position (ms) falls in the first second of a minute. */
    public static boolean isWholeMinute(long millis) {
        return (millis / 1000) % 60 == 0;
    }
}
