package com.ixdatia.android.apm.monitor

/**
 * 触发信息
 */
data class TriggerInfo(val monitor: Monitor, val extras: Any?)
