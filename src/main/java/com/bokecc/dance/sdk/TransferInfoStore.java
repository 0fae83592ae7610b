/*
 * Keeps the app's upload and download records in two static in-memory maps and mirrors them to the
 * uploadinfo and downloadinfo tables of the database that DownloadQueueManager supplies. The
 * singleton's constructor fills both maps from those tables. After that, add, update and remove
 * calls change only memory, except removeDownloadInfo, which also triggers saveAllAsync. A save
 * rewrites both tables from snapshots of the maps inside one transaction on an RxJava io thread.
 * Uploads are keyed by upload id and downloads by title, so two downloads with the same title
 * share one slot.
 */
package com.bokecc.dance.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AutoDisposeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransferInfoStore {

    /**
     * Keyed by upload id, with no defined order.
     */
    private static Map<String, UploadInfo> uploadInfoMap;

    /**
     * Keyed by title. LinkedHashMap keeps first-insertion order, which is the order
     * getDownloadInfoList returns and the order a save writes rows back.
     */
    private static Map<String, DownloadItem> downloadInfoMap;

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists. The
     * volatile field makes other threads see a fully constructed instance.
     */
    public static TransferInfoStore getInstance() {
        if (instance == null) {
            synchronized (TransferInfoStore.class) {
                if (instance == null) {
                    instance = new TransferInfoStore();
                }
            }
        }
        return instance;
    }

    /**
     * The maps are static, so constructing the singleton replaces them before loading. The load
     * runs on the calling thread, so the first getInstance call blocks on database reads.
     */
    private TransferInfoStore() {
        uploadInfoMap = new HashMap<>();
        downloadInfoMap = new LinkedHashMap<>();
        loadFromDatabase();
    }

    private static volatile TransferInfoStore instance;

    /**
     * Returns a copy, so callers can iterate while other threads change the map.
     */
    public List<UploadInfo> getUploadInfoList() {
        if (uploadInfoMap == null) {
            uploadInfoMap = new HashMap<>();
        }
        return new ArrayList<>(uploadInfoMap.values());
    }

    /**
     * Adds rows to the existing maps without clearing them. In-memory entries missing from the
     * tables survive a reload, and a row whose key is already present overwrites that entry. If
     * the database cannot be obtained, the method returns with the maps unchanged. Any other
     * exception ends the load early and keeps the rows read so far.
     */
    public synchronized void loadFromDatabase() {
        if (uploadInfoMap == null) {
            uploadInfoMap = new HashMap<>();
        }
        if (downloadInfoMap == null) {
            downloadInfoMap = new LinkedHashMap<>();
        }
        SQLiteDatabase db;
        try {
            db = DownloadQueueManager.getInstance().getDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        if (db == null) {
            return;
        }
        Cursor uploadCursor = null;
        Cursor downloadCursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Write-ahead logging exists from API 11 on and lets readers proceed while a
                // writer holds the database.
                db.enableWriteAheadLogging();
            }
            // Holding the map's lock for the whole read keeps the lock-taking mutators from
            // interleaving with a half-loaded map.
            synchronized (uploadInfoMap) {
                uploadCursor = db.rawQuery("SELECT * FROM uploadinfo", null);
                uploadCursor.moveToFirst();
                while (!uploadCursor.isAfterLast()) {
                    UploadInfo info = readUploadInfo(uploadCursor);
                    uploadInfoMap.put(info.getUploadId(), info);
                    uploadCursor.moveToNext();
                }
            }
            synchronized (downloadInfoMap) {
                downloadCursor = db.rawQuery("SELECT * FROM downloadinfo", null);
                downloadCursor.moveToFirst();
                while (!downloadCursor.isAfterLast()) {
                    try {
                        DownloadItem info = readDownloadInfo(downloadCursor);
                        // Keyed by title: of two rows with the same title, the one read later
                        // replaces the earlier one.
                        downloadInfoMap.put(info.getTitle(), info);
                    } catch (ParseException e) {
                        // rows that cannot be parsed are skipped
                    }
                    downloadCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // load errors are ignored
        } finally {
            if (uploadCursor != null) {
                uploadCursor.close();
            }
            if (downloadCursor != null) {
                downloadCursor.close();
            }
        }
        // Closed after every load; each method here obtains the database again from
        // DownloadQueueManager.
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only the upload table. Unlike loadFromDatabase, an exception from getDatabase is not
     * caught here and reaches the caller.
     */
    public synchronized void loadUploadInfos() {
        if (uploadInfoMap == null) {
            uploadInfoMap = new HashMap<>();
        }
        SQLiteDatabase db = DownloadQueueManager.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db.enableWriteAheadLogging();
            }
            synchronized (uploadInfoMap) {
                cursor = db.rawQuery("SELECT * FROM uploadinfo", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UploadInfo info = readUploadInfo(cursor);
                    uploadInfoMap.put(info.getUploadId(), info);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both for an unknown id and when the map could not be created. A null map first
     * triggers an upload-only reload.
     */
    public UploadInfo getUploadInfo(String uploadId) {
        if (uploadInfoMap == null) {
            AppLogger.debug("DataSet", "uploadInfoMap == null");
            loadUploadInfos();
        }
        if (uploadInfoMap == null || !uploadInfoMap.containsKey(uploadId)) {
            AppLogger.debug("DataSet", "!uploadInfoMap.containsKey(uploadId) ： " + uploadId);
            return null;
        }
        return uploadInfoMap.get(uploadId);
    }

    /**
     * First writer wins: an existing entry with the same upload id is kept and the new one is
     * dropped, while updateUploadInfo replaces it. Nothing reaches the table until a save runs.
     */
    public void addUploadInfo(UploadInfo info) {
        if (uploadInfoMap == null) {
            loadUploadInfos();
        }
        if (uploadInfoMap == null) {
            return;
        }
        synchronized (uploadInfoMap) {
            if(uploadInfoMap == null)loadUploadInfos();
            if (uploadInfoMap.containsKey(info.getUploadId()))
                return;
            uploadInfoMap.put(info.getUploadId(), info);
        }
    }

    /**
     * Inserts or replaces by upload id, in memory only.
     */
    public void updateUploadInfo(UploadInfo info) {
        if (uploadInfoMap == null) {
            loadUploadInfos();
        }
        if (uploadInfoMap == null) {
            return;
        }
        synchronized (uploadInfoMap) {
            if(uploadInfoMap == null)loadUploadInfos();
            uploadInfoMap.put(info.getUploadId(), info);
        }
    }

    /**
     * Memory only: the table row stays until the next save rewrites the table.
     */
    public void removeUploadInfo(String uploadId) {
        if (uploadInfoMap == null) {
            return;
        }
        synchronized (uploadInfoMap) {
            AppLogger.debug("DataSet", "removeUploadInfo ： " + uploadId);
            uploadInfoMap.remove(uploadId);
        }
    }

    /**
     * Only the scheduling is synchronized; the save itself runs later on an io thread, so each
     * call schedules its own save. With an owner, the subscription is bound to
     * AutoDisposeUtils.autoDisposeOnDestroy for that owner; without one it runs unbound.
     */
    public synchronized void saveAllAsync(LifecycleOwner owner) {
        io.reactivex.Completable completableOperate = io.reactivex.Completable.fromAction(() -> saveAllToDatabase()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        if (owner != null) {
            completableOperate.as(AutoDisposeUtils.autoDisposeOnDestroy(owner)).subscribe();
        } else {
            completableOperate.subscribe();
        }
    }

    /**
     * Replaces the whole contents of both tables with the current maps. The deletes and inserts
     * share one transaction. If any step throws, setTransactionSuccessful is skipped,
     * endTransaction rolls everything back, and the previous rows stay.
     */
    private static void saveAllToDatabase() throws Exception {
        SQLiteDatabase db;
        try {
            db = DownloadQueueManager.getInstance().getDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        if (db == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    db.enableWriteAheadLogging();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.beginTransaction();
            db.delete("uploadinfo", null, null);
            List<UploadInfo> uploads;
            // Copies under the lock and builds rows outside it. Mutators are blocked only for the
            // copy, and the insert loop cannot hit a concurrent modification.
            synchronized (uploadInfoMap) {
                uploads = new ArrayList<>(uploadInfoMap.values());
            }
            for (UploadInfo info : uploads) {
                ContentValues values = new ContentValues();
                // Column names here must match the ones readUploadInfo reads, or restored uploads
                // lose that field.
                values.put("uploadId", info.getUploadId());
                values.put("status", info.getStatus());
                values.put("progress", info.getProgress());
                values.put("progressText", info.getProgressText());
                com.bokecc.sdk.mobile.upload.VideoInfo videoInfo = info.getVideoInfo();
                values.put("videoId", videoInfo.getVideoId());
                values.put("title", videoInfo.getTitle());
                values.put("tags", videoInfo.getTag());
                values.put("description", videoInfo.getDescription());
                values.put("filePath", videoInfo.getPath());
                values.put("fileName", videoInfo.getFileName());
                values.put("fileByteSize", videoInfo.getFileByteSize());
                values.put("md5", videoInfo.getMd5());
                values.put("uploadServer", videoInfo.getServer());
                values.put("serviceType", videoInfo.getServiceType());
                values.put("priority", videoInfo.getPriority());
                values.put("encodeType", videoInfo.getEncodeType());
                values.put("uploadOrResume", videoInfo.getUploadOrResume());
                values.put("createTime", videoInfo.getCreateTime());
                db.insert("uploadinfo", null, values);
            }
            db.delete("downloadinfo", null, null);
            List<DownloadItem> downloads;
            synchronized (downloadInfoMap) {
                downloads = new ArrayList<>(downloadInfoMap.values());
            }
            for (DownloadItem info : downloads) {
                ContentValues values = new ContentValues();
                values.put("videoId", info.getVideoId());
                values.put("title", info.getTitle());
                values.put("progress", info.getProgress());
                // getProgressText replaces null with its default, so this column is never null for
                // saved items.
                values.put("progressText", info.getProgressText());
                values.put("status", info.getStatus());
                values.put("definition", info.getDefinition());

                values.put("userid", info.getUserId());
                values.put("userkey", info.getUserKey());
                values.put("pic", info.getPic());
                values.put("videosize", info.getVideoSize());
                values.put("videourl", info.getVideoUrl());

                values.put("videopath", info.getVideoPath());
                // Must match the pattern readDownloadInfo parses. A null createTime is stored as
                // an empty string, which reads back as a null date.
                values.put("createTime", info.getCreateTime() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(info.getCreateTime()));

                db.insert("downloadinfo", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // a failed save is rolled back and logged
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the running thread's name, which under saveAllAsync is an io scheduler thread.
        AppLogger.debug("DataSet", "threadName:" + Thread.currentThread().getName());
    }

    /**
     * Reads the cursor's current row without advancing it; the calling loop moves the cursor.
     */
    private static UploadInfo readUploadInfo(Cursor cursor) {
        String uploadId = cursor
                .getString(cursor.getColumnIndex("uploadId"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int progress = cursor.getInt(cursor.getColumnIndex("progress"));
        String progressText = cursor.getString(cursor
                .getColumnIndex("progressText"));

        com.bokecc.sdk.mobile.upload.VideoInfo videoInfo = new com.bokecc.sdk.mobile.upload.VideoInfo();
        videoInfo.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
        videoInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        videoInfo.setTag(cursor.getString(cursor.getColumnIndex("tags")));
        videoInfo.setDescription(cursor
                .getString(cursor.getColumnIndex("description")));
        videoInfo.setPath(cursor
                .getString(cursor.getColumnIndex("filePath")));
        videoInfo.setFileName(cursor
                .getString(cursor.getColumnIndex("fileName")));
        videoInfo.setFileByteSize(cursor
                .getString(cursor.getColumnIndex("fileByteSize")));
        videoInfo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        videoInfo.setServer(cursor
                .getString(cursor.getColumnIndex("uploadServer")));
        videoInfo.setServiceType(cursor
                .getString(cursor.getColumnIndex("serviceType")));
        videoInfo.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        videoInfo.setEncodeType(cursor.getString(cursor
                .getColumnIndex("encodeType")));
        videoInfo.setUploadOrResume(cursor.getString(cursor
                .getColumnIndex("uploadOrResume")));
        videoInfo.setCreateTime(cursor
                .getString(cursor.getColumnIndex("createTime")));

        UploadInfo uploadInfo = new UploadInfo(uploadId,
                videoInfo, status, progress, progressText);
        return uploadInfo;
    }

    /**
     * Returns a copy in insertion order, and an empty list rather than null when the map is
     * missing.
     */
    public List<DownloadItem> getDownloadInfoList() {
        if (downloadInfoMap == null || downloadInfoMap.values() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(downloadInfoMap.values());
    }

    /**
     * A null or empty title returns false without touching the map.
     */
    public boolean hasDownloadInfo(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (downloadInfoMap == null) {
            loadFromDatabase();
        }
        return downloadInfoMap.containsKey(title);
    }

    /**
     * Returns null for an unknown title.
     */
    public DownloadItem getDownloadInfo(String title) {
        if (downloadInfoMap == null) {
            loadFromDatabase();
        }
        return downloadInfoMap.get(title);
    }

    /**
     * Ignores a null item and an item whose title is already present, keeping the existing entry.
     * The change stays in memory until a save.
     */
    public void addDownloadInfo(DownloadItem item) {
        if (item == null) {
            return;
        }
        if (downloadInfoMap == null) {
            return;
        }
        synchronized (downloadInfoMap) {
            if (downloadInfoMap == null) loadFromDatabase();
            if (downloadInfoMap.containsKey(item.getTitle())) return;
            downloadInfoMap.put(item.getTitle(), item);
        }
    }

    /**
     * Unlike the other mutators, this one persists: it removes the entry, then schedules a full
     * save. That save also writes any unsaved additions and updates made earlier.
     */
    public void removeDownloadInfo(LifecycleOwner owner, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (downloadInfoMap == null) {
            return;
        }
        synchronized (downloadInfoMap) {
            if (downloadInfoMap == null) loadFromDatabase();
            downloadInfoMap.remove(title);
        }
        saveAllAsync(owner);
    }

    /**
     * Inserts or replaces by title. A replaced entry keeps its original position in the list
     * order.
     */
    public void updateDownloadInfo(DownloadItem item) {
        if (item == null) {
            return;
        }
        if (downloadInfoMap == null) {
            return;
        }
        synchronized (downloadInfoMap) {
            if (downloadInfoMap == null) {
                loadFromDatabase();
            }
            downloadInfoMap.put(item.getTitle(), item);
        }
    }

    /**
     * Parses dates with the same pattern saveAllToDatabase writes. A createTime that fails to
     * parse is logged and left null, and the row is still returned. The 13-argument constructor
     * keeps the stored definition.
     */
    private DownloadItem readDownloadInfo(Cursor cursor) throws ParseException {
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d = sdf.parse(cursor.getString(cursor
                    .getColumnIndex("createTime")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DownloadItem downloadItem = new DownloadItem(cursor.getString(cursor
                .getColumnIndex("videoId")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getInt(cursor.getColumnIndex("progress")),
                cursor.getString(cursor.getColumnIndex("progressText")),
                cursor.getInt(cursor.getColumnIndex("status")),
                d,
                cursor.getInt(cursor.getColumnIndex("definition")),

                cursor.getString(cursor.getColumnIndex("userid")),
                cursor.getString(cursor.getColumnIndex("userkey")),
                cursor.getString(cursor.getColumnIndex("pic")),
                cursor.getString(cursor.getColumnIndex("videosize")),
                cursor.getString(cursor.getColumnIndex("videourl")),
                cursor.getString(cursor.getColumnIndex("videopath")));
        return downloadItem;
    }

}
