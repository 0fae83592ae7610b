/*
 * Stores analytics events as JSON text in three tables (events, crashes, profiling) and returns
 * unreported rows in size-limited batches. Each insert serializes an Event and records its
 * timestamp, string length and uploaded and reported flags. Readers select up to 100 unreported
 * rows and pass each batch to a callback along with the highest row id in it. The delete methods
 * take such an id, or a timestamp, as an inclusive upper bound. Stores are shared per application
 * context through getInstance.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.Cursor
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

internal class EventStore(private val context: Context) {

    /**
     * Only inserts take this lock; reads and deletes go through the helper without it.
     */
    private val lock: Any = Any()
    /**
     * Created on first use, so building a store does not touch the database helper.
     */
    private val mDbHelper: EventDBHelper by lazy { EventDBHelper.getInstance(context) }

    private val isAvailable: Boolean
        get() = mDbHelper.isAvailable

    val databaseFile: File
        get() = mDbHelper.databaseFile

    fun insertEvent(event: Event): Long {
        val data = event.toJson().toString()
        return insertRow(EventTable.EVENTS, data, event.timestamp, event.isUploaded, event.isReported)
    }

    fun insertCrash(event: Event): Long {
        val data = event.toJson().toString()
        return insertRow(EventTable.CRASH, data, event.timestamp, event.isUploaded, event.isReported)
    }

    fun insertProf(event: Event): Long {
        val data = event.toJson().toString()
        return insertRow(EventTable.PROF, data, event.timestamp, event.isUploaded, event.isReported)
    }

    /**
     * The callback receives the id of the last row in a batch, the parsed events and how many rows
     * were parsed into them.
     */
    fun readEvents(callback: (Long, MutableList<JSONObject>, Int) -> Unit, maxBufferSize: Long) {
        readBatches(EventTable.EVENTS, callback, maxBufferSize)
    }

    fun readProfs(callback: (Long, MutableList<JSONObject>, Int) -> Unit, maxBufferSize: Long) {
        readBatches(EventTable.PROF, callback, maxBufferSize)
    }

    fun readCrashes(callback: (Long, MutableList<JSONObject>, Int) -> Unit, maxBufferSize: Long) {
        readBatches(EventTable.CRASH, callback, maxBufferSize)
    }

    /**
     * Only rows with reported = 0 are considered, at most 100 per call, so any rows beyond that
     * wait for a later read.
     */
    private fun readBatches(eventTable: EventTable, callback: (Long, MutableList<JSONObject>, Int) -> Unit, maxBytes: Long) {
        mDbHelper.withDatabase {
            use {
                select(eventTable.tableName)
                        .whereSimple("${Columns.reported()} = 0")
                        .limit(100)
                        .exec {
                            readBatch(callback, maxBytes)
                        }
            }
        }
    }

    /**
     * Splits the cursor rows into batches. A batch closes when the next row would bring the summed
     * size to maxBytes or more, or when it holds Columns.batchSize rows; a row that alone reaches
     * maxBytes goes into an empty batch by itself. For example, with
     * maxBytes 1000 and sizes 400, 500, 300, the first batch holds two rows (900) and the third
     * row starts the next batch.
     */
    private fun Cursor.readBatch(callback: (Long, MutableList<JSONObject>, Int) -> Unit, maxBytes: Long) {
        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the callback is never
        // invoked.
        this.moveToFirst()
        val idIndex: Int = this.getColumnIndex(Columns.id())
        val dataIndex: Int = this.getColumnIndex(Columns.data())
        val sizeIndex: Int = this.getColumnIndex(Columns.size())

        val events: MutableList<JSONObject> = mutableListOf()
        var size = 0
        var raw = 0
        var idx = 0
        while (!this.isAfterLast) {
            // The first row of a batch (idx 0) is always taken however large it is, so an
            // oversized row cannot stall the loop.
            if ((idx == 0 || size + this.getInt(sizeIndex) < maxBytes) && idx < Columns.batchSize) {
                //  Add this row's event to the current set of events
                val data: String = getString(dataIndex)
                var event: JSONObject? = null
                try {
                    // A row whose data is not valid JSON is skipped and adds nothing to size or
                    // the counts, but its id can still end a batch.
                    event = JSONObject(data)
                } catch (ignore: JSONException) {
                }

                if (event != null) {
                    events.add(event)

                    size += this.getInt(sizeIndex)
                    raw += 1
                    idx += 1
                }

                //  Check for end of loop
                if (this.isLast) {
                    // The final batch ends here; if the last row failed to parse, the callback
                    // still fires with its id and a list that may be empty.
                    val maxId = this.getLong(idIndex)
                    callback.invoke(maxId, events, raw)
                }
            } else {
                //  Move cursor back one, so the row that did not fit is read again for the next batch
                if (!this.isBeforeFirst) this.moveToPrevious()
                // After stepping back, the cursor is on the last row that fit, so maxId is the
                // batch's highest id; moveToNext below returns to the rejected row, which then
                // opens the next batch as idx 0.
                val maxId = this.getLong(idIndex)
                callback.invoke(maxId, events, raw)

                //  Reset and keep iterating
                events.clear()
                raw = 0
                idx = 0
                size = 0
            }
            this.moveToNext()
        }
    }

    /**
     * Removes rows with ids up to and including the given id; passing false for ignoreUnclean
     * limits this to rows with uploaded = 0.
     */
    fun deleteEvents(id: Long, ignoreUnclean: Boolean = true) {
        deleteRowsUpToId(EventTable.EVENTS, id, ignoreUnclean)
    }

    fun deleteCrashes(id: Long, ignoreUnclean: Boolean = true) {
        deleteRowsUpToId(EventTable.CRASH, id, ignoreUnclean)
    }

    fun deleteProfs(id: Long, ignoreUnclean: Boolean = true) {
        deleteRowsUpToId(EventTable.PROF, id, ignoreUnclean)
    }

    /**
     * Works like deleteEvents but is bounded by the timestamp column, inclusive.
     */
    fun deleteEventsBeforeTime(time: Long, ignoreUnclean: Boolean = true) {
        deleteRowsUpToTime(EventTable.EVENTS, time, ignoreUnclean)
    }

    private fun insertRow(eventTable: EventTable, data: String, timestamp: Long, uploaded: Boolean, reported: Boolean): Long {
        synchronized(lock) {
            if (isAvailable) {
                return mDbHelper.withDatabase {
                    use {
                        // A null id lets SQLite assign one, and size stores the string's character
                        // count, which readBatch compares against maxBytes.
                        insert(eventTable.tableName,
                                Columns.id() to null,
                                Columns.data() to data,
                                Columns.timestamp() to timestamp,
                                Columns.size() to data.length,
                                Columns.uploaded() to (if (uploaded) 1 else 0),
                                Columns.reported() to (if (reported) 1 else 0))
                    }
                }
            }
        }
        // Reached only when the helper reports the database unavailable; -2 is distinct from the
        // -1 that SQLite's insert returns on failure.
        return -2L
    }

    private fun deleteRowsUpToId(eventTable: EventTable, id: Long, ignoreUnclean: Boolean) {
        // The id is written into the WHERE clause directly, and no bind arguments are passed.
        val conditions = StringBuilder("${Columns.id()} <= $id")
        if (!ignoreUnclean) {
            conditions.append(" AND ${Columns.uploaded()} = 0")
        }
        mDbHelper.withDatabase {
            use {
                delete(eventTable.tableName, conditions.toString(), null)
            }
        }
    }


    private fun deleteRowsUpToTime(eventTable: EventTable, time: Long, ignoreUnclean: Boolean) {
        val conditions = StringBuilder("${Columns.timestamp()} <= $time")
        if (!ignoreUnclean) {
            conditions.append(" AND ${Columns.uploaded()} = 0")
        }
        mDbHelper.withDatabase {
            use {
                delete(eventTable.tableName, conditions.toString(), null)
            }
        }
    }

    companion object {
        /**
         * Holds one store per application context, and entries are never removed.
         */
        private val instances = mutableMapOf<Context, EventStore>()

        fun getInstance(ctx: Context): EventStore {
            synchronized(instances) {
                // Using the application context means calls from different activities share a
                // single store.
                val appContext = ctx.applicationContext
                if (!instances.containsKey(appContext)) {
                    val store = EventStore(appContext)
                    instances[appContext] = store
                    return store
                } else return instances[appContext]!!
            }
        }
    }
}
