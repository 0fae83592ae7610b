/*
 * Runs the download, favourite, like, follow, share, team-list, pin and delete actions for one
 * video on a player screen, all tied to the AppCompatActivity given to the constructor. A download
 * goes from downloadVideo through a network and storage-permission check, then a choice dialog,
 * then a server attemptDownload call whose status decides whether video, audio or both download.
 * The download then takes one of two paths chosen by ABParamManager.needsDownloadMigration: an
 * older path that builds DownloadTask and DownloadItem records here, or a newer one that hands the
 * model to AppComponents.getDownloader(). The constructor binds DownloadService and registers a
 * receiver, so release must run before the activity goes away. setPlayUrl must be called before a
 * video download, and social results go back through DownloadActionListener and EventBus or RxBus
 * posts.
 */
package com.bokecc.dance.player.comment2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bokecc.basic.dialog.DownHasVideoDialog;
import com.bokecc.basic.dialog.DownVideoDialog;
import com.bokecc.basic.dialog.DownVideoDialogBase;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.LogUtils2;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.collect.CollectEvent;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.bokecc.dance.interfacepack.ErrorCallback;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventPlayCollectChange;
import com.bokecc.dance.models.event.EventShareLogParam;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.sdk.DownloadItem;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.MediaUtil;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.space.SpaceVideoTop;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.sdk.mobile.net.Downloader;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DownloadTips;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.WXShareModel;
import com.ixdatia.liblog.video.ExposureData;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDownloadHelper {

    public static final String TAG = "b";


    /**
     * Callbacks that report server results back to the page. They are called from network success
     * or failure callbacks, and every call site checks the listener for null first, so leaving it
     * unset is allowed.
     */
    public interface DownloadActionListener {
        /**
         * added is true after the video joined the team list and false after it was removed.
         */
        void onTeamChanged(boolean added);

        /**
         * isGood is true for a like and false for an unlike. hint carries the new like total from
         * the server, or an error text when success is false. success is false only when the like
         * request failed on the network.
         */
        void onGoodChanged(boolean success, boolean isGood, String hint);

        /**
         * followed is the new state: true after a follow and false after an unfollow.
         */
        void onFollowChanged(boolean followed);

        /**
         * collected is the new favourite state, already written into is_newfav before this is
         * called.
         */
        void onCollectChanged(boolean collected);
    }

    /**
     * Besides its own type, this activity is cast to BaseActivity for most requests and to
     * DisposableManager in toggleStick. Passing an activity that lacks those types makes those
     * methods throw ClassCastException.
     */
    private AppCompatActivity activity;
    /**
     * The download field holds either a plain http URL or an encrypted string. A null value makes
     * both video download paths return without doing anything, and makes showDownloadDialog skip
     * its URL check.
     */
    private PlayUrl playUrl;
    /**
     * Holds the last option picked in the download dialog and is sent as the type parameter of
     * attemptDownload. It keeps its previous value when the dialog reports an option number other
     * than 1, 2 or 3.
     */
    private String downloadType = "all";
    /**
     * Allows only one audio-info request in fetchMp3ThenDownload at a time. Both the success and
     * failure callbacks clear it.
     */
    private boolean mp3Requesting = false;
    /**
     * Audio metadata from the last audio-info response, copied into the DownloadTask by
     * downloadMp3. The three strings keep their old values when a response has no data, while
     * mp3Rank is overwritten even with null.
     */
    private String mp3Id = null;
    private String mp3Name = null;
    private String mp3Team = null;
    private Mp3Rank mp3Rank = null;

    private DownloadActionListener actionListener;

    /**
     * Binding the service and registering the receiver happen here at once, so each instance needs
     * exactly one matching release call.
     */
    public VideoDownloadHelper(AppCompatActivity activity) {
        this.activity = activity;
        bindDownloadService();
    }

    public void setActionListener(DownloadActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Read by showDownloadDialog, downloadVideoFile and downloadWithPlayUrl, so it has to be set
     * before the user can start a download.
     */
    public void setPlayUrl(PlayUrl playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Entry point for the download button. It posts a play event, checks free space, fills in the
     * model's audio URL and checksum, and then hands off to the network and permission check.
     */
    public void downloadVideo(TDVideoModel videoModel, TeachInfoModel teachInfoModel) {
        // The Range2 event with type 4 is posted before any check, so it fires even when the
        // download stops for low space or a null model.
        postPlayEvent(4, 0);
        StatUtils.countEventWithLabel(activity, "EVENT_XB_PLAY_DOWN", "1");

        // The threshold passed is 150 * 1024 * 1024 = 157,286,400 bytes. A true result shows the
        // low-disk toast and stops. This check runs before the null check on videoModel.
        if (StorageUtils.checkLowMemory(activity, 150 * 1024 * 1024)) {
            ToastUtil.getInstance().showToastSafe(activity, "剩余磁盘空间不足，请删除整理空间后重新下载");
            return;
        } else if(videoModel == null) {
            return;
        }

        // The teaching info checksum is written first. The music block below overrides it only
        // when the model has no audio URL of its own. Example: teaching md5 "x", empty model
        // mp3url, music md5 "y" ends with "y".
        if (teachInfoModel != null && teachInfoModel.music != null && !TextUtils.isEmpty(teachInfoModel.music.mp3url_md5)) {
            videoModel.setMp3url_md5(teachInfoModel.music.mp3url_md5);
        }

        //取video中的mp3
        if (TextUtils.isEmpty(videoModel.getMp3url()) && videoModel.getMusic() != null) {
            // URL and checksum are copied separately, so a music block that has only one of them
            // fills only that field.
            if (!TextUtils.isEmpty(videoModel.getMusic().mp3url)) {
                videoModel.setMp3url(videoModel.getMusic().mp3url);
            }
            if (!TextUtils.isEmpty(videoModel.getMusic().mp3url_md5)) {
                videoModel.setMp3url_md5(videoModel.getMusic().mp3url_md5);
            }
        }

        checkNetworkAndDownload(videoModel, false);
    }

    /**
     * Handles three cases. With no network, an info dialog shows and nothing starts. On mobile
     * data, the user must confirm before going on. On Wi-Fi, it goes on directly. Both paths that
     * go on ask for WRITE_EXTERNAL_STORAGE through PermissionsActivity on API 23 and above when it
     * is missing, and open the dialog only if the user agrees.
     */
    private void checkNetworkAndDownload(final TDVideoModel videoModel, final boolean fromSpace) {
        if(videoModel == null) return;
        StatUtils.countEvent(activity, "EVENT_DANCEPLAY_DOWN_VIDEO_FOUR_FIVE");

        // The offline dialog's button has an empty listener, so the user has to tap download again
        // after reconnecting.
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            //-- 请确认你的网络是否连接？
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
        } else if (!NetWorkHelper.isWifiConnected(activity)) {
            //-- 提示非WIFI模式下载
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only after the user taps the continue button on the mobile-data
                    // warning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionHelper.hasStoragePermission(activity)) {
                            PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                                @Override
                                public void onClick(boolean agree) {
                                    if (agree) {
                                        showDownloadDialog(videoModel, fromSpace);
                                    } else {
                                        ToastUtil.getInstance().showToast5("请在手机设置中，允许糖豆访问您的存储权限。");
                                    }
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Skips the direct call below. The permission listener opens the
                            // dialog itself once the user agrees, so the dialog opens once, not
                            // twice.
                            return;
                        }
                    }
                    showDownloadDialog(videoModel, fromSpace);
                }
            }, new DialogInterface.OnClickListener() {
                // Cancel only closes the warning, and no download starts.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
        } else {
            // Same permission gate as the mobile-data branch, without the confirmation. Below API
            // 23, storage permission is granted at install time, so the dialog opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionHelper.hasStoragePermission(activity)) {
                    PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                        @Override
                        public void onClick(boolean agree) {
                            if (agree) {
                                showDownloadDialog(videoModel, fromSpace);
                            } else {
                                ToastUtil.getInstance().showToast5("请在手机设置中，允许糖豆访问您的存储权限。");
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showDownloadDialog(videoModel, fromSpace);
                }
            } else {
                showDownloadDialog(videoModel, fromSpace);
            }
        }
    }

    /**
     * Older audio path. An audio file counts as downloaded when DownloadManager has a file for the
     * URL and, if a checksum is known, the file's MD5 equals mp3url_md5. With no checksum, the
     * file being there is enough. If it is not downloaded, any task for the same URL is replaced
     * by a new one. An empty audio URL is reported to the server instead.
     */
    public void downloadMp3(TDVideoModel videoModel) {
        if(videoModel == null) return;
        boolean isDownloaded = false;
        if (!TextUtils.isEmpty(videoModel.getMp3url())) {
            // The key is the URL after addWebHost. getTask and the new DownloadTask use the same
            // key, so all three must be built the same way.
            File downloadedFile = DownloadManager.getInstance(activity).getDownloadedFile(
                    TextFormatUtils.addWebHost(videoModel.getMp3url()));
            if (null != downloadedFile) {
                AppLogger.debug("downloadedFile:" + downloadedFile);
                if (!TextUtils.isEmpty(videoModel.getMp3url_md5())) {
                    String fileHash = Md5Utils.getInstance().md5OfFile(
                            downloadedFile.getPath());
                    AppLogger.debug("fileHash:" + fileHash + " -- mMp3Md5Url:" + videoModel.getMp3url_md5());
                    // A mismatch, such as a partial or changed file, leaves isDownloaded false and
                    // the audio is fetched again.
                    if (fileHash.equals(videoModel.getMp3url_md5())) {
                        isDownloaded = true;
                    } else {
                        isDownloaded = false;
                    }
                } else {
                    isDownloaded = true;
                }
            } else {
                isDownloaded = false;
            }
            AppLogger.debug("isDownloaded:" + isDownloaded);
            if (!isDownloaded) {
                // The existing task for this URL is stopped and removed before the new one is
                // added, so a stale task does not stay beside it.
                DownloadTask dt = DownloadManager.getInstance(activity).getTask(TextFormatUtils.addWebHost(videoModel.getMp3url()));
                if (dt != null) {
                    DownloadManager.getInstance(activity).stopTask(dt);
                    DownloadManager.getInstance(activity).removeTask(dt);
                }

                // Slashes become underscores because the title is used as the file name. For
                // example, "A/B" becomes "A_B.mp3".
                String title = videoModel.getTitle().replace("/","_");
                // Team, name and id come from the last fetchMp3ThenDownload response and are null
                // if no lookup has succeeded yet. The current time is stored in two fields.
                DownloadTask task = new DownloadTask(
                        TextFormatUtils.addWebHost(videoModel.getMp3url()), null,
                        title + ".mp3", title,
                        null, TimeUtils.getCurrentDateTime(), mp3Team,
                        mp3Name, mp3Id, null, TimeUtils.getCurrentDateTime());
                DownloadManager.getInstance(activity).addTask(task,false);
            }
            // This broadcast is sent whether or not a new task was added.
            activity.sendBroadcast(new Intent(
                    "com.bokecc.basic.download.service.downloaded"));
        } else {
            reportNoMp3(videoModel.getVid());
        }
    }

    /**
     * Newer audio path. It passes the model and the cached Mp3Rank, which may be null, to the
     * shared downloader. No local file or checksum check happens here.
     */
    private void downloadMp3WithRank(TDVideoModel videoModel) {
        if(videoModel == null) return;
        if (!TextUtils.isEmpty(videoModel.getMp3url())) {
            AppComponents.getDownloader().downloadMp3(videoModel, mp3Rank);
        } else {
            reportNoMp3(videoModel.getVid());
        }
    }

    /**
     * Uses the same flag as showDownloadDialog, so the "already downloaded" checks and the real
     * download always refer to the same backend.
     */
    private void downloadAuto(TDVideoModel videoModel) {
        if (ABParamManager.needsDownloadMigration()) {
            downloadMp3WithRank(videoModel);
        } else {
            downloadMp3(videoModel);
        }
    }

    /**
     * Video side of the same choice: the shared downloader when migrating, otherwise the older
     * file-based path.
     */
    private void downloadVideoAuto(TDVideoModel videoModel) {
        if (ABParamManager.needsDownloadMigration()) {
            downloadWithPlayUrl(videoModel);
        } else {
            downloadVideoFile(videoModel);
        }
    }

    /**
     * Older video path. It clears a stale record for this title, creates the target file, gets the
     * URL from playUrl, makes sure DownloadService is running, then stores a DownloadItem and
     * queues it. Any exception shows a retry toast.
     */
    private void downloadVideoFile(TDVideoModel videoModel) {
        if(videoModel == null) return;
        try {
            String title = videoModel.getTitle().replace("/","_");

            // A stored record under the same cleaned-up title is renamed away before a new one is
            // made. A failed rename ends the whole download here with no message.
            if (TransferInfoStore.getInstance().hasDownloadInfo(title)) {
                DownloadItem item = TransferInfoStore.getInstance().getDownloadInfo(title);
                String videoPath = item.getVideoPath();
                boolean result = FileUtils2.renameMediaFile(videoPath, title, 0);
                if (!result) {//重名名失败不执行删除操作
                    return;
                }
                TransferInfoStore.getInstance().removeDownloadInfo(activity, title);
            }

            // A null file shows the file-creation toast. A null playUrl returns with no message.
            File file = MediaUtil.createMediaFile(title);
            if(file == null) {
                ToastUtil.getInstance().showToastSafe(activity, "创建文件失败");
                return;
            } else if(playUrl == null) return;

            // Anything isHttpUrl rejects is passed through decryptDefault. An empty result ends
            // the download with no message.
            String download = playUrl.download;
            if(!TextFormatUtils.isHttpUrl(download)) {
                download = AesCrypto.decryptDefault(download);
            }
            if(TextUtils.isEmpty(download)) return;

            String downloadUrl = download;

            if(TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.getInstance().showToastSafe(activity, "下载失败，请重新点击下载");
            }

            // When the binder has not connected yet, or it reports stopped, the service is started
            // with title, URL and the iscc flag as extras. Otherwise only the downloading
            // broadcast is sent.
            if(downloadService == null || downloadService.isStopped()) {
                Intent userIntent = new Intent(activity, DownloadService.class);
                userIntent.putExtra("title", title);
                userIntent.putExtra("iscc", false);
                userIntent.putExtra("downloadurl", downloadUrl);
                activity.startService(userIntent);
            } else {
                Intent userIntent = new Intent("com.bokecc.basic.download.service.downloading");
                activity.sendBroadcast(userIntent);
            }

            // The credential for the video's site id comes from SdkConfig.credentialMap. An empty
            // string is used when the site id is not a key there.
            Downloader task = new Downloader(
                    videoModel.getVideourl(), videoModel.getSiteid(), SdkConfig.credentialMap.containsKey(videoModel.getSiteid()) ?
                    SdkConfig.credentialMap.get(videoModel.getSiteid()).toString() : "", false, downloadUrl);

            task.setFile(file);

            StatUtils.countEvent(activity, "EVENT_DOWNLOAD_START");

            String cdnSource = playUrl.cdn_source;
            // An empty define gives definition -1. Otherwise the text goes through parseIntSafe.
            int definition = !TextUtils.isEmpty(playUrl.define) ? TextFormatUtils.parseIntSafe(playUrl.define) : -1;

            // The record keeps the vid, cleaned-up title, uploader uid, CDN source, cover,
            // resolved URL and target directory.
            DownloadItem dlitem = new DownloadItem(videoModel.getVid(), title, 0, null,
                    100, new Date(), definition, videoModel.getUid(),
                    cdnSource, videoModel.getPic(), "0M", downloadUrl, FileUtils2.getCcDownloadDir());

            Log.d(TAG, "cdn_source 000 :" + cdnSource);

            // Stored before it is queued, so hasDownloadInfo(title) finds it on the next attempt
            // for this title and the rename step above applies.
            TransferInfoStore.getInstance().addDownloadInfo(dlitem);
            DownloadQueueManager.getInstance().enqueue(dlitem);
        } catch (Exception e) {
            LogUtils2.logDebug(TAG, "下载错误 " + e.getMessage());
            ToastUtil.getInstance().showToastSafe(activity, "下载失败，请重新点击下载");
        }
    }

    /**
     * Newer video path. It needs both the model and playUrl, and shows any exception message from
     * the downloader as a short toast.
     */
    private void downloadWithPlayUrl(TDVideoModel videoModel) {
        if(videoModel == null || playUrl == null) return;
        try {
            AppComponents.getDownloader().downloadVideo(videoModel, playUrl);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast4(e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Registered for the downloading action in bindDownloadService and unregistered in release.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {}
    }

    /**
     * Saves the binder when DownloadService connects, so downloadVideoFile can check isStopped.
     * Binding is asynchronous, so the field is null until this callback runs. In that case
     * downloadVideoFile starts the service itself.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("service disconnected", "" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another class makes the cast throw, and that exception is only logged.
            try {
                downloadService = (DownloadService.DownloadBinder) service;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Assigned only in onServiceConnected.
     */
    private DownloadService.DownloadBinder downloadService;
    private Intent serviceIntent;
    private DownloadReceiver receiver;

    /**
     * Registers the receiver and binds with BIND_AUTO_CREATE, which creates the service if it is
     * not running. It then goes through stored download records. release undoes the first two
     * steps.
     */
    private void bindDownloadService() {
        receiver = new DownloadReceiver();
        activity.registerReceiver(receiver, new IntentFilter("com.bokecc.basic.download.service.downloading"));

        serviceIntent = new Intent(activity, DownloadService.class);
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        resumeDownloadTasks();
    }

    private void resumeDownloadTasks() {
        List<DownloadItem> itemList = TransferInfoStore.getInstance().getDownloadInfoList();
        for (int i = 0; i < itemList.size(); i++) {
            DownloadItem item = itemList.get(i);
            if (item.getStatus() != 400) {
                File file = MediaUtil.createMediaFile(item.getTitle());
                if (file != null) {
                    String vid = item.getVideoUrl();
                    String userId = item.getUserId();
                    String apiKey = item.getUserKey();
                    Downloader task = new Downloader(file, vid, userId, apiKey, true, "");
                    int definition = item.getDefinition();
                    if (definition != -1) {
                        task.setDefinition(definition);
                    }
                }
            }
        }
    }

    /**
     * Fetches audio metadata for vid so the audio task carries id, name and team. An empty vid
     * skips the request. The download runs after success and after failure, so a failed lookup
     * only loses metadata. While a request is pending, more calls return without downloading
     * anything.
     */
    public void fetchMp3ThenDownload(TDVideoModel videoModel, String vid) {
        if(videoModel == null) return;
        if (TextUtils.isEmpty(vid)) {
            downloadAuto(videoModel);
            return;
        }
        if(mp3Requesting) return;
        // Set before the request and cleared first in each callback, so the guard is down again
        // before downloadAuto runs.
        mp3Requesting = true;

        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getMp3InfoByVid(vid),
                new SimpleResponseCallback<Mp3Rank>() {
                    @Override
                    public void onSuccess(Mp3Rank data, ResponseCallback.ResponseInfo info) throws Exception {
                        mp3Requesting = false;

                        if (data != null) {
                            mp3Id = data.id;
                            mp3Name = data.name;
                            mp3Team = data.team;
                        }
                        mp3Rank = data;
                        downloadAuto(videoModel);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        mp3Requesting = false;

                        downloadAuto(videoModel);
                    }
                });
    }

    /**
     * Works out whether audio and video are already present on the active backend. It then shows
     * either the already-downloaded dialog or the choice dialog. The choice goes to the server
     * through attemptDownload, and the response status decides what actually downloads.
     */
    private void showDownloadDialog(final TDVideoModel videoModel, boolean fromSpace) {
        if(videoModel == null) return;
        // Stops with no message when playUrl is set but its download field is neither an http URL
        // nor decrypts to one. With playUrl null this check is skipped and the dialog still opens.
        if (playUrl != null
                && !TextFormatUtils.isHttpUrl(playUrl.download)
                && !TextFormatUtils.isHttpUrl(AesCrypto.decryptDefault(playUrl.download))) {
            return;
        }

        boolean downloadMp3Done = false;
        boolean downloadVideoDone = false;

        boolean useNewDownload = ABParamManager.needsDownloadMigration();

        // New backend: audio counts as done with no audio URL or when a task under
        // getMp3DownloadId is found. Video counts as done when a task keyed by vid is found.
        if (useNewDownload) {
            if (TextUtils.isEmpty(videoModel.getMp3url()) || AppComponents.getDownloader().findTask(videoModel.getMp3DownloadId()) != null) {
                downloadMp3Done = true;
            }
            // 添加过下载任务
            if (AppComponents.getDownloader().findTask(videoModel.getVid()) != null) {
                downloadVideoDone = true;
            }
        } else {
            // Old backend: a stored record for the title is renamed and removed, which leaves the
            // video as not done. Only a failed rename marks it done. This happens before the user
            // chooses, even if the dialog is then dismissed. Audio counts as done with no URL or
            // when DownloadManager reports the hosted URL downloaded.
            try {
                String title = videoModel.getTitle().replace("/","_");
                if (TransferInfoStore.getInstance().hasDownloadInfo(title)) {
                    DownloadItem item = TransferInfoStore.getInstance().getDownloadInfo(title);
                    String videoPath = item.getVideoPath();
                    boolean result = FileUtils2.renameMediaFile(videoPath, title, 0);
                    if (!result) {//重名名失败不执行删除操作
                        downloadVideoDone = true;
                    } else {
                        TransferInfoStore.getInstance().removeDownloadInfo(activity, title);
                        downloadVideoDone = false;
                    }
                }

                // mp3是否已下载
                if (TextUtils.isEmpty(videoModel.getMp3url()) ||
                        (videoModel.getMp3url() != null
                                && DownloadManager.getInstance(activity).isDownloaded(TextFormatUtils.addWebHost(videoModel.getMp3url())))) {
                    downloadMp3Done = true;
                }
            } catch (Exception e) {
                // An exception, such as from a null title, leaves both flags as set so far and the
                // dialog still shows.
                e.printStackTrace();
            }
        }

        // When both parts are present, only the already-downloaded dialog shows and the server is
        // not asked.
        if (downloadMp3Done && downloadVideoDone) {
            DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
        } else {
            DownVideoDialogBase dialog = DownVideoDialog.newInstance(videoModel, 0);
            // Copied into effectively final locals so the anonymous listener below can capture
            // them.
            boolean finalDownloadVideoDone = downloadVideoDone;
            boolean finalDownloadMp3Done = downloadMp3Done;
            dialog.setDownloadListener(new DownVideoDialogBase.DownloadListener2() {
                @Override
                public void onSelected(final int which) {
                    // An option that is already downloaded goes straight to the done dialog with
                    // no request. Option 3 never does this, even if one part is present. Any other
                    // number falls through with downloadType unchanged.
                    switch (which) {
                        case 1: // 下载视频
                            downloadType = "video";
                            // 埋点：播放页，点击下载视频
                            postPlayEvent(0, ClickReporter.getSecondCode());
                            if (finalDownloadVideoDone) {
                                DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
                                return;
                            }
                            break;
                        case 2: // 仅下载音乐
                            downloadType = "mp3";
                            // 埋点：播放页，点击下载音乐
                            postPlayEvent(0, ClickReporter.getFirstCode());
                            if (finalDownloadMp3Done) { // mp3是否已下载
                                DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
                                return;
                            }
                            break;
                        case 3: // 下载音乐和视频
                            downloadType = "all";
                            // 埋点：播放页，点击下载音乐和视频
                            postPlayEvent(0, ClickReporter.getThirdCode());
                            break;
                    }

                    //发请求记录信息
                    Map<String, Object> requestParams = new HashMap<>();
                    // The server receives the type chosen here. which is passed on separately so
                    // the tips handlers can decide whether to show the tip.
                    requestParams.put("type", downloadType);
                    requestParams.put("vid", videoModel.getVid());

                    ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().attemptDownload(requestParams),
                            new SimpleResponseCallback<DownloadTips>() {
                                @Override
                                public void onSuccess(DownloadTips data, ResponseCallback.ResponseInfo info) throws Exception {
                                    if (data != null) {
                                        // Status 0 only shows the tip. 1, 2 and 3 go to
                                        // handleDownloadTips. Any other status, or a null body,
                                        // starts nothing.
                                        switch (data.status) {
                                            case 0:// 异常提示
                                                if (!TextUtils.isEmpty(data.tip)) {
                                                    ToastUtil.getInstance().showToast5(data.tip);
                                                }
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                                handleDownloadTips(which, data, videoModel, fromSpace);
                                                break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String msg, int code) throws Exception {
                                    // A failed attempt request starts no download.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.getInstance().showToast5(msg);
                                    }
                                }
                            });
                }
            });
            // Not shown when the activity is finishing. A failure inside show is caught and
            // logged.
            if (activity != null && !activity.isFinishing()) {
                try {
                    dialog.show(activity.getSupportFragmentManager(), "downVideoDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the server status to what downloads, going by the called code. Status 1 starts only the
     * audio lookup and download, 2 only the video, and 3 both. The user's option only decides
     * whether a tip toast appears for 1 and 2.
     */
    private void handleDownloadTips(int which, @NonNull DownloadTips data, TDVideoModel videoModel, boolean fromSpace) {
        switch (data.status) {
            case 1:
                downloadVideoTips(data, which, videoModel, fromSpace);
                break;
            case 2:
                downloadMp3Tips(data, which, videoModel, fromSpace);
                break;
            case 3:
                startVideoDownload(videoModel, fromSpace);
                break;
        }
    }

    /**
     * Starts the audio lookup-and-download and the video download together. The video call does
     * not wait for the audio metadata request. The done dialog appears right away, not when the
     * downloads finish.
     */
    private void startVideoDownload(TDVideoModel videoModel, boolean fromSpace) {
        fetchMp3ThenDownload(videoModel, videoModel.getVid());
        downloadVideoAuto(videoModel);
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Downloads only the video. The server tip shows only when the user had chosen option 3.
     */
    private void downloadMp3Tips(@NonNull DownloadTips data, int which, TDVideoModel videoModel, boolean fromSpace) {
        if(which == 3 && !TextUtils.isEmpty(data.tip)) {
            ToastUtil.getInstance().showToast5(data.tip);
        }
        downloadVideoAuto(videoModel);
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Downloads only the audio, with the same tip rule as for status 2.
     */
    private void downloadVideoTips(@NonNull DownloadTips data, int which, TDVideoModel videoModel, boolean fromSpace) {
        if(which == 3 && !TextUtils.isEmpty(data.tip)) {
            ToastUtil.getInstance().showToast5(data.tip);
        }
        fetchMp3ThenDownload(videoModel, videoModel.getVid());
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }


    /**
     * Tells the server a video has no audio URL. It is skipped for an empty vid or when offline.
     * Any message in the response is shown, and failures are ignored.
     */
    private void reportNoMp3(String vid) {
        if (TextUtils.isEmpty(vid)) return;
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            ApiRequestHelper.getInstance().requestWithLoader(null,
                    ApiRequestHelper.getBasicService2().addNoMp3(vid), new SimpleResponseCallback<Object>() {
                        @Override
                        public void onSuccess(
                                Object data, ResponseCallback.ResponseInfo info)
                                throws Exception {
                            if (info != null
                                    && !TextUtils.isEmpty(info.getMessage())) {
                                ToastUtil.getInstance().showToast5(info.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String msg, int code)
                                throws Exception {
                        }
                    });
        }
    }

    /**
     * Concatenating with "" turns userid into a string whatever its type, so a null userid becomes
     * "null" instead of throwing.
     */
    public boolean isSelf(TeachInfoModel teachInfoModel) {
        if (teachInfoModel != null) {
            return (teachInfoModel.userid + "").equals(AccountUtils.getUserId());
        } else {
            return false;
        }
    }

    /**
     * Any is_newfav other than "1" counts as not collected and leads to a collect behind a login
     * check. Removing needs no login check here. On success the flag is flipped, the listener is
     * told, and an EventPlayCollectChange (1 or 0) plus an RxBus CollectEvent are posted for other
     * subscribers.
     */
    public void toggleCollect(TDVideoModel videoModel, final TeachInfoModel teachInfoModel) {
        if(videoModel == null || teachInfoModel == null) return;

        final String vid = videoModel.getVid();
        if (!TextUtils.equals("1", teachInfoModel.is_newfav)) {//收藏
            StatUtils.countEvent(activity, "EVENT_DANCEPLAY_COLLECT");
            LoginUtil.checkLogin(activity, 4099, new LoginUtil.LoginCallback() {
                @Override
                public void onLogin() {
                    ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)activity, ApiRequestHelper.getBasicService2().toCollectList(vid),
                            new SimpleResponseCallback<Object>() {
                                @Override
                                public void onSuccess(Object data, ResponseCallback.ResponseInfo info)
                                        throws Exception {
                                    ToastUtil.getInstance().showToast5(info.getMessage());
                                    teachInfoModel.is_newfav = "1";
                                    if (actionListener != null) {
                                        actionListener.onCollectChanged(true);
                                    }
                                    EventBus.getDefault().post(new EventPlayCollectChange(1));
                                    //收藏成功 发送消息
                                    RxBus.getInstance().post(new CollectEvent());
                                }

                                @Override
                                public void onFailure(String msg, int code) throws Exception {
                                    ToastUtil.getInstance().showToast5(msg);
                                }
                            });
                }
            });
        } else {//取消收藏

            ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)activity, ApiRequestHelper.getBasicService2().unCollectList(vid),
                    new SimpleResponseCallback<Object>() {
                        @Override
                        public void onSuccess(Object data, ResponseCallback.ResponseInfo info)
                                throws Exception {
                            ToastUtil.getInstance().showToast5(info.getMessage());
                            teachInfoModel.is_newfav = "0";
                            if (actionListener != null) {
                                actionListener.onCollectChanged(false);
                            }
                            EventBus.getDefault().post(new EventPlayCollectChange(0));
                            //取消收藏成功 发送消息
                            RxBus.getInstance().post(new CollectEvent());
                        }

                        @Override
                        public void onFailure(String msg, int code) throws Exception {
                            ToastUtil.getInstance().showToast5(msg);
                        }
                    });
        }
    }

    /**
     * goodState "0" sends a like, and any other value sends an unlike. Both need login, and
     * goodState must not be null. The like uses CommonCallBack and tells the listener about
     * network failures. The unlike uses a plain Retrofit Callback and only shows a toast on
     * failure.
     */
    public void toggleGood(final String vid, final String goodState) {
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                //点赞
                if (goodState.equals("0")) {
                    ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                            .getGood(vid, "1").enqueue(
                                    new CommonCallBack<GoodVideoModel>() {
                                        @Override
                                        public void onErrorMessage(String error) {
                                            super.onErrorMessage(error);
                                            ToastUtil.getInstance().showToastSafe(activity, error);
                                        }

                                        @Override
                                        public void deliverSuccess(
                                                Call<BaseModel<GoodVideoModel>> call,
                                                BaseModel<GoodVideoModel> result) {
                                            // A response with data goes to the listener with the
                                            // new total. Without a listener or data, a code-1
                                            // response with a message is only shown as a toast.
                                            if (actionListener != null && result != null && result.getDatas() != null) {
                                                actionListener.onGoodChanged(true, true, result.getDatas().getGood_total());
                                            } else if (result != null && result.getCode() == 1
                                                    && !TextUtils.isEmpty(result.getMsg())) {
                                                ToastUtil.getInstance().showToastSafe(activity, result.getMsg());
                                            }
                                        }

                                        @Override
                                        public void deliverFailure(Call<BaseModel<GoodVideoModel>> call, Throwable error) {
                                            ToastUtil.getInstance().showToastSafe(activity, "操作失败，请检查网络");
                                            if (actionListener != null) {
                                                actionListener.onGoodChanged(false, true, "操作失败，请检查网络");
                                            }
                                        }
                                    });
                } else {
                    // 取消点赞
                    ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                            .getCancelGood(vid)
                            .enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                                         @Override
                                         public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                                             // Same rule as the like, reading the body of the
                                             // Retrofit Response. A null body does nothing.
                                             if (actionListener != null
                                                     && response != null && response.body() != null && response.body().getDatas() != null)
                                                 actionListener.onGoodChanged(true, false, response.body().getDatas().getGood_total());
                                             else if (response != null && response.body() != null && response.body().getCode() == 1
                                                     && !TextUtils.isEmpty(response.body().getMsg())) {
                                                 ToastUtil.getInstance().showToastSafe(activity, response.body().getMsg());
                                             }
                                         }

                                         @Override
                                         public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                                             ToastUtil.getInstance().showToastSafe(activity, "操作失败，请检查网络");
                                         }
                                     }
                            );

                }
            }
        });
    }

    /**
     * Starts from local defaults: cover, prefixed title, subtitle resource and built play URL.
     * Each non-empty field of the Weixin share config replaces one. One-element arrays let the
     * anonymous callback replace these captured values. Success and failure both end in the same
     * share, chosen by comparing shareType with PlayerShareHelper's three modes. A type matching
     * none of them shares nothing.
     */
    public void share(TDVideoModel videoModel, final int shareType, final ExposureData exposureData) {
        if(videoModel == null) return;

        final String[] pics = {videoModel.getPic()};
        final String[] titles = {"给您分享一个好看的视频，" + videoModel.getTitle()};
        final String[] subTitles = {activity.getResources().getString(R.string.share_sub_title)};
        final String[] shareUrls = {TextFormatUtils.buildPlayUrl(
                videoModel.getTitle(), videoModel.getVid(), videoModel.getSiteid(), "client_share", "ixdatia_android")};


        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)activity, ApiRequestHelper.getBasicService2().getWeixinShare(videoModel.getVid()),
                new SimpleResponseCallback<WXShareModel>() {
                    @Override
                    public void onSuccess(WXShareModel data, ResponseCallback.ResponseInfo info) throws Exception {
                        if(data != null) {
                            if (!TextUtils.isEmpty(data.getShare_pic())) {
                                pics[0] = data.getShare_pic();
                            }
                            if (!TextUtils.isEmpty(data.getShare_title())) {
                                titles[0] = data.getShare_title();
                            }
                            if (!TextUtils.isEmpty(data.getShare_sub_title())) {
                                subTitles[0] = data.getShare_sub_title();
                            }

                            // These fields are reset to empty strings on each successful response
                            // and filled from play_share when it has values.
                            metaName = "";
                            pageName = "";
                            if (data.getPlay_share() != null) {
                                if (!TextUtils.isEmpty(data.getPlay_share().getMeta_name())) {
                                    metaName = data.getPlay_share().getMeta_name();
                                }
                                if (!TextUtils.isEmpty(data.getPlay_share().getPage())) {
                                    pageName = data.getPlay_share().getPage();
                                }
                            }

                            // A server H5 URL replaces the built play URL, with the vid and the
                            // same two source tags appended.
                            if (!TextUtils.isEmpty(data.getShare_h5_url())) {
                                shareUrls[0] = TextFormatUtils.appendPlayParams(data.getShare_h5_url(),
                                        videoModel.getVid(), "client_share", "ixdatia_android");
                            }
                        }

                        // Only the default mode posts a sticky EventShareLogParam before opening
                        // the share sheet. The cover and video modes pass exposureData directly.
                        if (shareType == PlayerShareHelper.INSTANCE.getModeDefault()) {
                            EventBus.getDefault().postSticky(new EventShareLogParam(exposureData, videoModel));
                            IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0], subTitles[0],
                                    videoModel.getVid(), titles[0], "分享到", 1, "0", metaName, pageName);
                        } else if (shareType == PlayerShareHelper.INSTANCE.getModeCover()) {
                            PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0],
                                    titles[0], subTitles[0], videoModel.getVid(), pageName, metaName, "0", videoModel, exposureData);
                        } else if (shareType == PlayerShareHelper.INSTANCE.getModeVideo()) {
                            PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0],
                                    titles[0], subTitles[0], videoModel.getVid(), videoModel, exposureData);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        if (shareType == PlayerShareHelper.INSTANCE.getModeDefault()) {
                            EventBus.getDefault().postSticky(new EventShareLogParam(exposureData, videoModel));
                            IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0], subTitles[0],
                                    videoModel.getVid(), titles[0], "分享到", 1, "0", metaName, pageName);
                        } else if (shareType == PlayerShareHelper.INSTANCE.getModeCover()) {
                            PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0],
                                    titles[0], subTitles[0], videoModel.getVid(), pageName, metaName, "0", videoModel, exposureData);
                        } else if (shareType == PlayerShareHelper.INSTANCE.getModeVideo()) {
                            PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(pics[0]), shareUrls[0],
                                    titles[0], subTitles[0], videoModel.getVid(), videoModel, exposureData);
                        }
                    }
                });

    }

    // 分享 到三个页面
    private String metaName;
    private String pageName;

    /**
     * A userid that parseIntSafe turns into 0 is ignored. A user with isfollow "1" gets a
     * confirmation dialog and is unfollowed only on its confirm button. Anyone else is followed at
     * once.
     */
    public void toggleFollow(TeachInfoModel teachInfoModel, final boolean showToast){
        if(null == teachInfoModel)
            return;
        if(TextFormatUtils.parseIntSafe(teachInfoModel.userid) == 0) {
            return;
        }
        final String userId = teachInfoModel.userid;
        if(!TextUtils.isEmpty(teachInfoModel.isfollow) && teachInfoModel.isfollow.equals("1")){
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    followUser(userId, true, showToast);
                }
            }, null, "", "要取消关注 \"" + teachInfoModel.keyword + "\" 吗？", "取消关注", "放弃");
        }else{
            followUser(userId, false, showToast);
        }
    }

    /**
     * followed is the current state, so the listener receives its negation as the new state. When
     * offline, a toast is posted 500 ms later instead. new Handler() uses the calling thread's
     * Looper, so call this from a thread that has one.
     */
    private void followUser(String userId, boolean followed, boolean showToast) {
        if(NetWorkHelper.isNetworkAvailable(activity)){
            LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                @Override
                public void onLogin() {
                    FollowHelper followHelper = new FollowHelper(new FollowHelper.FollowCallback() {
                        @Override
                        public void onSuccess() {
                            if(actionListener != null) {
                                actionListener.onFollowChanged(!followed);
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, activity, userId, "hits");
                    // The toast setting is applied before follow or unfollow so FollowHelper uses
                    // it for this call.
                    followHelper.setShowToast(showToast);
                    if(!followed) {
                        followHelper.follow();
                    }else{
                        followHelper.unfollow();
                    }
                }
            });
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity,
                            "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    /**
     * The owner gets pin or unpin, an optional goods entry and delete. Others get the report
     * dialog. The owner menu matches on item text, so labels built here and strings compared in
     * the callback must change together.
     */
    public void showMoreMenu(final TDVideoModel videoModel, final TeachInfoModel teachInfoModel) {
        if(null == videoModel || null == teachInfoModel) return;

        String[] tempItem;
        if (isSelf(teachInfoModel)) {
            String topStr = "置顶";
            if (teachInfoModel.is_stick == 1)
                topStr = "取消置顶";

            tempItem = new String[]{topStr, "删除视频"};
            // The goods entry appears only for a non-empty absolute goods_url. Its label depends
            // on whether goods is set, and both labels open the same URL.
            if (!TextUtils.isEmpty(teachInfoModel.goods_url) && TextFormatUtils.isAbsoluteUrl(teachInfoModel.goods_url)) {
                tempItem = new String[]{topStr, teachInfoModel.goods != null ? "修改商品" : "添加商品", "删除视频"};
            }
            DialogFactory.showSingleChooseDialog(activity, new ErrorCallback() {
                @Override
                public void onError(int position, String item) {
                    if ("修改商品".equals(item) || "添加商品".equals(item)) {
                        IntentUtils.openWebViewWithTitle(activity, null, teachInfoModel.goods_url, null);
                    } else if ("置顶".equals(item) || "取消置顶".equals(item)) {
                        toggleStick(videoModel, teachInfoModel);
                    } else if ("删除视频".equals(item)) {
                        // Deletion asks once more before calling the server.
                        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteVideo5(videoModel.getVid());
                            }
                        }, null, "", "删除视频可能降低您的达人影响力，确定要删除吗？", "删除", "取消");
                    }
                }

            }, tempItem);
        } else {
            DialogFactory.showVideoReportDialog(activity, new ActionCallback() {
                @Override
                public void onCancel() {
                    try {
                        // Report is wired to onCancel, and onConfirm does nothing. A logged-out
                        // user is sent to login and has to open the menu again.
                        if (AccountUtils.isLoggedIn()) { // 登录
                            if (videoModel != null) {
                                IntentUtils.openReport(activity, videoModel.getVid(), 3);
                            }
                        } else {
                            IntentUtils.showLogin(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /**
     * On success the activity sets result code 1832 and finishes, so the page closes after
     * deletion. On failure the server message is shown.
     */
    private void deleteVideo5(String vid) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("vid", vid);
        MapUtils.removeEmptyValues(requestMap);
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getBasicService2().deleteVideo(requestMap),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info)
                            throws Exception {
                        activity.setResult(1832);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(String msg, int code)
                            throws Exception {
                        ToastUtil.getInstance().showToastSafe(activity,msg);
                    }
                });
    }

    /**
     * An in_dance that parses to 0 adds the video to the team list. Any other value removes it.
     * The model field changes only on success, and only adding counts a stat event.
     */
    public void toggleInDance(TDVideoModel videoModel, final TeachInfoModel teachInfoModel) {
        if(null == videoModel || null == teachInfoModel) return;
        /* 加入团队 */
        if (TextFormatUtils.parseIntSafe(teachInfoModel.in_dance) == 0) {
            ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)activity, ApiRequestHelper.getBasicService2().teamAddVideo(videoModel.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    teachInfoModel.in_dance = "1";
                    StatUtils.countEvent(activity, "EVENT_XB_PLAY_ADDWD");

                    if (actionListener != null)
                        actionListener.onTeamChanged(true);
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    ToastUtil.getInstance().showToast5(msg);
                }
            });
        } else {
            ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)activity, ApiRequestHelper.getBasicService2().teamDelVideo(videoModel.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    teachInfoModel.in_dance = "0";

                    if (actionListener != null)
                        actionListener.onTeamChanged(false);
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    ToastUtil.getInstance().showToast5(msg);
                }
            });
        }
    }

    /**
     * Posts a Range2 on the default EventBus. downloadVideo uses type 4, and the dialog uses type
     * 0 with a ClickReporter code.
     */
    private void postPlayEvent(int type, int option) {
        EventBus.getDefault().post(new Range2(type, option));
    }

    /**
     * Call once during the activity's teardown. Repeating unbindService or unregisterReceiver
     * throws IllegalArgumentException, which is caught and logged.
     */
    public void release() {
        try {
            if (serviceConnection != null) {
                activity.unbindService(serviceConnection);
            }

            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The requested state is the opposite of the video's is_stick. On success the toast is picked
     * before the flip, then both models' flags flip and the video model is posted on EventBus.
     * Example: is_stick 0 asks for pin, shows the pin-success toast, and sets both flags to 1.
     * Failure opens SpaceVideoTop's confirm dialog with the message.
     */
    private void toggleStick(TDVideoModel videoModel, TeachInfoModel teachInfoModel) {
        SpaceVideoTop.get().updateTop((DisposableManager) activity, videoModel.getIs_stick() == 0,
                videoModel.getVid(), new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        ToastUtil.getInstance().showToast5(videoModel.getIs_stick() == 0 ? "置顶成功" : "取消置顶");
                        videoModel.setIs_stick(videoModel.getIs_stick() == 0 ? 1 : 0);
                        teachInfoModel.is_stick = teachInfoModel.is_stick == 0 ? 1 : 0;

                        EventBus.getDefault().post(videoModel);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        SpaceVideoTop.get().showConfirmDialog(activity, msg);
                    }
                });
    }
}
