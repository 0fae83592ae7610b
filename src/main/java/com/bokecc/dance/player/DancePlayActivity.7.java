package com.bokecc.dance.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.activity.localPlayer.VideoGestureController;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.player.practice.PracticeFragment;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Play screen for one video. It owns the player core, the full-screen and definition controls, the
 * front and end ad views, and projection to another device.
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener,
        ProjectionCallback {
    private TDVideoModel currentVideo;
    private boolean hasMultipleDefinitions;
    String extraValue;
    private RelativeLayout mRlTopBar;
    private RelativeLayout finishShareView;
    private LinearLayout bottomLayout;
    private TextView mTvEndReplay, mTvEndShare;
    private ImageView centerIcon, mIvEndShareQq;
    private View divider;
    private boolean controlsShown;
    private ChooseDeviceFragment mChooseDeviceFragment;
    private int endAdMode;
    private TeachInfoModel teachInfo;
    private CommentListController playerController;
    private TextView followText;
    private int mTitleColor;
    private TextView mTvSubtitle;
    private FrameLayout controlLayout;
    private RelativeLayout containerLayout;
    private ImageView iconView;
    private FrameLayout videoContainer;
    private AppBarLayout appBarLayout;
    private View headerView;
    private ProgressBar loadingProgressBar;
    private TextView mTvLoadingHint;
    private ItemTabsView mTabsView;
    private PracticeFragment mPracticeFragment;
    private View adButtonContainer;
    private ImageView adButton, adButtonClose;
    private boolean isSlowMode;
    private boolean hasVideoSize;
    private DefinitionModel definitionModel;
    private View contentPaddingView;
    private VideoGestureController localProgressController;
    private SeekBar progressSeekBar;
    private ImageView playButton;
    private TextView mTvCurrentTime; //播放进度的时间
    private TextView controlPanelLayout;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private ImageView coverImage;
    private ImageView mIvRotate;
    @BindView(com.bokecc.dance.R.id.iv_min_define_1)
    ImageView iv_min_define_1;
    @BindView(com.bokecc.dance.R.id.iv_min_define_2)
    ImageView iv_min_define_2;
    @BindView(com.bokecc.dance.R.id.layoutsend)
    LinearLayout layoutsend;
    @BindView(com.ixdatia.fitness.R.id.play_btn_nowifi)
    ImageView mBtnPlay;//暂停/播放按钮
    @BindView(com.ixdatia.fitness.R.id.iv_min_mirror)
    ImageView mIvMinMirror;
    @BindView(com.ixdatia.fitness.R.id.iv_min_projection)
    ImageView mIvMinProjection;
    @BindView(com.ixdatia.fitness.R.id.iv_min_slow)
    ImageView mIvMinSlow;
    @BindView(com.ixdatia.fitness.R.id.iv_player_back)
    ImageView mIvPlayerBack;//视频半屏模式返回按钮
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device_name)
    TextView mTvDeviceName;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_exit)
    TextView mTvProjectionExit;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;//视频播放view
    @BindView(com.bokecc.dance.R.id.rl_min_define)
    RelativeLayout rl_min_define;
    @BindView(com.ixdatia.fitness.R.id.rl_min_opts)
    RelativeLayout rl_min_opts;
    @BindView(com.bokecc.dance.R.id.tvBackOPPO)
    TextView tvBackOPPO;
    /**
     * Stays false until seeking is allowed. It gates the mirror and slow-motion buttons and the
     * paused seek-bar update after a gesture seek.
     */
    private boolean canSeek = false;
    private String mBufferTime = "";
    private int mRetryCount = 0;
    private boolean mIsCompleted = false;
    private boolean pendingState = false;
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private int currentDefinition = 1;
    private String currentPlayUrl = null;
    private Integer urlIndex = 0;
    private String mSource = "";
    private String fromPage = "";
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();
    public boolean isSlide = false; //是否拖动滑竿进入快进、后退播放
    private String contentId = "";
    private String mAdTitle = "";
    int errorCount = 0;
    int loopIndex = 0;
    int retryCount2 = 0;
    private int clickCount = 0;
    private long mSeekTicks = 0L;

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive. Once
     * get2() returns null, every message is dropped.
     */
    private static class PlayHandler extends WeakHandler<DancePlayActivity> {
        public PlayHandler(DancePlayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity activity = get2();
            if (activity == null)
                return;
            switch (msg.what) {
                // Code 4 hides the overlay text. Code 5 resets the ad margin and hides the
                // controls. Any other code is ignored.
                case 4:
                    activity.hideOverlay();
                    break;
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
     * Posted with only a weak reference, so a delayed run neither keeps the activity alive nor
     * acts on one that is finishing.
     */
    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null && !activityRef.get().isFinishing())
                activityRef.get().onUploadFinish();
        }
    }

    //缓冲中每秒检查一次，超过 30 分钟则上报
    private class BufferCheckRunnable implements Runnable {
        /**
         * Reposts itself every second while buffering. It stops after one report, so one buffering
         * run reports at most once.
         */
        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (isBuffering) {
                // 1800000 ms is 30 × 60 × 1000, which is 30 minutes.
                if (System.currentTimeMillis() - bufferStartTime > 1800000L) {
                    reportBufferEvent("buffer");
                } else {
                    bufferHandler.postDelayed(bufferCheckRunnable, 1000L);
                }
            } else {
                // Clears every pending callback and message on bufferHandler, not just this
                // runnable.
                bufferHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void initViews() {
        rl_min_opts.setVisibility(View.VISIBLE);
        contentPaddingView = findViewById(com.ixdatia.fitness.R.id.layout_player_progress_root_new);
        contentPaddingView.setVisibility(View.GONE);
        tvBackOPPO.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onFinish();
            }
        });
        mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player gets the new surface each time the texture becomes available, for
                // example after the view is re-attached.
                playerCore.setSurface(mVideoView.getSurface());
                //如果有清晰度，则解析清晰度
                if (definitionModel != null){
                    // A position above 0 means playback had already started. That player is
                    // resumed, and only a player still at 0 has the definition applied.
                    final long currentPosition = playerCore.getCurrentPosition();
                    if (currentPosition > 0) playerCore.resumePlay();
                    else applyDefinition(definitionModel);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false means TextureView does not release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // If the service is missing or the calls throw, both volumes stay 0. The low-volume toast
        // below then still shows.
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
        progressSeekBar.setEnabled(false);
        controlPanelLayout = (TextView) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.videoDuration);
        mTvCurrentTime = (TextView) contentPaddingView.findViewById(com.ixdatia.fitness.R.id.playDuration);
        loadingProgressBar = (ProgressBar)findViewById(com.ixdatia.fitness.R.id.play_progress);

        mTvCurrentTime.setText(DurationFormatter.formatDuration(0));
        controlPanelLayout.setText(DurationFormatter.formatDuration(0));
        if (currentVolume == 0){
            // new Handler() binds to the calling thread's looper. The one-second delay lets the
            // screen settle before the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
        progressSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        playButton.setOnClickListener(mOnClickListener);
        mIvRotate.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Rotation does nothing until the video size is known.
                if(!hasVideoSize){
                    return;
                }
                if (controlsShown) {//竖屏
                    exitFullScreen();
                } else {//横屏
                    // 1 is logged when the fitness immersive screen opens instead. 2 is logged
                    // when this activity goes full screen in place.
                    int playContentType = 1;
                    if (isFitnessEnabled()) {
                        IntentUtils.openFitnessImmersive(currentActivity, currentVideo, false, "秀舞播放页", "秀舞播放页", fromPage, playerCore.getPlayUrl(), "2", "");
                    } else {
                        enterFullScreen(true);
                        playContentType = 2;
                    }
                    // Counts full-screen entries only, not exits. It is sent as p_nth.
                    clickCount++;
                    HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
                    hmrn.put("p_source", 2);
                    hmrn.put("event_id", "e_main_link_full_screen_click");
                    hmrn.put("p_time", mSeekTicks);
                    hmrn.put("p_nth", clickCount);
                    hmrn.put("p_type", playContentType);
                    // p_vid is left out when no video is loaded.
                    if (currentVideo != null) {
                        hmrn.put("p_vid", currentVideo.getVid());
                    }
                    hmrn.put("p_content", "");
                    hmrn.put("p_module", fromPage);
                    contentId = "";
                    mAdTitle = "2";
                    EventLog.sendEvent(hmrn);
                }

            }
        });

        // This empty listener makes the bar clickable, so taps on it are consumed and do not reach
        // the views behind it.
        contentPaddingView.findViewById(com.ixdatia.fitness.R.id.playerBottomLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mRetryCount = 1;

        coverImage = (ImageView) findViewById(com.bokecc.dance.R.id.ivdefult);
        iconView = (ImageView) findViewById(com.ixdatia.fitness.R.id.pre_play_btn);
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
                // Mirroring is ignored until seeking is allowed.
                if (mVideoView != null && canSeek) {
                    toggleMirror(true);
                }
            }
        });
        mIvMinSlow.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null && canSeek) {
                    // The flag is flipped before toggleSlowMotion, so that call sees the new mode.
                    isSlowMode = !isSlowMode;
                    toggleSlowMotion(true);
                }
            }
        });
        rl_min_define.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // With a single definition, the switch UI never opens.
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
                    // The second definition button's visibility decides whether this click closes
                    // or opens the choice.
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
        // Any device connection left from an earlier projection is dropped when the views are set
        // up.
        if (mChooseDeviceFragment != null) {
            mChooseDeviceFragment.disconnect();
        }

        // The end ad leads to the play-end screen whether it finishes or fails.
        AdVideoPlayEndView.ViewListener viewListener = new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean value) {
                // endAdMode 2 leaves full screen. Any other value enters it.
                if (endAdMode == 2) exitFullScreen();
                else enterFullScreen(true);

            }

            @Override
            public void onAdFinished() {
                showPlayEnd();
            }

            @Override
            public void onWifiConfirmed() {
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

        // The front ad starts the main video whether it finishes or fails.
        AdVideoPlayEndView.ViewListener frontViewListener = new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean value) {
                if (endAdMode == 2) exitFullScreen();
                else enterFullScreen(true);
            }

            @Override
            public void onAdFinished() {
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
                // Read, increment, write. It starts from 0 when nothing is stored yet.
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
        mTabsView.setOnItemClickListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // The practice fragment is created on the first tab click of any tab. teachInfo
                // must be set by then, because its video_exercise is read here.
                if (mPracticeFragment == null) {
                    mPracticeFragment = new PracticeFragment();
                    mPracticeFragment.setExerciseModel(teachInfo.video_exercise);
                    mPracticeFragment.setVideo(currentVideo);
                    // commitAllowingStateLoss lets this run after state is saved. A transaction
                    // committed then can be lost if the activity is restored.
                    getSupportFragmentManager().beginTransaction().replace(com.bokecc.dance.R.id.fl_container_practice, mPracticeFragment).commitAllowingStateLoss();
                }
                // Tab 0 shows the comment list and resumes its controller. Any other tab shows
                // practice and pauses the comments.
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
        controlLayout.setVisibility(View.GONE);
        divider = currentActivity.findViewById(com.bokecc.dance.R.id.v_divider);
        followText = (TextView) currentActivity.findViewById(com.bokecc.dance.R.id.tv_play_follow);
        // Holds 28sp converted to pixels.
        mTitleColor = CommonUtils.spToPx(currentActivity, 28.0F);
        mTvSubtitle = (TextView) currentActivity.findViewById(com.bokecc.dance.R.id.tvShare);
        mTvSubtitle.setOnClickListener(mOnClickListener);
        // Gesture seeking exists only when this experiment is on. Otherwise
        // localProgressController stays null.
        if (ABParamManager.isDownloadPlayOptimize()) {
            initLocalProgress(videoContainer.findViewById(com.bokecc.dance.R.id.rl_video_progress));
            localProgressController.setPlayerControl(playerCore);
        }
    }

    private void initLocalProgress(View include) {
        localProgressController = new VideoGestureController(this,
                (ViewGroup) include.findViewById(com.bokecc.dance.R.id.rl_video_progress),
                new VideoGestureController.GestureCallback() {
            @Override
            public void onSeekFinished(int time) {
                // Marks that the position came from a drag rather than normal playback.
                isSlide = true;
                playerCore.seekTo(time);
                if (!playerCore.isPlaying() && canSeek) {
                    // Progress is a percentage of duration. For example, time 30000 with duration
                    // 120000 gives 25. It is set here only while paused and seekable.
                    progressSeekBar.setProgress((int) (time * 100 / playerCore.getDuration()));
                }
                // The play icon is hidden while dragging and shown again once the seek lands.
                iconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSeekProgress(int time) {
                iconView.setVisibility(View.GONE);
            }

            @Override
            public void showOverlayText(String text, int duration) {
                showOverlay(text, duration);
            }

            @Override
            public void onSingleTap() {
                // While an ad is showing, a tap hides the controls instead of showing them.
                if (adShowing) {
                    onTouchControl(View.GONE, false);
                } else {
                    onTouchControl(View.VISIBLE, true);
                }
            }
        });
    }
}
