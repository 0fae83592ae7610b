/*
 * Wraps an IJK video view in a self-contained list/feed player: a cover with a play button, a
 * control bar with seek bar, a thin bottom progress bar, a buffering spinner and a double-tap like
 * animation. Playback starts from requestPlay or playWhenAllowed, which gate on network state and
 * lead to getPlayUrl. getPlayUrl registers this view with VideoPlayerManager and fetches the URL
 * list, then onPlayUrlsLoaded opens the first URL. The prepared callback runs onVideoPrepared,
 * which binds playerControl, hides the cover, starts playback and sends the statistics reports. A
 * weakly referencing MessageHandler drives the once-per-second progress refresh, control auto-hide
 * and delayed seeks, while a Timer counts played seconds. release tears all of this down and is
 * the point where the exit statistics are sent.
 */
package com.bokecc.dance.player.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.manager.VideoPlayerManager;
import com.bokecc.dance.serverlog.VideoHitReporter;
import com.bokecc.dance.task.VideoPlaySpeedLogger;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.live.view.PeriscopeLayout;
import com.bokecc.tinyvideo.util.TinyVideoUrlHelper;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.libijk.core.ListIjkVideoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video container, with the video, controls, bottom bar, like overlay and buffer spinner, is a
 * child of this view, and the cover is inflated above it. In full screen only the container is
 * moved into the activity's content view, so the cover stays behind.
 */
public class MediaWrapperView extends RatioFrameLayout {
    // 屏幕触摸相关
    private GestureDetector gestureDetector;

    /**
     * Spinner inside the cover layout, shown from getPlayUrl until the cover is hidden on prepare
     * or reset by resetCover.
     */
    private ProgressBar loadingProgress;
    /**
     * Spinner over the video, toggled by the player's info callback during stalls.
     */
    private ProgressBar bufferProgress;
    /**
     * Two-pixel-high progress line that is visible only while the control bar is hidden:
     * hideControls shows it and showControls hides it.
     */
    private ProgressBar bottomProgress;
    private Context context;
    /**
     * Full-size overlay on the video container that plays the floating like animation on a double
     * tap.
     */
    private PeriscopeLayout periscopeLayout;
    private View.OnClickListener shareListener;
    /**
     * Called after onVideoPrepared has run, so the caller sees playback already started and
     * controls already hidden.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * Invoked from getPlayUrl with the cover play layout as its argument, before the ad check, so
     * it fires for ads too.
     */
    private View.OnClickListener coverClickListener;
    /**
     * Called as the last step of release, after the player, handler and wake lock have been torn
     * down.
     */
    private View.OnClickListener releaseListener;

    // 上次切换全屏时间戳
    private long lastToggleTime = 0;
    /**
     * Created lazily in openVideoUrl and set to null in release and destroy, so every use checks
     * it for null first.
     */
    private Handler handler;
    /**
     * When true, a double tap still plays the animation but sends no like request.
     */
    private boolean liked = false;
    private TagCloudLayout tagCloudLayout;
    private LinearLayout homeTagLayout;
    private ImageView coverGradient;
    private FrameLayout videoContainer;
    /**
     * Its visibility is also what toggleControls reads to decide whether to show or hide.
     */
    private View controlLayout;
    /**
     * Set by setLayoutFinish and removed from this view on release.
     */
    private View finishedLayout;

    /**
     * 初始化相关
     */
    // 是否全屏
    private boolean fullScreen = false;
    /**
     * Cleared by release and set again in onVideoPrepared, so taps between a release and the next
     * prepare are swallowed without effect.
     */
    private boolean touchEnabled = true;
    private boolean shouldRelease = true;
    private boolean continuePlay = false;
    /**
     * The most recent seconds counter scheduled on timer.
     */
    private RunTimeTask runTimeTask;
    /**
     * Created and acquired only when it is null, and set back to null only after a successful
     * release, so at most one lock is held at a time.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 视频相关
     */
    // 是否正在播放
    private boolean playing;
    private ListIjkVideoView videoView;
    /**
     * Null until the player is prepared and again after release; play, pause, getCurrentPosition
     * and the seek bar listener all return early while it is null.
     */
    private MediaController.MediaPlayerControl playerControl;
    // 上次播放区间, 进度
    private int seekTarget;
    /**
     * Last playback position in ms read by updateProgress.
     */
    private int currentPosition;

    // 片头跳过秒数
    private int headT;
    // 长度
    private int duration;

    /**
     * 视频信息相关
     */
    private TDVideoModel videoInfo;
    /**
     * getPlayUrl does nothing when this is empty, unless the view is in ad mode.
     */
    private String videoId;
    /**
     * Millisecond timestamp string regenerated by prepareTimers for each play request and sent
     * with speed reports.
     */
    private String playId;
    /**
     * The long time value and the int hash are added numerically before the string conversion, for
     * example 1000 + 25 gives "1025", not "100025".
     */
    private String uniqueId;
    /**
     * Copied as it stands into both speed reports and hit reports.
     */
    private String source;
    private String clientModule;

    private FrameLayout coverLayout;
    private FrameLayout coverPlayLayout;
    private TextView coverTitle;
    private TextView coverTag;
    private TextView controlTitle;
    private TextView coverDuration;
    private TextView coverHits;
    private TextView coverHitsC;
    private ImageView coverImg;
    private ImageView coverPlay;
    private ImageView screenSizeButton;
    private ImageView prePlayButton;
    private SeekBar progressSeekBar;
    private ImageView playButton;
    private TextView currentPositionText;
    private TextView durationText;

    // 上传数据相关
    public int playPercent = 0;
    /**
     * Counts the delayed re-checks made by refreshDuration while the player still reports no
     * duration.
     */
    private int prepareRetryCount = 0;
    /**
     * Server list from the last URL request; only the first entry is opened, and later lookups use
     * playUrlIndex.
     */
    private ArrayList<PlayUrl> playUrls;
    /**
     * Reset to 0 once the first URL is opened; the CDN and definition lookups bounds-check it
     * before use.
     */
    private int playUrlIndex;
    /**
     * Time the URL request began; computeBufferTime subtracts it when the player is prepared.
     */
    private long startTime;
    /**
     * Milliseconds from the start of the URL request to the prepared callback.
     */
    private long bufferTime;
    /**
     * Seconds of actual playback, incremented from the Timer thread by RunTimeTask while playing
     * is true.
     */
    private long playTime;
    /**
     * Limits the "complete" speed report to at most one per 5 s window.
     */
    private long lastCompleteTime;

    // 定时器
    private Timer timer;
    private VideoClickListener videoClickListener;

    /**
     * Notified on every confirmed single tap on the video, whether or not controls are enabled.
     */
    public static interface VideoClickListener {
        void onVideoClick();
    }

    // 加点赞动画
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector keep tracking the gesture and
            // report taps and double taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Ads consume the double tap without animating or liking.
            if (isAd) {
                return true;
            }
            startLikeAnimation(new int[]{0, 0});
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlsEnabled) {
                toggleControls();
            }
            if (videoClickListener != null) {
                videoClickListener.onVideoClick();
            }
            return true;
        }
    };

    /**
     * Every constructor ends in init, so the view hierarchy is complete as soon as the object
     * exists.
     */
    public MediaWrapperView(@NonNull Context context) {
        this(context, null);
    }

    public MediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: the container must exist before the video view and controls are added
     * into it, and the cover is inflated into this view after the container so it draws on top.
     * initListeners runs last because it needs all the views looked up.
     */
    private void init(Context context) {
        this.context = context;
        setClickable(true);
        initVideoContainer();
        initVideoView();
        initControlView();
        initCoverView();
        initListeners();

        hideControls();
        // hideControls has just made the bottom bar visible; it is hidden again here so a fresh
        // view shows only the cover.
        setBottomProgressVisibility(GONE);
    }

    /**
     * Creates the black, clickable container that holds everything that moves in full screen, and
     * adds it as the first child of this view.
     */
    private void initVideoContainer() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoContainer = new FrameLayout(getContext());
        videoContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        videoContainer.setClickable(true);
        addView(videoContainer, layoutParams);
    }

    private void initVideoView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoView = new ListIjkVideoView(getContext());
        videoView.setClickable(true);

        // Inserted at index 0 so the controls, bottom bar and overlays added later sit above the
        // video.
        videoContainer.addView(videoView, 0, layoutParams);
    }

    private void initControlView() {
        // Inflating with the container as root attaches the control layout to it, which is why the
        // lookups below search the container.
        View.inflate(context, R.layout.layout_media_control, videoContainer);

        controlLayout = videoContainer.findViewById(R.id.fl_control);
        screenSizeButton = (ImageView) videoContainer.findViewById(R.id.playScreenSizeBtn);
        playButton = (ImageView) videoContainer.findViewById(com.ixdatia.fitness.R.id.btnPlay);
        prePlayButton = (ImageView) videoContainer.findViewById(com.ixdatia.fitness.R.id.pre_play_btn);
        progressSeekBar = (SeekBar) videoContainer.findViewById(com.ixdatia.fitness.R.id.skbProgress);
        // Stays disabled until refreshDuration has a duration to use as its max.
        progressSeekBar.setEnabled(false);
        controlTitle = (TextView) videoContainer.findViewById(R.id.tv_title_control);
        durationText = (TextView) videoContainer.findViewById(com.ixdatia.fitness.R.id.videoDuration);
        currentPositionText = (TextView) videoContainer.findViewById(R.id.currentPosition);
        currentPositionText.setText(DurationFormatter.formatDuration(0));
        durationText.setText(DurationFormatter.formatDuration(0));

        // Horizontal bar two sp high, converted to pixels, pinned to the container's bottom edge.
        bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.spToPx(context, 2.0f), Gravity.BOTTOM);
        bottomProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_bar_play));
        videoContainer.addView(bottomProgress, progressParams);

        periscopeLayout = new PeriscopeLayout(context);
        FrameLayout.LayoutParams perisccopeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoContainer.addView(periscopeLayout, perisccopeParams);

        // The buffer spinner is inflated last, so it draws above the video and the like overlay.
        View.inflate(context, R.layout.progress_list_player, videoContainer);
        bufferProgress = (ProgressBar) videoContainer.findViewById(R.id.progressBar);
        setBufferProgressVisibility(GONE);
    }

    private void initCoverView() {
        // The cover goes into this view, not the container, so it stays in place when the
        // container moves to full screen.
        View.inflate(context, R.layout.layout_media_cover, this);
        coverLayout = (FrameLayout) findViewById(com.ixdatia.fitness.R.id.fl_cover);
        coverPlayLayout = (FrameLayout) findViewById(R.id.fl_cover_play);
        coverPlay = (ImageView) findViewById(R.id.iv_cover_play);
        coverImg = (ImageView) findViewById(com.ixdatia.fitness.R.id.iv_cover);
        coverTitle = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_cover_title);
        coverGradient = findViewById(R.id.iv_cover_gradient);
        coverTag = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_video_tag);
        coverDuration = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_cover_duration);
        coverHits = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_cover_hits);
        coverHitsC = (TextView) findViewById(R.id.tv_cover_hits_c);
        tagCloudLayout = (TagCloudLayout) findViewById(com.ixdatia.fitness.R.id.tag_home_layout);
        homeTagLayout = (LinearLayout) findViewById(com.ixdatia.fitness.R.id.ll_home_tag);
        // The loading spinner lives inside coverLayout, so hiding the cover hides it as well.
        View.inflate(context, R.layout.progress_list_player, coverLayout);
        loadingProgress = (ProgressBar) coverLayout.findViewById(R.id.progressBar);
        setLoadingVisibility(GONE);
    }

    private void initListeners() {
        gestureDetector = new GestureDetector(context, gestureListener);

        // Always returns true, so the container consumes every touch even while touchEnabled is
        // false.
        videoContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (touchEnabled) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Small play/pause toggle driven by the playing flag; it does nothing before prepare
        // because play and pause return early without a playerControl.
        prePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    StatUtils.countEvent(context,"Event_Recommend_Play_Pause");
                    pause();
                } else {
                    play();
                }
            }
        });

        screenSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullScreen();
            }
        });

        coverPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPlay();
            }
        });

        // Mute is applied before onVideoPrepared starts playback, so a muted view never plays
        // audible sound; mute must be called before the player is prepared.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (muted) {
                    iMediaPlayer.setVolume(0.0f, 0.0f);
                }
                onVideoPrepared();
                if (preparedListener != null) {
                    preparedListener.onPrepared(iMediaPlayer);
                }
            }
        });

        // Pauses only when more than 3 s remained or the duration or position is not positive. For
        // example, at duration 60000 and position 59000 the remainder is 1000, so no pause is
        // made; a remainder of 10000 leads to a pause.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mp.getDuration() - mp.getCurrentPosition() > 3000L || mp.getDuration() <= 0 || mp.getCurrentPosition() <= 0) {
                    pause();
                }
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Shows the buffer spinner on info code 701 and hides it on 702; other codes are
                // ignored, but true is still returned.
                if (what == 701) {
                    setBufferProgressVisibility(VISIBLE);
                } else if (what == 702) {
                    setBufferProgressVisibility(GONE);
                }
                return true;
            }


        });

        // release may return early if full screen was toggled within the last 300 ms; the toast is
        // shown either way.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                release();
                ToastUtil.getInstance().showLongToast("");
                return true;
            }
        });
    }

    /**
     * Handles seek bar drags: it stops progress updates while dragging, shows the target time, and
     * seeks once the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (null == playerControl) {
                return;
            }
            if (handler != null) {
                // Stops the once-per-second refresh and the auto-hide during a drag, so neither
                // overwrites the thumb or hides the bar mid-drag.
                handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                handler.removeMessages(MESSAGE_HIDE_CONTROL);
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (null == playerControl) {
                return;
            }

            if (fromUser) {
                // A drag to the very end is pulled back 100 ms, for example 60000 becomes 59900,
                // so the seek lands just short of the end.
                if (progress == playerControl.getDuration()) {
                    progress = progress - 100;
                }
                seekTarget = progress;
                currentPositionText.setText(DurationFormatter.formatDuration(seekTarget));
            }

            // Runs for programmatic changes too, so the once-per-second updateProgress keeps
            // playPercent in step with playback.
            updatePlayPercent(progress);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (null == playerControl) {
                return;
            }

            // 设置进度
            if (handler != null) {
                // Both messages share the same delay, and the handler processes them in the order
                // they were queued, so the seek happens before the progress loop resumes.
                handler.sendEmptyMessageDelayed(MESSAGE_SEEK_TO, 50);
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 50);
            }

            // Restarts the 5 s auto-hide when playing.
            showControls();
        }

    };

    private boolean muted = false;

    /**
     * Variant of requestPlay with no dialog and no toast: off Wi-Fi it does nothing unless
     * VideoPlayerManager is already active.
     */
    public void playWhenAllowed() {
        if (NetWorkHelper.isWifiConnected(context) || VideoPlayerManager.getInstance().isActive()) {
            getPlayUrl();
        }
    }

    /**
     * With no network it shows a toast and stops. On Wi-Fi, or once the manager is active, it
     * fetches at once. Otherwise it asks first, and confirming sets the manager active so later
     * requests skip the dialog.
     */
    public void requestPlay() {
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            ToastUtil.getInstance().showToast5("请检查网络后再试");
            return;
        }

        if (NetWorkHelper.isWifiConnected(context) || VideoPlayerManager.getInstance().isActive()) {
            getPlayUrl();
        } else {
            DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            VideoPlayerManager.getInstance().setActive(true);
                            getPlayUrl();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    }, R.string.only_wifi_title, R.string.only_wifi_body, R.string.only_wifi_ok,
                    R.string.only_wifi_cancel);
        }
    }

    /**
     * Shared by both play entry points: it prepares this view as the sole active player, swaps the
     * cover's play button for the loading spinner, and requests the URL list.
     */
    private void getPlayUrl() {
        if (!isAd && TextUtils.isEmpty(videoId)) {
            return;
        }
        // Other wrappers are released before this one registers with the manager.
        VideoPlayerManager.releaseAll();
        VideoPlayerManager.getInstance().setWrapperView(MediaWrapperView.this);
        uniqueId = System.currentTimeMillis() + hashCode() + "";
        coverPlayLayout.setVisibility(GONE);
        setLoadingVisibility(VISIBLE);
        if (null != coverClickListener) {
            coverClickListener.onClick(coverPlayLayout);
        }
        // Ads stop after the cover change and the listener callback: no timers are started and no
        // URL is requested.
        if(isAd){
            return;
        }
        prepareTimers();
        // A failed request is routed through onPlayUrlsLoaded(null), which restores the cover and
        // shows the error toast.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().getNewPlayUrlList(videoId),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleDefinition((DefinitionModel) data, responseInfo);
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) throws Exception {
                        onPlayUrlsLoaded(null);
                    }

                    public void handleDefinition(DefinitionModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Only the sd list of the definition model is used; a null or empty list
                        // counts as a failure.
                        if (data != null && data.sd != null && data.sd.size() > 0) {
                            onPlayUrlsLoaded((ArrayList<PlayUrl>) data.sd);
                        } else {
                            onPlayUrlsLoaded(null);
                        }
                    }
                });
    }

    /**
     * Each play request gets a new playId and start time, and playTime restarts from 0 through
     * startRunTimer.
     */
    private void prepareTimers() {
        playId = System.currentTimeMillis() + "";
        startTime = System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
        }

        startRunTimer();
    }

    /**
     * Switches between the inline view and full screen. Portrait or sensor-portrait requested
     * orientation counts as inline and goes to landscape; any other orientation goes back to
     * portrait. Either way, a paused video is resumed.
     */
    private void toggleFullScreen() {
        // Stamped first, so a release triggered by the rotation within 300 ms is ignored.
        lastToggleTime = System.currentTimeMillis();
        if (CommonUtils.getActivity(context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || CommonUtils.getActivity(context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // change to landscape
            if (!isAd) {
                StatUtils.countEvent(context, "EVENT_XB_HOME_BIGSCREEN");
            }
            fullScreen = true;
            ScreenUtils.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ScreenUtils.enterFullScreen(CommonUtils.getActivity(context));
            CommonUtils.getActivity(context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup content = (ViewGroup) CommonUtils.getActivity(context).findViewById(android.R.id.content);
            // The container must be removed from this view before it is added to the content view,
            // because a view can only have one parent.
            this.removeView(videoContainer);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            content.addView(videoContainer, layoutParams);

            screenSizeButton.setImageResource(R.drawable.icon_minimize);

            if (!playing) {
                play();
            }
        } else {
            fullScreen = false;
            // change to portrait
            ScreenUtils.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtils.exitFullScreen(CommonUtils.getActivity(context));
            ActivityUtils.INSTANCE.getActivity(context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            ViewGroup content = (ViewGroup) CommonUtils.getActivity(context).findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            content.removeView(videoContainer);
            // Put back at index 0 so the cover, inflated into this view later, stays drawn above
            // it.
            addView(videoContainer, 0, layoutParams);

            screenSizeButton.setImageResource(R.drawable.icon_maximize);

            if (!playing) {
                play();
            }
        }
    }

    /**
     * Tries only the first URL. A null or empty list, or a first entry with a null or blank URL,
     * restores the cover with a "play address error" toast.
     */
    private void onPlayUrlsLoaded(ArrayList<PlayUrl> playUrls) {
        this.playUrls = playUrls;
        if (playUrls != null && playUrls.size() > 0) {
            PlayUrl playUrlTemp = playUrls.get(0);
            if (playUrlTemp != null && !TextUtils.isEmpty(playUrlTemp.url)) {
                openVideoUrl(playUrlTemp.url);
                playUrlIndex = 0;
            } else {
                resetCover();
                ToastUtil.getInstance().showToast5("播放地址出错");
            }
        } else {
            resetCover();
            ToastUtil.getInstance().showToast5("播放地址出错");
        }
    }

    private boolean isAd;

    public void setPlayAd(boolean isAd) {
        this.isAd = isAd;
    }

    /**
     * Ensures the message handler exists before playback, so the progress, hide and seek messages
     * have somewhere to go. With useEncryptedUri the path is routed through the proxy helper,
     * falling back to the raw path if it returns null.
     */
    public void openVideoUrl(String filePath) {
        if (handler == null) {
            handler = new MessageHandler(this);
        }

        if (useEncryptedUri) {
            String encryptedPath = TinyVideoUrlHelper.getQueryProxyUrl(filePath, filePath);
            if (encryptedPath == null) {
                encryptedPath = filePath;
            }
            videoView.setVideoURI(Uri.parse(encryptedPath));
        } else {
            videoView.setVideoPath(filePath);
        }
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoInfo(TDVideoModel videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setHeadT(int headT) {
        this.headT = headT;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLayoutFinish(View view) {
        layoutFinished = true;
        finishedLayout = view;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public ImageView getCoverImg() {
        return coverImg;
    }

    public ImageView getCoverPlay() {
        return coverPlay;
    }

    public TextView getCoverTitle() {
        return coverTitle;
    }

    public TextView getCoverTag() {
        return coverTag;
    }

    public TextView getControlTitle() {
        return controlTitle;
    }

    public TextView getCoverDuration() {
        return coverDuration;
    }

    public TextView getCoverHits() {
        return coverHits;
    }

    public TextView getTvCoverHitsC(){
        return coverHitsC;
    }

    public LinearLayout getLlHomeTag() {
        return homeTagLayout;
    }

    public TagCloudLayout getTagCloudLayout() {
        return tagCloudLayout;
    }

    public ImageView getIvCoverGradient() {
        return coverGradient;
    }

    /**
     * Returns 0 before prepare and after release, when playerControl is null.
     */
    public int getCurrentPosition() {
        return playerControl != null ? playerControl.getCurrentPosition() : 0;
    }

    public void setShouldRelease(boolean shouldRelease) {
        this.shouldRelease = shouldRelease;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setContinuePlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnShareListener(View.OnClickListener listener) {
        this.shareListener = listener;
    }

    public void setOnCoverListener(View.OnClickListener listener) {
        this.coverClickListener = listener;
    }

    public void setOnReleaseListener(View.OnClickListener listener) {
        this.releaseListener = listener;
    }

    /**
     * Tears down playback and returns the view to its cover state. It is skipped entirely within
     * 300 ms of a full-screen toggle. If in full screen, it first restores the inline layout,
     * which also resumes a paused video, before the pause below.
     */
    public void release() {
        // 刚切换过全屏时不释放
        if ((System.currentTimeMillis() - lastToggleTime) < 300) {
            return;
        }

        AppLogger.debug(TAG, "release: ");
        if (fullScreen) {
            toggleFullScreen();
        }
        releaseWakeLock();
        resetCover();
        // Pause, player release, the exit speed report and timer cancellation happen only when the
        // video view has child views.
        if (videoView != null && videoView.getChildCount() > 0) {
            pause();
            videoView.release(true);
            videoView.removeAllViews();
            // 上传播放速度数据
            reportPlaySpeed("exit", playPercent);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        if (finishedLayout != null) {
            removeView(finishedLayout);
        }
        if (handler != null) {
            // Removing all messages stops the self-rescheduling progress loop and any pending
            // auto-hide or seek.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (playerControl != null) {
            playerControl = null;
        }
        // Taps on the video are ignored from here until the next prepare sets this back.
        touchEnabled = false;

        if(null != releaseListener) {
            releaseListener.onClick(this);
        }
    }

    /**
     * Detaches the video container and makes the cover play button and this view unclickable, so
     * requestPlay can no longer be triggered by a tap.
     */
    public void destroy() {
        if (videoContainer != null) {
            removeView(videoContainer);
        }

        resetCover();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        coverPlayLayout.setClickable(false);
        setClickable(false);
    }

    /**
     * playerControl is bound first because every later step needs it. The duration is read and the
     * intro skipped before play, and hideControls comes after play because play shows the
     * controls.
     */
    private void onVideoPrepared() {
        playerControl = videoView;
        touchEnabled = true;
        computeBufferTime();

        // 开始播放
        setCoverVisibility(GONE);
        // May defer itself in 300 ms steps if the player has no duration yet.
        refreshDuration();
        seekToHeadT();
        play();

        hideControls();
        acquireWakeLock();
        // These three reports run on every prepare and each returns early for ads; the hit and
        // watch-person reports also require videoInfo.
        reportVideoHits();
        reportWatchPerson();
        scheduleWatchReport();
    }

    /**
     * Keeps the screen on during playback through both a wake lock and the video view's
     * keep-screen-on flag; failures are only logged.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        getClass().getCanonicalName());
                wakeLock.acquire();
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is released and cleared only if it is held; the keep-screen-on flag is cleared
     * regardless.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCoverVisibility(int visibility) {
        coverLayout.setVisibility(visibility);
    }

    private void setLoadingVisibility(int visibility) {
        loadingProgress.setVisibility(visibility);
    }

    private void setBufferProgressVisibility(int visibility) {
        bufferProgress.setVisibility(visibility);
    }

    private void setBottomProgressVisibility(int visibility) {
        bottomProgress.setVisibility(visibility);
    }

    /**
     * Restores the cover with its play button and hides the loading spinner; this is the state for
     * idle, failure and release.
     */
    private void resetCover() {
        coverLayout.setVisibility(VISIBLE);
        coverPlayLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(GONE);
    }

    /**
     * There is no re-enabling call here: afterwards showControls and single taps no longer show
     * the bar, while hideControls still works.
     */
    public void disableControls() {
        controlsEnabled = false;
    }

    public void setOnVideoViewClickListener(VideoClickListener listener) {
        videoClickListener = listener;
    }

    /**
     * Does nothing before prepare. Otherwise it starts the player, updates both play icons, and
     * shows the controls with a 5 s auto-hide.
     */
    public void play() {
        if (playerControl == null) {
            return;
        }
        playerControl.start();
        playing = true;
        updatePlayIcons();
        showControls();
    }

    /**
     * Does nothing before prepare. The controls shown afterwards get no auto-hide, because playing
     * is already false.
     */
    public void pause() {
        if (playerControl == null) {
            return;
        }
        playerControl.pause();
        playing = false;
        updatePlayIcons();

        showControls();
    }

    private void toggleControls() {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Does nothing once controls are disabled. Without a handler, before the first open, the bar
     * is shown with no auto-hide.
     */
    public void showControls() {
        if (controlsEnabled) {
            if (handler != null) {
                handler.removeMessages(MESSAGE_HIDE_CONTROL);
                // 如果播放状态5s隐藏控制条
                if (playing) {
                    handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, 5000);
                }
            }
            controlLayout.setVisibility(View.VISIBLE);
            setBottomProgressVisibility(GONE);
        }
    }

    private boolean controlsEnabled = true;

    /**
     * Not gated by controlsEnabled, so it can always hide the bar and bring back the bottom line.
     */
    public void hideControls() {
        controlLayout.setVisibility(View.GONE);
        setBottomProgressVisibility(VISIBLE);
    }

    /**
     * headT of 0 or less means playback starts from the beginning.
     */
    private void seekToHeadT() {
        if (headT > 0) {
            playerControl.seekTo(headT * 1000);
        }
    }

    private void computeBufferTime() {
        bufferTime = System.currentTimeMillis() - startTime;
    }

    /**
     * Proceeds once playerControl is null, the duration is positive, or the count has reached 3;
     * otherwise it re-checks after 300 ms. The count is raised only after each nested call has
     * posted the next one, so counts 0, 1, 2 and 3 are checked in turn and the fourth delayed call
     * proceeds with whatever duration is there, possibly 0.
     */
    private void refreshDuration() {
        try {
            if (null == playerControl || (playerControl.getDuration() > 0 || prepareRetryCount >= 3)) {
                if (null != playerControl) {
                    duration = playerControl.getDuration();
                }
                durationText.setText(DurationFormatter.formatDuration(duration));
                progressSeekBar.setEnabled(true);
                progressSeekBar.setMax(duration);
                bottomProgress.setMax(duration);
                if (handler != null) {
                    // Starts the once-per-second progress loop handled by MessageHandler.
                    handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                }
                hideControls();
            } else {
                // 时长尚未就绪时，300ms 后重试，最多 3 次
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshDuration();
                        prepareRetryCount++;
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from MESSAGE_SEEK_TO after a drag ends; seekTarget is already in ms.
     */
    private void seekToProgress() {
        playerControl.seekTo(seekTarget);
    }

    /**
     * Reads position and buffer level, updates both bars and the time label, then reschedules
     * itself 1 s later until the handler is cleared. The buffered percent is scaled to the bar
     * max: 50% of 60000 gives a secondary progress of 30000. Setting the progress also calls
     * onProgressChanged, which updates playPercent.
     */
    private void updateProgress() {
        currentPosition = playerControl.getCurrentPosition();
        progressSeekBar.setProgress(currentPosition);
        bottomProgress.setProgress(currentPosition);
        int bufferPercentage = playerControl.getBufferPercentage();
        int secondaryProgress = bufferPercentage * progressSeekBar.getMax() / 100;
        progressSeekBar.setSecondaryProgress(secondaryProgress);
        bottomProgress.setSecondaryProgress(secondaryProgress);
        currentPositionText.setText(DurationFormatter.formatDuration(currentPosition));

        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000);
        }
    }

    private void updatePlayIcons() {
        if (playing) {
            playButton.setImageResource(R.drawable.icon_pause);
            prePlayButton.setImageResource(R.drawable.icon_daping_pause);
        } else {
            playButton.setImageResource(R.drawable.icon_play);
            prePlayButton.setImageResource(R.drawable.icon_daping_play);
        }
    }

    /**
     * The first run is immediate and later runs follow every 1000 ms on the timer thread; each run
     * adds one second to playTime while playing.
     */
    private void startRunTimer() {
        playTime = 0;
        runTimeTask = new RunTimeTask(MediaWrapperView.this);
        timer.schedule(runTimeTask, 0, 1000);
    }

    /**
     * For example, position 59500 of 60000 gives 99.16, truncated to 99, which is promoted to 100
     * and sends a "complete" report if the last one was more than 5 s ago.
     */
    private void updatePlayPercent(int position) {
        if (isAd) {
            return;
        }

        if (null == videoInfo) {
            return;
        }
        playPercent = (int) ((position * 100f) / duration);
        if (playPercent == 99) {
            playPercent = 100;
            if (System.currentTimeMillis() - lastCompleteTime > 5000) {
                reportPlaySpeed("complete", playPercent);
                lastCompleteTime = System.currentTimeMillis();
            }
        }
    }

    /*
     * 上传播放速度数据
     */
    private void reportPlaySpeed(String action, int rate) {
        if (isAd) {
            return;
        }

        if (null != videoInfo) {
            int percent;
            if (duration <= 0) {
                percent = 0;
            } else {
                percent = (int) Math.ceil(playTime * 1000l * 100l / duration);
            }
            percent = (percent > 100) ? 100 : percent;
            // "0" only when getTeach returns exactly the empty string; any other value gives "1".
            String videotype = "".equals(videoInfo.getTeach()) ? "0" : "1";
            String cdn_source = get_cdn_sourse();
            String ishigh = "0";// 默认为0
            // ishigh stays "0" without a valid current URL entry. Otherwise it is "0" when that
            // entry's define is "2", and "1" for any other or empty value.
            if (null != playUrls && playUrls.size() > 0 && playUrlIndex < playUrls.size()
                    && null != playUrls.get(playUrlIndex)) {
                String def = playUrls.get(playUrlIndex).define;
                if (!TextUtils.isEmpty(def) && def.equals("2")) {
                    ishigh = "0";
                } else {
                    ishigh = "1";
                }
            }
            VideoPlaySpeedModel videoPlaySpeedModel = new VideoPlaySpeedModel();
            videoPlaySpeedModel.vid = videoInfo.getVid();
            videoPlaySpeedModel.rate = rate + "";
            videoPlaySpeedModel.action = action;
            videoPlaySpeedModel.online = "0";
            videoPlaySpeedModel.percent = percent + "";
            videoPlaySpeedModel.isdownload = "";
            videoPlaySpeedModel.videotype = videotype;
            videoPlaySpeedModel.old_ac = "MainActivity";
            videoPlaySpeedModel.new_ac = "MainActivity";
            videoPlaySpeedModel.isnew = "";
            videoPlaySpeedModel.buffertime = bufferTime + "";
            videoPlaySpeedModel.cdn_source = cdn_source;
            videoPlaySpeedModel.ishigh = ishigh;
            videoPlaySpeedModel.playtime = playTime + "";
            videoPlaySpeedModel.playid = playId;
            videoPlaySpeedModel.source = source;
            videoPlaySpeedModel.client_module = clientModule;
            videoPlaySpeedModel.lite = "1";
            VideoPlaySpeedLogger.logVideoPlaySpeed(context, videoPlaySpeedModel);
        }
    }

    // 上传有效点击
    private void reportVideoHits() {
        if (isAd) {
            return;
        }

        if (null == videoInfo) {
            return;
        }
        try {
            String cdn_source = get_cdn_sourse();
            VideoHitsModel videoHits = new VideoHitsModel();
            videoHits.id = videoInfo.getVid();
            videoHits.cdn_source = cdn_source;
            videoHits.source = source;
            videoHits.client_module = clientModule;
            videoHits.page = videoInfo.page;
            videoHits.position = (videoInfo.position);
            videoHits.rsource = videoInfo.getRsource();
            videoHits.ruuid = videoInfo.getRuuid();
            videoHits.rmodelid = videoInfo.getRmodelid();
            videoHits.strategyid = videoInfo.getStrategyid();
            videoHits.lite = "1";
            videoHits.frank = videoInfo.getFrank();
            videoHits.createtime = videoInfo.getCreatetime();
            AppLogger.debug("MediaWrapperView", "VideoHitsModel:" + videoHits.source + ",client_module:" + videoHits.client_module);
            VideoHitReporter videoHitReporter = new VideoHitReporter();
            videoHitReporter.reportVideoHit(null, videoHits);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the CDN name of the current URL entry, or "UNKONW" when there is no valid entry or
     * the name is empty.
     */
    private String get_cdn_sourse() {
        String cdn_source = "";
        if (null != playUrls && playUrls.size() > 0 && playUrlIndex < playUrls.size()
                && null != playUrls.get(playUrlIndex)) {
            cdn_source = playUrls.get(playUrlIndex).cdn_source;
        }

        if (TextUtils.isEmpty(cdn_source)) {
            cdn_source = "UNKONW";
        }

        return cdn_source;
    }

    // 本地记录中还没有该VID时,上传观看人数
    private void reportWatchPerson() {
        if (isAd) {
            return;
        }
        if (null == videoInfo) {
            return;
        }
        try {
            final String watchVid = AppPrefs.getWatchVid(context.getApplicationContext());
            if (!TextUtils.isEmpty(watchVid) && watchVid.contains(videoInfo.getVid())) {

            } else {
                ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                        ApiRequestHelper.getBasicService2().watchPersonNum(videoInfo.getVid()),
                        new SimpleResponseCallback() {
                            @Override
                            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                AppPrefs.appendWatchVid(context.getApplicationContext(),
                                        videoInfo.getVid());
                            }

                            @Override
                            public void onFailure(String msg, int errorCode) throws Exception {

                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the recent-video save 3 s after prepare; DelayedWatchTask holds the view weakly,
     * so a discarded view does not run it.
     */
    private void scheduleWatchReport() {
        if (isAd) {
            return;
        }

        postDelayed(new DelayedWatchTask(this), 3000);
    }

    /**
     * On an io thread, stamps videoInfo with the current time and adds it to the recent-video
     * list. Either callback disposes the subscription and clears the field. A null videoInfo emits
     * nothing, so neither callback runs.
     */
    private void saveVideoInfoAsync() {
        disposable = Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        if (null != videoInfo) {
                            videoInfo.watchtime = TimeUtils.getCurrentDateTime();
                            AppPrefs.addRecentVideo(TDVideoModel.tojsonString(videoInfo));
                            e.onNext(new Object());
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object basicResModel) throws Exception {
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                });
    }

    private Disposable disposable;

    /**
     * Animation start points are centred on the overlay: with a width of 1000 and a drawable width
     * of 100, full screen gives x = 500 - 50 = 450, and the inline 0.7 scale gives 500 - 35 = 465.
     * Users who are not logged in are sent to login instead.
     */
    private void startLikeAnimation(int... location) {
        if (AccountUtils.isLoggedIn()) {
            if (fullScreen) {
                periscopeLayout.startBeizerAnimation(periscopeLayout.getWidth() / 2 - periscopeLayout.getdWidth() / 2, periscopeLayout.getHeight() / 2 - periscopeLayout.getdHeight() / 2, false);
            } else {
                periscopeLayout.startBeizerAnimation(
                        (int) (periscopeLayout.getWidth() / 2 - periscopeLayout.getdWidth() * .7f / 2),
                        (int) (periscopeLayout.getHeight() / 2 - periscopeLayout.getdHeight() * .7f / 2)
                        , false);
            }
            if (!liked) {
                likeVideo(videoId, "0");
            }
        } else {
            IntentUtils.showLogin((Context) CommonUtils.getActivity(context));
        }

    }

    /**
     * A flag of "0" sends the like call with "1"; any other flag sends the cancel call. Success
     * responses are ignored and failures show a toast. The flag must not be null, because equals
     * is called on it.
     */
    public void likeVideo(String id, String flag) {
        StatUtils.countEvent(context, "EVENT_HOME_VIDEO_LIKE");

        if (flag.equals("0")) {
            ApiClient
                    .getInstance(RpcHelper.paramFunc.get())
                    .getBasicService()
                    .getGood(id, "1")
                    .enqueue(new Callback<BaseModel<GoodVideoModel>>() {

                        @Override
                        public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                        }

                        @Override
                        public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                            ToastUtil.getInstance().showToastSafe(context, "");
                        }

                    });
        } else {
            ApiClient
                    .getInstance(RpcHelper.paramFunc.get())
                    .getBasicService()
                    .getCancelGood(id)
                    .enqueue(new Callback<BaseModel<GoodVideoModel>>() {

                        @Override
                        public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {

                        }

                        @Override
                        public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                            ToastUtil.getInstance().showToastSafe(context, "");
                        }

                    });
        }
    }

    /**
     * Holds the view only weakly, so delayed progress, hide and seek messages do not keep a
     * detached view alive; once the view is collected, messages are dropped.
     */
    static class MessageHandler extends Handler {
        WeakReference viewRef;

        MessageHandler(FrameLayout view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null)
                return;
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                    ((MediaWrapperView) viewRef.get()).updateProgress();
                    break;
                case MESSAGE_HIDE_CONTROL:
                    ((MediaWrapperView) viewRef.get()).hideControls();
                    break;
                case MESSAGE_SEEK_TO:
                    ((MediaWrapperView) viewRef.get()).seekToProgress();
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's own thread and adds one to playTime per tick only while the view reports
     * playing; the weak reference lets the view be collected while the timer lives on.
     */
    static class RunTimeTask extends TimerTask {
        WeakReference viewRef;

        public RunTimeTask(MediaWrapperView runWrapper) {
            viewRef = new WeakReference(runWrapper);
        }

        @Override
        public void run() {
            MediaWrapperView mediaWrapperView = ((MediaWrapperView) viewRef.get());
            if (mediaWrapperView == null) {
                return;
            }
            boolean pause = false;
            try {
                pause = !mediaWrapperView.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!pause) {
                AppLogger.debug("MediaWrapperView", "runTime : " + mediaWrapperView.playTime);
                mediaWrapperView.playTime++;
            }

        }
    }

    /**
     * Runs on the view's message queue through postDelayed and calls saveVideoInfoAsync unless the
     * view has already been collected.
     */
    static class DelayedWatchTask implements Runnable {

        WeakReference viewRef;

        DelayedWatchTask(FrameLayout view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            if (viewRef.get() == null)
                return;

            ((MediaWrapperView) viewRef.get()).saveVideoInfoAsync();
        }
    }

    /**
     * Takes effect only at the next prepared callback, which sets the player volume to zero.
     */
    public void mute() {
        muted = true;
    }

    private static final String TAG = "MediaWrapperView";
    /**
     * These codes are the three message types MessageHandler handles: progress refresh, control
     * hide and seek.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 101;
    private static final int MESSAGE_HIDE_CONTROL = 102;
    private static final int MESSAGE_SEEK_TO = 103;
    private boolean layoutFinished = false;

    /**
     * When true, openVideoUrl routes the path through TinyVideoUrlHelper's proxy URL.
     */
    private boolean useEncryptedUri = false;

}
