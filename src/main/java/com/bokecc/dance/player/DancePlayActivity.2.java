package com.bokecc.dance.player;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.player.playend.fullscreen.PlayEndLandController;
import com.bokecc.dance.player.endcard.PlayEndPortraitController;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.favorite.FavoriteVideoIds;
import com.bokecc.projection.ProjectionCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {
    private int mPlayMode; // 准备完成后要跳转到的播放位置
    private TDVideoModel currentVideo;
    String mSource;
    private TextView mTvEndShare;
    private ImageView mIvEndShareQq;
    private boolean mIsLocked;
    private boolean isLoopingTail;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private boolean controlsShown;
    private boolean mIsFullScreen;
    private boolean mIsPaidLesson;
    private General2Dialog mGeneralDialog3;
    private TeachInfoModel teachInfo;
    private boolean isBackPressed;
    private CommentListController playerController;
    private FrameLayout controlLayout;
    private ImageView iconView;
    private FrameLayout videoContainer;
    private ProgressBar loadingProgressBar;
    private AdVideoPauseWrapper adController;
    private boolean isNearEnd;
    private GeneralDialog mGeneralDialog;
    private boolean isSlowMode;
    private boolean isTallVideo;
    private boolean hasVideoSize;
    private View contentPaddingView;
    private SeekBar progressSeekBar;
    private ImageView playButton;
    private TextView controlPanelLayout;
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;
    private ImageView coverImage;
    private PlayEndPortraitController mPlayerPresenterA;
    private PlayEndLandController mPlayerPresenterB;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_l)
    View mFinishViewL;
    @BindView(com.ixdatia.fitness.R.id.rl_finish_p)
    View mFinishViewP;
    @BindView(com.bokecc.dance.R.id.fl_play_end)
    FrameLayout mFlPlayEnd;
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    private boolean isBuffering;
    private boolean canSeek = false;
    private ActivityWeakHandler adHandler = new ActivityWeakHandler(this);
    private long adStartTime = 0L;
    private long lastProgressTime = 0L; // 加载完成时间
    private String mBufferTime = "";
    private boolean pendingFlag = false;
    private int bufferCounter = 0; // 缓冲计数器
    private boolean isAutoPlay = false;
    private boolean mIsCompleted = false;
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private int currentUrlIndex = 0; // url索引
    private boolean isReceiverRegistered = false;
    private String videoId = "0";
    private String entrySource = "";
    private String fromPage = "";
    private boolean isAdShield = false;
    private long mLastTapTime = 0L;
    private boolean mIsAutoRotate = true;
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();
    private TDVideoModel mPreviousVideo = null;
    private int bufferPercent = 0;
    public int mlastRate = 0;
    public int playvideoSpeed = 0;
    private boolean adShowing = false;
    private int lastLayoutMode = -1;
    private PlayErrorHandler mActivityHandler = new PlayErrorHandler(this);
    private PlayUrlHandler mPlayHandler = new PlayUrlHandler(this);
    int mTouchX = 0;
    int mTouchY = 0;
    int mTouchMode = 0;
    private final Handler uiHandler = new PlayHandler(this);
    private long mDuration = 0L;

    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<DancePlayActivity>(activity);
        }

        @Override
        public void run() {
            // The weak reference lets a collected or finishing activity skip onUploadFinish.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().onUploadFinish();
        }
    }

    private class BufferCheckRunnable implements Runnable {
        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (isBuffering) {
                // While buffering, this re-checks every second. After 30 min (1,800,000 ms) since
                // lastBufferTime it reports once and stops re-posting.
                if (System.currentTimeMillis() - lastBufferTime > 30 * 60 * 1000) {
                    reportBufferEvent("buffer");
                } else mainHandler.postDelayed(bufferCheckTask, 1000);
            } else {
                // Once buffering ends, this removes every pending callback and message on
                // mainHandler, not just this check.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void showPlayEnd() {
        if (adController != null) {
            adController.hideAd();
        }

        if (controlsShown) {
            EventLog.reportEventWithType("e_playpage_endpage_display", "2");
        } else {
            EventLog.reportEventWithType("e_playpage_endpage_display", "1");
        }
        // The recommendation end page needs the experiment flag and a non-empty video list.
        // Otherwise the share layout with the current title and cover is shown. controlsShown
        // picks the landscape controller and event type "2", or the portrait controller and type
        // "1".
        if (ABParamManager.isPlayEndpageVideo() && (playerController != null && playerController.getVideoList() != null && playerController.getVideoList().size() > 0)) {
            mFlPlayEnd.setVisibility(View.VISIBLE);
            if (controlsShown) {
                mFinishViewP.setVisibility(View.GONE);
                mFinishViewL.setVisibility(View.VISIBLE);
                // Each end-page controller is built on first use and reused by later calls.
                if (mPlayerPresenterB == null) {
                    mPlayerPresenterB = new PlayEndLandController(currentActivity, (ViewGroup) mFinishViewL, playerController.getVideoList(), fromPage);
                    mPlayerPresenterB.contextOf(mEndPageListener);
                }
                mPlayerPresenterB.postExposure();
            } else {
                mFinishViewP.setVisibility(View.VISIBLE);
                mFinishViewL.setVisibility(View.GONE);
                if (mPlayerPresenterA == null) {
                    mPlayerPresenterA = new PlayEndPortraitController(currentActivity, (ViewGroup) mFinishViewP, findFirstVideo(playerController.getVideoList()), fromPage);
                    mPlayerPresenterA.getListener(mEndPageListener);
                }
                mPlayerPresenterA.refreshVideo();
            }

        } else {
            controlLayout.setVisibility(View.VISIBLE);
            mTvEndShare.setText(currentVideo.getTitle());
            ImageLoader.loadUrlFromContext(currentActivity, TextFormatUtils.addApiHost(currentVideo.getPic())).defaultPlaceholder().centerCrop().into(mIvEndShareQq);
        }
    }

    private TDVideoModel findFirstVideo(List<TDVideoModel> datas) {
        // After the first call the cached clone is returned, whatever datas holds.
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
                // The first item with a vid is cloned so that the position, page and rank of "1"
                // do not touch the list entry. If cloning fails, the unmarked original is
                // returned.
                try {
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
                return target == null ? item : target;
            }
        }
        // Null is returned when no item has a vid.
        return null;
    }

    private void seekToHeadTime() {
        // head_t is in seconds, so "15" seeks to 15000 ms. mIsLocked keeps this to one seek until
        // startPlayback clears it. A non-integer such as "12.5" throws and is caught, so no seek
        // happens.
        if (!TextUtils.isEmpty(currentVideo.getHead_t())) {
            AppLogger.info("DancePlayActivity", "jumpVideoHivemVideoInfo.head_t : " + currentVideo.getHead_t());
            try {
                int headTime = Integer.valueOf(currentVideo.getHead_t());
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

    private void parseEndTime() {
        // end_t is in seconds and may hold a fraction, so "12.5" gives 12500 ms in mLastTapTime. A
        // non-zero result turns on isLoopingTail. An empty end_t leaves both fields as they were.
        if (!TextUtils.isEmpty(currentVideo.getEnd_t())) {
            try {
                Double tmpCounter = 0.0d;
                String endTime = currentVideo.getEnd_t();
                if (endTime.contains(".")) {
                    tmpCounter = Double.valueOf(Double.valueOf(currentVideo.getEnd_t()) * 1000);
                } else { //为整数的字符串
                    tmpCounter = Double.valueOf(Double.valueOf(currentVideo.getEnd_t()) * 1000);
                }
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

    private void loadCover() {
        try {
            if (!TextUtils.isEmpty(currentVideo.getPic())) {
                // The height is 0.5625 of the screen width, a 16:9 box. For example, 1080 px gives
                // 607 px.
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
        Log.i("DancePlayActivity", "onPrepared: ");
        // canSeek must be set before seekToHeadTime, which does nothing while it is false.
        canSeek = true;
        bufferCounter = 0;
        progressSeekBar.setEnabled(true);

        if (currentVideo != null) {
            seekToHeadTime();
            parseEndTime();
            mPlayMode = currentVideo.currentPlayTime;
        }

        // While pendingFlag is set, the pause icons and the wake lock are left as they are.
        if (!pendingFlag) {
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);

            acquireWakeLock();
        }

        // mIsAutoRotate is true only until the end of the first prepare, so the saved
        // currentPlayTime and the load-time measurement apply once per activity.
        if (mPlayMode > 0 && mIsAutoRotate) {
            playerCore.seekTo(mPlayMode);
        }

        if (mlastRate > 0) {
            // mlastRate is a fraction of the seek bar's max. For example, a rate of 250 with max
            // 1000 on a 200000 ms video seeks to 50000 ms. It is cleared so that only one prepare
            // uses it.
            playerCore.seekTo(mlastRate * playerCore.getDuration() / progressSeekBar.getMax());
            mlastRate = 0;
        }

        mDuration = playerCore.getDuration();
        // The buffer bar hides 800 ms after prepare. Then message 5 is queued on uiHandler for 5 s
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferProgressBar.setVisibility(View.GONE);
                uiHandler.sendEmptyMessageDelayed(5, 5000);
            }
        }, 800);
        controlPanelLayout.setText(DurationFormatter.formatDuration((int) playerCore.getDuration()));

        if (mIsAutoRotate) {
            lastProgressTime = System.currentTimeMillis();
            // This is the time in ms from adStartTime to the first prepare.
            mBufferTime = "" + (lastProgressTime - adStartTime);
        }

        reportWatchPerson(currentVideo);
        if(isSlowMode){
            toggleSlowMotion(false);
        }

        addPlayRecord();

        videoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldShowExercise() && !TextUtils.isEmpty(teachInfo.video_exercise.getText())) {
                    EventLog.reportEventWithExtra("e_interactive_exercises_video_play",videoId);
                }
            }
        },1000);
        mIsAutoRotate = false;
    }

    private void addPlayRecord() {
        // The record is saved after 3 s and dropped if the activity pauses first, so brief visits
        // are not recorded.
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDisposeUtils.autoDisposeOn(currentActivity, Lifecycle.Event.ON_PAUSE)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // currentVideo is read at firing time, so a video switched within the 3 s is the
                // one recorded.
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

    public void onBufferingUpdate(int percent) {
        // The first update stores its percent without drawing it. Once a value other than 0 or 100
        // is stored, every later update goes to both secondary bars and bufferPercent stops
        // changing. A stored 0 or 100 is replaced by the next update.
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
        // This reports only when the player is running, that is, a click that pauses. p_type is 2
        // with controls hidden and 1 when shown.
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
        // Only one wifi dialog is shown at a time.
        if (mGeneralDialog3 != null && mGeneralDialog3.isShowing()) return;
        mGeneralDialog3 = DialogFactory.createGeneral2DialogFromRes(this, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                // Without a connection, confirming shows a toast and leaves the dialog's choice
                // unused.
                if (!NetWorkHelper.isNetworkConnected(currentActivity)) {
                    ToastUtil.getInstance().showToast5(getString(com.bokecc.dance.R.string.CommonException));
                    return;
                }

                // The front patch shows only if nothing is marked as playing yet. Both paths then
                // mark playback as started.
                if (mPlayFrontAdView.isFrontPatch() && !TinyVideoPlayHelper.playing) {
                    TinyVideoPlayHelper.playing = true;
                    showFrontPatchOrPlay();
                } else {
                    TinyVideoPlayHelper.playing = true;
                    // Paid lessons show the controls instead of starting the video.
                    if (!mIsPaidLesson) {
                        startPlayVideo(currentVideo);
                    } else {
                        showControls();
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

    private void dismissWifiDialog() {
        if (mGeneralDialog3 != null && mGeneralDialog3.isShowing()) {
            mGeneralDialog3.dismiss();
        }
    }

    private void dismissGeneralDialog() {
        if (mGeneralDialog != null && mGeneralDialog.isShowing()) {
            mGeneralDialog.dismiss();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // This only acts after the video has neared its end. Clearing mIsLocked lets
        // seekToHeadTime seek again.
        if (isNearEnd) {
            mIsLocked = false;
            isNearEnd = false;
            try {
                // An empty or non-integer head_t throws here, so the seek is skipped and playback
                // resumes from the current position.
                int headTime = Integer.valueOf(currentVideo.getHead_t());
                if (headTime != 0) {
                    seekToHeadTime();
                } else {
                    playerCore.seekTo(0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            playerCore.start();
            iconView.setImageResource(com.bokecc.dance.R.drawable.icon_shadow_pause);
            playButton.setImageResource(com.bokecc.dance.R.drawable.icon_pause_stroke);
            controlLayout.setVisibility(View.GONE);
            // Restarting always leaves mIsFullScreen true.
            if (mIsFullScreen == false) {
                mIsFullScreen = true;
            }
        }
    }

    /**
     * 触摸控制
     */
    private void onTouchControl(int action,boolean adShowing) {
        if (mVideoView == null) {
            return;
        }
        // Touches are ignored while the player is running but reports no duration yet.
        if (mVideoView != null && playerCore.isPlaying() && playerCore.getDuration() <= 0) {
            return;
        }
        this.adShowing = adShowing;
        touchControlBar(action);
        if (playerController != null) {
            playerController.setHeaderVisible(adShowing);
        }
    }

    public void touchControlBar(int action) {
        // A repeated action is ignored, so the fade animations run only when the state changes.
        if (action == lastLayoutMode) {
            return;
        }
        lastLayoutMode = action;
        // Any pending message 5 is dropped so that showing the bar restarts the 5 s timer rather
        // than adding a second one.
        uiHandler.removeMessages(5);
        if (action == 0) {
            loadingProgressBar.setVisibility(View.GONE);
            contentPaddingView.setVisibility(View.VISIBLE);
            contentPaddingView.startAnimation(fadeInAnimation);
            uiHandler.sendEmptyMessageDelayed(5, 5000);
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            contentPaddingView.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * 设置真实尺寸
     */
    private void onVideoSizeChanged(VideoSizeInfo info) {
        if (mVideoView == null) {
            return;
        }
        Log.i("DancePlayActivity", "onVideoSizeChanged" + "width " + info.getWidth() + " height " + info.getHeight() + " " + "player.getDuration() " + playerCore.isPlaying());
        if (currentVideo != null) {
            seekToHeadTime();
        }
        mVideoView.setVideoSize(info.getWidth(), info.getHeight());
        mVideoView.setVideoSarSize(info.getSarNum(), info.getSarDen());
        // Size and aspect are applied even when paused. The layout, hasVideoSize and the duration
        // text wait until playback runs.
        if (!playerCore.isPlaying()) {
            return;
        }
        // Tall videos keep their current layout.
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

    public boolean onError(int errorCode, int status) {
        AppLogger.debug("DancePlayActivity", "OnError - Error code: " + errorCode + " Extra code: " + status + "--get_cdn_sourse:" + getCdnSource());

        try {
            // Any status other than 54321 with a known playvideoSpeed saves it in mlastRate, so
            // that the next prepare seeks back to the same share of the video.
            if (status != 54321 && playvideoSpeed > 0) {
                mlastRate = playvideoSpeed;
                // The index check keeps get() inside the list when currentUrlIndex has run past
                // the last URL.
                if (playUrls != null && playUrls.size() > 0 && currentUrlIndex < playUrls.size()) {
                    sendPlayingErrorLog(currentVideo.getVid(), playUrls.get(currentUrlIndex).define,
                            playUrls.get(currentUrlIndex).cdn_source, playvideoSpeed + "", errorCode + "", status + "");
                }

            }
            // The player is reset before either path, so a retry or error screen starts from an
            // idle player.
            playerCore.reset();

            // A 54321 status or no further URL in playUrls ends the retries and passes errorCode
            // to mActivityHandler. Otherwise message what=2, arg1=2 goes to mPlayHandler after 1 s
            // to try the next URL.
            if (status == 54321 || (currentUrlIndex + 1) >= playUrls.size()) {
                isAutoPlay = true;
                Message msg = new Message();
                msg.what = errorCode;
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessage(msg);
                }
            } else {
                // 自动重试下一条url
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = 2;
                mPlayHandler.sendMessageDelayed(msg, 1000);
            }

            // Both the normal path and the caught exceptions return true.
            return true;

        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
