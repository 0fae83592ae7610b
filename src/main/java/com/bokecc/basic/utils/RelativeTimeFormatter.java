package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times (unix seconds or milliseconds, or "yyyy-MM-dd HH:mm[:ss]") shown relative to now:
 * just now, minutes, hours or days ago, and the date from 30 days on. Text that is no time is
 * returned as it is.
 */
public class RelativeTimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatRelative(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long millis = parse(time.trim());
        if (millis <= 0) {
            return time;
        }
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    private static long parse(String time) {
        if (time.matches("\\d+")) {
            long value = Long.parseLong(time);
            return value < 100000000000L ? value * 1000 : value;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(time).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }
}
