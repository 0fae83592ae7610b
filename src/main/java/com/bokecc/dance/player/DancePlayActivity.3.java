package com.bokecc.dance.player;

import android.annotation.TargetApi;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AudioFocusUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Play screen that shows the video, its ads and comments, and reports play, buffer and download
 * events. Play ids and progress counters are kept across stop and restart so the reports of one
 * viewing share a play id.
 */
public class DancePlayActivity extends BaseActivity implements
        Animation.AnimationListener, ProjectionCallback {

    String mTag;
    /**
     * Static, so it is shared by every instance; onDestroy resets it to 0 for all of them.
     */
    private static int retryCount = 0;
    private boolean canSeek = false;
    @BindView(com.bokecc.dance.R.id.ll_fit_immersive_container)
    LinearLayout mLlFitImmerseContainer;
    @BindView(com.bokecc.dance.R.id.ad_playend)
    AdVideoPlayEndView mPlayEndAdView;    //广告view
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;    //广告view
    private ActivityWeakHandler adHandler = new ActivityWeakHandler(this);
    private long adStartTime = 0L;
    private long adEndTime = 0L;
    private boolean isNearEnd;
    private ImageView playButton;  //暂停按钮
    private boolean isBuffering;//是否正在缓冲
    private long lastBufferTime = 0;
    private long mBufferEnd = 0;
    private String mBufferTime = "";
    private ImageView iconView;//暂停、播放按钮
    private TDVideoModel currentVideo;    //当前播放的视频
    private TeachInfoModel teachInfo;
    private CommentListController playerController;
    private FrameLayout controlLayout;
    private boolean controlsShown;

    private int mRetryCount = 0;

    private boolean mIsCompleted = false;

    private int bufferCounter = 0;
    private boolean isAutoPlay = false;

    private General2Dialog errorDialog;
    private SearchLog searchLog = null;
    private ExposureData logInfo;

    private CallStateListener mStatusHandler;
    private boolean isPhoneListenerSet = false;

    private ArrayList<PlayUrl> playUrls = new ArrayList<PlayUrl>();
    private ItemTabsView mTabsView;

    private int currentUrlIndex = 0;

    public boolean isSendMuchFlowerShow = false;
    private FetchVideoTask mProgressTask;

    @BindView(com.ixdatia.fitness.R.id.rl_projection_control_panel)
    RelativeLayout mRlProjectionPanel;
    private ChooseDeviceFragment mChooseDeviceFragment;
    /**
     * Empty means no play id is assigned; onRestart makes a new one only in that case, and
     * onDestroy empties it.
     */
    private String mPlayId = "";
    private boolean mIsPlayIdReused = false;
    private String entrySource = "";
    private String clientModule = "";
    private String mPage = "";
    private String mPosition = "";
    private String albumId = "";
    private boolean forceCollectRefresh = false;

    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    /**
     * Focus changes are not acted on here; the same instance is passed to both requestFocus in
     * onResume and abandonFocus in onStop.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    Handler mainHandler = new Handler();

    public int playvideoSpeed = 0;

    private PlayErrorHandler mActivityHandler = new PlayErrorHandler(this);

    int mProgress = 0;

    boolean mRotater = false;

    private String mIsDownload = "1";
    private String mLastRate = "-1";
    private String mLastSpeed = "";  //activity

    private boolean isAdShowing = false;

    private Runnable fitnessSlideRunnable = null;

    private long mDuration = 0L; // 视频时长(毫秒)
    private int mPlayPercent = 0; // 播放进度(%)
    private int mPlayPercentReport = 0; // 播放上报 进度
    private long mPlayTime = 0L; // 播放时长(秒)
    private long fullScreenSeconds = 0L;

    /**
     * Sends the play report and then the play-duration report. Nothing is sent at all while
     * mPlayTime is 0 or less. A missing video is only logged to the crash reporter.
     */
    private void reportPlayAction(String action, int rate) {
        if (currentVideo != null) {
            if (mPlayTime <= 0) {
                return;
            }
            AppLogger.debug("播放时长runTime:" + mPlayTime);
            if (mDuration <= 0) {
                mPlayPercent = 0;
            } else {
                // mPlayTime is in seconds and mDuration in milliseconds, hence the factor 1000.
                // Example: 45 s of a 180000 ms video gives 4500000 / 180000 = 25.
                mPlayPercent = (int) Math.ceil((mPlayTime * 1000 * 100) / mDuration);
            }

            // The percent is capped so the report never exceeds 100.
            if (mPlayPercent > 100) {
                mPlayPercent = 100;
            }
            // Sent as videotype: "0" for teaching videos, "1" otherwise.
            if ("1".equals(currentVideo.getTeach())) {
                mLastRate = "0";
            } else {
                mLastRate = "1";
            }
            String cdn_source = getCdnSource();
            // "0" when the url list is empty or the index is out of range. Otherwise only
            // definition "2" counts as "0", and anything else, empty included, counts as "1".
            String ishigh = "0";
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

            // "2" also stays when the user is logged in but the sign is empty. A sign of "1" maps
            // to "0", any other sign maps to "1".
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
            // The search log's trace id wins. The video's own trace id is used only when that one
            // is empty.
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
            // This writes back into the shared video model, so later reports also see 1 instead of
            // 0.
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
            ApiRequestHelper.getInstance().normalRequest((DisposableManager) null,
                    ApiRequestHelper.getTDLogService().videoPlaySpeed(params), (ResponseCallback) null);
            reportPlayDuration();
        } else {
            CrashReport.postCatchedException(new Throwable("上报时长出错：mVideoInfo==null"));
        }
    }

    private long mBufferTicks = 0L;

    /**
     * Same percent formula as the play report, but based on mBufferTicks. Example: 30 ticks on a
     * 120000 ms video gives 3000000 / 120000 = 25.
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

        // Reset after sending, so the next report counts only ticks gathered since this one.
        mBufferTicks = 0;
    }

    /**
     * action must not be null, because a switch on a null String throws NullPointerException.
     * Unknown actions send an empty buffertime.
     */
    private void reportBufferEvent(String action) {
        Log.d("DancePlayActivity", "滑动 play_buffer_log  action：" + action);
        String buffertime = "";
        switch (action) {
            case "exit":
                buffertime = "-1";
                break;
            case "buffer":
                // 500 * 60 * 10 * 6 = 1800000.
                buffertime = String.valueOf(500 * 60 * 10 * 6);
                break;
            case "resume":
                // The resume pair is consumed here and both ends are zeroed, so the next buffering
                // starts from a clean pair.
                buffertime = "" + (mBufferEnd - lastBufferTime);
                lastBufferTime = 0;
                mBufferEnd = 0;
                break;
        }
        String ishigh = "0";
        if (playUrls != null && playUrls.size() > 0) {
            if (currentUrlIndex < playUrls.size()) {
                String define = playUrls.get(currentUrlIndex).define;
                // Unlike the play report, a null entry in the list is not checked here.
                if (TextUtils.isEmpty(define) || !define.equals("2")) {
                    ishigh = "1";//高清，超清，原画等(排除标清)
                }
            }
        }
        HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
        params.put("rate", playvideoSpeed + "");
        params.put("buffertime", buffertime);
        params.put("action", action);
        if (currentVideo != null) {
            params.put("vid", currentVideo.getVid());
        }
        params.put("ishigh", ishigh);
        params.put("cdn_source", getCdnSource());
        ApiRequestHelper.getInstance().normalRequest(currentActivity, ApiRequestHelper.getTDLogService().add_play_buffer_log(params), null);
        // This clears every pending callback and message on mainHandler, not just the ones posted
        // for buffering.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private String getCdnSource() {
        String cdnSource = "";
        if (playUrls != null && playUrls.size() > 0) {
            if (currentUrlIndex < playUrls.size() && playUrls.get(currentUrlIndex) != null) {
                cdnSource = playUrls.get(currentUrlIndex).cdn_source;
            }
        }
        // An empty or missing source is reported as this fixed placeholder string, exactly as
        // spelled.
        if (TextUtils.isEmpty(cdnSource)) {
            cdnSource = "UNKONW";
        }
        return cdnSource;
    }

    public ServiceConnection uploadServiceConnection;

    /**
     * Same percent rule as the play report. The download is reported both through ClickReporter
     * and through ActionLogger.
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

            // Stays null unless teach info with music is loaded.
            String sid = null;
            if(teachInfo != null){
                if(teachInfo.music != null){
                    sid = teachInfo.music.id;
                }
            }
            params.put("sid", sid);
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
     * Holds the activity weakly, so a queued runnable does not keep a destroyed screen in memory.
     * It does nothing once the activity is gone or finishing.
     */
    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<DancePlayActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().onUploadFinish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("DancePlayActivity", "onResume");
        AudioFocusUtils.requestFocus(mAudioFocusListener);
        if (fitnessSlideRunnable != null && teachInfo != null) {
            // fitness_button_time is in seconds. For example, 5 gives a 5000 ms delay. onPause
            // removes the runnable, so every resume restarts the countdown.
            mLlFitImmerseContainer.postDelayed(fitnessSlideRunnable, teachInfo.fitness_button_time * 1000);
        }

        // Polling and event subscription start before the isFinishing check, so they run even on a
        // finishing activity.
        startProgressPolling();
        subscribePlayerEvents();

        // Set true while visible; onStop sets it back to false.
        forceCollectRefresh = true;
        fullScreenSeconds = 0L;

        if (isFinishing()) {
            return;
        }

        try {
            // The player is reattached when the surface survived but the player lost it.
            if (mVideoView.isSurfaceAvailable() && !playerCore.isSurfaceAttached()) {
                playerCore.recoverPlayback();
            }
            // Playback stays paused while an ad shows or the video is near its end.
            if (isAdShowing || isNearEnd) {
                playerCore.pauseSavingPosition();
            }
            // mIsCompleted is set by onPause when seeking was not possible. It is cleared here,
            // but playback restarts only if seeking has become possible since.
            if (mIsCompleted) {
                mIsCompleted = false;
                if (canSeek) {
                    playerCore.start();
                    acquireWakeLock();
                    controlLayout.setVisibility(View.GONE);
                }

            } else {
                // Auto-resume runs only when the projection panel exists and is hidden, so
                // playback does not restart while casting to another device.
                if (!playerCore.isPlaying() && canSeek && mRlProjectionPanel != null
                        && mRlProjectionPanel.getVisibility() != View.VISIBLE && !isNearEnd) {
                    if (!NetWorkHelper.isNetworkConnected(currentActivity)) {
                        // Returning here also skips the ad, comment and video view resumes below,
                        // and isSendMuchFlowerShow is not reset.
                        return;
                    }
                    iconView.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
                    playButton.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);
                    playerCore.start();
                    acquireWakeLock();
                    controlLayout.setVisibility(View.GONE);
                    if (NetWorkHelper.isWifi(currentActivity)) {
                        showPlayButton();
                        dismissWifiDialog();
                        dismissGeneralDialog();
                    }
                }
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

        // mTabsView must be set whenever playerController is. The comment list resumes only when
        // the tabs are hidden or the first tab is selected.
        if (this.playerController != null && (this.mTabsView.getVisibility() == View.GONE || this.mTabsView.getSelectPosition() == 0)) {
            this.playerController.onResume();
        }
        mVideoView.resume();
        // Reset on every resume. While it is true, onPause leaves the player running.
        isSendMuchFlowerShow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.info("sendPlaySpeed", "onStop");
        forceCollectRefresh = false;

        AudioFocusUtils.abandonFocus(mAudioFocusListener);
        // Buffering still in progress when leaving is reported as "exit", which sends a buffertime
        // of -1.
        if (isBuffering) {
            reportBufferEvent("exit");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh play id from the current millis comes with zeroed counters. Otherwise the old id
        // is kept and flagged as reused, so the reports continue the same play.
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

    @Override
    public void onPause() {
        super.onPause();
        Log.e("DancePlayActivity", "onPause");
        if (fitnessSlideRunnable != null) {
            mLlFitImmerseContainer.removeCallbacks(fitnessSlideRunnable);
        }
        // This lets onResume know that seeking was not possible when the screen was paused.
        if (!canSeek) {
            mIsCompleted = true;
        }
        if (!isSendMuchFlowerShow) {
            playerCore.pauseSavingPosition();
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
        if (mChooseDeviceFragment != null && mChooseDeviceFragment.isVisible()) {
            hideFragment(mChooseDeviceFragment);
        }
        // The full-screen time is sent before the exit report, and only if some was counted while
        // the controls were shown.
        if (fullScreenSeconds > 0 && controlsShown) {
            reportFullScreenTime();
        }
        reportPlayAction("exit", playvideoSpeed);
    }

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
        // The play id is emptied, so reports no longer carry an id of this screen.
        mPlayId = "";
        mActivityHandler.removeCallbacksAndMessages(null);
        // The handler is dropped after its queue is cleared.
        mActivityHandler = null;
        if (null != adHandler) {
            adHandler.removeCallbacksAndMessages(null);
        }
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
        releasePhoneListener();
        canclePhoneListener();
        if (uploadServiceConnection != null) {
            unbindService(uploadServiceConnection);
            uploadServiceConnection = null;
        }
        if (mStatusHandler != null) {
            mStatusHandler = null;
        }
        cancelTask(mProgressTask);
        retryCount = 0;
        if (mChooseDeviceFragment != null) {
            mChooseDeviceFragment.destroy();
            mChooseDeviceFragment = null;
        }
        // This resets a static value shared by the whole app.
        NetWorkHelper.netType = "";
        unregisterEventBus();
        // The video view is released before super.onDestroy, after the player has been reset.
        mVideoView.release();
        super.onDestroy();
    }

    /**
     * Safe to call with null or an already cancelled task. cancel(true) also interrupts a running
     * doInBackground.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            Log.i("DancePlayActivity", "cancelTask --> " + task.toString());
            task.cancel(true);
        }
    }

}
