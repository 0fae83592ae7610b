package com.bokecc.dance.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.log.ActionLogger;
import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.NetworkChangedReceiver;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventPublishStudyCover;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.serverlog.VideoHitReporter;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.projection.ProjectionCallback;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Flowable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public class DancePlayActivity extends BaseActivity implements
        Animation.AnimationListener, ProjectionCallback {
    String mTag;
    private CommentListController playerController;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    @BindView(com.bokecc.dance.R.id.lotv_large_zan)
    LottieAnimationView mLottieAnimationView;
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar bufferProgressBar;

    private ImageView coverImage;
    private boolean controlsShown;
    private boolean canSeek = false;
    private long lastProgressTime = 0;
    private int bufferThreshold = 0;
    private int bufferCounter = 0;
    private boolean isAutoPlay = false;
    private boolean isAutoPlayNext = false;
    private final String[] screenScaleLabels = {"满屏", "100%", "75%", "50%"};
    private TDVideoModel currentVideo;
    private SearchLog searchLog = null;
    private boolean isPlayStarted = false;
    private boolean isCollectRequested = false;
    private String currentPlayUrl = null;
    private String activityId;
    private String videoId = "0";
    private String mPlayId = "";
    private String entrySource = "";
    private io.reactivex.subjects.PublishSubject<Pair<String, Integer>> mProgressSubject;
    private ExposureData logInfo;
    private String mCoverUrl = "";
    private int endAdMode;
    private String albumId = "";
    private String currentKey = "";
    private PowerManager.WakeLock mWakeLock;
    private CallStateListener mStatusHandler;
    // 当前网络类型
    private int mMaxRetry = 3;
    private AudioManager audioManager;
    private int currentVolume;
    private FollowReceiver logoutReceiver;
    private FetchVideoTask mProgressTask;
    private io.reactivex.disposables.Disposable mDisposable;
    // 上传进度广播接收器
    private UploadStatusReceiver mNetRunnable;
    /**
     * 最大声音
     */
    private int maxVolume;

    public UploadService.UploadBinder uploadBinder;

    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    private long mPlayTime = 0L;
    // 网络类型是否变化过
    private boolean mIsPaidLesson;

    private long lastNetworkChangeTime;

    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<DancePlayActivity>(activity);
        }

        @Override
        public void run() {
            // The weak reference lets a pending runnable outlive the activity without keeping it
            // alive. Nothing runs once the activity is gone or finishing.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().onUploadFinish();
        }
    }

    private class BufferTimeoutRunnable implements Runnable {
        public BufferTimeoutRunnable() {}

        @Override
        public void run() {
            // Polls once a second while buffering and reports a "buffer" timeout after 1800000 ms,
            // which is 30 minutes.
            if (isBuffering) {
                // 缓冲超过 30 分钟
                if (System.currentTimeMillis() - bufferStartTime > 1800000L) {
                    onPlayTimeout("buffer");
                } else {
                    playHandler.postDelayed(bufferTimeoutRunnable, 1000L);
                }
            } else {
                // Clears every pending callback and message on playHandler, not just this
                // runnable.
                playHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private boolean isAdShowing = false;

    // 上传文件的标识，上传完成后清除
    private String mTopText = "";
    private String mBottomText = "";

    /**
     * Seeds mMaxRetry from the current network name: 2 for WIFI, 1 for every other name.
     */
    private void initNetworkMonitor() {
        lastNetworkChangeTime = System.currentTimeMillis();
        String str = NetWorkHelper.getNetworkTypeName(currentActivity);
        switch (str) {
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
        mNetworkReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkReceiver, filter);
        mNetworkReceiver.setTypeListener(new NetworkChangedReceiver.NetworkTypeListener() {
            @Override
            public void onType(int type) {
                // 播放页是否在栈顶
                boolean isTopActivity = ActivityUtils.INSTANCE.getTopActivity() instanceof DancePlayActivity;
                // Changes are ignored while another activity is on top.
                if (!isTopActivity) {
                    AppLogger.debug("DancePlayActivity", "播放页是否在栈顶 isTopActivity:" + isTopActivity);
                    return;
                }

                // 距记录时间不足一秒的网络变化不处理
                if ((System.currentTimeMillis() - lastNetworkChangeTime) <= 1000) {
                    return;
                }
                // mMaxRetry holds the last network type: 2 for WIFI and 1 for anything else at
                // start, then the listener's type. The early returns above leave it unchanged, so
                // the next event still compares against the older type.
                if (mMaxRetry != type) {
                    mIsPaidLesson = true;
                    AppLogger.debug("DancePlayActivity", "网络从：" + mMaxRetry + "变为：" + type);
                    // A change to type 1 always hides the controls. Unless an ad is showing, it
                    // also pauses and shows the wifi dialog.
                    if (type == 1) {
                        hideControls();
                        if (!isAdShowing) {
                            pauseplay();
                            showWifiDialog();
                        }
                    } else {
                        // While isAppBack is 1 no playback is restarted and mMaxRetry keeps its
                        // old value.
                        if (GlobalApplication.isAppBack == 1) {
                            return;
                        }
                        showPlayButton();
                        // Resume order: a fully cached video only needs its controls, then the
                        // last play URL, then the current model, and last a fetch by videoId.
                        if (isVideoCached()) {
                            showControls();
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
                mMaxRetry = type;
            }
        });
    }


    private boolean mIsSeekEnabled = true;

    private NetworkChangedReceiver mNetworkReceiver;


    /**
     * unregisterReceiver throws for a receiver that is not registered, and the reference is kept
     * here. Call this once per initNetworkMonitor.
     */
    private void releaseNetworkMonitor() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    /**
     * Registers at most once per activity. Exceptions are only printed.
     */
    public void registerUploadReceiver() {
        try {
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

    public void onUploadFinish() {
        // If observeUpload was never called, nothing is emitted and the timer keeps running.
        if (mProgressSubject == null) {
            return;
        }
        // Pushes a final 100 under mBottomText. Then the upload info for mTopText is removed once
        // and the timer is stopped.
        mProgressSubject.onNext(new Pair<>(mBottomText, 100));
        if (!TextUtils.isEmpty(mTopText)) {
            TransferInfoStore.getInstance().removeUploadInfo(mTopText);
            mTopText = null;
        }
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
     * mIsNetworkWarned marks the timer as running, so a second call does not start a second
     * interval. Only cancelUploadTimer clears it.
     */
    public void startUploadTimer() {
        if (mIsNetworkWarned) {
            return;
        }
        // Emits first at 0 s and then every second. Ticks before uploadBinder is set are skipped.
        mDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long times) throws Exception {
                        if (uploadBinder != null) {
                            int progress = uploadBinder.getProgress();
                            String tag = uploadBinder.getVideoTag();
                            // Assumes observeUpload has already created mProgressSubject.
                            mProgressSubject.onNext(new Pair<String, Integer>(tag, progress));
                        }
                    }
                });
        mIsNetworkWarned = true;
    }


    /**
     * The flag is reset only when a live subscription is disposed.
     */
    private void cancelUploadTimer() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mIsNetworkWarned = false;
        }
    }

    /**
     * The subject is created lazily and shared by all callers. hide() hands out a plain
     * Observable, so only this class can push values.
     */
    public io.reactivex.Observable<Pair<String, Integer>> observeUpload() {
        if (mProgressSubject == null) {
            mProgressSubject = io.reactivex.subjects.PublishSubject.create();
        }
        return mProgressSubject.hide();
    }

    private boolean isVideoCached() {
        return playerCore.isCacheComplete();
    }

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

    /**
     * The comment text goes into the HTML as is. setComment("12") renders "12" in pink followed by
     * "条评论" in grey.
     */
    public Spanned setComment(String comment) {
        return Html.fromHtml("<font color='#ff5374'>" + comment + "</font><font color='#999999'>条评论</font>");
    }

    /**
     * Sends two reports, the video hit and the action event. Any exception is caught and posted to
     * crash reporting, so a failed report never reaches the caller.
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
            model.traceid = video.getTraceid();
            // The search log fills in traceid and keyword only when the video has no traceid of
            // its own.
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
            // A zero video type or item type is written back into the model as 1, so later reads
            // of the model also see 1.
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
                model.c_module = logInfo.c_module;
                model.c_page = logInfo.c_page;
                model.f_module = logInfo.f_module;
                model.refreshno = logInfo.refreshno;
                model.refresh = logInfo.refresh;
            }

            model.activityid = video.getActivityid();
            // A non-empty activityId on the activity overrides the video's own.
            if (!TextUtils.isEmpty(activityId)) {
                model.activityid = activityId;
            }

            model.mp3id = video.getMp3id();
            model.playid = mPlayId;
            model.f_vid = video.getfVid();
            VideoHitReporter videoReporter = new VideoHitReporter();
            videoReporter.reportVideoHit(this, model);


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
                        .setCPage(logInfo.c_page)
                        .setCModule(logInfo.c_module)
                        .setFModule(logInfo.f_module)
                        .setRefreshNo(logInfo.refreshno);
            }
            if(searchLog!=null){
                eventBuilder.setKeyword(searchLog.getKeyword());
            }
            ActionLogger.INSTANCE.sendEvent(eventBuilder);

        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new Throwable("上报时长出错：" + e.getLocalizedMessage()));
        }
    }

    /**
     * 上报独立观众
     */
    private void reportWatchPerson(TDVideoModel video) {
        try {
            String lastWatchVideoId = AppPrefs.getWatchVid(getApplicationContext());
            // Skips the request when the stored watch-vid string already contains this vid as a
            // substring.
            if (!TextUtils.isEmpty(lastWatchVideoId) && lastWatchVideoId.contains(video.getVid())) {
                return;
            }
            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().watchPersonNum(video.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object bean, ResponseCallback.ResponseInfo info) throws Exception {
                    // Only success records the vid, so after a failure the request is sent again
                    // on the next call.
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

    public void playVideoinit(TDVideoModel tdVideoModel) {
        if (tdVideoModel == null) {
            return;
        }

        // The cover is sized to screen width by width * 0.5625, a 16:9 box. A 1080 px wide screen
        // gives 607 px high.
        GlideUtils.displayUrlSizedRoundOffset(TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(currentVideo.getPic(), "!s640")), coverImage, com.bokecc.dance.R.drawable.defaut_pic, com.bokecc.dance.R.drawable.defaut_pic, ScreenUtils.getScreenWidth(currentActivity), (int)(ScreenUtils.getScreenWidth(currentActivity) * 0.5625f));

        coverImage.setVisibility(View.VISIBLE);
        bufferProgressBar.setVisibility(View.VISIBLE);
        canSeek = false;
        // Seeking stays off and the player is reset before the wake lock keeps the screen on.
        playerCore.reset();
        acquireWakeLock();
    }

    private void saveWatchHistory(TDVideoModel video) {
        try {
            video.watchtime = TimeUtils.getCurrentDateTime();
            AppPrefs.addRecentVideo(TDVideoModel.tojsonString(video));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        // Results other than RESULT_OK, or without data, were dropped above. For 248 the cover
        // event is posted only when a path came back.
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
     * Creates one wake lock per instance and acquires it without a timeout, so it is held until
     * releaseWakeLock. setKeepScreenOn is applied on every call.
     */
    private void acquireWakeLock() {
        try {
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

    private void releaseWakeLock() {
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                // Nulling lets the next acquireWakeLock create and acquire a fresh lock.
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
     * Pair with canclePhoneListener, which stops call-state updates by listening with LISTEN_NONE.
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

    public void canclePhoneListener() {
        if (mStatusHandler != null) {
            TelephonyManager tm = (TelephonyManager)this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            tm.listen(mStatusHandler, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Empty tags and calls without network are ignored. Only the first FetchVideoTask ever starts,
     * since mProgressTask is not cleared here.
     */
    private void startUploadTask(String tag, HashMapReplaceNull parameter) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            if (mProgressTask == null) {
                mProgressTask = new FetchVideoTask(tag, parameter);
                TaskExecutor.executeTask(mProgressTask, new String[]{""});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("DancePlayActivity", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    boolean longPressing = false;
    boolean doubleClickPending = false;
    private int gestureState;
    private int mSeekStartMs;
    // 按下时的 rawY
    private float mTouchStartX;
    // 按下时的 rawX
    private float mTouchStartY;
    // 按下时的音量
    private float mTouchLastX;

    private final Handler uiHandler = new UiHandler(this);

    /**
     * Returns true to consume the event while a long press is pending or a gesture is active. It
     * also returns true for a tap that reaches handleTap.
     */
    public boolean onControlTouchEvent(MotionEvent event) {
        if (playerController != null) {
            playerController.onHeaderStart();
        }
        CommonUtils.hideKeyboard(currentActivity);
        // With controls hidden and no pending long press, only ACTION_DOWN gets through.
        if (!controlsShown && !longPressing && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //首先得到滑屏长度
        if (mSeekStartMs == 0) {
            // Set once from the shorter screen side, so later rotation does not change the volume
            // scale. On a 1080x1920 screen this is 1080.
            mSeekStartMs = Math.min(dm.widthPixels, dm.heightPixels);
        }
        // mTouchStartX holds the raw Y and mTouchStartY the raw X of the down event, so deltaY is
        // vertical travel and deltaX horizontal. On ACTION_DOWN both still refer to the previous
        // gesture, but nothing on that path reads the results.
        float deltaY = event.getRawY() - mTouchStartX;
        float deltaX = event.getRawX() - mTouchStartY;
        // With deltaX 0 the float division gives Infinity, so a purely vertical drag counts as
        // steep. With both deltas 0 it gives NaN, which fails every comparison. Above 2 means more
        // than twice as much vertical travel as horizontal.
        float angle = Math.abs(deltaY / deltaX);
        // Horizontal travel in centimetres: pixels over xdpi gives inches, times 2.54. For example
        // 160 px at 320 xdpi gives 1.27.
        float seekLength = deltaX / dm.xdpi * 2.54f;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                longPressing = true;
                // longPressing stays true for at most 250 ms; longPressRunnable only clears it.
                uiHandler.postDelayed(longPressRunnable, 250);
                mTouchStartX = event.getRawY();
                if (audioManager != null) {
                    mTouchLastX = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                gestureState = 0;
                mTouchStartY = event.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:
                upX = (int) event.getX();
                upY = (int) event.getY();
                // Moving more than 100 px on either axis from the down point cancels the pending
                // long press.
                if (Math.abs(upX - downX) > 100 || Math.abs(upY - downY) > 100) {
                    longPressing = false;
                    uiHandler.removeCallbacks(longPressRunnable);
                }
                if (angle > 2) {
                    // The right half adjusts volume and the left half brightness. With seeking
                    // disabled the whole width adjusts volume. With seeking enabled, a start
                    // exactly at widthPixels / 2 adjusts neither.
                    if (!mIsSeekEnabled || mTouchStartY > dm.widthPixels / 2) {
                        adjustVolume(deltaY);
                    }
                    if (mIsSeekEnabled && mTouchStartY < dm.widthPixels / 2) {
                        adjustBrightness(deltaY);
                    }
                }
                adjustSeek(angle, seekLength, false);
                break;
            case MotionEvent.ACTION_UP:
                adjustSeek(angle, seekLength, true);
                upX = (int) event.getX();
                upY = (int) event.getY();
                // An up event within 100 px of the down point on both axes counts as a tap.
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
        return longPressing || gestureState != 0;
    }

    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    /**
     * A second tap within 300 ms is a double click and cancels the pending single tap. Otherwise
     * doubleClickRunnable toggles the controls after 300 ms.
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
        AnimationUtils2.INSTANCE.playLikeAnimation(mLottieAnimationView, new AnimationUtils2.AnimationCallback() {
            @Override
            public void onFinish() {
                // 网络判断
                if (!NetWorkHelper.isNetworkAvailable((Context) DancePlayActivity.this)) {
                    // The network is checked when the like animation ends, not when it starts.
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
        Log.d("DancePlayActivity", "we can do sth for double click here");
        // Users who are not logged in get the login screen instead of a like.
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

    Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (doubleClickPending) {
                doubleClickPending = false;
                // A single tap hides the controls when they are visible and shows them otherwise.
                if (isControllerVisible) {
                    onTouchControl(8, false);
                } else {
                    onTouchControl(0, true);
                }
            }
        }

    };

    /**
     * 手指滑动的长度转化为音量
     */
    private void adjustVolume(float seekLength) {
        // Volume gestures are ignored while endAdMode is 1.
        if (endAdMode == 1) {
            return;
        }
        if (gestureState == 0 || gestureState == 1) {
            // An upward swipe gives a negative deltaY, hence the minus. Example: mSeekStartMs
            // 1080, maxVolume 15 and a 360 px upward swipe give offset 5. Swipes shorter than
            // mSeekStartMs / maxVolume (72 px here) give 0 and change nothing.
            int offset = -(int) ((seekLength / mSeekStartMs) * maxVolume);
            // The target is measured from the volume saved at ACTION_DOWN, so repeated MOVE events
            // do not add up. From 7 the example above gives 12, clamped to 0..maxVolume.
            int position = (int) (Math.min((Math.max((mTouchLastX + offset), 0)), maxVolume));
            if (offset != 0 && audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, position, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Shows the volume the system actually applied, so 12 of 15 reads 80 %. When
                // maxVolume is 0 the offset is always 0, so this division is never reached.
                showOverlay(getString(com.bokecc.dance.R.string.volume) + "\u00A0" + ((100 * currentVolume) / maxVolume) + " %", 1000);
            }
        }
    }
}
