/*
 * Creates and migrates the SQLite file holding the download_info table that DownloadDao reads by
 * column position. A fresh install at version 2 gets all thirteen columns at once, while a version
 * 1 database gains mode and backup in onUpgrade.
 */
package com.ixdatia.android.downloader.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DownloadDbHelper (context: Context, name:String="td_downloader.db",dbVersion:Int=2) :
    SQLiteOpenHelper(context, name, null, dbVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        // %s is filled with DownloadDao.TABEL_DOWNLOAD, so the table name stays shared with the
        // DAO.
        db.execSQL(("CREATE TABLE IF NOT EXISTS %s" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url VERCHAR," +
                "local_path VERCHAR,"+
                "state INTEGER,"+
                "content_size LONG,"+
                "done_size LONG,"+
                "unique_id VERCHAR,"+
                "extra_type INTEGER,"+
                "extra_data BLOD,"+
                "create_time LONG,"+
                "complete_time LONG,"+
                "mode INTEGER,"+
                "backup INTEGER)").format(DownloadDao.TABEL_DOWNLOAD))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only the step from version 1 to 2 is handled; any other pair of versions leaves the
        // schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            val sqlArray = arrayOf<String>(
                //  mode default 0
                "ALTER TABLE ${DownloadDao.TABEL_DOWNLOAD} ADD COLUMN mode INTEGER DEFAULT 0",
                //  backup default 1
                "ALTER TABLE ${DownloadDao.TABEL_DOWNLOAD} ADD COLUMN backup INTEGER DEFAULT 1"
            )

            for (sql in sqlArray) {
                db.execSQL(sql)
            }
        }
    }
}
