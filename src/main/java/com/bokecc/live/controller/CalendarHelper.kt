/*
 * Writes to the system calendar through the CalendarContract content providers: queryCalendarId
 * picks a calendar id, insertCalendarEvent adds an event row to that calendar, and
 * addEventReminder attaches an alert reminder to an event id. addEventWithReminder runs the last
 * two in order, because a reminder row needs the event id that the event insert returns. Both
 * inserts report a null result URI as -1. Only addEventReminder also catches and prints
 * exceptions; insertCalendarEvent lets provider exceptions reach the caller.
 */
package com.bokecc.live.controller

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.util.TimeZone

object CalendarHelper {
    private val calendarsUri = Calendars.CONTENT_URI
    private val remindersUri = Reminders.CONTENT_URI
    private val eventsUri = Events.CONTENT_URI

    private val pendingProjection = ""
    private val pendingSelection = ""
    private val pendingArgs = ""
    private val pendingSortOrder = ""
    private var lastCalendarName = ""

    /**
     * 查找系统日历id
     */
    @JvmStatic
    fun queryCalendarId(context: Context): Long {
        // -1 is the "not found" result. It is returned when the resolver gives no cursor or the
        // cursor has no rows; otherwise the first row's value is used.
        var calendarId = -1L
        val cursor = context.contentResolver.query(
            calendarsUri,
            null,
            null,
            null,
            ""
        ) ?: return calendarId
        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                calendarId = cursor.getInt(cursor.getColumnIndex("")).toLong()
            }
        } finally {
            cursor.close()
        }
        return calendarId
    }

    /**
     * 添加提醒
     */
    @JvmStatic
    fun addEventReminder(context: Context, eventId: Long, reminderTime: Int): Long {
        val values = ContentValues()
        values.put(Reminders.EVENT_ID, eventId)
        //提前多少分钟
        values.put(Reminders.MINUTES, reminderTime)
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT)

        // Stays null if the insert throws, because the exception is only printed, so the caller
        // just sees -1.
        var uri: Uri? = null
        try {
            uri = context.contentResolver.insert(remindersUri, values)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // parseId reads the new reminder row id from the last path segment of the returned URI.
        return if (uri == null) -1 else ContentUris.parseId(uri)
    }

    /**
     * 日历添加对应事件
     */
    @JvmStatic
    fun insertCalendarEvent(
        context: Context, calendarId: Long, title: String, location: String,
        dtStart: Long, dtEnd: Long, alertString: String
    ): Long {
        val event = ContentValues()
        // 0 marks a timed event rather than an all-day one, so DTSTART and DTEND are used as
        // given.
        val allDay = 0

        event.apply {
            putAll(buildEventValues(calendarId, title, location, allDay, alertString))
            put(Events.DTSTART, dtStart)
            put(Events.DTEND, dtEnd)
        }
        // There is no try/catch here, unlike in addEventReminder, so a provider exception
        // propagates to the caller.
        val uri = context.contentResolver.insert(eventsUri, event)
        return if (uri == null) -1 else ContentUris.parseId(uri)
    }

    /**
     * 添加日历事件并set提醒
     */
    @JvmStatic
    fun addEventWithReminder(
        context: Context,
        calendarId: Long,
        title: String,
        location: String,
        dtStart: Long,
        dtEnd: Long,
        reminderTime: Int,
        alertString: String
    ): Long {
        // The caller gets the reminder's row id, not the event's, because only the result of
        // addEventReminder is returned.
        val eventId = insertCalendarEvent(
            context, calendarId, title, location, dtStart, dtEnd, alertString
        )

        return addEventReminder(context, eventId, reminderTime)
    }

    /**
     * 添加Event
     */
    private fun buildEventValues(
        calendarId: Long,
        title: String?,
        location: String?,
        allDay: Int,
        alertString: String?
    ): ContentValues {
        // Holds the event fields shared by every insert; insertCalendarEvent adds the start and
        // end times afterwards.
        return ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)

            put(Events.EVENT_LOCATION, location)


            put(Events.ALL_DAY, allDay)


            //事件描述
            put(Events.DESCRIPTION, alertString)
            // Uses the device's current default zone id, so the same times are stored with
            // whatever zone the phone is set to.
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
    }
}
