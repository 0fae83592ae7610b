/*
 * Template for background tasks that report to a TaskListener. A subclass overrides runTask to do
 * the work, stores any payload in result and any failure in error, and returns whether it
 * succeeded. onPostExecute then calls onSucceed, or onFailedWithResult when a result exists, or
 * otherwise onFailed.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask {
    private TaskListener listener;

    protected Throwable error;
    protected Object result;

    public BaseAsyncTask(TaskListener paramTaskListener) {
        this.listener = paramTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // runTask must return a non-null Boolean, because unboxing null in notifyResult throws.
        notifyResult((Boolean) result);
    }

    /**
     * The default reports failure, so a subclass that does not override it always ends in a
     * failure callback.
     */
    protected Boolean runTask(Object... params) {
        return false;
    }

    protected void notifyResult(Boolean success) {
        if (success) {
            if (listener != null) listener.onSucceed(result);
        } else {
            // A failed task that still set result passes both the error and the result.
            if (listener != null && result != null) {
                listener.onFailedWithResult(error, result);
            } else if (listener != null) {
                listener.onFailed(error);
            }
        }
    }

    @Override
    protected void onCancelled() {
        try {
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener hears of cancellation after cancel(true) has been requested.
        if (listener != null) listener.onCancelled();
    }
}
