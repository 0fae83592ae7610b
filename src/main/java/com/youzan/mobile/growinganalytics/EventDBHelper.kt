package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/** The SQLite database behind EventStore: one table per EventTable, all with the Columns. */
internal class EventDBHelper private constructor(context: Context) :
        SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    val databaseFile: File = context.getDatabasePath(DB_NAME)

    /** False when the database file exists but cannot be written. */
    val isAvailable: Boolean
        get() = !databaseFile.exists() || databaseFile.canWrite()

    /** Runs the block on the writable database; a `use` inside closes it afterwards. */
    fun <T> withDatabase(block: SQLiteDatabase.() -> T): T = writableDatabase.block()

    override fun onCreate(db: SQLiteDatabase) {
        for (table in EventTable.values()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ${table.tableName} (" +
                    "${Columns.id()} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${Columns.data()} TEXT NOT NULL, " +
                    "${Columns.timestamp()} INTEGER NOT NULL, " +
                    "${Columns.size()} INTEGER NOT NULL DEFAULT 0, " +
                    "${Columns.uploaded()} INTEGER NOT NULL DEFAULT 0, " +
                    "${Columns.reported()} INTEGER NOT NULL DEFAULT 0)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in EventTable.values()) {
            db.execSQL("DROP TABLE IF EXISTS ${table.tableName}")
        }
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "youzan_growing_analytics.db"
        private const val DB_VERSION = 1
        private var instance: EventDBHelper? = null

        @Synchronized
        fun getInstance(context: Context): EventDBHelper =
                instance ?: EventDBHelper(context.applicationContext).also { instance = it }
    }
}
