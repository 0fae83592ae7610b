package com.bokecc.dance.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.dance.ads.view.AdImageWrapper;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventDancePlayFinish;
import com.bokecc.dance.models.event.EventLunchDancePlay;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放页面
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;
    @BindView(com.ixdatia.fitness.R.id.play_btn_nowifi)
    ImageView mBtnPlay;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    @BindView(com.bokecc.dance.R.id.v_pause_ad_container)
    TDNativeAdContainer mPauseAdContainer;
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;
    private SeekBar progressSeekBar;
    private TextView mTvCurrentTime;
    private ImageView iconView;
    private View adButtonContainer;
    private ImageView playButton;

    private TeachInfoModel teachInfo;
    private DefinitionModel definition;
    private General2Dialog errorDialog;
    /* ----------------播放数据信息---------------- */

    private TDVideoModel currentVideo;
    private TDVideoModel nextVideo = null;
    String extraParam;
    private int currentUrlIndex = 0;
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private String currentPlayUrl = null;
    private long mDuration = 0L;
    private long lastBufferTime = 0L;
    private long playStartTime = 0L;
    private String mSourceName = "";
    private boolean isBuffering; // 是否正在缓存
    private boolean canSeek = false;
    private boolean isPrepared = false;
    private boolean isAutoPlay = false;
    private boolean isAutoPlayNext = false;
    private FrameLayout controlLayout;
    private ProgressBar loadingProgressBar;
    private boolean isSlowMode;
    private boolean isMirrored;
    private boolean isPaused;
    private boolean isLoopingTail;
    private boolean isAdShowing;
    private boolean mIsCompleted = false;
    private int bufferThreshold = 0; // 视频缓存的加载时间阀值 超过此阀值，进行CDN的切换
    private int bufferCounter = 0; // 视频缓存的加载标识
    private CommentListController playerController;
    private AdVideoPauseWrapper adController;
    private FetchVideoTask mProgressTask;
    private BufferCheckRunnable bufferCheckTask;

    private boolean isAdShield = false;
    private Integer fitnessStatus = 0;
    private String videoId = "0";
    private String entrySource = "";
    private String mCoverUrl = "";
    private String cover = "";
    private String fromPage = "";
    private String currentKey = "";
    private boolean hasStarted = false;
    private long mLastTapTime = 0L;
    private boolean forceCollectRefresh = false;

    private boolean adEnabled = false;

    /**
     * Media Player
     */
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    Handler mainHandler = new Handler();
    public boolean isSlide = false;
    private PlayUrlHandler mPlayHandler = new PlayUrlHandler(this);
    private boolean keepControlsVisible = false;
    private boolean isPlayFinished = false;
    private String mTopText = "";
    private String mBottomText = "";
    int touchMode = 0;
    int touchX = 0;
    int touchY = 0;
    boolean pendingClick = false;
    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // pendingClick lets a queued tap be dropped before it runs. When it does run, the tap
            // toggles the controls: visible ones are hidden, and hidden ones are shown.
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
    private final Handler uiHandler = new PlayHandler(this);

    private void showPlayingControls() {
        playButton.setClickable(true);
        playButton.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        progressSeekBar.setEnabled(true);
        showPauseButton();
        if (!keepControlsVisible) {
            autoHideControls();
        }
    }

    private void hideControls() {
        mBtnPlay.setVisibility(View.VISIBLE);
        playButton.setClickable(false);
        playButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        // The seek bar stays enabled even though the play controls are hidden.
        progressSeekBar.setEnabled(true);
    }

    private void showPauseButton() {
        playButton.setClickable(true);
        playButton.setVisibility(View.VISIBLE);
        mBtnPlay.setVisibility(View.GONE);
    }

    private void toggleMirror(boolean showTip) {
        if (mVideoView != null) {
            if (!isMirrored) {
                isMirrored = true;
                if (showTip) {
                    showTip("镜面播放", 1000);
                }
                setMirrorIcon(com.bokecc.dance.R.drawable.icon_mirror_new_press);
            } else {
                isMirrored = false;
                if (showTip) {
                    showTip("正常播放", 1000);
                }
                setMirrorIcon(com.bokecc.dance.R.drawable.icon_mirror_new);
            }
            applyMirror(isMirrored);
        }
    }

    private void updateSlowMode(boolean showTip) {
        if (mVideoView != null) {
            if (isSlowMode) {
                // Slow mode plays at half speed. The speed is applied only while mVideoView
                // exists.
                playerCore.setSpeed(0.5F);
                if (showTip) {
                    showTip("慢速播放", 1000);
                }
                setSlowIcon(com.bokecc.dance.R.drawable.icon_slow_press);
            } else {
                playerCore.setSpeed(1.0F);
                if (showTip) {
                    showTip("正常播放", 1000);
                }
                setSlowIcon(com.bokecc.dance.R.drawable.icon_slow);
            }
        }
    }

    private void applyMirror(boolean mirrored) {
        if (mirrored) {
            // A scaleX of -1 flips the video horizontally, and 1 restores it.
            mVideoView.animate().scaleX(-1.0F);
            mVideoView.invalidate();
        } else {
            mVideoView.animate().scaleX(1.0F);
            mVideoView.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(EventDancePlayFinish event) {
        super.finish();
        // The super call is needed because this class overrides overridePendingTransition with an
        // empty body. Calling it without super would do nothing.
        super.overridePendingTransition(0, 0);
    }

    /**
     * 跳转
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLunchDancePlay(EventLunchDancePlay messageEvent) {
        // A paused page ignores the launch event unless forceCollectRefresh is set.
        if (this.isPaused && !this.forceCollectRefresh) {
            return;
        }
        // With a delayed finish, the current page closes 500 ms later instead of at once.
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
        // The ad flag is cleared before the definition is applied.
        this.adEnabled = false;
        applyDefinition(this.definition);
        this.reportFitnessPlay();
    }

    private void reportFitnessPlay() {
        // The fitness page opens only while an ad is showing, fitness is enabled and a fitness
        // title exists. It is passed the current playback position.
        if (this.teachInfo != null && this.isAdShowing && this.isFitnessEnabled()
                && !TextUtils.isEmpty(this.teachInfo.fitness_title)) {
            this.exitFullScreen();
            IntentUtils.openFitnessImmersive(this.currentActivity, this.currentVideo, false, "秀舞播放页", "秀舞播放页",
                    this.fromPage, this.playerCore.getCurrentPosition(), "1", this.teachInfo.fitness_title);
        }
    }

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

        adController = new AdVideoPauseWrapper(this, mPauseAdContainer, config);
    }

    private void reportAdShield() {
        HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
        map.put("event_id", "e_play_page_head_ad_shield");
        map.put("p_vid", videoId);
        EventLog.sendEvent(map);
    }

    @Override
    protected String getPageName() {
        return "P001";
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    private static class ActivityWeakHandler extends WeakHandler<DancePlayActivity> {

        private boolean adShown = false;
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
            if (activity.mVideoView == null) {
                return;
            }
            // 处于缓存状态
            if (activity.isBuffering && activity.isAutoPlayNext && activity.playUrls.size() > 0 && (activity.currentUrlIndex) < activity.playUrls.size() - 1) {

                if (activity.mPlayEndAdView.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (activity.controlLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Each tick while stalled adds one to bufferCounter, and the source moves to the
                // next CDN URL only once the count passes twice bufferThreshold. With a threshold
                // of 5 the switch fires on the tick after the counter reaches 11. Afterwards the
                // flag and counter are reset so the new URL gets a full window of its own.
                if (activity.bufferCounter > activity.bufferThreshold * 2) {
                    Message message = Message.obtain();
                    // what 2 tells PlayUrlHandler to advance to the next URL, and arg1 1 is passed
                    // on to the CDN switch log as the reason.
                    message.what = 2;
                    message.arg1 = 1;
                    activity.mPlayHandler.sendMessageDelayed(message, 0L);
                    activity.isBuffering = false;
                    activity.bufferCounter = 0;
                } else {
                    activity.bufferCounter++;
                }
            } else {
                // Any tick that is not a qualifying stall resets the count, so only consecutive
                // stalled ticks lead to a switch.
                activity.bufferCounter = 0;
            }

            // The progress, ad and tail logic below only runs during actual playback. The buffer
            // check above runs even while playback is stalled.
            if (!activity.playerCore.isPlaying()) {
                return;
            }

            // The end-of-play ad must not have video running behind it, so playback is paused for
            // as long as that view is visible.
            if (activity.mPlayEndAdView.getVisibility() == View.VISIBLE) {
                activity.pauseplay();
                return;
            }
            int i = (int) activity.playerCore.getCurrentPosition();
            int duration = (int) activity.playerCore.getDuration();
            if (duration > 0) {
                // Maps the position in milliseconds onto the seek bar range. With a max of 1000, a
                // position of 30000 and a duration of 120000, the result is 250.
                long pos = activity.progressSeekBar.getMax() * i / duration;
                // The bars only move forward. A reported position at or before the previous one
                // leaves them unchanged. They also stay still while the user drags the seek bar.
                if (!activity.isSlide && activity.playerCore.isPlaying() && lastPosition < i) {
                    activity.mTvCurrentTime.setText(DurationFormatter.formatDuration((int) activity.playerCore.getCurrentPosition()));
                    activity.progressSeekBar.setProgress((int) pos);
                    activity.loadingProgressBar.setProgress((int) pos);
                }
                // This is updated on every playing tick, even when the bars were not moved, so the
                // next comparison is against the latest reported position.
                lastPosition = i;
                // The header is told to record watch time only after the first 10000 ms, on
                // positions that DurationFormatter.isWholeMinute accepts.
                if (i > 10000 && DurationFormatter.isWholeMinute(i) && activity.playerController != null) {
                    //记录时长
                    activity.playerController.onHeaderStop();
                }

                // Once markAdShown has been called, this block no longer changes the ad button's
                // visibility.
                if (activity.teachInfo != null && !TextUtils.isEmpty(activity.teachInfo.ad_img) && !adShown) {
                    // ad_start_time and ad_end_time are in seconds and the position is in
                    // milliseconds. With 5 and 15, the button shows from 5000 to 15000 ms, both
                    // ends included.
                    if (i >= (activity.teachInfo.ad_start_time * 1000) && i <= (activity.teachInfo.ad_end_time * 1000)) {
                        // The view event is counted only when the button goes from hidden to
                        // shown, not on every tick inside the window.
                        if (activity.adButtonContainer.getVisibility() == View.GONE) {
                            StatUtils.countEvent(activity, "EVENT_AD_INSERTSCREEN_VIEW");
                        }
                        activity.adButtonContainer.setVisibility(View.VISIBLE);
                    } else {
                        activity.adButtonContainer.setVisibility(View.GONE);
                    }
                }

                // When tail looping is on and the remaining time (mDuration minus the position) is
                // shorter than mLastTapTime, playback jumps straight to the end.
                if (activity.isLoopingTail && activity.mLastTapTime > 0L && (activity.mDuration - i) < activity.mLastTapTime) {
                    activity.playerCore.seekTo(activity.mDuration);
                    activity.mTvCurrentTime.setText(DurationFormatter.formatDuration((int) activity.playerCore.getCurrentPosition()));
                    activity.progressSeekBar.setProgress(100);
                    activity.loadingProgressBar.setProgress(100);
                }

            }

        }

        public void markAdShown() {
            this.adShown = true;
        }
    }

    private static class PlayHandler extends WeakHandler<DancePlayActivity> {

        public PlayHandler(DancePlayActivity dancePlayActivity) {
            super(dancePlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity activity = get2();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 4:
                    // what 4 hides the overlay. what 5 resets the ad margin and hides the
                    // controls.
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

    public class FetchVideoTask extends AsyncTask {
        private Exception loadError = null;
        private String vid;
        private HashMapReplaceNull<String, String> params;

        public FetchVideoTask(final String vid, final HashMapReplaceNull<String, String> params) {
            this.vid = vid;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The task reference is cleared first, so a new fetch can start whatever the outcome. A
         * null video with no error does nothing and shows no toast.
         */
        protected void onVideoLoaded(TDVideoModel video) {
            super.onPostExecute(video);
            cancelTask(mProgressTask);
            mProgressTask = null;
            if (loadError == null) {
                if (video != null) {
                    // Recommendation fields from the launch parameters are copied onto the fetched
                    // model before it becomes currentVideo.
                    if (params != null) {
                        video.setStrategyid(params.get("strategyid"));
                        video.setRuuid(params.get("ruuid"));
                        video.setRsource(params.get("rsource"));
                        video.setRecsid(params.get("recsid"));
                    }
                    currentVideo = video;
                    // Transition, related list and cover are set up before the network check and
                    // playback start.
                    initTransition();
                    initRelatedList();
                    loadCover();
                    checkNetWorkAndStartPlay();
                }
            } else {
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), CommonUtils.getErrorMessage(DancePlayActivity.this, loadError, com.bokecc.dance.R.string.getinfo_failed));
            }
        }

        /**
         * Errors are stored in loadError rather than thrown, and the main-thread callback reads
         * them to choose between playing and a toast.
         */
        protected TDVideoModel loadVideo(String... params) {
            try {
                return RpcHelper.getInstance(DancePlayActivity.this).getVideoById(this.vid);
            } catch (Exception e) {
                e.printStackTrace();
                loadError = e;
                return null;
            }
        }

        protected void onLoadCancelled(TDVideoModel video) {
            mProgressTask = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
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
            // The states are the TelephonyManager call states: 0 idle, 1 ringing, 2 off-hook.
            switch (state) {
                case 0:
                    Log.i("DancePlayActivity", "[Listener]电话挂断:" + incomingNumber);
                    try {
                        // mIsCompleted is set during ringing when seeking was not possible. When
                        // the call ends it is cleared, and playback resumes only if seeking has
                        // since become possible.
                        if (activity.mIsCompleted) {
                            activity.mIsCompleted = false;
                            if (activity.canSeek) {
                                activity.mVideoView.start();
                                activity.showControls();
                            }
                        } else if (activity.playerCore.isPlaying() && activity.canSeek) {
                            activity.mVideoView.start();
                            activity.showControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Log.i("DancePlayActivity", "[Listener]等待接电话:" + incomingNumber);
                    try {
                        // A seekable player is paused with its position kept. Otherwise only the
                        // flag is set, for the idle branch to act on.
                        if (activity.canSeek) {
                            activity.playerCore.pauseSavingPosition();
                        } else {
                            activity.mIsCompleted = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Log.i("DancePlayActivity", "[Listener]通话中:" + incomingNumber);
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<DancePlayActivity>(activity);
        }

        @Override
        public void run() {
            // The activity may be gone or finishing by the time the delayed post runs. In that
            // case the call is skipped.
            if (null == activityRef.get() || activityRef.get().isFinishing()) {
                return;
            }

            activityRef.get().onUploadFinish();
        }
    }

    /**
     * 关注广播接收器
     */
    private class FollowReceiver extends BroadcastReceiver {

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
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!shouldShowExercise()) {
                return;
            }

            if (isActivityFinishing(DancePlayActivity.this)) {
                return;
            }

            String uploadId = intent.getStringExtra("uploadId");
            String aid = intent.getStringExtra("aid");

            // The upload id is recorded before the aid check, so it is kept even when the
            // broadcast carries no aid.
            if (uploadId != null) {
                mTopText = uploadId; // 记下上传id
            }
            if (TextUtils.isEmpty(aid)) {
                return;
            }
            mBottomText = aid;

            int uploadStatus = intent.getIntExtra("status", -1);

            AppLogger.debug("upload_tag", "uploadStatus :" + uploadStatus);

            // Status 200 drops the recorded upload id. A later 500 then has nothing to remove from
            // TransferInfoStore.
            if (uploadStatus == 200) {
                mTopText = null;
            }

            // Status 400 reports success and, after 2000 ms, hands over to onUploadFinish. Status
            // 500 removes the stored upload info and stops the upload timer.
            if (uploadStatus == 400) {
                EventLog.reportEventWithExtra("e_interactive_exercises_answer_send_success", videoId);
                uiHandler.postDelayed(new UploadFinishRunnable(DancePlayActivity.this), 2000L);
            } else if (uploadStatus == 500) {
                if (!TextUtils.isEmpty(mTopText)) {
                    TransferInfoStore.getInstance().removeUploadInfo(mTopText);
                    mTopText = null;
                }
                cancelUploadTimer();
            }
        }
    }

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
                // what 1 reloads the current URL from the start of the path. A start that fails
                // with IllegalStateException is logged and does not stop the handler.
                if (msg.what == 1) {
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
                    // A switch needs a next URL to exist. Otherwise the failure is reported
                    // through onError with INVALID_REQUEST.
                    if (instance.currentUrlIndex + 1 < instance.playUrls.size()) {
                        try {
                            // The position is stored in the video view's tag before the source
                            // changes, so it survives the path reset.
                            long lastPosition = instance.playerCore.getCurrentPosition();
                            instance.mVideoView.setTag(Integer.valueOf((int) lastPosition));
                            // The log reads the old index and the next index before
                            // currentUrlIndex is incremented. Moving the increment above this call
                            // would log the wrong pair.
                            instance.sendCdnSwitchLog(instance.currentVideo.getVid(),
                                    instance.playUrls.get(instance.currentUrlIndex).define,
                                    instance.playUrls.get(instance.currentUrlIndex).cdn_source,
                                    instance.playUrls.get(instance.currentUrlIndex + 1).cdn_source,
                                    "" + msg.arg1);
                            instance.currentUrlIndex++;
                            instance.currentPlayUrl = instance.playUrls.get(instance.currentUrlIndex).url;
                            PlayUrl playUrl = instance.playUrls.get(instance.currentUrlIndex);
                            if (instance.playerController != null) instance.playerController.setPlayUrl(playUrl);
                            String cdnName = instance.playUrls.get(instance.currentUrlIndex).cdn_source;
                            instance.playUrl(instance.currentPlayUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance.onError(ErrorCode.INVALID_REQUEST.Value(), 54321);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
            // A running player means playback has recovered, so a late error message is dropped
            // and no dialog is shown.
            if (activity.mVideoView != null && activity.playerCore.isPlaying()) {
                return;
            }
            // Only the three known error codes produce a dialog and hide the controls. Any other
            // code just falls through to the base handler.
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
                // A dialog that is still showing is kept, so repeated errors do not stack dialogs.
                if (activity.errorDialog == null || !activity.errorDialog.isShowing()) {
                    activity.errorDialog = DialogFactory.createGeneral2Dialog(activity
                            .currentActivity, null, null, "", errorText, "确定", "");
                }
                activity.bufferProgressBar.setVisibility(View.GONE);
                activity.hideControls();
            }
            super.handleMessage(msg);
        }
    }

    private class BufferCheckRunnable implements Runnable {

        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (isBuffering) {
                // The buffer event is reported only after 1800000 ms (30 minutes) since
                // lastBufferTime. Until then the check polls itself every 1000 ms.
                if ((System.currentTimeMillis()) - lastBufferTime > 1800000L) {
                    reportBufferEvent("buffer");
                } else {
                    mainHandler.postDelayed(bufferCheckTask, 1000L);
                }
            } else {
                // Passing null removes every pending callback and message on mainHandler, not only
                // this check.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
