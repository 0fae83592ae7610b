/*
 * Immutable record of one calendar event; eventId defaults to -1, other numbers to 0.
 */
package com.bokecc.live.model

data class CalendarEvent (val eventId: Long = -1,
    val systemId: String? = null,
  val title: String? = null,
  val location: String? = null,
  val start_time: Long = 0,
  val end_time: Long = 0,
  val notes: String? = null,
  val deadline: Long = 0
)
