// Stand-in for a fork of the haibin CalendarView, which no registry serves: a working month calendar over the framework.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The month view used when the layout names none: day numbers, a dot under marked days, today circled. */
final class DefaultMonthView extends MonthView {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DefaultMonthView(Context context) {
        super(context);
        markPaint.setColor(Color.rgb(0xff, 0x53, 0x22));
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        markPaint.setAlpha(60);
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, markPaint);
        markPaint.setAlpha(255);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight / 16f, markPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected, boolean hasScheme) {
        float cx = x + mItemWidth / 2f;
        if (calendar.isCurrentDay()) {
            canvas.drawCircle(cx, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2.5f, markPaint);
        }
        Paint p = calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), cx, y + mTextBaseLine, p);
    }
}
