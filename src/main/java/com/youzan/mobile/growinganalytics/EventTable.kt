package com.youzan.mobile.growinganalytics

/** The three tables of the event store, one per kind of record. */
internal enum class EventTable(val tableName: String) {
    EVENTS("events"),
    CRASH("crash"),
    PROF("prof")
}
