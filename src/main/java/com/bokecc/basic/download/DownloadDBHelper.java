/*
 * Stores video and mp3 download records in two SQLite tables, download and downloadmp3, each keyed
 * by a unique url, and converts rows to and from DownloadTask objects. getInstance hands out one
 * shared helper. onCreate builds both tables at schema version 4, while onUpgrade walks older
 * databases forward step by step. Writes go through getWritableDatabase with ContentValues from
 * downloadValues or mp3Values, so those builders and the query projections must name the same
 * columns. Some reads use getReadableDatabase and others the handle exposed by DownloadManager,
 * and most failures are caught and turned into null, an empty or partial list, or -1.
 */
package com.bokecc.basic.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bokecc.basic.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper extends SQLiteOpenHelper {

    /**
     * Shared helper created on the first getInstance call; later calls return it unchanged.
     */
    private static DownloadDBHelper instance;

    /**
     * Double-checked creation: the unlocked test skips the lock once the helper exists, and the
     * second test inside the lock stops two threads that both saw null from each building a
     * helper. The context and name are used only on the first call, so a later call with a
     * different name still returns the helper for the first database.
     */
    public static DownloadDBHelper getInstance(Context context, String name) {
        if (instance == null) {
            // Locks on DownloadLock's class object, so creation is serialized with any other code
            // that synchronizes on that same object.
            synchronized (DownloadLock.class) {
                if (instance == null) instance = new DownloadDBHelper(context, name);
            }
        }
        return instance;
    }

    /**
     * Version 4 is the schema this code writes: Android calls onCreate for a new database file and
     * onUpgrade when the file on disk carries a lower version. The null argument selects the
     * default cursor factory.
     */
    public DownloadDBHelper(Context context, String name) {
        super(context, name, null, 4);
    }

    /**
     * Runs only when the database file does not exist yet, so it builds both tables with every
     * column up to version 4 at once, and onUpgrade never runs for that file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DownloadDBHelper", "create download table.");
        String createDownloadSql = createDownloadTableSql("download").toString();
        String createMp3Sql = createMp3TableSql("downloadmp3").toString();
        Log.i("DownloadDBHelper", createDownloadSql);
        Log.i("DownloadDBHelper", createMp3Sql);
        // SQLiteOpenHelper runs onCreate inside a transaction, so if the second statement throws,
        // the first table is rolled back as well.
        db.execSQL(createDownloadSql);
        db.execSQL(createMp3Sql);
    }

    /**
     * Builds the CREATE statement for the video table. url is declared unique, so a second row
     * with the same url cannot be inserted, and every lookup, update and delete below can match on
     * url alone. This column order is the physical layout only for fresh installs; upgraded
     * databases get the later columns appended at the end by ALTER.
     */
    private StringBuffer createDownloadTableSql(String tableName) {
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(")
                .append("_id").append(" integer primary key autoincrement, ")
                .append("url").append(" text unique, ")
                .append("downloadState").append(" text,")
                .append("filepath").append(" text, ")
                .append("filename").append(" text, ")
                .append("title").append(" text, ")
                .append("thumbnail").append(" text, ")
                .append("videosetid").append(" text, ")
                .append("videourl").append(" text, ")
                .append("videouserkey").append(" text, ")
                .append("videovid").append(" text, ")
                .append("definition").append(" text, ")
                .append("createtime").append(" DATETIME, ")
                .append("finishedSize").append(" integer, ")
                .append("totalSize").append(" integer").append(")");
        return sb;
    }

    /**
     * ALTER statements for the video table's version 3 columns. They stay null until
     * prepareAlterSqls fills them, so it must run before any of them is executed.
     */
    private String alterVideoSetIdSql, alterVideoUrlSql, alterVideoVidSql, alterVideoUserKeySql, alterDefinitionSql, alterCreateTimeSql;

    /**
     * Each statement appends one nullable TEXT column. SQLite rejects ADD COLUMN for a name that
     * already exists, so these may only run against a video table that lacks all six columns.
     * createtime is added as TEXT here while onCreate declares it DATETIME; either way it holds
     * the string from getCreateTime.
     */
    private void prepareAlterSqls(String tableName) {
        alterVideoSetIdSql = "ALTER TABLE " + tableName + " ADD COLUMN videosetid TEXT DEFAULT NULL";
        alterVideoUrlSql = "ALTER TABLE " + tableName + " ADD COLUMN videourl TEXT DEFAULT NULL";
        alterVideoUserKeySql = "ALTER TABLE " + tableName + " ADD COLUMN videouserkey TEXT DEFAULT NULL";
        alterVideoVidSql = "ALTER TABLE " + tableName + " ADD COLUMN videovid TEXT DEFAULT NULL";
        alterDefinitionSql = "ALTER TABLE " + tableName + " ADD COLUMN definition TEXT DEFAULT NULL";
        alterCreateTimeSql = "ALTER TABLE " + tableName + " ADD COLUMN createtime TEXT DEFAULT NULL";
    }

    /**
     * Builds the CREATE statement for the mp3 table at version 4, createtime included. In this
     * layout _id and url sit at positions 0 and 1, followed by downloadState, filepath and
     * filename at 2, 3 and 4, which queryMp3 reads by position.
     */
    private StringBuffer createMp3TableSql(String tableName) {
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(")
                .append("_id").append(" integer primary key autoincrement, ")
                .append("url").append(" text unique, ")
                .append("downloadState").append(" text,")
                .append("filepath").append(" text, ")
                .append("filename").append(" text, ")
                .append("title").append(" text, ")
                .append("fileid").append(" text, ")
                .append("teamname").append(" text, ")
                .append("thumbnail").append(" text, ")
                .append("createtime").append(" DATETIME, ")
                .append("finishedSize").append(" integer, ")
                .append("totalSize").append(" integer").append(")");
        return sb;
    }

    /**
     * Upgrade steps are chosen by oldVersion in separate if blocks, so one call can apply several
     * steps in order. Traced: from 1, the mp3 table is created already holding createtime, then
     * the six video columns are added, and the third block is skipped so createtime is not added
     * twice. From 2, the video columns and the mp3 createtime are added; from 3, only the mp3
     * createtime. newVersion is never consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // version 1 -> version 2,adding a table.
            String createMp3Sql = createMp3TableSql("downloadmp3").toString();
            Log.i("DownloadDBHelper", createMp3Sql);
            db.execSQL(createMp3Sql);
        }
        if (oldVersion == 1 || oldVersion == 2) {
            // version 3,add columns
            Log.i("DownloadDBHelper", "onUpgrade: " + oldVersion);
            // Fills the six ALTER fields for the video table; without this call the execSQL lines
            // below would receive null.
            prepareAlterSqls("download");
            db.execSQL(alterVideoSetIdSql);
            db.execSQL(alterVideoUrlSql);
            db.execSQL(alterVideoUserKeySql);
            db.execSQL(alterVideoVidSql);
            db.execSQL(alterDefinitionSql);
            db.execSQL(alterCreateTimeSql);
        }
        // Existing mp3 rows receive the fixed default time string instead of null. Rows inserted
        // later get whatever mp3Values supplies, and an explicit null there overrides the default.
        if (oldVersion == 2 || oldVersion == 3) {
            // version 4,add createtime column to the mp3 table
            db.execSQL("ALTER TABLE downloadmp3 ADD COLUMN createtime TEXT DEFAULT '2000-01-01 12:00:00'");
        }
    }

    /**
     * 插入一条视频下载数据
     */
    void insertDownload(DownloadTask downloadTask) {
        // On a unique-url conflict insert returns -1 instead of throwing, and that result is
        // discarded, so a duplicate leaves the existing row unchanged without notice. A null state
        // makes downloadValues throw, and nothing here catches it.
        SQLiteDatabase db = getWritableDatabase();
        db.insert("download", null, downloadValues(downloadTask));
    }

    /**
     * 插入一条mp3下载数据
     */
    void insertMp3(DownloadTask downloadTask) {
        // Same behaviour as insertDownload for the mp3 table: a duplicate url is silently not
        // inserted.
        SQLiteDatabase db = getWritableDatabase();
        db.insert("downloadmp3", null, mp3Values(downloadTask));
    }

    /**
     * 根据url查询video下载数据
     */
    DownloadTask queryDownload(String url) {
        // The projection fixes indexes 0 to 13 whatever the table's physical column order, so the
        // positional getString calls stay correct on both fresh and upgraded databases. A new
        // column should be appended to the projection so the existing indexes do not shift.
        SQLiteDatabase db = DownloadManager.getInstance().getDatabase();
        Cursor cursor = null;
        DownloadTask downloadTask = null;
        try {
            cursor = db.query("download", new String[]{
                            "url", "downloadState", "filepath", "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "createtime", "videourl",
                    "videovid", "definition", "videosetid"
                    , "videouserkey"}, "url=?",
                    new String[]{url}, null, null, null);
            if (cursor == null)
                return null;
            // url is unique, so at most one row matches; when none does, null is returned.
            if (cursor.moveToNext()) {
                downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(10),  /*videovid*/
                        cursor.getString(9),  /*videourl*/
                        cursor.getString(13),  /*videouserkey*/
                        cursor.getString(12),  /*videosetid*/
                        cursor.getString(11),  /*definition*/
                        cursor.getString(8) /*createtime*/
                );
                // valueOf needs the stored text to be an exact constant name, as written through
                // toString in downloadValues. An unknown or null state throws, and the catch then
                // returns the task already built but with no state or sizes set.
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
            }
            cursor.close();
            return downloadTask;
        } catch (Exception e) {
            return downloadTask;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * mp3下载数据查询方法，视频下载查询不返回mp3数据
     */
    DownloadTask queryMp3(String url) {
        SQLiteDatabase db = DownloadManager.getInstance().getDatabase();
        Cursor cursor = null;
        DownloadTask downloadTask = null;
        try {
            // all columns are queried; the sizes are looked up by name because their position
            // depends on how the table was built
            cursor = db.query("downloadmp3", null, "url=?",
                    new String[]{url}, null, null, null);
            // Unlike queryDownload, only the state, the two sizes, the file path and the file name
            // are filled; url, title and thumbnail are not set here.
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    downloadTask = new DownloadTask();
                    // getColumnIndexOrThrow throws if a size column is missing, and the catch then
                    // returns the task with only its state set.
                    downloadTask.setState(DownloadState.valueOf(cursor.getString(2)));
                    downloadTask.setFinishedSize(cursor.getInt(cursor.getColumnIndexOrThrow("finishedSize")));
                    downloadTask.setTotalSize(cursor.getInt(cursor.getColumnIndexOrThrow("totalSize")));
                    downloadTask.setFilePath(cursor.getString(3));
                    downloadTask.setFileName(cursor.getString(4));
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
        }
        return downloadTask;
    }

    /**
     * Reads the descriptive fields of one mp3 record through the seven-argument constructor, which
     * carries fileid and teamname but not createtime, so createtime is not set. A failing query
     * yields null, and a failure after construction yields the task with only its constructor
     * fields.
     */
    DownloadTask queryMp3Summary(String url) {
        SQLiteDatabase db = DownloadManager.getInstance().getDatabase();
        Cursor cursor = null;
        DownloadTask downloadTask = null;
        try {
            cursor = db.query("downloadmp3", new String[]{"url", "downloadState",
                            "filepath", "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "fileid", "teamname"},
                    "url=?", new String[]{url}, null, null, null);
            if (cursor == null)
                return null;
            if (cursor.moveToNext()) {
                downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(8),  /*fileid*/
                        cursor.getString(9)  /*teamname*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTask;
    }

    /**
     * 查询所有的video下载数据
     */
    List<DownloadTask> listAllDownloads() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(); // called from the DownloadManager constructor, before its instance is set
        Cursor cursor = null;
        try {
            cursor = db.query("download", new String[]{
                            "url", "downloadState", "filepath", "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "createtime", "videourl",
                    "videovid", "definition", "videosetid"
                    , "videouserkey"}, null, null, null, null, null);
            if (cursor == null)
                return downloadTasks;
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them. An
            // exception inside the loop ends it: the list keeps the rows already added and drops
            // the failing row and every later one.
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(10),  /*videovid*/
                        cursor.getString(9),  /*videourl*/
                        cursor.getString(13),  /*videouserkey*/
                        cursor.getString(12),  /*videosetid*/
                        cursor.getString(11),  /*definition*/
                        cursor.getString(8) /*createtime*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * 查询所有已完成的下载视频任务
     */
    List<DownloadTask> listFinishedDownloads() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        SQLiteDatabase db = DownloadManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            // Only rows whose stored state text is exactly FINISHED match, newest insert first,
            // since the autoincrement _id grows with each insert.
            cursor = db.query("download",
                    new String[]{"url", "downloadState", "filepath",
                            "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "createtime", "videourl",
                            "videovid", "definition", "videosetid"
                    , "videouserkey"},
                    "downloadState='FINISHED'", null, null, null, "_id desc");
            if (cursor == null)
                return downloadTasks;
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(10),  /*videovid*/
                        cursor.getString(9),  /*videourl*/
                        cursor.getString(13),  /*videouserkey*/
                        cursor.getString(12),  /*videosetid*/
                        cursor.getString(11),  /*definition*/
                        cursor.getString(8) /*createtime*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Lists finished mp3 records, newest insert first. createtime is projected at index 10 and set
     * through setCreateTime because the seven-argument constructor has no parameter for it.
     */
    List<DownloadTask> listFinishedMp3s() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(); // called from the DownloadManager constructor, before its instance is set
        Cursor cursor = null;
        try {
            cursor = db.query("downloadmp3",
                    new String[]{"url", "downloadState", "filepath",
                            "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "fileid", "teamname", "createtime"},
                    "downloadState='FINISHED'", null,
                    null, null, "_id desc");
            if (cursor == null)
                return downloadTasks;
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(8),  /*fileid*/
                        cursor.getString(9)  /*teamname*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setCreateTime(cursor.getString(10));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Mirror of listFinishedMp3s with the condition inverted. A row whose downloadState is NULL
     * matches neither query, because a comparison with NULL is never true in SQL.
     */
    List<DownloadTask> listUnfinishedMp3s() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(); // called from the DownloadManager constructor, before its instance is set
        Cursor cursor = null;
        try {
            cursor = db.query("downloadmp3",
                    new String[]{"url", "downloadState", "filepath",
                            "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "fileid", "teamname", "createtime"},
                    "downloadState<> 'FINISHED'", null,
                    null, null, "_id desc");
            if (cursor == null)
                return downloadTasks;
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(8),  /*fileid*/
                        cursor.getString(9)  /*teamname*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setCreateTime(cursor.getString(10));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * 查询所有未完成的下载任务
     */
    List<DownloadTask> listUnfinishedDownloads() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        SQLiteDatabase db = DownloadManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            // Returns every row whose state text differs from FINISHED, newest first; rows with a
            // NULL state are excluded, as in listUnfinishedMp3s.
            cursor = db.query("download",
                    new String[]{"url", "downloadState", "filepath",
                            "filename", "title", "thumbnail",
                            "finishedSize", "totalSize", "createtime", "videourl",
                            "videovid", "definition", "videosetid"
                            , "videouserkey"},
                    "downloadState<> 'FINISHED'", null, null, null, "_id desc");
            if (cursor == null)
                return downloadTasks;
            while (cursor.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(0), /* url */
                        cursor.getString(2), /*filepath */
                        cursor.getString(3), /*filename */
                        cursor.getString(4), /*title */
                        cursor.getString(5),  /*thumb*/
                        cursor.getString(10),  /*videovid*/
                        cursor.getString(9),  /*videourl*/
                        cursor.getString(13),  /*videouserkey*/
                        cursor.getString(12),  /*videosetid*/
                        cursor.getString(11),  /*definition*/
                        cursor.getString(8) /*createtime*/
                );
                downloadTask.setState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        } catch (Exception e) {
            /* do nothing */
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * 更新video下载数据
     */
    void updateDownload(DownloadTask downloadTask) {
        // Rewrites every column of the row whose url equals the task's url, url itself included
        // with the same value. If no row matches, nothing changes and no row is inserted.
        // Failures, including a null state in downloadValues, are swallowed.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("download", downloadValues(downloadTask), "url=?",
                    new String[]{downloadTask.getUrl()});
        } catch (Exception e) {
            /* do nothing */
        }
    }

    /**
     * 更新mp3下载数据
     */
    void updateMp3(DownloadTask downloadTask) {
        try {
            // Logs the url and state before writing, then follows the same match-by-url rule as
            // updateDownload.
            AppLogger.info("DownloadDBHelper","updateMp3:"+downloadTask.getUrl()+" -- "+downloadTask.getState());
            SQLiteDatabase db = getWritableDatabase();
            db.update("downloadmp3", mp3Values(downloadTask), "url=?",
                    new String[]{downloadTask.getUrl()});
        } catch (Exception e) {
            /* do nothing */
        }
    }

    /**
     * 删除video下载数据
     */
    void deleteDownload(DownloadTask downloadTask) {
        // Deletes at most one row, since url is unique. The file on disk is not touched here, and
        // any error is ignored.
        try {
            getWritableDatabase().delete("download", "url=?",
                    new String[]{downloadTask.getUrl()});
        } catch (Exception e) {
            /* do nothing */
        }
    }

    /**
     * 删除mp3下载数据
     */
    int deleteMp3(DownloadTask downloadTask) {
        // Returns the deleted row count, 0 or 1 because url is unique, or -1 when the delete
        // throws, so callers can tell "no match" apart from failure. A null task throws inside the
        // try and also yields -1.
        try {
            return getWritableDatabase().delete("downloadmp3", "url=?",
                    new String[]{downloadTask.getUrl()});
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same as deleteMp3 for callers that hold only the url.
     */
    int deleteMp3ByUrl(String url) {
        try {
            return getWritableDatabase().delete("downloadmp3", "url=?",
                    new String[]{url});
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Keys must match the video table's column names exactly. The state is stored as its toString
     * text, which the readers turn back with DownloadState.valueOf, so both sides rely on toString
     * returning the constant name.
     */
    private ContentValues downloadValues(DownloadTask downloadTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", downloadTask.getUrl());
        contentValues.put("downloadState", downloadTask.getState().toString());
        contentValues.put("filepath", downloadTask.getFilePath());
        contentValues.put("filename", downloadTask.getFileName());
        contentValues.put("title", downloadTask.getTitle());
        contentValues.put("thumbnail", downloadTask.getThumbnail());
        contentValues.put("createtime", downloadTask.getCreateTime());

        contentValues.put("definition", downloadTask.getDefinition());
        contentValues.put("videosetid", downloadTask.getVideoSetId());
        contentValues.put("videourl", downloadTask.getVideoUrl());
        contentValues.put("videouserkey", downloadTask.getVideoUserKey());
        contentValues.put("videovid", downloadTask.getVideoVid());

        contentValues.put("finishedSize", downloadTask.getFinishedSize());
        contentValues.put("totalSize", downloadTask.getTotalSize());
        return contentValues;
    }

    /**
     * Counterpart for the mp3 table: it writes fileid and teamname, which the video table lacks,
     * and omits the video-only columns, so the two builders are not interchangeable.
     */
    private ContentValues mp3Values(DownloadTask downloadTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", downloadTask.getUrl());
        contentValues.put("downloadState", downloadTask.getState().toString());
        contentValues.put("filepath", downloadTask.getFilePath());
        contentValues.put("filename", downloadTask.getFileName());
        contentValues.put("title", downloadTask.getTitle());
        contentValues.put("fileid", downloadTask.getFileId());
        contentValues.put("teamname", downloadTask.getTeamName());
        contentValues.put("thumbnail", downloadTask.getThumbnail());
        contentValues.put("finishedSize", downloadTask.getFinishedSize());
        contentValues.put("totalSize", downloadTask.getTotalSize());
        contentValues.put("createtime", downloadTask.getCreateTime());
        return contentValues;
    }

}
