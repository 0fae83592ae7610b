// Stand-in for a fork of the haibin CalendarView, which no registry serves: a working month calendar over the framework.
package com.haibin.calendarview;

import androidx.core.util.Supplier;
import java.util.Date;

/** Where the calendars read "today" from (the device clock unless a supplier is set). */
public final class CalendarUtil {
    private static volatile Supplier<Date> currentDate;

    private CalendarUtil() {}

    public static void setCurrentDateSupplier(Supplier<Date> supplier) { currentDate = supplier; }

    static java.util.Calendar today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        Supplier<Date> s = currentDate;
        if (s != null) c.setTime(s.get());
        return c;
    }
}
