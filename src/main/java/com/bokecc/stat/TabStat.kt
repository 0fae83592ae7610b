package com.bokecc.stat

import com.bokecc.log.ActionLogger

/** Tab shows, sent to the action log as page events with the tab's name. */
object TabStat {
    @JvmStatic
    fun onTabShow(name: String?, flag: String?) {
        ActionLogger.LogSender.logEvent(name, flag)
    }
}
