/*
 * Prefetches the audio track and the sticker effect passed in the start intent, reusing files
 * already in the tiny-video audio and effect directories and otherwise queuing downloads through
 * the shared DownloadManager. onStart reads both models, starts a 100 ms polling loop on the
 * handler, then calls preDownloadMp3 and preDownloadSticker. Those methods and the two download
 * callbacks record completion in mp3Finished and effectFinished, which each poll turns into
 * downloadState; once every supplied item is finished, the service stops itself. The work runs in
 * onStart and the callbacks, not in onHandleIntent.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

public class PreDownloadEffectService extends IntentService {
    private String TAG = "PreDownloadEffectService";
    TinyMp3ItemModel mp3Item;
    TinyVideoStickerModel stickerItem;
    /**
     * Set once the audio item is resolved, whether from disk, from a finished download, or because
     * it cannot be fetched (empty URL, no network); read by the poll and by stopAndKillSelf.
     */
    private boolean mp3Finished = false;
    private boolean effectFinished = false;
    /**
     * Recomputed on every poll, so the value set in onStart only matters until the first message
     * is handled.
     */
    private int downloadState = 0;//下载状态  0: 尚未开始, 1:下载中, 2:下载结束
    /**
     * Holds this instance from onCreate and serves as the Context for DownloadManager and the
     * network check; onCreate runs before onStart, so it is set by the time onStart uses it.
     */
    private IntentService service;
    private boolean hasAdType = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the service. Each message recomputes downloadState and then either posts itself
     * again after 100 ms or stops the service.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only supplied items count: with both supplied, mp3Finished true and effectFinished
            // false gives state 1 and another poll; with neither supplied the state is 2 at once.
            if(mp3Item != null && stickerItem != null){
                downloadState = (mp3Finished && effectFinished) ? 2 : 1;
            }else if(mp3Item != null){
                downloadState = mp3Finished ? 2 : 1;
            }else if(stickerItem != null){
                downloadState = effectFinished ? 2 : 1;
            }else{
                downloadState = 2;
            }
            switch (downloadState){
                case 1:
                    // Polling is what ends a single-item run: stopAndKillSelf(false) needs both
                    // flags, so with only an audio item the callbacks do not stop the service, and
                    // this loop must see state 2 and force the stop.
                    sendEmptyMessageDelayed(1,100);
                    break;
                case 2:
                    stopAndKillSelf(true);
                    break;
            }
        }
    };
    
    public PreDownloadEffectService() {
        super("PreDownloadEffectService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLogger.debug(TAG,"onStart");
        try {
            downloadState = 0;
            mp3Item = (TinyMp3ItemModel) intent.getSerializableExtra("TinyMp3ItemModel");
            // The sticker is read from the extra keyed TinyVideoFilterModel; either extra may be
            // absent, leaving its field null and leaving that item out of the poll.
            stickerItem = (TinyVideoStickerModel) intent.getSerializableExtra("TinyVideoFilterModel");
            if(intent.getStringExtra("AdType") != null){
                hasAdType = true;
            }
            // Queued before the downloads begin; because it is handled on this same looper, the
            // first poll runs only after both preDownload calls return and sees whatever they
            // already marked finished.
            handler.sendEmptyMessage(1);
            if(mp3Item != null){
                preDownloadMp3(mp3Item);
            }
            if(stickerItem != null){
                preDownloadSticker(stickerItem);
            }
        }catch (Exception e){
            e.printStackTrace();
            handler.removeMessages(1);
            stopAndKillSelf(true);
        }
    }

    /**
     * With finish true the service always stops; with false it stops only when both flags are set,
     * so callers pass false after finishing one item and true to end the run.
     */
    private void stopAndKillSelf(boolean finish) {
        AppLogger.debug(TAG,"stopAndKillSelf:"+"  --  finish = "+finish+"   mp3Finish = "+mp3Finished+"  effectFinish = "+effectFinished);
        if(finish || (mp3Finished && effectFinished)){
            stopSelf();
        }
    }

    
    /**
     * Resolves the audio item to a local file: first a file already in the audio directory, then a
     * download DownloadManager reports as finished, otherwise a fresh download whose callback sets
     * the path. Each path found here goes to TinyVideoCoverUtils.prepareMp3Files.
     */
    private void preDownloadMp3(TinyMp3ItemModel item) {
        if(item == null){
            return;
        }
        String url = item.getMp3url();
        String name = item.getName();
        String id = item.getId();
        String creator = item.getTag();
        // An item without a URL counts as finished so the poll can end.
        if(TextUtils.isEmpty(url)){
            mp3Finished = true;
            return;
        }

        String fileName;
        // Full URLs take their file name from TinyVideoCoverUtils, and name becomes the part
        // before the first dot, e.g. 12.zip gives 12, later the unzip target. URLs of two or fewer
        // segments use the item name plus the URL suffix, e.g. song and a/b.mp3 give song.mp3.
        if (url.split("/").length > 2) {
            fileName = TinyVideoCoverUtils.getMp3FileName(item);
            name = fileName.substring(0, fileName.indexOf("."));
        } else {
            fileName = name + getFileSuffix(url);
        }

        // A file already on disk is used as is and marked finished without touching
        // DownloadManager.
        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoAudioDir() + fileName)) {
            item.setPath(FileUtils2.getTinyVideoAudioDir() + fileName);
            TinyVideoCoverUtils.prepareMp3Files(item);
            mp3Finished = true;
            stopAndKillSelf(false);
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // Cached means DownloadManager reports the full URL as downloaded and the expected
            // file exists; the path the manager recorded is then used.
            if (isMp3Cached(item)) {
                String path = DownloadManager.getInstance(service).getDownloadedPath(TextFormatUtils.addWebHost(url));
                if(!TextUtils.isEmpty(path)){
                    item.setPath(path);
                    TinyVideoCoverUtils.prepareMp3Files(item);
                    mp3Finished = true;
                    stopAndKillSelf(false);
                }
            } else {
                // Without a network a toast is shown and the item is marked finished, so the poll
                // can end rather than wait on a download that cannot start.
                if(!NetWorkHelper.isNetworkAvailable(service)){
                    ToastUtil.getInstance().showToast4(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                    mp3Finished = true;
                    return;
                }

                // Any earlier task for the same URL is dropped so the new one starts with this
                // file name and listener.
                DownloadTask task = DownloadManager.getInstance(service).getTask(TextFormatUtils.addWebHost(url));
                if (task != null) {
                    DownloadManager.getInstance(service).removeTask(task);
                }

                AppLogger.info(TAG, "--mp3url-- " + url);

                //如果本地已有MP3文件删除
                if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoAudioDir() + fileName)) {
                    FileUtils2.deleteFileByPath(FileUtils2.getTinyVideoAudioDir() + fileName);
                    // Lyric accompaniment items are archives unpacked beside themselves, so the
                    // unpacked copy, named without .zip, is removed too.
                    if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                        String path = (FileUtils2.getTinyVideoAudioDir() + fileName).replace(".zip", "");
                        if (FileUtils2.isFileExistsSafely(path)) {
                            FileUtils2.deleteFileByPath(path);
                        }
                    }
                }
                DownloadTask taskNew = new DownloadTask(TextFormatUtils.addWebHost(url), FileUtils2.getTinyVideoAudioDir(), fileName, name, "TINY_VIDEO", id, creator);
                // Removing an equal task still held by the manager leaves a single entry before
                // the new one is added.
                if (DownloadManager.getInstance(service).containsTask(taskNew)) {
                    DownloadManager.getInstance(service).removeTask(taskNew);
                }
                DownloadManager.getInstance(service).addTask(taskNew, true);
                startMp3Download(taskNew,item);
            }
        } else {
            ToastUtil.getInstance().showToastSafe(this,"舞曲暂时缺失，会尽快为您补全哦～");
        }
    }

    public void startMp3Download(DownloadTask downloadTask, TinyMp3ItemModel mp3Item) {
        DownloadManager.getInstance(service).setDownloadListener(downloadTask, new Mp3DownloadCallback(downloadTask, mp3Item));
    }

    /**
     * Tracks one audio download: mirrors each event into the task's state, size and progress, and
     * on finish stores the local path, unpacks lyric archives and marks the audio finished.
     */
    class Mp3DownloadCallback implements DownloadListener2 {

        private TinyMp3ItemModel mp3Item;
        private DownloadTask downloadTask;

        public Mp3DownloadCallback(DownloadTask downloadTask, TinyMp3ItemModel mp3Item) {
            this.downloadTask = downloadTask;
            this.mp3Item = mp3Item;
        }

        @Override
        public void onDownloadFinish(String url) {
                Log.d(TAG,"onDownloadFinish");
                downloadTask.setState(DownloadState.FINISHED);
                downloadTask.setCurrentSize(downloadTask.getTotalSize());
                downloadTask.setProgress(100);
                mp3Item.setPath(downloadTask.getDirPath() + downloadTask.getFileName());

                // Lyric items are unpacked on TaskExecutor into the audio directory under the
                // task's name, e.g. 12.zip into 12; prepareMp3Files runs only after a successful
                // unzip, and a failure shows a toast.
                if (mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                    final String inPath = FileUtils2.getTinyVideoAudioDir()+downloadTask.getFileName();
                    final String outPath = FileUtils2.getTinyVideoAudioDir()+downloadTask.getName();
                    TaskExecutor.executeTask(new UnzipTask(inPath, outPath, new UnzipTask.UnzipCallback() {
                        @Override
                        public void onUnzipFinished(boolean result) {
                            Log.i(TAG, "getCallback: 解压文件 成功？  " + result + "    in = " + inPath+ "  out = " + outPath);
                            if (result) {
                                TinyVideoCoverUtils.prepareMp3Files(mp3Item);
                            } else {
                                ToastUtil.getInstance().showLongToastSafe(getBaseContext(), "文件解压失败！");
                            }
                        }
                    }), new Void[0]);

                }

                // Set as soon as the unzip is queued; the unzip result does not affect this flag.
                mp3Finished = true;
                stopAndKillSelf(false);
        }

        @Override
        public void onDownloadStart() {
            downloadTask.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadPause() {
            Log.d(TAG,"onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG,"onDownloadStop");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(TAG,"onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);
            // A failed audio download stops the service at once, whatever state the sticker is in.
            stopAndKillSelf(true);
        }

        @Override
        public void onDownloadProgress(long downloadSizeLong, long totalSize, long downloadSpeed) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setCurrentSize(downloadSizeLong);
            downloadTask.setTotalSize(totalSize);
            // Integer percent of the total, e.g. 512 of 2048 gives 25.
            downloadTask.setProgress((int)(downloadSizeLong * 100 / totalSize));
            downloadTask.setSpeed((int) downloadSpeed);
            Log.e(TAG, "percent : " + (downloadSizeLong * 100 / totalSize));
        }
    }

    /**
     * True only when DownloadManager marks the full URL downloaded and the expected file is on
     * disk; for lyric items the unpacked path without .zip is checked, e.g. 12.zip becomes 12. A
     * null item or empty URL gives false.
     */
    private boolean isMp3Cached(TinyMp3ItemModel mp3) {
        boolean flag = false;
        if (mp3 == null || TextUtils.isEmpty(mp3.getMp3url())) {
            return flag;
        } else {
            String dir = mp3.getMp3url();
            String mp3Path = FileUtils2.getTinyVideoAudioDir()+ TinyVideoCoverUtils.getMp3FileName(mp3);
            if (mp3.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                mp3Path = mp3Path.replace(".zip", "");
            }
            if (DownloadManager.getInstance(service).isDownloaded(TextFormatUtils.addWebHost(dir)) && FileUtils2.isFileExistsSafely(mp3Path)) {
                flag = true;
            }
            return flag;
        }

    }

    /**
     * Returns the text from the last dot on, e.g. a/b.mp3 gives .mp3; a string with no dot makes
     * substring throw, which onStart's catch turns into a stop.
     */
    private String getFileSuffix(String filename) {
        return filename.substring(filename.lastIndexOf("."), filename.length());
    }

    /**
     * Resolves the sticker to a file in the effect directory named id_lastSegment, e.g. id 7 and a
     * URL ending snow.zip give 7_snow.zip. An existing file is reused; otherwise a download is
     * queued with a StickerDownloadCallback. The caller must pass a non-null item.
     */
    private void preDownloadSticker(TinyVideoStickerModel item) {
        String url = item.getTheme_url();
        String id = item.getId();
        if(TextUtils.isEmpty(url)){
            effectFinished = true;
            return;
        }
        
        // The earlier task for this URL is removed even when the file then turns out to exist
        // below.
        DownloadTask task = DownloadManager.getInstance(service).getTask(TextFormatUtils.addWebHost(url));
        if (task != null) {
            DownloadManager.getInstance(service).removeTask(task);
        }

        String[] urls = url.split("/");
        String fileName = id+"_"+ urls[urls.length - 1];
        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoEffectDir() + fileName)) {
            item.setEffect(FileUtils2.getTinyVideoEffectDir() + fileName);
            effectFinished = true;
            stopAndKillSelf(false);
            return;
        }

        DownloadTask taskNew = new DownloadTask(TextFormatUtils.addWebHost(url), FileUtils2.getTinyVideoEffectDir(), fileName, fileName,null , id, "");
        if (DownloadManager.getInstance(service).containsTask(taskNew)) {
            DownloadManager.getInstance(service).removeTask(taskNew);
        }
        DownloadManager.getInstance(service).addTask(taskNew, true);
        DownloadManager.getInstance(service).setDownloadListener(taskNew, new StickerDownloadCallback(taskNew, item));
    }

    /**
     * Tracks one sticker download; on finish it sets the item's effect path for zip files,
     * unpacking type 1 archives first, and marks the effect finished.
     */
    class StickerDownloadCallback implements DownloadListener2 {

        private TinyVideoStickerModel stickerItem;
        private DownloadTask downloadTask;

        public StickerDownloadCallback(DownloadTask downloadTask, TinyVideoStickerModel stickerItem) {
            this.downloadTask = downloadTask;
            this.stickerItem = stickerItem;
        }

        @Override
        public void onDownloadFinish(String url) {
                AppLogger.debug(TAG,"onDownloadFinish:"+ " filter ");
                downloadTask.setState(DownloadState.FINISHED);
                downloadTask.setCurrentSize(downloadTask.getTotalSize());
                downloadTask.setProgress(100);

                // Type 1 zips are unpacked beside the archive under the name without .zip; the
                // effect path still points at the archive, and the effect is marked finished only
                // in the unzip callback, whatever its result. Other zips are marked at once.
                if (downloadTask.getFileName().contains(".zip")) {
                    if (stickerItem.getType() != null && stickerItem.getType().equals("1")) {
                        TaskExecutor.executeTask(new UnzipTask(downloadTask.getDirPath() + downloadTask.getFileName(),
                                downloadTask.getDirPath() + downloadTask.getFileName().replace(".zip", ""), new UnzipTask.UnzipCallback() {
                            @Override
                            public void onUnzipFinished(boolean result) {
                                String url = downloadTask.getUrl();
                                Log.d(TAG, "getCallback: 解压文件 成功？  " + result + "    getUrl = " + url);
                                stickerItem.setEffect(downloadTask.getDirPath() + downloadTask.getFileName());
                                effectFinished = true;
                                stopAndKillSelf(false);
                            }
                        }), new Void[0]);
                    }else{
                        stickerItem.setEffect(downloadTask.getDirPath() + downloadTask.getFileName());

                        effectFinished = true;
                        stopAndKillSelf(false);
                    }
                }



                // Non-zip files are marked finished without setting an effect path or calling
                // stopAndKillSelf; the poll ends the service.
                if (!downloadTask.getFileName().contains(".zip")) {
                    effectFinished = true;
                }
            // The task is removed from the manager right away, without waiting for any unzip.
            DownloadManager.getInstance(getBaseContext()).removeTask(downloadTask);
        }

        @Override
        public void onDownloadStart() {
            AppLogger.error(TAG,"onDownloadStart:"+ "  filter !");
            downloadTask.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadPause() {
            AppLogger.debug(TAG,"onDownloadPause:"+ " filter ");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            AppLogger.error(TAG,"onDownloadStop:"+ " filter ");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            AppLogger.error(TAG,"onDownloadFail:"+ " filter ");
            downloadTask.setState(DownloadState.FAILED);
            // On failure the partial file and the task are deleted and the effect counts as
            // finished, leaving the stop to the poll.
            FileUtils2.deleteFileByPath(downloadTask.getDirPath()+downloadTask.getFileName());
            DownloadManager.getInstance(getBaseContext()).deleteTask(downloadTask);
            effectFinished = true;
        }

        @Override
        public void onDownloadProgress(long downloadSizeLong, long totalSize, long downloadSpeed) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setCurrentSize(downloadSizeLong);
            downloadTask.setTotalSize(totalSize);
            downloadTask.setProgress((int)(downloadSizeLong * 100 / totalSize));
            downloadTask.setSpeed((int) downloadSpeed);
            Log.e(TAG, "percent  filter : " + (downloadSizeLong * 100 / totalSize));
        }
    }
}
