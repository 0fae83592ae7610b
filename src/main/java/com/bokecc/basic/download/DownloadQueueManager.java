package com.bokecc.basic.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.sdk.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The line of video downloads (DownloadItem; status 100 waiting, 200 downloading, 300 paused,
 * 400 finished) and the transfer database that TransferInfoStore keeps upload and download
 * records in.
 */
public class DownloadQueueManager {

    private static final int WAITING = 100;
    private static final int DOWNLOADING = 200;
    private static final int PAUSED = 300;
    private static final int FINISHED = 400;

    private static volatile DownloadQueueManager instance;

    private final TransferDbHelper dbHelper;
    private final List<DownloadItem> items = new ArrayList<>();

    public static DownloadQueueManager getInstance() {
        if (instance == null) {
            synchronized (DownloadLock.class) {
                if (instance == null) {
                    instance = new DownloadQueueManager(GlobalApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private DownloadQueueManager(Context context) {
        dbHelper = new TransferDbHelper(context.getApplicationContext());
    }

    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public synchronized List<DownloadItem> getItems() {
        return new ArrayList<>(items);
    }

    /** Adds a video download at the end of the line, waiting; an item of the same title is replaced. */
    public synchronized void enqueue(DownloadItem item) {
        if (item == null) {
            return;
        }
        removeByTitle(item.getTitle());
        if (item.getStatus() != FINISHED) {
            item.setStatus(WAITING);
        }
        items.add(item);
    }

    /** Items not finished yet. */
    public synchronized List<DownloadItem> getPendingItems() {
        List<DownloadItem> list = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.getStatus() != FINISHED) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized List<DownloadItem> getActiveItems() {
        List<DownloadItem> list = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.getStatus() == DOWNLOADING) {
                list.add(item);
            }
        }
        return list;
    }

    /** Finished items whose video file is gone. */
    public synchronized List<DownloadItem> getInvalidItems() {
        List<DownloadItem> list = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.getStatus() == FINISHED && !FileUtils2.isFileExistsSafely(item.getVideoPath())) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized void removeItem(DownloadItem item) {
        items.remove(item);
    }

    /** Removes the item and deletes its video file. */
    public synchronized void deleteItem(DownloadItem item) {
        if (item == null) {
            return;
        }
        items.remove(item);
        FileUtils2.deleteFileByPath(item.getVideoPath());
    }

    public synchronized void removeByTitle(String title) {
        if (title == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (title.equals(items.get(i).getTitle())) {
                items.remove(i);
            }
        }
    }

    /** Downloading items become paused. */
    public synchronized void stopAll() {
        for (DownloadItem item : items) {
            if (item.getStatus() == DOWNLOADING || item.getStatus() == WAITING) {
                item.setStatus(PAUSED);
            }
        }
    }

    /** The "uploadinfo" and "downloadinfo" tables that TransferInfoStore reads and rewrites. */
    private static class TransferDbHelper extends SQLiteOpenHelper {

        TransferDbHelper(Context context) {
            super(context, "transfer.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS uploadinfo(_id integer primary key autoincrement, "
                    + "uploadId text, status integer, progress integer, progressText text, videoId text, "
                    + "title text, tags text, description text, filePath text, fileName text, "
                    + "fileByteSize text, md5 text, uploadServer text, serviceType text, priority text, "
                    + "encodeType text, uploadOrResume text, createTime text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadinfo(_id integer primary key autoincrement, "
                    + "videoId text, title text, progress integer, progressText text, status integer, "
                    + "definition integer, userid text, userkey text, pic text, videosize text, "
                    + "videourl text, videopath text, createTime text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
