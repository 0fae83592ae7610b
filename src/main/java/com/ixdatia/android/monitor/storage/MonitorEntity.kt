/*
 * Holds one delta_log row, together with the table and column names that both the schema and the
 * DAO use.
 */
package com.ixdatia.android.monitor.storage

data class MonitorEntity(
    var id: Int,
    val key: String?,
    val data: String?,
    val timestamp: Long
) {
    companion object {
        const val TABLE_NAME = "delta_log"
        const val COL_ID = "_id"
        const val COL_KEY = "key"
        const val COL_DATA = "data"
        const val COL_TIME = "timestamp"
    }
}
