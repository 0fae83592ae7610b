/*
 * Runs a play screen for one video. It takes the video model from the launch intent, or loads it
 * by id in FetchVideoTask, then requests front and end patch ads and resolves a play-URL list (hd
 * or sd), handing one URL at a time to playerCore. State and event codes from the SinglePlayer
 * streams drive the screen through handlePrepared, onBufferingChanged, onPlaybackComplete, onError
 * and onVideoSizeChanged. A 500 ms interval started in onResume counts timeout ticks in
 * checkPlayTimeout until the player is prepared, then wakes ActivityWeakHandler to move the
 * progress bars and switch URLs; every second tick also adds one played second. Stalls and errors
 * advance currentUrlIndex through PlayUrlHandler, and when the list runs out PlayErrorHandler
 * shows an error dialog. Shared counters (mPlayTime, mBufferTicks, fullScreenSeconds, mSeekTicks)
 * feed the play, duration, full-screen and download reports, which are sent on completion, in
 * onPause and on user actions.
 */
package com.bokecc.dance.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.localPlayer.SectionPSource;
import com.bokecc.dance.activity.localPlayer.SectionPlayController;
import com.bokecc.dance.activity.localPlayer.VideoGestureController;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.media.tinyvideo.player.CodedResult;
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer;
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.sdk.DisplayUtils;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.projection.ProjectionCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoSectionModel;
import com.ixdatia.liblog.video.ExposureData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AudioFocusUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager2.AdPatchController;
import com.bokecc.dance.ads.view.AdImageWrapper;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.NetworkChangedReceiver;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.models.event.EventDancePlayFinish;
import com.bokecc.dance.models.event.EventExerciseShare;
import com.bokecc.dance.models.event.EventLunchDancePlay;
import com.bokecc.dance.models.event.EventPlayCollectChange;
import com.bokecc.dance.models.event.EventProjectState;
import com.bokecc.dance.models.event.EventPublishStudyCover;
import com.bokecc.dance.player.endcard.PlayEndPortraitController;
import com.bokecc.dance.player.playend.RepeatListener;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.player.playend.fullscreen.PlayEndLandController;
import com.bokecc.dance.player.practice.PracticeFragment;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.serverlog.VideoHitReporter;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.dance.views.favorite.FavGuideHelper;
import com.bokecc.dance.views.favorite.FavSuccessDialog;
import com.bokecc.dance.views.favorite.FavoriteVideoIds;
import com.bokecc.log.ActionLogger;
import com.bokecc.projection.callback.ProjectionListener;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.bugly.crashreport.CrashReport;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Play screen for one video. It drives the SinglePlayer instance and runs the buffering and
 * timeout checks, the play-time counters, section and AB loop playback, and the end-of-play ads.
 * <p>
 * Play screen that shows the video, its ads and comments, and reports play, buffer and download
 * events. Play ids and progress counters are kept across stop and restart so the reports of one
 * viewing share a play id.
 * <p>
 * Play screen for one video. It owns the player core, the full-screen and definition controls, the
 * front and end ad views, and projection to another device.
 * <p>
 * 播放页面
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {
    /**
     * 当前视频
     */
    /* ----------------播放数据信息---------------- */
    private TDVideoModel currentVideo;    //当前播放的视频
    /**
     * True from handlePrepared until the player is reset or completes while still reporting
     * playing. While false, pause, resume, mirror, slow mode and gesture seek are ignored, and
     * checkPlayTimeout counts stall ticks; while true, each tick wakes adHandler instead.
     */
    private boolean canSeek = false;

    /**
     * Receives one empty message per 500 ms tick once the player is prepared. It moves the
     * progress bars, switches CDN while buffering, shows the timed insert-ad button and jumps over
     * the tail.
     */
    private ActivityWeakHandler adHandler = new ActivityWeakHandler(this);

    ///////////////////////////////////////////////////////////////////////////
    // ActionLog
    ///////////////////////////////////////////////////////////////////////////
    private long adStartTime = 0;
    /**
     * Wall-clock ms when the current buffering stall began; 0 means no stall is pending a "resume"
     * report, and reportBufferEvent("resume") puts it back to 0.
     */
    private long lastBufferTime = 0;
    /**
     * Wall-clock ms when that stall ended; with lastBufferTime it gives the buffertime sent with
     * the "resume" report.
     */
    private long mBufferEnd = 0;
    // 视频缓存的加载时间阀值 超过此阀值，进行CDN的切换
    private int bufferThreshold = 0;// 缓存加载已超过此时间
    // 视频缓存的加载标识
    private int bufferCounter = 0; // 缓冲计数器
    /**
     * Set in onError once no URL is left to try; while true, checkPlayTimeout stops counting
     * timeout ticks so no further URL switch is scheduled.
     */
    private boolean isAutoPlay = false;


      ///////////////////////////////////////////////////////////////////////////
    // 播放相关
    ///////////////////////////////////////////////////////////////////////////
    private boolean isAutoPlayNext = false;
    /**
     * Search context from the "searchlog" extra; when present its keyword, type and trace id are
     * added to the play, like, favourite and download reports.
     */
    private SearchLog searchLog = null;
    private ImageView playButton;  //暂停按钮
    private ImageView coverImage;
    private TextView mTvCurrentTime; //播放进度的时间
    private boolean isRecordPending = false;
    /**
     * Despite its name this TextView shows the total duration; handlePrepared and
     * onVideoSizeChanged write the formatted duration into it.
     */
    private TextView controlPanelLayout;
    /**
     * Main seek bar inside the control panel; disabled in initViews until the player is prepared,
     * then driven by adHandler and read back in mSeekBarListener.
     */
    private SeekBar progressSeekBar;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;//视频播放view
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;



    //视频url地址
    ///////////////////////////////////////////////////////////////////////////
    // 播放地址
    ///////////////////////////////////////////////////////////////////////////
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    /**
     * Index into playUrls of the URL now playing. It is reset to 0 whenever a new list is
     * installed (applyDefinition, switchDefinition) and advanced only by PlayUrlHandler message 2.
     */
    private int currentUrlIndex = 0; // url索引
    /**
     * True only when the definition data has both a non-empty hd list and a non-empty sd list; the
     * definition buttons do nothing otherwise.
     */
    private boolean hasMultipleDefinitions;// 播放清晰度状态
    // 是否正在缓存
    private boolean isBuffering;//是否正在缓冲

    ///////////////////////////////////////////////////////////////////////////
    // ElkLog
    ///////////////////////////////////////////////////////////////////////////
    private ExposureData logInfo;
    private boolean isFromAd = false;
    /**
     * End-of-play layer (share, replay). While it is visible the timeout checks stop counting, and
     * startPlayback hides it again.
     */
    private FrameLayout controlLayout;
    private boolean isReceiverRegistered = false;
    private ImageView iconView;//暂停、播放按钮
    private AppBarLayout appBarLayout;
    private AppBarLayout.Behavior appBarBehavior;
    private View contentPaddingView;
    private View adButtonContainer;
    /**
     * Comment and related-video list under the player; created once in initRelatedList, and it
     * also supplies the related videos the end page shows.
     */
    private CommentListController playerController;
    /**
     * Gesture controller built only when ABParamManager.isDownloadPlayOptimize() is on; it stays
     * null otherwise, and the container touch listener uses it only in full screen.
     */
    private VideoGestureController localProgressController;
    private FrameLayout videoContainer;
    private View headerView;
    /**
     * Read from AppPrefs at start; nothing else in this class reads it.
     */
    public int playShareTime;
    /**
     * From the "practice_flag" extra; updateTeachTabs selects this tab index while the tabs are
     * still on the first tab.
     */
    private Integer fitnessStatus = 0;
    ///////////////////////////////////////////////////////////////////////////
    // Bind View
    ///////////////////////////////////////////////////////////////////////////
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;    //广告view
    /**
     * Not assigned anywhere in this class; the front ad is handed straight to mPlayFrontAdView in
     * requestFrontAndEndAds.
     */
    private AdFrontPatchGroup frontPatchAd;
    /**
     * Pause-ad wrapper created in initPauseAd; setupAds returns before creating it when ads are
     * cleared, so every use checks for null.
     */
    private AdVideoPauseWrapper adController;
    /**
     * Id used for ad requests, the section player and reports. It starts as "0" and is replaced by
     * the model's vid, then by the "id" extra, then by a scheme vid.
     */
    private String videoId = "0";
    private String mSourceTag = "";
    /**
     * Play id shared by every report of one viewing: a millisecond timestamp set at start, cleared
     * in onDestroy, and regenerated in onRestart only when empty.
     */
    private String mPlayId = "";
    /**
     * Reported as "source"; filled from the "source" extra, then overwritten for notification and
     * view-intent scheme launches.
     */
    private String entrySource = "";
    /**
     * Reported as client_module; scheme launches can replace it based on f_module.
     */
    private String clientModule = "";
    /**
     * Holds the "source_page" extra (or the scheme "page" parameter) and is passed to
     * reportPlayHits as the page, whatever its name suggests.
     */
    private String mCoverUrl = "";
    /**
     * Holds the "source_position" extra (or the scheme "position" parameter) and is reported as
     * the position.
     */
    private String cover = "";
    private String albumId = "";
    /**
     * f_module of the entry point; goes into logInfo, the end-page controllers and the full-screen
     * reports.
     */
    private String fromPage = "";
    /**
     * The "refresh" extra, written into logInfo and the hit event.
     */
    private String currentKey = "";
    /**
     * Set in onPlaybackComplete when playback stopped within 3 s of the end. While true, onResume
     * keeps the player paused and startPlayback replays from the head.
     */
    private boolean isNearEnd;
    /**
     * Holds the shorter screen side in pixels, computed in setupVideoLayout, despite its name.
     */
    private int mSpeedIndex;
    /**
     * A 16:9 player height from mSpeedIndex: a 1080 px short side gives (int)(1080 * 9 / 16) =
     * 607. exitFullScreen restores the container to it for landscape videos.
     */
    private int mQualityIndex;
    /**
     * Set once the portrait layout has been applied, so adjustVideoLayout and onVideoSizeChanged
     * do not enlarge the header again.
     */
    private boolean isTallVideo;
    /**
     * Set once a positive video size is known; the rotate button does nothing before then.
     */
    private boolean hasVideoSize;
    /**
     * True once adjustVideoLayout finds height greater than width. It picks portrait rather than
     * landscape full screen, hides the exercise tabs and changes how the pause ad is laid out.
     */
    private boolean isPortraitVideo = false;
    private boolean isFromNotification;
    /**
     * From the scheme parameter jmp_comment == "1"; passed to CommentListController when the list
     * is created.
     */
    private boolean isAdShield = false;
    /**
     * Section player built in initSectionPlayer; it also owns the AB-loop flag that
     * onPlaybackComplete, adjustSeek and exitFullScreen check.
     */
    private SectionPlayController localPlayer;

    // 1 means gestures are ignored
    private int endAdMode;
    /**
     * Read only in adjustVideoLayout, where false collapses the app bar and skips resizing the
     * container.
     */
    private boolean mIsFirstPlay = true;
    /**
     * Timing helper: "duration" and "to_prepare_duration" start at the intent's launch_time; the
     * first closes on player state 2, the second when a URL is handed to the player.
     */
    private AppLogData analytics = new AppLogData();

    /**
     * 播放器
     */
    /**
     * Media Player
     */
    ///////////////////////////////////////////////////////////////////////////
    // playerCore
    ///////////////////////////////////////////////////////////////////////////
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    /*【A-B设置】*/
    @BindView(com.ixdatia.fitness.R.id.player_overlay_seekbarAB)
    RangeSeekBar mSeekbarAB;
    /**
     * From the "maxView" extra; not read elsewhere in this class.
     */
    private boolean isMaxView = true;
    /**
     * True while the screen is in full screen: set by enterFullScreen, cleared by exitFullScreen.
     * It splits played seconds between fullScreenSeconds and mSeekTicks and picks the report type
     * in several events.
     */
    private boolean controlsShown;
    /**
     * Loaded in initFadeAnimations; onAnimationEnd compares the finished animation against these
     * exact instances.
     */
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private boolean mHasSchemeVid = false;
    /**
     * Message 4 hides the overlay text and message 5 hides the controls; most code schedules 5
     * with a 5000 ms delay to auto-hide them.
     */
    private final Handler uiHandler = new PlayHandler(this);

    /**
     * Runs the BufferCheckRunnable loop; several places call removeCallbacksAndMessages(null),
     * which drops every pending callback on it, not only the current check.
     */
    Handler mainHandler = new Handler();

    //缓冲中每秒检查一次，超过 30 分钟则上报
    private class BufferCheckRunnable implements Runnable {
        /**
         * Holds no state; it reads lastBufferTime and isBuffering from the activity each time it
         * runs.
         */
        public BufferCheckRunnable() {
        }

        /**
         * Rechecks the stall once per second: it stops when buffering has ended and reports once
         * when the stall passes 30 minutes; reportBufferEvent then clears mainHandler, so there is
         * no further check.
         */
        @Override
        public void run() {
            // Buffering ended since the last post, so the loop ends by clearing every callback on
            // mainHandler.
            if (!isBuffering) {
                mainHandler.removeCallbacksAndMessages(null);
            } else {
                // 缓冲超过30分钟时上报
                if ((System.currentTimeMillis() - lastBufferTime) > 1000 * 60 * 30) {
                    reportBufferEvent("buffer");
                } else {
                    // Reposts through the field rather than this, so when onBufferingChanged has
                    // installed a newer instance the loop continues with that one.
                    mainHandler.postDelayed(bufferCheckTask, 1000);
                }
            }
        }
    }

    /**
     * Replaced by a fresh instance at each buffering start that was not caused by a seek.
     */
    private BufferCheckRunnable bufferCheckTask;

    /**
     * Starts a viewing from the launch intent: it resets timing and the play id, reads the extras,
     * overrides the video id from "id", starts the ad requests and any model fetch, and builds the
     * exposure data. It then loads the cover, parses a scheme URI, creates the comment list and
     * starts playback when a model was passed. It runs last in onCreate because it touches views
     * and controllers built before it.
     */
    private void initPlayFromIntent(Intent intent) {
        // -1 when the extra is absent; analytics.markStart receives it as given.
        long mLaunchTime = intent.getLongExtra("launch_time", -1);
        analytics.reset();
        analytics.markStart("duration", mLaunchTime);
        analytics.markStart("to_prepare_duration", mLaunchTime);
        StatUtils.countEvent(getApplicationContext(), "EVENT_DANCEPLAY_NUM_FOUR_FIVE");
        matchNotchScreen();
        // A new play id per launch; onRestart keeps it, so reports after a stop and restart share
        // it.
        mPlayId = System.currentTimeMillis() + "";
        // Reference point for mBufferTime: handlePrepared reports prepare time minus this value.
        // showFrontPatchOrPlay moves it to when the front ad starts.
        adStartTime = System.currentTimeMillis();
        // 1 makes adjustVolume, adjustBrightness and adjustSeek return at once, so swipe gestures
        // on the player do nothing while it holds.
        endAdMode = 1;
        // Stall limit from prefs, counted in ticks of 500 ms: a URL switch fires once
        // bufferCounter exceeds 2 * threshold. For a threshold of 10, the switch comes on the 22nd
        // stalled tick, about 11 s in.
        bufferThreshold = AppPrefs.getPlayTimeoutTime(getApplicationContext());
        // Read into the public field for other classes; this class does not use it.
        playShareTime = AppPrefs.getPlayShareTime(this.getApplicationContext());
        readIntentExtras();
        // currentVideo is read from the intent in readIntentExtras, so that call must stay before this
        // block.
        if (currentVideo != null) {
            videoId = currentVideo.getVid();
            mSourceTag = currentVideo.child_category;
            albumId = currentVideo.getOid();
        }
        // A vid passed as "id" (for example from a push) wins over the model's vid.
        String vid = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(vid)) {
            AppLogger.debug("推送进来没有传vid");
        }
        if (!TextUtils.isEmpty(vid)) {
            videoId = vid;
        }

        // Uses videoId as settled above, so the ads match the video that will play.
        requestFrontAndEndAds(videoId);
        // This runs after readIntentExtras, so a notification launch overwrites the source fields read from
        // the intent.
        applyNotificationSource(vid);
        // Builds logInfo after the notification overrides, so it carries the final fromPage and
        // clientModule.
        buildExposureData();
        // With an "id" extra and a network, the model is fetched by FetchVideoTask, which then
        // repeats the set-up steps for the loaded model.
        startPlayIfOnline(vid);
        if (currentVideo != null) {
            // Only when a model came in the intent; a fetched model gets its cover in
            // FetchVideoTask.onVideoLoaded.
            loadCover();
        }
        mHasSchemeVid = false;
        // May replace videoId, fromPage, albumId and the sources from a scheme URI, and start a
        // model fetch of its own.
        parseSchemeIntent();
        if (!mHasSchemeVid) {
            // mHasSchemeVid is cleared just above and parseSchemeIntent does not set it, so this
            // call runs on every launch.
            initRelatedList();
        }

        // Must run before any controls are shown, since touchControlBar starts these animations.
        initFadeAnimations();
        if (currentVideo != null) {
            // Playback starts only for a model passed in the intent; otherwise it starts when
            // FetchVideoTask delivers the model.
            checkNetWorkAndStartPlay();
        }
        // Clears any end ad left from an earlier viewing and hides it with the insert-ad button.
        mPlayEndAdView.reset();
        mPlayEndAdView.setVisibility(View.GONE);
        adButtonContainer.setVisibility(View.GONE);
        playerCore.reset();
        // The section player is created last, after videoId is final.
        initSectionPlayer();
    }

    /**
     * Builds the section and AB-loop player on the control panel and connects its callbacks to the
     * seek bar, the duration label and play/pause.
     */
    private void initSectionPlayer() {
        localPlayer = new SectionPlayController(currentActivity, SectionPSource.DancePlayer, contentPaddingView);
        localPlayer.setVid(videoId);
        localPlayer.setRecyclerVisibility(View.GONE);
        localPlayer.setCallback(new SectionPlayController.SectionCallback() {
            @Override
            public void onSectionsUpdated() {
                // The section list is only shown in full screen; with sections present the
                // duration label is placed left of the section button.
                if (controlsShown) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlPanelLayout.getLayoutParams();
                    params.rightMargin = ScreenUtils2.dpToPx(5.0F);
                    localPlayer.setRecyclerVisibility(View.VISIBLE);
                    if (localPlayer.hasSections()) {
                        params.addRule(RelativeLayout.LEFT_OF, com.ixdatia.fitness.R.id.tv_section);
                    }
                }
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                // Seeking is allowed again once the section player changes state.
                progressSeekBar.setEnabled(true);

                // 从片段起点开始播放
                VideoSectionModel section = localPlayer.getCurrentSection();
                // Only when not playing, the player jumps to the section start. start_time is
                // parsed as an int and passed as given to seekTo and formatDuration; a value that
                // does not parse leaves the position unchanged.
                if (section != null && !TextUtils.isEmpty(section.getStart_time()) && !playing) {
                    try {
                        int seekPos = Integer.parseInt(section.getStart_time());
                        playerCore.seekTo(seekPos);
                        mTvCurrentTime.setText(DurationFormatter.formatDuration(seekPos));
                    } catch (Exception ignored) {
                    }
                }
                // 更新进度显示
                localPlayer.updateProgress();
                // Only shows the controls (see playFromStart), it does not restart playback.
                playFromStart();
            }
        });
        // When the section player resets its seek, the current play state is flipped through
        // togglePlayPause.
        localPlayer.setOnSeekReset(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                togglePlayPause();
                return null;
            }
        });
    }

    /**
     * Copies the launch extras into fields whose names do not match their keys. For example,
     * "old_activity" goes to mLastSpeed, "source_page" to mCoverUrl, "source_position" to cover
     * and "refresh" to currentKey. Missing string extras leave the fields null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        currentVideo = (TDVideoModel) intent.getSerializableExtra("videoinfo");
        searchLog = (SearchLog) intent.getSerializableExtra("searchlog");
        // Reported later as old_activity in the play and download reports.
        mLastSpeed = getIntent().getStringExtra("old_activity");
        entrySource = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("clientmoudle");
        mCoverUrl = getIntent().getStringExtra("source_page");
        cover = getIntent().getStringExtra("source_position");
        fromPage = getIntent().getStringExtra("f_module");
        currentKey = getIntent().getStringExtra("refresh");
        // Read from "islike"; nothing else in this class reads it.
        isRecordPending = getIntent().getBooleanExtra("islike", false);
        fitnessStatus = getIntent().getIntExtra("practice_flag", 0);
        isMaxView = getIntent().getBooleanExtra("maxView", false);
    }

    /**
     * Builds the exposure context sent with every report: fixed c_module "M033", c_page "P001" and
     * position "1", plus f_module, refresh and client module from the current fields. Calling it
     * again replaces logInfo.
     */
    private void buildExposureData() {
        logInfo = new ExposureData.ExposureDataBuilder()
                .setCModule("M033")
                .setCPage("P001")
                .setFModule(fromPage)
                .setPosition("1")
                .setRefresh(currentKey)
                .setClientModule(clientModule)
                .build();

        // Copies the search keyword into the model, so later users of the model see it.
        if (searchLog != null && currentVideo != null) {
            currentVideo.keySearch = searchLog.getKeyword();
        }
    }

    /**
     * A launch from a notification overrides the four source fields with fixed values; the vid
     * argument is not read.
     */
    private void applyNotificationSource(String vid) {
        isFromNotification = getIntent().getBooleanExtra("notification", false);
        if (isFromNotification) {
            entrySource = "推送";
            clientModule = "播放页";
            mLastSpeed = "推送页";
            fromPage = "M020";
        }
    }

    /**
     * Needs both a vid and a network; without either no fetch is started here.
     */
    private void startPlayIfOnline(String vid) {
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            startUploadTask(vid, null);
        }
    }

    /**
     * Both fade animations report to this activity, whose onAnimationEnd finishes hiding or
     * showing the controls.
     */
    private void initFadeAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, com.bokecc.dance.R.anim.slow_fade_in);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, com.bokecc.dance.R.anim.slow_fade_out);
        fadeOutAnimation.setAnimationListener(this);
    }

    /**
     * Completes what the fades start: after a fade-out the control panel is gone and the ad button
     * margin shrinks; after a fade-in the panel stays visible with the larger margin.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Animations are matched by identity, so these fields must be the instances loaded in
        // initFadeAnimations.
        if (animation == fadeOutAnimation) {
            // The 10 dp bottom margin is used while the control bar is hidden.
            setAdMargin(false);
            // Also collapses the definition picker, so it does not stay open over the hidden
            // controls.
            hideDefinitionButton();
            contentPaddingView.setVisibility(View.GONE);
        } else if (animation == fadeInAnimation) {
            setAdMargin(true);
            contentPaddingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ticks every 500 ms starting at once, delivered on the main thread; onBackpressureLatest
     * drops missed ticks instead of queueing them. Each onResume adds a new subscription bound to
     * this activity through AutoDisposeUtils.
     */
    private void startProgressPolling() {
        Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(tick -> onProgressTick(tick));
    }

    /**
     * Every tick runs the timeout check; every even tick (0, 2, 4, …) adds a played second, so
     * countPlayTime runs once per second.
     */
    private void onProgressTick(Long tick) throws Exception {
        checkPlayTimeout();
        if (tick % 2 == 0) {
            countPlayTime();
        }
    }

    /**
     * 判断播放器是否要加载
     */
    private void checkPlayTimeout() {
        // Before the player is prepared each tick counts toward a URL switch; after that the tick
        // is passed to adHandler, which moves the progress and handles stalls during playback.
        if (!canSeek) {
            Log.i("DancePlayActivity",
                    "handleMessage: before timeoutTime " + bufferCounter + "   !isError = " + !isAutoPlay +
                            "   isGetUrls = " + isAutoPlayNext + "   mPlayingid = " + currentUrlIndex + "  mCurrentDefinitionUrls = " + playUrls.toString());
            // 还有备用播放地址时累计超时计数
            if (!isAutoPlay && isAutoPlayNext && playUrls.size() > 0 && currentUrlIndex < playUrls.size() - 1) {

                // 显示后贴时视频一直播放bug
                if (mPlayEndAdView.getVisibility() == View.VISIBLE) {
                    // The end ad is showing but the video kept playing, so it is paused; no
                    // timeout is counted while the end ad is up.
                    if (playerCore.isPlaying()) {
                        AppLogger.debug("显示后贴时视频还在播放");
                        pauseplay();
                    }
                    return;
                }


                // 悬浮菜单显示时不对播放超时做判断
                if (controlLayout.getVisibility() == View.VISIBLE) {
                    // While the end layer is visible no timeout is counted either.
                    return;
                }
                // Over the limit: the counter restarts and PlayUrlHandler gets what = 2 with arg1
                // = 1, meaning "switch to the next URL because of a timeout" (onError sends arg1 =
                // 2). Example: threshold 10, counter 21 > 20 triggers the switch.
                if (bufferCounter > bufferThreshold * 2) {
                    bufferCounter = 0;
                    Message mesage = Message.obtain();
                    mesage.what = 2;
                    mesage.arg1 = 1;
                    mPlayHandler.sendMessageDelayed(mesage, 0);
                } else {
                    // Below the limit, one more 500 ms tick is counted.
                    bufferCounter += 1;
                }
            } else {
                // No spare URL, URL switching not enabled yet, or the error path has taken over:
                // the counter stays at 0.
                bufferCounter = 0;
            }
        } else {
            // Message content is ignored; ActivityWeakHandler does its per-tick work on any
            // message.
            adHandler.sendEmptyMessage(0);
        }
    }

    // 播放时长(秒)
    private long mPlayTime = 0;
    /**
     * Seconds played while in full screen; reset on entering full screen and in onResume, and sent
     * by reportFullScreenTime.
     */
    private long fullScreenSeconds = 0;
    /**
     * 打点上报的p_time
     */
    private long mSeekTicks = 0;
    /**
     * Seconds played since the last duration report; reportPlayDuration turns them into a percent
     * and then resets this to 0.
     */
    private long mBufferTicks = 0;
    /**
     * Set after the first counted second, so the hit report goes out once; nothing in this class
     * clears it.
     */
    private boolean hasCountedPlay;

    /**
     * Called once a second from the interval; counts only while playerCore reports playing, so
     * pauses, stalls before start and the end screen add nothing.
     */
    private void countPlayTime() {
        if (playerCore.isPlaying()) {
            mPlayTime++;
            mBufferTicks++;
            // mPlayTime has just been raised, so this fires on the very first second played.
            if (mPlayTime > 0 && !hasCountedPlay) {
                reportPlayHits(currentVideo, entrySource, clientModule, mCoverUrl, cover);
                hasCountedPlay = true;
            }
            // Each second goes to exactly one of the two buckets: full-screen seconds or
            // small-player seconds.
            if (controlsShown) {
                fullScreenSeconds++;
            } else {
                mSeekTicks++;
            }
        }
    }

    /**
     * Posted with a 2000 ms delay after an upload success. It holds the activity weakly so the
     * delayed post does not keep it alive, and it skips the call when the activity is gone or
     * finishing.
     */
    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().onUploadFinish();
            }
        }
    }

    /**
     * Handles URL changes: what 1 restarts the current URL, what 2 moves to the next URL or ends
     * in the error path.
     */
    private PlayUrlHandler mPlayHandler = new PlayUrlHandler(this);
    /**
     * Holds the "old_activity" extra (or a fixed value for notification launches) and is reported
     * as old_activity.
     */
    private String mLastSpeed = "";  //activity
    /**
     * Reported as "rate" in play, buffer and download logs; onError copies a positive value into
     * mlastRate.
     */
    public int playvideoSpeed = 0;//播放倍速
    String mTag;
    int lastTouchX = 0;
    int lastTouchY = 0;
    int touchCount = 0;
    boolean doubleClickPending = false;
    /**
     * Runs 300 ms after a tap; if no second tap cancelled it, the tap counts as single and toggles
     * the controls based on adShowing (the controls-shown flag).
     */
    Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (doubleClickPending) {
                doubleClickPending = false;
                if (adShowing) {
                    onTouchControl(View.GONE, false);
                } else {
                    onTouchControl(View.VISIBLE, true);
                }
            }
        }
    };

    /**
     * Sizes the header and video container to a 16:9 height from the shorter screen side. It
     * installs an app-bar behaviour that cannot be dragged, keeps the container in step with the
     * bar offset and routes touches to the gesture handlers. It needs the views from initViews.
     */
    private void setupVideoLayout() {
        // Taking the shorter side keeps the result the same whether the screen is in portrait or
        // landscape at this moment.
        mSpeedIndex = Math.min(DisplayUtils.getScreenWidth(currentActivity.getWindowManager()),
                DisplayUtils.getScreenHeight(currentActivity.getWindowManager()));
        mQualityIndex = (int) (mSpeedIndex * 9f / 16);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Header and container get the same height, and the header's minimum height is pinned to
        // it.
        params.height = layoutParams.height = mQualityIndex;
        headerView.setMinimumHeight(params.height);
        videoContainer.requestLayout();
        headerView.requestLayout();

        // canDrag returns false, so the user cannot drag the app bar itself; it still moves when
        // the list scrolls.
        appBarBehavior = new AppBarLayout.Behavior();
        appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(appBarBehavior);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 or negative while collapsing, so the container shrinks with the
                // bar: a 607 px header at offset -200 gives a 407 px container.
                int newHeight = headerView.getHeight() + i;
                CoordinatorLayout.LayoutParams layoutParams =
                        (CoordinatorLayout.LayoutParams)
                                videoContainer.getLayoutParams();
                // Layout is requested only when the height actually changes, which avoids a pass
                // on every identical offset callback.
                if (layoutParams.height != newHeight) {
                    layoutParams.height = newHeight;
                    videoContainer.requestLayout();
                    // For portrait videos the pause ad is hidden and laid out again for the new
                    // video height.
                    if (isPortraitVideo) {
                        if (adController != null) {
                            adController.hideAd();
                            adController.updateLayout(false, mVideoView.getHeight());
                        }
                    }
                }
            }
        });
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(appBarBehavior);
        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With that experiment on and in full screen, the gesture controller handles the
                // touch; otherwise onControlTouchEvent does.
                if (ABParamManager.isNeverEnabled() && controlsShown) {
                    return localProgressController.onTouchEvent(event);
                }
                return onControlTouchEvent(event);

            }

        });
        // A size already known from the model can shape the layout before the player reports one.
        if (currentVideo != null) {
            adjustVideoLayout(currentVideo.getWidth(), currentVideo.getHeight());
        }
    }

    /**
     * 调整布局
     */
    private void adjustVideoLayout(int width, int height) {
        // Zero or negative sizes mean the size is not known yet, so nothing changes.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Marked before the API check, so the rotate button works on older devices even though
        // they skip the resize.
        hasVideoSize = true;
        // Below Lollipop (API 21) only the flag is set and the layout stays 16:9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int playerWidth = width;
        int playerHeight = height;
        // 如果是长视频，把视频布局撑开
        float scaledRatio = 1.0f * playerHeight / playerWidth;
        // Only taller-than-wide videos qualify, and only once, until isTallVideo is set at the
        // end.
        if (scaledRatio > 1 && !isTallVideo) {
            isPortraitVideo = true;
            // A portrait video makes shouldShowExercise false, so this hides the exercise tabs.
            updateTeachTabs();

            // The player's size is written back into the model, since enterFullScreen later
            // computes with the model's width and height.
            if (currentVideo != null) {
                if (currentVideo.getWidth() != playerWidth) {
                    currentVideo.setWidth(playerWidth);
                }
                if (currentVideo.getHeight() != playerHeight) {
                    currentVideo.setHeight(playerHeight);
                }
            }
            if (playerController != null) {
                playerController.setFullscreen(isPortraitVideo);
            }

            // The cover is sized for 16:9, so it is hidden before the header grows.
            coverImage.setVisibility(View.GONE);

            // 长视频最高按4:3显示
            float maxScaledRatio = 1.3333334f;
            // Example: a 720x1280 video gives 1.78, capped at 1.3333334; on a 1080 px short side
            // the header becomes (int)(1080 * 1.3333334) = 1440 px.
            if (scaledRatio > maxScaledRatio) {
                scaledRatio = maxScaledRatio;
            }
            int scaledWidth = Math.min(DisplayUtils.getScreenWidth(currentActivity.getWindowManager()),
                    DisplayUtils.getScreenHeight(currentActivity.getWindowManager()));
            int scaledHeight = (int) (scaledWidth * scaledRatio);

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) headerView.getLayoutParams();
            // 当View的高度发生变更才进行布局的更新
            if (layoutParams.height != scaledHeight) {
                layoutParams.height = scaledHeight;
                headerView.requestLayout();
            }
            // For a later play in the same screen the app bar is collapsed without animation and
            // the container is not resized here.
            if (!mIsFirstPlay) {
                // 对于非首次播放视频写其他页面进入播放页等情况来说由于AppBarLayout会有自动折叠或者展开的情况
                // 因此有必要使用下述代码去让它滚到开始的位置
                appBarLayout.setExpanded(false, false);
                return;
            }
            // 当View的高度发生变更才进行布局的更新
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
            // The container follows the header height only when it differs.
            if (lp.height != scaledHeight) {
                lp.height = scaledHeight;
                videoContainer.requestLayout();
            }
            // Set only on the first-play path, so later size reports do not enlarge the layout
            // again.
            isTallVideo = true;
        }
    }

    /**
     * Subscribes to the shared SinglePlayer's state and event streams, bound to this activity
     * through AutoDisposeUtils; onResume calls it each time the screen returns.
     */
    private void subscribePlayerEvents() {

        SinglePlayer.getInstance().getStateStream()
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(event -> onPlayerState(event));


        SinglePlayer.getInstance().getEventStream()
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(event -> onPlayerEvent(event));
    }

    /**
     * Maps player state codes: 1 prepared, 3 buffering start or end (Boolean data), 6 playback
     * started, 8 completion, 4 error with a (what, extra) pair, and 2 hides the cover and closes
     * the launch timing.
     */
    private void onPlayerState(CodedResult event) throws Exception {
        Log.d("DancePlayActivity", "initPlayer " + event.code);
        switch (event.code) {
            case 1:
                handlePrepared();
                break;
            case 3:
                onBufferingChanged((Boolean) event.data);
                break;

            case 6:
                AppLogger.debug("开始播放");
                // Once playback starts, the pause ad is marked paused and hidden.
                if (adController != null) {
                    adController.setPaused(true);
                    adController.hideAd();
                }
                break;
            case 8:
                onPlaybackComplete();
                break;
            case 4:
                // The error payload is a Pair whose first value is the player error code and
                // second the extra code.
                Pair<Integer, Integer> data = (Pair<Integer, Integer>) event.data;
                onError(data.getFirst(), data.getSecond());
                break;
            case 2:
                coverImage.setVisibility(View.GONE);
                // The launch-to-this-point time is recorded only while analytics is enabled, then
                // analytics is marked invalid.
                if (analytics.getEnabled()) {
                    analytics.endDuration("duration");
                    analytics.markInvalid();
                }
                // Any seek flag left from a drag is cleared here as well as at buffering end.
                isSlide = false;
                break;
            default:
                break;
        }
    }

    /**
     * Maps player event codes: 0 video size, 1 buffered percent, 2 rotation applied to the texture
     * view.
     */
    private void onPlayerEvent(CodedResult event) throws Exception {
        switch (event.code) {
            case 0:
                onVideoSizeChanged((VideoSizeInfo) event.data);
                break;
            case 1:
                Integer position = (Integer) event.data;
                onBufferingUpdate(position);
                break;
            case 2:
                mVideoView.setVideoRotation((Integer) event.data);
                break;
            default:
                break;
        }
    }
    /**
     * Set by every user seek (seek-bar drag, swipe seek, gesture controller). The buffering that
     * follows a seek is then not timed or reported, and adHandler leaves the bar where the user
     * put it; buffering end and player state 2 clear it.
     */
    public boolean isSlide = false; //是否拖动滑竿进入快进、后退播放

    /**
     * Shows or hides the buffering spinner. Stalls not caused by a seek are timed from start to
     * end, and the 1 s check that reports stalls over 30 minutes starts here.
     */
    private void onBufferingChanged(boolean isStart) {
        if (isStart) {
            Log.d("DancePlayActivity", "滑动 MEDIA_INFO_BUFFERING_START");
            // Seek-caused buffering is not timed, so lastBufferTime stays 0 and no "resume" is
            // sent for it.
            if (!isSlide) {
                lastBufferTime = System.currentTimeMillis();
                bufferCheckTask = new BufferCheckRunnable();
                mainHandler.post(bufferCheckTask);
            }
            // The spinner shows for every buffering start, seek-caused or not.
            bufferProgressBar.setVisibility(View.VISIBLE);
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_START:701");
            isBuffering = true;
        } else {
            Log.d("DancePlayActivity", "滑动 MEDIA_INFO_BUFFERING_END");
            // Buffering ended but nothing is playing: the controls hide after 5 s and the screen
            // may turn off again.
            if (mVideoView != null && !playerCore.isPlaying()) {
                uiHandler.sendEmptyMessageDelayed(5, 5000);
                releaseWakeLock();
            }
            // Only a stall not caused by a seek is closed and reported.
            if (!isSlide) {
                isBuffering = false;
                mBufferEnd = System.currentTimeMillis();
                // A recorded start is required, so the report carries real timing: start at 10,000
                // ms and end at 12,500 ms send buffertime 2500.
                if (lastBufferTime > 0) {
                    reportBufferEvent("resume");
                }
            }
            // The seek flag lasts only until the first buffering end after the seek.
            isSlide = false;
            bufferProgressBar.setVisibility(View.GONE);
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_END:702");
        }
    }

    /**
     * Handles completion: inside an AB loop it restarts at A; otherwise it reports "complete". At
     * the end it shows the end patch ad or the end page. If the player still reports playing, it
     * treats the event as a stop and saves the position.
     */
    private void onPlaybackComplete() {
        Log.i("DancePlayActivity", "OnCompletionListener - " + !(playerCore.isPlaying()));


        // 正在AB循环时回到起始点重新播放
        if (localPlayer.getAbLoopActive()) {
            // Restarts at the AB seek bar's lower value instead of ending.
            playerCore.seekTo(((Long) mSeekbarAB.getSelectedMinValue()).longValue());
            playerCore.start();
            Log.i("DancePlayActivity", "OnCompletionListener - 正在AB循环,跳转至AB的起始点重新播放");
            return;
        }

        // reportPlayAction returns at once when no second was counted, so a completion before any
        // play sends nothing.
        reportPlayAction("complete", playvideoSpeed);
        if (!playerCore.isPlaying()) {
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_play_stroke);
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_play);
            // Near end means within 3000 ms of a known duration: duration 180,000 and position
            // 178,500 leave 1,500 ≤ 3,000, so isNearEnd is set.
            if (playerCore.getDuration() - playerCore.getCurrentPosition() <= 3 * 1000
                    && playerCore.getDuration() > 0
                    && playerCore.getCurrentPosition() > 0) {
                isNearEnd = true;
            }
            // Without reaching near end the screen shows only the play icons, with neither end ad
            // nor end page.
            if (isNearEnd && this.controlLayout != null) {
                if (adController != null) {
                    adController.hideAd();
                    adController.setPaused(true);
                }
                // The end view gets a copy of the end patch ad.
                if (endPatchAd != null && mPlayEndAdView != null) {
                    // The end view gets a copy of the end patch ad; without one, the plain end
                    // screen is shown.
                    mPlayEndAdView.setAdInfo(endPatchAd.copy());
                    mPlayEndAdView.restoreThirdParams();
                    mPlayEndAdView.setAdShown(true);
                } else {
                    showPlayEnd();
                }
                // The insert-ad button is hidden behind the end content.
                if (adButtonContainer.getVisibility() == View.VISIBLE) {
                    adButtonContainer.setVisibility(View.GONE);
                }
            }
        } else {
            if (currentVideo == null) {
                return;
            }
            // The player still reports playing at completion: seeking is disabled and the position
            // is saved with the pause.
            canSeek = false;
            playerCore.pauseSavingPosition();
            releaseWakeLock();
        }
    }

    public boolean isVideoPlaying() {
        return this.playerCore.isPlaying();
    }
    /**
     * Resume position from the model's currentPlayTime; handlePrepared seeks there on the first
     * prepare only.
     */
    private int mPlayMode; // 准备完成后要跳转到的播放位置
    String mSource;
    private TextView mTvEndShare;
    private ImageView mIvEndShareQq;
    /**
     * True once the head-time skip has run, so it happens once per play; startPlayback clears it
     * before a replay.
     */
    private boolean mIsLocked;
    /**
     * True when the model's end_t is non-zero; adHandler then jumps to the end when less than that
     * much time remains.
     */
    private boolean isLoopingTail;
    /**
     * Only startPlayback sets it; nothing in this class reads it.
     */
    private boolean mIsFullScreen;
    // 网络类型是否变化过
    private boolean mIsPaidLesson;
    /**
     * WiFi confirmation dialog; showWifiDialog reuses it while it is showing.
     */
    private General2Dialog mGeneralDialog3;
    /**
     * Teaching info from the comment list callback; it gates exercise tabs, fitness entry, the
     * insert-ad button and the download sid.
     */
    private TeachInfoModel teachInfo;
    private boolean isBackPressed;
    /**
     * Thin progress bar shown while the control panel is hidden, and hidden while it shows.
     */
    private ProgressBar loadingProgressBar;
    private GeneralDialog mGeneralDialog;
    /**
     * Toggled by the slow button; true plays at 0.5x, and handlePrepared applies it again after
     * each prepare.
     */
    private boolean isSlowMode;
    /**
     * End-page controllers, built lazily on the first end page: one for the portrait layout, one
     * for full screen.
     */
    private PlayEndPortraitController mPlayerPresenterA;
    private PlayEndLandController mPlayerPresenterB;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_l)
    View mFinishViewL;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_p)
    View mFinishViewP;
    @BindView(com.bokecc.dance.R.id.fl_play_end)
    FrameLayout mFlPlayEnd;
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;    //广告view
    /**
     * Wall-clock ms of the first prepare; the difference from adStartTime becomes mBufferTime.
     */
    private long lastProgressTime = 0L; // 加载完成时间
    /**
     * Prepare delay in ms as a string, sent as buffertime in play and duration reports; set only
     * on the first prepare.
     */
    private String mBufferTime = "";
    /**
     * Only read in handlePrepared; false there lets the pause icons and wake lock be applied.
     */
    private boolean pendingFlag = false;
    /**
     * Marks that playback should start on the next return: set by onPause and by a ringing call
     * before the player is prepared; cleared when onResume or the hang-up handler starts it.
     */
    private boolean mIsCompleted = false;
    /**
     * The model's end_t in ms; adHandler jumps to the end once the remaining time falls below it.
     */
    private long mLastTapTime = 0L;
    /**
     * True until the first prepare; gates the resume seek and the prepare-time measurement, so
     * both happen once per screen.
     */
    private boolean mIsAutoRotate = true;
    /**
     * Cached clone of the first related video for the portrait end page, so the same video is
     * shown each time.
     */
    private TDVideoModel mPreviousVideo = null;
    /**
     * Latched buffered percent: the first call stores its value, and later calls update the
     * secondary bars only while the stored value is neither 0 nor 100. Updates of 0, 35 and 60
     * store 0, then store 35, then draw 60.
     */
    private int bufferPercent = 0;
    /**
     * Resume point carried across an error retry; handlePrepared seeks to mlastRate * duration /
     * max and clears it.
     */
    public int mlastRate = 0;
    /**
     * Tracks whether the controls are shown: set from onTouchControl's second argument and read by
     * tap, seek and overlay handlers.
     */
    private boolean adShowing = false;
    /**
     * Last action passed to touchControlBar. A repeat of the same action is ignored, and -1 forces
     * the next one through, as the full-screen toggles set it.
     */
    private int lastLayoutMode = -1;
    /**
     * Shows the playback error dialog; onDestroy clears and nulls it, and onError checks for null
     * before sending.
     */
    private PlayErrorHandler mActivityHandler = new PlayErrorHandler(this);
    int mTouchX = 0;
    int mTouchY = 0;
    int mTouchMode = 0;

    /**
     * Duration in ms taken at prepare; percents and the tail jump divide or subtract with it, and
     * 0 gives a percent of 0.
     */
    private long mDuration = 0L; // 视频时长(毫秒)

    /**
     * Shows what follows a finished video. With the end-page experiment on and related videos
     * available, it shows the recommendation page: landscape in full screen, one video in
     * portrait. Otherwise it shows the plain end layer with title and cover.
     */
    private void showPlayEnd() {
        if (adController != null) {
            adController.hideAd();
        }

        // The end-page view is reported with type 2 in full screen and 1 in the small player.
        if (controlsShown) {
            EventLog.reportEventWithType("e_playpage_endpage_display", "2");
        } else {
            EventLog.reportEventWithType("e_playpage_endpage_display", "1");
        }
        // Needs the experiment, a comment controller and a non-empty related list; any missing
        // falls back to the plain end layer.
        if (ABParamManager.isPlayEndpageVideo() && (playerController != null && playerController.getVideoList() != null && playerController.getVideoList().size() > 0)) {
            mFlPlayEnd.setVisibility(View.VISIBLE);
            if (controlsShown) {
                mFinishViewP.setVisibility(View.GONE);
                mFinishViewL.setVisibility(View.VISIBLE);
                // Controllers are created once and reused; later calls only refresh exposure or
                // the shown video.
                if (mPlayerPresenterB == null) {
                    mPlayerPresenterB = new PlayEndLandController(currentActivity, (ViewGroup) mFinishViewL, playerController.getVideoList(), fromPage);
                    mPlayerPresenterB.setListener(mEndPageListener);
                }
                mPlayerPresenterB.postExposure();
            } else {
                mFinishViewP.setVisibility(View.VISIBLE);
                mFinishViewL.setVisibility(View.GONE);
                if (mPlayerPresenterA == null) {
                    mPlayerPresenterA = new PlayEndPortraitController(currentActivity, (ViewGroup) mFinishViewP, findFirstVideo(playerController.getVideoList()), fromPage);
                    mPlayerPresenterA.setListener(mEndPageListener);
                }
                mPlayerPresenterA.refreshVideo();
            }

        } else {
            // The plain layer reads currentVideo for title and picture, so it needs a loaded
            // model.
            controlLayout.setVisibility(View.VISIBLE);
            mTvEndShare.setText(currentVideo.getTitle());
            ImageLoader.loadUrlFromContext(currentActivity, TextFormatUtils.addApiHost(currentVideo.getPic())).defaultPlaceholder().centerCrop().into(mIvEndShareQq);
        }
    }

    /**
     * Picks the video for the portrait end page. A cached clone is returned when present;
     * otherwise the first item with a non-empty vid is cloned, cached and stamped position, page
     * and showRank "1". If cloning fails, the item itself is returned; an empty list or no vid
     * gives null.
     */
    private TDVideoModel findFirstVideo(List<TDVideoModel> datas) {
        // Once cached, the same clone is returned even if the list has changed.
        if (null != mPreviousVideo) {
            return mPreviousVideo;
        }
        if (datas == null || datas.size() == 0) {
            return null;
        }
        TDVideoModel target = null;
        for (TDVideoModel item : datas) {
            if (!TextUtils.isEmpty(item.getVid())) {
                AppLogger.info("DancePlayActivity", "findFirstVideo item.hashCode() " + item.hashCode() + " " + "json " + TDVideoModel.tojsonString(item));
                try {
                    // Clone, so the stamped values do not change the item held by the list.
                    mPreviousVideo = item.clone();
                    target = mPreviousVideo;
                    if (target != null) {
                        target.setPosition("1");
                        target.setPage("1");
                        target.setShowRank("1");
                        AppLogger.info("DancePlayActivity", "findFirstVideo target.hashCode() " + target.hashCode() + " " + "json " + TDVideoModel.tojsonString(target));
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // The loop returns at the first item with a vid; later items are never looked at.
                return target == null ? item : target;
            }
        }
        return null;
    }

    /**
     * Skips the intro: head_t is in seconds and seeks to head_t * 1000 ms, so "15" seeks to
     * 15,000. It runs only once per play (mIsLocked) and only after prepare; a value that does not
     * parse is caught and ignored.
     */
    private void seekToHeadTime() {
        if (!TextUtils.isEmpty(currentVideo.getHead_t())) {
            AppLogger.info("DancePlayActivity", "jumpVideoHivemVideoInfo.head_t : " + currentVideo.getHead_t());
            try {
                int headTime = Integer.valueOf(currentVideo.getHead_t());
                // A head time of 0 means no skip, and before prepare the seek is not attempted, so
                // it is tried again from onVideoSizeChanged.
                if (headTime != 0 && !mIsLocked && canSeek) {
                    playerCore.seekTo(headTime * 1000);
                    mIsLocked = true;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the tail length: end_t in seconds, converted to ms. Both branches parse it as a
     * double, so "12" gives 12,000 and "12.5" gives 12,500; a non-zero result turns on the tail
     * jump in adHandler.
     */
    private void parseEndTime() {
        if (!TextUtils.isEmpty(currentVideo.getEnd_t())) {
            try {
                Double tmpCounter = 0.0d;
                String endTime = currentVideo.getEnd_t();
                if (endTime.contains(".")) {
                    tmpCounter = Double.valueOf(Double.valueOf(currentVideo.getEnd_t()) * 1000);
                } else { //为整数的字符串
                    tmpCounter = Double.valueOf(Double.valueOf(currentVideo.getEnd_t()) * 1000);
                }
                // longValue drops any fraction of a millisecond: "0.0005" gives 0.5 ms, stored as
                // 0, which leaves the tail jump off.
                final long tmpCounterLong = tmpCounter.longValue();
                mLastTapTime = tmpCounterLong;
                if (tmpCounterLong != 0) {
                    isLoopingTail = true;
                } else {
                    isLoopingTail = false;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the model's picture as the cover, rewritten to the "!s640" variant and sized to the
     * screen width by 0.5625 (16:9): a 1080 px width asks for 1080x607. Errors are caught so a bad
     * picture leaves the old cover.
     */
    private void loadCover() {
        try {
            if (!TextUtils.isEmpty(currentVideo.getPic())) {
                GlideUtils.displayUrlSizedRoundOffset(TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(currentVideo.getPic(), "!s640")), coverImage, com.bokecc.dance.R.drawable.defaut_pic, com.bokecc.dance.R.drawable.defaut_pic, ScreenUtils.getScreenWidth(currentActivity), (int) (ScreenUtils.getScreenWidth(currentActivity) * 0.5625f));
                coverImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放器准备完成后的处理
     */
    private void handlePrepared() {
        // Prepare handler: enables seeking and the seek bar, applies head skip, tail length and
        // resume position, and starts the wake lock. It records duration and prepare delay,
        // reports the watcher, and schedules the play record and the exercise event. Steps tied to
        // mIsAutoRotate run only on the first prepare.
        Log.i("DancePlayActivity", "onPrepared: ");
        canSeek = true;
        // A prepared player is not stalled, so the timeout count starts over.
        bufferCounter = 0;
        progressSeekBar.setEnabled(true);

        if (currentVideo != null) {
            seekToHeadTime();
            parseEndTime();
            // Resume position from the model, applied below only on the first prepare.
            mPlayMode = currentVideo.currentPlayTime;
        }

        if (!pendingFlag) {
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);

            acquireWakeLock();
        }

        if (mPlayMode > 0 && mIsAutoRotate) {
            // Resuming where the user left off; this comes after the head skip, so it wins when
            // both apply.
            playerCore.seekTo(mPlayMode);
        }

        if (mlastRate > 0) {
            // Retry resume: with mlastRate 50, duration 200,000 and max 100 the player seeks to
            // 100,000 ms; the value is cleared so it applies once.
            playerCore.seekTo(mlastRate * playerCore.getDuration() / progressSeekBar.getMax());
            mlastRate = 0;
        }

        // Cached for percent reports and the tail jump.
        mDuration = playerCore.getDuration();
        // 800 ms after prepare the buffering spinner hides, and controls are set to auto-hide 5 s
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferProgressBar.setVisibility(View.GONE);
                uiHandler.sendEmptyMessageDelayed(5, 5000);
            }
        }, 800);
        // The duration label is set from the player, not from model data.
        controlPanelLayout.setText(DurationFormatter.formatDuration((int) playerCore.getDuration()));

        // Only the first prepare sets lastProgressTime and mBufferTime; URL switches and replays
        // keep the first values.
        if (mIsAutoRotate) {
            lastProgressTime = System.currentTimeMillis();
            mBufferTime = "" + (lastProgressTime - adStartTime);
        }

        reportWatchPerson(currentVideo);
        // Each prepare sets the speed again; with slow mode on, updateSlowMode(false) applies 0.5x
        // without showing the tip.
        if(isSlowMode){
            updateSlowMode(false);
        }

        addPlayRecord();

        // One second later, if the exercise tab applies and has text, an exercise-play event is
        // reported with the video id.
        videoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldShowExercise() && !TextUtils.isEmpty(teachInfo.video_exercise.getText())) {
                    EventLog.reportEventWithExtra("e_interactive_exercises_video_play",videoId);
                }
            }
        },1000);
        // From here on, later prepares skip the resume seek and prepare timing.
        mIsAutoRotate = false;
    }

    /**
     * Saves the video to recent history and the favourite-id list three seconds after prepare. It
     * runs on the io scheduler and is disposed on ON_PAUSE, so leaving within those 3 s records
     * nothing.
     */
    private void addPlayRecord() {
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDisposeUtils.autoDisposeOn(currentActivity, Lifecycle.Event.ON_PAUSE)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Checks the model when the timer fires, not when it was started.
                if (currentVideo == null) {
                    return;
                }
                AppLogger.debug("添加播放记录：" + currentVideo.getVid());
                saveWatchHistory(currentVideo);
                // 添加播放记录
                FavoriteVideoIds.addId(currentVideo.getVid());
            }
        });
    }

    /**
     * Draws buffered percent on the seek bar and the thin bar once a value other than 0 and 100
     * has been latched (see bufferPercent); before that it only stores the value.
     */
    public void onBufferingUpdate(int percent) {
        if (bufferPercent != 0 && bufferPercent != 100) {
            progressSeekBar.setSecondaryProgress(percent);
            loadingProgressBar.setSecondaryProgress(percent);
            return;
        }
        bufferPercent = percent;
    }

    /**
     * 从暂停到播放或者从播放到暂停
     */
    private void reportPauseClick() {
        // Reports only when a click is about to pause; p_type is 2 in the small player and 1 in
        // full screen.
        if (playerCore.isPlaying()) {
            HashMapReplaceNull<String, Object> hashMap = new HashMapReplaceNull<>();
            hashMap.put("p_source", 1);
            hashMap.put("event_id", "e_play_pause_click");
            hashMap.put("p_type", !controlsShown ? 2 : 1);
            EventLog.sendEvent(hashMap);
        }
    }

    /*
     *   弹出wifi提示
     */
    private void showWifiDialog() {
        // Does nothing while one dialog is already showing, so repeated network changes do not
        // stack dialogs.
        if (mGeneralDialog3 != null && mGeneralDialog3.isShowing()) return;
        mGeneralDialog3 = DialogFactory.createGeneral2DialogFromRes(this, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                // Confirming without a connection shows an error toast and leaves playback
                // stopped.
                if (!NetWorkHelper.isNetworkConnected(currentActivity)) {
                    ToastUtil.getInstance().showToast5(getString(com.bokecc.dance.R.string.CommonException));
                    return;
                }

                // TinyVideoPlayHelper.playing is a shared static that lets playUrl play off WiFi;
                // setting it here lets the front ad or the video go ahead.
                if (mPlayFrontAdView.isFrontPatch() && !TinyVideoPlayHelper.playing) {
                    TinyVideoPlayHelper.playing = true;
                    showFrontPatchOrPlay();
                } else {
                    TinyVideoPlayHelper.playing = true;
                    // After a network change, mIsPaidLesson is true, and the player's own controls
                    // are shown instead of starting the video again.
                    if (!mIsPaidLesson) {
                        startPlayVideo(currentVideo);
                    } else {
                        showPlayingControls();
                    }
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, com.bokecc.dance.R.string.only_wifi_title, com.bokecc.dance.R.string.only_wifi_body, com.bokecc.dance.R.string.only_wifi_ok, com.bokecc.dance.R.string.only_wifi_cancel, true);
    }

    /**
     * Closes the WiFi dialog if it is up; onResume calls it once WiFi is back.
     */
    private void dismissWifiDialog() {
        if (mGeneralDialog3 != null && mGeneralDialog3.isShowing()) {
            mGeneralDialog3.dismiss();
        }
    }

    /**
     * Same for mGeneralDialog; nothing in this class creates it.
     */
    private void dismissGeneralDialog() {
        if (mGeneralDialog != null && mGeneralDialog.isShowing()) {
            mGeneralDialog.dismiss();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Replay entry: it acts only when the last play ended near the end. It clears the
        // head-skip lock, seeks to the head time or to 0, starts playback and hides the end layer.
        if (isNearEnd) {
            // Cleared so seekToHeadTime is allowed to run again for this replay.
            mIsLocked = false;
            isNearEnd = false;
            try {
                // An empty head_t replays from 0. A non-integer one throws here, so the seek is
                // skipped and playback resumes from the current position.
                if (!TextUtils.isEmpty(currentVideo.getHead_t()) && Integer.valueOf(currentVideo.getHead_t()) != 0) {
                    seekToHeadTime();
                } else {
                    // No head time, or a head time of "0", replays from the very start.
                    playerCore.seekTo(0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Runs even when the seek above threw, so playback resumes from the current position.
            playerCore.start();
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
            // Hides the end layer that onPlaybackComplete showed.
            controlLayout.setVisibility(View.GONE);
            if (mIsFullScreen == false) {
                mIsFullScreen = true;
            }
        }
    }

    /**
     * 触摸控制
     */
    private void onTouchControl(int action,boolean adShowing) {
        // Shows or hides the control panel and tells the comment header about it. It does nothing
        // without a view, or while the player reports playing with no duration yet (≤ 0). The
        // second argument becomes adShowing, the controls-shown flag.
        if (mVideoView == null) {
            return;
        }
        if (mVideoView != null && playerCore.isPlaying() && playerCore.getDuration() <= 0) {
            return;
        }
        this.adShowing = adShowing;
        // The action is a View constant: VISIBLE (0) shows the panel, GONE (8) hides it.
        touchControlBar(action);
        // The comment header gets the same flag, in step with the panel.
        if (playerController != null) {
            playerController.setHeaderVisible(adShowing);
        }
    }

    /**
     * Shows the panel with a fade-in and schedules auto-hide in 5 s, or fades it out and shows the
     * thin bar. Any earlier hide timer is cancelled first, and a repeat of the current action is
     * ignored.
     */
    public void touchControlBar(int action) {
        if (action == lastLayoutMode) {
            return;
        }
        lastLayoutMode = action;
        // Cancels a pending auto-hide so it cannot hide the panel just shown, nor repeat a hide.
        uiHandler.removeMessages(5);
        // 0 is View.VISIBLE; every other value takes the hide branch.
        if (action == 0) {
            loadingProgressBar.setVisibility(View.GONE);
            contentPaddingView.setVisibility(View.VISIBLE);
            contentPaddingView.startAnimation(fadeInAnimation);
            uiHandler.sendEmptyMessageDelayed(5, 5000);
        } else {
            // The fade-out's end callback hides the panel itself (onAnimationEnd).
            loadingProgressBar.setVisibility(View.VISIBLE);
            contentPaddingView.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * 设置真实尺寸
     */
    private void onVideoSizeChanged(VideoSizeInfo info) {
        // Applies the size reported by the player to the texture view. It tries the head skip
        // again, since prepare may have come first. While playing it also runs the portrait
        // layout, updates the duration and clears buffering.
        if (mVideoView == null) {
            return;
        }
        Log.i("DancePlayActivity", "onVideoSizeChanged" + "width " + info.getWidth() + " height " + info.getHeight() + " " + "player.getDuration() " + playerCore.isPlaying());
        // The first head-skip attempt may have been refused before prepare, so it is tried here
        // too.
        if (currentVideo != null) {
            seekToHeadTime();
        }
        // Size and sample aspect ratio go to the view for scaling.
        mVideoView.setVideoSize(info.getWidth(), info.getHeight());
        mVideoView.setVideoSarSize(info.getSarNum(), info.getSarDen());
        // When not playing, only the view is updated; layout, duration label and buffering state
        // wait for a later report.
        if (!playerCore.isPlaying()) {
            return;
        }
        // Portrait layout happens at most once (isTallVideo).
        if (isTallVideo == false) {
            adjustVideoLayout(info.getWidth(), info.getHeight());
        }
        hasVideoSize = true;
        controlPanelLayout.setText(DurationFormatter.formatDuration((int) playerCore.getDuration()));

        try {
            bufferProgressBar.setVisibility(View.GONE);
            isBuffering = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a player error. It reports it (unless it is the synthetic 54321 status) and resets
     * the player. With another URL left it retries the next one after 1 s; otherwise it stops URL
     * switching and shows the error dialog. It always returns true.
     */
    public boolean onError(int errorCode, int status) {
        AppLogger.debug("DancePlayActivity", "OnError - Error code: " + errorCode + " Extra code: " + status + "--get_cdn_sourse:" + getCdnSource());

        try {
            // 54321 is the status PlayUrlHandler passes when no URL remains; those are not player
            // errors and are not logged. A real error is logged only when playvideoSpeed is
            // positive.
            if (status != 54321 && playvideoSpeed > 0) {
                // Kept so handlePrepared can seek back to this point after the retry.
                mlastRate = playvideoSpeed;
                // Index guard: a log is sent only when currentUrlIndex points inside the list.
                if (playUrls != null && playUrls.size() > 0 && currentUrlIndex < playUrls.size()) {
                    sendPlayingErrorLog(currentVideo.getVid(), playUrls.get(currentUrlIndex).define,
                            playUrls.get(currentUrlIndex).cdn_source, playvideoSpeed + "", errorCode + "", status + "");
                }

            }
            // Reset before either branch so the next URL or the dialog starts from a clean player.
            playerCore.reset();

            // Example with 3 URLs: an error at index 0 gives 1 < 3 and retries; at index 2 it
            // gives 3 ≥ 3 and shows the dialog.
            if (status == 54321 || (currentUrlIndex + 1) >= playUrls.size()) {
                // Stops checkPlayTimeout from scheduling more switches.
                isAutoPlay = true;
                Message msg = new Message();
                msg.what = errorCode;
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(msg);
                }
            } else {
                // 自动重试下一条url
                Message msg = Message.obtain();
                // what 2 with arg1 2: switch to the next URL because of an error; the 1000 ms
                // delay lets the reset settle.
                msg.what = 2;
                msg.arg1 = 2;
                mPlayHandler.sendMessageDelayed(msg, 1000);
            }

            // Returning true marks the error as handled; the catch blocks also fall through to
            // true.
            return true;

        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Static, so it is shared by every instance; onDestroy resets it to 0 for all of them.
     */
    ///////////////////////////////////////////////////////////////////////////
    // 播放错误
    ///////////////////////////////////////////////////////////////////////////
    private static int retryCount = 0;
    @BindView(com.bokecc.dance.R.id.ll_fit_immersive_container)
    LinearLayout mLlFitImmerseContainer;
    /**
     * Not read in this class.
     */
    private long adEndTime = 0L;

    /**
     * Set to 1 in initViews; not read in this class.
     */
    private int mRetryCount = 0;

    /**
     * Error dialog from PlayErrorHandler; onDestroy dismisses it.
     */
    private General2Dialog errorDialog;

    /**
     * Weak call-state listener; registered in createPhoneListener and unregistered in
     * canclePhoneListener.
     */
    private CallStateListener mStatusHandler;
    private boolean isPhoneListenerSet = false;
    /**
     * Tabs above the list (comments, practice); updateTabs shows them only when the exercise tab
     * applies.
     */
    private ItemTabsView mTabsView;

    /**
     * While true, onPause does not pause the player; onResume sets it back to false.
     */
    public boolean isSendMuchFlowerShow = false;
    /**
     * At most one model fetch at a time: startUploadTask only starts a new one when this is null,
     * and the task clears it when done or cancelled.
     */
    private FetchVideoTask mProgressTask;

    /**
     * Holds the device chooser fragment; showProjectionSearch replaces its content.
     */
    @BindView(R.id.rl_projection_search)
    RelativeLayout mRlProjection;

    /**
     * Control panel shown while the video plays on another device; when it is visible onResume
     * does not restart local playback.
     */
    @BindView(com.ixdatia.fitness.R.id.rl_projection_control_panel)
    RelativeLayout mRlProjectionPanel;
    /**
     * Device chooser; created on first use and destroyed when projection ends or the screen
     * closes.
     */
    private ChooseDeviceFragment mChooseDeviceFragment;
    /**
     * Records whether onRestart kept the old play id; not read in this class.
     */
    private boolean mIsPlayIdReused = false;
    private String mPage = "";
    private String mPosition = "";
    /**
     * True from onResume until onStop; the EventBus handlers skip events only when isPaused is set
     * and this is false.
     */
    private boolean forceCollectRefresh = false;

    /**
     * Requested in onResume and abandoned in onStop; focus changes themselves are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    int mProgress = 0;

    boolean mRotater = false;

    /**
     * Reported as isdownload: "1" until a header event with start 4 sets it to "0".
     */
    private String mIsDownload = "1";
    /**
     * Reported as videotype: "0" for teaching videos (teach == "1"), "1" for others.
     */
    private String mLastRate = "-1";

    /**
     * Set when the user pauses with togglePlayPause and cleared on resume. While true, onResume
     * keeps the video paused, a network switch does not pause it or show the WiFi dialog, and
     * reportFitnessPlay may open the fitness page.
     */
    private boolean isAdShowing = false;

    /**
     * Slides the fitness entry aside after its delay; onPause removes it and onResume posts it
     * again while it is still set.
     */
    private Runnable fitnessSlideRunnable = null;
    /**
     * Play percent reported in play and download logs, clamped to 100.
     */
    private int mPlayPercent = 0; // 播放进度(%)
    /**
     * Percent for the duration report, computed from mBufferTicks instead of total time.
     */
    private int mPlayPercentReport = 0; // 播放上报 进度

    /**
     * Sends the play-speed report with this action ("complete" or "exit"), then the duration
     * report. It sends nothing until at least one second has been counted. A missing model is
     * posted to the crash reporter instead.
     */
    private void reportPlayAction(String action, int rate) {
        if (currentVideo != null) {
            // No played second means no report, so a quick open and close sends nothing.
            if (mPlayTime <= 0) {
                return;
            }
            AppLogger.debug("播放时长runTime:" + mPlayTime);
            if (mDuration <= 0) {
                mPlayPercent = 0;
            } else {
                // Example: 45 s played of a 180,000 ms video gives 4,500,000 / 180,000 = 25
                // percent.
                mPlayPercent = (int) Math.ceil((mPlayTime * 1000 * 100) / mDuration);
            }

            // Replays and loops can push played time past the duration, hence the clamp.
            if (mPlayPercent > 100) {
                mPlayPercent = 100;
            }
            if ("1".equals(currentVideo.getTeach())) {
                mLastRate = "0";
            } else {
                mLastRate = "1";
            }
            String cdn_source = getCdnSource();
            String ishigh = "0";
            // ishigh is "0" only when the current URL's define is "2"; any other define, or none,
            // counts as "1".
            if (playUrls != null && playUrls.size() > 0) {
                if (currentUrlIndex < playUrls.size()) {
                    PlayUrl Url = playUrls.get(currentUrlIndex);
                    if (null != Url) {
                        String define = playUrls.get(currentUrlIndex).define;
                        if (!TextUtils.isEmpty(define) && define.equals("2")) {
                            ishigh = "0";//标清
                        } else {
                            ishigh = "1";//高清，超清，原画等(排除标清)
                        }
                    }
                }
            }

            // "2" when logged out. Logged in, sign "1" gives "0" and any other sign "1"; an empty
            // sign keeps "2".
            String isnewuser = "2"; //未登录
            if (AccountUtils.isLoggedIn()) {
                String sign = AccountUtils.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    isnewuser = sign.equals("1") ? "0" : "1";
                }
            }

            HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
            params.put("vid", currentVideo.getVid());
            params.put("rate", rate + "");
            params.put("action", action);
            params.put("isonline", "0");
            params.put("percent", String.valueOf(mPlayPercent));
            params.put("isdownload", mIsDownload);
            params.put("videotype", mLastRate);
            params.put("old_activity", mLastSpeed);
            params.put("new_activity", "PlayerActivity");
            params.put("isnew_user", isnewuser);
            params.put("buffertime", mBufferTime);
            params.put("cdn_source", cdn_source);
            params.put("ishigh", ishigh);
            params.put("playtime", mPlayTime + "");
            params.put("playid", mPlayId);
            params.put("source", entrySource);

            params.put("client_module", clientModule);

            params.put("lite", "1");
            params.put("user_role", AccountUtils.getRoleWithFallback());
            params.put("rmodelid", currentVideo.getRmodelid());
            params.put("rsource", currentVideo.getRsource());
            params.put("ruuid", currentVideo.getRuuid());
            params.put("recsid", currentVideo.getRecsid());
            params.put("strategyid", currentVideo.getStrategyid());
            params.put("page", mPage);
            params.put("position", mPosition);
            params.put("oid", albumId);
            // The search trace id wins; the model's trace id fills in when there is none.
            String traceid = searchLog != null ? searchLog.getTraceid() : "";
            if (TextUtils.isEmpty(traceid)) {
                traceid = currentVideo.getTraceid();
            }
            String key = searchLog != null ? searchLog.getKeyword() : "";
            String type = searchLog != null ? searchLog.getPtype() : "";
            params.put("key", key);
            params.put("type", type);
            params.put("traceid", traceid);
            params.put("f_vid", currentVideo.getfVid());
            params.put("posrank", currentVideo.getPosRank());
            params.put("showrank", currentVideo.getShowRank());
            params.put("rtoken", currentVideo.getRtoken());
            params.put("recinfo", currentVideo.getRecinfo());
            params.put("template", currentVideo.getTemplate());
            params.put("vtype", "1");
            params.put("vuid", currentVideo.getUid());
            params.put("vid_group", currentVideo.getVid_group());
            // A type of 0 is replaced by 1 on the model itself, so later reports also see 1.
            if (currentVideo.getVideo_type() == 0) {
                currentVideo.setVideo_type(1);
            }
            if (currentVideo.getItem_type() == 0) {
                currentVideo.setItem_type(1);
            }
            params.put("vid_type", currentVideo.getVideo_type() + "");
            params.put("item_type", currentVideo.getItem_type() + "");
            if (logInfo != null) {
                params.put("c_module", logInfo.cModule);
                params.put("c_page", logInfo.cPage);
                params.put("f_module", logInfo.fModule);
                params.put("refreshno", logInfo.refreshNo);
                params.put("refresh", logInfo.refresh);
                params.put("cid", logInfo.cid);
            }
            // Fire-and-forget: no lifecycle owner and no callback, so nothing happens on failure.
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                    ApiRequestHelper.getTDLogService().videoPlaySpeed(params), (ResponseCallback) null);
            // Every play report is followed by a duration report for the seconds since the
            // previous one.
            reportPlayDuration();
        } else {
            CrashReport.postCatchedException(new Throwable("上报时长出错：mVideoInfo==null"));
        }
    }

    /**
     * Sends the duration report: percent from the seconds counted since the last send, then the
     * counter restarts. Example: 30 ticks of a 120,000 ms video gives 30,000 * 100 / 120,000 = 25.
     */
    private void reportPlayDuration() {
        if (mDuration <= 0) {
            mPlayPercentReport = 0;
        } else {
            mPlayPercentReport = (int) Math.ceil((mBufferTicks * 1000 * 100) / mDuration);
        }

        if (mPlayPercentReport > 100) {
            mPlayPercentReport = 100;
        }

        ActionLogger.TrackEventBuilder trackEventBuilder = new ActionLogger.TrackEventBuilder()
                .setVid(currentVideo.getVid())
                .setPlayId(mPlayId)
                .setPlayTime(Long.valueOf(mBufferTicks))
                .setBufferTime(mBufferTime)
                .setPercent(Integer.toString(mPlayPercentReport))
                .setRate(Integer.toString(playvideoSpeed))
                .setCdnSource(getCdnSource())
                .setPosition(currentVideo.getPosition())
                .setPage(currentVideo.getPage())
                .setShowRank(currentVideo.getShowRank())
                .setPosRank(currentVideo.getPosrank())
                .setRecInfo(currentVideo.getRecinfo())
                .setRToken(currentVideo.getRtoken())
                .setVidType(Integer.toString(currentVideo.getVid_type()))
                .setVuid(currentVideo.getUid())
                .setVidGroup(currentVideo.getVid_group())
                .setItemType(Integer.toString(currentVideo.getItem_type()));

        if (null != logInfo) {
            trackEventBuilder
                    .setCid(logInfo.cid)
                    .setCPage(logInfo.cPage)
                    .setCModule(logInfo.cModule)
                    .setFModule(logInfo.fModule)
                    .setRefresh(logInfo.refresh)
                    .setRefreshNo(logInfo.refreshNo);
        }
        if (null != searchLog) {
            trackEventBuilder.setKeyword(searchLog.getKeyword());
        }

        ActionLogger.LogSender.sendPlayTime(trackEventBuilder);

        // Reset after each send, so repeated exits and completions never count a second twice.
        mBufferTicks = 0;
    }

    /**
     * Sends the buffer log. "exit" sends buffertime -1, "buffer" the fixed 1,800,000 ms
     * (500*60*10*6), and "resume" the measured stall, clearing the stall timestamps. It then stops
     * the buffer check loop.
     */
    private void reportBufferEvent(String action) {
        Log.d("DancePlayActivity", "滑动 play_buffer_log  action：" + action);
        String buffertime = "";
        switch (action) {
            case "exit":
                buffertime = "-1";
                break;
            case "buffer":
                // 500 * 60 * 10 * 6 = 1,800,000, the same 30-minute limit used by the check
                // runnables.
                buffertime = String.valueOf(500 * 60 * 10 * 6);
                break;
            case "resume":
                // End minus start of the stall; both are cleared so the same stall cannot be
                // reported twice.
                buffertime = "" + (mBufferEnd - lastBufferTime);
                lastBufferTime = 0;
                mBufferEnd = 0;
                break;
        }
        String ishigh = "0";
        if (playUrls != null && playUrls.size() > 0) {
            if (currentUrlIndex < playUrls.size()) {
                String define = playUrls.get(currentUrlIndex).define;
                // Same rule as the play report: only define "2" is "0", everything else "1".
                if (TextUtils.isEmpty(define) || !define.equals("2")) {
                    ishigh = "1";//高清，超清，原画等(排除标清)
                }
            }
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("rate", playvideoSpeed + "");
        params.put("buffertime", buffertime);
        params.put("action", action);
        if (currentVideo != null) {
            params.put("vid", currentVideo.getVid());
        }
        params.put("ishigh", ishigh);
        params.put("cdn_source", getCdnSource());
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getTDLogService().add_play_buffer_log(params), null);
        // Clears every callback on mainHandler, which ends the 30-minute check loop.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * CDN name of the current URL, or the fixed "UNKONW" when the list is empty, the index is out
     * of range or the name is blank.
     */
    private String getCdnSource() {
        String cdnSource = "";
        if (playUrls != null && playUrls.size() > 0) {
            if (currentUrlIndex < playUrls.size() && playUrls.get(currentUrlIndex) != null) {
                cdnSource = playUrls.get(currentUrlIndex).cdn_source;
            }
        }
        if (TextUtils.isEmpty(cdnSource)) {
            cdnSource = "UNKONW";
        }
        return cdnSource;
    }

    /**
     * Unbound and cleared in onDestroy when set.
     */
    public ServiceConnection uploadServiceConnection;

    /**
     * Reports a download with its type. The percent is from total played seconds, and the song id
     * comes from teachInfo.music when known. The same data goes to ClickReporter and to
     * ActionLogger. Without a model nothing is sent.
     */
    private void reportDownloadEvent(int rate, int downType) {
        if (currentVideo != null) {
            if (mDuration <= 0) {
                mPlayPercent = 0;
            } else {
                mPlayPercent = (int) Math.ceil((mPlayTime * 1000 * 100) / mDuration);
            }

            if (mPlayPercent > 100) {
                mPlayPercent = 100;
            }
            String isnewuser = "2"; //未登录
            if (AccountUtils.isLoggedIn()) {
                String sign = AccountUtils.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    isnewuser = sign.equals("1") ? "0" : "1";
                }
            }

            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
            params.put("percent", mPlayPercent);
            params.put("rate", rate);
            params.put("old_activity", mLastSpeed);
            params.put("new_activity", "PlayerActivity");
            params.put("vid", currentVideo.getVid());
            params.put("cdn_source", getCdnSource());
            params.put("isnew_user", isnewuser);
            params.put("user_role", AccountUtils.getRoleWithFallback());
            params.put("down_type", downType);
            params.put("source", entrySource);
            params.put("module", clientModule);
            params.put("client_module", clientModule);
            params.put("oid", albumId);
            params.put("page", currentVideo.page);
            params.put("posrank", currentVideo.getPosRank());
            params.put("showrank", currentVideo.getShowRank());
            params.put("rtoken", currentVideo.getRtoken());
            params.put("recinfo", currentVideo.getRecinfo());
            params.put("template", currentVideo.getTemplate());
            params.put("vtype", "1");
            params.put("vuid", currentVideo.getUid());
            params.put("vid_group", currentVideo.getVid_group());
            if (logInfo != null) {
                params.put("c_module", logInfo.cModule);
                params.put("c_page", logInfo.cPage);
                params.put("f_module", logInfo.fModule);
                params.put("refreshno", logInfo.refreshNo);
                params.put("cid", logInfo.cid);
            }

            String key = searchLog != null ? searchLog.getKeyword() : "";
            params.put("key", key);

            // Null when teach info or its music is missing; HashMapReplaceNull receives the null
            // as is.
            String sid = null;
            if(teachInfo != null){
                if(teachInfo.music != null){
                    sid = teachInfo.music.id;
                }
            }
            params.put("sid", sid);
            // Same in-place default of 1 as the play report.
            if (currentVideo.getVideo_type() == 0) {
                currentVideo.setVideo_type(1);
            }
            if (currentVideo.getItem_type() == 0) {
                currentVideo.setItem_type(1);
            }
            params.put("vid_type", currentVideo.getVideo_type() + "");
            params.put("item_type", currentVideo.getItem_type() + "");
            ClickReporter.reportDownload(params);
            ActionLogger.TrackEventBuilder trackEventBuilder =
                    new ActionLogger.TrackEventBuilder().setVid(currentVideo.getVid())
                            .setSid(sid)
                            .setPercent(Integer.toString(mPlayPercent))
                            .setRate(Integer.toString(rate))
                            .setDownType(Integer.toString(downType))
                            .setCdnSource(getCdnSource())
                            .setRecInfo(currentVideo.getRecinfo())
                            .setRToken(currentVideo.getRtoken())
                            .setVidType(Integer.toString(currentVideo.getVid_type()))
                            .setVuid(currentVideo.getUid())
                            .setVidGroup(currentVideo.getVid_group())
                            .setClientModule(clientModule)
                            .setItemType(Integer.toString(currentVideo.getItem_type()));
            if (null != logInfo) {
                trackEventBuilder
                        .setCid(logInfo.cid)
                        .setCPage(logInfo.cPage)
                        .setCModule(logInfo.cModule)
                        .setFModule(logInfo.fModule)
                        .setRefreshNo(logInfo.refreshNo);
            }
            if (null != searchLog) {
                trackEventBuilder.setKeyword(searchLog.getKeyword());
            }
            ActionLogger.LogSender.sendDownload(trackEventBuilder);
        }
    }

    /**
     * Coming back to the screen: it takes audio focus, restarts the fitness slide, the interval
     * and the player subscriptions, then brings playback back. Depending on state it recovers the
     * surface, stays paused, starts a pending play or resumes a prepared one. It also resumes the
     * ad views, the comment list and the texture view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("DancePlayActivity", "onResume");
        AudioFocusUtils.requestFocus(mAudioFocusListener);
        // Reposts with the full fitness_button_time delay in seconds * 1000, not the time that was
        // left.
        if (fitnessSlideRunnable != null && teachInfo != null) {
            mLlFitImmerseContainer.postDelayed(fitnessSlideRunnable, teachInfo.fitness_button_time * 1000);
        }

        // A new interval and new player subscriptions on each resume.
        startProgressPolling();
        subscribePlayerEvents();

        // Lets EventBus handlers run while the screen is in front.
        forceCollectRefresh = true;
        fullScreenSeconds = 0L;

        // A finishing screen stops here, before touching the player.
        if (isFinishing()) {
            return;
        }

        try {
            // The surface exists but the player lost it while away, so playback is recovered onto
            // it.
            if (mVideoView.isSurfaceReady() && !playerCore.isSurfaceAttached()) {
                playerCore.recoverPlayback();
            }
            // Paused by the user, or sitting at the end, stays paused.
            if (isAdShowing || isNearEnd) {
                playerCore.pauseSavingPosition();
            }
            // A start that was held back (onPause or a ringing call before prepare) happens now if
            // the player is prepared.
            if (mIsCompleted) {
                mIsCompleted = false;
                if (canSeek) {
                    playerCore.start();
                    acquireWakeLock();
                    controlLayout.setVisibility(View.GONE);
                }

            } else {
                // Auto-resume needs a prepared, non-playing player, no projection panel and no end
                // state.
                if (!playerCore.isPlaying() && canSeek && mRlProjectionPanel != null
                        && mRlProjectionPanel.getVisibility() != View.VISIBLE && !isNearEnd) {
                    // Without a connection the video stays paused and the remaining steps of this
                    // block are skipped.
                    if (!NetWorkHelper.isNetworkConnected(currentActivity)) {
                        return;
                    }
                    iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);
                    playButton.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
                    playerCore.start();
                    acquireWakeLock();
                    controlLayout.setVisibility(View.GONE);
                    // On WiFi the play button changes back to pause and any network dialogs are
                    // closed.
                    if (NetWorkHelper.isWifi(currentActivity)) {
                        showPauseButton();
                        dismissWifiDialog();
                        dismissGeneralDialog();
                    }
                }
                // In full screen, enterFullScreen runs again to reapply orientation, flags and
                // layout.
                if (controlsShown) {
                    enterFullScreen(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.resumeAd();
        }

        if (mPlayEndAdView != null) {
            mPlayEndAdView.resumeAd();
        }

        // The comment list resumes only when the comments tab is showing (tabs hidden or tab 0).
        if (this.playerController != null && (this.mTabsView.getVisibility() == View.GONE || this.mTabsView.getSelectPosition() == 0)) {
            this.playerController.onResume();
        }
        mVideoView.resume();
        // Cleared each resume, so onPause pauses the player again by default.
        isSendMuchFlowerShow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.info("sendPlaySpeed", "onStop");
        // Stops EventBus handlers from acting while the screen is stopped, when isPaused is set.
        forceCollectRefresh = false;

        AudioFocusUtils.abandonFocus(mAudioFocusListener);
        // A stall still running when the screen stops is reported as "exit" with buffertime -1.
        if (isBuffering) {
            reportBufferEvent("exit");
        }
    }

    /**
     * Keeps the play id across stop and restart; a new one, with fresh counters, is made only
     * after onDestroy cleared it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (TextUtils.isEmpty(mPlayId)) {
            mBufferTicks = 0;
            mPlayPercentReport = 0;
            mPlayTime = 0L;
            mPlayPercent = 0;
            mPlayId = "" + System.currentTimeMillis();
            mIsPlayIdReused = false;
        } else {
            mIsPlayIdReused = true;
        }
    }

    /**
     * Leaving the screen: it stops the fitness slide, pauses the player and ads, hides the device
     * chooser and reports full-screen time. It ends with the "exit" play report, which also sends
     * and resets the duration count.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("DancePlayActivity", "onPause");
        if (fitnessSlideRunnable != null) {
            mLlFitImmerseContainer.removeCallbacks(fitnessSlideRunnable);
        }
        // Not prepared yet: playback is marked to start on return instead.
        if (!canSeek) {
            mIsCompleted = true;
        }
        // Skipped while isSendMuchFlowerShow is set, so the video keeps playing behind it.
        if (!isSendMuchFlowerShow) {
            playerCore.pauseSavingPosition();
            releaseWakeLock();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.pauseAd();
        }
        if (mPlayEndAdView != null) {
            mPlayEndAdView.pauseAd();
        }
        if (playerController != null) {
            playerController.onPause();
        }
        // The chooser is hidden, not removed, so it can be shown again.
        if (mChooseDeviceFragment != null && mChooseDeviceFragment.isVisible()) {
            hideFragment(mChooseDeviceFragment);
        }
        // Full-screen seconds are only reported while still in full screen; exitFullScreen reports
        // them otherwise.
        if (fullScreenSeconds > 0 && controlsShown) {
            reportFullScreenTime();
        }
        // Sent on every pause; nothing is sent when no second has been counted.
        reportPlayAction("exit", playvideoSpeed);
    }

    /**
     * Tears down in order: ad views, handlers and wake lock, then the player and dialogs, then
     * receivers, timers, phone listener, service binding and fetch task. It resets the shared
     * retry count and network type, unregisters EventBus and releases the texture view before
     * super.
     */
    @Override
    @TargetApi(14)
    protected void onDestroy() {
        AppLogger.debug("DancePlayActivity", "onDestroy");
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.destroy2();
        }
        if (mPlayEndAdView != null) {
            mPlayEndAdView.destroy2();
        }
        // Cleared so a later onRestart of this instance would start a new play id.
        mPlayId = "";
        mActivityHandler.removeCallbacksAndMessages(null);
        // Nulled after its messages are removed; onError checks for null before sending.
        mActivityHandler = null;
        mPlayHandler.removeCallbacksAndMessages(null);
        releaseWakeLock();
        if (null != adHandler) {
            adHandler.removeCallbacksAndMessages(null);
        }
        // Reset errors are caught so the remaining cleanup still runs.
        try {
            playerCore.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (this.playerController != null) {
            this.playerController.onDestroy();
        }
        unregisterLogoutReceiver();
        releaseNetworkMonitor();
        unrgisterUploadReceiver();
        cancelUploadTimer();
        canclePhoneListener();
        canclePhoneListener();
        // Unbound only when a connection was set; the field is cleared after.
        if (uploadServiceConnection != null) {
            unbindService(uploadServiceConnection);
            uploadServiceConnection = null;
        }
        if (mStatusHandler != null) {
            mStatusHandler = null;
        }
        cancelTask(mProgressTask);
        // Static, so this also resets the count seen by any other instance.
        retryCount = 0;
        if (mChooseDeviceFragment != null) {
            mChooseDeviceFragment.destroy();
            mChooseDeviceFragment = null;
        }
        // Clears the shared network-type string in NetWorkHelper.
        NetWorkHelper.netType = "";
        unregisterEventBus();
        // The texture view is released last, after the player no longer draws into it.
        mVideoView.release();
        super.onDestroy();
    }

    /**
     * Cancels with interruption when the task exists and is not already cancelled; null is
     * ignored.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            Log.i("DancePlayActivity", "cancelTask --> " + task.toString());
            task.cancel(true);
        }
    }

    private int mPlayIndex;
    private boolean mHasStarted;
    @BindView(com.bokecc.dance.R.id.layoutsend)
    LinearLayout layoutsend;
    @BindView(com.ixdatia.fitness.R.id.play_btn_nowifi)
    ImageView mBtnPlay;//暂停/播放按钮
    @BindView(com.ixdatia.fitness.R.id.iv_min_projection)
    ImageView mIvMinProjection;
    @BindView(com.bokecc.dance.R.id.v_pause_ad_container)
    TDNativeAdContainer mPauseAdContainer;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device_name)
    TextView mTvDeviceName;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_replay)
    TextView mTvProjectionReplay;
    @BindView(com.ixdatia.fitness.R.id.rl_min_opts)
    RelativeLayout rl_min_opts;

    private RelativeLayout finishShareView;
    private LinearLayout bottomLayout;
    private ImageView centerIcon;
    private RelativeLayout containerLayout;
    /**
     * True while the projection panel is up; full-screen toggles then leave the local controls
     * hidden.
     */
    private boolean isProjectionPaused;
    private ImageView mIvRotate;

    /**
     * Not read in this class.
     */
    private boolean isAdPrepared = false;
    /**
     * Last URL given to the player. showProjectionSearch decrypts it when it is not an http URL,
     * and a network change replays it.
     */
    private String currentPlayUrl = null;

    /**
     * Hands one URL to the player. It applies a saved resume position from the view tag, updates
     * the comment controller, sets the path and starts, and shows the buffering spinner. Any
     * Throwable is caught and posted to the crash reporter.
     */
    private void playVideoUrl(String videoUrl) {
        try {
            // No view or an empty URL: nothing is touched, the current play goes on.
            if (mVideoView == null || TextUtils.isEmpty(videoUrl)) {
                return;
            }
            // The tag holds the position in ms saved before a URL or definition change; without
            // one it is 0.
            int position = (mVideoView.getTag() != null) ? (int) mVideoView.getTag() : 0;

            currentPlayUrl = videoUrl;

            if (playerController != null) {
                // Uses currentUrlIndex, so callers must have set it for this URL's list.
                playerController.setPlayUrl(playUrls.get(currentUrlIndex));
            }

            if (!TextUtils.isEmpty(videoUrl)) {
                // Only a positive saved position is passed on, so a fresh play starts from the
                // beginning.
                if (position > 0) {
                    playerCore.updatePosition(position);
                }

                // Closes the launch-to-prepare timing when the first URL is handed over.
                analytics.endDuration("to_prepare_duration");
                playerCore.setVideoPath(videoUrl);
            } else {
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), "没有播放地址无法播放");
            }

            /* 开始播放 */
            playerCore.start();

            // Hides the big no-WiFi play button once a URL is playing.
            mBtnPlay.setVisibility(View.GONE);
            bufferProgressBar.setVisibility(View.VISIBLE);

            AppLogger.info("DancePlayActivity", "当前播放地址：" + currentPlayUrl + "--跳转播放时间：" + mVideoView.getTag());
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
    }

    /**
     * Play/pause toggle, only after prepare. Pausing marks a user pause, stops auto-hide and shows
     * the pause ad. Resuming schedules the controls to hide in 5 s.
     */
    private void togglePlayPause() {
        if (!canSeek) return;
        if (playerCore.isPlaying()) {
            // Marks the pause as the user's own, so onResume and network changes do not restart
            // playback.
            isAdShowing = true;
            pauseplay();
            StatUtils.countEvent(this.currentActivity, "Event_Playpage_Pause");
            // Keeps the controls up while paused.
            uiHandler.removeMessages(5);

            // Without a pause-ad wrapper (ads cleared) the definition picker stays as it was.
            if (adController != null) {
                adController.setPaused(false);
                adController.bindAd(mPauseAdContainer);
                hideDefinitionButton();
            }
        } else {
            resumePlayback();
            uiHandler.sendEmptyMessageDelayed(5, 5000L);
        }
    }

    /**
     * Pauses and saves the position, releases the wake lock and shows play icons; it does nothing
     * before prepare or when already paused.
     */
    public void pauseplay() {
        AppLogger.info("DancePlayActivity", "暂停了~");

        if (!canSeek) {
            return;
        }

        if (playerCore.isPlaying()) {
            playerCore.pauseSavingPosition();
            releaseWakeLock();

            iconView.setImageResource(R.drawable.icon_shadow_play);
            playButton.setImageResource(R.drawable.icon_play_stroke);
        }
    }

    /**
     * Starts a prepared, paused player with the wake lock and pause icons. The user-pause flag is
     * cleared first, even when the call then returns early.
     */
    private void resumePlayback() {
        isAdShowing = false;
        if (!canSeek || isPlaybackLocked) { return; }

        // While the app is in the background (isAppBack == 1) playback is not started.
        if (GlobalApplication.isAppBack == 1) { return; }

        if (!playerCore.isPlaying()) {
            playerCore.start();
            acquireWakeLock();

            iconView.setImageResource(R.drawable.icon_shadow_pause);
            playButton.setImageResource(R.drawable.icon_pause_stroke);
        }
    }

    /**
     * Needs some network. Both branches end in playVideoModel; the WiFi branch also hides the big
     * play button and shows the buffering spinner.
     */
    public void checkNetWorkAndStartPlay() {
        if (!NetWorkHelper.isNetworkAvailable(this)) {
            return;
        }
        if (!NetWorkHelper.isWifi(this)) {
            // Off WiFi the URLs are still resolved, but playUrl starts nothing unless
            // TinyVideoPlayHelper.playing has been set.
            playVideoModel(currentVideo);
        } else {
            startPlayVideo(currentVideo);
        }
    }

    /**
     * Only the argument is null-checked; playback always uses currentVideo.
     */
    public void startPlayVideo(TDVideoModel tdVideoModel) {
        if (tdVideoModel == null) return;

        /* 开始播放 */
        playVideoModel(currentVideo);
        mBtnPlay.setVisibility(View.GONE);
        bufferProgressBar.setVisibility(View.VISIBLE);
    }

    int retryCount2 = 0;
    int errorCount = 0;

    /**
     * 是否在全屏
     */
    private int displayMode;

    /**
     * Enters full screen. Landscape videos rotate to sensor landscape with the cover scaled to the
     * screen height; portrait videos stay portrait with the view scaled to the screen width. It
     * fills the container, detaches the app-bar behaviour and resizes ads and the end layer. The
     * argument only decides whether the ad button is enlarged.
     */
    @SuppressLint("InlinedApi")
    private void enterFullScreen(boolean isPostVideo) {
        try {
            rl_min_opts.setVisibility(View.VISIBLE);
            StatUtils.countEvent(DancePlayActivity.this, "EVENT_XB_PLAY_BIGSCREEN");
            // Set first: later steps and the per-second counters read it.
            controlsShown = true;

            layoutsend.setVisibility(View.GONE);
            mIvRotate.setImageResource(R.drawable.icon_minimize_new);
            ScreenUtils.setFullScreenMode(DancePlayActivity.this);

            // Landscape content rotates; portrait content fills the width instead.
            if (!isPortraitVideo) {
                // Gingerbread is API 9; older devices get fixed landscape rather than sensor
                // landscape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                if (currentVideo != null && currentVideo.getHeight() != 0) {
                    FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    clp.height = ScreenUtils.getScreenHeight(currentActivity);
                    // Cover width keeps the video's aspect: a 1280x720 video on a 1080 px height
                    // gives (int)(1080 * 1.778) = 1920.
                    float whProportion = (float) currentVideo.getWidth() / currentVideo.getHeight();
                    clp.width = (int) (ScreenUtils.getScreenHeight(currentActivity) * whProportion);
                }
            } else {
                // Portrait videos: a 720x1280 video on a 1080 px wide screen gets scale 1.5 and
                // height 1920, centred vertically.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(currentActivity);
                // Divides by the model width; adjustVideoLayout has already written a positive
                // width for portrait videos.
                float scale = (float) ScreenUtils.getScreenWidth(currentActivity) / currentVideo.getWidth();
                lp.height = (int) (currentVideo.getHeight() * scale);
                lp.gravity = Gravity.CENTER_VERTICAL;
            }

            // Lets the window draw outside its normal bounds, so the video can cover the status
            // bar area.
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Status bar hidden; on notched screens the controls get 20 dp top padding to stay
            // clear of the notch.
            if (ScreenUtils.shouldHideStatusBar(DancePlayActivity.this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (ScreenUtils.hasNotchScreen(DancePlayActivity.this)) {
                    contentPaddingView.setPadding(0, ScreenUtils2.dpToPxRound(20.0F), 0, 0);
                }
            }
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
            // The container fills the screen.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.requestLayout();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // Without a behaviour the app bar no longer collapses under the full-screen container.
            params.setBehavior(null);

            // 2 marks full screen for the back key and the orientation toggle.
            displayMode = 2;
            // The argument decides whether the insert-ad button is enlarged; the margin is set
            // either way.
            scaleAdImage(true, isPostVideo);
            playerController.setFullscreenVisible(true);
            // Only landscape full screen switches the ads to the wide aspect and the end layer to
            // the large size.
            if (!isPortraitVideo) {
                mPlayFrontAdView.setAdAspectRatio(true);
                mPlayEndAdView.setAdAspectRatio(true);
                applyPlayerSize(true);
            }

            // -1 forces the next show through touchControlBar even if the last action was also
            // "show".
            lastLayoutMode = -1;
            if (!isProjectionPaused) {
                onTouchControl(0, true);
            }

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) controlPanelLayout.getLayoutParams();
            layoutParams1.rightMargin = ScreenUtils2.dpToPx(5.0F);
            // In full screen the section list appears next to the duration.
            localPlayer.setRecyclerVisibility(View.VISIBLE);
            // Full-screen seconds count from now.
            fullScreenSeconds = 0L;

            if (adController != null) {
                int topMargin = 0;
                // For portrait videos the pause ad goes below the navigation bar height; landscape
                // uses 0.
                if (isPortraitVideo) {
                    topMargin = ScreenUtils.getNavigationBarHeight(this);
                }
                adController.updateLayout(true, topMargin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩小
     */
    @SuppressWarnings("deprecation")
    private void exitFullScreen() {
        // Leaves full screen: back to portrait and normal window flags. Portrait videos get the
        // collapsing app bar back with the container at header height; landscape videos return to
        // the 16:9 height and cover. Ads, end layer, sections and the AB loop are reset, and
        // full-screen time is reported.
        try {
            rl_min_opts.setVisibility(View.VISIBLE);

            // Cleared first, so seconds from here count as small-player time.
            controlsShown = false;
            // The send bar stays hidden on the practice tab (index 1).
            if (mTabsView.getSelectPosition() != 1) {
                findViewById(R.id.layoutsend).setVisibility(View.VISIBLE);
            }
            mIvRotate.setImageResource(R.drawable.icon_maximize_new);

            // Always portrait, whatever the video.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Undoes the status-bar hiding and notch padding of enterFullScreen.
            if (ScreenUtils.shouldHideStatusBar(DancePlayActivity.this)) {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (contentPaddingView.getPaddingTop() != 0) {
                    contentPaddingView.setPadding(0, 0, 0, 0);
                }
            }

            ScreenUtils.clearFullScreenMode(DancePlayActivity.this);

            if (isPortraitVideo) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                // A fresh behaviour lets the app bar collapse again; the draggable setting from
                // setupVideoLayout is not carried over.
                params.setBehavior(new AppBarLayout.Behavior());
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
                layoutParams.height = headerView.getHeight();
                // Expanded without animation so the header is fully visible at once.
                appBarLayout.setExpanded(true, false);
                videoContainer.requestLayout();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                // The view wraps its width at full height, centred, the portrait header layout.
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
                // Back to the 16:9 height computed in setupVideoLayout.
                layoutParams.height = mQualityIndex;
                videoContainer.requestLayout();

                if (currentVideo != null && currentVideo.getHeight() != 0) {
                    FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    clp.width = ScreenUtils.getScreenWidth(currentActivity);
                    // Cover height from the video's aspect at screen width: 1280x720 on 1080 px
                    // gives 607.
                    float whProportion = (float) currentVideo.getHeight() / currentVideo.getWidth();
                    clp.height = (int) (ScreenUtils.getScreenWidth(currentActivity) * whProportion);
                }
            }

            // 1 marks the small player.
            displayMode = 1;
            // Shrinks the insert-ad button back by 0.7.
            scaleAdImage(false, true);
            playerController.setFullscreenVisible(false);
            if (!isPortraitVideo) {
                mPlayFrontAdView.setAdAspectRatio(false);
                mPlayEndAdView.setAdAspectRatio(false);
                applyPlayerSize(false);
            }

            lastLayoutMode = -1;
            if (!isProjectionPaused) {
                onTouchControl(0, true);
            }
            localPlayer.setRecyclerVisibility(View.GONE);
            // An active AB loop is reset on leaving full screen, since its controls only show
            // there.
            if (localPlayer.getAbLoopActive()) {
                localPlayer.resetSection();
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlPanelLayout.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils2.dpToPx(5.0F);
            mIvRotate.setVisibility(View.VISIBLE);

            // The duration label sits left of the rotate button again.
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.playScreenSizeBtn);

            // Full-screen seconds are sent only when some were counted.
            if (fullScreenSeconds > 0L) {
                reportFullScreenTime();
            }

            if (adController != null) {
                // The pause ad is placed 200 ms later, reading mVideoView's height at that time
                // for portrait videos.
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int topMargin = 0;
                        if (isPortraitVideo) {
                            topMargin = mVideoView.getHeight();
                        }
                        adController.updateLayout(false, topMargin);
                    }
                }, 200L);
            }

            // An end page that is showing switches to its portrait layout, building the portrait
            // controller if needed.
            if(ABParamManager.isPlayEndpageVideo() && mFlPlayEnd.getVisibility()==View.VISIBLE) {
                mFinishViewP.setVisibility(View.VISIBLE);
                mFinishViewL.setVisibility(View.GONE);
                if (mPlayerPresenterA == null) {
                    mPlayerPresenterA = new PlayEndPortraitController(currentActivity,
                            (ViewGroup) mFinishViewP, findFirstVideo(playerController.getVideoList()), fromPage);
                    mPlayerPresenterA.setListener(mEndPageListener);
                    mPlayerPresenterA.setFromModule(fromPage);
                }
                mPlayerPresenterA.refreshVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends full-screen time. p_source is mAdTitle ("2" after a rotate-button entry) and p_content
     * is contentId; p_type is always 2.
     */
    private void reportFullScreenTime() {
        HashMapReplaceNull<String, Object> data = new HashMapReplaceNull<>();
        data.put("p_source", mAdTitle);
        data.put("event_id", "e_main_link_full_screen_time");
        data.put("p_module", fromPage);

        if (currentVideo != null) {
            data.put("p_vid", currentVideo.getVid());
        }

        data.put("p_time", fullScreenSeconds);
        data.put("p_type", 2);
        data.put("p_content", contentId);

        EventLog.sendEvent(data);
    }


    /**
     * 调整播放业务组件尺寸
     *
     * @param isBigger 放大或缩小
     */
    private void applyPlayerSize(boolean isBigger) {
        // Two fixed dp sets for the end layer: large in landscape full screen (378x190 share box,
        // 60 dp icon), small otherwise (252x126, 50 dp icon).
        if (isBigger) {
            RelativeLayout.LayoutParams sFinsishSLp = (RelativeLayout.LayoutParams) finishShareView.getLayoutParams();
            sFinsishSLp.width = ScreenUtils2.dip2px(currentActivity, 378.0F);
            sFinsishSLp.height = ScreenUtils2.dip2px(currentActivity, 190.0F);

            RelativeLayout.LayoutParams sShareQqLp = (RelativeLayout.LayoutParams) mIvEndShareQq.getLayoutParams();
            sShareQqLp.width = ScreenUtils2.dip2px(currentActivity, 226.7F);
            sShareQqLp.height = ScreenUtils2.dip2px(currentActivity, 146.7F);

            bottomLayout.getLayoutParams().height = ScreenUtils2.dip2px(currentActivity, 146.7F);

            ViewGroup.LayoutParams sIconLp = centerIcon.getLayoutParams();
            sIconLp.width = ScreenUtils2.dip2px(currentActivity, 60.0F);
            sIconLp.height = ScreenUtils2.dip2px(currentActivity, 60.0F);

            RelativeLayout.LayoutParams sContainerLayout = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            sContainerLayout.topMargin = ScreenUtils2.dip2px(currentActivity, 14.0F);
        } else {
            RelativeLayout.LayoutParams sFinsishSLp = (RelativeLayout.LayoutParams) finishShareView.getLayoutParams();
            sFinsishSLp.width = ScreenUtils2.dip2px(currentActivity, 252.0F);
            sFinsishSLp.height = ScreenUtils2.dip2px(currentActivity, 126.0F);

            RelativeLayout.LayoutParams sShareQqLp = (RelativeLayout.LayoutParams) mIvEndShareQq.getLayoutParams();
            sShareQqLp.width = ScreenUtils2.dip2px(currentActivity, 127.5F);
            sShareQqLp.height = ScreenUtils2.dip2px(currentActivity, 82.5F);

            bottomLayout.getLayoutParams().height = ScreenUtils2.dip2px(currentActivity, 82.5F);

            ViewGroup.LayoutParams sIconLp = centerIcon.getLayoutParams();
            sIconLp.width = ScreenUtils2.dip2px(currentActivity, 50.0F);
            sIconLp.height = ScreenUtils2.dip2px(currentActivity, 50.0F);

            RelativeLayout.LayoutParams sContainerLayout = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            sContainerLayout.topMargin = ScreenUtils2.dip2px(currentActivity, 6.0F);
        }
    }


    /**
     * Only logs; orientation changes need no extra work here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("", "screen orientation-->" + getRequestedOrientation());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sent as p_content in the full-screen time report; the rotate button sets it to "".
     */
    private String contentId = "";
    /**
     * Sent as p_source in the full-screen time report; the rotate button sets it to "2".
     */
    private String mAdTitle = "";

    /**
     * Blocks resumePlayback while true; nothing in this class sets it.
     */
    private boolean isPlaybackLocked = false;

    /**
     * Back key: while the projection chooser intercepts, back goes to its listener; in full
     * screen, back leaves full screen; otherwise normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set through updateIntercepterState by the projection component.
            if (isInterception) {
                // Returning false after handling lets the key event continue.
                if (mChooseDeviceFragment != null && mChooseDeviceFragment.isVisible() && backListener != null) {
                    backListener.onBackPressed();
                    return false;
                }
            }

            /* 全屏转小屏 */
            if (displayMode == 2) {
                // Consumed here, so the activity does not close from full screen.
                exitFullScreen();
                return true;
            }

            // Reaching here means the back key will close the screen.
            isBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back handler set by the projection component through setBackListener.
     */
    private ProjectionListener backListener;

    /**
     * Opens the device chooser. On first use it builds the fragment with the current URL and
     * duration; later it shows the existing one. The local player pauses.
     */
    private void showProjectionSearch() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mChooseDeviceFragment == null) {
                String url = currentPlayUrl;
                // A stored URL that is not plain http is decrypted with AesCrypto's default key
                // before handing it over.
                if (!TextFormatUtils.isHttpUrl(url)) {
                    url = AesCrypto.decryptDefault(url);
                }
                // Duration is cast to int ms for the fragment.
                mChooseDeviceFragment = ChooseDeviceFragment.newInstance(url, (int) playerCore.getDuration(), "0");
                mChooseDeviceFragment.setProjectionListener(this);
                // commitAllowingStateLoss lets the transaction run even after state is saved.
                transaction.replace(R.id.rl_projection_search, mChooseDeviceFragment).commitAllowingStateLoss();
            } else {
                transaction.show(mChooseDeviceFragment).commitAllowingStateLoss();
            }
            // The fragment drives the projection control panel views.
            mChooseDeviceFragment.initPlayerViews(mRlProjectionPanel);
            // Local playback stops while choosing a device.
            pauseplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends projection: removes and destroys the chooser, resumes local playback, hides the
     * projection panel and shows the small projection icon again.
     */
    @Override
    public void removeProjectionSearchFragment() {
        try {
            if (mChooseDeviceFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(mChooseDeviceFragment).commitAllowingStateLoss();
                mChooseDeviceFragment.destroy();
                mChooseDeviceFragment = null;
            }
            // resumePlayback still honours its own checks (prepared, not locked, app in front).
            resumePlayback();//退出投屏，继续播放
            isProjectionPaused = false;
            loadingProgressBar.setVisibility(View.VISIBLE);
            mRlProjectionPanel.setVisibility(View.GONE);
            showMiniProjectionIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMiniProjectionIcon() {
        mIvMinProjection.setVisibility(View.VISIBLE);
    }

    /**
     * A device is connected: the chooser hides and the panel shows with the device name. Local
     * controls hide and local playback pauses.
     */
    @Override
    public void hideProjectionSearchFragment() {
        try {
            if (mChooseDeviceFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(mChooseDeviceFragment).commitAllowingStateLoss();
                // Device name comes from the chooser before it is hidden.
                mTvDeviceName.setText(mChooseDeviceFragment.getConnectedDeviceName());
            }

            isProjectionPaused = true;
            mRlProjectionPanel.setVisibility(View.VISIBLE);
            contentPaddingView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            hideMiniProjectionIcon();

            pauseplay();

            // Message 5 hides the controls at once, without the usual 5 s delay.
            uiHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMiniProjectionIcon() {
        mIvMinProjection.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves projection: the local player seeks to the remote progress and remote playback stops
     * before the chooser is removed.
     */
    public void exitProjection() {
        try {
            if (mChooseDeviceFragment != null) {
                int progress = mChooseDeviceFragment.getCurrentProgress();
                // Local playback resumes where the remote one was.
                playerCore.seekTo(progress);
                mChooseDeviceFragment.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeProjectionSearchFragment();
    }

    /**
     * While true, the back key goes to the projection back listener when the chooser is visible.
     */
    public boolean isInterception = false;

    @Override
    public void updateIntercepterState(boolean state) {
        isInterception = state;
    }

    /**
     * Orientation toggle from the projection component: full screen leaves, otherwise enters with
     * the ad button enlarged.
     */
    @Override
    public void changeOritation() {
        if (displayMode == 2) {
            exitFullScreen();
        } else {
            enterFullScreen(true);
        }
    }

    /**
     * Projection state events: state 2 shows the replay button, states 3 and 5 end projection;
     * other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionChange(EventProjectState event) {
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        switch (event.getProjectState()) {
            case 2:
                mTvProjectionReplay.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 5:
                exitProjection();
                break;
            default:
                break;
        }
    }

    private boolean isPaused;
    @BindView(com.bokecc.dance.R.id.lotv_large_zan)
    LottieAnimationView mLottieAnimationView;
    private final String[] screenScaleLabels = {"满屏", "100%", "75%", "50%"};
    private boolean isPlayStarted = false;
    private boolean isCollectRequested = false;
    private String activityId;
    /**
     * Upload progress stream, created lazily by observeUpload; the timer and onUploadFinish push
     * (tag, progress) pairs into it.
     */
    private io.reactivex.subjects.PublishSubject<Pair<String, Integer>> mProgressSubject;
    /**
     * Held while playing and released on pause, completion and destroy; null when not held.
     */
    private PowerManager.WakeLock mWakeLock;
    // 当前网络类型
    private int mMaxRetry = 3;
    private AudioManager audioManager;
    private int currentVolume;
    private FollowReceiver logoutReceiver;
    private io.reactivex.disposables.Disposable mDisposable;
    // 上传进度广播接收器
    private UploadStatusReceiver mNetRunnable;
    /**
     * 最大声音
     */
    private int maxVolume;

    /**
     * Binder of the upload service; the upload timer polls it for progress and tag.
     */
    public UploadService.UploadBinder uploadBinder;

    /**
     * Set once when the receiver is registered; changes reported within the next second are
     * ignored.
     */
    private long lastNetworkChangeTime;

    /**
     * Same 30-minute stall check as BufferCheckRunnable, but it reposts itself instead of the
     * field.
     */
    private class BufferTimeoutRunnable implements Runnable {
        public BufferTimeoutRunnable() {}

        @Override
        public void run() {
            if (isBuffering) {
                // 缓冲超过 30 分钟
                if (System.currentTimeMillis() - lastBufferTime > 1800000L) {
                    // Reporting also clears mainHandler, so this ends the loop.
                    reportBufferEvent("buffer");
                } else {
                    // Checks again in one second while the stall lasts.
                    mainHandler.postDelayed(this, 1000L);
                }
            } else {
                // Clears every pending callback and message on mainHandler, not just this
                // runnable.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    // 上传文件的标识，上传完成后清除
    private String mTopText = "";
    /**
     * Last upload aid; onUploadFinish pushes it with progress 100.
     */
    private String mBottomText = "";

    /**
     * Records the network type (mMaxRetry: 2 on WIFI, 1 otherwise) and registers a connectivity
     * receiver. When the type changes while this screen is on top, it pauses with a WiFi prompt
     * for type 1. For other types it resumes or restarts playback.
     */
    private void initNetworkMonitor() {
        lastNetworkChangeTime = System.currentTimeMillis();
        String networkType = NetWorkHelper.getNetworkTypeName(currentActivity);
        // The name from NetWorkHelper maps to the same numbers the receiver reports: "WIFI" to 2,
        // everything else to 1.
        switch (networkType) {
            case "WIFI":
                mMaxRetry = 2;
                break;
            case "2G":
            case "3G":
            case "4G":
                mMaxRetry = 1;
                break;
            default:
                mMaxRetry = 1;
                break;
        }
        // Registered for CONNECTIVITY_CHANGE; releaseNetworkMonitor unregisters it in onDestroy.
        mNetworkReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkReceiver, filter);
        mNetworkReceiver.setTypeListener(new NetworkChangedReceiver.NetworkTypeListener() {
            @Override
            public void onType(int type) {
                // 播放页是否在栈顶
                boolean isTopActivity = ActivityUtils.INSTANCE.getTopActivity() instanceof DancePlayActivity;
                // Another screen on top: changes are ignored and the stored type is not updated.
                if (!isTopActivity) {
                    AppLogger.debug("DancePlayActivity", "播放页是否在栈顶 isTopActivity:" + isTopActivity);
                    return;
                }

                // 距记录时间不足一秒的网络变化不处理
                if ((System.currentTimeMillis() - lastNetworkChangeTime) <= 1000) {
                    // Within one second of registration nothing is handled; such early events do
                    // not update the stored type either.
                    return;
                }
                // Only a real change of type acts; equal types just refresh the stored value
                // below.
                if (mMaxRetry != type) {
                    // Marks that the network changed; the WiFi dialog then shows controls instead
                    // of starting the video.
                    mIsPaidLesson = true;
                    AppLogger.debug("DancePlayActivity", "网络从：" + mMaxRetry + "变为：" + type);
                    // Type 1: controls hide, and unless the user had paused, playback pauses
                    // behind the WiFi confirmation dialog.
                    if (type == 1) {
                        hideControls();
                        if (!isAdShowing) {
                            pauseplay();
                            showWifiDialog();
                        }
                    } else {
                        // Other types: nothing resumes while the app is in the background.
                        if (GlobalApplication.isAppBack == 1) {
                            return;
                        }
                        showPauseButton();
                        // A fully cached video just gets its controls back; otherwise the current
                        // URL is replayed, or the model played, or the model fetched by id.
                        if (isVideoCached()) {
                            showPlayingControls();
                        } else {
                            if (!TextUtils.isEmpty(currentPlayUrl)) {
                                playVideoUrl(currentPlayUrl);
                            } else if (currentVideo != null) {
                                startPlayVideo(currentVideo);
                            } else {
                                startUploadTask(videoId, null);
                            }
                        }
                    }
                }
                // Stored after handling, so the next event compares against this type.
                mMaxRetry = type;
            }
        });
    }


    /**
     * Always true in this class: the left half of the screen adjusts brightness, the right half
     * volume.
     */
    private boolean mIsSeekEnabled = true;

    private NetworkChangedReceiver mNetworkReceiver;


    /**
     * Unregisters only a receiver that was created.
     */
    private void releaseNetworkMonitor() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    public void registerUploadReceiver() {
        try {
            // Registers at most one receiver for "video.upload" broadcasts.
            if (mNetRunnable == null) {
                mNetRunnable = new UploadStatusReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("video.upload");
                registerReceiver(mNetRunnable, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload finished: progress 100 goes out for the last aid, the stored upload info is removed
     * and the timer stops. It does nothing until someone has called observeUpload.
     */
    public void onUploadFinish() {
        if (mProgressSubject == null) {
            return;
        }
        mProgressSubject.onNext(new Pair<>(mBottomText, 100));
        if (!TextUtils.isEmpty(mTopText)) {
            TransferInfoStore.getInstance().removeUploadInfo(mTopText);
            mTopText = null;
        }
        // Stopping the timer also clears mIsNetworkWarned, so a new upload can start one.
        cancelUploadTimer();
    }

    public void unrgisterUploadReceiver() {
        if (mNetRunnable != null) {
            unregisterReceiver(mNetRunnable);
        }
    }

    // 上传进度计时是否已开始
    private boolean mIsNetworkWarned;

    /**
     * Starts a 1 s polling timer on a new thread that pushes the binder's progress and tag; at
     * most one timer runs, guarded by mIsNetworkWarned.
     */
    public void startUploadTimer() {
        if (mIsNetworkWarned) {
            return;
        }
        mDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long times) throws Exception {
                        // Without a bound binder each tick does nothing.
                        if (uploadBinder != null) {
                            int progress = uploadBinder.getProgress();
                            String tag = uploadBinder.getVideoTag();
                            mProgressSubject.onNext(new Pair<String, Integer>(tag, progress));
                        }
                    }
                });
        mIsNetworkWarned = true;
    }


    /**
     * The flag is cleared only when a live timer is disposed.
     */
    private void cancelUploadTimer() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mIsNetworkWarned = false;
        }
    }

    /**
     * hide() exposes only the Observable side, so callers cannot push into the subject.
     */
    public io.reactivex.Observable<Pair<String, Integer>> observeUpload() {
        if (mProgressSubject == null) {
            mProgressSubject = io.reactivex.subjects.PublishSubject.create();
        }
        return mProgressSubject.hide();
    }

    /**
     * Asks the player whether the whole video is cached; used to avoid reloading after a network
     * change.
     */
    private boolean isVideoCached() {
        return playerCore.isCacheComplete();
    }

    /**
     * Listens for login/logout and follow/unfollow broadcasts to refresh the comment header.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new FollowReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
    }

    public Spanned setComment(String comment) {
        // The count is placed between font tags in pink, followed by the comment label in grey.
        return Html.fromHtml("<font color='#ff5374'>" + comment + "</font><font color='#999999'>条评论</font>");
    }

    /**
     * Sends the video hit, built from the model, the source fields and the exposure data, to
     * VideoHitReporter and to ActionLogger. It runs once per viewing from countPlayTime; any
     * exception is caught and posted to the crash reporter.
     */
    private void reportPlayHits(TDVideoModel video, String source, String client_module, String page, String position) {
        try {
            AppLogger.debug("播放时长runTime:" + mPlayTime);
            String cdnSource = getCdnSource();
            VideoHitsModel model = new VideoHitsModel();
            model.id = video.getVid();
            model.cdn_source = cdnSource;
            model.source = source;
            model.client_module = client_module;
            model.page = page;
            model.position = position;
            model.rsource = video.getRsource();
            model.ruuid = video.getRuuid();
            model.rmodelid = video.getRmodelid();
            model.strategyid = video.getStrategyid();
            model.lite = "1";
            model.frank = video.getFrank();
            model.createtime = video.getCreatetime();
            // The model's trace id wins; the search trace id and keyword fill in only when it is
            // empty.
            model.traceid = video.getTraceid();
            if (TextUtils.isEmpty(model.traceid) && searchLog != null) {
                model.traceid = searchLog.getTraceid();
                model.key = searchLog.getKeyword();
            }
            model.recsid = video.getRecsid();
            model.recinfo = video.getRecinfo();
            model.rtoken = video.getRtoken();
            model.posrank = video.getPosrank();
            model.showrank = video.getShowRank();
            model.template = video.getTemplate();
            model.vuid = video.getUid();
            model.vid_group = video.getVid_group();
            model.vtype = "1";
            model.oid = albumId;
            // Same in-place defaults of 1 for video and item type.
            if (video.getVideo_type() == 0) {
                video.setVideo_type(1);
            }
            if (video.getItem_type() == 0) {
                video.setItem_type(1);
            }
            model.vid_type = video.getVideo_type() + "";
            model.item_type = video.getItem_type() + "";
            if (logInfo != null) {
                model.cid = logInfo.cid;
                model.c_module = logInfo.cModule;
                model.c_page = logInfo.cPage;
                model.f_module = logInfo.fModule;
                model.refreshno = logInfo.refreshNo;
                model.refresh = logInfo.refresh;
            }

            model.activityid = video.getActivityid();
            // An activity id from the scheme URI overrides the model's.
            if (!TextUtils.isEmpty(activityId)) {
                model.activityid = activityId;
            }

            model.mp3id = video.getMp3id();
            model.playid = mPlayId;
            model.f_vid = video.getfVid();
            VideoHitReporter videoReporter = new VideoHitReporter();
            videoReporter.reportVideoHit(this, model);


            // The second sink gets a smaller event with ranking, paging and exposure fields.
            ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                    .setVid(video.getVid())
                    .setRecInfo(video.getRecinfo())
                    .setRToken(video.getRtoken())
                    .setShowRank(video.getShowRank())
                    .setPosRank(video.getPosrank())
                    .setPosition(video.getPosition())
                    .setPage(video.getPage())
                    .setVidType(Integer.toString(video.getVid_type()))
                    .setUid(video.getUid())
                    .setCurrentKey(currentKey)
                    .setVidGroup(currentVideo.getVid_group())
                    .setItemType(Integer.toString(video.getItem_type()));

            if (logInfo != null) {
                eventBuilder.setCid(logInfo.cid)
                        .setCPage(logInfo.cPage)
                        .setCModule(logInfo.cModule)
                        .setFModule(logInfo.fModule)
                        .setRefreshNo(logInfo.refreshNo);
            }
            if(searchLog!=null){
                eventBuilder.setKeyword(searchLog.getKeyword());
            }
            ActionLogger.sendEvent(eventBuilder);

        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new Throwable("上报时长出错：" + e.getLocalizedMessage()));
        }
    }

    /**
     * 上报独立观众
     */
    private void reportWatchPerson(TDVideoModel video) {
        // Reports a unique viewer once per video. It skips when the stored watched-vid string
        // contains this vid, and appends the vid to that store when the request succeeds.
        try {
            String lastWatchVideoId = AppPrefs.getWatchVid(getApplicationContext());
            if (!TextUtils.isEmpty(lastWatchVideoId) && lastWatchVideoId.contains(video.getVid())) {
                return;
            }
            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().watchPersonNum(video.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object bean, ResponseCallback.ResponseInfo info) throws Exception {
                    // Appends currentVideo's vid when the response arrives, not the vid passed in.
                    AppPrefs.appendWatchVid(getApplicationContext(), currentVideo.getVid());
                }

                @Override
                public void onFailure(String message, int responseCode) throws Exception {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares for a new play: shows the cover and spinner, marks the player not prepared, resets
     * it and takes the wake lock. A null model does nothing; the cover comes from currentVideo,
     * not the argument.
     */
    public void playVideoinit(TDVideoModel tdVideoModel) {
        if (tdVideoModel == null) {
            return;
        }

        GlideUtils.displayUrlSizedRoundOffset(TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(currentVideo.getPic(), "!s640")), coverImage, com.bokecc.dance.R.drawable.defaut_pic, com.bokecc.dance.R.drawable.defaut_pic, ScreenUtils.getScreenWidth(currentActivity), (int)(ScreenUtils.getScreenWidth(currentActivity) * 0.5625f));

        coverImage.setVisibility(View.VISIBLE);
        bufferProgressBar.setVisibility(View.VISIBLE);
        canSeek = false;
        playerCore.reset();
        acquireWakeLock();
    }

    private void saveWatchHistory(TDVideoModel video) {
        try {
            // Stamps the watch time before storing the model as JSON.
            video.watchtime = TimeUtils.getCurrentDateTime();
            AppPrefs.addRecentVideo(TDVideoModel.tojsonString(video));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results with data are handled.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        // 230 goes to the comment list; 248 carries a cover path and title that are posted on
        // EventBus when the path is non-empty.
        if (requestCode == 230) {
            if (playerController != null) {
                playerController.handleIntent(intent);
            }
        } else if (requestCode == 248) {
            String coverPath = intent.getStringExtra("coverpath");
            String title = intent.getStringExtra("covertitle");
            if (!TextUtils.isEmpty(coverPath)) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventPublishStudyCover(coverPath, title));
            }
        }
    }

    /**
     * Keeps the screen bright while playing: a SCREEN_BRIGHT wake lock with ON_AFTER_RELEASE is
     * created and acquired only when none exists, and the view keeps the screen on.
     */
    private void acquireWakeLock() {
        try {
            // A held lock is not acquired twice; releaseWakeLock nulls the field so the next call
            // creates a new one.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
                        .getCanonicalName());
                mWakeLock.acquire();
            }
            if (mVideoView != null) {
                mVideoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases a held lock, forgets it and stops keeping the screen on; errors are caught.
     */
    private void releaseWakeLock() {
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
            if (mVideoView != null) {
                mVideoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for call state so incoming calls pause playback and hang-ups resume it.
     */
    public void createPhoneListener() {
        try {
            mStatusHandler = new CallStateListener(this);
            TelephonyManager tm = (TelephonyManager)this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            tm.listen(mStatusHandler, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * LISTEN_NONE stops the callbacks; the listener object stays referenced until onDestroy nulls
     * it.
     */
    public void canclePhoneListener() {
        if (mStatusHandler != null) {
            TelephonyManager tm = (TelephonyManager)this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            tm.listen(mStatusHandler, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Despite its name, it starts FetchVideoTask to load the model for this vid, carrying the
     * scheme's strategy parameters. Empty vid, no network or a fetch already running means nothing
     * starts.
     */
    private void startUploadTask(String tag, HashMapReplaceNull parameter) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            if (mProgressTask == null) {
                mProgressTask = new FetchVideoTask(tag, parameter);
                // The task ignores this argument array; it reads the vid given to its constructor.
                TaskExecutor.executeTask(mProgressTask, new String[]{""});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("DancePlayActivity", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Permission results go to PermissionManager; super is not called.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * True from ACTION_DOWN until 250 ms pass, the finger moves over 100 px, or the touch ends. It
     * lets the small player accept the first moves of a gesture.
     */
    boolean longPressing = false;

    // 0: idle, 2: brightness, 3: seek
    private int gestureState;
    /**
     * Shorter screen side in px, computed on first touch; adjustVolume scales swipe distance by
     * it.
     */
    private int mSeekStartMs;
    // 按下时的 rawY
    private float mTouchStartX;
    // 按下时的 rawX
    private float mTouchStartY;
    // 按下时的音量
    private float mTouchLastX;

    /**
     * Gesture handler for the video area. A tap (under 100 px movement) goes to single- or
     * double-tap handling. A vertical swipe on the right adjusts volume and on the left
     * brightness; a horizontal swipe previews a seek while moving and applies it on release.
     * Outside full screen only a touch that begins with ACTION_DOWN is handled.
     */
    public boolean onControlTouchEvent(MotionEvent event) {
        if (playerController != null) {
            playerController.onHeaderStart();
        }
        CommonUtils.hideKeyboard(currentActivity);
        // In the small player only touches still in the long-press window or starting with
        // ACTION_DOWN go on.
        if (!controlsShown && !longPressing && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //首先得到滑屏长度
        if (mSeekStartMs == 0) {
            mSeekStartMs = Math.min(dm.widthPixels, dm.heightPixels);
        }
        // deltaY is vertical movement since the down, deltaX horizontal; mTouchStartX holds the
        // down rawY and mTouchStartY the down rawX.
        float deltaY = event.getRawY() - mTouchStartX;
        float deltaX = event.getRawX() - mTouchStartY;
        // |dy / dx| above 2 counts as vertical (about 63° from horizontal); adjustSeek skips when
        // it is above 0.5.
        float angle = Math.abs(deltaY / deltaX);
        // Horizontal distance in cm: xdpi is pixels per inch, times 2.54. 320 px at 320 dpi is 1
        // inch, 2.54 cm.
        float seekLength = deltaX / dm.xdpi * 2.54f;

        switch (event.getAction()) {
            // Start of a gesture: position, volume and state are captured, and the 250 ms
            // long-press window opens.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                longPressing = true;
                uiHandler.postDelayed(longPressRunnable, 250);
                mTouchStartX = event.getRawY();
                if (audioManager != null) {
                    mTouchLastX = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // Each gesture starts idle; the first adjustment that runs claims it.
                gestureState = 0;
                mTouchStartY = event.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:
                upX = (int) event.getX();
                upY = (int) event.getY();
                // Over 100 px in either axis ends the long-press window, so the touch is no longer
                // a tap.
                if (Math.abs(upX - downX) > 100 || Math.abs(upY - downY) > 100) {
                    longPressing = false;
                    uiHandler.removeCallbacks(longPressRunnable);
                }
                if (angle > 2) {
                    // With mIsSeekEnabled always true, a swipe starting on the right half changes
                    // volume and one on the left half brightness.
                    if (!mIsSeekEnabled || mTouchStartY > dm.widthPixels / 2) {
                        adjustVolume(deltaY);
                    }
                    if (mIsSeekEnabled && mTouchStartY < dm.widthPixels / 2) {
                        adjustBrightness(deltaY);
                    }
                }
                // While moving the seek is only previewed (overlay); the last argument false means
                // no actual seek.
                adjustSeek(angle, seekLength, false);
                break;
            case MotionEvent.ACTION_UP:
                // On release the same seek is applied.
                adjustSeek(angle, seekLength, true);
                upX = (int) event.getX();
                upY = (int) event.getY();
                // A release within 100 px of the down is a tap and is consumed.
                if (Math.abs(upX - downX) > 100 || Math.abs(upY - downY) > 100) {
                    longPressing = false;
                    uiHandler.removeCallbacks(longPressRunnable);

                } else {
                    longPressing = false;
                    uiHandler.removeCallbacks(longPressRunnable);
                    handleTap(upX, upY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                longPressing = false;
                uiHandler.removeCallbacks(longPressRunnable);
                break;
        }
        // The touch stays consumed while the long-press window is open or a gesture has claimed
        // it.
        return longPressing || gestureState != 0;
    }

    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    /**
     * Tells single from double taps: a first tap waits 300 ms in doubleClickRunnable, and a second
     * tap within that time cancels it and counts as a double tap.
     */
    private void handleTap(int x, int y) {
        if (doubleClickPending) {// 已经触摸过一次了
            onDoubleClick(x, y);
            doubleClickPending = false;
            uiHandler.removeCallbacks(doubleClickRunnable);
        } else {// 第一次 touch
            doubleClickPending = true;
            uiHandler.postDelayed(doubleClickRunnable, 300);
        }
    }

    /**
     * Ends the long-press window 250 ms after the down; it only clears the flag.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                longPressing = false;
            }
        }
    };

    /**
     * 双击点赞的爱心动画
     */
    private void setupLikeAnimation() {
        // Plays the like animation; when it finishes, it tells the comment controller or shows a
        // network error toast.
        AnimationUtils2.INSTANCE.playLikeAnimation(mLottieAnimationView, new AnimationUtils2.AnimationCallback() {
            @Override
            public void onFinish() {
                // 网络判断
                if (!NetWorkHelper.isNetworkAvailable((Context) DancePlayActivity.this)) {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "操作失败，请检查网络");
                } else {
                    if (playerController != null) {
                        playerController.onLikeAnimationEnd();
                    }
                }
            }
        });
    }

    /**
     * 双击直接点赞
     */
    private void onDoubleClick(int x, int y) {
        // A double tap likes the video: with a login it animates and sends a like log with unlike
        // 0; without one it opens the login screen.
        Log.d("DancePlayActivity", "we can do sth for double click here");
        if (AccountUtils.isLoggedIn()) {
            setupLikeAnimation();
            if (playerController != null) {
                playerController.onHeaderPause();
                sendUnlikeLog(0);
            }
        } else {
            IntentUtils.showLogin((Context) currentActivity);
        }
    }

    /**
     * 手指滑动的长度转化为音量
     */
    private void adjustVolume(float seekLength) {
        // Volume swipe, ignored while endAdMode is 1. offset = -(dy / shortSide) * maxVolume, so
        // an upward swipe raises volume. dy -540 on a 1080 px side with max 15 gives +7; from 5
        // that sets 12 and shows 80 %.
        if (endAdMode == 1) {
            return;
        }
        // Volume never sets gestureState, so the state stays 0 and a later brightness or seek step
        // in the same gesture can still claim it.
        if (gestureState == 0 || gestureState == 1) {
            int offset = -(int) ((seekLength / mSeekStartMs) * maxVolume);
            // Clamped to 0..maxVolume.
            int position = (int) (Math.min((Math.max((mTouchLastX + offset), 0)), maxVolume));
            // A zero offset changes nothing and shows no overlay.
            if (offset != 0 && audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, position, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                showOverlay(getString(com.bokecc.dance.R.string.volume) + "\u00A0" + ((100 * currentVolume) / maxVolume) + " %", 1000);
            }
        }
    }

    /**
     * Overlay text for volume, brightness, seek and mode tips; message 4 hides it.
     */
    private TextView mTvLoadingHint;

    // vertical range used to scale brightness drags
    private int verticalRange;

    /**
     * Not read in this class.
     */
    private int mFlowerCount = 0;
    /**
     * sd URL list from the last definition data; switchDefinition copies it into playUrls.
     */
    private ArrayList<PlayUrl> sdUrls = new ArrayList<>();

    /**
     * True until initBrightness has seeded the window brightness from the system setting.
     */
    private boolean brightnessSaved = true;

    private boolean mIsHdSupported = false;
    /**
     * 2 when the front-ad experiment is "new2", else 1. In mode 2 the front view gets the whole ad
     * group, in mode 1 only the first ad.
     */
    private int adConfigType = 1;
    /**
     * Set on for the "new1" and "new2" experiments; resetAndPlay turns it off.
     */
    private boolean adEnabled = false;

    /**
     * Patch-ad controller; not created when ads are cleared.
     */
    private AdPatchController adManager;

    /**
     * 初始化亮度模块
     */
    private void initBrightness() {
        // Seeds the window brightness from the system setting, scaled from 0–255 to 0–1 (128 gives
        // 0.502). A missing or unreadable setting uses 0.01.
        float currentBright = 0.0f;
        try {
            int brightness = Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            currentBright = (float) brightness / (float) 255;

        } catch (Settings.SettingNotFoundException e) {
            currentBright = (float) 0.01;
            e.printStackTrace();
        } catch (Exception e) {
            currentBright = (float) 0.01;
            e.printStackTrace();

        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float brightness = currentBright;
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        // Marks the window brightness as set so later swipes adjust it directly.
        brightnessSaved = false;
    }

    /**
     * Brightness swipe, ignored while endAdMode is 1. The first step seeds from the system value;
     * each step moves by -dY / verticalRange * 0.07, clamped to 0.01..1. The overlay shows the
     * value times 15, rounded, so 0.5 shows 8.
     */
    private void adjustBrightness(float dY) {
        if (endAdMode != 1) {
            if (gestureState == 0 || gestureState == 2) {
                if (brightnessSaved)
                    initBrightness();
                // Claims the gesture, so a seek cannot take it over.
                gestureState = 2;

                dY = -dY / verticalRange * 0.07F; // seeks 0 - 0.07
                float mBrightness = getWindow().getAttributes().screenBrightness;
                mBrightness += dY;
                mBrightness = Math.min(Math.max(mBrightness, 0.01f), 1);

                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                lpa.screenBrightness = mBrightness;
                getWindow().setAttributes(lpa);

                showOverlay(getString(com.bokecc.dance.R.string.brightness) + "\u00A0" + Math.round(mBrightness * 15), 1000);
            }
        }
    }

    /**
     * Swipe seek, ignored while endAdMode is 1 or before prepare. Here dX receives the angle and
     * dY the horizontal length in cm. Steep swipes or under 1 cm do nothing. The jump grows with
     * the fourth power of the length, is clamped to the video or AB range, and the overlay shows
     * target and length.
     */
    private void adjustSeek(float dX, float dY, boolean isSeekEnabled) {

        if (endAdMode == 1 || !canSeek) {

            return;
        }

        // An angle above 0.5 is too steep for a seek, and less than 1 cm is too short.
        if (dX > 0.5 || Math.abs(dY) < 1) {

            return;
        }
        // Claims the gesture, so volume and brightness stop acting on it.
        if (gestureState == 0 || gestureState == 3) {

            gestureState = 3;

            // The controls are shown if hidden, so the user sees the target.
            if (!adShowing) {
                onTouchControl(View.VISIBLE, true);
            }

            long mLength = playerCore.getDuration();
            // In an AB loop the upper bound is B, the loop end.
            if (localPlayer.getAbLoopActive()) {
                mLength = (Long) mSeekbarAB.getSelectedMaxValue();
            }
            long time = playerCore.getCurrentPosition();

            // jump = sign * (3000 + 600000 * (len / 8)^4) ms: 2 cm gives 3000 + 2344 = 5344; 4 cm
            // gives 3000 + 37500 = 40500; 8 cm gives 603000.
            int jump = (int) (Math.signum(dY) * ((3000 + 600000 * Math.pow(dY / 8, 4)))); //600000=10miniuti //单位为ms

            // Forward jumps stop at the end; backward jumps stop at 0.
            if (jump > 0 && ((time + jump) > mLength)) {
                jump = (int) (mLength - time);
            }
            if (jump < 0 && ((time + jump) < 0)) {
                jump = (int) -time;
            }

            // Only the release applies the seek; moves just update the overlay.
            if (isSeekEnabled && (0 < mLength)) {
                isSlide = true;
                if (localPlayer.getAbLoopActive()) {
                    // In an AB loop a target outside [A, B) snaps to A.
                    if (time + jump >= (Long) mSeekbarAB.getSelectedMinValue() && time + jump < (Long) mSeekbarAB.getSelectedMaxValue())
                        playerCore.seekTo((int) (time + jump));
                    else
                        playerCore.seekTo((Long) mSeekbarAB.getSelectedMinValue());
                } else {
                    playerCore.seekTo((int) (time + jump));
                }
            }
            // The preview uses the same bounds, with AB targets before A shown as A.
            if (mLength > 0) {
                long newTime = (time + jump);
                if (localPlayer.getAbLoopActive() && newTime < (Long) mSeekbarAB.getSelectedMinValue()) {
                    newTime = (Long) mSeekbarAB.getSelectedMinValue();
                }
                showOverlay(String.format("%s (%s)", TextFormatUtils.formatDuration(newTime), TextFormatUtils.formatDuration(mLength)), 1000);
            }
        }
    }

    /**
     * Shows text on the overlay and restarts its hide timer; a newer call replaces the older
     * timeout.
     */
    private void showOverlay(String text, int timeout) {
        mTvLoadingHint.setVisibility(View.VISIBLE);
        mTvLoadingHint.setText(text);
        // message 4 hides the overlay text
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeout);
    }

    /**
     * Hides the overlay and, if the controls are shown, hides them too.
     */
    private void hideOverlay() {
        mTvLoadingHint.setVisibility(View.INVISIBLE);

        if (adShowing) {
            onTouchControl(View.GONE, false);
        }
    }

    /**
     * Sets up ads unless the app has cleared them. It increments the stored patch-ad count, reads
     * the front-ad experiment into adConfigType and adEnabled, and creates the pause ad.
     */
    private void setupAds() {
        // With ads cleared, adManager and adController stay null.
        if (GlobalApplication.getGlobalApp().isClearAd()) {
            return;
        }

        adManager = new AdPatchController(this.currentActivity);
        // Counter kept in prefs, incremented by one per play screen.
        int count = AppPrefs.getPatchAdCount(this, 0) + 1;
        AppPrefs.setPatchAdCount(this, count, 0);

        String type = ABParamManager.getExperimentValue(ABParamManager.ExperimentKeys.KEY_PLAY_PAGE_MULTI_HEAD_AD.name());
        // Any value other than "new2" gives mode 1.
        adConfigType = "new2".equals(type) ? 2 : 1;
        if ("new1".equals(type) || "new2".equals(type)) {
            this.mIsHdSupported = true;
            adEnabled = true;
        }

        initPauseAd();
    }
    String extraValue;
    private RelativeLayout mRlTopBar;
    private TextView mTvEndReplay;
    private View divider;
    private TextView followText;
    private int mTitleColor;
    private TextView mTvSubtitle;
    private PracticeFragment mPracticeFragment;


    ///////////////////////////////////////////////////////////////////////////
    // 获取播放地址
    ///////////////////////////////////////////////////////////////////////////
    private DefinitionModel definitionModel;
    @BindView(com.bokecc.dance.R.id.iv_min_define_1)
    ImageView iv_min_define_1;
    @BindView(com.bokecc.dance.R.id.iv_min_define_2)
    ImageView iv_min_define_2;
    @BindView(com.ixdatia.fitness.R.id.iv_min_mirror)
    ImageView mIvMinMirror;
    @BindView(com.ixdatia.fitness.R.id.iv_min_slow)
    ImageView mIvMinSlow;
    @BindView(com.ixdatia.fitness.R.id.iv_player_back)
    ImageView mIvPlayerBack;//视频半屏模式返回按钮
    @BindView(com.ixdatia.fitness.R.id.tv_projection_exit)
    TextView mTvProjectionExit;
    //高清处理
    @BindView(com.bokecc.dance.R.id.rl_min_define)
    RelativeLayout rl_min_define;
    @BindView(com.bokecc.dance.R.id.tvBackOPPO)
    TextView tvBackOPPO;
    private boolean pendingState = false;
    // 1=sd 2=hd
	// 2 高清 1 标清
	private int currentDefinition = 1;
    /**
     * Not read in this class.
     */
    private Integer urlIndex = 0;
    int loopIndex = 0;
    private int clickCount = 0;

    /**
     * Holds the activity weakly; message 4 hides the overlay, message 5 hides the controls.
     */
    private static class PlayHandler extends WeakHandler<DancePlayActivity> {
        public PlayHandler(DancePlayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may be gone by the time a delayed message arrives.
            DancePlayActivity activity = get2();
            if (activity == null)
                return;
            switch (msg.what) {
                case 4:
                    activity.hideOverlay();
                    break;
                // Auto-hide: ad button margin back to 10 dp and controls hidden.
                case 5:
                    activity.setAdMargin(false);
                    activity.onTouchControl(View.GONE, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the screen in a fixed order: layout and view binding, views and listeners, video
     * layout, ads, EventBus, receivers, network monitor, phone listener, and finally the
     * intent-driven start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_play);
        ButterKnife.bind(this);
        // The views come first: everything after looks them up or sets listeners on them.
        initViews();
        // Needs the views found in initViews (container, header, app bar).
        setupVideoLayout();
        // Ads are set up before the intent is read, since the front-ad response uses adManager and
        // adConfigType.
        setupAds();
        registerEventBus();
        registerLogoutReceiver();
        registerUploadReceiver();
        // The network monitor starts before playback so the first change is compared with the type
        // recorded now.
        initNetworkMonitor();
        createPhoneListener();
        // Last, because it starts playback and requests that use everything set up above.
        initPlayFromIntent(getIntent());
    }

    /**
     * Clicks of the player's own buttons: play/pause, back (full screen goes back to the small
     * player first, as the Back key does) and replay on the end layer.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // One handler for the buttons, told apart by identity.
        @Override
        public void onClick(View v) {
            if (v == playButton || v == iconView || v == mBtnPlay) {
                reportPauseClick();
                togglePlayPause();
            } else if (v == mIvPlayerBack) {
                // Back goes to the small player first when in full screen.
                if (displayMode == 2) {
                    exitFullScreen();
                } else {
                    onFinish();
                }
            } else if (v == containerLayout || v == mTvEndReplay) {
                // Replays only when the last play ended near the end (see startPlayback).
                startPlayback();
            }
        }
    };

    /**
     * The seek bar: while the thumb is dragged the time label follows it and the bars are not
     * moved by playback (isSlide); on release the player seeks there.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Only user drags update the time label; playback progress from adHandler does not pass
        // through here.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && seekBar.getMax() > 0) {
                // Label time = duration * progress / max: duration 200,000, progress 25 of 100
                // gives 50,000 ms.
                mTvCurrentTime.setText(DurationFormatter.formatDuration(
                        (int) (playerCore.getDuration() * progress / seekBar.getMax())));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops adHandler moving the thumb and skips stall timing for the buffering this seek
            // will cause.
            isSlide = true;
            // The controls stay up during the drag.
            uiHandler.removeMessages(5);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getMax() > 0) {
                // Seeks to the same fraction of the duration; isSlide stays set until the next
                // buffering end.
                playerCore.seekTo(playerCore.getDuration() * seekBar.getProgress() / seekBar.getMax());
            }
            // Controls hide 5 s after the drag ends.
            uiHandler.sendEmptyMessageDelayed(5, 5000);
        }
    };

    /** Repeat on the end-of-play page: the page goes and the video plays again. */
    private final RepeatListener mEndPageListener = new RepeatListener() {
        // Hides the recommendation page and replays; startPlayback does nothing unless the last
        // play ended near the end.
        @Override
        public void onRepeat() {
            mFlPlayEnd.setVisibility(View.GONE);
            startPlayback();
        }
    };

    private void initViews() {
        // The options row is visible from the start.
        rl_min_opts.setVisibility(View.VISIBLE);
        // contentPaddingView is the root of the player controls; it starts hidden.
        contentPaddingView = findViewById(com.ixdatia.fitness.R.id.layout_player_progress_root_new);
        contentPaddingView.setVisibility(View.GONE);
        tvBackOPPO.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onFinish();
            }
        });
        // Connects the texture to the player. Definitions waiting for a surface are applied now,
        // or, if the player already has a position, playback is recovered onto the new surface.
        mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                playerCore.setSurface(mVideoView.getSurface());
                //如果有清晰度，则解析清晰度
                if (definitionModel != null){
                    final long currentPosition = playerCore.getCurrentPosition();
                    // A position above 0 means the player was already playing, so it is recovered
                    // instead of restarting the URL.
                    if (currentPosition > 0) playerCore.recoverPlayback();
                    else applyDefinition(definitionModel);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Volume range and current level are read once for swipe volume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mIvRotate = (ImageView) contentPaddingView.findViewById(com.bokecc.dance.R.id.playScreenSizeBtn);
        playButton = (ImageView) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.btnPlay);
        progressSeekBar = (SeekBar) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.skbProgress);
        // The seek bar stays disabled until prepare enables it.
        progressSeekBar.setEnabled(false);
        controlPanelLayout = (TextView) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.videoDuration);
        mTvCurrentTime = (TextView) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.playDuration);
        loadingProgressBar = (ProgressBar)findViewById(com.ixdatia.fitness.R.id.play_progress);

        mTvCurrentTime.setText(DurationFormatter.formatDuration(0));
        controlPanelLayout.setText(DurationFormatter.formatDuration(0));
        // At zero volume a hint toast appears 1 s after start.
        if (currentVolume == 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
        progressSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        playButton.setOnClickListener(mOnClickListener);
        // Rotate button: ignored until a video size is known. In full screen it leaves; otherwise
        // it opens the fitness page when enabled, else enters full screen. Either way it sends a
        // click event with the small-player seconds and the click count.
        mIvRotate.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if(!hasVideoSize){
                    return;
                }
                if (controlsShown) {//竖屏
                    exitFullScreen();
                } else {//横屏
                    // 1 means the fitness page was opened, 2 that the player went full screen.
                    int playContentType = 1;
                    if (isFitnessEnabled()) {
                        IntentUtils.openFitnessImmersive(currentActivity, currentVideo, false, "秀舞播放页", "秀舞播放页", fromPage, playerCore.getCurrentPosition(), "2", "");
                    } else {
                        enterFullScreen(true);
                        playContentType = 2;
                    }
                    // Counts full-screen entry clicks for this screen; sent as p_nth.
                    clickCount++;
                    HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
                    hmrn.put("p_source", 2);
                    hmrn.put("event_id", "e_main_link_full_screen_click");
                    hmrn.put("p_time", mSeekTicks);
                    hmrn.put("p_nth", clickCount);
                    hmrn.put("p_type", playContentType);
                    if (currentVideo != null) {
                        hmrn.put("p_vid", currentVideo.getVid());
                    }
                    hmrn.put("p_content", "");
                    hmrn.put("p_module", fromPage);
                    // These two feed the full-screen time report sent later.
                    contentId = "";
                    mAdTitle = "2";
                    EventLog.sendEvent(hmrn);
                }

            }
        });

        // An empty listener makes the bottom bar clickable, so taps on it stay there.
        contentPaddingView.findViewById(com.ixdatia.fitness.R.id.playerBottomLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Set once; not read in this class.
        mRetryCount = 1;

        coverImage = (ImageView) findViewById(com.bokecc.dance.R.id.ivdefult);
        iconView = (ImageView) findViewById(com.ixdatia.fitness.R.id.pre_play_btn);
        // The centre play icon starts hidden until playback is under way.
        iconView.setVisibility(View.GONE);
        videoContainer = (FrameLayout) findViewById(com.ixdatia.fitness.R.id.header_wrapper);
        appBarLayout = (AppBarLayout) findViewById(com.bokecc.dance.R.id.appBarLayout);
        headerView = findViewById(com.bokecc.dance.R.id.v_appbar_child);
        mBtnPlay.setOnClickListener(mOnClickListener);
        iconView.setOnClickListener(mOnClickListener);
        mIvPlayerBack.setOnClickListener(mOnClickListener);
        mIvMinProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_PROJECTION_BTN_CLICK_ONLINE");
                showProjectionSearch();
            }
        });
        mIvMinMirror.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Mirror only after prepare; the tip is shown.
                if (mVideoView != null && canSeek) {
                    toggleMirror(true);
                }
            }
        });
        mIvMinSlow.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null && canSeek) {
                    // Toggles slow mode only after prepare; handlePrepared keeps it applied after
                    // reloads.
                    isSlowMode = !isSlowMode;
                    updateSlowMode(true);
                }
            }
        });
        rl_min_define.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // The picker opens only when both definitions exist.
                if (hasMultipleDefinitions){
                    showDefinitionButton();
                }
            }
        });
        iv_min_define_1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (hasMultipleDefinitions){
                    // The current-definition button opens or closes the picker.
                    if (iv_min_define_2.getVisibility() == View.VISIBLE){
                        hideDefinitionButton();
                    } else {
                        showDefinitionButton();
                    }
                }
            }
        });
        iv_min_define_2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (hasMultipleDefinitions){
                    // The other-definition button switches to it.
                    switchDefinition();
                }
            }
        });
        mTvProjectionExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitProjection();
            }
        });
        mTvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectionSearch();
            }
        });
        mTvLoadingHint = (TextView) findViewById(com.ixdatia.fitness.R.id.player_overlay_info);
        // mChooseDeviceFragment is still null this early in onCreate.
        if (mChooseDeviceFragment != null) {
            mChooseDeviceFragment.disconnect();
        }

        AdVideoPlayEndView.ViewListener viewListener = new AdVideoPlayEndView.ViewListener() {
            // The end ad's mute control leaves full screen when endAdMode is 2 and enters it
            // otherwise.
            @Override
            public void onMuteChanged(boolean value) {
                if (endAdMode == 2) exitFullScreen();
                else enterFullScreen(true);

            }

            @Override
            public void onAdFinished() {
                // Once the end ad finishes or fails, the end page follows.
                showPlayEnd();
            }

            @Override
            public void onWifiConfirmed() {
                // Accepting mobile data inside the ad also allows the video to play off WiFi.
                TinyVideoPlayHelper.playing = true;
            }

            @Override
            public void onAdError(String msg) {
                AppLogger.info("DancePlayActivity", "onViewError error: " + msg);
                showPlayEnd();
            }

            @Override
            public void onAdShown() {

            }
        };

        AdVideoPlayEndView.ViewListener frontViewListener = new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean value) {
                if (endAdMode == 2) exitFullScreen();
                else enterFullScreen(true);
            }

            @Override
            public void onAdFinished() {
                // Once the front ad finishes or fails, the saved definition is played.
                resetAndPlay();
            }

            @Override
            public void onWifiConfirmed() {
                TinyVideoPlayHelper.playing = true;
            }

            @Override
            public void onAdError(String msg) {
                AppLogger.info("DancePlayActivity", "onFrontAdViewError error: " + msg);
                resetAndPlay();
            }

            @Override
            public void onAdShown() {
                //记录贴片次数
                int count = AppPrefs.getPatchAdMaxCount(DancePlayActivity.this, 0);
                // Counts every shown front ad in prefs.
                count++;
                AppPrefs.setPatchAdMaxCount(DancePlayActivity.this, count, 0);
            }
        };
        mPlayFrontAdView.setViewListener(frontViewListener);

        mPlayEndAdView.setViewListener(viewListener);

        adButtonContainer = findViewById(com.bokecc.dance.R.id.ad_button_container);
        adButton = (ImageView) findViewById(com.ixdatia.fitness.R.id.ad_button);
        adButtonClose = (ImageView) findViewById(com.bokecc.dance.R.id.ad_button_close);

        mTabsView = (ItemTabsView) findViewById(com.bokecc.dance.R.id.item_tabs);
        // Tab clicks: the practice fragment is created on first use from teachInfo's exercise
        // data. Tab 0 shows comments and resumes the list; any other tab shows practice and pauses
        // the list.
        mTabsView.setOnItemClickListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // The tabs only become visible once teachInfo is set, so it is available here.
                if (mPracticeFragment == null) {
                    mPracticeFragment = new PracticeFragment();
                    mPracticeFragment.setExerciseModel(teachInfo.video_exercise);
                    mPracticeFragment.setVideo(currentVideo);
                    getSupportFragmentManager().beginTransaction().replace(com.bokecc.dance.R.id.fl_container_practice, mPracticeFragment).commitAllowingStateLoss();
                }
                // Tab 0 is the comments tab.
                if (integer == 0) {
                    layoutsend.setVisibility(View.VISIBLE);
                    findView(com.bokecc.dance.R.id.listView).setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().hide(mPracticeFragment).commitAllowingStateLoss();
                    if (playerController != null) {
                        playerController.onResume();
                    }
                } else {
                    findView(com.bokecc.dance.R.id.listView).setVisibility(View.GONE);
                    layoutsend.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().show(mPracticeFragment).commitAllowingStateLoss();
                    if (playerController != null) {
                        playerController.onPause();
                    }
                }
                return null;
            }
        });

        // The end layer and its replay, share and title views; the replay area and replay text go
        // through mOnClickListener.
        controlLayout = (FrameLayout) findViewById(com.bokecc.dance.R.id.fl_media_finish_new);
        controlLayout.setOnClickListener(mOnClickListener);
        containerLayout = (RelativeLayout) findViewById(com.bokecc.dance.R.id.rl_media_repeat_new);
        containerLayout.setOnClickListener(mOnClickListener);
        mRlTopBar = (RelativeLayout) findViewById(com.bokecc.dance.R.id.rl_media_more_new);
        finishShareView = (RelativeLayout) findViewById(com.bokecc.dance.R.id.rl_media_share);
        bottomLayout = (LinearLayout) findViewById(com.bokecc.dance.R.id.ll_media_finish);
        mRlTopBar.setVisibility(View.VISIBLE);
        mRlTopBar.setOnClickListener(mOnClickListener);
        centerIcon = (ImageView) findViewById(com.bokecc.dance.R.id.iv_media_wx);
        mIvEndShareQq = (ImageView) findViewById(com.bokecc.dance.R.id.iv_media_finish);
        centerIcon.setOnClickListener(mOnClickListener);
        mTvEndReplay = (TextView) findViewById(com.bokecc.dance.R.id.tv_media_finish_share_wx_new);
        mTvEndShare = (TextView) findViewById(com.bokecc.dance.R.id.tv_media_title);
        mTvEndReplay.setOnClickListener(mOnClickListener);
        // The end layer starts hidden.
        controlLayout.setVisibility(View.GONE);
        divider = currentActivity.findViewById(com.bokecc.dance.R.id.v_divider);
        followText = (TextView) currentActivity.findViewById(com.bokecc.dance.R.id.tv_play_follow);
        mTitleColor = CommonUtils.spToPx(currentActivity, 28.0F);
        mTvSubtitle = (TextView) currentActivity.findViewById(com.bokecc.dance.R.id.tvShare);
        mTvSubtitle.setOnClickListener(mOnClickListener);
        // With this experiment the gesture controller is built and bound to the player.
        if (ABParamManager.isDownloadPlayOptimize()) {
            initLocalProgress(videoContainer.findViewById(com.bokecc.dance.R.id.rl_video_progress));
            localProgressController.setPlayerControl(playerCore);
        }
    }

    /**
     * Builds the gesture controller. A finished seek moves the player and, when paused, the seek
     * bar; a single tap toggles the controls by adShowing.
     */
    private void initLocalProgress(View include) {
        localProgressController = new VideoGestureController(this,
                (ViewGroup) include.findViewById(com.bokecc.dance.R.id.rl_video_progress),
                new VideoGestureController.GestureCallback() {
            @Override
            public void onSeekFinished(int time) {
                // Marked as a user seek so the following buffering is not timed.
                isSlide = true;
                playerCore.seekTo(time);
                if (!playerCore.isPlaying() && canSeek) {
                    // Percent progress from the target: 45,000 of 180,000 ms gives 25.
                    progressSeekBar.setProgress((int) (time * 100 / playerCore.getDuration()));
                }
                iconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSeekProgress(int time) {
                // The centre icon hides during the drag and returns when it ends.
                iconView.setVisibility(View.GONE);
            }

            @Override
            public void showOverlayText(String text, int duration) {
                showOverlay(text, duration);
            }

            @Override
            public void onSingleTap() {
                if (adShowing) {
                    onTouchControl(View.GONE, false);
                } else {
                    onTouchControl(View.VISIBLE, true);
                }
            }
        });
    }

    int loopCount = 0;
    private ArrayList<PlayUrl> hdUrls = new ArrayList<>();
    private boolean hasSchemeVid = false;
    private String mOrientation = "0";
    private ImageView adButton;
    private ImageView adButtonClose;
    private boolean isBackHandled;

    /**
     * Switches between sd and hd. It swaps playUrls for the other list, updates the two buttons
     * and the tip, saves the current position in the view tag, and restarts from the first URL of
     * the new list.
     */
    private void switchDefinition() {
    	hideDefinitionButton();
    	// The play list is rebuilt from the stored per-definition list.
    	playUrls.clear();
    	if (currentDefinition == 2) {
    		showOverlay("\u6807\u6e05", 1000);
    		currentDefinition = 1;
    		playUrls.addAll(sdUrls);
    		iv_min_define_1.setImageResource(R.drawable.icon_sd);
    		iv_min_define_2.setImageResource(R.drawable.icon_hd);
    	} else {
    		StatUtils.countEvent(currentActivity, "EVENT_PLAY_SDtoHD");
    		showOverlay("\u9ad8\u6e05", 1000);
    		currentDefinition = 2;
    		playUrls.addAll(hdUrls);
    		iv_min_define_1.setImageResource(R.drawable.icon_hd);
    		iv_min_define_2.setImageResource(R.drawable.icon_sd);
    	}
    	// Each definition starts from its first URL.
    	currentUrlIndex = 0;
    	AppLogger.info("DancePlayActivity", "\u5f53\u524d\u64ad\u653e\u65f6\u95f4\uff1a" + playerCore.getCurrentPosition());
        // playVideoUrl reads this tag to resume at the same position.
        mVideoView.setTag((int) (playerCore.getCurrentPosition()));
        // Goes through playUrl, so it still needs WiFi or a prior mobile-data confirmation.
        playUrl(playUrls.get(currentUrlIndex).url);
    }

    /**
     * Collapses the picker to the single current-definition button.
     */
    private void hideDefinitionButton() {
        rl_min_define.setBackground(null);
        iv_min_define_2.setVisibility(View.GONE);
    }

    /**
     * Opens the picker, with button images matching the current definition, and hides the pause ad
     * so it does not cover it.
     */
    private void showDefinitionButton() {
        rl_min_define.setBackgroundColor(getResources().getColor(R.color.c_000000_33));
        iv_min_define_2.setVisibility(View.VISIBLE);
        if (currentDefinition == 1) {
            iv_min_define_1.setImageResource(R.drawable.icon_sd);
            iv_min_define_2.setImageResource(R.drawable.icon_hd);
        } else {
            iv_min_define_1.setImageResource(R.drawable.icon_hd);
            iv_min_define_2.setImageResource(R.drawable.icon_sd);
        }
        if(adController != null){
        	adController.hideAd();
		}
    }
    private boolean mIsAppBarExpanded;

    /**
     * With animate true, the insert-ad button is scaled by 1/0.7 for full screen or 0.7 otherwise:
     * 140 px becomes 200, 200 becomes 140. The margin then goes to 10 dp right, 45 dp bottom.
     */
    private void scaleAdImage(boolean isFullScreen, boolean animate){
    	// With animate false nothing changes, not even the margin.
    	if(!animate)return;
		if(isFullScreen){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton.getLayoutParams();
			layoutParams.width = (int) (layoutParams.width / 0.7f);
			layoutParams.height = (int) (layoutParams.height / 0.7f);
			adButton.setLayoutParams(layoutParams);
		}else{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton.getLayoutParams();
			layoutParams.width = (int) (layoutParams.width * 0.7f);
			layoutParams.height = (int) (layoutParams.height * 0.7f);
			adButton.setLayoutParams(layoutParams);
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
		layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 45.0f));
		adButtonContainer.setLayoutParams(layoutParams);
    }

    /**
     * Ad button margin: 45 dp bottom while the control bar shows, 10 dp when it is hidden; right
     * margin is 10 dp both times.
     */
    private void setAdMargin(boolean isFullScreen){
		if(isFullScreen){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
			layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 45.0f));
			adButtonContainer.setLayoutParams(layoutParams);
		}else{
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
			layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 10.0f));
			adButtonContainer.setLayoutParams(layoutParams);
		}
    }

	/**
	 * 解析scheme中的视频参数
	 */
	private void parseSchemeIntent() {
		// Reads a scheme URI for the app's own scheme. It sets the source page and position,
		// f_module, activity and album ids, the comment shield flag and the strategy fields. A vid
		// in it replaces videoId and starts a model fetch. Any exception is caught, leaving the
		// earlier values.
		try {
			String intentscheme = getIntent().getScheme();
			String schemeConst = getResources().getString(R.string.tangdouscheme);
			// Only the scheme from the app's string resource is handled.
			if (!TextUtils.isEmpty(intentscheme) && intentscheme.equals(schemeConst)) {
				Uri data = getIntent().getData();
				if (data != null) {
					String source = data.getQueryParameter("source");
					// For this particular "source" value the screen shows a back button with the
					// URI's custom title and stores its back URL for onFinish.
					if(!TextUtils.isEmpty(source) && TextUtils.equals("oppobrowser", source)){
						isFromOppoBrowser = true;
						backUrl = data.getQueryParameter("backurl");
						customTitle = data.getQueryParameter("customtitle");
						tvBackOPPO.setVisibility(View.VISIBLE);
						tvBackOPPO.setText(customTitle);
					}
					// Every scheme launch with a source is counted.
					if(!TextUtils.isEmpty(source)){
						StatUtils.countEventWithLabel(currentActivity, "EVENT_SCHEME_PLAY",source);
					}
					String vid = data.getQueryParameter("vid");
					mOrientation = data.getQueryParameter("type");
					mCoverUrl = data.getQueryParameter("page");
					cover = data.getQueryParameter("position");
					String strategyId = data.getQueryParameter("strategyid");
					String rUuid = data.getQueryParameter("ruuid");
					String recsId = data.getQueryParameter("recsid");
					String rSource = data.getQueryParameter("rsource");
					String fModule  = data.getQueryParameter("f_module");
					String activityId = data.getQueryParameter("activityid");
					data.getQueryParameter("jmp_comment");
					// jmp_comment "1" sets the flag passed to the comment list.
					isAdShield = "1".equals(data.getQueryParameter("jmp_comment"));

					// An f_module in the URI replaces fromPage and the one already in logInfo.
					if (!TextUtils.isEmpty(fModule)){
						fromPage = fModule;
						if (logInfo != null) {
                            logInfo.fModule = fromPage;
                        }
					}
					if (!TextUtils.isEmpty(activityId)){
                        this.activityId = activityId;
                    }
					final String albumId =  data.getQueryParameter("albumId");
					// Only a non-empty album id replaces the intent's.
					if( !TextUtils.isEmpty(albumId))
						this.albumId = albumId;
					HashMapReplaceNull<String, String> strategyMap = new HashMapReplaceNull<>();
					strategyMap.put("strategyid", strategyId);
					strategyMap.put("ruuid", rUuid);
					strategyMap.put("recsid", recsId);
					strategyMap.put("rsource", rSource);

					// A scheme vid replaces the intent's video; the strategy map rides along to
					// FetchVideoTask.
					if (!TextUtils.isEmpty(vid)) {
						videoId = vid;
						hasSchemeVid = true;
						// View-intent launches get fixed source and module values, then two
						// f_module cases adjust the module.
						if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
							entrySource = "H5\u8df3\u8f6c";
                            clientModule = "H5\u8df3\u8f6c";
                            // For "M074" the module comes from the URI's client_module.
                            if (!TextUtils.isEmpty(fModule)&&fModule.equals("M074")) {
                                clientModule = data.getQueryParameter("client_module");
                            }
                            // For "M104" tdlog_p_source "1" gives "home", anything else an empty
                            // module.
                            if (!TextUtils.isEmpty(fModule)&&fModule.equals("M104")) {
                                String tdlogPSource = data.getQueryParameter("tdlog_p_source");
                                if (!TextUtils.isEmpty(tdlogPSource)&&tdlogPSource.equals("1")) {
                                    clientModule = "home";
                                }else{
                                    clientModule = "";
                                }
                            }

						}
						startUploadTask(vid, strategyMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private String customTitle;
    private String backUrl;
    private boolean isFromOppoBrowser = false;
    @BindView(R.id.tv_go_fit_immersive)
    TextView mTvGoFitImmerse;

    /**
     * Leaving the screen. With the favourite guide pending, it shows the favourite dialog once
     * instead; its negative button calls back here to leave. Otherwise it may open a back URL or
     * the main screen for scheme launches, then finishes.
     */
    public void onFinish() {
	    // Set when the favourite guide was shown and cleared by a successful favourite, so the
	    // dialog appears at most once.
	    if (mIsAppBarExpanded) {
            if (currentVideo != null) {
                EventLog.reportEvent2("e_playpage_fav_guide_view ");
                ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().favGuideReport(currentVideo.getVid()), null);
            }
            DialogFactory.createGeneral2DialogFull(this,
                    (dialog, which) -> onFavGuideClick(dialog, which),
                    new DialogInterface.OnClickListener() {@SensorsDataInstrumented @Override public void onClick(final DialogInterface dialog, final int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        onFinish();
                    }},
                    "",
                    "\u6536\u85cf\u540e\u4e0b\u6b21\u66f4\u597d\u627e\uff0c\u4e0d\u5360\u7528\u624b\u673a\u7a7a\u95f4\u54e6",
                    "", "\u597d\u7684", "\u4e0d\u4e86",
                    true, true
            );
            // Cleared before returning, so the next call leaves the screen.
            mIsAppBarExpanded = false;
            return;
        }
		// Launches carrying a back URL go back to it in a new task; if that fails, the main screen
		// opens.
		if (!isBackHandled && isFromOppoBrowser) {
			try {
				Uri uri = Uri.parse(backUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				IntentUtils.openMainWithScheme(this, hasSchemeVid);
			}
		} else if (hasSchemeVid && !TextUtils.isEmpty(mOrientation) && mOrientation.equals("0")) {
			// Scheme launches with type "0" open the main screen before this one finishes.
			IntentUtils.openMainWithScheme(this, hasSchemeVid);
		}
		// Recorded before finish.
		isBackPressed = true;
		finish();
    }

    @SensorsDataInstrumented
    private void onFavGuideClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        View ll = findViewById(R.id.ll_collect);
        isCollectRequested = true;
        if (ll != null) {
            ll.callOnClick();
        } else {
            // 收藏按钮未显示时，先滚动到顶部再点击
            ListView listView = (ListView) findViewById(R.id.listView);
            if (listView != null) {
                // Scrolling to the first item brings the header with the collect button into the
                // list.
                listView.setSelection(0);
                ll = findViewById(R.id.ll_collect);
                if (ll != null) {
                    ll.callOnClick();
                }
            }
        }
    }

    @Override
	public void onBackPressed() {
		// Back goes through onFinish; onKeyDown has already handled the full-screen case.
		onFinish();
	}

	/**
	 * Creates the comment list once, then gives it the current id, exposure data, model and
	 * portrait flag. It also sets the teach-info callback, which sets up the insert-ad button, the
	 * favourite guide and the fitness entry.
	 */
	private void initRelatedList() {
        if (playerController == null) {
            // Created once; later calls only update its inputs.
            playerController = new CommentListController(this, (ListView) findView(R.id.listView), isAdShield);
            playerController.setShowAd(hasSchemeVid);
            playerController.setPageTag(fromPage);
        }
        playerController.setPlayId(videoId);
        playerController.setPageParams(logInfo);
        if (currentVideo != null) {
        	playerController.setCurrentVideo(currentVideo);
        }
        playerController.setFullscreen(isPortraitVideo);
        playerController.setTeachInfoListener(new CommentListController.TeachInfoListener() {
            @Override
            public void onTeachInfo(final TeachInfoModel info) {
            	// Stored first: the tabs, the ad window in adHandler and the fitness checks all
            	// read it.
            	teachInfo = info;
            	// Missing uid or hit count on the model are filled in from teach info.
            	if (currentVideo != null && TextUtils.isEmpty(currentVideo.getUid())) {
                    currentVideo.setUid(info.userid);
            	}
            	if (currentVideo != null && TextUtils.isEmpty(currentVideo.getHits_total())) {
            		currentVideo.setHits_total("" + info.hits_total);
            	}
            	// The exercise tabs can appear now that teach info is known.
            	updateTeachTabs();
            	Map<String, String> map = new HashMap<>();
            	map.put("p_vid", currentVideo.getVid());
            	// Reports the insert-ad view with the video id.
            	TdLogTracker.reportView(info.ad_url, map);
            	// With an ad image the button stays hidden here; adHandler shows it during the ad
            	// time window.
            	if (!TextUtils.isEmpty(info.ad_img)) {
                    adButtonContainer.setVisibility(View.GONE);
                    GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(info.ad_img),
                            new ImageRequestBuilder.ImageLoadCallback() {
                                @Override
                                public void onResourceReady(Bitmap resource) {
                                    if (adButton == null || resource == null)
                                        return;
                                    adButton.setImageBitmap(resource);
                                    AppLogger.info("DancePlayActivity", " resource.width " + resource.getWidth() + " resource.height " + resource.getHeight());
                                    getDensityDpi();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton
                                            .getLayoutParams();
                                    // The button is drawn at 0.7 of the bitmap size: 300x120
                                    // becomes 210x84.
                                    layoutParams.width = (int) (resource.getWidth() * 0.7f);
                                    layoutParams.height = (int) (resource.getHeight() * 0.7f);
                                    adButton.setLayoutParams(layoutParams);
                                    adButton.setOnClickListener(new View.OnClickListener() {
                                        @SensorsDataInstrumented
                                        @Override
                                        public void onClick(View v) {
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                            // Clicks need an ad URL; they open it in a web view
                                            // without common parameters and report the click.
                                            if (info.ad_url != null) {
                                                StatUtils.countEvent(DancePlayActivity.this, "EVENT_AD_INSERTSCREEN_CLICK");
                                                IntentUtils.openWebView(DancePlayActivity.this, info.ad_url,
                                                        new HashMap<String, Object>() {
                                                            {
                                                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                                            }
                                                        });
                                                Map<String, String> map = new HashMap<>();
                                                map.put("p_vid", currentVideo.getVid());
                                                TdLogTracker.reportClick(info.ad_url, map);
                                            }
                                        }
                                    });
                                    adButtonClose
                                            .setOnClickListener(
                                                    new View.OnClickListener() {@SensorsDataInstrumented @Override
                                                public void onClick(View v) {
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                        // Closing marks the ad as shown, so adHandler stops
                                                        // bringing the button back for this screen.
                                                        adHandler.markAdShown();
                                                        adButtonContainer.setVisibility(View.GONE);
                                                    }
                                                });
                                }
                            });
                } else {
                    adButtonContainer.setVisibility(View.GONE);
                }
                // A goods URL notifies the comment header.
                if (!TextUtils.isEmpty(info.goods_url) && playerController != null) {
                    playerController.onHeaderRelease();
                }
                // 加载引导收藏
                loadCollectGuide();

                // The fitness entry shows when fitness is enabled and has a title; a click opens
                // the fitness page at the current position and reports it like a full-screen
                // click.
                if (isFitnessEnabled() && !TextUtils.isEmpty(teachInfo.fitness_title)) {
                    mLlFitImmerseContainer.setVisibility(View.VISIBLE);
                    mTvGoFitImmerse.setText(teachInfo.fitness_title);
                    mLlFitImmerseContainer.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            IntentUtils.openFitnessImmersive(currentActivity,
                                    currentVideo,
                                    false,
                                    "\u79c0\u821e\u64ad\u653e\u9875",
                                    "\u79c0\u821e\u64ad\u653e\u9875",
                                    fromPage,
                                    playerCore.getCurrentPosition(),
                                    "1",
                                    teachInfo.fitness_title
                            );
                            clickCount++;
                            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                            params.put("p_source", 1);
                            params.put("event_id", "e_main_link_full_screen_click");
                            params.put("p_time", mSeekTicks);
                            params.put("p_nth", clickCount);
                            params.put("p_type", 1);
                            if (currentVideo != null) {
                                params.put("p_vid", currentVideo.getVid());
                            }
                            params.put("p_content", teachInfo.fitness_title);
                            params.put("p_module", fromPage);
                            EventLog.sendEvent(params);
                        }
                    });
                    fitnessSlideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (currentActivity != null && currentActivity.isFinishing()) {
                                return;
                            }
                            // After fitness_button_time seconds the entry slides right by the text
                            // width, leaving part of it visible.
                            mLlFitImmerseContainer.animate().translationX(mTvGoFitImmerse.getWidth()).setDuration(500L).start();
                            // Nulled after running, so onResume does not post it again.
                            fitnessSlideRunnable = null;
                        }
                    };
                    mLlFitImmerseContainer.postDelayed(fitnessSlideRunnable, teachInfo.fitness_button_time * 1000);
                } else {
                    mLlFitImmerseContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the exercise tabs and practice container when the exercise tab applies, pushing the
     * list 50 dp down once. The tab follows fitnessStatus only while tab 0 is selected. Otherwise
     * both are hidden.
     */
    private void updateTeachTabs() {
        if (shouldShowExercise()) {
            mTabsView.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_container_practice).setVisibility(View.VISIBLE);
            ListView listView = (ListView) findViewById(R.id.listView);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) listView.getLayoutParams();
            // Only a zero margin is changed, so repeated calls do not add 50 dp each time.
            if (layoutParams.topMargin == 0) {
                layoutParams.topMargin = ScreenUtils2.dpToPxRounded(50.0f);
                listView.requestLayout();
            }
            if (mTabsView.getSelectPosition() == 0) {
                mTabsView.setSelect(fitnessStatus);
            }
        } else {
            mTabsView.setVisibility(View.GONE);
            findViewById(R.id.fl_container_practice).setVisibility(View.GONE);
        }
    }

    /**
     * The exercise tab applies only to non-portrait videos whose teach info has exercise data with
     * is_exercise "1".
     */
    private boolean shouldShowExercise() {
        if (isPortraitVideo) return false;
        if (teachInfo == null) return false;
        if (teachInfo.video_exercise == null) return false;
        return TextUtils.equals("1", teachInfo.video_exercise.is_exercise());
    }

    /**
     * Fitness needs teach info with is_fitness 1 and one of the two user experiments.
     */
    private boolean isFitnessEnabled() {
        return teachInfo != null
                && teachInfo.is_fitness == 1
                && (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged());
    }

	/**
	 * Favourite changes: after a guide-started favourite, success (status 1) shows the success
	 * dialog. Any success also cancels the pending guide dialog on exit.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void collectChange(EventPlayCollectChange change) {
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        if (isCollectRequested) {
            if (change.status == 1) {
                // 如果是通过引导发起的收藏，收藏成功后显示提示弹窗
                new FavSuccessDialog(this).show();
            }
            // Reset after any result, so only the next guide click triggers the dialog.
            isCollectRequested = false;
        }
        if (change.status == 1) {
            mIsAppBarExpanded = false;
        }
    }

    /**
     * Asks the helper to show the favourite guide; if it does, leaving the screen first asks about
     * favouriting.
     */
    private void loadCollectGuide() {
        if (currentVideo != null && teachInfo != null) {
            FavGuideHelper.showGuideForTeach(this, teachInfo, currentVideo.getVid(), new FavGuideHelper.GuideShowCallback() {
                @Override
                public void show() {
                    mIsAppBarExpanded = true;
                }
            });
        }
    }
    /**
     * Resolves the play URLs. URLs already in the model are applied now, or stored until the
     * surface is ready. Otherwise one getNewPlayUrlList request runs at a time, with one retry
     * after 800 ms on failure, using the shared retryCount.
     */
    private void playVideoModel(TDVideoModel video) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        if (video == null) {
            return;
        }
        // URLs carried in the model skip the request.
        if (!isDefinitionEmpty(video.getPlayurl())) {
            if (mVideoView.isSurfaceReady()) {
                applyDefinition(video.getPlayurl());
            } else {
                // Kept for onSurfaceTextureAvailable, which applies it.
                definitionModel = video.getPlayurl();
            }

            return;
        }

        // A request already running makes this call do nothing.
        if (isRequestingPlayUrl) {
            return;
        }
        isRequestingPlayUrl = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .getNewPlayUrlList(currentVideo.getVid()), new SimpleResponseCallback(){

            @Override
            public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                handleDefinition((DefinitionModel) result, responseInfo);
            }
            public void handleDefinition(DefinitionModel result, ResponseInfo responseInfo) throws Exception{
                isRequestingPlayUrl = false;
                // As above: apply now when the surface is ready, else keep until it is.
                if (mVideoView.isSurfaceReady()) {
                    playerCore.setSurface(mVideoView.getSurface());
                    applyDefinition(result);
                } else {
                    definitionModel = result;
                }

            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception{
                isRequestingPlayUrl = false;
                // Only models with a site id get the single retry; others show the message at
                // once.
                if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getSiteid())) {
                    retryCount++;
                    //请求链接失败后重新请求下链接
                    if (retryCount == 1) {
                        // retryCount is static, so a failure on another instance can use up the
                        // one retry.
                        Handler mHander = new Handler();
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideoModel(currentVideo);
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToastSafe(DancePlayActivity.this, message );
                    }
                } else {
                    ToastUtil.getInstance().showToastSafe(DancePlayActivity.this, message );
                }
            }

        });
    }
    /**
     * Installs hd and/or sd URL lists and starts the first URL. If the front ad is still loading,
     * the data is saved instead for resumeWithPendingDefinition. Empty data triggers one shared
     * retry. The definition picker shows only when both lists exist.
     */
    private void applyDefinition(DefinitionModel definition) {
        // 前贴广告加载中时先保存清晰度数据，广告结束后再播放
        if (isFrontAdEnabled && isFrontAdLoading) {
            // Saved in definition, a separate field from definitionModel, for after the ad.
            this.definition = definition;
            return;
        }
        // Enables URL switching on timeouts in checkPlayTimeout and adHandler.
        isAutoPlayNext = true;
        try {
            if (definition != null) {
                // hd fills playUrls first; when sd is also present it replaces playUrls below, so
                // sd plays by default. With 2 hd and 3 sd URLs, playUrls holds the 3 sd URLs and
                // currentDefinition is 1.
                if (definition.hd != null && definition.hd.size() > 0) {
                    hdUrls.clear();
                    playUrls.clear();
                    for (int i = 0; i < definition.hd.size(); i++) {
                        PlayUrl url = definition.hd.get(i);
                        hdUrls.add(url);
                        playUrls.add(url);
                    }
                    currentDefinition = 2;
                }
                if (definition.sd != null && definition.sd.size() > 0) {
                    sdUrls.clear();
                    playUrls.clear();
                    for (int i = 0; i < definition.sd.size(); i++) {
                        PlayUrl url = definition.sd.get(i);
                        sdUrls.add(url);
                        playUrls.add(url);
                    }
                    currentDefinition = 1;
                }

                // No URLs at all: a single retry after 800 ms, shared with the request failure
                // path; after that a toast.
                if ((definition.hd == null || definition.hd.isEmpty()) && (definition.sd == null || definition.sd.isEmpty())) {
                    retryCount++;
                    if (retryCount == 1) {
                        Handler mHander = new Handler();
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideoModel(currentVideo);
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToastSafe(currentActivity, "无法播放此视频，请检查网络状态");
                    }

                }
                // Both lists non-empty: the picker shows.
                if (definition.hd != null && !definition.hd.isEmpty()
                        && definition.sd != null && !definition.sd.isEmpty()) {
                    rl_min_define.setVisibility(View.VISIBLE);
                    hasMultipleDefinitions = true;
                } else {
                    rl_min_define.setVisibility(View.GONE);
                    hasMultipleDefinitions = false;
                }
            }

            // A null definition skips the block above and plays whatever playUrls already holds.
            if (playUrls.size() > 0) {
                String cdn_source = playUrls.get(0).cdn_source;
                currentUrlIndex = 0;
                if (playerController != null) {
                    playerController.setPlayUrl(playUrls.get(currentUrlIndex));
                }
                // The first URL plays only when its CDN name is set.
                if (!TextUtils.isEmpty(cdn_source)) {
                    playUrl(playUrls.get(currentUrlIndex).url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for null data or data whose hd and sd lists are both null or empty.
     */
    private boolean isDefinitionEmpty(DefinitionModel definitionModel) {
        return definitionModel == null || ((definitionModel.hd == null || definitionModel.hd.isEmpty()) && ( definitionModel.sd == null || definitionModel.sd.isEmpty()));
    }

    /**
     * Starts a URL only on WiFi, or after mobile data was accepted (TinyVideoPlayHelper.playing);
     * otherwise nothing happens here.
     */
    private void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (NetWorkHelper.isWifi(currentActivity)) {
            playVideoUrl(url);
        } else if (TinyVideoPlayHelper.playing) {
            playVideoUrl(url);
        }
    }
    /**
     * Logs a CDN switch; define values "2" and "20" are sent as ishigh "0", other values as given.
     */
    private void sendCdnSwitchLog(String vid, String ishigh, String fail_cdn_source, String new_cdn_source, String switch_reason) {
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
        params.put("vid", vid);
        params.put("ishigh", ishigh);
        params.put("fail_cdn_source", fail_cdn_source);
        params.put("new_cdn_source", new_cdn_source);
        params.put("switch_reason", switch_reason);
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getTDLogService()
                .send_cdn_switch(params),null);
    }

    /**
     * Logs a playback error with the same ishigh rule, plus rate, error and extra codes.
     */
    private void sendPlayingErrorLog(String vid, String ishigh, String cdn_source, String rate, String error_code,
                                     String extra_code) {
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
        params.put("vid", vid);
        params.put("ishigh", ishigh);
        params.put("cdn_source", cdn_source);
        params.put("rate", rate);
        params.put("error_code", error_code);
        params.put("extra_code", extra_code);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getTDLogService()
                .send_Playing_Error(params),null);
    }
    /**
     * Definition data saved while the front ad is pending.
     */
    private DefinitionModel definition;
    /**
     * Enables holding definitions back for the front ad; nothing in this class sets it to true,
     * and resumeWithPendingDefinition turns it off.
     */
    private boolean isFrontAdEnabled = false;
    /**
     * With isFrontAdEnabled, makes applyDefinition save the data instead of playing.
     */
    private boolean isFrontAdLoading = false;

    private int getDensityDpi() {
        DisplayMetrics dm = getApplication().getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Eventbus
    ///////////////////////////////////////////////////////////////////////////
    private void registerEventBus() {
        // Registers only once, so a second call cannot register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe
    public void onEventExerciseShare(EventExerciseShare e) {
        // Exercise share switches the comment list to the default display mode.
        if (playerController != null) {
            playerController.setDisplayMode(
                    PlayerShareHelper.INSTANCE.getModeDefault());
        }
    }
    /**
     * Commands from the comment header as (start, end) pairs: 2 hides the share box; 1 is a like
     * (end 0 animates) and sends the like log; 3 sends a favourite log; 5 pauses; 4 marks a
     * download; 0 reports a download with end as its type.
     */
    @Subscribe
    public void onHeaderControlEvents(Range2 range) {
        AppLogger.info("DancePlayActivity", " onHeaderControlEvents " + forceCollectRefresh);
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        switch (range.getStart()) {
            case 2:
                hideFinishShareView();
                break;
            case 1:
                // end 0 means liked, so only then does the praise animation play.
                if (range.getEnd() == 0) {
                    AnimationUtils2.INSTANCE.startPraise(mLottieAnimationView, null);
                }
                sendUnlikeLog(range.getEnd());
                break;
            case 3:
                sendUnfavLog(range.getEnd());
                break;
            case 5:
                pauseplay();
                break;
            case 4:
                // Later play reports carry isdownload "0".
                mIsDownload = "0";
                break;
            case 0:
                reportDownloadEvent(playvideoSpeed, range.getEnd());
                break;
        }
    }


    /**
     * Sends a like (unlike 0) or unlike (1) to ClickReporter and ActionLogger with the ranking and
     * exposure fields; it reads currentVideo without a null check.
     */
    private void sendUnlikeLog(int unlike) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("source", entrySource);
        params.put("module", clientModule);
        params.put("client_module", clientModule);
        params.put("unlike", Integer.toString(unlike));
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vtype", "1");
        params.put("vuid", currentVideo.getUid());
        params.put("vid_group", currentVideo.getVid_group());
        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        params.put("key", searchLog!=null?searchLog.getKeyword():"");
        // Same in-place default of 1 for video and item type as the other reports.
        if (currentVideo.getVideo_type() == 0)  // 数据容错
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);

        params.put("item_type", currentVideo.getItem_type());
        params.put("vid_type", currentVideo.getVideo_type());

        ClickReporter.reportLike(params);

        ActionLogger.TrackEventBuilder mLike = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .unlike(Integer.toString(unlike))
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .clientModule(clientModule)
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mLike.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mLike.keyword(searchLog.getKeyword());
        }

        ActionLogger.LogSender.sendLikeLog(mLike);
    }


    /**
     * Sends a favourite (unfav 0) or unfavourite to both sinks, with the album id; the model must
     * be loaded.
     */
    private void sendUnfavLog(int unfav) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("source", entrySource);
        params.put("module", clientModule);
        params.put("client_module", clientModule);
        params.put("oid", albumId);
        params.put("unfav", Integer.toString(unfav));
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vtype", "1");
        params.put("vuid", currentVideo.getUid());
        params.put("vid_group", currentVideo.getVid_group());
        if (currentVideo.getVideo_type() == 0)
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);
        params.put("vid_type", currentVideo.getVideo_type());
        params.put("item_type", currentVideo.getItem_type());

        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        params.put("key", (searchLog!=null)?searchLog.getKeyword():"");
        ClickReporter.reportFavorite(params);

        // The ActionLogger event carries a subset of the fields in the map above.
        ActionLogger.TrackEventBuilder mFav = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .unfav(Integer.toString(unfav))
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .clientModule(clientModule)
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mFav.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mFav.keyword(searchLog.getKeyword());
        }
        ActionLogger.LogSender.sendFavLog(mFav);
    }


    /**
     * Sends a flower count to both sinks for the current video.
     */
    public void sendFlowerLog(String count) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", currentVideo.getVid());
        params.put("page", currentVideo.page);
        params.put("posrank", currentVideo.getPosRank());
        params.put("showrank", currentVideo.getShowRank());
        params.put("rtoken", currentVideo.getRtoken());
        params.put("recinfo", currentVideo.getRecinfo());
        params.put("template", currentVideo.getTemplate());
        params.put("vid_group", currentVideo.getVid_group());
        if (logInfo != null) {
            params.put("c_module", logInfo.cModule);
            params.put("c_page", logInfo.cPage);
            params.put("f_module", logInfo.fModule);
            params.put("refreshno", logInfo.refreshNo);
            params.put("cid", logInfo.cid);
        }
        params.put("key", (searchLog!=null)?searchLog.getKeyword():"");
        if (currentVideo.getVideo_type() == 0)  // 数据容错
            currentVideo.setVideo_type(1);
        if (currentVideo.getItem_type() == 0)
            currentVideo.setItem_type(1);

        params.put("vid_type", currentVideo.getVideo_type());
        params.put("item_type", currentVideo.getItem_type());
        params.put("client_module", clientModule);

        ClickReporter.reportFlower(params);

        ActionLogger.TrackEventBuilder mFlower = new ActionLogger.TrackEventBuilder()
                .vid(currentVideo.getVid())
                .flowerNum(count)
                .recinfo(currentVideo.getRecinfo())
                .rtoken(currentVideo.getRtoken())
                .vidType(Integer.toString(currentVideo.getVid_type()))
                .uid(currentVideo.getUid())
                .vidGroup(currentVideo.getVid_group())
                .itemType(Integer.toString(currentVideo.getItem_type()));

        if (logInfo != null) {
            mFlower.cid(logInfo.cid)
                    .cPage(logInfo.cPage)
                    .cModule(logInfo.cModule)
                    .fModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        if (searchLog != null) {
            mFlower.keyword(searchLog.getKeyword());
        }

        ActionLogger.LogSender.sendFlowerLog(mFlower);

    }

    /**
     * Hides the share box and centres the replay area in the end layer.
     */
    public void hideFinishShareView() {
        finishShareView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 前贴广告
    ///////////////////////////////////////////////////////////////////////////
    public ProjectionListener getBackListener() {
        // Back handler from the projection component, or null.
        return backListener;
    }

    /**
     * Called by the projection component; onKeyDown uses it while the chooser intercepts.
     */
    @Override
    public void setBackListener(ProjectionListener listener) {
        backListener = listener;
    }

    /**
     * Requests the front and end patch ads at the same time. The front response either shows the
     * ad, plays the saved definition, or releases it when there is no ad. The end response only
     * stores the ad for completion time.
     */
    private void requestFrontAndEndAds(String vid) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getPlayFrontAd(vid, 0, 0),
                new SimpleResponseCallback() {

                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        handleFrontSuccess((AdFrontPatchGroup) result, responseInfo);
                    }
                    public void handleFrontSuccess(AdFrontPatchGroup result, ResponseInfo responseInfo) throws Exception {
                        AppLogger.info("DancePlayActivity", " front ad success ");
                        // An empty ad list counts as no ad, like a failure.
                        if (result != null && result.getAds() != null && result.getAds().size() > 0) {
                            // Stored for showFrontPatchOrPlay; 1 puts the ad in full screen.
                            frontAdScreenType = result.is_screen();
                            if (mPlayFrontAdView != null && isFrontAdEnabled) {
                                // Mode 2 gives the view the whole group; mode 1 only the first
                                // ad's content.
                                if (adConfigType == 2) {
                                    mPlayFrontAdView.setAdInfo(result);
                                } else {
                                    VideoModel videoModel = result.getAds().get(0);
                                    mPlayFrontAdView.setAdInfo(videoModel.getAd());
                                }
                                mPlayFrontAdView.setAdConfig(new AdVideoPlayEndView.AdConfig2().setMode(adConfigType));
                                // Ad timing values from the response: when it can be closed and
                                // how long loading may take.
                                mPlayFrontAdView.setCanCloseTime(result.getShow_time());
                                mPlayFrontAdView.setTimeout(result.getAdvert_load_timeout());
                                mPlayFrontAdView.setFrontPatch(true);
                                // Saves third-party parameters so restoreThirdParams can restore
                                // them later.
                                mPlayFrontAdView.backupThirdParams();
                                adManager.saveGroupStrategy(result);
                                showFrontPatchOrPlay();
                            } else if (isFrontAdEnabled) {
                                // Front ads enabled but no view: the saved definition plays
                                // without the ad.
                                resetAndPlay();
                            }
                        } else {
                            resumeWithPendingDefinition();
                        }
                    }


                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        AppLogger.info("DancePlayActivity", " getPlayendAdInfo onFailure errorCode = "
                                + errorCode + " errorMsg= " + message);
                        // A failed request behaves like no ad.
                        resumeWithPendingDefinition();
                    }

                });


        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getPlayAfterAd(vid, 0, 0),
                new SimpleResponseCallback() {

                    @Override
                    public void onSuccess(Object result, ResponseInfo responseInfo) throws Exception {
                        handlePlayEndSuccess((AdFrontPatchGroup) result, responseInfo);
                    }
                    public void handlePlayEndSuccess(AdFrontPatchGroup result, ResponseInfo responseInfo) throws Exception {
                        AppLogger.info("DancePlayActivity", " getVideoPlayendAd success");
                        if (result != null && result.getAds() != null && result.getAds().size() > 0) {
                            // The end ad always uses mode 2.
                            mPlayEndAdView.setAdConfig(new AdVideoPlayEndView.AdConfig2().setMode(2));
                            mPlayEndAdView.setTimeout(result.getAdvert_load_timeout());
                            mPlayEndAdView.backupThirdParams();
                            // Stored for onPlaybackComplete, which hands it a copy.
                            endPatchAd = result;
                            AppLogger.info("DancePlayActivity", "ad end patch success set adInfo");
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        AppLogger.info("DancePlayActivity", " ad end patch onFailure errorCode = " + errorCode + " errorMsg= " + message);
                    }

                });

    }

    // 没有前贴广告时，继续播放已保存的清晰度数据
    private void resumeWithPendingDefinition() {
        // Only while front ads are enabled: both flags clear and the saved definition plays.
        // Otherwise the definition has already been applied.
        if (isFrontAdEnabled) {
            isFrontAdLoading = false;
            isFrontAdEnabled = false;
            applyDefinition(definition);
        }
    }

    private void showFrontPatchOrPlay() {
        // The controller decides if the patch shows this time; if not, the video plays at once.
        if (adManager.shouldShowPatch()) {
            // Restarts the prepare-time clock, so mBufferTime excludes the ad.
            adStartTime = System.currentTimeMillis();
            mPlayFrontAdView.setAdShown(true);
            if (frontAdScreenType == 1) {
                enterFullScreen(false);
            }
        } else {
            resetAndPlay();
        }
    }
    /**
     * Screen type from the front-ad response; 1 shows the ad in full screen.
     */
    private int frontAdScreenType = 0;


    private String extraText = "";
    private String extraTag = "";

    private AdFrontPatchGroup endPatchAd;


    private boolean mIsSupportPlayEnd = false;
    private boolean isRequestingPlayUrl = false;
    private TDVideoModel nextVideo = null;
    String extraParam;
    private long playStartTime = 0L;
    private String mSourceName = "";
    private boolean isPrepared = false;
    private boolean isMirrored;
    private boolean hasStarted = false;
    private boolean keepControlsVisible = false;
    private boolean isPlayFinished = false;
    int touchMode = 0;
    int touchX = 0;
    int touchY = 0;
    boolean pendingClick = false;
    /**
     * Toggles the controls by controlsShown after a pending click; not posted anywhere in this
     * class.
     */
    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingClick) {
                pendingClick = false;
                if (controlsShown) {
                    onTouchControl(View.GONE, false);
                } else {
                    onTouchControl(View.VISIBLE, true);
                }
            }
        }
    };

    /**
     * Makes the player controls usable and schedules auto-hide unless keepControlsVisible is set.
     */
    private void showPlayingControls() {
        playButton.setClickable(true);
        playButton.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        progressSeekBar.setEnabled(true);
        showPauseButton();
        if (!keepControlsVisible) {
            uiHandler.sendEmptyMessageDelayed(5, 5000);
        }
    }

    /**
     * Replaces the player controls with the big play button, used by the error dialog and network
     * prompt.
     */
    private void hideControls() {
        mBtnPlay.setVisibility(View.VISIBLE);
        playButton.setClickable(false);
        playButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        progressSeekBar.setEnabled(true);
    }

    /**
     * Shows the small play/pause button instead of the big one.
     */
    private void showPauseButton() {
        playButton.setClickable(true);
        playButton.setVisibility(View.VISIBLE);
        mBtnPlay.setVisibility(View.GONE);
    }

    /**
     * Flips mirror mode, optionally with a tip, updates the button and applies the flip to the
     * view.
     */
    private void toggleMirror(boolean showTip) {
        if (mVideoView != null) {
            if (!isMirrored) {
                isMirrored = true;
                if (showTip) {
                    showOverlay("镜面播放", 1000);
                }
                mIvMinMirror.setImageResource(com.bokecc.dance.R.drawable.icon_mirror_new_press);
            } else {
                isMirrored = false;
                if (showTip) {
                    showOverlay("正常播放", 1000);
                }
                mIvMinMirror.setImageResource(com.bokecc.dance.R.drawable.icon_mirror_new);
            }
            applyMirror(isMirrored);
        }
    }

    /**
     * Applies 0.5x or 1x speed from isSlowMode, optionally with a tip, and updates the button.
     */
    private void updateSlowMode(boolean showTip) {
        if (mVideoView != null) {
            if (isSlowMode) {
                playerCore.setSpeed(0.5F);
                if (showTip) {
                    showOverlay("慢速播放", 1000);
                }
                mIvMinSlow.setImageResource(com.bokecc.dance.R.drawable.icon_slow_press);
            } else {
                playerCore.setSpeed(1.0F);
                if (showTip) {
                    showOverlay("正常播放", 1000);
                }
                mIvMinSlow.setImageResource(com.bokecc.dance.R.drawable.icon_slow);
            }
        }
    }

    /**
     * Mirroring animates the view's horizontal scale to -1, and back to 1.
     */
    private void applyMirror(boolean mirrored) {
        if (mirrored) {
            mVideoView.animate().scaleX(-1.0F);
            mVideoView.invalidate();
        } else {
            mVideoView.animate().scaleX(1.0F);
            mVideoView.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(EventDancePlayFinish event) {
        // Calls the superclass directly, since this class overrides overridePendingTransition to
        // do nothing.
        super.finish();
        super.overridePendingTransition(0, 0);
    }

    /**
     * 跳转
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLunchDancePlay(EventLunchDancePlay messageEvent) {
        // Finishes now or after 500 ms, as the event asks.
        if (this.isPaused && !this.forceCollectRefresh) {
            return;
        }
        if (messageEvent.getMDelayFinish()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentActivity.finish();
                }
            }, 500L);
        } else {
            this.currentActivity.finish();
        }
    }

    private void resetAndPlay() {
        this.adEnabled = false;
        // Plays the saved definition; with nothing saved, playUrls is played as it stands.
        applyDefinition(this.definition);
        // May open the fitness page instead, see reportFitnessPlay.
        this.reportFitnessPlay();
    }

    /**
     * After a front ad, if the user had paused and fitness is enabled with a title, the screen
     * leaves full screen and opens the fitness page at the current position.
     */
    private void reportFitnessPlay() {
        if (this.teachInfo != null && this.isAdShowing && this.isFitnessEnabled()
                && !TextUtils.isEmpty(this.teachInfo.fitness_title)) {
            this.exitFullScreen();
            IntentUtils.openFitnessImmersive(this.currentActivity, this.currentVideo, false, "秀舞播放页", "秀舞播放页",
                    this.fromPage, this.playerCore.getCurrentPosition(), "1", this.teachInfo.fitness_title);
        }
    }

    /**
     * Only shows the controls; the position is not changed.
     */
    private void playFromStart() {
        this.onTouchControl(View.VISIBLE, true);
    }

    /**
     * 初始化暂停广告
     */
    private void initPauseAd() {
        AdImageWrapper.AdViewConfig config = new AdImageWrapper.AdViewConfig();
        config.setLabel("167");
        config.setPlaceholder("40");
        config.setClickable(true);

        // Pause-ad wrapper bound to the pause container; togglePlayPause binds and shows it.
        adController = new AdVideoPauseWrapper(this, mPauseAdContainer, config);
    }

    /**
     * Reports a head-ad shield event with the video id.
     */
    private void reportAdShield() {
        HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
        map.put("event_id", "e_play_page_head_ad_shield");
        map.put("p_vid", videoId);
        EventLog.sendEvent(map);
    }

    @Override
    protected String getPageName() {
        // Same page code as the c_page in logInfo.
        return "P001";
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty override: transition requests through this class are ignored; finishActivity calls
     * super to set none.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    /**
     * Per-tick work during playback, run from the 500 ms interval. It switches CDN while a stall
     * exceeds the threshold and pauses under the end ad. It moves the time label and bars,
     * notifies the header each minute after 10 s, shows the insert-ad button in its window and
     * jumps over the tail.
     */
    private static class ActivityWeakHandler extends WeakHandler<DancePlayActivity> {

        /**
         * Set when the user closes the insert-ad button; it then stays hidden.
         */
        private boolean adShown = false;
        /**
         * Position seen on the previous tick; the bars move only when the position has grown since
         * then.
         */
        private int lastPosition = 0;

        public ActivityWeakHandler(DancePlayActivity dancePlayActivity) {
            super(dancePlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity activity = get2();
            if (activity == null) {
                return;
            }
            // No view means nothing to update.
            if (activity.mVideoView == null) {
                return;
            }
            // 处于缓存状态
            if (activity.isBuffering && activity.isAutoPlayNext && activity.playUrls.size() > 0 && (activity.currentUrlIndex) < activity.playUrls.size() - 1) {

                // End ad or end layer visible: the stall is not counted.
                if (activity.mPlayEndAdView.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (activity.controlLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Same limit as checkPlayTimeout: over 2 * threshold ticks (about threshold
                // seconds) switches to the next URL with reason 1. Clearing isBuffering stops a
                // second switch before the new URL reports.
                if (activity.bufferCounter > activity.bufferThreshold * 2) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = 1;
                    activity.mPlayHandler.sendMessageDelayed(message, 0L);
                    activity.isBuffering = false;
                    activity.bufferCounter = 0;
                } else {
                    activity.bufferCounter++;
                }
            } else {
                // No stall or no spare URL: the count starts over.
                activity.bufferCounter = 0;
            }

            // Nothing below runs while paused.
            if (!activity.playerCore.isPlaying()) {
                return;
            }

            // The end ad should not play over the video, so playback pauses.
            if (activity.mPlayEndAdView.getVisibility() == View.VISIBLE) {
                activity.pauseplay();
                return;
            }
            int i = (int) activity.playerCore.getCurrentPosition();
            int duration = (int) activity.playerCore.getDuration();
            if (duration > 0) {
                // Bar position = max * position / duration: max 100 at 45,000 of 180,000 ms gives
                // 25.
                long pos = activity.progressSeekBar.getMax() * i / duration;
                // During a user seek the bars stay where the user put them; a backward jump skips
                // one tick before the bars follow.
                if (!activity.isSlide && activity.playerCore.isPlaying() && lastPosition < i) {
                    activity.mTvCurrentTime.setText(DurationFormatter.formatDuration((int) activity.playerCore.getCurrentPosition()));
                    activity.progressSeekBar.setProgress((int) pos);
                    activity.loadingProgressBar.setProgress((int) pos);
                }
                lastPosition = i;
                // After the first 10 s, at positions that DurationFormatter.isWholeMinute accepts,
                // the comment header is notified.
                if (i > 10000 && DurationFormatter.isWholeMinute(i) && activity.playerController != null) {
                    //记录时长
                    activity.playerController.onHeaderStop();
                }

                // The insert-ad window is in seconds: start 30 and end 60 show the button between
                // 30,000 and 60,000 ms, with a view count the first time it appears.
                if (activity.teachInfo != null && !TextUtils.isEmpty(activity.teachInfo.ad_img) && !adShown) {
                    if (i >= (activity.teachInfo.ad_start_time * 1000) && i <= (activity.teachInfo.ad_end_time * 1000)) {
                        if (activity.adButtonContainer.getVisibility() == View.GONE) {
                            StatUtils.countEvent(activity, "EVENT_AD_INSERTSCREEN_VIEW");
                        }
                        activity.adButtonContainer.setVisibility(View.VISIBLE);
                    } else {
                        activity.adButtonContainer.setVisibility(View.GONE);
                    }
                }

                // Tail jump: with mDuration 200,000 and end_t 15 s (15,000 ms), at 186,000 ms
                // 14,000 remain, which is under 15,000, so it seeks to the end and fills the bars.
                if (activity.isLoopingTail && activity.mLastTapTime > 0L && (activity.mDuration - i) < activity.mLastTapTime) {
                    activity.playerCore.seekTo(activity.mDuration);
                    activity.mTvCurrentTime.setText(DurationFormatter.formatDuration((int) activity.playerCore.getCurrentPosition()));
                    activity.progressSeekBar.setProgress(100);
                    activity.loadingProgressBar.setProgress(100);
                }

            }

        }

        /**
         * Called by the close button so the button is not shown again.
         */
        public void markAdShown() {
            this.adShown = true;
        }
    }

    /**
     * Loads the video model by id off the main thread. It applies the scheme's strategy fields,
     * then repeats the set-up for the new model: exposure data, comment list, cover and playback.
     * A load error becomes a toast.
     */
    public class FetchVideoTask extends AsyncTask {
        /**
         * Error from loadVideo, read in onVideoLoaded to pick between set-up and toast.
         */
        private Exception loadError = null;
        private String vid;
        private HashMapReplaceNull<String, String> params;

        /**
         * Keeps the vid and the optional strategy map for the background load.
         */
        public FetchVideoTask(final String vid, final HashMapReplaceNull<String, String> params) {
            this.vid = vid;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after the load. Clearing mProgressTask lets another fetch start;
         * a null model with no error does nothing more.
         */
        protected void onVideoLoaded(TDVideoModel video) {
            super.onPostExecute(video);
            cancelTask(mProgressTask);
            mProgressTask = null;
            if (loadError == null) {
                if (video != null) {
                    // Strategy fields from the scheme replace the model's recommendation fields.
                    if (params != null) {
                        video.setStrategyid(params.get("strategyid"));
                        video.setRuuid(params.get("ruuid"));
                        video.setRsource(params.get("rsource"));
                        video.setRecsid(params.get("recsid"));
                    }
                    // Set first, since the steps below read currentVideo.
                    currentVideo = video;
                    // Exposure data, related list and cover are set up before the network check and
                    // playback start.
                    buildExposureData();
                    initRelatedList();
                    loadCover();
                    // Playback starts last, after the list and cover are in place.
                    checkNetWorkAndStartPlay();
                }
            } else {
                // The error message falls back to the "get info failed" string.
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), CommonUtils.getErrorMessage(DancePlayActivity.this, loadError, com.bokecc.dance.R.string.getinfo_failed));
            }
        }

        protected TDVideoModel loadVideo(String... params) {
            try {
                // Network call; on failure the error is stored and null returned.
                return RpcHelper.getInstance(DancePlayActivity.this).getVideoById(this.vid);
            } catch (Exception e) {
                e.printStackTrace();
                loadError = e;
                return null;
            }
        }

        /**
         * Cancellation only clears the field so another fetch may start.
         */
        protected void onLoadCancelled(TDVideoModel video) {
            mProgressTask = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The AsyncTask entry point passes through to loadVideo.
            return loadVideo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object video) {
            onVideoLoaded((TDVideoModel) video);
        }

        @Override
        protected void onCancelled(Object video) {
            onLoadCancelled((TDVideoModel) video);
        }
    }

    /**
     * Pauses for incoming calls and resumes after. It holds the activity weakly and stops once the
     * activity is gone.
     */
    private static class CallStateListener extends WeakPhoneStateListener<DancePlayActivity> {
        public CallStateListener(DancePlayActivity instance) {
            super(instance);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DancePlayActivity activity = getReference();
            if (activity == null) {
                return;
            }
            Log.i("DancePlayActivity", "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                // CALL_STATE_IDLE (0): a start held back is done now if prepared.
                case 0:
                    Log.i("DancePlayActivity", "[Listener]电话挂断:" + incomingNumber);
                    try {
                        if (activity.mIsCompleted) {
                            activity.mIsCompleted = false;
                            if (activity.canSeek) {
                                activity.playerCore.start();
                                activity.showPlayingControls();
                            }
                        } else if (activity.playerCore.isPlaying() && activity.canSeek) {
                            activity.playerCore.start();
                            activity.showPlayingControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // CALL_STATE_RINGING (1): pause if prepared, else hold the start for later.
                case 1:
                    Log.i("DancePlayActivity", "[Listener]等待接电话:" + incomingNumber);
                    try {
                        if (activity.canSeek) {
                            activity.playerCore.pauseSavingPosition();
                        } else {
                            activity.mIsCompleted = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // CALL_STATE_OFFHOOK (2): only logged.
                case 2:
                    Log.i("DancePlayActivity", "[Listener]通话中:" + incomingNumber);
                    break;
                default:
                    break;
            }
            // Passed on to the parent class.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * 关注广播接收器
     */
    private class FollowReceiver extends BroadcastReceiver {

        /**
         * Login/logout refreshes the comment header when a video is loaded; follow and unfollow
         * update the follow state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bokecc.dance.logoutorlogin":
                    if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getVid())) {
                        if (playerController != null) playerController.refreshHeader();
                    }
                    break;
                case "com.bokecc.dance.profile.follow":
                    if (playerController != null) playerController.setFollowing(true);
                    break;
                case "com.bokecc.dance.profile.unfollow":
                    if (playerController != null) playerController.setFollowing(false);
                    break;
                default:
                    break;
            }
        }
    }

    private class UploadStatusReceiver extends BroadcastReceiver {
        /**
         * Upload status for the practice answer, handled only while the exercise tab applies and
         * the screen is not finishing. It records the upload id and aid, then acts on the status
         * code.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!shouldShowExercise()) {
                return;
            }

            if (isActivityFinishing(DancePlayActivity.this)) {
                return;
            }

            // uploadId and aid identify the upload; an empty aid stops handling.
            String uploadId = intent.getStringExtra("uploadId");
            String aid = intent.getStringExtra("aid");

            if (uploadId != null) {
                mTopText = uploadId; // 记下上传id
            }
            if (TextUtils.isEmpty(aid)) {
                return;
            }
            mBottomText = aid;

            int uploadStatus = intent.getIntExtra("status", -1);

            AppLogger.debug("upload_tag", "uploadStatus :" + uploadStatus);

            // Status 200 clears the stored upload id.
            if (uploadStatus == 200) {
                mTopText = null;
            }

            // Status 400 reports the answer-sent event and calls onUploadFinish after 2 s.
            if (uploadStatus == 400) {
                EventLog.reportEventWithExtra("e_interactive_exercises_answer_send_success", videoId);
                uiHandler.postDelayed(new UploadFinishRunnable(DancePlayActivity.this), 2000L);
            } else if (uploadStatus == 500) {
                // Status 500 removes the stored upload info and stops the timer.
                if (!TextUtils.isEmpty(mTopText)) {
                    TransferInfoStore.getInstance().removeUploadInfo(mTopText);
                    mTopText = null;
                }
                cancelUploadTimer();
            }
        }
    }

    /**
     * Handles URL changes. what 1 reloads currentPlayUrl. what 2 logs a CDN switch with arg1 as
     * the reason, saves the position, moves to the next URL and plays it; with no next URL it
     * calls onError(INVALID_REQUEST, 54321), which leads to the error dialog.
     */
    private static class PlayUrlHandler extends WeakHandler<DancePlayActivity> {
        public PlayUrlHandler(DancePlayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DancePlayActivity instance = get2();
            if (instance == null) {
                return;
            }

            try {
                if (msg.what == 1) {
                    // Reloads the current URL without changing the index.
                    instance.playerCore.setVideoPath(instance.currentPlayUrl);
                    try {
                        instance.playerCore.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    if (instance.mVideoView == null) {
                        return;
                    }
                    // Example with 2 URLs: at index 0 it switches to 1; at index 1 no URL is left
                    // and onError runs.
                    if (instance.currentUrlIndex + 1 < instance.playUrls.size()) {
                        try {
                            long lastPosition = instance.playerCore.getCurrentPosition();
                            // playVideoUrl reads this tag to resume at the same position on the
                            // new URL.
                            instance.mVideoView.setTag(Integer.valueOf((int) lastPosition));
                            instance.sendCdnSwitchLog(instance.currentVideo.getVid(),
                                    instance.playUrls.get(instance.currentUrlIndex).define,
                                    instance.playUrls.get(instance.currentUrlIndex).cdn_source,
                                    instance.playUrls.get(instance.currentUrlIndex + 1).cdn_source,
                                    "" + msg.arg1);
                            // The index moves before the URL is read, so the log above names the
                            // old and the new CDN.
                            instance.currentUrlIndex++;
                            instance.currentPlayUrl = instance.playUrls.get(instance.currentUrlIndex).url;
                            PlayUrl playUrl = instance.playUrls.get(instance.currentUrlIndex);
                            if (instance.playerController != null) instance.playerController.setPlayUrl(playUrl);
                            String cdnName = instance.playUrls.get(instance.currentUrlIndex).cdn_source;
                            // Goes through playUrl, so off WiFi it still needs the earlier
                            // confirmation.
                            instance.playUrl(instance.currentPlayUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 54321 tells onError to skip the error log and take the dialog path.
                        instance.onError(ErrorCode.INVALID_REQUEST.Value(), 54321);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the error dialog for a player error code, unless playback has already recovered.
     */
    private static class PlayErrorHandler extends WeakHandler<DancePlayActivity> {

        public PlayErrorHandler(DancePlayActivity dancePlayActivity) {
            super(dancePlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity activity = get2();
            if (activity == null) {
                return;
            }
            // A player that is playing again means the error has passed, so no dialog.
            if (activity.mVideoView != null && activity.playerCore.isPlaying()) {
                return;
            }
            // Three known codes get a dialog text; any other code shows nothing.
            boolean knownError = true;
            String errorText;
            if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                errorText = "无法播放此视频，请检查视频及网络状态";
            } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                errorText = "无法播放此视频，请检查网络状态";
            } else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
                errorText = "无法播放此视频，请检查帐户信息";
            } else {
                knownError = false;
                errorText = "";
            }
            if (knownError) {
                // A dialog already showing is reused.
                if (activity.errorDialog == null || !activity.errorDialog.isShowing()) {
                    activity.errorDialog = DialogFactory.createGeneral2Dialog(activity
                            .currentActivity, null, null, "", errorText, "确定", "");
                }
                // With the dialog up, the spinner goes away and the big play button comes back.
                activity.bufferProgressBar.setVisibility(View.GONE);
                activity.hideControls();
            }
            super.handleMessage(msg);
        }
    }
}
