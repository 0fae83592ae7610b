/*
 * Static date and time helpers built on fresh SimpleDateFormat instances with the pattern
 * constants below. They format timestamps and Dates, parse "yyyy-MM-dd HH:mm:ss" strings back into
 * Dates or milliseconds, compute second and day differences, and give the current date, hour or
 * compact stamps. Most of them return "", 0 or null on empty or unparseable input rather than
 * throwing. getMonthDayTimeFormat and getMonthDayHourMinFormat hand out one shared formatter
 * instead.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * These patterns are non-final, so reassigning one changes the output of every method that
     * reads it.
     */
    public static String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static String FORMAT_DATE = "yyyy-MM-dd";
    public static String FORMAT_MONTH_DAY = "MM月dd日";
    public static String FORMAT_MONTH_DAY_TIME = "MM月dd日 HH:mm:ss";
    public static String FORMAT_MONTH_DAY_HOUR_MIN = "MM月dd日 HH:mm";
    public static String FORMAT_COMPACT_DATE = "yyyyMMdd";
    public static String FORMAT_HOUR_MIN = "HH:mm";
    public static String FORMAT_TIME = "HH:mm:ss";


    public static String getEncodedNow() {

        try {
            // URL-encodes the "yyyy-MM-dd HH:mm:ss" string, so the space becomes "+" and each
            // colon becomes "%3A".
            return URLEncoder.encode(getCurrentDateTime(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 得到当前时间的格式化日期时间串
     *
     * @return
     */
    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    /**
     * Takes milliseconds. Zero or a negative timestamp gives "".
     */
    public static String formatDateTime(long timestamp) {
        if (timestamp > 0) {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_TIME);
            return format.format(new Date(timestamp));
        }
        return "";
    }


    public static String formatMonthDay(long timestamp) {
        if (timestamp > 0) {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_MONTH_DAY);
            // Unlike formatDateTime(long), this takes seconds and multiplies by 1000 before
            // formatting.
            return format.format(new Date(timestamp * 1000));
        }
        return "";
    }

    public static String formatDateTime(Date d) {
        // Dates at or before the epoch give "", because formatDateTime(long) rejects values that
        // are not positive.
        return formatDateTime(d.getTime());
    }

    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE);
        return format.format(new Date());
    }


    public static String formatDate(Date d) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE);
        return format.format(d);
    }

    public static int getCurrentHour() {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        // The "HH" pattern gives a two-digit hour from 00 to 23, which parses to 0 to 23.
        return Integer.parseInt(format.format(new Date()));
    }


    public static String getCompactDate() {
        try {
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_COMPACT_DATE);
            return format.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCompactTime() {
        try {
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("HHmmss");
            return format.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static boolean isToday(long timeInMillis) {
        return DateUtils.isToday(timeInMillis);
    }

    /**
     * Expects input in FORMAT_DATE_TIME and returns only the hour and minute, e.g. "13:05".
     */
    public static String formatHourMin(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_HOUR_MIN);
        return format.format(parseDateTime(timeString));
    }

    /**
     * Returns null when the text does not match dateFormat.
     */
    public static Date parseDate(String dateString, String dateFormat) {

        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for empty input or text that is not in FORMAT_DATE_TIME.
     */
    public static long parseDateTimeMillis(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME);
            Date date = sdf.parse(dateTime);
            return date.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static Date parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME);
            return sdf.parse(dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static int secondsBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        // The result is start minus end, so it is positive when start is later. Integer division
        // truncates toward zero: 90,500 ms gives 90.
        long l = start.getTime() - end.getTime();
        return (int) (l / (1000));
    }


    /**
     * date1 - date2 = n天
     *
     * @param date1
     * @param date2
     * @return
     * @throws java.text.ParseException
     */
    public static int daysBetween(Date date1, Date date2) throws ParseException {
        if (date1 == null || date2 == null) {
            return 0;
        }
        long l = date1.getTime() - date2.getTime();
        // Returns 0 when date1 is not after date2, so the result is never negative.
        if (l <= 0) {
            return 0;
        }
        // Counts whole 86,400,000 ms periods, so 36 hours gives 1.
        return (int) (l / (1000 * 60 * 60 * 24));
    }

    public static Date parseDateTimeOrNow(String dateTime) {
        try {
            // Empty input gives the current time, while unparseable text gives null.
            if (TextUtils.isEmpty(dateTime)) {
                return new Date();
            }
            SimpleDateFormat sdf = new SimpleDateFormat(TimeUtils.FORMAT_DATE_TIME);
            return sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Created lazily and shared by both getters below. Each getter re-applies its own pattern, so
     * a call to one changes the pattern of a formatter the other returned earlier.
     */
    private static SimpleDateFormat sharedFormatter;

    private static SimpleDateFormat getSharedFormatter() {
        if (sharedFormatter == null) {
            sharedFormatter = new SimpleDateFormat();
        }
        return sharedFormatter;
    }

    public static SimpleDateFormat getMonthDayTimeFormat() {
        SimpleDateFormat format = getSharedFormatter();
        format.applyPattern(FORMAT_MONTH_DAY_TIME);
        return format;
    }

    public static SimpleDateFormat getMonthDayHourMinFormat() {

        SimpleDateFormat format = getSharedFormatter();
        format.applyPattern(FORMAT_MONTH_DAY_HOUR_MIN);
        return format;
    }

    public static String formatNow(String dateFormat) {
        if (TextUtils.isEmpty(dateFormat)) {
            return "";
        }
        try {
            // An invalid pattern makes the constructor throw IllegalArgumentException, which is
            // caught here and gives "".
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
