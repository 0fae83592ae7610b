package com.ixdatia.android.apm.monitor

/**
 * What a monitor watches.
 */
enum class MonitorType {
    MM_HEAP,
    MM_LEAK
}
