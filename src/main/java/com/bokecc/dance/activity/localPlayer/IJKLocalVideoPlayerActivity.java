/*
 * Plays a downloaded video file from local storage in a full-screen IjkVideoView. Around it sit a
 * menu overlay, front, end and pause ads, gift sending, casting to another device and, behind an
 * experiment flag, previous/next switching among completed downloads. onCreate reads the intent
 * extras, picks the orientation from the file's dimensions, wires the menu and starts the
 * ads-then-play sequence. resumePlayback is the common way playback starts, and it is held back
 * while the adBlocking flag is set for a pending front ad. switchToCurrentVideo repeats the
 * orientation, ad and gift-info steps for each newly chosen file, while the ProjectionCallback
 * methods let the casting fragment take over from and hand back to the local view.
 */
package com.bokecc.dance.activity.localPlayer;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AudioFocusUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager2.AdPatchController;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.ads.view.AdImageWrapper.AdViewConfig;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.views.SendFlowerGiftViewDelegate;
import com.bokecc.features.download.DownloadUiMapper;
import com.bokecc.features.download.data.DownloadUIData;
import com.bokecc.features.download.data.DownloadVideoData;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.callback.ProjectionListener;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.bokecc.log.ActionLogger;
import com.ixdatia.android.downloader.DownloadTask;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.libijk.core.IjkVideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements ProjectionCallback so the device-choosing fragment can remove or hide itself,
 * register a back listener and switch back interception on or off through this activity.
 */
public class IJKLocalVideoPlayerActivity extends BaseActivity implements ProjectionCallback {

    /**
     * Menu overlay bound to the video view; play, pause, run timer, exit reports and the
     * previous/next buttons all go through it, and it is nulled in onDestroy, so async callbacks
     * check it for null.
     */
    @BindView(R.id.video_menu)
    MenuController mMenuController;
    @BindView(R.id.v_pause_ad_container)
    TDNativeAdContainer mPauseAdContainer;

    @BindView(R.id.tv_projection)
    TextView mIvProjection;
    @BindView(com.ixdatia.fitness.R.id.rl_projection_control_panel)
    RelativeLayout mRlProjectionControlPanel;
    @BindView(R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;
    @BindView(R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;
    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device_name)
    TextView mTvDeviceName;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_exit)
    TextView mTvProjectionExit;

    /**
     * Created by initPauseAd only when ads are not cleared, so every use is null-checked.
     */
    private AdVideoPauseWrapper pauseAdView;
    /**
     * Set only when the tail ad request returns at least one ad; onPlaybackCompleted shows this
     * group instead of restarting the video whenever it is non-null.
     */
    private AdFrontPatchGroup playEndAdGroup;
    /**
     * Filled from the intent extras, then replaced with the chosen item's values on every
     * previous/next switch.
     */
    private String videoLocation, videoTitle, videoVid;
    private String oldActivity;
    private boolean showControl;
    private AdPatchController frontAdManager;
    /**
     * True from the moment a front ad is requested until onFrontAdFinished runs, which makes that
     * finishing path run at most once per request.
     */
    private boolean frontAdPending = false;
    /** 是否需要阻止普通操作（广告阻止播放） */
    private boolean adBlocking = false;
    /**
     * Mode handed to the front ad config; 2 passes the whole group, any other value passes only
     * the first ad. Nothing here assigns it, so the single-ad branch is the one taken.
     */
    private int frontAdStyle = 1;
    private ChooseDeviceFragment projectionSearchFragment;
    private String projectionDeviceUrl;//当前视频播放地址
    /**
     * Only when this is 0 are the watch report (on prepare) and the exit progress report sent.
     */
    private int fromKey = 0;
    private int itemPosition = 0;
    public boolean isInterception = false;//是否拦截搜索返回
    private ProjectionListener backListener;
    private SendFlowerGiftViewDelegate sendFlowerGiftDelegate;//横竖屏礼物处理类
    /**
     * Flags captured right after hiding the system UI; onSystemUiVisibilityChanged hides the UI
     * again whenever the flags differ from this value.
     */
    private int systemUiVisibility;
    private boolean isPortraitVideo = false;
    private String fModule,showRank;

    /**
     * Comes from the intent; when its vuid or videotype is empty, loadTeachInfo fills them before
     * the menu receives it.
     */
    private VideoPlaySpeedModel playSpeedModel;

    /**
     * Set in onPrepared; reportProgress needs a prepared player so that position and duration are
     * meaningful.
     */
    private boolean isPrepared = false;

    //下一个视频按钮
    private List<DownloadUIData> downloadItems = new ArrayList<>();
    /**
     * URL last handed to the casting fragment, compared with projectionDeviceUrl to detect a
     * changed URL.
     */
    private String lastProjectionUrl;
    /**
     * Index into downloadItems; stays -1 until the downloaded list arrives and contains the
     * current vid.
     */
    private int currentPlayPosition = -1; // 当前播放视频的位置
    /**
     * Debounce flag for previous/next taps, cleared 800 ms after each accepted tap.
     */
    private boolean canSwitchVideo = true;

    @Override
    protected String getPageName() {
        return "P047";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);
        // System UI is hidden before the flags are read, so the stored value is the hidden state
        // that the visibility listener compares against.
        ScreenUtils.hideSystemUi(currentActivity);
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        setSwipeEnable(false);
        // Views must be bound before anything below touches them, including readVideoOrientation's
        // padding on the menu.
        ButterKnife.bind(this);//初始化控件
        getIntentParam();//获取传过来的参数
        // Without vuid or videotype the model is handed to the menu later, from loadTeachInfo's
        // callback; otherwise it is handed over now.
        if (playSpeedModel != null) {
            if (TextUtils.isEmpty(playSpeedModel.vuid) || TextUtils.isEmpty(playSpeedModel.videotype)) {
                loadTeachInfo();
            } else {
                if (mMenuController != null) {
                    mMenuController.setPlaySeepdModle(playSpeedModel);
                }
            }
        }
        // Runs before startWithAds and loadVideoInfo because the pause ad layout and the gift
        // scale mode read isPortraitVideo.
        readVideoOrientation();
        // Sets the video path and the listeners; it must precede startWithAds, whose
        // resumePlayback asks the menu to play.
        initMenuController();//初始化控件和设置监听
        startWithAds();
        bindProjectionListeners();//投屏监听
        ScreenUtils.keepScreenOn(this, mVideoView);
        StatUtils.countEvent(this, "EVENT_GCW_DOWNLOAD_VIDEO_PLAY");

        loadVideoInfo();

        setupSystemUiListener();

        // Asynchronous, so currentPlayPosition is still -1 and the buttons are unchanged until the
        // list arrives on the main thread.
        loadDownloadedVideos();

        observePrevNext();
    }

    /**
     * initPatchAd may set adBlocking, in which case the resumePlayback that follows returns
     * without starting the video.
     */
    private void startWithAds() {
        initPatchAd();

        resumePlayback();
    }

    private void observePrevNext() {
        // The whole previous/next feature is behind this experiment flag. loadDownloadedVideos
        // checks the same flag.
        if (!ABParamManager.isDownloadNextButton()) return;

        // 1：下一个，2：上一个
        mMenuController.observeSeek().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer position) throws Exception {
                if (mMenuController == null) {
                    return;
                }
                if (!canSwitchVideo) {
                    AppLogger.log("\u5207\u6362\u4e2d\uff0c\u8bf7\u7a0d\u5019");
                    return;
                }
                // Taps that arrive while the flag is false are dropped; the flag returns to true
                // 800 ms later through a runnable posted on the video view.
                canSwitchVideo = false;
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canSwitchVideo = true;
                    }
                },800);
                // Example: with 3 items at index 1, "next" makes it 2, so previous is shown and,
                // because 2 >= 3 - 1, next is hidden before switching.
                if (position == 1) {
                    currentPlayPosition++;
                    if (currentPlayPosition <= 0) {
                        mMenuController.hidePreviousButton();
                    } else {
                        mMenuController.showPreviousButton();
                    }
                    if (currentPlayPosition >= downloadItems.size() - 1) {
                        AppLogger.log("\u6ca1\u6709\u4e0b\u4e00\u4e2a\u4e86");
                        mMenuController.hideNextButton();
                    } else {
                        mMenuController.showNextButton();
                    }
                    // switchToCurrentVideo ignores an index outside 0..size-1. The index
                    // itself is still changed above even then.
                    switchToCurrentVideo();
                } else if (position == 2) {
                    // Button states are recomputed from the new index. Example: with 3 items at
                    // index 1, "previous" makes it 0, so next is shown and previous is hidden.
                    currentPlayPosition--;
                    if (currentPlayPosition >= downloadItems.size() - 1) {
                        mMenuController.hideNextButton();
                    } else {
                        mMenuController.showNextButton();
                    }
                    if (currentPlayPosition <= 0) {
                        AppLogger.log("\u6ca1\u6709\u4e0a\u4e00\u4e2a\u4e86");
                        mMenuController.hidePreviousButton();
                    } else {
                        mMenuController.showPreviousButton();
                    }
                    switchToCurrentVideo();
                }
            }
        });
    }

    /***
     * 切换到当前位置的已下载视频并播放
     */
    private void switchToCurrentVideo() {
        if (mMenuController == null) {
            return;
        }
        if (currentPlayPosition < 0 || currentPlayPosition > downloadItems.size() - 1) {
            return;
        }
        // Progress for the outgoing video is reported before the fields and the player switch to
        // the new item.
        reportProgress();
        videoVid = downloadItems.get(currentPlayPosition).getVid();
        videoTitle = downloadItems.get(currentPlayPosition).getTitle();
        mMenuController.setVid(videoVid);
        mMenuController.setTitle(videoTitle);
        mMenuController.resetPlaybackModes();
        // The file path comes from the first component of the item's video data.
        videoLocation = downloadItems.get(currentPlayPosition).getVideo().component1().getVideopath();
        // The current stream is stopped before the new path is set on the same view.
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(videoLocation);
        // Order matters. Orientation comes first from the new file, then ads and resume via
        // startWithAds, then gift info for the new vid.
        readVideoOrientation();
        startWithAds();
        loadVideoInfo();
        // Resets the menu's run time so the new video's timer starts from zero.
        mMenuController.setRunTime(0L);
        // If startWithAds started a new front ad, the freshly loaded video is paused behind it.
        if (adBlocking) {
            mMenuController.setIsPlaying(false);
            mVideoView.pause();
        }
    }

    /***
     * 读取已下载完成的视频列表
     */
    private void loadDownloadedVideos() {
        if (!ABParamManager.isDownloadNextButton()) return;
        AppLogger.debug(tag, "\u8fd9\u4e2a\u662f\u4e0b\u8f7d\u7684\u6570\u636e");
        // Captured so the lambdas below call back into this activity.
        IJKLocalVideoPlayerActivity activity = IJKLocalVideoPlayerActivity.this;
        // Loads the tasks, filters them on the emitting thread and delivers the result on the main
        // thread; the flag check above keeps this from running when the feature is off.
        AppComponents.getDownloader().loadTasks(new int[]{0})
                .map(l -> filterCompletedDownloads(l))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> activity.onDownloadedVideosLoaded(d));
    }

    /**
     * Keeps a task only when its status code is 3 and the file at its stored path still exists.
     * Each task's tag is cast to DownloadVideoData, so any other tag type throws
     * ClassCastException.
     */
    private static List filterCompletedDownloads(List l) throws Exception {
        List downloadDatas = new ArrayList<>();
        for (DownloadTask datum : (List<DownloadTask>) l) {
            DownloadVideoData videoData = (DownloadVideoData) datum.getTag();
            String path = videoData.getVideopath();
            if (datum.getStatus() == 3 && FileUtils2.isPathExisting(path)) {
                downloadDatas.add(datum);
            }
        }
        return downloadDatas;
    }

    /**
     * An empty list leaves downloadItems, the index and the buttons as they were.
     */
    private void onDownloadedVideosLoaded(List d) throws Exception {
        if (!d.isEmpty()) {
            downloadItems.clear();
            downloadItems.addAll(toDownloadUIData(d));
            if (mMenuController != null) {
                for (int dex = 0; dex < downloadItems.size(); dex++) {
                    AppLogger.debug(tag, "\u89c6\u9891\u6807\u9898\uff1a" + downloadItems.get(dex).getTitle());
                    // Each item's getVid() is dereferenced, so an item with a null vid throws
                    // here.
                    if (downloadItems.get(dex).getVid().equals(videoVid)) {
                        currentPlayPosition = dex;
                        // The first item hides previous and the last hides next; a middle item
                        // keeps both buttons in their current state.
                        if (currentPlayPosition == 0) {
                            mMenuController.hidePreviousButton();
                        } else if (currentPlayPosition == downloadItems.size() - 1 ) {
                            mMenuController.hideNextButton();
                        }
                        AppLogger.debug(tag, "\u5f53\u524d\u89c6\u9891\u6807\u9898\uff1a" + downloadItems.get(dex).getTitle());
                        break;
                    }
                }
                // Example: one item that matches gives index 0, and both buttons are hidden here;
                // a vid that is not in the list leaves -1 and also hides both.
                if (currentPlayPosition == -1 || downloadItems.size() == 1) {
                    mMenuController.hideNextButton();
                    mMenuController.hidePreviousButton();
                }
                AppLogger.debug(tag, "\u5df2\u4e0b\u8f7d\u89c6\u9891\u6570\uff1a" + downloadItems.size() + " currentPlayPosition:" + currentPlayPosition);
            }
        }
    }

    /**
     * The index order used by previous/next is this order, sorted by update time.
     */
    private List<DownloadUIData> toDownloadUIData(List<DownloadTask> d) {
        return DownloadUiMapper.sortByUpdateTime(DownloadUiMapper.toUiData(d));
    }

    /***
     * 根据视频宽高设置横竖屏
     */
    private void readVideoOrientation() {
        // Reads the file's own metadata, not the player's, so this works before the player is
        // prepared.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoLocation);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Missing metadata makes Float.valueOf fail; the catch below then leaves the
            // orientation and isPortraitVideo as they were.
            float h = Float.valueOf(height);
            float w = Float.valueOf(width);
            float hw = h / w;
            // && binds tighter than ||. Example: 1080 wide by 1920 high is portrait since h > w;
            // 1920 by 1080 gives hw 0.5625, which is landscape; 1000 by 1100 gives 1.1, which is
            // treated as portrait.
            if (h > w || hw > 0.8f && hw < 1.2f) {
                // 竖屏播放
                isPortraitVideo = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // On notched screens the menu is pushed down 20 dp so its top row is not covered.
                if (ScreenUtils.hasNotch(this) && mMenuController != null) {
                    mMenuController.setPadding(0, ScreenUtils2.dp2px(20f), 0, 0);
                }
            } else {
                isPortraitVideo = false;
                if (Build.VERSION.SDK_INT >= 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void initMenuController() {
        // Aspect ratio mode 0 is passed straight to IjkVideoView.
        mVideoView.setAspectRatio(0);

        mMenuController.setVideoView(mVideoView);
        mMenuController.setVid(videoVid);
        mMenuController.setTitle(videoTitle);
        mMenuController.setOldActivity(oldActivity);
        // With controls off, the whole menu is hidden and only a back text view is shown, which
        // routes to onBackPressed.
        if (!showControl) {
            mMenuController.setVisibility(View.GONE);
            TextView tv_back_top = (TextView) findViewById(R.id.tv_back_top);
            tv_back_top.setVisibility(View.VISIBLE);
            tv_back_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IJKLocalVideoPlayerActivity.this.onBackPressed();
                }
            });
        }
        // When the menu reports playing, the pause ad is hidden; when it reports paused, the ad is
        // bound into its container.
        mMenuController.setMenuStateListener(new MenuController.MenuStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlayed) {
                if (pauseAdView != null) {
                    if (isPlayed) {
                        pauseAdView.hideAd();
                    } else {
                        pauseAdView.setPaused(false);
                        pauseAdView.bindAd(mPauseAdContainer);
                    }
                }
            }
        });
        mVideoView.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        // An empty path shows a toast and sets no source, so the player never prepares and
        // isPrepared stays false.
        if (!TextUtils.isEmpty(videoLocation)) {
            mVideoView.setVideoPath(videoLocation);
        } else {
            ToastUtil.getInstance().showToast5("\u6587\u4ef6\u8def\u5f84\u4e0d\u5b58\u5728\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5\uff01");
        }
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Marks the player ready so reportProgress can compute a percentage.
                isPrepared = true;
                if (fromKey == 0) {
                    reportVideoWatch();
                }
                if (mMenuController != null) {
                    // Shows the overlay with a 5000 timeout and starts the menu's run timer once
                    // media is ready.
                    mMenuController.showOverlay(5000);
                    mMenuController.startRunTimer(currentActivity);
                }
            }
        });
        // The gift view follows the overlay, appearing and disappearing with it.
        mMenuController.setOverlayVisibleListener(visible -> setGiftViewVisible(visible));
    }

    /**
     * The menu is told first; then, if nothing is playing and no A-B loop is active, either the
     * end ad is shown or playback restarts from the start.
     */
    private void onPlaybackCompleted(IMediaPlayer mp) {
        if (mMenuController != null) {
            mMenuController.onComplete();
        }
        if (!mVideoView.isPlaying() && (mMenuController == null || !mMenuController.isAbLooping())) {
            if (playEndAdGroup != null && mPlayEndAdView != null) {
                // The end ad listener restarts playback when the ad finishes or fails, so the
                // video loops after the ad.
                mPlayEndAdView.setAdInfo(playEndAdGroup.copy());
                mPlayEndAdView.restoreThirdParams();
                mPlayEndAdView.setLogReportType("42");
                mPlayEndAdView.setAdAspectRatio(!isPortraitVideo);
                mPlayEndAdView.setAdShown(true);
            } else {
                restartPlayback();
            }
        }
    }

    private void setGiftViewVisible(boolean isShow) {
        if (sendFlowerGiftDelegate != null) {
            sendFlowerGiftDelegate.setGiftVisible(isShow);
        }
    }

    /***
     * 初始化贴片广告和暂停广告
     */
    private void initPatchAd() {
        // When ads are cleared, no ad manager, front, end or pause ad is set up and adBlocking
        // stays false, so playback starts at once.
        if (GlobalApplication.getGlobalApp().isClearAd()) {
            return;
        }

        // A new controller is created for every session start; showFrontAd asks it whether the
        // front patch should show.
        frontAdManager = new AdPatchController(currentActivity, 1);
        // Counted on every session start, including each previous/next switch, because
        // startWithAds calls this.
        AppPrefs.setPatchAdCount(this, AppPrefs.getPatchAdCount(this, 1) + 1, 1);


        // 前贴片
        if ("new".equals(ABParamManager.getExperimentValue(ABParamManager.ExperimentKeys.KEY_DOWNLOAD_AD_HEAD.name()))) {
            frontAdPending = true;
            // Set before setupFrontAd and before startWithAds calls resumePlayback, so the video
            // stays stopped until the ad request finishes, fails or shows and ends.
            adBlocking = true;
            if (mMenuController != null) {
                mMenuController.setIsPlaying(false);
            }
            setupFrontAd();
        }

        // 后贴片
        if ("new".equals(ABParamManager.getExperimentValue(ABParamManager.ExperimentKeys.KEY_DOWNLOAD_AD_TAIL.name()))) {
            // Only requests and stores the tail ad; it is shown later by onPlaybackCompleted.
            setupEndAd();
        }

        initPauseAd();
    }

    /**
     * Blocking RPC; loadVideoInfo runs it on the io scheduler.
     */
    private TDVideoModel fetchVideoModel() throws Exception {
        return RpcHelper.getInstance(this).getVideoById(videoVid);
    }

    /**
     * The video details are fetched in the background and passed to loadGiftInfo on the main
     * thread, while errors go to ignoreError.
     */
    private void loadVideoInfo() {
        IJKLocalVideoPlayerActivity activity = IJKLocalVideoPlayerActivity.this;
        Observable.fromCallable(() -> activity.fetchVideoModel())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> activity.loadGiftInfo(d), e -> ignoreError(e));
        // The gift delegate is created once and reused across video switches; in both branches the
        // gift button starts disabled until teach info for the current vid arrives.
        if (sendFlowerGiftDelegate == null) {
            sendFlowerGiftDelegate = new SendFlowerGiftViewDelegate(this, getWindow().getDecorView(), false);
            sendFlowerGiftDelegate.setScaleMode(true, isPortraitVideo);
            //这里先屏蔽礼物入口，等到教练信息获取到之后再将送礼button enable.
            findViewById(com.ixdatia.fitness.R.id.iv_send_land_gift).setEnabled(false);
        } else {
            findViewById(com.ixdatia.fitness.R.id.iv_send_land_gift).setEnabled(false);
        }
    }

    private void loadGiftInfo(TDVideoModel video) throws Exception {
        // Item type 3 hides the three gift views and sends no teach-info request.
        if (video.getItem_type() == 3) {
            findViewById(com.ixdatia.fitness.R.id.iv_send_land_gift).setVisibility(View.GONE);
            findViewById(com.ixdatia.fitness.R.id.ll_gift_display).setVisibility(View.GONE);
            findViewById(com.ixdatia.fitness.R.id.iv_gift_fullscreen_switch).setVisibility(View.GONE);
            return;
        }
        ApiRequestHelper.getInstance()
            .requestWithCallback((DisposableManager) null,
                ApiRequestHelper.getBasicService2().getTeachInfo(video.getVid(), video.getPc_uid(), 0),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        onTeachInfo((TeachInfoModel) result, responseInfo);
                    }

                    public void onTeachInfo(TeachInfoModel model, ResponseInfo responseInfo) throws Exception {
                        // A null model, and also onFailure, leave the gift button disabled.
                        if (model != null) {
                            try {
                                video.setUid(model.userid);
                                sendFlowerGiftDelegate.setScaleMode(true, isPortraitVideo);
                                sendFlowerGiftDelegate.bindVideo(video);
                                sendFlowerGiftDelegate.bindTeachInfo(model);
                                // The gift view is shown only if the overlay is visible right now;
                                // otherwise the overlay listener shows it later.
                                if (mMenuController != null && mMenuController.isOverlayVisible()) {
                                    sendFlowerGiftDelegate.setGiftVisible(true);
                                }
                                //教练信息获取到之后将送礼button enable.
                                findViewById(com.ixdatia.fitness.R.id.iv_send_land_gift).setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, int errorCode) throws Exception {
                    }
                });
    }

    private void reportVideoWatch() {
        // Body of the watch request; the response is ignored because no callback is passed.
        Map<String, Object> map = new HashMapReplaceNull<>();
        map.put("source", "\u6211\u7684\u4e0b\u8f7d");
        map.put("client_module", "\u6211\u7684\u4e0b\u8f7d");
        map.put("page", "1");
        map.put("f_module", fModule);
        map.put("showrank", showRank);
        map.put("refreshno", "1");
        map.put("c_module", "M033");
        map.put("position", itemPosition);
        map.put("vid", videoVid);
        if (playSpeedModel != null) {
            // A non-empty client_module on the speed model overrides the default set above.
            if (!TextUtils.isEmpty(playSpeedModel.client_module))
                map.put("client_module", playSpeedModel.client_module);
        }
        map.put("c_page", "P047");
        if (mMenuController != null)
            if (!TextUtils.isEmpty(mMenuController.getSessionId()))
                map.put("playid", mMenuController.getSessionId());
        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
            ApiRequestHelper.getBasicService2().watchVideo(map), (SimpleResponseCallback) null);

        // The action log uses its own page and module codes, separate from the request map above.
        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder().setVid(videoVid)
            .setShowRank(showRank).setPosition(Integer.toString(itemPosition))
            .setPage("1")
            .setCPage("P015")
            .setCModule("M022")
            .setFModule(fModule)
            .setRefreshNo("1");
        if (playSpeedModel != null) {
            if (!TextUtils.isEmpty(playSpeedModel.videotype)) {
                // Video type "1" is logged as "1", any other non-empty type as "3", and an empty
                // type sets nothing.
                if (TextUtils.equals("1", playSpeedModel.videotype)) {
                    builder.setVideoType("1");
                } else {
                    builder.setVideoType("3");
                }
            }
        }
        ActionLogger.report(builder);

    }

    /**
     * Seeks to 0 first, so a blocked or later resume starts from the beginning.
     */
    private void restartPlayback() {
        if (mVideoView != null) {
            mVideoView.seekTo(0); // reset at the beginning
        }
        resumePlayback();
    }

    /***
     * 获取intent的参数
     */
    public void getIntentParam() {
        // Missing extras leave the string fields null and the numbers at their defaults;
        // isShowControll defaults to true.
        if (getIntent() != null && getIntent().getExtras() != null) {
            videoLocation = getIntent().getExtras().getString("itemLocation");
            videoTitle = getIntent().getExtras().getString("itemTitle");
            videoVid = getIntent().getExtras().getString("itemVid");
            oldActivity = getIntent().getExtras().getString("old_activity");
            showControl = getIntent().getExtras().getBoolean("isShowControll", true);
            fromKey = getIntent().getExtras().getInt("fromkey", 0);
            itemPosition = getIntent().getExtras().getInt("itemPosition", 0);
            fModule = getIntent().getExtras().getString("f_module");
            showRank = getIntent().getExtras().getString("showrank");
            playSpeedModel = getIntent().getParcelableExtra("videoPlaySpeed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is reported before pausing and before the view may be released below.
        reportProgress();
        mVideoView.pause();
        ScreenUtils.clearKeepScreenOn(mVideoView);
        // When finishing, the player is released and the field nulled, and later callers such as
        // resumePlayback and showProjectionSearch check for null.
        if (isFinishing() && mVideoView != null) {
            mVideoView.release(true);
            mVideoView = null;
        }
        // Ad views are paused with the activity and resumed in onResume.
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.pauseAd();
        }

        if (mPlayEndAdView != null) {
            mPlayEndAdView.pauseAd();
        }
    }

    /***
     * 上报进度
     */
    private void reportProgress() {
        // Sent only once the player is prepared and only when fromKey is 0.
        if (mMenuController != null && isPrepared) {
            if (fromKey == 0) {
                // Rounded up. Example: 30000 of 120000 gives exactly 25; 30001 gives 25.0008,
                // which becomes 26.
                int positionPercent = (int) Math.ceil(mVideoView.getCurrentPosition() * 100.0 / (mVideoView.getDuration()));
                mMenuController.reportExit(positionPercent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioFocusUtils.requestAudioFocus(audioFocusListener);
        // A video the user paused stays paused; otherwise playback resumes, still subject to the
        // adBlocking gate.
        if (mVideoView != null && mMenuController != null && !mMenuController.isPaused()) {
            resumePlayback();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.resumeAd();
        }
        if (mPlayEndAdView != null) {
            mPlayEndAdView.resumeAd();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != mMenuController) {
            mMenuController.resume();
        }
    }

    private void resumePlayback() {
        // This gate keeps a pending front ad in front of the video. onResume, startWithAds,
        // restartPlayback and removeProjectionSearchFragment all come through here and do nothing
        // until endAdAndResume clears adBlocking.
        if (adBlocking || mVideoView == null) return;
        if (mMenuController != null) {
            mMenuController.setIsPlaying(true);
            mMenuController.play();
        }
        // The pause ad is hidden whenever playback starts.
        if (pauseAdView != null) {
            pauseAdView.setPaused(true);
            pauseAdView.hideAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the audio focus requested in onResume, using the same listener instance.
        AudioFocusUtils.abandonAudioFocus(audioFocusListener);
    }

    @Override
    protected void onDestroy() {
        // Ad views and the casting fragment are destroyed before super.onDestroy, while the menu
        // is destroyed after it and nulled for late callbacks.
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.destroy2();
        }
        if (mPlayEndAdView != null) {
            mPlayEndAdView.destroy2();
        }
        if (projectionSearchFragment != null) {
            projectionSearchFragment.destroy();
            projectionSearchFragment = null;
        }
        super.onDestroy();
        if (mMenuController != null) {
            mMenuController.destroy();
            mMenuController = null;
        }
        // Still set when onPause ran without finishing, so the player is released here in that
        // case.
        if (mVideoView != null) {
            mVideoView.release(true);
        }
    }

    /**
     * One instance is kept in a field because requesting and abandoning focus must use the same
     * listener.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the casting search page is visible and interception is on, the key goes to the
        // registered back listener and false is returned.
        if (projectionSearchFragment != null && isInterception && projectionSearchFragment.isVisible()) {
            if (backListener != null) {
                backListener.onBackPressed();
                //交由投屏页面处理返回
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindProjectionListeners() {
        // With no cast URL yet, the first click fetches one (network required) and opens the
        // search page on success; once a URL is known, clicks open the page directly.
        mIvProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_PROJECTION_BTN_CLICK_OFFLINE");
                if (TextUtils.isEmpty(projectionDeviceUrl)) {
                    if (NetWorkHelper.isNetworkAvailable(currentActivity)) {
                        fetchProjectionUrl();
                    } else {
                        ToastUtil.getInstance().showToast5("\u8bf7\u8fde\u63a5\u7f51\u7edc\u540e\u518d\u6295\u5c4f");
                    }
                } else {
                    showProjectionSearch();
                }
            }
        });

        mTvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProjectionSearch();
            }
        });

        mTvProjectionExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitProjection();
            }
        });
        // The screen-size button in the cast control panel is hidden on this page.
        mRlProjectionControlPanel.findViewById(com.ixdatia.fitness.R.id.iv_playScreenSizeBtn).setVisibility(View.INVISIBLE);
    }

    private void fetchProjectionUrl() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getNewPlayUrlList(videoVid), new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        onPlayUrlLoaded((DefinitionModel) result, responseInfo);
                    }

                    public void onPlayUrlLoaded(DefinitionModel result, ResponseInfo responseInfo) throws Exception {
                        // Only the first sd entry is used; an empty or null list does nothing and
                        // shows no message.
                        if (result != null && result.sd != null && result.sd.size() > 0) {
                            String url = result.sd.get(0).url;
                            // A URL that does not look like http is treated as encrypted and
                            // decrypted with the default key.
                            if (!TextFormatUtils.isHttpUrl(url)) {
                                url = AesCrypto.decryptDefault(url);
                            }
                            projectionDeviceUrl = url;
                            //显示投屏界面
                            showProjectionSearch();
                        }
                    }

                    @Override
                    public void onFailure(String error, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToast5("\u52a0\u8f7d\u89c6\u9891\u4fe1\u606f\u5931\u8d25");
                    }
                });
    }

    /***
     * 显示投屏设备搜索界面
     */
    private void showProjectionSearch() {
        // No-op once the player has been released in onPause.
        if (mVideoView == null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (projectionSearchFragment == null) {
            //初始化搜索页面
            String url = projectionDeviceUrl;
            lastProjectionUrl = url;
            // The fragment is created with the current URL and the local video's duration.
            projectionSearchFragment = ChooseDeviceFragment.newInstance(url, mVideoView.getDuration(), "1");
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved.
            transaction.replace(R.id.rl_projection_search, projectionSearchFragment).commitAllowingStateLoss();
        } else {
            //如果链接更换，则重启投屏
            if (!TextUtils.equals(projectionDeviceUrl, lastProjectionUrl)) {
                String url = projectionDeviceUrl;
                lastProjectionUrl = url;
                // When the fragment already exists, projection restarts only if the URL differs
                // from the last one sent.
                projectionSearchFragment.startProjection(url, mVideoView.getDuration());
            }
            //显示搜索页面
            transaction.show(projectionSearchFragment).commitAllowingStateLoss();
        }
        //绑定控制面板和相关监听
        projectionSearchFragment.initPlayerViews(mRlProjectionControlPanel);
        projectionSearchFragment.setProjectionListener(this);
        //关闭本地播放
        mVideoView.pause();
        if (pauseAdView != null) {
            pauseAdView.setPaused(false);
            pauseAdView.hideAd();
        }
    }

    /***
     * 移除搜索投屏设备Fragment
     */
    @Override
    public void removeProjectionSearchFragment() {
        if (projectionSearchFragment != null) {
            // The fragment is removed, destroyed and nulled, so the next showProjectionSearch
            // builds a new one.
            getSupportFragmentManager().beginTransaction().remove(projectionSearchFragment).commitAllowingStateLoss();
            projectionSearchFragment.destroy();
            projectionSearchFragment = null;
        }
        // Local playback resumes unless a front ad is still blocking.
        resumePlayback();
        mRlProjectionControlPanel.setVisibility(View.GONE);
        mIvProjection.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackListener(ProjectionListener listener) {
        backListener = listener;
    }

    public void exitProjection() {
        // Remote playback is stopped before the fragment is torn down.
        if (projectionSearchFragment != null) {
            projectionSearchFragment.stopPlayback();
        }
        removeProjectionSearchFragment();
    }

    @Override
    public void updateIntercepterState(boolean isInterception) {
        // Read by onKeyDown to decide whether keys go to the casting page.
        this.isInterception = isInterception;
    }

    @Override
    public void changeOritation() {
    }

    /***
     * 隐藏搜索投屏设备Fragment
     */
    @Override
    public void hideProjectionSearchFragment() {
        try {
            if (projectionSearchFragment != null) {
                // Hides the search page without destroying it and shows the connected device name
                // in the control panel.
                getSupportFragmentManager().beginTransaction().hide(projectionSearchFragment).commitAllowingStateLoss();
                mTvDeviceName.setText(projectionSearchFragment.getConnectedDeviceName());
            }
            // The panel replaces the cast button, and the local view and menu info are kept paused
            // or hidden.
            mRlProjectionControlPanel.setVisibility(View.VISIBLE);
            mIvProjection.setVisibility(View.GONE);
            mVideoView.pause();
            if (mMenuController != null) {
                mMenuController.hideInfoNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTeachInfo() {
        ApiRequestHelper.getInstance()
                .requestWithCallback((DisposableManager) null,
                        ApiRequestHelper.getBasicService2().getTeachInfo(videoVid, "", 0),
                        new SimpleResponseCallback() {
                            @Override
                            public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                                onTeachInfo((TeachInfoModel) result, responseInfo);
                            }

                            public void onTeachInfo(TeachInfoModel model, ResponseInfo responseInfo) throws Exception {
                                // All three must be present; otherwise the menu never receives the
                                // speed model.
                                if (model != null && playSpeedModel != null && mMenuController != null) {
                                    playSpeedModel.vuid = model.userid;
                                    playSpeedModel.videotype = model.video_type;
                                    mMenuController.setPlaySeepdModle(playSpeedModel);
                                }
                            }

                            @Override
                            public void onFailure(String error, int errorCode) throws Exception {
                                AppLogger.info(tag, "getVideoInfoById fail");
                            }
                        });
    }

    private void setupFrontAd() {
        // The switch button is hidden in the front ad view.
        mPlayFrontAdView.findViewById(com.ixdatia.fitness.R.id.iv_change).setVisibility(View.GONE);
        mPlayFrontAdView.setViewListener(new AdVideoPlayEndView.ViewListener() {

            @Override
            public void onMuteChanged(boolean mute) {

            }

            @Override
            public void onWifiConfirmed() {

            }

            @Override
            public void onAdShown() {
                // Each shown front ad adds one to a stored counter.
                int count = AppPrefs.getPatchAdMaxCount(IJKLocalVideoPlayerActivity.this, 1);
                AppPrefs.setPatchAdMaxCount(IJKLocalVideoPlayerActivity.this, count + 1, 1);
            }

            @Override
            public void onAdFinished() {
                // Finishing or failing clears the ad gate and starts the video.
                endAdAndResume();
            }

            @Override
            public void onAdError(String error) {
                AppLogger.info(tag, "onFrontAdViewError error: " + error);
                endAdAndResume();
            }
        });
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getPlayFrontAd(videoVid, 0, 1), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                onFrontAdLoaded((AdFrontPatchGroup) result, responseInfo);
            }

            public void onFrontAdLoaded(AdFrontPatchGroup adGroup, ResponseInfo responseInfo) throws Exception {
                AppLogger.info(tag, "download page front ad success ");
                // Ads present and the view still waiting are configured and passed to showFrontAd;
                // with the view gone but still pending, the gate is simply cleared; with no ads,
                // the normal finishing path runs.
                if (adGroup != null && adGroup.getAds() != null && adGroup.getAds().size() > 0) {
                    if (mPlayFrontAdView != null && frontAdPending) {
                        // 加载广告
                        if (frontAdStyle == 2) {
                            mPlayFrontAdView.setAdInfo(adGroup);
                        } else {
                            VideoModel model = adGroup.getAds().get(0);
                            mPlayFrontAdView.setAdInfo(model.getAd());
                        }
                        mPlayFrontAdView.setAdConfig(new AdVideoPlayEndView.AdConfig2().setMode(frontAdStyle));
                        // Close delay and load timeout come from the group's own fields.
                        mPlayFrontAdView.setCanCloseTime(adGroup.getShow_time());
                        mPlayFrontAdView.setTimeout(adGroup.getAdvert_load_timeout());
                        mPlayFrontAdView.setFrontPatch(true);
                        mPlayFrontAdView.backupThirdParams();
                        // The group's strategy is saved on the controller before showFrontAd asks
                        // it whether to show.
                        frontAdManager.saveGroupStrategy(adGroup);
                        showFrontAd();
                    } else if (frontAdPending) {
                        endAdAndResume();
                    }
                } else {
                    onFrontAdFinished();
                }
            }

            @Override
            public void onFailure(String error, int errorCode) throws Exception {
                AppLogger.info(tag, "download page getPlayendAdInfo onFailure errorCode = " + errorCode + " errorMsg= " + error);
                // A failed request ends the pending front ad so the video can start.
                onFrontAdFinished();
            }
        });
    }

    private void setupEndAd() {
        // The end ad view hides the same switch button.
        mPlayEndAdView.findViewById(com.ixdatia.fitness.R.id.iv_change).setVisibility(View.GONE);
        mPlayEndAdView.setViewListener(new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean mute) {

            }

            @Override
            public void onAdShown() {
                // While the end ad is shown the menu is marked as not playing.
                if (mMenuController != null)
                    mMenuController.setIsPlaying(false);
            }

            @Override
            public void onWifiConfirmed() {

            }

            @Override
            public void onAdFinished() {
                // Finishing or failing restarts the video from 0.
                restartPlayback();
            }

            @Override
            public void onAdError(String error) {
                AppLogger.info(tag, "onViewError error: " + error);
                restartPlayback();
            }
        });
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getPlayAfterAd(videoVid, 0, 1), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                onEndAdLoaded((AdFrontPatchGroup) result, responseInfo);
            }

            public void onEndAdLoaded(AdFrontPatchGroup adGroup, ResponseInfo responseInfo) throws Exception {
                AppLogger.info(tag, "download page getVideoPlayendAd success");
                // Only a group with at least one ad is stored; otherwise playEndAdGroup keeps its
                // previous value.
                if (adGroup != null && adGroup.getAds() != null && adGroup.getAds().size() > 0) {
                    mPlayEndAdView.setAdConfig(new AdVideoPlayEndView.AdConfig2().setMode(2));
                    mPlayEndAdView.setTimeout(adGroup.getAdvert_load_timeout());
                    mPlayEndAdView.backupThirdParams();
                    playEndAdGroup = adGroup;
                    AppLogger.info(tag, "download page ad end patch success set adInfo");
                }
            }

            @Override
            public void onFailure(String error, int errorCode) throws Exception {
                AppLogger.info(tag, "download page ad end patch onFailure errorCode = " + errorCode + " errorMsg= " + error);
            }
        });
    }

    private void showFrontAd() {
        // If the controller declines, the ad is skipped as if it had finished.
        if (!frontAdManager.shouldShowPatch()) {
            // 前贴播放数量控制
            onFrontAdFinished();
            return;
        }
        // Report type "41" is used here and "42" for the end ad.
        mPlayFrontAdView.setLogReportType("41");
        mPlayFrontAdView.setAdAspectRatio(!isPortraitVideo);
        mPlayFrontAdView.setAdShown(true);
    }

    private void onFrontAdFinished() {
        // The guard makes repeated calls harmless: only the first one clears the pending flag and
        // resumes.
        if (!frontAdPending) return;
        frontAdPending = false;
        endAdAndResume();
    }
    /**
     * Clears the gate before resumePlayback, which would otherwise return without playing.
     */
    private void endAdAndResume() {
        adBlocking = false;
        if (mMenuController != null)
            mMenuController.setIsPlaying(true);
        resumePlayback();
    }

    private void setupSystemUiListener() {
        IJKLocalVideoPlayerActivity activity = IJKLocalVideoPlayerActivity.this;
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener((flags) -> activity.onSystemUiVisibilityChanged(flags));
    }

    private void onSystemUiVisibilityChanged(int flags) {
        // Any change away from the captured flags, for example system bars brought back by a
        // swipe, hides the system UI again.
        if (flags != systemUiVisibility) {
            ScreenUtils.hideSystemUi(currentActivity);
        }
    }

    private void initPauseAd() {
        // Placeholder "43" and label "170" are passed to the wrapper as they are.
        AdViewConfig config = new AdViewConfig();
        config.setPlaceholder("43");
        config.setLabel("170");
        pauseAdView = new AdVideoPauseWrapper(this, mPauseAdContainer, config);
        // The layout is updated after 200 ms; in portrait it passes the video view's height at
        // that moment, otherwise 0.
        mPauseAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseAdView.updateLayout(true, isPortraitVideo ? mVideoView.getHeight() : 0);
            }
        }, 200L);
    }

    /**
     * Error consumer for loadVideoInfo; supplying one keeps RxJava from routing the error to its
     * default handler.
     */
    private static void ignoreError(Throwable t) throws Exception {

    }
}
