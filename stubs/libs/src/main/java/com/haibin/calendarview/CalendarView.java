// Stand-in for a fork of the haibin CalendarView, which no registry serves: a working month calendar over the framework.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.util.Map;

/**
 * A month calendar moving month by month within a range. The layout may name the MonthView class in the
 * attribute month_view; otherwise a plain one draws the days.
 */
public class CalendarView extends FrameLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final MonthView monthView;
    private Map<String, Calendar> schemes;
    private OnMonthChangeListener monthChangeListener;
    private int curYear;
    private int curMonth;
    private int minYear = 1971;
    private int minMonth = 1;
    private int maxYear = 2055;
    private int maxMonth = 12;

    public CalendarView(Context context) { this(context, null); }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthView = createMonthView(context, monthViewClass(attrs));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        java.util.Calendar today = CalendarUtil.today();
        show(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, false);
    }

    /** The class named by the layout's month_view attribute (in whatever namespace), or null. */
    private static String monthViewClass(AttributeSet attrs) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className != null) {
            try {
                return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalArgumentException("month_view " + className + " cannot be created", e);
            }
        }
        return new DefaultMonthView(context);
    }

    public int getCurYear() { return curYear; }

    public int getCurMonth() { return curMonth; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { monthChangeListener = listener; }

    /** The days to mark, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        monthView.setMonth(curYear, curMonth, schemes);
    }

    /** Limits the months shown (months 1-12; the days are kept for the API but months are the unit). */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        int index = clamp(curYear * 12 + curMonth - 1);
        show(index / 12, index % 12 + 1, true);
    }

    public void scrollToCurrent() {
        java.util.Calendar today = CalendarUtil.today();
        int index = clamp(today.get(java.util.Calendar.YEAR) * 12 + today.get(java.util.Calendar.MONTH));
        show(index / 12, index % 12 + 1, true);
    }

    public void scrollToNext() { step(1); }

    public void scrollToPre() { step(-1); }

    private void step(int months) {
        int index = curYear * 12 + curMonth - 1 + months;
        if (clamp(index) != index) return;
        show(index / 12, index % 12 + 1, true);
    }

    private int clamp(int index) {
        return Math.max(minYear * 12 + minMonth - 1, Math.min(maxYear * 12 + maxMonth - 1, index));
    }

    private void show(int year, int month, boolean notify) {
        boolean changed = year != curYear || month != curMonth;
        curYear = year;
        curMonth = month;
        monthView.setMonth(year, month, schemes);
        if (notify && changed && monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }
}
