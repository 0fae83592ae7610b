/*
 * Shows a month calendar that marks each course date with that course's icon state, above a card
 * for today's clock-in. On view creation it wires month navigation and renders from the
 * activity-scoped view model's courseInfo. It renders again when the course-info action succeeds,
 * or when a rollcall update passes its checks. renderCourses builds the date markers, refreshes
 * the today card, and limits the calendar range to the months of the first and last dated course
 * and today. Clicking the today card reports a view time, with "live" or "play" chosen by the
 * matching course item's status.
 */
package com.bokecc.live.course

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.dance.R
import com.bokecc.dance.fragment.AbsTabFragment
import com.bokecc.dance.serverlog.EventLog
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.ixdatia.datasdk.model.LiveCourseInfo
import com.ixdatia.datasdk.model.LiveCourseItemData
import kotlinx.android.synthetic.main.fragment_course_calendar.*
import java.util.Date

class CourseCalendarFragment : AbsTabFragment(), CalendarView.OnMonthChangeListener {

    /**
     * The view model is scoped to the host activity, so its courseInfo is the same object for
     * everything that gets it from that activity; activity!! throws if this is first read before
     * the fragment is attached.
     */
    private val viewModel by lazy { ViewModelProvider(activity!!).get(LiveCourseViewModel::class.java) }

    override fun getTabTitle(): String = "学习日历"

    override fun lazyLoad() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        calendar_view.setOnMonthChangeListener(this)

        tv_year_month.text =
                "${calendar_view.curYear}年${calendar_view.curMonth}月"

        iv_month_prev.setOnClickListener {
            calendar_view.scrollToPre()
        }

        iv_month_next.setOnClickListener {
            calendar_view.scrollToNext()
        }

        // Every successful course-info emission re-renders from viewModel.courseInfo, which must
        // already be non-null by then or the !! throws.
        viewModel.courseInfoAction
                .observe()
                .`as`(this.autoDispose())
                .subscribe {
                    if (it.isSuccess()) {
                        renderCourses(viewModel.courseInfo!!)
                    }
                }

        // Only successful states pass RollcallFilter; the third result value must also equal "1"
        // and data.rollcall must be 1 before the card and calendar are refreshed.
        viewModel.getRollcallActionAccess()
                .observe()
                .filter(RollcallFilter)
                .`as`(this.autoDispose())
                .subscribe {
                    if(it.result?.values?.get(2) == "1"){
                        if(it.data?.rollcall == 1){
                            updateTodayCard(viewModel.courseInfo!!)
                            renderCourses(viewModel.courseInfo!!)
                        }
                    }
                }

        // Initial render from whatever courseInfo holds now, before any emission arrives.
        renderCourses(viewModel.courseInfo!!)
    }

    private fun renderCourses(courseInfo: LiveCourseInfo) {
        // Courses with course_time <= 0 are dropped. course_time is treated as epoch seconds and
        // multiplied by 1000 for Date. java.util.Calendar months are zero-based, so a MONTH of 0
        // is passed on as month 1. Entries are keyed by the calendar's toString, so two courses
        // with the same key keep only the later one.
        val schemeMap: Map<String, Calendar>? = courseInfo.course_list?.filter {
            it.course_time > 0
        }?.map {
            val date = Date(it.course_time * 1000)
            val calendar = java.util.Calendar.getInstance()
            calendar.time = date
            return@map toScheme(calendar[java.util.Calendar.YEAR], calendar[java.util.Calendar.MONTH] + 1, calendar[java.util.Calendar.DAY_OF_MONTH], it)
        }?.associateBy { it.toString() }
        updateTodayCard(courseInfo)
        calendar_view.setSchemeDate(schemeMap)

        // First and last are taken by position in course_list, not by smallest or largest
        // course_time.
        val firstCourse = courseInfo.course_list?.filter {
            it.course_time > 0
        }?.firstOrNull();

        // With no dated course, the markers are still set, but the range and scroll position are
        // left unchanged.
        if (firstCourse == null){
            return
        }

        // course_list cannot be null here, because firstCourse was found in it.
        val lastCourse = courseInfo.course_list!!.filter {
            it.course_time > 0
        }.last()

        var firstCalendar = java.util.Calendar.getInstance()
        firstCalendar.time = Date(firstCourse.course_time.toLong() * 1000)

        var lastCalendar = java.util.Calendar.getInstance()
        lastCalendar.time = Date(lastCourse.course_time.toLong() * 1000)

        val todayCalendar = java.util.Calendar.getInstance()

        // 日历范围覆盖首末课程与今天所在的月份
        if(todayCalendar<firstCalendar){
            firstCalendar=todayCalendar
        }

        if(todayCalendar>lastCalendar){
            lastCalendar=todayCalendar
        }

        // The range runs from day 1 of the first month to day 31 of the last month, each in
        // 1-based months; for example, a first-month index of 2 and a last-month index of 4 give
        // months 3 through 5.
        calendar_view.setRange(firstCalendar[java.util.Calendar.YEAR], firstCalendar[java.util.Calendar.MONTH] + 1,1, lastCalendar[java.util.Calendar.YEAR], lastCalendar[java.util.Calendar.MONTH] + 1, 31)
        calendar_view.scrollToCurrent()
    }

    /**
     * Keeps the header in step with any month change, whether from swiping or from the arrow
     * buttons.
     */
    override fun onMonthChange(year: Int, month: Int) {
        tv_year_month.text = "${year}年${month}月"
    }

    /**
     * month is expected 1-based, as renderCourses passes it; the scheme string carries the
     * course's icon_state.
     */
    private fun toScheme(year: Int, month: Int, day: Int, courseItemData: LiveCourseItemData): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        // 今天处于第三种状态时单独标记为 4
        if (courseItemData.icon_state == 3 && courseItemData.is_today == 1) {
            calendar.scheme = "4"
        } else {
            calendar.scheme = courseItemData.icon_state.toString()
        }
        return calendar
    }

    private fun updateTodayCard(courseInfo: LiveCourseInfo) {
        // A missing today hides the card but keeps its layout space, and it shows the no-course
        // texts; any click listener from an earlier render stays attached.
        if (courseInfo.today != null) {
            fl_clock.visibility = View.VISIBLE
            // Only rollcall == 0 counts as not clocked in; any other value, including null, takes
            // the clocked-in branch.
            if (courseInfo.today?.rollcall == 0) {
                // 当天未打卡
                fl_clock.shapeMaker
                    .setSolidColor(resources.getColor(R.color.c_ff5322))
                    .build()
                tv_today_clock_label.setTextColor(
                    resources.getColor(R.color.c_ff5322)
                )
                tv_clock_in.text = "去打卡"
                tv_today_clock_label.text = "今日未打卡"
                tv_today_clock_desc.text = "提示：今日学习任务还未完成哦～"
                // The click finds the course item with today's sid. Status 2 reports "live"; any
                // other status, or no match, reports "play". The click event is logged even when
                // sid is empty.
                fl_clock.setOnClickListener {
                    courseInfo.today?.let {
                        if (!it.sid.isNullOrEmpty()) {
                            val courseItemData =
                                viewModel.getCourseItemsAccess()
                                    .firstOrNull { courseItemData -> courseItemData.sid == courseInfo.today?.sid }
                            if (courseItemData != null && courseItemData.status == 2) {
                                viewModel.reportViewTime(courseInfo.today?.sid!!.toString(), 0, "live", 1);
                            } else {
                                viewModel.reportViewTime(courseInfo.today?.sid!!.toString(), 0, "play", 1);
                            }
                        }
                    }
                    EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_daka_click"))
                }
            } else {
                fl_clock.shapeMaker.setSolidColor(Color.parseColor("#C6C6C6")).build()
                tv_clock_in.text = "已打卡"
                tv_today_clock_label.text = "今日已学完"
                tv_today_clock_label.setTextColor(Color.parseColor("#03BB00"))
                tv_today_clock_desc.text = "提示：明天继续学习哦～"
                fl_clock.setOnClickListener(AlreadyClockedInListener)
            }
        } else {
            fl_clock.visibility = View.INVISIBLE
            tv_today_clock_label.text = "今日没有课程"
            tv_today_clock_desc.text = "提示：快去复习一下吧"
        }
    }
}
