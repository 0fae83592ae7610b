/*
 * Opens the version 1 app_monitor.db SQLite database and creates the delta_log table the first
 * time it opens. The DAO takes its readable and writable databases from here.
 */
package com.ixdatia.android.monitor.storage

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

@SuppressLint("NewApi")
class MonitorDbHelper(context: Context) :
    SQLiteOpenHelper(context, "app_monitor.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // The column order set here fixes the cursor indexes that queryLatest reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${MonitorEntity.TABLE_NAME}(${MonitorEntity.COL_ID} INTEGER PRIMARY KEY AUTOINCREMENT,${MonitorEntity.COL_KEY} TEXT,${MonitorEntity.COL_DATA} TEXT,${MonitorEntity.COL_TIME} LONG)")
    }

    /**
     * Empty, so raising the version leaves the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object
}
