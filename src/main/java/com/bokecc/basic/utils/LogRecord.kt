package com.bokecc.basic.utils

import java.util.Date

/** One line for the log file: android.util.Log level, tag, message, and when it was logged. */
class LogRecord(val level: Int, val tag: String?, val message: String?) {
    val date: Date = Date()
}
