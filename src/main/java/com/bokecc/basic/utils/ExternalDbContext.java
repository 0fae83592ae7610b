/*
 * Wraps a Context so that databases opened through it are stored in FileUtils2's database
 * directory on external storage, not in app-private storage. getDatabasePath creates the directory
 * and an empty file as needed. Both openOrCreateDatabase overloads go through requireDatabaseFile,
 * which turns a null path into an SQLite open exception.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalDbContext extends ContextWrapper {

    public ExternalDbContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // Returns null when external storage is not mounted; requireDatabaseFile turns that into
        // an exception for callers that open databases.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        String dbDir = FileUtils2.getDbDir();

        String dbPath = dbDir + "/" + name;//数据库文件路径
        boolean isFileCreateSuccess = false;
        File dirFile = new File(dbDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            try {
                // Creates an empty file for SQLite to open. If createNewFile returns false or
                // throws, the method returns null.
                isFileCreateSuccess = dbFile.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuccess = true;
        }

        if (isFileCreateSuccess)
            return dbFile;
        else
            return null;
    }

    /**
     * 重载这个方法，用来打开SD卡上的数据库。
     *
     * @param name
     * @param mode
     * @param factory
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are ignored, and the database always opens with the
        // default cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(requireDatabaseFile(name), null);
    }

    /**
     * 打开SD卡上的数据库。
     *
     * @param name
     * @param mode
     * @param factory
     * @param errorHandler
     * @see android.content.ContextWrapper#openOrCreateDatabase(java.lang.String,
     * int, android.database.sqlite.SQLiteDatabase.CursorFactory,
     * android.database.DatabaseErrorHandler)
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The errorHandler argument is ignored, like mode and factory, so corruption handling
        // falls back to SQLite's default.
        return SQLiteDatabase.openOrCreateDatabase(requireDatabaseFile(name), null);
    }

    private File requireDatabaseFile(String name) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            throw new SQLiteCantOpenDatabaseException("Cannot open database file: " + name);
        }
        return dbFile;
    }
}
