package com.bokecc.basic.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.bokecc.basic.utils.ExternalDbContext;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads single files (music, effects, fonts, templates, short videos), keyed by url. Tasks are
 * kept in the download database (DownloadDBHelper; on external storage when it is mounted): tasks
 * with video fields in the "download" table, the others in "downloadmp3". At most MAX_RUNNING
 * files download at once; a priority start goes to the head of the waiting line. A download
 * resumes from the bytes already on disk. Listener calls arrive on the main thread.
 */
public class DownloadManager {

    private static final String DB_NAME = "download.db";
    private static final int MAX_RUNNING = 3;

    private static volatile DownloadManager instance;

    private final DownloadDBHelper dbHelper;
    /** All tasks by url, in the order they were added. */
    public final List<DownloadTask> tasks = new ArrayList<>();
    private final Map<String, DownloadListener> listeners = new HashMap<>();
    private final Map<String, DownloadAsyncTask> running = new LinkedHashMap<>();
    private final Deque<DownloadTask> waiting = new ArrayDeque<>();

    public static DownloadManager getInstance() {
        return getInstance(GlobalApplication.getAppContext());
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadLock.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DownloadManager(Context context) {
        Context dbContext = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new ExternalDbContext(context) : context;
        dbHelper = DownloadDBHelper.getInstance(dbContext, DB_NAME);
        tasks.addAll(dbHelper.listAllDownloads());
        tasks.addAll(dbHelper.listFinishedMp3s());
        tasks.addAll(dbHelper.listUnfinishedMp3s());
        for (DownloadTask task : tasks) {
            // Nothing runs after a restart.
            if (task.getState() == DownloadState.DOWNLOADING) {
                task.setState(DownloadState.PAUSE);
            }
        }
        instance = this;
    }

    /** Pauses every running download. */
    public static void pauseAll() {
        if (instance != null) {
            instance.stopAll();
        }
    }

    public SQLiteDatabase getDatabase() {
        return dbHelper.getReadableDatabase();
    }

    // ---- queries ----

    public synchronized DownloadTask getTaskByUrl(String url) {
        if (url == null) {
            return null;
        }
        for (DownloadTask t : tasks) {
            if (url.equals(t.getUrl())) {
                return t;
            }
        }
        return null;
    }

    public DownloadTask getTask(String url) {
        return getTaskByUrl(url);
    }

    public DownloadTask findTask(String url) {
        return getTaskByUrl(url);
    }

    public DownloadTask findTaskByUrl(String url) {
        return getTaskByUrl(url);
    }

    public boolean containsTask(DownloadTask task) {
        return task != null && getTaskByUrl(task.getUrl()) != null;
    }

    public boolean hasTask(DownloadTask task) {
        return containsTask(task);
    }

    public boolean isTaskExist(DownloadTask task) {
        return containsTask(task);
    }

    /** A task of that url is known and not downloading right now. */
    public boolean canRestart(DownloadTask task) {
        DownloadTask known = task == null ? null : getTaskByUrl(task.getUrl());
        return known != null && known.getState() != DownloadState.DOWNLOADING;
    }

    public boolean isDownloaded(String url) {
        DownloadTask t = getTaskByUrl(url);
        return t != null && t.getState() == DownloadState.FINISHED;
    }

    /** The saved file of a finished download, or null. */
    public String getDownloadedPath(String url) {
        DownloadTask t = getTaskByUrl(url);
        if (t == null || t.getState() != DownloadState.FINISHED) {
            return null;
        }
        return t.getFilePath() + t.getFileName();
    }

    public String getFilePathByUrl(String url) {
        return getDownloadedPath(url);
    }

    public String getLocalPath(String url) {
        return getDownloadedPath(url);
    }

    /** The saved file of a finished download when it is still on disk, or null. */
    public File getDownloadedFile(String url) {
        String path = getDownloadedPath(url);
        if (path == null) {
            return null;
        }
        File f = new File(path);
        return f.exists() ? f : null;
    }

    public synchronized List<DownloadTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public List<DownloadTask> getAllTasks() {
        return getTasks();
    }

    public List<DownloadTask> getUserTasks() {
        return getTasks();
    }

    private interface TaskTest {
        boolean test(DownloadTask t);
    }

    private synchronized ArrayList<DownloadTask> tasksWhere(TaskTest test) {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask t : tasks) {
            if (test.test(t)) {
                list.add(t);
            }
        }
        return list;
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        return tasksWhere(t -> t.getState() == DownloadState.FINISHED);
    }

    public ArrayList<DownloadTask> getDownloadedList() {
        return getFinishedTasks();
    }

    public List<DownloadTask> getDownloadedTasks() {
        return getFinishedTasks();
    }

    public List<DownloadTask> getDownloadCenterTasks() {
        return getFinishedTasks();
    }

    /** Tasks not finished yet. */
    public ArrayList<DownloadTask> getPendingTasks() {
        return tasksWhere(t -> t.getState() != DownloadState.FINISHED);
    }

    public ArrayList<DownloadTask> getDownloadingTasks() {
        return getPendingTasks();
    }

    public ArrayList<DownloadTask> getLocalTasks() {
        return getPendingTasks();
    }

    /** Tasks downloading right now. */
    public List<DownloadTask> getActiveTasks() {
        return tasksWhere(t -> t.getState() == DownloadState.DOWNLOADING);
    }

    /** Finished tasks whose file is gone. */
    public List<DownloadTask> getInvalidTasks() {
        return tasksWhere(t -> t.getState() == DownloadState.FINISHED
                && !FileUtils2.isFileExistsSafely(t.getFilePath() + t.getFileName()));
    }

    public synchronized AsyncTask getAsyncTask(DownloadTask task) {
        return task == null ? null : running.get(task.getUrl());
    }

    // ---- listeners ----

    public synchronized void setDownloadListener(DownloadTask task, DownloadListener listener) {
        if (task != null) {
            listeners.put(task.getUrl(), listener);
        }
    }

    public void setListener(DownloadTask task, DownloadListener listener) {
        setDownloadListener(task, listener);
    }

    public void setTaskListener(DownloadTask task, DownloadListener listener) {
        setDownloadListener(task, listener);
    }

    public void registerListener(DownloadTask task, DownloadListener listener) {
        setDownloadListener(task, listener);
    }

    public void addDownloadListener(DownloadTask task, DownloadListener listener) {
        setDownloadListener(task, listener);
    }

    private synchronized DownloadListener listenerOf(DownloadTask task) {
        return listeners.get(task.getUrl());
    }

    // ---- adding, starting ----

    /** Adds the task (a directory is filled in when it has none) and starts it. */
    public void addTask(DownloadTask task, boolean priority) {
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(task.getFilePath())) {
                task.setFilePath(FileUtils2.getMp3DownloadDir());
            }
            if (getTaskByUrl(task.getUrl()) == null) {
                task.setState(DownloadState.INITIALIZE);
                tasks.add(task);
                if (task.isVideo()) {
                    dbHelper.insertDownload(task);
                } else {
                    dbHelper.insertMp3(task);
                }
            }
        }
        startTask(task, priority);
    }

    /** Starts (or resumes) a task, adding it first when it is new. */
    public void startTask(DownloadTask task, boolean priority) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            DownloadTask known = getTaskByUrl(task.getUrl());
            if (known == null) {
                addTask(task, priority);
                return;
            }
            if (running.containsKey(task.getUrl()) || waiting.contains(known)) {
                return;
            }
            if (known != task) {
                tasks.set(tasks.indexOf(known), task);
            }
            if (priority) {
                waiting.addFirst(task);
            } else {
                waiting.addLast(task);
            }
        }
        schedule();
    }

    public void startDownload(DownloadTask task, DownloadListener listener) {
        setDownloadListener(task, listener);
        startTask(task, false);
    }

    private void schedule() {
        List<DownloadAsyncTask> toStart = new ArrayList<>();
        synchronized (this) {
            while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
                DownloadTask next = waiting.pollFirst();
                DownloadAsyncTask job = new DownloadAsyncTask(next);
                running.put(next.getUrl(), job);
                toStart.add(job);
            }
        }
        for (DownloadAsyncTask job : toStart) {
            job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ---- pausing, removing ----

    public void pauseTask(DownloadTask task) {
        halt(task, DownloadState.PAUSE, false);
    }

    public void stopTask(DownloadTask task) {
        halt(task, DownloadState.PAUSE, true);
    }

    /** Pauses every running or waiting download. */
    public void stopAll() {
        List<DownloadTask> active;
        synchronized (this) {
            active = new ArrayList<>(waiting);
            for (DownloadAsyncTask job : running.values()) {
                active.add(job.task);
            }
        }
        for (DownloadTask t : active) {
            pauseTask(t);
        }
    }

    private void halt(DownloadTask task, DownloadState state, boolean stop) {
        if (task == null) {
            return;
        }
        DownloadAsyncTask job;
        synchronized (this) {
            waiting.remove(task);
            job = running.remove(task.getUrl());
        }
        if (job != null) {
            job.cancel(false);
        }
        if (task.getState() != DownloadState.FINISHED) {
            task.setState(state);
            persist(task);
            DownloadListener l = listenerOf(task);
            if (l != null) {
                if (stop) {
                    l.onDownloadStop();
                } else {
                    l.onDownloadPause();
                }
            }
        }
        schedule();
    }

    /** Stops the task without telling its listener and forgets it (record and file stay). */
    public void cancelTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadAsyncTask job;
        synchronized (this) {
            waiting.remove(task);
            job = running.remove(task.getUrl());
            listeners.remove(task.getUrl());
        }
        if (job != null) {
            job.cancel(false);
            if (job.task.getState() == DownloadState.DOWNLOADING) {
                job.task.setState(DownloadState.PAUSE);
            }
        }
        schedule();
    }

    /** Stops the task and drops it and its database record; the file stays. */
    public void removeTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        cancelTask(task);
        synchronized (this) {
            DownloadTask known = getTaskByUrl(task.getUrl());
            if (known != null) {
                tasks.remove(known);
            }
        }
        deleteRecord(task.getUrl());
    }

    public void removeTaskByUrl(String url) {
        DownloadTask t = getTaskByUrl(url);
        if (t != null) {
            removeTask(t);
        }
    }

    public void clearTask(DownloadTask task) {
        removeTask(task);
    }

    /** Removes the task and deletes its file; -1 when there is no task, else 1. */
    public int deleteTask(DownloadTask task) {
        if (task == null) {
            return -1;
        }
        removeTask(task);
        if (task.getFilePath() != null && task.getFileName() != null) {
            FileUtils2.deleteFileByPath(task.getFilePath() + task.getFileName());
        }
        return 1;
    }

    public void deleteByUrl(String url) {
        DownloadTask t = getTaskByUrl(url);
        if (t != null) {
            deleteTask(t);
        } else {
            deleteRecord(url);
        }
    }

    /** Deletes the database record of a url from both tables. */
    public void deleteRecord(String url) {
        if (url == null) {
            return;
        }
        DownloadTask probe = new DownloadTask(url, null, null, null, null, null, null);
        dbHelper.deleteDownload(probe);
        dbHelper.deleteMp3ByUrl(url);
    }

    public void deleteFile(String path) {
        FileUtils2.deleteFileByPath(path);
    }

    public void deleteByPath(String path) {
        deleteFile(path);
    }

    /** A download left DOWNLOADING (by an earlier run) goes back to PAUSE. */
    public void clearTaskState(DownloadTask task) {
        if (task != null && (task.getState() == DownloadState.DOWNLOADING)) {
            synchronized (this) {
                if (running.containsKey(task.getUrl())) {
                    return;
                }
            }
            task.setState(DownloadState.PAUSE);
            persist(task);
        }
    }

    public void markCompleted(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.setState(DownloadState.FINISHED);
        persist(task);
    }

    private void persist(DownloadTask task) {
        if (task.isVideo()) {
            dbHelper.updateDownload(task);
        } else {
            dbHelper.updateMp3(task);
        }
    }

    // ---- the download itself ----

    private class DownloadAsyncTask extends AsyncTask<Void, Long, Boolean> {
        final DownloadTask task;
        private long lastTime;
        private long lastBytes;

        DownloadAsyncTask(DownloadTask task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            task.setState(DownloadState.DOWNLOADING);
            persist(task);
            DownloadListener l = listenerOf(task);
            if (l != null) {
                l.onDownloadStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                File dir = new File(task.getFilePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, task.getFileName());
                long have = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && have > 0 && task.getTotalSize() == have) {
                    task.setFinishedSize(have);
                    return true;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    have = 0;
                }
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : have + length;
                task.setTotalSize(total);
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                InputStream in = conn.getInputStream();
                try {
                    out.setLength(have);
                    out.seek(have);
                    byte[] buf = new byte[16 * 1024];
                    long done = have;
                    lastTime = System.currentTimeMillis();
                    lastBytes = done;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (isCancelled()) {
                            task.setFinishedSize(done);
                            return false;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        task.setFinishedSize(done);
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= 500) {
                            long speed = (done - lastBytes) * 1000 / Math.max(1, now - lastTime);
                            lastTime = now;
                            lastBytes = done;
                            publishProgress(done, total, speed);
                        }
                    }
                    if (total < 0) {
                        task.setTotalSize(done);
                    }
                    return total < 0 || done == total;
                } finally {
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            long done = values[0];
            long total = values[1];
            task.setSpeed((int) (long) values[2]);
            if (total > 0) {
                task.setProgress((int) (done * 100 / total));
            }
            DownloadListener l = listenerOf(task);
            if (l != null) {
                l.onDownloadProgress(done, total, values[2]);
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            synchronized (DownloadManager.this) {
                running.remove(task.getUrl());
            }
            DownloadListener l = listenerOf(task);
            if (ok) {
                task.setState(DownloadState.FINISHED);
                task.setProgress(100);
                persist(task);
                if (l != null) {
                    l.onDownloadFinish(task.getFilePath() + task.getFileName());
                }
            } else {
                task.setState(DownloadState.FAILED);
                persist(task);
                if (l != null) {
                    l.onDownloadFail();
                }
            }
            schedule();
        }

        @Override
        protected void onCancelled(Boolean result) {
            persist(task);
        }
    }
}
