/*
 * Room database over the single eventlog table, shared as one process-wide instance. The first
 * inst() call builds it from the application context in the file event_log.db, and callers reach
 * rows through eventLogDao().
 */
package com.bokecc.dance.serverlog.persist

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.bokecc.dance.app.GlobalApplication

@Database(
        entities = [EventLogEntity::class],
        version = 1)
abstract class OfflineLogDB : RoomDatabase() {
    abstract fun eventLogDao(): EventLogDao

    companion object {

        /**
         * Kotlin lazy is synchronized by default, so concurrent first calls still build only one
         * database.
         */
        private val S_INST: OfflineLogDB by lazy {
            buildDatabase(GlobalApplication.getAppContext())
        }

        fun inst() = S_INST

        private fun buildDatabase(context: Context): OfflineLogDB {
            return Room.databaseBuilder(context.applicationContext,
                    OfflineLogDB::class.java, "event_log.db")
                    .build()
        }
    }
}
