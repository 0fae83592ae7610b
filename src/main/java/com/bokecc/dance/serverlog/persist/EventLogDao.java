/*
 * Room DAO for the eventlog table: batch insert that replaces on conflict, batch delete of the
 * given entities, and a read of at most limit rows.
 */
package com.bokecc.dance.serverlog.persist;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface EventLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLogs(List<EventLogEntity> list);

    @Delete
    void removeLogs(List<EventLogEntity> list);

    /**
     * There is no ORDER BY, so which rows come back first is not fixed by the query.
     */
    @Query("SELECT * FROM eventlog LIMIT :limit")
    List<EventLogEntity> loadEventLogs(int limit);
}
