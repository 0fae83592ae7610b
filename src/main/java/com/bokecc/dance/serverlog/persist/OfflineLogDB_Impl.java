/*
 * Builds the Room database that holds the eventlog table. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and validates the version-1 schema, and forwards create, open and
 * destructive-migration events to registered callbacks. createInvalidationTracker observes
 * eventlog. clearAllTables empties the table and compacts the file. eventLogDao lazily creates one
 * shared EventLogEntity DAO.
 */
package com.bokecc.dance.serverlog.persist;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineLogDB_Impl extends OfflineLogDB {
  // volatile lets the unsynchronized first check in eventLogDao see a fully constructed DAO.
  private volatile EventLogDao _eventLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // With AUTOINCREMENT, ids are not reused after deletes, so inserts with id 0 always get a
        // new, higher id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventlog` (`data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Row 42 of room_master_table stores the identity string that RoomOpenHelper compares, on
        // open, with the one passed to it below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a34b8d19e2e6def604c3daa046193ef')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops eventlog, then notifies every callback of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `eventlog`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and callbacks run, so they see the
        // opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: three NOT NULL columns, with id at primary-key position 1 and no
        // defaults.
        final HashMap<String, TableInfo.Column> _columnsEventlog = new HashMap<String, TableInfo.Column>(3);
        _columnsEventlog.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventlog.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventlog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventlog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventlog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventlog = new TableInfo("eventlog", _columnsEventlog, _foreignKeysEventlog, _indicesEventlog);
        final TableInfo _existingEventlog = TableInfo.read(_db, "eventlog");
        // A mismatch returns failure with the expected and found table descriptions, which
        // RoomOpenHelper reports as an error on open.
        if (! _infoEventlog.equals(_existingEventlog)) {
          return new RoomOpenHelper.ValidationResult(false, "eventlog(com.bokecc.dance.serverlog.persist.EventLogEntity).\n"
                  + " Expected:\n" + _infoEventlog + "\n"
                  + " Found:\n" + _existingEventlog);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7a34b8d19e2e6def604c3daa046193ef", "696169696376a82280424b740e0f57c1");
    // The helper is named after configuration.name and uses the callback above for every lifecycle
    // event.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // eventlog is the only table whose changes the tracker reports.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "eventlog");
  }

  @Override
  public void clearAllTables() {
    // This must not run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Rows are deleted inside a transaction. Afterwards a full WAL checkpoint runs, and VACUUM
      // runs only when no outer transaction is open, since SQLite cannot VACUUM inside one.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `eventlog`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EventLogDao eventLogDao() {
    // The fast path skips the lock. The synchronized recheck ensures only one EventLogDao_Impl is
    // ever created.
    if (_eventLogDao != null) {
      return _eventLogDao;
    } else {
      synchronized(this) {
        if(_eventLogDao == null) {
          _eventLogDao = new EventLogDao_Impl(this);
        }
        return _eventLogDao;
      }
    }
  }
}
