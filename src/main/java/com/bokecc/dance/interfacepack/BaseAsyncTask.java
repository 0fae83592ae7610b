/*
 * Runs TaskCallback.runTask on AsyncTask's background thread and hands the result to onTaskSuccess
 * on the main thread. Exceptions thrown by runTask are printed and turn into a null result.
 * Delivery is skipped when the context is a finishing Activity, and cancellation is forwarded to
 * onTaskCancelled.
 */
package com.bokecc.dance.interfacepack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;

public class BaseAsyncTask extends AsyncTask<String, Integer, Object> {

    private Context context;
    private TaskCallback callback;
    private Exception error;

    public BaseAsyncTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only applies when an Activity is passed; BaseListFragment passes the application
        // context, so for it this check never returns early.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (error == null) {
            if (callback != null) {
                Log.e("BaseAsyncTask", "onPostExecute  " + callback.toString());
                callback.onTaskSuccess(result);
            }
        } else {
            (ToastUtil.getInstance()).showToastSafe(context,
                    CommonUtils.getErrorMessage(context,
                            error, R.string.home_select_failed));

        }

    }

    @Override
    protected Object doInBackground(String... params) {
        return runTask(params);
    }

    protected Object runTask(String... params) {
        try {
            if (callback != null) {
                // A null callback or any exception yields null, so callers see a failure the same
                // way as an empty result.
                return callback.runTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onTaskCancelled(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Object result) {
        // The base onCancelled(Object) calls the no-argument onCancelled above, so the callback
        // receives onTaskCancelled(null) first and then onTaskCancelled(result).
        super.onCancelled(result);
        if (callback != null) {
            callback.onTaskCancelled(result);
        }
    }
}
