/*
 * Opens the fitness player for a video, then closes itself. The video id comes from an "id" extra
 * or from the "vid" query parameter of a link in the app's own scheme. loadVideoFromIntent picks
 * the id, loadVideo checks it and the network and starts a SchemeLoadTask, and the task fetches
 * the video model off the main thread. When the task ends it either opens the player or shows a
 * failure toast, and the activity finishes on every path. loadTask holds the running task, so only
 * one load runs at a time.
 */
package com.bokecc.fitness.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.TaskExecutor;

public class FitnessSchemeActivity extends BaseActivity {

    private TDVideoModel video;
    private FitnessSchemeActivity.SchemeLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("FitnessSchemeActivity", "onCreate");
        loadVideoFromIntent();
    }

    /**
     * A null task or one already cancelled is ignored; otherwise the task is cancelled with
     * interruption allowed.
     */
    private void cancelTask(AsyncTask t) {
        if (t != null && !t.isCancelled()) {
            Log.i("FitnessSchemeActivity", "cancelTask --> " + t.toString());
            t.cancel(true);
        }
    }

    private void loadVideoFromIntent() {
        try {
            // The extra takes priority; the link is read only when the extra is missing or empty.
            String id = getIntent().getStringExtra("id");
            if (!TextUtils.isEmpty(id)) {
                loadVideo(id);
                return;
            }
            String scheme = getIntent().getScheme();
            String scheme2 = getResources().getString(R.string.tangdouscheme);
            // Only a link whose scheme equals the app's configured scheme string is read; any
            // other intent reaches finish below.
            if (!TextUtils.isEmpty(scheme) && scheme.equals(scheme2)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    id = uri.getQueryParameter("vid");
                    if (!TextUtils.isEmpty(id)) {
                        loadVideo(id);
                        return;
                    }
                }
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void loadVideo(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                // A non-null task means a load is already running, so a second call does nothing.
                if (loadTask == null) {
                    loadTask = new SchemeLoadTask(id);
                    // doInBackground ignores this string argument and uses the id given to the
                    // constructor.
                    TaskExecutor.executeTask(loadTask, new String[]{""});
                }
            } else {
                ToastUtil.getInstance().showToast5("播放失败, 请检查网络是否连接！");
                finish();
            }
        } else {
            ToastUtil.getInstance().showToast5("播放失败！");
            finish();
        }
    }

    public class SchemeLoadTask extends AsyncTask<String, Integer, TDVideoModel> {

        private String videoId;
        /**
         * This is set on the background thread when the fetch throws, and onPostExecute reads it
         * to choose the failure toast.
         */
        private Exception error = null;

        public SchemeLoadTask(String videoId) {
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(TDVideoModel result) {
            super.onPostExecute(result);
            cancelTask(loadTask);
            loadTask = null;
            // A null result without an error opens nothing; the activity only finishes.
            if (error == null) {
                if (result != null) {
                    video = result;
                    IntentUtils.openFitnessPlayModel(currentActivity, video, true, "Scheme协议", "Scheme协议", "M056");
                }
            } else {
                ToastUtil.getInstance().showToast5("播放失败！");
            }
            finish();
        }

        @Override
        protected void onCancelled(TDVideoModel v) {
            // Clearing the field lets a later loadVideo start a new task.
            loadTask = null;
        }

        @Override
        protected TDVideoModel doInBackground(String... params) {
            try {
                return RpcHelper.getInstance(FitnessSchemeActivity.this).getVideoById(videoId);
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
            }
            return null;
        }

    }
}
