package com.bokecc.dance.serverlog.persist

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows of table eventlog; id 0 makes Room assign the key on insert.
 */
@Entity(tableName = "eventlog")
data class EventLogEntity(
        val data: String?,
        val timestamp: Long,
        @PrimaryKey(autoGenerate = true)
        val id: Int = 0
)
