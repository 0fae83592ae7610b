/*
 * One saved APM report; @Keep keeps the field names stable for Gson.
 */
package com.bokecc.dance.apm

import androidx.annotation.Keep

@Keep
data class ReportModel(
        val type: String?,
        val timestamp: String?,
        val logPath: String? = null,
        var hprofPath: String? = null
)
