/*
 * Draws each day cell of a MonthView from com.haibin.calendarview, with all visible drawing done
 * in onDrawText. For each cell it paints a thin gray split line, then the day number, with an
 * orange filled circle behind today. The selected cell also gets a marker chosen by the Calendar's
 * scheme string. Paints, icons and sizes are set up once in the init block, and the today-circle
 * radius is recomputed in onPreviewHook from the library's cell size.
 */
package com.bokecc.live.course.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

class CustomMonthView(context: Context) : MonthView(context) {

    /**
     * Set in onPreviewHook to 5/11 of the smaller cell side using integer division: a 100px side
     * gives 100/11*5 = 45, and a 110px side gives 50.
     */
    private var mRadius = 0
    private val mPointPaint = Paint()
    private val mCurrentDayPaint = Paint()
    private val mSchemeBasicPaint = Paint()
    private val mSplitLinePaint = Paint()
    private val mCircleRadius: Float
    private val mPadding: Int
    private val mPointRadius: Float
    private val mSplitHeight: Float
    private val mSchemeBaseLine: Float
    /**
     * Loaded once in init; their bounds are reset on every draw of a selected cell.
     */
    private val notClockIcon: Drawable
    private val clockDoneIcon: Drawable
    private val liveClockIcon: Drawable
    private val liveTodayIcon: Drawable
    private val courseDayPaint = Paint()

    override fun onPreviewHook() {
        //不推荐在这个地方初始化paint
        //所以建议在自定义MonthView构造中初始化画笔
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * 选中状态不单独绘制，统一交给 onDrawText
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     */
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        // Draws nothing for any cell and returns true whether or not the cell is today.
        val cx = mItemWidth / 2
        val cy = mItemHeight / 2
        if (calendar.isCurrentDay) {
            return true
        }
        return true
    }

    /**
     * Left empty; scheme markers are drawn only in onDrawText, and only for the selected cell.
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
    }

    /**
     * 绘制文本
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param isSelected 是否选中
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int,
                            isSelected: Boolean, hasScheme: Boolean) {
        // x and y are the cell's top-left corner, so cx and cy give the cell center in canvas
        // coordinates.
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2

        // The shared library paint is recolored on every call: blue for weekends in the current
        // month and light gray otherwise.
        if (calendar.isWeekend && calendar.isCurrentMonth) {
            mOtherMonthTextPaint.color = 0xff489dff.toInt()
        } else {
            mOtherMonthTextPaint.color = 0xffe1e1e1.toInt()
        }
        mSchemeBasicPaint.color = calendar.schemeColor

        // The split line runs across the whole canvas width minus LEFT_RIGHT_PADDING on each side,
        // not just this cell. It sits at the cell's bottom edge: for y=200 and mItemHeight=120 at
        // density 3 (split height 2px), the rect spans 318 to 320.
        val startX = LEFT_RIGHT_PADDING.toFloat()
        val stopY = mItemHeight + y - mSplitHeight
        val endX = (canvas.width - LEFT_RIGHT_PADDING).toFloat()
        canvas.drawRect(
            startX, stopY, endX, y + mItemHeight.toFloat(), mSplitLinePaint
        )

        // Today takes precedence over selection. Selected days and other current-month days both
        // use mCurMonthTextPaint, so the day text alone does not mark selection.
        if (calendar.isCurrentDay) {
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mCurrentDayPaint)
            canvas.drawText(calendar.day.toString(),
                    cx.toFloat(),
                    (y + mTextBaseLine),
                    mCurDayTextPaint)
        } else if (isSelected) {
            canvas.drawText(calendar.day.toString(),
                    cx.toFloat(),
                    (y + mTextBaseLine),
                    mCurMonthTextPaint)
        } else {
            canvas.drawText(calendar.day.toString(),
                    cx.toFloat(),
                    (y + mTextBaseLine),
                    (if (calendar.isCurrentMonth)
                        mCurMonthTextPaint
                    else
                        mOtherMonthTextPaint))
        }

        // Every offset derives from the text size. Example: textSize 42 gives adjust 21; with
        // cx=cy=60 and a 30x30 icon, the not-clocked and done icons get bounds (81,81,111,111),
        // and the two live icons get (45,81,75,111).
        if (isSelected) {
            val adjustX = mCurMonthTextPaint.textSize.toInt() / 2
            val adjustY = mCurMonthTextPaint.textSize.toInt() / 2

            notClockIcon.setBounds(
                cx + adjustX, cy + adjustY, cx + adjustX + notClockIcon.intrinsicWidth,
                cy + adjustY + notClockIcon.intrinsicHeight
            )

                    // All four icons are sized from notClockIcon's intrinsic size, not their own.
                    liveClockIcon.setBounds(
                cx - notClockIcon.intrinsicWidth / 2, cy + adjustY, cx + notClockIcon.intrinsicWidth / 2, cy + adjustY +
                notClockIcon.intrinsicHeight)

            clockDoneIcon.setBounds(
                cx + adjustX, cy + adjustY, cx + adjustX +
                        notClockIcon.intrinsicWidth,
                cy + adjustY + notClockIcon.intrinsicHeight
            )

            liveTodayIcon.setBounds(
                cx - notClockIcon.intrinsicWidth / 2, cy + adjustY, cx + notClockIcon.intrinsicWidth / 2, cy + adjustY +
                   notClockIcon.intrinsicHeight)

            // Only "0" to "4" draw anything; any other scheme, including null, leaves no marker.
            // For "2" the text "有课" is drawn one text size below the day-number baseline.
            when (calendar.scheme) {
                "0" -> {
                    notClockIcon.draw(canvas)
                }
                "1" -> {
                    clockDoneIcon.draw(canvas)
                }
                "2" -> {
                   canvas.drawText("有课",cx.toFloat(),
                           (y + mTextBaseLine + mCurMonthTextPaint.textSize.toInt()),
                           courseDayPaint)
                }
                "3" -> {
                    liveClockIcon.draw(canvas)
                }
                "4" -> {
                    liveTodayIcon.draw(canvas)
                }
            }
        }
    }
    companion object {
        /**
         * Computed once for the class through ScreenUtils2, independent of the view's context.
         */
        val LEFT_RIGHT_PADDING = ScreenUtils2.dpToPx(10f)
        /**
         * Rounds half up: 0.5dp at density 2 gives 1.5, truncated to 1, and at density 3 it gives
         * 2.0, which becomes 2.
         */
        private fun dipToPx(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }
    }

    /**
     * Runs after the property initializers, so every Paint exists here; each val declared without
     * an initializer must be assigned in this block.
     */
    init {

        mSchemeBasicPaint.isAntiAlias = true
        mSchemeBasicPaint.style = Paint.Style.FILL
        mSchemeBasicPaint.textAlign = Paint.Align.CENTER
        mSchemeBasicPaint.isFakeBoldText = true
        mSchemeBasicPaint.color = Color.WHITE

        mSplitLinePaint.isAntiAlias = true
        mSplitLinePaint.style = Paint.Style.FILL
        mSplitLinePaint.textAlign = Paint.Align.CENTER
        mSplitLinePaint.isFakeBoldText = true
        mSplitLinePaint.color = Color.parseColor("#D2D2D2")
        mCurrentDayPaint.isAntiAlias = true
        mCurrentDayPaint.style = Paint.Style.FILL
        mCurrentDayPaint.color = Color.parseColor("#FF5322")
        mPointPaint.isAntiAlias = true
        mPointPaint.style = Paint.Style.FILL
        mPointPaint.textAlign = Paint.Align.CENTER
        // As an ARGB int, -0x10000 equals 0xFFFF0000, which is opaque red.
        mPointPaint.color = -0x10000

        mCircleRadius = dipToPx(context, 7f).toFloat()
        mPadding = dipToPx(context, 3f)
        mPointRadius = dipToPx(context, 2f).toFloat()
        mSplitHeight = dipToPx(context, 0.5f).toFloat()
        val calendarPaint = mSchemeBasicPaint.fontMetrics
        // The font metrics are taken before any text size is set on mSchemeBasicPaint, so the
        // paint's default size determines this baseline.
        mSchemeBaseLine = mCircleRadius - calendarPaint.descent + (calendarPaint.bottom - calendarPaint.top) / 2 + dipToPx(context, 1f)
        // Uses the theme-less Resources.getDrawable, so theme attributes inside these drawables
        // are not resolved.
        notClockIcon = context.resources.getDrawable(R.drawable.not_clock_icon)
        clockDoneIcon = context.resources.getDrawable(R.drawable.ic_clock_done)
        liveClockIcon = context.resources.getDrawable(R.drawable.ic_live_clock)
        liveTodayIcon = context.resources.getDrawable(R.drawable.ic_free_learn_today_live)
        courseDayPaint.isAntiAlias = true
        courseDayPaint.textAlign = Paint.Align.CENTER
        courseDayPaint.color = Color.parseColor("#FF5322")
        courseDayPaint.isFakeBoldText = true
        // The "有课" label is drawn at a 10dp text size, centered on cx.
        courseDayPaint.textSize = dipToPx(context, 10f).toFloat()
    }
}
