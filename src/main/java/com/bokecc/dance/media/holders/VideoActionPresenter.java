/*
 * Turns a user's actions on a video page into network checks, login gates, API requests and
 * feedback through PlayerControl, toasts and EventBus/RxBus events. The actions covered are
 * liking, sending flowers, collecting, sharing, following and downloading. Download is the longest
 * path: startDownload resolves playUrl and the music URL into fields, checkAndDownload handles the
 * mobile-data prompt and storage permission, and showDownloadDialog works out what already exists
 * and offers choices. The server's attemptDownload reply then starts a video download, a music
 * download (after fetchMp3Info) or both. Each download step branches on
 * ABParamManager.needsDownloadMigration between AppComponents.getDownloader() and the
 * DownloadManager/DownloadService/TransferInfoStore path. bindDownloadService supplies
 * downloadBinder and re-registers stored downloads in DownloadCache, and unbindDownloadService
 * releases the binding.
 */
package com.bokecc.dance.media.holders;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.DownHasVideoDialog;
import com.bokecc.basic.dialog.DownVideoDialog;
import com.bokecc.basic.dialog.DownVideoDialogBase;
import com.bokecc.basic.download.DownloadCache;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils2;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.collect.CollectEvent;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.interfaces.PlayerControl;
import com.bokecc.dance.media.interfaces.PlayerControlBinder;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.fragment.MediaSendFlowerDialogViewPagerFragment;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventPlayCollectChange;
import com.bokecc.dance.models.event.EventShareLogParam;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.sdk.DownloadItem;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.MediaUtil;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.log.ActionLogger;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DownloadTips;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.WXShareModel;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoActionPresenter implements PlayerControlBinder {
    private static final String TAG = "b";
    // 分享页名称
    private String shareMetaName;
    /**
     * Both share fields start null. A successful share-config response resets them to empty and
     * fills them from play_share, while the failure path passes whatever the previous share left.
     */
    private String sharePage;
    /**
     * Every action reads this model at call time, so setVideoModel changes what later likes,
     * shares, follows and downloads act on.
     */
    protected TDVideoModel videoModel;
    /**
     * Snapshot of the page's play URL taken in the constructor; startDownload reads it again from
     * videoPageView when it is still null, and the video download address comes from its download
     * field.
     */
    private PlayUrl playUrl;

    private BaseActivity activity;
    private VideoPageView videoPageView;


    /**
     * Assigned only in onServiceConnected, so it stays null until bindDownloadService has
     * connected; startVideoDownload uses it to choose between a broadcast and starting the
     * service.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private Intent downloadIntent;
    /**
     * Holds the return value of bindService and guards the unbindService call.
     */
    private boolean isServiceBound;
    // 下载相关
    private String downloadType = "all"; // all/video/mp3
    /**
     * Set by startDownload. Values 0 and 2 use the video title and offer the all/video/mp3 dialog;
     * any other value uses down_title, downloads video only and treats the music as already
     * present.
     */
    private int downloadMode = 0;
    // mp3信息
    private String mp3Id = null;
    private String mp3Name = null;
    private String mp3Team = null;
    /**
     * Last SDK downloader built in startVideoDownload; the same instance is stored in
     * DownloadCache under the download title.
     */
    private com.bokecc.sdk.mobile.net.Downloader currentDownloader;

    // 音乐下载链接
    private String mp3Url = null;
    /**
     * Expected hash of the music file, used by downloadMp3 to decide whether an existing file
     * counts; null when the URL came from videoModel.getMp3url, in which case any existing file
     * counts.
     */
    private String mp3UrlMd5 = null;
    /**
     * Result of the latest fetchMp3Info, handed to the migrated downloader; may be null.
     */
    private Mp3Rank mp3Rank = null;
    /**
     * Set while a music-info request is running so that a second fetchMp3Info call is dropped;
     * cleared on both success and failure.
     */
    private boolean isFetchingMp3;

    /**
     * No effect: each action method receives its PlayerControl as an argument instead of storing
     * one.
     */
    @Override
    public void bindControl(PlayerControl control) {
    }

    /**
     * Leaves activity, videoModel and videoPageView null; only the three-argument constructor sets
     * them.
     */
    public VideoActionPresenter() {
    }

    /**
     * The cast requires a BaseActivity, since its support FragmentManager is used for dialogs;
     * passing any other Activity throws ClassCastException here.
     */
    public VideoActionPresenter(Activity activity, TDVideoModel videoModel, VideoPageView videoPageView) {
        this.activity = (BaseActivity) activity;
        this.videoModel = videoModel;
        this.videoPageView = videoPageView;
        this.playUrl = videoPageView.getPlayUrl();
    }

    /**
     * Only the model is replaced; playUrl and the music fields keep the values from earlier calls
     * until startDownload refreshes them.
     */
    public void setVideoModel(TDVideoModel videoModel) {
        this.videoModel = videoModel;
    }

    /**
     * 点赞
     */
    public void updateGoodState(int good, PlayerControl playerControl) {
        // Connectivity is checked before login, so when offline only the network toast appears and
        // no login screen opens.
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        if (!AccountUtils.isLoggedIn()) {
            // The callback is the empty onLoginGood, so nothing from this tap runs after the login
            // flow; the method returns at once.
            LoginUtil.checkLogin(activity, VideoActionPresenter::onLoginGood);
            return;
        }
        String vidString = videoModel.getVid();
        // Only good == 1 sends a like; any other value, such as 0, cancels it through
        // getCancelGood.
        if (good == 1) {// 点赞
            // CommonCallBack unwraps the BaseModel into deliverSuccess, whereas the cancel branch
            // below uses a plain Retrofit Callback and reads response.body() itself.
            ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getGood(vidString, "1").enqueue(new CommonCallBack<GoodVideoModel>() {
                @Override
                public void deliverSuccess(Call<BaseModel<GoodVideoModel>> call, BaseModel<GoodVideoModel> response) {
                    // The second argument of showResult is true for a like; the third is the
                    // server's new total. Without data, a message is toasted only when the code is
                    // 1 and the message is non-empty.
                    if (playerControl != null && response != null && response.getDatas() != null) {
                        playerControl.showResult(true, true, response.getDatas().getGood_total());
                    } else {
                        if (response != null && response.getCode() == 1 && !TextUtils.isEmpty(response.getMsg())) {
                            ToastUtil.getInstance().showToastSafe(activity, response.getMsg());
                        }
                    }
                }

                // Reports failure to the player with the error text in the place where success
                // passes the total.
                @Override
                public void deliverFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    ToastUtil.getInstance().showToastSafe(activity, "操作失败，请检查网络");
                    playerControl.showResult(false, true, "操作失败，请检查网络");
                }


                // Lets the base callback handle the message first, then shows it as a toast.
                @Override
                public void onErrorMessage(String errorMessage) {
                    super.onErrorMessage(errorMessage);
                    ToastUtil.getInstance().showToastSafe(activity, errorMessage);
                }
            });
        } else {// 取消赞
            ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getCancelGood(vidString).enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                    // Retrofit calls onResponse for any HTTP status, and body() is null for a
                    // non-2xx reply, so that case falls to the else branch and shows nothing.
                    if (playerControl != null && response != null && response.body() != null && response.body().getDatas() != null) {
                        playerControl.showResult(true, false, response.body().getDatas().getGood_total());
                    } else {
                        if (response != null && response.body() != null && response.body().getCode() == 1 && !TextUtils.isEmpty(response.body().getMsg())) {
                            ToastUtil.getInstance().showToastSafe(activity, response.body().getMsg());
                        }
                    }
                }

                // Only a toast here; unlike the like branch, the cancel branch never calls
                // showResult on failure.
                @Override
                public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    ToastUtil.getInstance().showToastSafe(activity, "操作失败，请检查网络");
                }


            });
        }
    }

    /**
     * Empty login callback used by updateGoodState.
     */
    private static void onLoginGood() {
    }

    /**
     * Empty hook with no behaviour.
     */
    public void onGoodStateChanged(PlayerControl playerControl) {
    }


    /**
     * Same network-then-login gate as liking; the actual sending happens inside the dialog
     * fragment, which gets a SendMuchFlowerModel built from the current video plus the model
     * itself.
     */
    public void sendFlower(PlayerControl playerControl, int videoType) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }

        if (!AccountUtils.isLoggedIn()) {
            LoginUtil.checkLogin(activity, VideoActionPresenter::onLoginSendFlower);
            return;
        }
        String video_name = videoModel.getTitle();
        String person_avatar = videoModel.getAvatar();
        SendMuchFlowerModel sendMuchFlowerModel = new SendMuchFlowerModel();
        sendMuchFlowerModel.setTitle(video_name);
        sendMuchFlowerModel.setAvatar(person_avatar);
        sendMuchFlowerModel.setVid(videoModel.getVid());
        sendMuchFlowerModel.setVideoType(videoType);
        MediaSendFlowerDialogViewPagerFragment dialogSendFlower = MediaSendFlowerDialogViewPagerFragment.newInstance(sendMuchFlowerModel, videoModel);
        // The string is the fragment tag registered with the activity's FragmentManager.
        dialogSendFlower.show(activity.getSupportFragmentManager(), "MediaSendFlowerDialogViewPagerFragment");

    }

    /**
     * Empty login callback used by sendFlower.
     */
    private static void onLoginSendFlower() {
    }

    /**
     * 下载
     */
    public void startDownload(int download_mode, PlayerControl playerControl) {
        // Stored before any check, so the mode changes even when this call returns early.
        downloadMode = download_mode;
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        // Posts Range2(4, 0) on the EventBus before the storage and model checks, so the event
        // fires even if the download then stops.
        postPlayerEvent(4, 0);
        // The threshold is 150 * 1024 * 1024 = 157,286,400 bytes handed to checkLowMemory; when it
        // reports low space the download stops with a toast.
        if (StorageUtils.checkLowMemory(activity, 150 * 1024 * 1024)) {
            ToastUtil.getInstance().showToastSafe(activity, "剩余磁盘空间不足，请删除整理空间后重新下载");
            return;
        }
        if (videoModel == null) {
            return;
        }
        // Reads playUrl from the page again because it may not have been available at
        // construction; if it is still null the download stops silently.
        if (null == this.playUrl) {
            this.playUrl = videoPageView.getPlayUrl();
            if (null == this.playUrl)
                return;
        }
        // The music object's URL wins and is copied into the model so code reading getMp3url sees
        // it; its hash comes along. Otherwise the model's own URL is used and the hash is cleared,
        // so downloadMp3 skips the hash check.
        if (videoModel.getMusic() != null && !TextUtils.isEmpty(videoModel.getMusic().mp3url)) {
            mp3Url = videoModel.getMusic().mp3url;
            mp3UrlMd5 = videoModel.getMusic().mp3url_md5;
            videoModel.setMp3url(mp3Url);
        } else {
            mp3Url = videoModel.getMp3url();
            mp3UrlMd5 = null;
        }
        checkAndDownload(videoModel, playerControl);

    }

    /**
     * 收藏
     */
    public void toggleCollect(int state, PlayerControl playerControl) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        if (AccountUtils.isLoggedIn()) {
            if (videoModel == null) {
                return;
            }
            String vidString = videoModel.getVid();
            if (state == 1) {// 收藏
                // Both branches use requestWithCallback with the activity and show the server's
                // message on success or the error text on failure.
                ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2().toCollectList(vidString),
                        new SimpleResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                ToastUtil.getInstance().showToast5(responseInfo.getMessage());
                                // On a successful collect the player gets setMuted(true),
                                // EventPlayCollectChange(1) goes out on EventBus and CollectEvent
                                // on RxBus, so listeners on either bus hear of it.
                                if (playerControl != null) {
                                    playerControl.setMuted(true);
                                }
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EventPlayCollectChange(1));
                                RxBus.getInstance().post(new CollectEvent());
                            }

                            @Override
                            public void onFailure(String errorMsg, int resultCode) throws Exception {
                                ToastUtil.getInstance().showToast5(errorMsg);
                            }
                        });
            } else {// 取消收藏
                ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2().unCollectList(vidString),
                        new SimpleResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                ToastUtil.getInstance().showToast5(responseInfo.getMessage());
                                // The uncollect branch mirrors the collect branch with
                                // setMuted(false) and EventPlayCollectChange(0).
                                if (playerControl != null) {
                                    playerControl.setMuted(false);
                                }
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EventPlayCollectChange(0));
                                RxBus.getInstance().post(new CollectEvent());
                            }

                            @Override
                            public void onFailure(String errorMsg, int resultCode) throws Exception {
                                ToastUtil.getInstance().showToast5(errorMsg);
                            }
                        });
            }
        } else {
            // Not logged in: the empty onLoginCollect is the login callback, so the collect
            // request is not retried afterwards.
            LoginUtil.checkLogin(activity, VideoActionPresenter::onLoginCollect);
        }
    }

    /**
     * Empty hook with no behaviour.
     */
    public void onFollowStateChanged(PlayerControl playerControl) {
    }

    private static void onLoginCollect() {
    }

    /**
     * Empty login callback used by shareVideo.
     */
    private static void onLoginShare() {
    }

    /**
     * 分享
     */
    public void shareVideo(String sharePos, int shareMode, PlayerControl playerControl) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        // 分享时是否需要已登录，1：是
        if ("1".equals(AppPrefs.getShareIsLogin(activity)) && !AccountUtils.isLoggedIn()) {
            LoginUtil.checkLogin(activity, VideoActionPresenter::onLoginShare);
            return;
        }
        if (videoModel == null) {
            return;
        }
        // Single-element arrays let the anonymous callback replace these defaults, since locals
        // captured by an inner class must be effectively final.
        final String[] img = new String[]{videoModel.getPic()};
        final String[] title = new String[]{"给您分享一个好看的视频，"
                + videoModel.getTitle()};
        final String[] sub_title = new String[]{activity.getResources().getString(R.string.share_sub_title)};
        // The default link is built locally from title, vid and siteid, so a share still has a URL
        // when the share-config request fails.
        final String[] url = new String[]{TextFormatUtils.buildPlayUrl(videoModel.getTitle(), videoModel.getVid(), videoModel.getSiteid(), "client_share", "ixdatia_android")};
        // The server's share config only overrides defaults; both onSuccess and onFailure go on to
        // launch the share.
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2().getWeixinShare(videoModel.getVid()), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                handleWxShare((WXShareModel) data, info);
            }

            // Each field overrides its default only when the server sends it non-empty; a null
            // model keeps all defaults and still shares.
            public void handleWxShare(WXShareModel wxShareModel, ResponseCallback.ResponseInfo info) throws Exception {
                if (wxShareModel != null) {
                    if (!TextUtils.isEmpty(wxShareModel.getShare_pic())) {
                        img[0] = wxShareModel.getShare_pic();
                    }
                    if (!TextUtils.isEmpty(wxShareModel.getShare_title())) {
                        title[0] = wxShareModel.getShare_title();
                    }
                    if (!TextUtils.isEmpty(wxShareModel.getShare_sub_title())) {
                        sub_title[0] = wxShareModel.getShare_sub_title();
                    }
                    // Cleared before reading play_share so values from an earlier share do not
                    // carry over into this one.
                    shareMetaName = "";
                    sharePage = "";
                    if (wxShareModel.getPlay_share() != null) {
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getMeta_name())) {
                            shareMetaName = wxShareModel.getPlay_share().getMeta_name();
                        }
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getPage())) {
                            sharePage = wxShareModel.getPlay_share().getPage();
                        }
                    }
                    // A server H5 link replaces the locally built URL, with the vid and the same
                    // two tracking values appended by appendPlayParams.
                    if (!TextUtils.isEmpty(wxShareModel.getShare_h5_url())) {
                        url[0] = TextFormatUtils.appendPlayParams(wxShareModel.getShare_h5_url(), videoModel.getVid(), "client_share", "ixdatia_android");
                    }
                }
                // Three modes are handled; any other shareMode value does nothing. The default
                // mode posts a sticky EventShareLogParam first so the share screen can pick it up
                // after it starts.
                if (shareMode == PlayerShareHelper.INSTANCE.getModeDefault()) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventShareLogParam(videoPageView.getLogNewParam(), videoModel));
                    IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            sub_title[0], videoModel.getVid(), title[0], "分享到", 1, sharePos,
                            shareMetaName, sharePage);
                }
                else if (shareMode == PlayerShareHelper.INSTANCE.getModeCover()) {
                    // Cover and video modes pause all DownloadManager downloads before handing off
                    // to PlayerShareHelper.
                    DownloadManager.pauseAll();
                    PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            title[0], sub_title[0], videoModel.getVid(), sharePage, shareMetaName, sharePos, videoModel, videoPageView.getLogNewParam());
                }
                else if (shareMode == PlayerShareHelper.INSTANCE.getModeVideo()) {
                    DownloadManager.pauseAll();
                    PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            title[0], sub_title[0], videoModel.getVid(), videoModel, videoPageView.getLogNewParam());
                }
            }

            // Same three branches with the local defaults; this path does not pause downloads, and
            // shareMetaName and sharePage keep their previous values.
            @Override
            public void onFailure(String errorMsg, int resultCode) throws Exception {
                if (shareMode == PlayerShareHelper.INSTANCE.getModeDefault()) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventShareLogParam(videoPageView.getLogNewParam(), videoModel));
                    IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            sub_title[0], videoModel.getVid(), title[0], "分享到", 1, sharePos,
                            shareMetaName, sharePage);
                } else if (shareMode == PlayerShareHelper.INSTANCE.getModeCover()) {
                    PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            title[0], sub_title[0], videoModel.getVid(), sharePage, shareMetaName, sharePos, videoModel, videoPageView.getLogNewParam());
                } else if (shareMode == PlayerShareHelper.INSTANCE.getModeVideo()) {
                    PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(img[0]), url[0],
                            title[0], sub_title[0], videoModel.getVid(), videoModel, videoPageView.getLogNewParam());
                }
            }
        });


    }

    /**
     * 关注流程
     */
    public void toggleFollow(PlayerControl playerControl) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        // Following counts only when getIsfollow is exactly "1"; null, empty or any other value
        // means not followed.
        boolean isFollow = !TextUtils.isEmpty(videoModel.getIsfollow())
                && videoModel.getIsfollow().equals("1");
        String muted_no;
        if (isFollow) {
            String content = String.format("要取消关注 %s 吗？",
                    TextUtils.isEmpty(videoModel.getName()) ? "" : "\""
                            + videoModel.getName() + "\"");
            // When already following, nothing happens until the user confirms; confirming calls
            // checkNetworkAndLogin with isFollow true, which unfollows.
            DialogFactory.createGeneralDialog(activity,
                    (dialog, which) -> checkNetworkAndLogin(playerControl, videoModel.getUid(), true, true), null, "",
                    content,
                    "取消关注", "放弃");

            // The follow state logged is the state before the action ("1" followed, "0" not), and
            // the log goes out immediately, whether or not the dialog is confirmed.
            muted_no = "1";

        } else {
            // Not following: follows straight away without a dialog.
            checkNetworkAndLogin(playerControl, videoModel.getUid(), false, true);
            muted_no = "0";
        }
        ActionLogger.TrackEventBuilder builder1 = new ActionLogger.TrackEventBuilder()
                .setVid(videoModel.getVid())
                .setFollowState(muted_no)
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setKeySearch(videoModel.keySearch)
                .setItemType(Integer.toString(videoModel.getItem_type()));
        // Page and module fields are added only when the page supplies log parameters.
        if (videoPageView != null && videoPageView.getLogNewParam() != null) {
            builder1.setClientPage(videoPageView.getLogNewParam().cPage)
                    .setClientModule(videoPageView.getLogNewParam().clientModule)
                    .setFromModule(videoPageView.getLogNewParam().fModule)
                    .setRefreshNo(videoPageView.getLogNewParam().refreshNo)
                    .setSource(videoPageView.getLogNewParam().source);
        }
        ActionLogger.LogSender.send(builder1);

    }

    /**
     * Checks the network again because a confirmation may come long after toggleFollow. Offline
     * shows a toast after 500 ms, using a Handler on the calling thread's Looper.
     */
    private void checkNetworkAndLogin(PlayerControl playerControl, String uid, boolean isFollow, boolean showToast) {
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            // The follow work runs as the login callback, so it starts once the user is logged in.
            LoginUtil.checkLogin(activity, () -> runFollowTask(playerControl, isFollow, uid, showToast));
        } else {
            new Handler().postDelayed(this::showNetworkError, 500L);
        }
    }

    /**
     * isFollow means "currently following", so true leads to unfollow and false to follow. Success
     * calls setPlaying(!isFollow): true after a follow, false after an unfollow. Failure is
     * ignored. "hits" is passed as the source string.
     */
    private void runFollowTask(PlayerControl playerControl, boolean isFollow, String uid,
                               boolean showToast) {
        FollowHelper helper = new FollowHelper(new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess() {
                if (playerControl != null) {
                    playerControl.setPlaying(!isFollow);
                }
            }

            @Override
            public void onFailure() {

            }
        }, activity, uid, "hits");
        helper.setShowToast(showToast);
        if (!isFollow) {
            helper.follow();
        } else {
            helper.unfollow();
        }
    }

    private void showNetworkError() {
        ToastUtil.getInstance().showToastSafe(activity, "网络连接失败!请检查网络是否打开");
    }

    /**
     * UI逻辑
     */
    private void postPlayerEvent(int pause, int cancel) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Range2(pause, cancel));
    }

    /**
     * 下载流程
     */
    private void checkAndDownload(final TDVideoModel video, PlayerControl playerControl) {
        if (null == video) {
            return;
        }
        StatUtils.countEvent(activity, "EVENT_DANCEPLAY_DOWN_VIDEO_FOUR_FIVE");
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            DialogFactory.createGeneralDialog(activity, (dialog, which) -> {
            }, null, "提示", "请确认你的网络是否连接？",
                    "知道了", "");

        } else if (!NetWorkHelper.isWifi(activity)) {
            DialogFactory.createGeneralDialog(activity, (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!PermissionHelper.hasStoragePermission(activity)) {
                        PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                            @Override
                            public void onClick(boolean permission) {
                                if (permission) {
                                    showDownloadDialog(video, playerControl);
                                } else {
                                    ToastUtil.getInstance().showToast5("请在手机设置中，允许星舞访问您的存储权限。");
                                }
                            }
                        }, "android.permission.WRITE_EXTERNAL_STORAGE");
                    } else {
                        showDownloadDialog(video, playerControl);
                    }
                } else {
                    showDownloadDialog(video, playerControl);
                }
            }, (dialog, which) -> {
            }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!PermissionHelper.hasStoragePermission(activity)) {
                    PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                        @Override
                        public void onClick(boolean permission) {
                            if (permission) {
                                showDownloadDialog(video, playerControl);
                            } else {
                                ToastUtil.getInstance().showToast5("请在手机设置中，允许星舞访问您的存储权限。");
                            }
                        }

                    }, "android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    showDownloadDialog(video, playerControl);
                }
            } else {
                showDownloadDialog(video, playerControl);
            }
        }
    }

    /**
     * 下载列表分发
     */
    private void dispatchDownload(TDVideoModel video) {
        if (ABParamManager.needsDownloadMigration()) {
            downloadWithMp3Rank(video);
        } else {
            downloadMp3(video);
        }
    }

    /**
     * 下载音乐
     */
    private void downloadMp3(TDVideoModel video) {
        if (null == video) {
            return;
        }
        // Uses the mp3Url field set in startDownload; the video argument only supplies the title
        // and vid.
        if (!TextUtils.isEmpty(mp3Url)) {
            File downloadedFile = DownloadManager.getInstance(activity).getDownloadedFile(TextFormatUtils.addWebHost(mp3Url));
            boolean isDownloaded = false;
            if (downloadedFile != null) {
                AppLogger.debug("downloadedFile:" + downloadedFile);
                // With a known hash the existing file counts only if its MD5 matches; without one,
                // any existing file counts. For example, a stale file with a different hash leads
                // to a fresh download.
                if (!TextUtils.isEmpty(mp3UrlMd5)) {
                    String fileHashString = Md5Utils.getInstance().md5OfFile(downloadedFile.getPath());
                    AppLogger.debug("fileHash:" + fileHashString + " -- mMp3Md5Url:" + mp3UrlMd5);
                    if (fileHashString.equals(mp3UrlMd5)) {
                        isDownloaded = true;
                    }
                } else {
                    isDownloaded = true;
                }
            }
            AppLogger.debug("isDownloaded:" + isDownloaded);

            if (!isDownloaded) {
                // Any old task for the same URL is paused and deleted first, so the new task does
                // not collide with it.
                DownloadTask task = DownloadManager.getInstance(activity).getTask(TextFormatUtils.addWebHost(mp3Url));
                if (task != null) {
                    DownloadManager.getInstance(activity).pauseTask(task);
                    DownloadManager.getInstance(activity).deleteTask(task);
                }

                // Slashes become underscores so the title can be a file name, e.g. "A/B" becomes
                // "A_B.mp3".
                String title = video.getTitle().replace("/", "_");
                task = new DownloadTask(TextFormatUtils.addWebHost(mp3Url), null, title + ".mp3", title, null,
                        TimeUtils.getCurrentDateTime(), mp3Team, mp3Name, mp3Id, null,
                        TimeUtils.getCurrentDateTime());
                DownloadManager.getInstance(activity).addTask(task, false);
            }
            // Sent whether or not a new task was added.
            activity.sendBroadcast(new Intent("com.bokecc.basic.download.service.downloaded"));

        } else {
            // No music URL: the vid is reported to the server instead.
            reportNoMp3(video.getVid());
        }
    }

    /**
     * Copies the URL, and the hash when present, onto the model before calling the migrated
     * downloader. mp3Rank may be null when the info request failed or was skipped for an empty
     * vid.
     */
    private void downloadWithMp3Rank(TDVideoModel video) {
        if (null == video) {
            return;
        }
        if (!TextUtils.isEmpty(mp3Url)) {
            video.setMp3url(mp3Url);
            if (!TextUtils.isEmpty(mp3UrlMd5)) {
                video.setMp3url_md5(mp3UrlMd5);
            }
            AppComponents.getDownloader().downloadMp3(video, mp3Rank);
        } else {
            reportNoMp3(video.getVid());
        }
    }

    /**
     * 下载分发
     */
    private void dispatchVideoDownload(TDVideoModel video) {
        if (ABParamManager.needsDownloadMigration()) {
            downloadWithPlayUrl(video);
        } else {
            startVideoDownload(video);
        }
    }

    /**
     * 下载视频
     */
    private void startVideoDownload(TDVideoModel video) {
        if (video == null) {
            return;
        }
        try {
            String downTempHashTitle;
            // Modes 0 and 2 use the title when it is non-empty; otherwise down_title is required.
            // For example, mode 1 with an empty down_title toasts and stops, and mode 0 with an
            // empty title falls through to down_title.
            if ((downloadMode == 0 || downloadMode == 2) &&
                    !TextUtils.isEmpty(video.getTitle())) {
                downTempHashTitle = video.getTitle().replace("/", "_");
            } else if (TextUtils.isEmpty(video.getDown_title())) {
                ToastUtil.getInstance().showToastSafe(activity, "下载文件标题不能为空！");
                return;
            } else {
                downTempHashTitle = video.getDown_title().replace("/", "_");
            }

            // An existing record with the same title is removed only after renameMediaFile returns
            // true; false stops the download here.
            if (TransferInfoStore.getInstance().hasDownloadInfo(downTempHashTitle)) {
                if (!FileUtils2.renameMediaFile(TransferInfoStore.getInstance().getDownloadInfo(downTempHashTitle).getVideoPath(), downTempHashTitle, 0)) {
                    return;
                }
                TransferInfoStore.getInstance().removeDownloadInfo(activity, downTempHashTitle);
            }

            File videoTemplate = MediaUtil.createMediaFile(downTempHashTitle);
            if (videoTemplate == null) {
                ToastUtil.getInstance().showToastSafe(activity, "创建文件失败");
                return;
            }
            if (null == playUrl) {
                ToastUtil.getInstance().showToast5("下载地址获取失败-1");
                return;
            }
            // A download field that is not an http URL is decrypted with decryptDefault. A null
            // playUrl gives error "-1", and an empty result after decryption gives "-2".
            String downloadUrl = playUrl.download;
            if (!TextFormatUtils.isHttpUrl(downloadUrl)) {
                downloadUrl = AesCrypto.decryptDefault(downloadUrl);
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.getInstance().showToast5("下载地址获取失败-2");
                return;
            }
            // If the binder exists and reports it is not stopped, only a broadcast is sent;
            // otherwise the service is started with title, iscc false and the download URL as
            // extras.
            if (null != downloadBinder && !downloadBinder.isStopped()) {
                Intent intent = new Intent("com.bokecc.basic.download.service.downloading");
                activity.sendBroadcast(intent);
            } else {
                Intent service = new Intent(activity, DownloadService.class);
                service.putExtra("title", downTempHashTitle);
                service.putExtra("iscc", false);
                service.putExtra("downloadurl", downloadUrl);
                activity.startService(service);
            }

            // The credential comes from SdkConfig.credentialMap by siteid, with an empty string
            // when the site has none.
            currentDownloader = new com.bokecc.sdk.mobile.net.Downloader(video.getVideourl(), video.getSiteid(),
                    SdkConfig.credentialMap.containsKey(video.getSiteid()) ? SdkConfig.credentialMap.get(video.getSiteid())
                            .toString() : "", false, downloadUrl);
            currentDownloader.setFile(videoTemplate);

            StatUtils.countEvent(activity, "EVENT_DOWNLOAD_START");
            // The cache key is the same title that restoreDownloadTasks uses, so a restored
            // downloader takes the same slot.
            DownloadCache.Companion.getCache().put(downTempHashTitle, currentDownloader);

            String from = playUrl.cdn_source;
            int quality = -1;
            // Quality stays -1 when define is empty. A non-numeric define makes Integer.valueOf
            // throw NumberFormatException, which the catch below logs after the service start and
            // cache entry above have already happened.
            if (!TextUtils.isEmpty(playUrl.define)) {
                quality = Integer.valueOf(playUrl.define);
            }
            DownloadItem downloadVideo = new DownloadItem(video.getVid(), downTempHashTitle, 0, null, 100,
                    new Date(),
                    quality, "", from, video.getPic(), "0M", downloadUrl, FileUtils2.getCcDownloadDir());
            // The record is saved to TransferInfoStore first and then queued, so
            // restoreDownloadTasks can find it later.
            TransferInfoStore.getInstance().addDownloadInfo(downloadVideo);
            DownloadQueueManager.getInstance().enqueue(downloadVideo);

        } catch (Exception e) {
            LogUtils2.logDebug(TAG, "下载错误 " + e.getMessage());
        }

    }

    private void downloadWithPlayUrl(TDVideoModel video) {
        // Both the model and playUrl are required; a failure inside the migrated downloader is
        // shown as a short toast with the exception message.
        if (video == null || playUrl == null) return;
        try {
            AppComponents.getDownloader().downloadVideo(video, playUrl);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast4(e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Service连接管理
     */
    public void bindDownloadService() {
        AppLogger.debug(TAG, "bindService:" + isServiceBound);
        downloadIntent = new Intent(activity, DownloadService.class);
        isServiceBound = activity.bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Restoring runs immediately and does not wait for the service connection.
        restoreDownloadTasks();
    }

    // 恢复下载任务
    private void restoreDownloadTasks() {
        List<DownloadItem> downloadItems = TransferInfoStore.getInstance()
                .getDownloadInfoList();
        for (int i = 0; i < downloadItems.size(); i++) {
            DownloadItem item = downloadItems.get(i);
            if (item.getStatus() != 400) {
                String title = item.getTitle();
                File videoTemplate = MediaUtil.createMediaFile(title);
                if (videoTemplate != null) {
                    String videoId = item.getVideoUrl();
                    String uid = item.getUserId();
                    String key = item.getUserKey();
                    com.bokecc.sdk.mobile.net.Downloader downloader = new com.bokecc.sdk.mobile.net.Downloader(videoTemplate, videoId,
                            uid, key, true, "");
                    int quality = item.getDefinition();
                    if (quality != -1) {
                        downloader.setDefinition(quality);
                    }
                    DownloadCache.Companion.getCache().put(title, downloader);
                }
            }
        }
    }

    /**
     * Unbinds only when bindService had succeeded; an exception from unbindService is logged and
     * swallowed.
     */
    public void unbindDownloadService() {
        AppLogger.debug(TAG, "unbindDownloadService:" + isServiceBound);
        if (isServiceBound) {
            try {
                activity.unbindService(serviceConnection);
            } catch (Exception e) {
                AppLogger.error(TAG, "unbindDownloadService:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Stores the binder on connect; a failed cast is printed and downloadBinder keeps its previous
     * value.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                downloadBinder = (DownloadService.DownloadBinder) service;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 获取歌曲信息
     */
    private void fetchMp3Info(TDVideoModel video, String vid) {
        if (null == video) {
            return;
        }
        if (TextUtils.isEmpty(vid)) {
            dispatchDownload(video);
            return;
        }
        if (isFetchingMp3) {
            return;
        }
        isFetchingMp3 = true;

        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getMp3InfoByVid(vid), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                handleMp3Info((Mp3Rank) data, info);
            }

            public void handleMp3Info(Mp3Rank mp3Rank, ResponseCallback.ResponseInfo info) throws Exception {
                // Cleared before dispatching so a later call can fetch again. A null rank also
                // clears the three music fields, so no stale name is attached.
                isFetchingMp3 = false;
                if (mp3Rank != null) {
                    mp3Id = mp3Rank.id;
                    mp3Name = mp3Rank.name;
                    mp3Team = mp3Rank.team;
                } else {
                    mp3Id = null;
                    mp3Name = null;
                    mp3Team = null;
                }
                // Qualified with the outer class because the parameter has the same name as the
                // field.
                VideoActionPresenter.this.mp3Rank = mp3Rank;
                dispatchDownload(video);
            }

            @Override
            public void onFailure(String errorMsg, int resultCode) throws Exception {
                isFetchingMp3 = false;
                dispatchDownload(video);
            }
        });
    }

    private void showDownloadDialog(final TDVideoModel video, final PlayerControl playerControl) {
        if (null == video) {
            return;
        }
        // Stops silently when playUrl exists but its download value is not an http URL either
        // before or after decryption; a null playUrl passes this check.
        if (playUrl != null &&  !TextFormatUtils.isHttpUrl(playUrl.download) && !TextFormatUtils.isHttpUrl(AesCrypto.decryptDefault(playUrl.download))){
            return;
        }

        boolean isMp3Downloaded = false;
        boolean isVideoDownloaded = false;
        try {
            String title;
            if (downloadMode == 0 ||
                    downloadMode == 2){
                title = video.getTitle();
            } else{
                title = video.getDown_title();
            }
            // In the migrated path the video counts as present when the downloader has a task for
            // the vid, and the music when it has one for getMp3DownloadId. The music also counts
            // as present when the mode is not 0 or 2 or there is no URL.
            if (ABParamManager.needsDownloadMigration()) {
                String id = video.getVid();
                isVideoDownloaded = AppComponents.getDownloader().findTask(id) != null;
                if ((downloadMode != 0 && downloadMode != 2) || TextUtils.isEmpty(mp3Url)
                        || AppComponents.getDownloader().findTask(video.getMp3DownloadId()) != null) {
                    isMp3Downloaded = true;
                }
            } else {
                // In the legacy path an existing record whose file cannot be renamed counts as
                // downloaded; a successful rename removes the record, and the video counts as not
                // downloaded.
                if (TransferInfoStore.getInstance().hasDownloadInfo(title)) {
                    if (!FileUtils2.renameMediaFile(TransferInfoStore.getInstance().getDownloadInfo(title).getVideoPath(), title, 0)) {
                        isVideoDownloaded = true;
                    } else {
                        TransferInfoStore.getInstance().removeDownloadInfo(activity, title);
                    }
                }
                if ((downloadMode != 0 && downloadMode != 2) || TextUtils.isEmpty(mp3Url)
                        || DownloadManager.getInstance(activity).isDownloaded(TextFormatUtils
                        .addWebHost(mp3Url))) {
                    isMp3Downloaded = true;
                }
            }
        } catch (Exception e) {
            // On an exception the music flag is reset to false, while the video flag keeps
            // whatever value it had reached.
            e.printStackTrace();
            isMp3Downloaded = false;
        }

        // When both are present, only the "already downloaded" dialog is shown.
        if (isMp3Downloaded && isVideoDownloaded) {
            DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
        } else {
            if (downloadMode == 0 || downloadMode == 2) {
                //与DownVideoDialog中同步
                DownVideoDialogBase dialog = DownVideoDialog.newInstance(video, 1);
                final boolean isVideoDownloadedFinal = isVideoDownloaded;
                final boolean isMp3DownloadedFinal = isMp3Downloaded;
                dialog.setDownloadListener(new DownVideoDialogBase.DownloadListener2() {
                    @Override
                    public void onSelected(final int which) {
                        // which is 3 for all, 1 for video and 2 for music, each posting its own
                        // ClickReporter code. Choosing video or music alone stops with the
                        // "already downloaded" dialog when that part exists.
                        switch (which) {
                            case 3:
                                downloadType = "all";
                                postPlayerEvent(ClickReporter.getThirdCode(), 0);
                                break;
                            case 1:
                                downloadType = "video";
                                postPlayerEvent(ClickReporter.getSecondCode(), 0);
                                if (isVideoDownloadedFinal) {
                                    DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
                                    return;
                                }
                                break;
                            case 2:
                                downloadType = "mp3";
                                postPlayerEvent(ClickReporter.getFirstCode(), 0);
                                if (isMp3DownloadedFinal) {
                                    DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
                                    return;
                                }
                                break;
                        }

                        // The server is asked whether the chosen type may be downloaded; its
                        // status decides what happens next, and a failure only shows the error
                        // text.
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.put("type", downloadType);
                        map2.put("vid", video.getVid());
                        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().attemptDownload(map2),
                                new SimpleResponseCallback() {
                            @Override
                            public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                                handleTips((DownloadTips) data, info);
                            }

                            @Override
                            public void onFailure(String errorMsg, int resultCode) throws Exception {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil.getInstance().showToast5(errorMsg);
                                }
                            }

                            public void handleTips(DownloadTips downloadTips, ResponseCallback.ResponseInfo info) throws Exception {
                                if (null != downloadTips) {
                                    // Status 0 only shows the tip. Statuses 1 to 3 resume
                                    // playback, start the matching download and tell the page
                                    // which option was chosen. Any other status is ignored.
                                    switch (downloadTips.status) {
                                        case 0:
                                            if (!TextUtils.isEmpty(downloadTips.tip)) {
                                                ToastUtil.getInstance().showToast5(downloadTips.tip);
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                            playerControl.play();
                                            handleDownloadTips(which, downloadTips, video);
                                            if (null != videoPageView) {
                                                videoPageView.downloadVideo(which);
                                            }
                                            break;
                                    }
                                }
                            }

                        });
                    }
                });

                // The dialog is shown only while the activity is not finishing, and an exception
                // from show is printed instead of thrown.
                if (activity != null && !activity.isFinishing()) {
                    try {
                        dialog.show(activity.getSupportFragmentManager(), "downVideoDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Modes other than 0 and 2 send attemptDownload with type "video" but ignore its
                // reply; playback resumes and the video download starts at once.
                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("type", "video");
                map2.put("vid", video.getVid());
                ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().attemptDownload(map2),
                        new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        handleTips((DownloadTips) data, info);
                    }

                    public void handleTips(DownloadTips downloadTips, ResponseCallback.ResponseInfo info) throws Exception {

                    }

                    @Override
                    public void onFailure(String errorMsg, int resultCode) throws Exception {

                    }

                });
                playerControl.play();
                if (null != videoPageView) {
                    videoPageView.downloadVideo(1);
                }
                // Passes no tips and which 1, so no toast is shown and only the video download is
                // dispatched.
                handleTipsStatus2(null, 1, video);
            }
        }
    }

    /**
     * The server status, not the user's choice, decides the work: 1 downloads only the music, 2
     * only the video, 3 both. Other values do nothing.
     */
    private void handleDownloadTips(int which, @NonNull DownloadTips downloadTips, TDVideoModel video) {
        switch (downloadTips.status) {
            case 1:
                handleTipsStatus1(downloadTips, which, video);
                break;
            case 2:
                handleTipsStatus2(downloadTips, which, video);
                break;
            case 3:
                handleTipsDownloadMp3(video);
                break;
        }
    }

    /**
     * The music download waits for the info request, so the video download is normally dispatched
     * first.
     */
    private void handleTipsDownloadMp3(TDVideoModel video) {
        fetchMp3Info(video, video.getVid());
        dispatchVideoDownload(video);
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }

    private void handleTipsStatus2(@NonNull DownloadTips downloadTips, int which, TDVideoModel video) {
        // downloadTips may be null, as on the single-option path; a tip is shown only when it
        // exists and the user chose "all".
        if (null != downloadTips && which == 3 &&
                !TextUtils.isEmpty(downloadTips.tip)) {
            ToastUtil.getInstance().showToast5(downloadTips.tip);
        }
        dispatchVideoDownload(video);
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }

    private void handleTipsStatus1(@NonNull DownloadTips downloadTips, int which,
                                   TDVideoModel video) {
        // The tip is shown only when the user chose "all"; the music download then starts after
        // the music info request returns.
        if (which == 3 && !TextUtils.isEmpty(downloadTips.tip)) {
            ToastUtil.getInstance().showToast5(downloadTips.tip);
        }
        fetchMp3Info(video, video.getVid());
        DownHasVideoDialog.newInstance().show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Does nothing for an empty vid or when offline; the server's reply message, if any, is shown
     * as a toast, and failures are ignored.
     */
    private void reportNoMp3(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().addNoMp3(vid), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    if (info != null && !TextUtils.isEmpty(info.getMessage())) {
                        ToastUtil.getInstance().showToast5(info.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMsg, int resultCode) throws Exception {

                }

            });
        }
    }
}
