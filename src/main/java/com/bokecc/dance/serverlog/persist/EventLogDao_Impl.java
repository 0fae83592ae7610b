/*
 * Implements EventLogDao on a RoomDatabase. Two statement adapters bind EventLogEntity fields for
 * insert and for delete by id. The write methods run a whole list inside one transaction.
 * loadEventLogs maps cursor rows back to EventLogEntity objects in cursor order.
 */
package com.bokecc.dance.serverlog.persist;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventLogDao_Impl implements EventLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventLogEntity> __insertionAdapterOfEventLogEntity;

  private final EntityDeletionOrUpdateAdapter<EventLogEntity> __deletionAdapterOfEventLogEntity;

  public EventLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventLogEntity = new EntityInsertionAdapter<EventLogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so SQLite assigns the next autoincrement id. A
        // nonzero id replaces the row with that id because of OR REPLACE. For example, a new
        // entity with id 0 gets a fresh row, while re-inserting a loaded entity with id 17
        // overwrites row 17.
        return "INSERT OR REPLACE INTO `eventlog` (`data`,`timestamp`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventLogEntity value) {
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getData());
        }
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__deletionAdapterOfEventLogEntity = new EntityDeletionOrUpdateAdapter<EventLogEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the entity's other fields do not matter. An id that is not in
        // the table deletes nothing.
        return "DELETE FROM `eventlog` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventLogEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertLogs(List<EventLogEntity> list) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if every insert succeeded. endTransaction in
    // finally then commits, or rolls back the whole batch on failure.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventLogEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeLogs(List<EventLogEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity in the list, all inside this
      // transaction.
      __deletionAdapterOfEventLogEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EventLogEntity> loadEventLogs(int limit) {
    final String _sql = "SELECT * FROM eventlog LIMIT ?";
    // Takes a pooled statement with one argument slot. It is released in the finally block so it
    // returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name. A missing column throws before any row is read.
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<EventLogEntity> _result = new ArrayList<EventLogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventLogEntity _item;
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpId;
        // id is read as an int, although the column is an SQLite INTEGER.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item = new EventLogEntity(_tmpData,_tmpTimestamp,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
