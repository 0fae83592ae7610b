package com.bokecc.dance.player;

import android.content.Intent;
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

/**
 * Play screen for one video. It drives the SinglePlayer instance and runs the buffering and
 * timeout checks, the play-time counters, section and AB loop playback, and the end-of-play ads.
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {
    private TDVideoModel currentVideo;
    private boolean canSeek = false;

    private ActivityWeakHandler adHandler = new ActivityWeakHandler(this);
    private long adStartTime = 0;
    private long lastBufferTime = 0;
    private long mBufferEnd = 0;
    private int bufferThreshold = 0;// 缓存加载已超过此时间
    private int bufferCounter = 0;
    private boolean isAutoPlay = false;
    private boolean isAutoPlayNext = false;
    private SearchLog searchLog = null;
    private ImageView playButton;
    private ImageView coverImage;
    private TextView mTvCurrentTime;
    private boolean isRecordPending = false;
    private TextView controlPanelLayout;
    private SeekBar progressSeekBar;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private int currentUrlIndex = 0;
    private boolean hasMultipleDefinitions;
    private boolean isBuffering;
    private ExposureData logInfo;
    private boolean isFromAd = false;
    private FrameLayout controlLayout;
    private boolean isReceiverRegistered = false;
    private ImageView iconView;
    private AppBarLayout appBarLayout;
    private AppBarLayout.Behavior appBarBehavior;
    private View contentPaddingView;
    private View adButtonContainer;
    private CommentListController playerController;
    private VideoGestureController localProgressController;
    private FrameLayout videoContainer;
    private View headerView;
    public int playShareTime;
    private Integer fitnessStatus = 0;
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;
    private AdFrontPatchGroup frontPatchAd;
    private AdVideoPauseWrapper adController;
    private String videoId = "0";
    private String mSourceTag = "";
    private String mPlayId = "";
    private String entrySource = "";
    private String clientModule = "";
    private String mCoverUrl = "";
    private String cover = "";
    private String albumId = "";
    private String fromPage = "";
    private String currentKey = "";
    private boolean isNearEnd;
    private int mSpeedIndex;
    private int mQualityIndex;
    private boolean isTallVideo;
    private boolean hasVideoSize;
    private boolean isPortraitVideo = false;
    private boolean isFromNotification;
    private boolean isAdShield = false;
    private SectionPlayController localPlayer;
    private int endAdMode;
    private boolean mIsFirstPlay = true;
    private AppLogData analytics = new AppLogData();
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();
    @BindView(com.ixdatia.fitness.R.id.player_overlay_seekbarAB)
    RangeSeekBar mSeekbarAB;
    private boolean isMaxView = true;
    private boolean controlsShown;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private boolean mHasSchemeVid = false;
    private final Handler uiHandler = new PlayHandler(this);

    Handler mainHandler = new Handler();

    private class BufferCheckRunnable implements Runnable {
        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (!isBuffering) {
                // This clears every pending callback and message on mainHandler, not only this
                // check.
                mainHandler.removeCallbacksAndMessages(null);
            } else {
                // 缓冲超过30分钟时上报
                if ((System.currentTimeMillis() - lastBufferTime) > 1000 * 60 * 30) {
                    // 1000 * 60 * 30 = 1,800,000 ms. Once that is passed the event is reported and
                    // the check is not rescheduled.
                    reportBufferEvent("buffer");
                } else {
                    // Rechecks once a second while buffering continues.
                    mainHandler.postDelayed(bufferCheckTask, 1000);
                }
            }
        }
    }

    private BufferCheckRunnable bufferCheckTask;

    private void initPlayFromIntent(Intent intent) {
        long mLaunchTime = intent.getLongExtra("launch_time", -1);
        analytics.reset();
        analytics.markStart("duration", mLaunchTime);
        analytics.markStart("to_prepare_duration", mLaunchTime);
        StatUtils.countEvent(getApplicationContext(), "EVENT_DANCEPLAY_NUM_FOUR_FIVE");
        matchNotchScreen();
        // The play id is the launch time in milliseconds, as a decimal string.
        mPlayId = System.currentTimeMillis() + "";
        adStartTime = System.currentTimeMillis();
        endAdMode = 1;
        bufferThreshold = AppPrefs.getPlayTimeoutTime(getApplicationContext());
        playShareTime = AppPrefs.getPlayShareTime(this.getApplicationContext());
        initLog();
        // currentVideo is read from the intent in initLog, so that call must stay before this
        // block.
        if (currentVideo != null) {
            videoId = currentVideo.getVid();
            mSourceTag = currentVideo.child_category;
            albumId = currentVideo.getOid();
        }
        String vid = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(vid)) {
            AppLogger.debug("推送进来没有传vid");
        }
        // A non-empty "id" extra overrides the vid taken from the video model.
        if (!TextUtils.isEmpty(vid)) {
            videoId = vid;
        }

        initWithVid(videoId);
        // This runs after initLog, so a notification launch overwrites the source fields read from
        // the intent.
        applyNotificationSource(vid);
        initTransition();
        startPlayIfOnline(vid);
        if (currentVideo != null) {
            loadCover();
        }
        mHasSchemeVid = false;
        parseSchemeIntent();
        // The related list is loaded only when parseSchemeIntent did not set mHasSchemeVid.
        if (!mHasSchemeVid) {
            initRelatedList();
        }

        logPageStart();
        if (currentVideo != null) {
            checkNetWorkAndStartPlay();
        }
        mPlayEndAdView.reset();
        mPlayEndAdView.setVisibility(View.GONE);
        adButtonContainer.setVisibility(View.GONE);
        playerCore.reset();
        checkClipboardFansCode();
    }

    private void checkClipboardFansCode() {
        // A new controller is built on every call, using videoId as finally set by
        // initPlayFromIntent.
        localPlayer = new SectionPlayController(currentActivity, SectionPSource.DancePlayer, contentPaddingView);
        localPlayer.setVid(videoId);
        localPlayer.setRecyclerVisibility(View.GONE);
        localPlayer.setCallback(new SectionPlayController.SectionCallback() {
            @Override
            public void onSectionsUpdated() {
                // Section list placement only changes while controls are shown. When sections
                // exist, the control panel moves to the left of the section label.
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
                progressSeekBar.setEnabled(true);

                // 从片段起点开始播放
                VideoSectionModel section = localPlayer.getCurrentSection();
                // This only runs when playback is stopped and the section has a start time.
                // start_time must parse as an int; otherwise the seek is skipped silently and
                // playback still restarts below.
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
                playFromStart();
            }
        });
        localPlayer.setOnPlayToggle(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                togglePlayPause();
                return null;
            }
        });
    }

    private void initLog() {
        Intent intent = getIntent();
        currentVideo = (TDVideoModel) intent.getSerializableExtra("videoinfo");
        searchLog = (SearchLog) intent.getSerializableExtra("searchlog");
        mLastSpeed = getIntent().getStringExtra("old_activity");
        entrySource = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("clientmoudle");
        mCoverUrl = getIntent().getStringExtra("source_page");
        cover = getIntent().getStringExtra("source_position");
        fromPage = getIntent().getStringExtra("f_module");
        currentKey = getIntent().getStringExtra("refresh");
        isRecordPending = getIntent().getBooleanExtra("islike", false);
        fitnessStatus = getIntent().getIntExtra("practice_flag", 0);
        isMaxView = getIntent().getBooleanExtra("maxView", false);
    }

    private void initTransition() {
        logInfo = new ExposureData.ExposureDataBuilder()
                .setModuleId("M033")
                .setPageId("P001")
                .setFromModule(fromPage)
                .setPosition("1")
                .setRefresh(currentKey)
                .setClientModule(clientModule)
                .build();

        if (searchLog != null && currentVideo != null) {
            currentVideo.keySearch = searchLog.getKeyword();
        }
    }

    private void applyNotificationSource(String vid) {
        isFromNotification = getIntent().getBooleanExtra("notification", false);
        if (isFromNotification) {
            entrySource = "推送";
            clientModule = "播放页";
            mLastSpeed = "推送页";
            fromPage = "M020";
        }
    }

    private void startPlayIfOnline(String vid) {
        // The fetch only starts with both a non-empty vid and an available network.
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            startUploadTask(vid, null);
        }
    }

    private void logPageStart() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, com.bokecc.dance.R.anim.slow_fade_in);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, com.bokecc.dance.R.anim.slow_fade_out);
        fadeOutAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Animations are matched by identity, so these fields must be the instances loaded in
        // logPageStart.
        if (animation == fadeOutAnimation) {
            setAdMargin(false);
            hideDefinitionButton();
            contentPaddingView.setVisibility(View.GONE);
        } else if (animation == fadeInAnimation) {
            setAdMargin(true);
            contentPaddingView.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressPolling() {
        // Starts at once and ticks every 500 ms on the main thread, tied to this activity through
        // AutoDisposeUtils.
        Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(tick -> onProgressTick(tick));
    }

    private void onProgressTick(Long tick) throws Exception {
        checkPlayTimeout();
        // Ticks are 500 ms apart, so even ticks fire once per second and the counters in
        // countPlayTime count seconds of playback.
        if (tick % 2 == 0) {
            countPlayTime();
        }
    }

    /**
     * 判断播放器是否要加载
     */
    private void checkPlayTimeout() {
        if (!canSeek) {
            Log.i("DancePlayActivity",
                    "handleMessage: before timeoutTime " + bufferCounter + "   !isError = " + !isAutoPlay +
                            "   isGetUrls = " + isAutoPlayNext + "   mPlayingid = " + currentUrlIndex + "  mCurrentDefinitionUrls = " + playUrls.toString());
            // 还有备用播放地址时累计超时计数
            if (!isAutoPlay && isAutoPlayNext && playUrls.size() > 0 && currentUrlIndex < playUrls.size() - 1) {

                // 显示后贴时视频一直播放bug
                if (mPlayEndAdView.getVisibility() == View.VISIBLE) {
                    // An end ad on screen freezes the timeout: the counter is neither raised nor
                    // reset, and playback still running under the ad is paused.
                    if (playerCore.isPlaying()) {
                        AppLogger.debug("显示后贴时视频还在播放");
                        pauseplay();
                    }
                    return;
                }


                // 悬浮菜单显示时不对播放超时做判断
                if (controlLayout.getVisibility() == View.VISIBLE) {
                    // Returning here leaves bufferCounter as it is, so counting resumes where it
                    // stopped once the menu hides.
                    return;
                }
                // Ticks come every 500 ms, so the counter has to pass twice bufferThreshold. With
                // bufferThreshold 10 the counter climbs to 21 and the message goes out on the 22nd
                // qualifying tick, about 11 s. The counter restarts at 0 after each send.
                if (bufferCounter > bufferThreshold * 2) {
                    bufferCounter = 0;
                    Message mesage = Message.obtain();
                    mesage.what = 2;
                    mesage.arg1 = 1;
                    mPlayHandler.sendMessageDelayed(mesage, 0);
                } else {
                    bufferCounter += 1;
                }
            } else {
                // Counting only happens while another URL remains after currentUrlIndex. With 3
                // URLs it stops once the index reaches 2, and any other state resets the counter.
                bufferCounter = 0;
            }
        } else {
            // Once canSeek is set, every 500 ms tick sends message 0 to adHandler instead of
            // counting.
            adHandler.sendEmptyMessage(0);
        }
    }

    private long mPlayTime = 0;
    private long fullScreenSeconds = 0;
    private long mSeekTicks = 0;
    private long mBufferTicks = 0;
    private boolean hasCountedPlay;

    private void countPlayTime() {
        if (playerCore.isPlaying()) {
            mPlayTime++;
            mBufferTicks++;
            // mPlayTime is already at least 1 here, so only hasCountedPlay keeps the hit report to
            // a single send.
            if (mPlayTime > 0 && !hasCountedPlay) {
                reportPlayHits(currentVideo, entrySource, clientModule, mCoverUrl, cover);
                hasCountedPlay = true;
            }
            // Each playing second goes into exactly one of fullScreenSeconds or mSeekTicks,
            // depending on controlsShown.
            if (controlsShown) {
                fullScreenSeconds++;
            } else {
                mSeekTicks++;
            }
        }
    }


    /**
     * Holds the activity weakly so a pending post does not keep it alive. It does nothing once the
     * activity is gone or finishing.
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

    private PlayUrlHandler mPlayHandler = new PlayUrlHandler(this);


    private String mLastSpeed = "";
    public int playvideoSpeed = 0;//播放倍速
    String mTag;
    int lastTouchX = 0;
    int lastTouchY = 0;
    int touchCount = 0;
    boolean doubleClickPending = false;
    Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the pending flag is still set when the delay expires, so clearing it
            // beforehand cancels the action.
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

    private void setupVideoLayout() {
        mSpeedIndex = Math.min(DisplayUtils.getScreenWidth(currentActivity.getWindowManager()),
                DisplayUtils.getScreenHeight(currentActivity.getWindowManager()));
        // This is the 16:9 height of the shorter screen side, truncated: 1080 gives 607.
        mQualityIndex = (int) (mSpeedIndex * 9f / 16);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = layoutParams.height = mQualityIndex;
        headerView.setMinimumHeight(params.height);
        videoContainer.requestLayout();
        headerView.requestLayout();

        appBarBehavior = new AppBarLayout.Behavior();
        appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // Dragging the app bar directly is refused.
                return false;
            }
        });
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(appBarBehavior);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is zero or negative while the bar collapses, so the container shrinks
                // with it: 607 plus -200 gives 407.
                int newHeight = headerView.getHeight() + i;
                CoordinatorLayout.LayoutParams layoutParams =
                        (CoordinatorLayout.LayoutParams)
                                videoContainer.getLayoutParams();
                // Skips the relayout when the height has not changed.
                if (layoutParams.height != newHeight) {
                    layoutParams.height = newHeight;
                    videoContainer.requestLayout();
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
                // With gesture control enabled and controls shown, the gesture controller handles
                // the touch; otherwise the tap handling decides.
                if (ABParamManager.isGestureControlEnabled() && controlsShown) {
                    return localProgressController.onTouchEvent(event);
                }
                return onControlTouchEvent(event);

            }

        });
        if (currentVideo != null) {
            adjustVideoLayout(currentVideo.getWidth(), currentVideo.getHeight());
        }
    }

    /**
     * 调整布局
     */
    private void adjustVideoLayout(int width, int height) {
        // Non-positive sizes are ignored and hasVideoSize stays unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        // This is set before the API level check, so it becomes true on older devices too, even
        // though their layout is never changed.
        hasVideoSize = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int playerWidth = width;
        int playerHeight = height;
        // 如果是长视频，把视频布局撑开
        float scaledRatio = 1.0f * playerHeight / playerWidth;
        // The ratio is height over width, so 1280 by 720 gives about 1.78. The zero checks above
        // keep that division finite. isTallVideo limits the resize to once, and videos wider than
        // tall keep the 16:9 size from setupVideoLayout.
        if (scaledRatio > 1 && !isTallVideo) {
            isPortraitVideo = true;
            updateTeachTabs();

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

            coverImage.setVisibility(View.GONE);

            // 长视频最高按4:3显示
            float maxScaledRatio = 1.3333334f;
            // The ratio is capped at 4:3. A 1.78 ratio becomes 1.3333334, and with a shorter
            // screen side of 1080 the header becomes 1440 high.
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
            // On this path isTallVideo stays false, so a later call runs the whole block again.
            if (!mIsFirstPlay) {
                // 对于非首次播放视频写其他页面进入播放页等情况来说由于AppBarLayout会有自动折叠或者展开的情况
                // 因此有必要使用下述代码去让它滚到开始的位置
                appBarLayout.setExpanded(false, false);
                return;
            }
            // 当View的高度发生变更才进行布局的更新
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
            if (lp.height != scaledHeight) {
                lp.height = scaledHeight;
                videoContainer.requestLayout();
            }
            isTallVideo = true;
        }
    }

    private void subscribePlayerEvents() {

        // Both streams are disposed with the activity through AutoDisposeUtils.
        SinglePlayer.getInstance().getStateStream()
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(event -> onPlayerState(event));


        SinglePlayer.getInstance().getEventStream()
                .as(AutoDisposeUtils.autoDispose(this))
                .subscribe(event -> onPlayerEvent(event));
    }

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
                if (adController != null) {
                    adController.setPaused(true);
                    adController.hideAd();
                }
                break;
            case 8:
                onPlaybackComplete();
                break;
            case 4:
                // For code 4 the data must be a Pair of two Integers, and for code 3 a Boolean.
                // Any other type throws a ClassCastException.
                Pair<Integer, Integer> data = (Pair<Integer, Integer>) event.data;
                onError(data.getFirst(), data.getSecond());
                break;
            case 2:
                coverImage.setVisibility(View.GONE);
                // Duration timing ends at the first code 2 event while analytics is enabled.
                if (analytics.isEnabled()) {
                    analytics.endDuration("duration");
                    analytics.markInvalid();
                }
                isSlide = false;
                break;
            default:
                break;
        }
    }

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

    public boolean isSlide = false;

    private void onBufferingChanged(boolean isStart) {
        if (isStart) {
            Log.d("DancePlayActivity", "滑动 MEDIA_INFO_BUFFERING_START");
            // Buffering caused by a seek (isSlide) is not timed, so no check runs and no "resume"
            // is reported for it.
            if (!isSlide) {
                lastBufferTime = System.currentTimeMillis();
                bufferCheckTask = new BufferCheckRunnable();
                mainHandler.post(bufferCheckTask);
            }
            bufferProgressBar.setVisibility(View.VISIBLE);
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_START:701");
            isBuffering = true;
        } else {
            Log.d("DancePlayActivity", "滑动 MEDIA_INFO_BUFFERING_END");
            if (mVideoView != null && !playerCore.isPlaying()) {
                // Buffering ended but playback did not resume, so message 5 is queued for 5 s
                // later.
                uiHandler.sendEmptyMessageDelayed(5, 5000);
                laWakeLock();
            }
            if (!isSlide) {
                isBuffering = false;
                mBufferEnd = System.currentTimeMillis();
                // lastBufferTime stays 0 until a non-seek buffering start has been timed, so
                // "resume" is never reported before that.
                if (lastBufferTime > 0) {
                    reportBufferEvent("resume");
                }
            }
            // isSlide covers one buffering cycle only; it is cleared at every buffering end.
            isSlide = false;
            bufferProgressBar.setVisibility(View.GONE);
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_END:702");
        }
    }

    private void onPlaybackComplete() {
        Log.i("DancePlayActivity", "OnCompletionListener - " + !(playerCore.isPlaying()));


        // 正在AB循环时回到起始点重新播放
        if (localPlayer.isAbLoopActive()) {
            // In an AB loop, completion restarts at the loop start and skips the complete report
            // and the end screen.
            playerCore.seekTo(((Long) mSeekbarAB.getSelectedMinValue()).longValue());
            playerCore.start();
            Log.i("DancePlayActivity", "OnCompletionListener - 正在AB循环,跳转至AB的起始点重新播放");
            return;
        }

        reportPlayAction("complete", playvideoSpeed);
        if (!playerCore.isPlaying()) {
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_play_stroke);
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_play);
            // Near end means within 3000 ms of a positive duration, with a positive position.
            // Duration 60000 and position 57500 qualifies. isNearEnd is not cleared here.
            if (playerCore.getDuration() - playerCore.getCurrentPosition() <= 3 * 1000
                    && playerCore.getDuration() > 0
                    && playerCore.getCurrentPosition() > 0) {
                isNearEnd = true;
            }
            if (isNearEnd && this.controlLayout != null) {
                if (adController != null) {
                    adController.hideAd();
                    adController.setPaused(true);
                }
                if (frontPatchAd != null && mPlayEndAdView != null) {
                    // The end view gets a copy of the front patch ad; without one, the plain end
                    // screen is shown.
                    mPlayEndAdView.setAdInfo(frontPatchAd.copy());
                    mPlayEndAdView.restoreThirdParams();
                    mPlayEndAdView.setAdShown(true);
                } else {
                    showPlayEnd();
                }
                if (adButtonContainer.getVisibility() == View.VISIBLE) {
                    adButtonContainer.setVisibility(View.GONE);
                }
            }
        } else {
            // A completion reported while still playing pauses playback and keeps the position,
            // unless no video is loaded.
            if (currentVideo == null) {
                return;
            }
            canSeek = false;
            playerCore.pauseSavingPosition();
            laWakeLock();
        }
    }

    public boolean isVideoPlaying() {
        return this.playerCore.isPlaying();
    }
}
