package com.bokecc.dance.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.activity.localPlayer.SectionPlayController;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventProjectState;
import com.bokecc.dance.player.controller.PlayerController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.player.endcard.PlayEndPortraitController;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.callback.ProjectionListener;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DancePlayActivity extends BaseActivity implements
        Animation.AnimationListener, ProjectionCallback {

    String mTag;

    boolean doubleClickPending = false;

    private int mPlayIndex;
    private boolean mHasStarted;

    private General2Dialog errorDialog;
    /**
     * The handler is built with a reference to this activity and handles message 5, which the
     * play/pause and projection code post.
     */
    private final Handler uiHandler = new PlayHandler(this);

    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;
    @BindView(com.bokecc.dance.R.id.layoutsend)
    LinearLayout layoutsend;
    @BindView(com.ixdatia.fitness.R.id.play_btn_nowifi)
    ImageView mBtnPlay;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_l)
    View mFinishViewL;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_p)
    View mFinishViewP;
    @BindView(com.bokecc.dance.R.id.fl_play_end)
    FrameLayout mFlPlayEnd;
    @BindView(com.ixdatia.fitness.R.id.iv_min_projection)
    ImageView mIvMinProjection;
    @BindView(com.bokecc.dance.R.id.v_pause_ad_container)
    TDNativeAdContainer mPauseAdContainer;
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;
    @BindView(com.ixdatia.fitness.R.id.rl_projection_control_panel)
    RelativeLayout mRlProjectionPanel;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device_name)
    TextView mTvDeviceName;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_replay)
    TextView mTvProjectionReplay;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    @BindView(com.ixdatia.fitness.R.id.rl_min_opts)
    RelativeLayout rl_min_opts;

    private RelativeLayout finishShareView;
    private LinearLayout bottomLayout;
    private ImageView centerIcon;
    private ImageView mIvEndShareQq;
    private RelativeLayout containerLayout;
    private boolean controlsShown;
    private boolean isProjectionPaused;
    private ChooseDeviceFragment mChooseDeviceFragment;
    private boolean isBackPressed;
    private PlayerController playerController;
    private ImageView iconView;
    private ImageView mIvRotate;
    private ImageView coverImage;
    private FrameLayout videoContainer;
    private AppBarLayout appBarLayout;
    private View headerView;
    private ProgressBar loadingProgressBar;
    private SectionPlayController localPlayer;
    private int mQualityIndex;
    private View contentPaddingView;
    private PlayEndPortraitController mPlayerPresenterA;
    private AppLogData analytics = new AppLogData();
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();
    private boolean isPortraitVideo = false;
    private boolean isAdShowing = false;
    private long fullScreenSeconds = 0L;

    private class BufferCheckRunnable implements Runnable {
        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (isBuffering) {
                // 判断卡顿时长
                long now = System.currentTimeMillis();
                long duration = now - lastBufferTime;
                // Compares the stall length with 1800000 ms, which is 30 minutes. Once it is
                // exceeded the stall is reported a single time and polling stops, because nothing
                // reschedules the task.
                if (duration > 1800000L) {
                    // 超过约定时间
                    // 上报卡顿埋点
                    reportBufferEvent("buffer");
                } else {
                    // While buffering lasts and stays under the limit, the task re-posts itself
                    // every 1000 ms.
                    mainHandler.postDelayed(bufferCheckTask, 1000L);
                }
            } else {
                // A null token clears every pending callback and message on mainHandler, not only
                // this task.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private boolean canSeek = false;

    private long lastBufferTime = 0L;

    /**
     * 当前视频
     */
    private TDVideoModel currentVideo;
    private long mBufferEnd = 0L;
    private String mBufferTime = "";
    private int mRetryCount = 0;
    private boolean mIsCompleted = false;

    private boolean isAdPrepared = false;

    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private String currentPlayUrl = null;
    private int currentUrlIndex = 0;

    private String fromPage = "";

    private void playVideoUrl(String videoUrl) {
        // Any Throwable during URL setup is sent to crash reporting rather than ending the
        // activity.
        try {
            if (mVideoView == null || TextUtils.isEmpty(videoUrl)) {
                return;
            }
            // The resume position is read from the view's tag, which must hold an Integer. With no
            // tag it defaults to 0.
            int position = (mVideoView.getTag() != null) ? (int) mVideoView.getTag() : 0;

            // Kept so the projection search can hand the same address to the device chooser.
            currentPlayUrl = videoUrl;

            if (playerController != null) {
                playerController.setPlayUrl(playUrls.get(currentUrlIndex));
            }

            if (!TextUtils.isEmpty(videoUrl)) {
                // A position of 0 leaves the player's own start point unchanged.
                if (position > 0) {
                    playerCore.updatePosition(position);
                }

                analytics.endDuration("to_prepare_duration");
                playerCore.setVideoPath(videoUrl);
            } else {
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), "没有播放地址无法播放");
            }

            /* 开始播放 */
            playerCore.start();

            mBtnPlay.setVisibility(View.GONE);
            bufferProgressBar.setVisibility(View.VISIBLE);

            AppLogger.info("DancePlayActivity", "当前播放地址：" + currentPlayUrl + "--跳转播放时间：" + mVideoView.getTag());
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
            t.printStackTrace();
        }
    }

    private void togglePlayPause() {
        // Play/pause does nothing until canSeek is true.
        if (!canSeek) return;
        if (playerCore.isPlaying()) {
            // Set before pausing so the pause-ad path knows an ad may be shown. resumePlayback
            // clears it.
            isAdShowing = true;
            pauseplay();
            StatUtils.countEvent(this.currentActivity, "Event_Playpage_Pause");
            // Drops the pending message 5 so it cannot fire while paused. The resume branch
            // re-arms it 5000 ms later.
            uiHandler.removeMessages(5);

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

    private AdVideoPauseWrapper adController;

    public void pauseplay() {
        AppLogger.info("DancePlayActivity", "暂停了~");

        // Does nothing until the player can seek. The wake lock is released and the icons are
        // swapped only if playback was actually running.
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

    private void resumePlayback() {
        // Cleared before the guards, so it resets even when resuming is refused.
        isAdShowing = false;
        // Resuming is refused while seeking is not yet possible or while playback is locked.
        if (!canSeek || isPlaybackLocked) { return; }

        // Also refused while GlobalApplication.isAppBack is 1.
        if (GlobalApplication.isAppBack == 1) { return; }

        if (!playerCore.isPlaying()) {
            playerCore.start();
            acquireWakeLock();

            iconView.setImageResource(R.drawable.icon_shadow_pause);
            playButton.setImageResource(R.drawable.icon_pause_stroke);
        }
    }

    public void checkNetWorkAndStartPlay() {
        // With no network, nothing starts and the play button is left as it is.
        if (!NetWorkHelper.isNetworkAvailable(this)) {
            return;
        }
        // On a non-Wi-Fi network the video model plays directly, without the button and
        // progress-bar updates that startPlayVideo adds.
        if (!NetWorkHelper.isWifi(this)) {
            playVideoModel(currentVideo);
        } else {
            startPlayVideo(currentVideo);
        }
    }

    public void startPlayVideo(TDVideoModel tdVideoModel) {
        // Only the argument is null-checked. Playback itself uses currentVideo.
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
    private TextView controlPanelLayout;
    private ImageView playButton;

    private ItemTabsView mTabsView;

    private int lastLayoutMode = -1;

    @SuppressLint("InlinedApi")
    private void enterFullScreen(boolean isPostVideo) {
        try {
            rl_min_opts.setVisibility(View.VISIBLE);
            StatUtils.countEvent(DancePlayActivity.this, "EVENT_XB_PLAY_BIGSCREEN");
            controlsShown = true;

            layoutsend.setVisibility(View.GONE);
            mIvRotate.setImageResource(R.drawable.icon_minimize_new);
            ScreenUtils.setFullScreenMode(DancePlayActivity.this);

            if (!isPortraitVideo) {
                // The sensor variant lets the device turn to either landscape direction.
                if (Build.VERSION.SDK_INT >= 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // Skipped when the height is 0, which avoids dividing by zero. The cover fills the
                // screen height and keeps the video's aspect: a 1280x720 video on a 1080 px tall
                // screen gets a 1920 px wide cover.
                if (currentVideo != null && currentVideo.getHeight() != 0) {
                    FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    clp.height = ScreenUtils.getScreenHeight(currentActivity);
                    float whProportion = (float) currentVideo.getWidth() / currentVideo.getHeight();
                    clp.width = (int) (ScreenUtils.getScreenHeight(currentActivity) * whProportion);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(currentActivity);
                // The video fills the screen width and keeps its aspect: 720x1280 on a 1080 px
                // wide screen gives scale 1.5 and a height of 1920.
                float scale = (float) ScreenUtils.getScreenWidth(currentActivity) / currentVideo.getWidth();
                lp.height = (int) (currentVideo.getHeight() * scale);
                lp.gravity = Gravity.CENTER_VERTICAL;
            }

            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (ScreenUtils.shouldHideStatusBar(DancePlayActivity.this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (ScreenUtils.hasNotchScreen(DancePlayActivity.this)) {
                    // Adds 20 dp of top padding on notched screens so content clears the cutout
                    // once the status bar is hidden.
                    contentPaddingView.setPadding(0, ScreenUtils2.dpToPxRound(20.0F), 0, 0);
                }
            }
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
            // -1 is MATCH_PARENT, so the container fills the screen.
            layoutParams.height = -1;
            videoContainer.requestLayout();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // Removing the behavior stops the app bar from collapsing on scroll while in full
            // screen. exitFullScreen restores it only for portrait videos.
            params.setBehavior(null);

            // 2 marks full screen and 1 marks the small player. onKeyDown and changeOritation
            // branch on this value.
            displayMode = 2;
            scaleAdImage(true, isPostVideo);
            playerController.onVisibilityChanged(true);
            if (!isPortraitVideo) {
                mPlayFrontAdView.setAdAspectRatio(true);
                mPlayEndAdView.setAdAspectRatio(true);
                applyPlayerSize(true);
            }

            // Reset to -1 on every mode change, before onTouchControl runs.
            lastLayoutMode = -1;
            if (!isProjectionPaused) {
                onTouchControl(0, true);
            }

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) controlPanelLayout.getLayoutParams();
            layoutParams1.rightMargin = ScreenUtils2.dpToPx(5.0F);
            localPlayer.setRecyclerVisibility(View.VISIBLE);
            // Restarts the full-screen time counter. exitFullScreen reports it only when it is
            // above 0.
            fullScreenSeconds = 0L;

            if (adController != null) {
                int topMargin = 0;
                if (isPortraitVideo) {
                    // Portrait videos offset the ad by the navigation bar height. Landscape videos
                    // use 0.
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
        try {
            rl_min_opts.setVisibility(View.VISIBLE);

            controlsShown = false;
            // The send layout comes back only when the selected tab is not position 1.
            if (mTabsView.getSelectPosition() != 1) {
                findViewById(R.id.layoutsend).setVisibility(View.VISIBLE);
            }
            mIvRotate.setImageResource(R.drawable.icon_maximize_new);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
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
                params.setBehavior(new AppBarLayout.Behavior());
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
                // Portrait videos get the header's measured height back, and the app bar is
                // expanded without animation.
                layoutParams.height = headerView.getHeight();
                appBarLayout.setExpanded(true, false);
                videoContainer.requestLayout();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) videoContainer.getLayoutParams();
                // mQualityIndex is used here as the small-player container height in pixels.
                layoutParams.height = mQualityIndex;
                videoContainer.requestLayout();

                // Height is checked as well as width because both divide in the two modes. A
                // 1280x720 video on a 1080 px wide screen gets a 607 px tall cover, since 1080 ×
                // 0.5625 = 607.5 is truncated.
                if (currentVideo != null && currentVideo.getHeight() != 0) {
                    FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    clp.width = ScreenUtils.getScreenWidth(currentActivity);
                    float whProportion = (float) currentVideo.getHeight() / currentVideo.getWidth();
                    clp.height = (int) (ScreenUtils.getScreenWidth(currentActivity) * whProportion);
                }
            }

            displayMode = 1;
            scaleAdImage(false, true);
            playerController.onVisibilityChanged(false);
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
            // An active A-B section loop is cancelled when leaving full screen, where the section
            // list is hidden.
            if (localPlayer.isAbLoopActive()) {
                localPlayer.resetSection();
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlPanelLayout.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils2.dpToPx(5.0F);
            mIvRotate.setVisibility(View.VISIBLE);

            // Puts the control panel back to the left of the screen-size button.
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.playScreenSizeBtn);

            if (fullScreenSeconds > 0L) {
                reportFullScreenTime();
            }

            if (adController != null) {
                // Delayed 200 ms so that mVideoView has been re-laid out before its height is used
                // as the ad's top margin.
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

            // When the end page is showing, the landscape finish view is swapped for the portrait
            // one.
            if(ABParamManager.isPlayEndpageVideo() && mFlPlayEnd.getVisibility()==View.VISIBLE) {
                mFinishViewP.setVisibility(View.VISIBLE);
                mFinishViewL.setVisibility(View.GONE);
                // The portrait end-page controller is created once, from the first video of the
                // list. Later calls only refresh it.
                if (mPlayerPresenterA == null) {
                    mPlayerPresenterA = new PlayEndPortraitController(currentActivity,
                            (ViewGroup) mFinishViewP, findFirstVideo(playerController.getVideoList()), fromPage);
                    mPlayerPresenterA.getListener(mEndPageListener);
                    mPlayerPresenterA.setFromPage(fromPage);
                }
                mPlayerPresenterA.refreshVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full-screen watch time. p_vid is added only when a current video exists.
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
        // Full-screen and small layouts use fixed dp sizes for the finish-share card, the share
        // image, the bottom bar, the centre icon and the container margin.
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


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("", "screen orientation-->" + getRequestedOrientation());
        super.onConfigurationChanged(newConfig);
    }

    private String contentId = "";
    private String mAdTitle = "";

    private boolean isPlaybackLocked = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While interception is on and the device chooser is visible, Back goes to the
            // projection listener and returns false.
            if (isInterception) {
                if (mChooseDeviceFragment != null && mChooseDeviceFragment.isVisible() && backListener != null) {
                    backListener.onBackPressed();
                    return false;
                }
            }

            /* 全屏转小屏 */
            if (displayMode == 2) {
                exitFullScreen();
                return true;
            }

            // Otherwise Back is recorded and passed on to the default handling.
            isBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ProjectionListener backListener;

    private void showProjectionSearch() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The chooser fragment is built once from the current URL. Later calls only show it
            // again.
            if (mChooseDeviceFragment == null) {
                String url = currentPlayUrl;
                // URLs that are not plain http are decrypted before the chooser receives them.
                if (!TextFormatUtils.isHttpUrl(url)) {
                    url = AesCrypto.decryptDefault(url);
                }
                mChooseDeviceFragment = ChooseDeviceFragment.newInstance(url, (int) playerCore.getDuration(), "0");
                mChooseDeviceFragment.setProjectionListener(this);
                // Allows state loss so the commit does not throw once the activity's state has
                // been saved.
                transaction.replace(R.id.rl_projection_search, mChooseDeviceFragment).commitAllowingStateLoss();
            } else {
                transaction.show(mChooseDeviceFragment).commitAllowingStateLoss();
            }
            mChooseDeviceFragment.initPlayerViews(mRlProjectionPanel);
            // Local playback is paused while a device is being chosen.
            pauseplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeProjectionSearchFragment() {
        try {
            if (mChooseDeviceFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(mChooseDeviceFragment).commitAllowingStateLoss();
                // Destroyed and nulled so the next search builds a new chooser.
                mChooseDeviceFragment.destroy();
                mChooseDeviceFragment = null;
            }
            // Local playback resumes and the mini projection icon returns.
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

    @Override
    public void hideProjectionSearchFragment() {
        try {
            if (mChooseDeviceFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The fragment is hidden rather than removed, so showProjectionSearch can show the
                // same instance again.
                transaction.hide(mChooseDeviceFragment).commitAllowingStateLoss();
                mTvDeviceName.setText(mChooseDeviceFragment.getConnectedDeviceName());
            }

            isProjectionPaused = true;
            mRlProjectionPanel.setVisibility(View.VISIBLE);
            contentPaddingView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            hideMiniProjectionIcon();

            pauseplay();

            // Sends message 5 at once instead of after the usual 5000 ms delay.
            uiHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMiniProjectionIcon() {
        mIvMinProjection.setVisibility(View.INVISIBLE);
    }

    public void exitProjection() {
        try {
            if (mChooseDeviceFragment != null) {
                // Moves local playback to the progress reported by the projection before stopping
                // it there.
                int progress = mChooseDeviceFragment.getCurrentProgress();
                playerCore.seekTo(progress);
                mChooseDeviceFragment.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if reading progress or stopping playback threw.
        removeProjectionSearchFragment();
    }

    public boolean isInterception = false;

    @Override
    public void updateIntercepterState(boolean state) {
        isInterception = state;
    }

    @Override
    public void changeOritation() {
        if (displayMode == 2) {
            exitFullScreen();
        } else {
            enterFullScreen(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionChange(EventProjectState event) {
        // Events are ignored while paused unless forceCollectRefresh is set.
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        switch (event.getProjectState()) {
            // State 2 shows the replay button. States 3 and 5 end projection and return to local
            // playback.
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
    private boolean forceCollectRefresh = false;

    private static class UploadFinishRunnable implements Runnable {
        /**
         * Held weakly so a pending runnable does not keep the activity alive.
         */
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Does nothing if the activity has been collected or is finishing.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().onUploadFinish();
            }
        }
    }

}
