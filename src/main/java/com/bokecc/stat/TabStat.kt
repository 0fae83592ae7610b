package com.bokecc.stat

import com.bokecc.basic.utils.StatUtils
import com.bokecc.dance.app.GlobalApplication

/**
 * Counts the showing of a bottom tab (its title, and its source as given by the caller).
 */
object TabStat {
    @JvmStatic
    fun onTabShow(tab: String, source: String) {
        StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_TAB_SHOW", "$tab|$source")
    }
}
