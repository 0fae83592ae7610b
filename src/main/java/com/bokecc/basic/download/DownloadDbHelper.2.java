package com.bokecc.basic.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bokecc.basic.utils.ExternalDbContext;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbHelper extends SQLiteOpenHelper {

    private static DownloadDbHelper instance = null;

    private String alterVideoUrlSql;
    private String alterVideoUserKeySql;
    private String alterVideoVidSql;
    private String alterDefinitionSql;
    private String alterVideoSetIdSql;
    private String alterCreateTimeSql;

    /**
     * The first call's context and name create the only instance. Later arguments are ignored.
     */
    public static DownloadDbHelper getInstance(ExternalDbContext context, String name) {
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    instance = new DownloadDbHelper(context, name);
                }
            }
        }
        return instance;
    }

    private DownloadDbHelper(ExternalDbContext context, String name) {
        // Version 4 is the schema built by onCreate. onUpgrade brings versions 1 to 3 up to it.
        super(context, name, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DownloadSDcardDBHelper", "create download table.");
        StringBuffer downloadSql = createDownloadTableSql("download");
        StringBuffer createMp3TableSql = createMp3TableSql("downloadmp3");
        String sql = downloadSql.toString();
        String createMp3TableSql2 = createMp3TableSql.toString();
        Log.i("DownloadSDcardDBHelper", sql);
        Log.i("DownloadSDcardDBHelper", createMp3TableSql2);
        db.execSQL(sql);
        db.execSQL(createMp3TableSql2);
    }

    private StringBuffer createDownloadTableSql(String tableName) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS " + tableName + "(");
        sql.append("_id" + " integer primary key autoincrement, ");
        // url is the unique key for updateTask and deleteTask. Inserting a second task with the
        // same url adds no row.
        sql.append("url" + " text unique, ");
        sql.append("downloadState" + " text,");
        sql.append("filepath" + " text, ");
        sql.append("filename" + " text, ");
        sql.append("title" + " text, ");
        sql.append("thumbnail" + " text, ");
        sql.append("videosetid" + " text, ");
        sql.append("videourl" + " text, ");
        sql.append("videouserkey" + " text, ");
        sql.append("videovid" + " text, ");
        sql.append("definition" + " text, ");
        sql.append("createtime" + " DATETIME, ");
        sql.append("finishedSize" + " integer, ");
        sql.append("totalSize" + " integer)");
        return sql;
    }

    // Builds the statements that add the video columns missing from tables of older versions
    private void initAlterSql(String tableName) {
        alterVideoSetIdSql = "ALTER TABLE " + tableName + " ADD COLUMN " + "videosetid" + " TEXT DEFAULT NULL";
        alterVideoUrlSql = "ALTER TABLE " + tableName + " ADD COLUMN " + "videourl" + " TEXT DEFAULT NULL";
        alterVideoUserKeySql = "ALTER TABLE " + tableName + " ADD COLUMN " + "videouserkey" + " TEXT DEFAULT NULL";
        alterVideoVidSql = "ALTER TABLE " + tableName + " ADD COLUMN " + "videovid" + " TEXT DEFAULT NULL";
        alterDefinitionSql = "ALTER TABLE " + tableName + " ADD COLUMN " + "definition" + " TEXT DEFAULT NULL";
        alterCreateTimeSql = "ALTER TABLE " + tableName + " ADD COLUMN " + "createtime" + " TEXT DEFAULT NULL";
    }

    private StringBuffer createMp3TableSql(String tableName) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS " + tableName + "(");
        sql.append("_id" + " integer primary key autoincrement, ");
        sql.append("url" + " text unique, ");
        sql.append("downloadState" + " text,");
        sql.append("filepath" + " text, ");
        sql.append("filename" + " text, ");
        sql.append("title" + " text, ");
        sql.append("fileid" + " text, ");
        sql.append("teamname" + " text, ");
        sql.append("thumbnail" + " text, ");
        sql.append("createtime" + " DATETIME, ");
        sql.append("finishedSize" + " integer, ");
        sql.append("totalSize" + " integer)");
        return sql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The mp3 table first appears after version 1, so only version 1 databases create it here.
        if (oldVersion == 1) {
            StringBuffer sql = createMp3TableSql("downloadmp3");
            String str = sql.toString();
            Log.i("DownloadSDcardDBHelper", str);
            db.execSQL(str);
        }
        // Version 1 and 2 download tables lack the video columns. They are added with NULL
        // defaults so older rows stay readable by loadFinishedTasks.
        if (oldVersion == 2 || oldVersion == 1) {
            Log.i("DownloadSDcardDBHelper", "onUpgrade: " + oldVersion);
            initAlterSql("download");
            db.execSQL(alterVideoSetIdSql);
            db.execSQL(alterVideoUrlSql);
            db.execSQL(alterVideoUserKeySql);
            db.execSQL(alterVideoVidSql);
            db.execSQL(alterDefinitionSql);
            db.execSQL(alterCreateTimeSql);
        }
        // Runs for every version up to 3, so both version 1 and version 3 databases reach this
        // step. The fixed default gives existing mp3 rows a createtime value.
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE " + "downloadmp3" + " ADD COLUMN " + "createtime" + " TEXT DEFAULT '2000-01-01 12:00:00'");
        }
    }

    void insertTask(DownloadTask downloadTask) {
        try {
            getWritableDatabase().insert("download", null, toContentValues(downloadTask));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns finished tasks, newest _id first. Null is returned only when opening the database
     * throws.
     */
    List<DownloadTask> loadFinishedTasks() {
        try {
            List<DownloadTask> taskList = new ArrayList<DownloadTask>();

            //1. 加载下载任务列表
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(
                        "download",
                        new String[]{"url", "downloadState",
                                "filepath", "filename",
                                "title", "thumbnail",
                                "finishedSize", "totalSize",
                                "createtime", "videourl",
                                "videovid", "definition",
                                "videosetid", "videouserkey"},
                        "downloadState" + "=" + "'" + "FINISHED" +
                                "'", null, null, null, "_id" + " desc"
                );
                if (cursor == null) {
                    return taskList;
                }

                DownloadTask task;
                // Indices follow the projection order above. The constructor takes url, filepath,
                // filename, title, thumbnail, videovid, videourl, videouserkey, videosetid,
                // definition, createtime, so reordering the projection silently swaps fields.
                while (cursor.moveToNext()) {
                    task = new DownloadTask(
                            cursor.getString(0), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getString(10), cursor.getString(9), cursor.getString(13), cursor.getString(12), cursor.getString(11), cursor.getString(8));
                    // valueOf throws on a stored name that matches no DownloadState. The inner
                    // catch then ends the loop, and the tasks read so far are returned.
                    task.setDownloadState(
                            DownloadState.valueOf(cursor.getString(1))
                    );
                    task.setFinishedSize((long) cursor.getInt(6));
                    task.setTotalSize((long) cursor.getInt(7));
                    taskList.add(task);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return taskList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rows are matched by url, so a task whose url changed updates nothing.
     */
    void updateTask(DownloadTask downloadTask) {
        try {
            getWritableDatabase().update(
                    "download",
                    toContentValues(downloadTask),
                    "url" + "=?",
                    new String[]{downloadTask.getUrl()}
            );
        } catch (Exception e) {
        }
    }

    void deleteTask(DownloadTask downloadTask) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(
                    "download",
                    "url" + "=?",
                    new String[]{downloadTask.getUrl()}
            );


        } catch (Exception e) {
        }
    }

    private ContentValues toContentValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("url", task.getUrl());
        // The state is stored as its enum name, and loadFinishedTasks reads it back with valueOf,
        // so toString must return that name.
        values.put("downloadState", task.getDownloadState().toString());
        values.put("filepath", task.getFilePath());
        values.put("filename", task.getFileName());
        values.put("title", task.getTitle());
        values.put("thumbnail", task.getThumbnail());
        values.put("createtime", task.getCreateTime());
        values.put("definition", task.getDefinition());
        values.put("videosetid", task.getVideoSetId());
        values.put("videourl", task.getVideoUrl());
        values.put("videouserkey", task.getVideoUserKey());
        values.put("videovid", task.getVideoVid());
        values.put("finishedSize", Long.valueOf(task.getFinishedSize()));
        values.put("totalSize", Long.valueOf(task.getTotalSize()));
        return values;
    }


}
