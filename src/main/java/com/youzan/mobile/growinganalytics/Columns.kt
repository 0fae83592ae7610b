package com.youzan.mobile.growinganalytics

/** Column names shared by every EventTable, and the most rows one read batch holds. */
internal object Columns {
    const val batchSize = 50

    fun id() = "_id"
    fun data() = "data"
    fun timestamp() = "timestamp"
    fun size() = "size"
    fun uploaded() = "uploaded"
    fun reported() = "reported"
}
