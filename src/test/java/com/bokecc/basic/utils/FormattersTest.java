package com.bokecc.basic.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Play times and server times as the lists show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormattersTest {

    @Test
    public void durationIsMinutesSecondsUntilAnHour() {
        assertEquals("01:05", DurationFormatter.formatDuration(65_400));
        assertEquals("1:02:05", DurationFormatter.formatDuration(3_725_000));
        assertEquals("0:05:07", DurationFormatter.format(307_000, true));
        assertEquals("00:00", DurationFormatter.formatDuration(-5));
    }

    @Test
    public void relativeTimeFromSecondsMillisOrDateText() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", RelativeTimeFormatter.formatRelative(String.valueOf(now / 1000)));
        assertEquals("5分钟前", RelativeTimeFormatter.formatRelative(String.valueOf(now - 5 * 60_000 - 1000)));
        String threeHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now - 3 * 3_600_000 - 1000));
        assertEquals("3小时前", RelativeTimeFormatter.formatRelative(threeHours));
        assertEquals("2天前", RelativeTimeFormatter.formatRelative(String.valueOf((now - 2 * 86_400_000L - 1000) / 1000)));
        assertEquals("2020-03-04", RelativeTimeFormatter.formatRelative("2020-03-04 10:00"));
        assertEquals("yesterday", RelativeTimeFormatter.formatRelative("yesterday"));
    }

    @Test
    public void countOfTenThousandsRoundsHalfUp() {
        assertEquals("1.2万", TextFormatUtils.formatCount("11500"));
    }
}
