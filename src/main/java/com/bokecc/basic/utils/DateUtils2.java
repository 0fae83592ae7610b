/*
 * Provides a local-time same-day check and formats second counts as clock strings.
 */
package com.bokecc.basic.utils;

import android.text.format.DateUtils;

import java.util.TimeZone;

public class DateUtils2 {
	public static boolean isSameDay(long time1, long time2) {
		long diff = time1 - time2;
		// The one-day range check is a quick filter; the local day indexes decide the result.
		return diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS && getDayIndex(time1) == getDayIndex(time2);
	}

	private static long getDayIndex(long time) {
		// Shifting by the default time zone's offset at that instant makes integer division by a
		// day count local calendar days.
		long ts = time + TimeZone.getDefault().getOffset(time);
		return ts / DateUtils.DAY_IN_MILLIS;
	}

    public static String formatDuration(long second) {
        return formatTime(second,false);
    }

    public static String formatTime(long second,boolean isAllSec) {
        // Counts wrap at one day: 90061 becomes 3661, formatted as "01:01:01". 125 gives "02:05"
        // unless isAllSec keeps the hour.
        second = second % 86400;

        long hh = second / 3600;
        long mm = (second % 3600) / 60;
        long ss = second % 60;

        String strHH = hh < 10 ? "0" + hh + "" : hh + "";
        String strMM = mm < 10 ? "0" + mm + "" : mm + "";
        String strSS = ss < 10 ? "0" + ss : "" + ss;

        if ("00".equals(strHH) && !isAllSec) {
            return strMM + ":" + strSS;
        } else {
            return strHH + ":" + strMM + ":" + strSS;
        }
    }

}
