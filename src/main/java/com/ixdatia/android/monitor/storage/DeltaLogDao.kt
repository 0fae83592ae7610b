/*
 * Reads and writes rows of the delta_log table through the databases that MonitorDbHelper opens.
 * Reading returns up to a given count of rows, mapped to MonitorEntity objects by column position.
 * Writing adds one row per entity or removes rows by their _id.
 */
package com.ixdatia.android.monitor.storage

import android.annotation.SuppressLint
import android.content.ContentValues

class DeltaLogDao(dbHelper: MonitorDbHelper) {

    private val dbHelper = dbHelper

    @SuppressLint("Range", "Recycle")
    fun queryLatest(limit: Int): List<MonitorEntity> {
        // No columns, selection or sort are passed, so this returns every column of up to limit
        // rows, in whatever order SQLite yields them.
        val cursor = dbHelper.readableDatabase.query(
            MonitorEntity.TABLE_NAME,
            null,
            null,
            null,
            null,
            null,
            null,
            limit.toString()
        )
        val list = mutableListOf<MonitorEntity>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    // Columns are read by index 0 to 3, which works only because the table is
                    // created with _id, key, data and timestamp in that order.
                    val entity = MonitorEntity(
                        it.getInt(0),
                        it.getString(1),
                        it.getString(2),
                        it.getLong(3)
                    )
                    list.add(entity)
                } while (it.moveToNext())
            }
        }
        return list
    }

    fun insert2(entity: MonitorEntity) {
        // The 2 is only the starting capacity, and three values are put. The id is left out so
        // that AUTOINCREMENT assigns it.
        val cv = ContentValues(2).apply {
            put(MonitorEntity.COL_KEY, entity.key)
            put(MonitorEntity.COL_DATA, entity.data)
            put(MonitorEntity.COL_TIME, entity.timestamp)
         }
        dbHelper.writableDatabase.insert(MonitorEntity.TABLE_NAME, null, cv)
    }

    fun delete2(entity: MonitorEntity) {
        // Matches on _id alone, so the entity needs the id it was read with.
        dbHelper.writableDatabase.delete(MonitorEntity.TABLE_NAME, "${MonitorEntity.COL_ID}=?", arrayOf(entity.id.toString()))
    }

    fun deleteAll(users: List<MonitorEntity>) {
        // Each entity is deleted in its own call, with no shared transaction.
        for (user in users) {
            delete2(user)
        }
    }
}
