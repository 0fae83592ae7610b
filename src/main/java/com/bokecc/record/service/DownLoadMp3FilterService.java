/*
 * Downloads an MP3 and/or a filter package named in the start intent and reports the outcome
 * through a broadcast with action com.bokecc.dance.record.firsttakevideo. onStartCommand reads
 * both models and starts downloadMp3 and downloadFilter. Each path sets its own finished flag,
 * either at once when a usable local copy exists or later from its DownloadListener2 callback.
 * Every result passes through the main-thread handler: what 3 means failure, and any other message
 * recomputes state from the two flags and broadcasts either progress or the final models with
 * their paths. Only the MP3 path checks an MD5 and retries; the filter path unzips its archive and
 * fails on the first error.
 */
package com.bokecc.record.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import android.widget.Toast;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils3;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.services.BaseService;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.Mp3Model;

public class DownLoadMp3FilterService extends BaseService {
    String tag = "DownLoadMp3FilterService";

    Mp3Model mp3Model;
    FilterModel filterModel;

    private boolean mp3Finished = false;
    private boolean filterFinished = false;
    /**
     * Recomputed by the handler on each non-failure message; 2 means every model that was supplied
     * is finished.
     */
    private int state = 0; //0-normal, 1-ing, 2-end
    private String type = "";

    /**
     * Counts failed MP3 attempts only. It is reset for each start command, and filter failures
     * never raise it.
     */
    private int retryTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both flags start true and are cleared only for models that are present, so an absent
        // model already counts as done when state is computed.
        mp3Finished = true;
        filterFinished = true;

        try {
            state = 0;
            retryTime = 0;

            // Either model may be null; a null model skips its download.
            mp3Model = (Mp3Model) intent.getSerializableExtra("Mp3Model");
            filterModel = (FilterModel) intent.getSerializableExtra("FilterModel");
            type = intent.getStringExtra("type");

            // Handler messages run after onStartCommand returns, so this first message already
            // sees any flags set by the cached-copy shortcuts below. It may therefore broadcast
            // completion instead of progress.
            handler.sendEmptyMessage(1);
            if (null != mp3Model) {
                mp3Finished = false;
                downloadMp3(mp3Model);
            }
            if (null != filterModel) {
                filterFinished = false;
                downloadFilter(filterModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

//1-ing, 2-end
    Handler handler = new Handler() {
        // Runs on the looper that created the service. It receives what 1 and 2 (state refresh),
        // what 0 (MP3 progress, percentage in arg1) and what 3 (failure).
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent = new Intent("com.bokecc.dance.record.firsttakevideo");

            // Failure from either download broadcasts downstate 3 with both models. It stops the
            // service unconditionally, even if the other download has not finished.
            if (msg.what == 3) {
                AppLogger.debug(tag, "\u4e0b\u8f7d\u5931\u8d25\u4e86\uff01\uff01\uff01");

                intent.putExtra("downstate", 3);
                intent.putExtra("mp3Model", mp3Model);
                intent.putExtra("filterModel", filterModel);

                sendBroadcast(intent);
                stopIfFinished(true);

                return;
            }

            // For example, if both models are given and only the MP3 is done, state is 1; if only
            // an MP3 model is given and it is done, state is 2.
            if (null != mp3Model && null != filterModel) {
                state = (mp3Finished && filterFinished) ? 2 : 1;
            } else if (null != mp3Model) {
                state = mp3Finished ? 2 : 1;
            } else if (null != filterModel) {
                state = filterFinished ? 2 : 1;
            } else {
                state = 2;
            }
            Log.d(tag, "handleMessage: ---- " + msg.what + "  mState: " + state + "   " + msg.arg1);
            switch (state) {
                case 1:
                    intent.putExtra("downstate", 1);
                    // arg1 holds a percentage only in MP3 progress messages; for empty messages it
                    // is 0.
                    intent.putExtra("progress", msg.arg1);
                    DownLoadMp3FilterService.this.sendBroadcast(intent);
                    break;
                case 2:
                    intent.putExtra("downstate", 2);
                    intent.putExtra("mp3Model", mp3Model);
                    intent.putExtra("filterModel", filterModel);
                    DownLoadMp3FilterService.this.sendBroadcast(intent);
                    // Passing false stops the service only when both flags are true. That always
                    // holds at state 2, because the flag of any absent model was preset to true.
                    stopIfFinished(false);
                    break;
            }
        }
    };

    /**
     * Passing true stops the service regardless of the flags; passing false requires both
     * downloads to be finished.
     */
    private void stopIfFinished(boolean finish) {
        AppLogger.debug(tag, "stopAndKillSelf:  --  finish = " + finish + "   mp3Finish = " + mp3Finished + "  filterFinish = " + filterFinished);
        if (finish) {
            stopSelf();
        } else {
            if (mp3Finished && filterFinished) {
                stopSelf();
            }
        }
    }

    /**
     * Mirrors DownloadManager events onto the task and logs a dance_show_download event. The event
     * code is 0 for an accepted file, -501 for an MD5 mismatch and -1 for a failed transfer, and
     * the duration is timed from onDownloadStart.
     */
    class Mp3DownloadCallback implements DownloadListener2{
        private DownloadTask task;
        private Mp3Model mp3Model;
        private AppLogData analytics = new AppLogData();

        public Mp3DownloadCallback(DownloadTask task,Mp3Model mp3Model) {
            this.task = task;
            this.mp3Model = mp3Model;
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.d(tag, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setFinishedSize(task.getTotalSize());
            task.setProgress(100);

            String path1 = task.getFileDir() + task.getFileName();
            String md5 = Md5Utils.getInstance().md5OfFile(path1);
            String md5Str = mp3Model.getUrlMd5();

            // With no expected MD5, any file whose MD5 can be computed is accepted. With both
            // values present, they must match case-insensitively. An empty computed MD5 always
            // rejects the file. For example, expected "AB" and computed "ab" match.
            boolean macthMd5 = TextUtils.isEmpty(md5Str);
            if(TextUtils.isEmpty(md5)) macthMd5 = false;
            if(!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(md5Str)) {
                if(md5.toLowerCase().equals(md5Str.toLowerCase())) {
                    AppLogger.debug(tag, "\u4e0b\u8f7d\u5b8cmd5\u503c\u662f\u4e00\u6837\u7684\uff1a" + md5Str);
                    macthMd5 = true;
                }
            }
            if(macthMd5) {
                analytics.endDefaultDuration();
                analytics.put("url", task.getUrl());
                analytics.put("file_size", FileUtils3.formatFileSize(task.getFileSize()));
                analytics.put("code", 0);
                AppComponents.getLog().logMap("dance_show_download", analytics.getDurations());

                mp3Model.setPath(task.getFileDir() + task.getFileName());
                mp3Finished = true;
                handler.sendEmptyMessage(2);
            }else {
                AppLogger.debug(tag, "\u4e0b\u8f7d\u5b8c\u4f46\u662fmd5\u4e0d\u4e00\u81f4\uff1a" + md5Str + " -- retryTime:" + retryTime);
                task.setState(DownloadState.FAILED);

                analytics.endDefaultDuration();
                analytics.put("url", task.getUrl());
                analytics.put("file_size", FileUtils3.formatFileSize(task.getFileSize()));
                analytics.put("code", -501);
                AppComponents.getLog().logMap("dance_show_download", analytics.getDurations());

                // A mismatch re-runs downloadMp3 through scheduleRetry. Since the MD5 still won't
                // match there, the stale task and file are removed before downloading again.
                mp3Finished = false;
                scheduleRetry();
            }
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            analytics.startDefaultDuration();
        }

        @Override
        public void onDownloadPause() {
            Log.d(tag, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(tag, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(tag, "onDownloadFail");
            task.setState(DownloadState.FAILED);

            analytics.endDefaultDuration();
            analytics.put("url", task.getUrl());
            analytics.put("file_size", FileUtils3.formatFileSize(task.getFileSize()));
            analytics.put("code", -1);
            AppComponents.getLog().logMap("dance_show_download", analytics.getDurations());

            scheduleRetry();
        }

        @Override
        public void onDownloadProgress(long finishSize, long totalSize, long speed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setFinishedSize(finishSize);
            task.setTotalSize(totalSize);
            // The percentage is computed in long arithmetic before the cast, so 512 of 2048 bytes
            // gives 25.
            task.setProgress((int) (finishSize * 100 / totalSize));
            task.setSpeed((int) speed);
            Log.d(tag, "percent : " + (finishSize * 100 / totalSize) + "   totalSize=" + totalSize +
                    "   finishedSize = " + finishSize);

            // A new Message has what 0, so the handler treats it as a progress update rather than
            // a failure.
            Message msg = new Message();
            msg.arg1 = (int) (finishSize * 100 / totalSize);
            handler.sendMessage(msg);
        }
    }

    /**
     * The counter is raised before the 500 ms delay. The first and second failures restart the
     * download; the third sets retryTime to 3 and sends the failure message, so there are at most
     * three attempts.
     */
    private void scheduleRetry() {
        retryTime++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(retryTime >= 3) {
                    handler.sendEmptyMessage(3);
                }else {
                    downloadMp3(mp3Model);
                }
            }
        },500L);
    }

    private void downloadMp3(Mp3Model mp3Model) {
        // Returns without sending any message and without setting mp3Finished when the model is
        // null or has no URL.
        if (null == mp3Model) {
            return;
        }
        if(TextUtils.isEmpty(mp3Model.getUrl())) {
            return;
        }

        String id = mp3Model.getId();
        String url = mp3Model.getUrl();
        String urlMd5 = mp3Model.getUrlMd5();
        String team = mp3Model.getTeam();
        String name = Mp3Model.getMp3FileNameByUrl(mp3Model);
        // The file name must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        String absName = name.substring(0, name.lastIndexOf("."));

        DownloadTask task = DownloadManager.getInstance().getTaskByUrl(TextFormatUtils.addWebHost(url));
        String path = FileUtils2.getTinyVideoAudioDir() + name;

        String md5 = Md5Utils.getInstance().md5OfFile(path);
        boolean macthMd5 = TextUtils.isEmpty(urlMd5);
        if(TextUtils.isEmpty(md5)) macthMd5 = false;
        if(!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(urlMd5)) {
            if(md5.toLowerCase().equals(urlMd5.toLowerCase())) {
                AppLogger.debug(tag, "md5\u503c\u662f\u4e00\u6837\u7684\uff1a" + urlMd5);
                macthMd5 = true;
            }
        }

        // The shortcut needs three things: the file on disk, a task for this URL still known to
        // DownloadManager, and an accepted MD5. The same MD5 rule as in Mp3DownloadCallback
        // applies.
        if (FileUtils2.isFileExistsSafely(path) && task != null && macthMd5) {//已经下载过了
            mp3Model.setPath(path);
            mp3Finished = true;
            handler.sendEmptyMessage(2);  //直接发回去
        } else {
            // When offline, the user gets a toast and the failure message ends the service.
            if (!NetWorkHelper.isNetworkAvailable(this)) {
                ToastUtil.getInstance().showToast4(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                handler.sendEmptyMessage(3);
                return;
            }
            // The stale task and any partial file are dropped so the new task starts from an empty
            // file.
            if (task != null) {
                DownloadManager.getInstance().removeTask(task);
            }
            if (FileUtils2.isFileExistsSafely(path)) {
                FileUtils2.deleteFileByPath(path);
            }

            // Only type "tinyvideo" tags the task with "TINY_VIDEO"; every other type, null
            // included, leaves it empty.
            String TINY_VIDEO = "";
            if ("tinyvideo".equals(type)) {
                TINY_VIDEO = "TINY_VIDEO";
            }
            DownloadTask newTask = new DownloadTask(TextFormatUtils.addWebHost(url),
                    FileUtils2.getTinyVideoAudioDir(),
                    name, absName, TINY_VIDEO, id, team);
            if (DownloadManager.getInstance().hasTask(newTask)) {
                DownloadManager.getInstance().removeTask(newTask);
            }
            // The listener is registered after the task is added, and it carries the model so that
            // onDownloadFinish can set its path.
            DownloadManager.getInstance().addTask(newTask, true);
            DownloadManager.getInstance().registerListener(newTask, new Mp3DownloadCallback(newTask,mp3Model));
        }
    }

    //下载滤镜
    class FilterDownloadCallback implements DownloadListener2 {
        /**
         * Holds the task it was created for and the model whose path is set after unzipping.
         */
        private DownloadTask task;
        private FilterModel filterModel;

        public FilterDownloadCallback(DownloadTask task, FilterModel filterModel) {
            this.task = task;
            this.filterModel = filterModel;
        }

        @Override
        public void onDownloadStart() {
            AppLogger.error(tag, "onDownloadStart:  " + "filter" + " !");
            task.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadPause() {
            AppLogger.debug(tag, "onDownloadPause: " + "filter ");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            AppLogger.error(tag, "onDownloadStop: " + "filter ");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            AppLogger.error(tag, "onDownloadFail: " + "filter ");
            task.setState(DownloadState.FAILED);
            FileUtils2.deleteFileByPath(task.getFileDir() + task.getFileName());
            DownloadManager.getInstance().deleteTask(task);
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onDownloadFinish(String path) {
            AppLogger.debug(tag, "onDownloadFinish: " + "filter ");

            task.setState(DownloadState.FINISHED);
            task.setFinishedSize(task.getTotalSize());
            task.setProgress(100);

            //解压文件
            TaskExecutor.executeTask(new UnzipTask(task.getFileDir() + task.getFileName(), task.getFileDir() + task.getFileName().replace(".zip", ""), new UnzipTask.UnzipCallback() {
                @Override
                public void onUnzipFinished(boolean suc) {

                    String p = task.getUrl();
                    Log.d(tag, "getCallback: " + "\u89e3\u538b\u6587\u4ef6 " + "\u6210\u529f\uff1f  " + suc +
                            "    getUrl = " + p);
                    if (!suc) {
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    filterModel.setPath(task.getFileDir() + task.getFileName().replace(".zip", ""));
                    filterFinished = true;
                    handler.sendEmptyMessage(2);
                }
            }), new Void[0]);
            // The task leaves the manager as soon as the unzip is scheduled; the callback uses
            // only the captured task object.
            DownloadManager.getInstance().removeTask(task);
        }

        @Override
        public void onDownloadProgress(long finishSize, long totalSize, long speed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setFinishedSize(finishSize);
            task.setTotalSize(totalSize);
            task.setProgress((int) (finishSize * 100 / totalSize));
            task.setSpeed((int) speed);
        }
    }

    private void downloadFilter(FilterModel filterModel) {
        // Any existing task for this URL is removed before the local-copy check, whatever that
        // check finds.
        final String url = filterModel.getMatter_package();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DownloadTask task = DownloadManager.getInstance().getTaskByUrl(TextFormatUtils.addWebHost(url));
        if (task != null) {
            DownloadManager.getInstance().removeTask(task);
        }

        String[] list = url.split("/");
        // For example, props_id "12", type "3" and a URL ending in "/a.zip" give "12_3_a.zip".
        String nameTemp = filterModel.getProps_id() + "_" + filterModel.getType() + "_" + list[list.length - 1];
        String name = nameTemp;
        if (FileUtils2.isFileExistsSafely(FileUtils2.getFilterDir() + name)) {//已经下载过了
            // The extraction directory is the name up to its first dot, "12_3_a" in the example.
            // If it exists, the filter counts as done without unzipping.
            String path = FileUtils2.getFilterDir() + name.substring(0, name.indexOf("."));
            if (FileUtils2.isFileExistsSafely(path)) {
                filterModel.setPath(path);
                filterFinished = true;
                handler.sendEmptyMessage(2);
            } else {
                // The archive exists but its directory does not, so the archive is unzipped again
                // and the result is reported from the callback.
                TaskExecutor.executeTask(new UnzipTask(FileUtils2.getFilterDir() + name, path, new UnzipTask.UnzipCallback() {
                    @Override
                    public void onUnzipFinished(boolean suc) {
                        Log.d(tag, "getCallback: " + "\u89e3\u538b\u6587\u4ef6 " + "\u6210\u529f\uff1f  " + suc);
                        if (!suc) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        filterModel.setPath(path);
                        filterFinished = true;
                        handler.sendEmptyMessage(2); //直接发回去
                    }
                }), new Void[0]);
            }
        } else {
            // No archive exists locally, so a fresh download is queued into the filter directory,
            // with FilterDownloadCallback handling the unzip.
            DownloadTask newTask = new DownloadTask(TextFormatUtils.addWebHost(url),
                    FileUtils2.getFilterDir(),
                    name, name, null,"","");

            if (DownloadManager.getInstance().hasTask(newTask)) {
                DownloadManager.getInstance().removeTask(newTask);
            }
            DownloadManager.getInstance().addTask(newTask, true);
            DownloadManager.getInstance().registerListener(newTask, new FilterDownloadCallback(newTask, filterModel));
        }

    }

}
