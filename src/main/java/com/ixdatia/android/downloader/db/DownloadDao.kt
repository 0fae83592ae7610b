/*
 * Stores download records in the download_info SQLite table, using unique_id rather than _id as
 * the key callers work with. Reads go through queryRecent, which maps each cursor row to a
 * DownloadInfo by column position. Writes go through save, which inserts or updates depending on
 * whether the unique id already exists, or through update2, which only updates. Both write paths
 * share toContentValues, and the column constants in the companion must match the table created by
 * DownloadDbHelper.
 */
package com.ixdatia.android.downloader.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

class DownloadDao(private val dbHelper: DownloadDbHelper) {

    /**
     * Rows are sorted by create_time ascending, so with a limit the earliest-created rows come
     * back; a maxSize of zero or below, including the default -1, means no limit.
     */
    fun queryRecent(maxSize:Int=-1): List<DownloadInfo> {
        val cursor = dbHelper.readableDatabase.query(
            TABEL_DOWNLOAD,
            null,
            null,
            null,
            null,
            null,
            "create_time",
           if (maxSize>0) maxSize.toString() else null
        )
        val entities= mutableListOf<DownloadInfo>()
        cursor.use {
            if (cursor.moveToFirst())
                do {
                    // Columns are read by position, so this order must match the CREATE TABLE
                    // order in DownloadDbHelper; a table upgraded from version 1 gets mode and
                    // backup appended by ALTER TABLE, so they still sit at positions 11 and 12.
                    val id = cursor.getInt(0)
                    val url = cursor.getString(1)
                    val localPath = cursor.getString(2)
                    val state = cursor.getInt(3)
                    val contentSize = cursor.getLong(4)
                    val doneSize = cursor.getLong(5)
                    val uniqueId = cursor.getString(6)
                    val extraType = cursor.getInt(7)
                    val extraData = cursor.getBlob(8)
                    val createTime = cursor.getLong(9)
                    val completeTime = cursor.getLong(10)
                    val mode = cursor.getInt(11)
                    val backup = cursor.getInt(12)

                    val entity = DownloadInfo(
                            id, url, localPath, state, contentSize,
                            doneSize, uniqueId, extraType, extraData,
                            createTime, completeTime,mode,backup)
                    entities.add(entity)
                } while (cursor.moveToNext())
        }
        return entities
    }
    /**
     * @return true insert,false update
     */
    fun save(entity: DownloadInfo):Boolean {
        val db = dbHelper.writableDatabase
        // The row is matched on uniqueId and entity.id plays no part, so an entity with id 0 whose
        // unique id already exists updates that existing row.
        return when (existsByUniqueId(db,entity.uniqueId)) {
            true -> {
                updateRow(entity)
                false
            }
            false -> {
                insertRow(entity)
                true
            }
        }
    }
    /**
     * @return true if an existing row was updated, false if no row has this unique id
     */
    fun update2(entity: DownloadInfo):Boolean{
         // Unlike save, a unique id that is not in the table leaves the table untouched instead of
         // inserting a new row.
         val db = dbHelper.writableDatabase
        return  when (existsByUniqueId(db,entity.uniqueId)){
            true->{
                updateRow(entity)
                true
            }
            false->{
                false
            }
        }
    }

    private fun updateRow(entity: DownloadInfo) {
        val values = toContentValues(entity)
        // Every row with this unique_id is overwritten with the entity's values, including
        // create_time and the unique_id itself.
        dbHelper.writableDatabase.update(TABEL_DOWNLOAD, values, "$UNIQUE_ID=?", arrayOf(entity.uniqueId))
    }

    private fun insertRow(entity: DownloadInfo) {
        val values = toContentValues(entity)
        dbHelper.writableDatabase.insert(TABEL_DOWNLOAD, null, values)
    }

    /**
     * _id is left out, so an insert gets an autoincrement id and an update never changes the
     * stored id.
     */
    private fun toContentValues(entity: DownloadInfo):ContentValues{
        val values = ContentValues()
        values.put(URL, entity.url)
        values.put(LOCAL_PATH, entity.localPath)
        values.put(CONTENT_SIZE, entity.contentSize)
        values.put(STATE, entity.state)
        values.put(DONE_SIZE, entity.doneSize)
        values.put(UNIQUE_ID, entity.uniqueId)
        values.put(EXTRA_TYPE, entity.extraType)
        values.put(EXTRA_DATA, entity.extraData)
        values.put(CREATE_TIME, entity.createTime)
        values.put(COMPLETE_TIME, entity.completeTime)
        values.put(MODE,entity.mode)
        values.put(BACKUP,entity.backup)
        return values
    }

    private fun existsByUniqueId(db: SQLiteDatabase, uniqueId: String): Boolean {
        return DatabaseUtils.queryNumEntries(
            db,
            TABEL_DOWNLOAD,
            "$UNIQUE_ID=?",
            arrayOf(uniqueId)
        ) > 0
    }

    /**
     * Deletes every row with this unique id; an unknown id deletes nothing.
     */
    fun remove(uniqueId: String) {
        dbHelper.writableDatabase.delete(TABEL_DOWNLOAD, "$UNIQUE_ID=?", arrayOf(uniqueId))
    }

    companion object {
        const val TABEL_DOWNLOAD = "download_info"
        const val ID = "_id"
        const val URL = "url"
        const val LOCAL_PATH = "local_path"
        const val STATE = "state"
        const val CONTENT_SIZE = "content_size"
        const val DONE_SIZE = "done_size"
        const val UNIQUE_ID = "unique_id"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_DATA = "extra_data"
        const val CREATE_TIME = "create_time"
        const val COMPLETE_TIME = "complete_time"
        const val MODE="mode"
        const val BACKUP="backup"
    }
}
