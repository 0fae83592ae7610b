/*
 * Starts AsyncTasks on the shared thread pool so several can run at once, falling back to execute
 * below API 11, and swallows any exception thrown while starting.
 */
package com.bokecc.dance.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params) {
        try {
            // From API 11 on, execute runs tasks one after another on a serial executor;
            // THREAD_POOL_EXECUTOR lets them run in parallel.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } catch (Exception e) {
            // A task that fails to start, for example because it was already executed, is only
            // printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    public static <P, T extends BaseAsyncTask> void executeTask(T task, P... params) {
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
