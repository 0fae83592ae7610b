/*
 * Builds the tappable control overlay for a local video player that sits on top of an
 * IjkVideoView. The overlay holds a header, a progress bar, play/pause, mirror, slow-speed,
 * AB-loop and previous/next or skip buttons, and it reads swipe gestures for seeking, volume and
 * brightness. Two WeakHandler-backed handlers drive the timing: overlayHandler hides the overlay,
 * hides the info text and refreshes progress about once a second, while progressHandler checks the
 * AB range every second and seeks back to A. Touches go either to a VideoGestureController, when
 * one was created, or through onTouchEvent's own gesture code. The view expects an Activity
 * context and needs setVideoView before any control is used, and the host must call destroy to
 * drop queued messages and the battery receiver; play-time counters feed analytics events, and
 * next/previous taps are published through observeSeek.
 */
package com.bokecc.dance.activity.localPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.sdk.VerticalSeekBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.VideoSectionModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.libijk.core.IjkVideoView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MenuController extends FrameLayout {
    /**
     * Player that every control acts on. setVideoView sets it and passes it on to the section and
     * gesture controllers, and it must be set before any control, gesture or progress refresh
     * runs.
     */
    private IjkVideoView videoView;
    /**
     * Page and module fields copied into the play-speed report; when this is null, those fields
     * are left out of the report.
     */
    private VideoPlaySpeedModel playSpeedModel;
    private SectionPlayController2 sectionController;
    private VideoGestureController progressOverlay;
    /**
     * Emits 1 when the next-video button is tapped and 2 when previous is tapped; subscribers
     * reach it through observeSeek.
     */
    private io.reactivex.subjects.PublishSubject<Integer> seekSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Added to a section's start time when a section is played directly.
     */
    private int seekOffset = 0;
    /**
     * checkAbLoop sets this right after it seeks back to A and clears it once the position is past
     * A, so a seek that has not landed yet is not issued again on the next one-second check.
     */
    private boolean loopSeeking = false;

    /**
     * Exposes the next/previous stream without letting callers push values into the subject.
     */
    public Observable<Integer> observeSeek() {
        return seekSubject.hide();
    }

    /**
     * Only togglePlayPause notifies this listener, passing true for playing.
     */
    interface MenuStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    private MenuStateListener menuStateListener;
    /**
     * Tracks only the pauses made through play and togglePlayPause; a pause done directly on the
     * player is not reflected here.
     */
    private boolean isPaused = false;

    public void setMenuStateListener(MenuStateListener listener) {
        this.menuStateListener = listener;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Read once in initView from an experiment flag. True shows the previous/next buttons and
     * false shows the 10-second skip buttons.
     */
    private boolean useNewLayout;
    private String vid;
    /**
     * Whether a next or previous video exists. These flags decide button visibility and the
     * display event each time the overlay appears in the new layout.
     */
    private boolean hasNextVideo = true;
    private boolean hasPreviousVideo = true;

    /**
     * Play id sent with play-speed reports. It is a millisecond timestamp, renewed when the run
     * time is reset to 0 or when resume finds it empty, and cleared by destroy.
     */
    private String sessionId = "";
    /**
     * Milliseconds the overlay stays up after showOverlay before FADE_OUT hides it.
     */
    private static final int OVERLAY_TIMEOUT = 5000;
    @BindView(R.id.audio_value_text)
    TextView audio_value_text;
    @BindView(R.id.audio_overlay_seekbar)
    VerticalSeekBar audio_overlay_seekbar;
    private AudioManager audioManager;
    /**
     * overlayHandler message codes: FADE_OUT_INFO hides the info text, SHOW_PROGRESS refreshes
     * progress, and FADE_OUT hides the overlay.
     */
    private static final int FADE_OUT_INFO = 4;
    private boolean isOverlayVisible;
    /**
     * Raised when a gesture issues a seek and cleared by the next progress change on the main seek
     * bar.
     */
    public boolean isSeekPending = false;
    /**
     * When true, showOverlay leaves the header as it is and hideOverlay skips the fade animation.
     */
    private boolean isHeaderPinned = false;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT = 1;
    /**
     * Touch modes for one gesture. ACTION_IDLE means no swipe was recognised, so ACTION_UP counts
     * as a tap; ACTION_BRIGHTNESS and ACTION_SEEK lock the gesture to that one action.
     */
    private static final int ACTION_IDLE = 0;
    // ── Speed / Mirror / AB / Countdown state ──
    private boolean isSlowMotion = false;
    private boolean isMirror = false;
    private boolean isCountdownMode = false;
    /**
     * Which AB handle moved, found by comparing the values of the current event with those stored
     * at ACTION_DOWN.
     */
    private boolean isLeftHandleDragging = false;
    private boolean isRightHandleDragging = false;
    /**
     * AB handle values in milliseconds, captured at the ACTION_DOWN of a range drag.
     */
    private double abStartValue = 0;
    private double abEndValue = 0;
    // ── Video duration (updated on each progress refresh) ──
    private long videoDuration = 0;
    private int playPercent = 0;

    private static final int ACTION_BRIGHTNESS = 2;
    private boolean isBrightnessGestureEnabled = true;

    // ── Progress tracking state ──
    private boolean isSeeking;
    /**
     * AB loop on/off. toggleAbLoop, setSeekbarABVisible and range drags set it; when it is false,
     * the per-second check in progressHandler stops rescheduling itself.
     */
    private boolean abLoopActive = false;
    /**
     * Makes the first brightness swipe start from the system brightness instead of the window's
     * default value.
     */
    private boolean needBrightnessInit = true;
    private String title;
    private String pageId = "0";
    private String oldActivity = "";
    /**
     * Shorter screen side in pixels, computed once. A vertical swipe of this length maps to the
     * full volume range.
     */
    private int screenMinSize;
    private static final int ACTION_SEEK = 3;
    /**
     * progressHandler code for the AB check. FADE_OUT_SCREEN_LOCK has the same value 5, so sending
     * either code to progressHandler runs checkAbLoop.
     */
    private static final int SHOW_PROGRESS_AB = 5;
    /**
     * Music stream volume bounds and current index, read in initAudio and refreshed by
     * getAudioValue.
     */
    private int maxVolume, currentVolume;
    /**
     * Volume at touch-down. Volume swipes are applied relative to it, not to the previous move
     * event.
     */
    private float startVolume;
    /**
     * Raw screen coordinates of touch-down, the origin for every move delta in the gesture.
     */
    private float touchStartY, touchStartX;
    private int touchMode;
    @BindView(R.id.player_overlay_battery)
    TextView mBattery;
    @BindView(R.id.player_overlay_length)
    TextView mLength;
    @BindView(R.id.player_overlay_systime)
    TextView mSysTime;
    @BindView(com.ixdatia.fitness.R.id.player_overlay_info)
    TextView mInfo;
    @BindView(R.id.player_overlay_time)
    TextView mTime;
    @BindView(com.ixdatia.fitness.R.id.player_overlay_seekbarAB)
    RangeSeekBar mSeekbarAB;
    @BindView(com.ixdatia.fitness.R.id.player_overlay_seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.player_overlay_title)
    TextView mTvTitle;
    @BindView(R.id.iv_menu_cover)
    ImageView mIvMenuCover;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mBackButton;
    @BindView(R.id.tvMirror)
    TextView mTvMirror;
    @BindView(R.id.player_overlay_forward)
    ImageButton mForward;
    @BindView(R.id.player_overlay_backward)
    ImageButton mBackward;
    @BindView(R.id.tv_projection)
    TextView mIvProjection;
    @BindView(R.id.player_play)
    ImageButton mPlayPause;
    @BindView(com.ixdatia.fitness.R.id.tvAB)
    TextView mTvAB;
    @BindView(R.id.tvslower)
    TextView mTvSlower;
    @BindView(R.id.option_overlay)
    View mOverlayOption;
    @BindView(R.id.player_overlay_header)
    View mOverlayHeader;
    @BindView(R.id.progress_overlay)
    View mOverlayProgress;
    @BindView(R.id.ll_local_previous)
    LinearLayout mLlPreviousVideo;
    @BindView(R.id.ll_local_next)
    LinearLayout mLlNextVideo;

    /**
     * Controls whether the one-second run timer counts; false freezes runTime.
     */
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Forwards the id to the section controller so that its sections and counts belong to this
     * video.
     */
    public void setVid(String vid) {
        this.vid = vid;
        if (sectionController != null) sectionController.setVideoId(this.vid);
    }

    public void setTitle(String title) {
        this.title = title;
        mTvTitle.setText(this.title);
    }

    public void setOldActivity(String oldActivity) {
        this.oldActivity = oldActivity;
    }

    /**
     * Must be called before playback starts, because every control, gesture and handler path
     * dereferences videoView. Both sub-controllers get the same player.
     */
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        if (progressOverlay != null) progressOverlay.setVideoView(this.videoView);
        if (sectionController != null) sectionController.setVideoView(this.videoView);
    }

    public MenuController(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MenuController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * ButterKnife.bind has to run right after inflation, because every step below touches bound
     * views; initAudio also needs the bound volume bar.
     */
    private void initView() {
        useNewLayout = ABParamManager.isDownloadNextButton();
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_menu_local_video_player_activity, this);
        ButterKnife.bind(this);

        // Only one set of side buttons is visible: previous/next in the new layout, skip
        // backward/forward otherwise.
        if (useNewLayout) {
            mLlPreviousVideo.setVisibility(View.VISIBLE);
            mLlNextVideo.setVisibility(View.VISIBLE);

            mBackward.setVisibility(View.GONE);
            mForward.setVisibility(View.GONE);
        } else {
            mLlPreviousVideo.setVisibility(View.GONE);
            mLlNextVideo.setVisibility(View.GONE);

            mBackward.setVisibility(View.VISIBLE);
            mForward.setVisibility(View.VISIBLE);
        }

        // ── Initialize SectionPlayController2 for sections ──
        sectionController = new SectionPlayController2(
                context, SectionPSource.Download, (ViewGroup) v);
        // The section callbacks keep the AB bar in step with section playback. Clearing a section
        // hides the bar unless an AB loop is on, and playing a section shows it, which in
        // setSeekbarABVisible sets the range to that section.
        sectionController.setListener(new SectionPlayController2.SectionPlayListener() {
            @Override
            public void onSectionCleared() {
                if (abLoopActive) {
                    setSeekbarABVisible(View.VISIBLE);
                } else {
                    setSeekbarABVisible(View.GONE);
                }
                resetHideTimer();
            }
            @Override
            public void onSectionPlayed(boolean isNextSection) {
                VideoSectionModel vsm = sectionController.getCurrentSection();
                // Seeks only when the section was chosen directly, not when playback advanced to
                // it as the next one. A start time that does not parse as an integer is ignored
                // and the seek is skipped.
                if (vsm != null && !TextUtils.isEmpty(vsm.getStart_time()) && !isNextSection) {
                    try {
                        int seekTime = Integer.parseInt(vsm.getStart_time());
                        videoView.seekTo(seekOffset + seekTime);
                        mTime.setText(TextFormatUtils.formatDuration(seekTime));
                    } catch (Exception e) {
                    }
                }
                updateProgress();
                // Calling this with VISIBLE also turns the AB loop on and restarts the one-second
                // check.
                setSeekbarABVisible(View.VISIBLE);
                resetHideTimer();
            }
            @Override
            public void onDataLoaded() {}
        });

        ControlClickListener ccl = new ControlClickListener();
        mBackButton.setOnClickListener(ccl);
        mPlayPause.setOnClickListener(ccl);
        mTvSlower.setOnClickListener(ccl);
        mTvAB.setOnClickListener(ccl);
        mTvMirror.setOnClickListener(ccl);
        mForward.setOnClickListener(ccl);
        mBackward.setOnClickListener(ccl);

        mLlNextVideo.setOnClickListener(ccl);
        mLlPreviousVideo.setOnClickListener(ccl);

        // Tapping either time label flips between showing the total length and a remaining-time
        // countdown.
        mTime.setOnClickListener(clickListener);
        mLength.setOnClickListener(clickListener);
        // Both calls need an Activity context: getDisplayRange reads the window metrics, and
        // getButtery registers a receiver that destroy must remove.
        getDisplayRange();
        getButtery();
        mSeekbar.setOnSeekBarChangeListener(seekListener);
        mSeekbarAB.setOnRangeSeekBarChangeListener(rangelis);
        // Reports the range bar's status switch: true sends p_type 3 and false sends p_type 4.
        mSeekbarAB.setStatusListener(new RangeSeekBar.StatusListener() {
            @Override
            public void onStatusChanged() {

            }

            @Override
            public void onStatusChanged(boolean b) {
                if (b) {
                    reportCircleButtonClick(3);
                } else {
                    reportCircleButtonClick(4);
                }
            }
        });

        initAudio();
        // Each view instance gets a new play id; setRunTime(0) and resume can renew it later.
        sessionId = "" + System.currentTimeMillis();

        // With this experiment flag on, onTouchEvent hands every touch to VideoGestureController
        // instead of running its own gesture code.
        if (ABParamManager.isDownloadPlayOptimize()) {
            initProgressView(v);
        }
    }

    /**
     * Removing the pending FADE_OUT first makes repeated calls push the hide back instead of
     * stacking hides, so the overlay goes away 5000 ms after the last call.
     */
    private void resetHideTimer() {
        Message msg = overlayHandler.obtainMessage(FADE_OUT);
        overlayHandler.removeMessages(FADE_OUT);
        overlayHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
    }

    private void initProgressView(View view) {
        // In this mode the gesture controller owns seeking: the final position goes straight to
        // the player, without the AB-range rules that doSeekTouch and seekTo apply.
        progressOverlay = new VideoGestureController(context, (ViewGroup) view.findViewById(R.id.rl_video_progress),
                new VideoGestureController.GestureCallback() {
                    @Override
                    public void onSeekProgress(int position) {
                    }

                    @Override
                    public void onSeekFinished(int newPos) {
                        isSeekPending = true;
                        videoView.seekTo(newPos);
                    }

                    @Override
                    public void showOverlayText(String text, int timeout) {
                        showInfo(text, timeout);
                    }

                    @Override
                    public void onSingleTap() {
                        // A single tap toggles the overlay.
                        if (!isOverlayVisible) {
                            showOverlay(OVERLAY_TIMEOUT);
                        } else {
                            hideOverlay(true);
                        }
                    }
                });
    }


    /**
     * Listens for battery updates and the sleep broadcast. The receiver stays registered until
     * unregisterBatteryReceiver runs.
     */
    private void getButtery() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("org.videolan.vlc.SleepIntent");
        context.registerReceiver(batteryReceiver, filter);
    }

    /**
     * Calling this a second time makes Android throw IllegalArgumentException, because the
     * receiver is no longer registered.
     */
    public void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Reads display metrics from the Activity window. The value is kept after the first call.
     */
    private void getDisplayRange() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        if (screenMinSize == 0)
            screenMinSize = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    private Context context;
    private VisibleChangeListener visibleListener;
    private TouchInterceptor touchInterceptor;

    private final static int FADE_OUT_SCREEN_LOCK = 5;

    /**
     * Both handlers hold MenuController through WeakHandler, and get2 returns null once the view
     * is gone, so late messages do nothing.
     */
    private final Handler vlcEventHandler = new VlcEventHandler(this);
    private final Handler overlayHandler = new OverlayHandler(this);
    /**
     * Plain Handler for the AB loop check. It reschedules itself every 1000 ms only while
     * abLoopActive is true, so turning the loop off ends the chain after the current run.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS_AB) {
                checkAbLoop();
                if (abLoopActive) {
                    msg = obtainMessage(SHOW_PROGRESS_AB);
                    sendMessageDelayed(msg, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * battery level
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sleep action finishes the host, so the context must be an Activity.
            String action = intent.getAction();
            // Colour bands by level: 50 and above is green, 30 to 49 is yellow, below 30 is red. A
            // missing level extra reads as 0 and shows red.
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int batteryLevel = intent.getIntExtra("level", 0);
                if (batteryLevel >= 50)
                    mBattery.setTextColor(Color.GREEN);
                else if (batteryLevel >= 30)
                    mBattery.setTextColor(Color.YELLOW);
                else
                    mBattery.setTextColor(Color.RED);
                mBattery.setText(String.format("%d%%", batteryLevel));
            } else if (action.equalsIgnoreCase("org.videolan.vlc.SleepIntent")) {
                ((Activity) MenuController.this.context).finish();
            }
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            isCountdownMode = !isCountdownMode;
            // Shows the overlay so that the switched label is redrawn by the immediate
            // SHOW_PROGRESS refresh.
            showOverlay(OVERLAY_TIMEOUT);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls made by updateProgress come with
            // fromUser false. The position text stays up until onStopTrackingTouch hides it.
            if (fromUser) {
                videoView.seekTo(progress);
                updateProgress();
                mTime.setText(TextFormatUtils.formatDuration(progress));
                showInfoPersistent(TextFormatUtils.formatDuration(progress));
            }
            // Any progress change, including the periodic refresh, clears the pending-seek flag.
            if (isSeekPending) isSeekPending = false;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            // One hour keeps the overlay up for the whole drag; onStopTrackingTouch puts the
            // normal 5000 ms back.
            showOverlay(3600000);
        }

        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            isSeeking = false;
            showOverlay(OVERLAY_TIMEOUT);
            // Hides the persistent position text shown during the drag.
            hideInfoNow();
        }
    };

    private final RangeSeekBar.OnRangeSeekBarChangeListener rangelis = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, MotionEvent event) {
            // The range bar reports boxed Double values in milliseconds, and these casts assume
            // that type.
            double min = (double) minValue;
            double max = (double) maxValue;
            // A handle counts as dragged when its value differs from the one stored at the last
            // ACTION_DOWN.
            isLeftHandleDragging = min != abStartValue;
            isRightHandleDragging = max != abEndValue;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pauses the AB check during the drag so the loop does not fight the handles.
                    abLoopActive = false;
                    progressHandler.removeMessages(SHOW_PROGRESS_AB);
                    abEndValue = max;
                    abStartValue = min;
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        showInfo(TextFormatUtils.formatDuration(((Double) min).longValue()) + " - " + TextFormatUtils.formatDuration(((Double) max).longValue()), 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the handle that moved pulls the position back into range: moving A past
                    // the current position seeks to A, and moving B before it seeks to B. If both
                    // moved, only the left handle is checked.
                    if (isLeftHandleDragging) {
                        if (getTime() < (int) min) videoView.seekTo((int) min);
                    } else if (isRightHandleDragging) {
                        if (getTime() > (int) max) videoView.seekTo((int) max);
                    }
                    abLoopActive = true;
                    // Same code as SHOW_PROGRESS_AB, so this restarts the one-second AB check.
                    progressHandler.sendEmptyMessage(FADE_OUT_SCREEN_LOCK);
                    break;
            }
        }
    };

    /**
     * Main overlay timer: it hides the overlay, hides the info text or refreshes progress,
     * depending on the message code.
     */
    private static class OverlayHandler extends WeakHandler<MenuController> {
        public OverlayHandler(MenuController owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MenuController menuLocalPlayerActivity = get2();
            if (menuLocalPlayerActivity == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    menuLocalPlayerActivity.hideOverlay(false);
                    break;
                case SHOW_PROGRESS:
                    pos = menuLocalPlayerActivity.updateProgress();
                    if (menuLocalPlayerActivity.shouldUpdateProgress()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Times the next refresh for the next whole second of playback: at
                        // position 12340 ms the delay is 1000 - 340 = 660 ms. The chain stops as
                        // soon as shouldUpdateProgress returns false.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case FADE_OUT_INFO:
                    menuLocalPlayerActivity.hideInfo();
                    break;
            }
        }
    }

    /**
     * Handles player events that arrive as an int under the "event" key of the message data. It
     * logs by code, shows the overlay for one code, and for every code, unknown ones included,
     * ends by toggling play/pause.
     */
    private static class VlcEventHandler extends WeakHandler<MenuController> {

        public VlcEventHandler(MenuController owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MenuController menuLocalPlayerActivity = get2();
            if (menuLocalPlayerActivity == null) return;

            // Player event codes delivered in the "event" extra
            switch (msg.getData().getInt("event")) {
                case 260:
                    Log.i("MenuLocalPlayer", "MediaPlayerPlaying");
                    menuLocalPlayerActivity.showOverlay(OVERLAY_TIMEOUT);
                    break;
                case 261:
                    Log.i("MenuLocalPlayer", "MediaPlayerPaused");
                    break;
                case 262:
                    Log.i("MenuLocalPlayer", "MediaPlayerStopped");
                    break;
                case 265:
                    Log.i("MenuLocalPlayer", "MediaPlayerEndReached");
                    break;
                case 266:
                    Log.i("MenuLocalPlayer", "MediaPlayerEncounteredError");
                    break;
                case 268:
                case 274:
                    break;
                default:
                    Log.e("MenuLocalPlayer", String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            menuLocalPlayerActivity.togglePlayPause();
        }
    }

    /**
     * Each of these four methods keeps a flag and a visibility in step. showOverlay reads the
     * flags again and re-applies them whenever the overlay appears.
     */
    public void showNextButton() {
        hasNextVideo = true;
        mLlNextVideo.setVisibility(VISIBLE);
    }

    public void showPreviousButton() {
        hasPreviousVideo = true;
        mLlPreviousVideo.setVisibility(VISIBLE);
    }

    public void hideNextButton() {
        hasNextVideo = false;
        mLlNextVideo.setVisibility(GONE);
    }

    public void hidePreviousButton() {
        hasPreviousVideo = false;
        mLlPreviousVideo.setVisibility(GONE);
    }

    /**
     * Logs only while the player is playing, so it has to run before togglePlayPause, while the
     * click still means pause.
     */
    private void reportPauseClick() {
        if (videoView.isPlaying()) {
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("p_source", 3);
            params.put("event_id", "e_play_pause_click");
            params.put("p_type", 1);
            EventLog.sendEvent(params);
        }
    }

    /**
     * Starts playback without notifying menuStateListener, unlike togglePlayPause.
     */
    public void play() {
        videoView.start();
        isPaused = false;
        mPlayPause.setBackgroundResource(R.drawable.btn_pause);
    }

    /**
     * Decides from the player's real state, not from isPaused, then keeps the icon, the flag and
     * the listener in step.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            isPaused = true;
            mPlayPause.setBackgroundResource(R.drawable.btn_play);
        } else {
            videoView.start();
            isPaused = false;
            mPlayPause.setBackgroundResource(R.drawable.btn_pause);
        }
        if (menuStateListener != null) {
            menuStateListener.onPlayStateChanged(!isPaused);
        }
    }

    /**
     * Mirror state lives in isMirror, and videoView.toggleMirror only flips, so isMirror must
     * change on every call to stay in step.
     */
    private void toggleMirror() {
        if (!isMirror) {
            isMirror = true;
            showInfo("镜面播放", 1000);
            mTvMirror.setBackgroundResource(R.drawable.icon_mirror_new_press);
            videoView.toggleMirror();
        } else {
            isMirror = false;
            showInfo("正常播放", 1000);
            mTvMirror.setBackgroundResource(R.drawable.icon_mirror_new);
            videoView.toggleMirror();
        }
    }

    /**
     * Switches between 0.5x and 1.0x speed; the button drawable shows the current mode.
     */
    private void toggleSlowMotion() {
        if (!isSlowMotion) {
            isSlowMotion = true;
            showInfo("慢速播放", 1000);
            mTvSlower.setBackgroundResource(R.drawable.icon_slow_press);
            videoView.setSpeed(0.5f);
        } else {
            isSlowMotion = false;
            showInfo("正常播放", 1000);
            mTvSlower.setBackgroundResource(R.drawable.icon_slow);
            videoView.setSpeed(1.0f);
        }
    }

    /**
     * Turning the loop on resets the wrap counter and loop play time and starts the per-second
     * play-time timer. Turning it off stops that timer and sends the loop details, which stay
     * until the next enable resets them.
     */
    private void toggleAbLoop() {
        if (!abLoopActive) {
            abLoopActive = true;
            showInfo("AB循环播放", 1000);
            mTvAB.setBackgroundResource(R.drawable.icon_ab_press);
            setSeekbarABVisible(View.VISIBLE);
            reportCircleButtonClick(1);
            abLoopCount = 0;
            playSeconds = 0;
            startProgressTimer();
            mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.po_seekbar_ab));
        } else {
            abLoopActive = false;
            showInfo("取消AB循环播放", 1000);
            mTvAB.setBackgroundResource(R.drawable.icon_ab);
            setSeekbarABVisible(View.GONE);
            stopProgressTimer();
            reportCircleButtonClick(2);
            reportCircleDetails();
            mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.po_seekbar));
        }
    }

    /**
     * p_type values: 1 is loop on, 2 is loop off, and 3 and 4 come from the range bar's status
     * listener.
     */
    private void reportCircleButtonClick(int pType) {
        HashMap<String, Object> map = new HashMapReplaceNull<>();
        map.put("event_id", "e_circle_button_click");
        map.put("p_type", pType);
        map.put("p_source", 1);
        map.put("p_vid", vid);
        EventLog.sendEvent(map);
    }

    /**
     * Handles skip-button and external seeks. With an AB loop on, targets at or before A are
     * dropped and targets at or past B wrap to A. Example with A=10000 and B=20000: seeking to
     * 25000 goes to 10000, and seeking to 8000 does nothing.
     */
    public void seekTo(int targetPos) {
        if (abLoopActive) {
            double minVal = (double) mSeekbarAB.getSelectedMinValue();
            double maxVal = (double) mSeekbarAB.getSelectedMaxValue();
            if (targetPos <= (long) minVal) return;
            if (targetPos >= (int) maxVal) {
                targetPos = (int) minVal;
                // Each wrap counts as one repeat for the section controller when sections exist.
                if (sectionController != null && sectionController.hasSections()) {
                    sectionController.incrementClickCount();
                }
            }
        }
        videoView.seekTo(targetPos);
        showOverlay(OVERLAY_TIMEOUT);
    }

    /**
     * progressHandler runs this once a second. It seeks back to A when the position is past B, or
     * more than 1000 ms before A. With A=10000 and B=20000, position 20500 wraps and counts a
     * loop, 8500 wraps without counting, and 9500 is left alone.
     */
    private void checkAbLoop() {
        if (abLoopActive) {
            double minVal = (double) mSeekbarAB.getSelectedMinValue();
            double maxVal = (double) mSeekbarAB.getSelectedMaxValue();
            // An empty range would seek every second, so it is skipped.
            if (minVal == maxVal) return;
            int curPos = videoView.getCurrentPosition();
            // Once the player has passed A, the previous seek has landed and further wraps are
            // allowed.
            if (curPos > minVal) loopSeeking = false;
            if (loopSeeking) return;
            if (curPos > (int) maxVal || curPos + 1000 < (int) minVal) {
                loopSeeking = true;
                videoView.seekTo((int) minVal);
                updateProgress();
                mTime.setText(TextFormatUtils.formatDuration((long) minVal));
                if (curPos >= (long) maxVal) {
                    abLoopCount++;
                    if (sectionController != null && sectionController.hasSections()) {
                        sectionController.incrementClickCount();
                    }
                }
            }
        }
    }

    /**
     * The progress refresh keeps going only while the overlay is shown, the seek bar is not being
     * dragged and the player is playing.
     */
    private boolean shouldUpdateProgress() {
        return !isSeeking && isOverlayVisible && videoView.isPlaying();
    }

    /**
     * Pushes the current position and duration into the seek bar, the time labels and the clock.
     * It returns the position in ms so the caller can time the next refresh.
     */
    private int updateProgress() {
        int position = (int) getTime();
        int length = videoView.getDuration();
        videoDuration = length;

        mSeekbar.setMax(length);
        mSeekbar.setProgress(position);

        mSysTime.setText(DateFormat.getTimeFormat(context).format(new Date(System.currentTimeMillis())));

        if (position >= 0) {
            mTime.setText(TextFormatUtils.formatDuration(position));
        }
        if (length >= 0) {
            // Countdown mode shows the remaining time: with a length of 60000 ms at 15000 ms it
            // shows "- " followed by 45000 ms formatted. With zero length it shows the length
            // instead.
            if (isCountdownMode && length > 0) {
                mLength.setText("- " + TextFormatUtils.formatDuration(length - position));
            } else {
                mLength.setText(TextFormatUtils.formatDuration(videoDuration));
            }
        }
        return position;
    }

    /**
     * Shows or hides the AB range bar and also sets abLoopActive to match, so callers that show
     * the bar turn the loop on. Each call resets the range limits to 0 through the duration.
     */
    private void setSeekbarABVisible(int visible) {
        mSeekbarAB.setVisibility(visible);
        mSeekbarAB.setRangeValues(0D, videoView.getDuration() * 100 / 100);
        if (visible == View.VISIBLE) {
            abLoopActive = true;
            // The main seek bar is locked while the loop runs, and its thumb is swapped for a dot.
            mSeekbar.setEnabled(false);
            Drawable thumb = getResources().getDrawable(R.drawable.dian);
            thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            mSeekbar.setThumb(thumb);

            int currentTime = (int) getTime();
            int videoLen = videoView.getDuration();
            // The default loop length is 20% of the duration.
            int distance = videoView.getDuration() * 2 / 10;

            // With sections, A and B are the current section's start and end, where an end of 0
            // means the end of the video, and the handles are locked. If the times don't parse,
            // the defaults computed above stay.
            if (sectionController != null && sectionController.hasSections()) {
                VideoSectionModel vsm = sectionController.getCurrentSection();
                if (vsm != null) {
                    try {
                        int startTime = Integer.parseInt(vsm.getStart_time());
                        int endTime = Integer.parseInt(vsm.getEnd_time());
                        if (endTime == 0) endTime = videoView.getDuration();
                        distance = endTime - startTime;
                        currentTime = startTime;
                    } catch (Exception e) {
                    }
                }
                mSeekbarAB.setThumbImages(R.drawable.icon_start_point, R.drawable.icon_end_point);
                mSeekbarAB.resetSelectedValues();
                mSeekbarAB.setSelectedMinValue(currentTime * 100 / 100);
                mSeekbarAB.setSelectedMaxValue((currentTime + distance) * 1.0);
                mSeekbarAB.setEnabled(false);
            } else {
                Log.i("MenuLocalPlayer", "pos " + currentTime + " length " + videoLen + " ddistance " + distance);
                // Without sections, the range is placed behind the current position when there is
                // room, otherwise ahead of it. A duration of 100000 gives a length of 20000: at
                // 50000 the range is 30000..50000, and at 5000 it is 5000..25000.
                if (currentTime >= distance) {
                    Log.i("MenuLocalPlayer", "(pos - distance) * 1.0 " + (currentTime - distance) * 1.0);
                    mSeekbarAB.setSelectedMinValue((currentTime - distance) * 1.0);
                    mSeekbarAB.setSelectedMaxValue((int) getTime() * 100 / 100);
                } else {
                    mSeekbarAB.setSelectedMinValue((int) getTime() * 100 / 100);
                    mSeekbarAB.setSelectedMaxValue((currentTime + distance) * 1.0);
                }
            }

            // Starts the one-second AB check, since this code equals SHOW_PROGRESS_AB.
            progressHandler.sendEmptyMessage(FADE_OUT_SCREEN_LOCK);
        } else {
            abLoopActive = false;
            mSeekbar.setEnabled(true);
            // Removing code 5 also removes any pending SHOW_PROGRESS_AB checks.
            progressHandler.removeMessages(FADE_OUT_SCREEN_LOCK);
            Drawable thumb = getResources().getDrawable(R.drawable.thumb);
            thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            mSeekbar.setThumb(thumb);
        }
    }

    public void setPlaySeepdModle(VideoPlaySpeedModel playSpeedPage) {
        this.playSpeedModel = playSpeedPage;
    }

    /**
     * Sends a play-speed log when a vid is set and at least one second was counted. runTime is in
     * seconds and videoDuration in ms, hence the factor 1000: 30 s of a 60000 ms video gives
     * 30*1000*100/60000 = 50. The percent is capped at 100 and is 0 when the duration is unknown.
     */
    private void reportPlaySpeed(String action, int rate) {
        if (!TextUtils.isEmpty(vid)) {
            if (runTime <= 0) return;
            AppLogger.debug("下载页播放时长runTime:" + runTime + "  vid:" + vid) ;
            if (videoDuration <= 0) {
                playPercent = 0;
            } else {
                playPercent = (int) Math.ceil(runTime * 1000 * 100 / videoDuration);
            }
            if (playPercent > 100) playPercent = 100;
            HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
            params.put("vid", vid);
            params.put("playid", sessionId);
            params.put("percent", String.valueOf(playPercent));
            params.put("rate", "" + rate);
            params.put("playtime", "" + runTime);
            params.put("action", action);
            params.put("videoLengh", "" + videoDuration);
            if (playSpeedModel != null) {
                params.put("page", playSpeedModel.page);
                params.put("position", playSpeedModel.position);
                params.put("c_module", "M033");
                params.put("f_module", playSpeedModel.f_module);
                params.put("vid_type", playSpeedModel.videotype);
                params.put("c_page", "P047");
                if (!TextUtils.isEmpty(playSpeedModel.client_module)) {
                    params.put("client_module", playSpeedModel.client_module);
                }

                // Video types "1" and "2" map to vtype 1 and any other non-empty type maps to 0;
                // an empty type sends no vtype.
                if (!TextUtils.isEmpty(playSpeedModel.videotype)) {
                    if (playSpeedModel.videotype.equals("1") || playSpeedModel.videotype.equals("2")) {
                        params.put("vtype", "1");
                    } else {
                        params.put("vtype", "0");
                    }
                }
                params.put("vuid", playSpeedModel.vuid);
            }
            // Fire-and-forget request with no disposable manager and no callback.
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                    ApiRequestHelper.getTDLogService().videoPlaySpeed(params),
                    (SimpleResponseCallback) null);
        }
    }

    /**
     * Each call cancels the pending hide and schedules a new one, so the latest text gets its full
     * timeout.
     */
    private void showInfo(String text, int timeout) {
        mInfo.setVisibility(VISIBLE);
        mInfo.setText(text);
        overlayHandler.removeMessages(FADE_OUT_INFO);
        overlayHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, timeout);
    }

    private void showInfoResource(int text, int timeout) {
        mInfo.setVisibility(VISIBLE);
        mInfo.setText(text);
        overlayHandler.removeMessages(FADE_OUT_INFO);
        overlayHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, timeout);
    }

    /**
     * No hide is scheduled here; the text stays until hideInfoNow or another showInfo call.
     */
    private void showInfoPersistent(String text) {
        mInfo.setVisibility(VISIBLE);
        mInfo.setText(text);
        overlayHandler.removeMessages(FADE_OUT_INFO);
    }

    /**
     * Does not cancel earlier hides, so a hide that is already queued and due sooner still fires.
     */
    private void scheduleInfoHide(int delayMs) {
        overlayHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delayMs);
    }

    public void hideInfoNow() {
        scheduleInfoHide(0);
    }

    /**
     * Fades only when the text is visible, then always sets INVISIBLE, which keeps its layout
     * space.
     */
    private void hideInfo() {
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Always triggers an immediate progress refresh, even when the overlay is already visible.
     * Views are only switched on when the overlay was hidden. A timeout of 0 leaves any queued
     * hide in place and schedules none.
     */
    public void showOverlay(int timeout) {
        overlayHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (!isOverlayVisible) {
            isOverlayVisible = true;
            if (!isHeaderPinned
            ) {
                mOverlayHeader.setVisibility(View.VISIBLE);
            }
            mOverlayProgress.setVisibility(View.VISIBLE);

            if (useNewLayout) {
                // One display event per showing: "3" when both buttons exist, "2" for only next,
                // "1" for only previous, and nothing when neither exists.
                if (hasNextVideo && hasPreviousVideo) {
                    // 3
                    EventLog.reportEventWithType("e_downpage_video_next_button_display", "3");
                } else if (hasNextVideo) {
                    // 2
                    EventLog.reportEventWithType("e_downpage_video_next_button_display", "2");

                } else if (hasPreviousVideo) {
                    // 1
                    EventLog.reportEventWithType("e_downpage_video_next_button_display", "1");

                }
            }

            if (useNewLayout
            ) {
                if (hasPreviousVideo) {
                    mLlPreviousVideo.setVisibility(VISIBLE);
                } else {
                    mLlPreviousVideo.setVisibility(View.GONE);
                }
            } else {
                mBackward.setVisibility(VISIBLE);
            }
            if (useNewLayout) {
                if (hasNextVideo) {
                    mLlNextVideo.setVisibility(VISIBLE);
                } else {
                    mLlNextVideo.setVisibility(View.GONE);
                }
            } else {
                mForward.setVisibility(VISIBLE);
            }

            if (sectionController != null) sectionController.setSectionVisibility(View.VISIBLE);
            mIvMenuCover.setVisibility(View.VISIBLE);
        }
        Message msg = overlayHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            overlayHandler.removeMessages(FADE_OUT);
            overlayHandler.sendMessageDelayed(msg, timeout);
        }

        // The listener hears true on every call, not only when visibility changes.
        if (visibleListener != null) {
            visibleListener.onVisibleChange(true);
        }
    }

    public void setOverlayVisibleListener(MenuController.VisibleChangeListener listener) {
        visibleListener = listener;
    }

    public void setTouchActionInterceptor(MenuController.TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    public boolean isOverlayVisible() {
        return isOverlayVisible;
    }

    /**
     * Does nothing when the overlay is already hidden. Removing SHOW_PROGRESS ends the refresh
     * chain, and hides triggered by the user skip the fade animation.
     */
    public void hideOverlay(boolean fromUser) {
        if (isOverlayVisible) {
            overlayHandler.removeMessages(SHOW_PROGRESS);
            Log.i("MenuLocalPlayer", "remove View!");
            if ((!fromUser && !isHeaderPinned
            )) {
                mOverlayHeader.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
                mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
            }
            mOverlayHeader.setVisibility(View.INVISIBLE);
            mOverlayProgress.setVisibility(View.INVISIBLE);

            // Both sets of side buttons are hidden; showOverlay later restores the right one for
            // the layout.
            mLlPreviousVideo.setVisibility(View.GONE);
            mLlNextVideo.setVisibility(View.GONE);
            mBackward.setVisibility(View.GONE);
            mForward.setVisibility(View.GONE);

            if (sectionController != null) sectionController.setSectionVisibility(View.GONE);
            mIvMenuCover.setVisibility(View.GONE);
            isOverlayVisible = false;
            if (visibleListener != null) {
                visibleListener.onVisibleChange(false);
            }
        }
    }

    private long getTime() {
        return videoView.getCurrentPosition();
    }

    /**
     * When the gesture controller exists, every touch goes to it. Otherwise deltas are measured
     * from touch-down in raw screen pixels, and xgesturesize is the horizontal move in centimetres
     * (pixels / dpi * 2.54).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (progressOverlay != null) return progressOverlay.onTouchEvent(event);

        float coef;
        float yChange, xChange;

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        yChange = event.getRawY() - touchStartY;
        xChange = event.getRawX() - touchStartX;

        // coef is the gradient's move : <1 : horizontal ; >1 : vertical ; =1 : diagonal
        coef = Math.abs(yChange / xChange);
        float xgesturesize = (xChange / outMetrics.xdpi) * 2.54f;

        switch (event.getAction()) {
            // Every move previews the seek with seek=false; only ACTION_UP commits it.
            case MotionEvent.ACTION_MOVE: {
                Log.i("TAG_001", "coef:" + coef);
                Log.i("TAG_001", "mTouchX:" + touchStartX);
                Log.i("TAG_001", "mEnableBrightnessGesture:" + isBrightnessGestureEnabled + outMetrics.widthPixels / 2);

                // Vertical move: volume on the right half, brightness on the left half
                if (coef > 2) {
                    Log.d("jdoe", isBrightnessGestureEnabled + " " + touchStartX + " " + outMetrics.widthPixels / 2);
                    // Mostly vertical swipes, more than twice as tall as wide, change volume on
                    // the right half of the screen and brightness on the left half.
                    if (touchStartX > (outMetrics.widthPixels) / 2) {
                        doVolumeTouch(yChange);
                    } else {
                        doBrightnessTouch(yChange);
                    }
                    // On large screens, volume and brightness swipes also keep the overlay shown.
                    if (ScreenUtils.isLargeScreen()) {
                        showOverlay(OVERLAY_TIMEOUT);
                    }
                }

                // Seek (Right or Left move)
                doSeekTouch(coef, xgesturesize, false);
                break;
            }

            case MotionEvent.ACTION_UP:
                // Seek
                if (touchMode == ACTION_IDLE) {
                    // A tap, meaning no seek or brightness mode was entered, toggles the overlay
                    // unless the interceptor consumes it.
                    if (touchInterceptor != null && touchInterceptor.onInterceptTouch()) {
                        return true;
                    }
                    if (!isOverlayVisible) {
                        showOverlay(OVERLAY_TIMEOUT);
                    } else {
                        hideOverlay(true);
                    }
                }

                // Commits a horizontal swipe; the tests in doSeekTouch drop swipes that are not
                // horizontal or are too short.
                doSeekTouch(coef, xgesturesize, true);
                break;

            case MotionEvent.ACTION_DOWN:
                // Each gesture resets its origin, its starting volume and its mode.
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchMode = 0;
                touchStartX = event.getRawX();
                Log.i("TAG_001", "mTouchX:" + touchStartX);
                Log.i("TAG_001", "mVol:" + startVolume);
        }
        return true;
    }

    /**
     * Accepts only swipes that are mostly horizontal (|dy/dx| at most 0.5) and at least 1 cm long,
     * and only when no other mode already owns the gesture.
     */
    private void doSeekTouch(float coef, float gesturesize, boolean seek) {
        if (coef > 0.5 || Math.abs(gesturesize) < 1)
            return;
        if (touchMode != ACTION_IDLE && touchMode != ACTION_SEEK)
            return;
        touchMode = ACTION_SEEK;
        if (!isOverlayVisible)
            showOverlay(OVERLAY_TIMEOUT);

        long length = (long) videoView.getDuration();

        long time = getTime();
        // The jump grows with the fourth power of the distance on top of a 3000 ms floor: 2 cm
        // gives (2/8)^4 * 600000 + 3000 ≈ 5343 ms, and 8 cm gives 603000 ms. It is then clamped so
        // the target stays within 0..length.
        int jump = (int) (Math.signum(gesturesize) * (Math.pow(gesturesize / 8.0f, 4) * 600000 + 3000));

        // Adjust jump
        if (jump > 0 && time + jump > length) {
            jump = (int) (length - time);
        }
        if (jump < 0 && time + jump < 0) {
            jump = (int) -time;
        }
        // Only a committed swipe on a stream with a known length seeks. With an AB loop, targets
        // at or before A are dropped and targets at or past B wrap to A, as in seekTo.
        long newPos = time + jump;
        //Jump !
        if (seek && length > 0) {
            isSeekPending = true;
            if (abLoopActive) {
                double minVal = (double) mSeekbarAB.getSelectedMinValue();
                double maxVal = (double) mSeekbarAB.getSelectedMaxValue();
                long minPos = (long) minVal;
                if (newPos <= minPos) return;
                if (newPos >= (long) maxVal) {
                    if (sectionController != null && sectionController.hasSections()) {
                        sectionController.incrementClickCount();
                    }
                    newPos = minPos;
                }
            }
            videoView.seekTo((int) newPos);
        }
        // When the length is unknown, the preview shows an unseekable notice instead of the
        // target.
        if (length > 0)
            //Show the jump's size
            showInfo(String.format("%s (%s)",
                    TextFormatUtils.formatDuration(newPos),
                    TextFormatUtils.formatDuration(length)), 1000);
        else
            showInfoResource(R.string.unseekable_stream, 1000);
    }

    /**
     * Volume is set from the touch-down volume plus the swipe, with delta = -dy / screenMinSize *
     * maxVolume. On a 1080 px short side with 15 steps, a 216 px swipe up adds 3. The result is
     * clamped to 0..maxVolume and applied only when delta is non-zero.
     */
    private void doVolumeTouch(float y_changed) {
        Log.i("TAG_001", "doVolumeTouch");
        Log.i("TAG_001", "return");
        int delta = -(int) (y_changed / screenMinSize * maxVolume);
        int vol = (int) Math.min(Math.max(startVolume + delta, 0), maxVolume);
        Log.i("TAG_001", "delta" + delta);
        if (delta != 0) {
            // Set the system volume index.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            // Show the volume value in the UI.
            getAudioValue();
        }
    }

    /**
     * Copies the system brightness (0..255) into the window as 0..1, so 128 becomes about 0.50. If
     * reading fails it uses 0.01, and it runs only once.
     */
    private void initBrightness() {
        float result = 0.01f;
        try {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255F;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        attributes.screenBrightness = result;
        ((Activity) context).getWindow().setAttributes(attributes);
        needBrightnessInit = false;
    }

    /**
     * dy is measured from touch-down but added on every move event, so brightness keeps changing
     * while the finger is held away from the start. It is clamped to 0.01..1.0, shown as a value
     * from 0 to 15, and the brightness mode stops ACTION_UP from counting as a tap.
     */
    private void doBrightnessTouch(float y_changed) {
        if (needBrightnessInit) {
            initBrightness();
        }
        touchMode = ACTION_BRIGHTNESS;

        // Set delta
        float delta = -y_changed / screenMinSize * 0.07f;
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1.0F);

        //Set Brightness
        ((Activity) context).getWindow().setAttributes(lp);
        //Show progress
        showInfo(context.getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
    }

    /**
     * The percent is volume * 100 / max with integer division, so 7 of 15 shows 46 %.
     */
    private void getAudioValue() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio_overlay_seekbar.setProgress(currentVolume);
        audio_value_text.setText((currentVolume * 100) / maxVolume + " %");
        showInfo(context.getString(R.string.volume) + "\u00A0" + currentVolume * 100 / maxVolume + " %", 1000);
        updateVolumeUi();
    }

    @SuppressLint("NewApi")
    private void updateVolumeUi() {
        audio_overlay_seekbar.setProgress(currentVolume);
        audio_value_text.setText((currentVolume * 100) / maxVolume + " %");
    }

    /**
     * Binds the Activity's hardware volume keys to the music stream and, when the volume is 0,
     * shows a toast one second later.
     */
    private void initAudio() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio_overlay_seekbar.setMax(maxVolume);
        updateVolumeUi();
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (currentVolume == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(context.getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * Told true after every showOverlay call and false after an actual hide.
     */
    public interface VisibleChangeListener {
        void onVisibleChange(boolean isOverlayVisible);
    }

    /**
     * Returning true on a tap stops the overlay toggle.
     */
    public interface TouchInterceptor {
        boolean onInterceptTouch();
    }

    /**
     * The skip buttons move 10000 ms through seekTo, so the AB limits apply. Next and previous
     * only log and emit on seekSubject; loading another video is up to the subscriber.
     */
    class ControlClickListener implements OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            switch (v.getId()) {
                case R.id.player_overlay_backward:
                    seekTo(videoView.getCurrentPosition() - 10000);
                    break;
                case R.id.player_play:
                    reportPauseClick();
                    togglePlayPause();
                    break;
                case R.id.player_overlay_forward:
                    seekTo(videoView.getCurrentPosition() + 10000);
                    break;
                case com.ixdatia.fitness.R.id.tv_back:
                    ((Activity) context).onBackPressed();
                    break;
                case R.id.tvMirror:
                    toggleMirror();
                    break;
                case R.id.tvslower:
                    toggleSlowMotion();
                    break;
                case com.ixdatia.fitness.R.id.tvAB:
                    toggleAbLoop();
                    break;
                case R.id.ll_local_next:
                    EventLog.reportEventWithType("e_downpage_video_next_button_click", "2");
                    seekSubject.onNext(1);
                    break;
                case R.id.ll_local_previous:
                    EventLog.reportEventWithType("e_downpage_video_next_button_click", "1");
                    seekSubject.onNext(2);
                    break;
                default:
                    break;
            }
        }
    }

    private Disposable runTimerDisposable;
    /**
     * Gates the run timer. It is true by default, cleared by reportExit and set again by
     * setRunTime and resume.
     */
    private boolean isPlaying = true;
    /**
     * Seconds counted while isPlaying is true; sent as playtime in play-speed reports.
     */
    private long runTime = 0;
    /**
     * Seconds played during the current AB loop and the number of wraps past B;
     * reportCircleDetails sends both.
     */
    private int playSeconds = 0;
    private int abLoopCount = 0;
    private Disposable progressDisposable = null;

    /**
     * Replaces any earlier timer. It ticks every second from subscription, runs on the main thread
     * and ends with the activity's lifecycle.
     */
    public void startRunTimer(BaseActivity activity) {
        if (runTimerDisposable != null && !runTimerDisposable.isDisposed()) {
            runTimerDisposable.dispose();
        }
        runTimerDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.bindLifecycle(activity))
                .subscribe((aLong) -> {
                    if (isPlaying) {
                        runTime++;
                    }
                    AppLogger.info("MenuLocalPlayer", "runTime "+runTime);
                });
    }

    public long getRunTime() {
        return runTime;
    }

    /**
     * Resetting to 0 starts a new play id, so the next report counts as a new play.
     */
    public void setRunTime(long seconds) {
        this.runTime = seconds;
        this.isPlaying = true;
        if (seconds == 0) {
            this.sessionId = "" + System.currentTimeMillis();
        }
    }

    /**
     * Drops all queued messages on the three handlers, which ends the progress refresh and AB
     * check chains. It turns the loop flag off without touching the AB button or the range bar.
     */
    public void releaseHandlers() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (vlcEventHandler != null) {
            vlcEventHandler.removeCallbacksAndMessages(null);
        }
        if (overlayHandler != null) {
            overlayHandler.removeCallbacksAndMessages(null);
        }
        abLoopActive = false;
    }

    /**
     * Re-enables counting and creates a play id if destroy cleared it.
     */
    public void resume() {
        isPlaying = true;
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "" + System.currentTimeMillis();
        }
    }

    /**
     * After this the battery receiver is unregistered, so a second call throws from
     * unregisterReceiver.
     */
    public void destroy() {
        releaseHandlers();
        unregisterBatteryReceiver();
        sessionId = "";
    }

    /**
     * Stops run-time counting before reporting; the argument goes into the report's rate field.
     */
    public void reportExit(int percent) {
        isPlaying = false;
        reportPlaySpeed("exit", percent);
    }

    /**
     * When playback completes during an AB loop, it restarts from A, provided the player is not
     * already playing.
     */
    public void onComplete() {
        reportPlaySpeed("complete", 100);
        if (abLoopActive && !videoView.isPlaying()) {
            double minVal = (double) mSeekbarAB.getSelectedMinValue();
            videoView.seekTo((int) minVal);
            videoView.start();
        }
    }

    /**
     * Skipped when no play time was counted during the loop.
     */
    private void reportCircleDetails() {
        if (playSeconds == 0) return;
        HashMap<String, Object> map = new HashMapReplaceNull<>();
        map.put("event_id", "e_circle_details");
        map.put("p_nth", "-1");
        map.put("p_name", "-1");
        map.put("p_time", playSeconds);
        map.put("p_cv", abLoopCount);
        map.put("p_source", 1);
        map.put("p_vid", vid);
        EventLog.sendEvent(map);
    }

    /**
     * Keeps a single subscription: this guard and the null reset in stopProgressTimer make sure of
     * it. The context must be a BaseActivity.
     */
    private void startProgressTimer() {
        if (progressDisposable != null) return;
        progressDisposable = Flowable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.bindActivityLifecycle((BaseActivity) context))
                .subscribe((aLong) -> {
                    if (videoView.isPlaying()) {
                        playSeconds++;
                    }
                });
    }

    private void stopProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }

    public boolean isAbLooping() {
        return abLoopActive;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Restores normal speed, mirror and AB state without info text or analytics events. Each part
     * runs only when that mode is on, since toggleMirror flips the mirror rather than setting it.
     */
    public void resetPlaybackModes() {
        if (isSlowMotion) {
            isSlowMotion = false;
            mTvSlower.setBackgroundResource(R.drawable.icon_slow);
            videoView.setSpeed(1.0f);
        }
        if (isMirror) {
            isMirror = false;
            mTvMirror.setBackgroundResource(R.drawable.icon_mirror_new);
            videoView.toggleMirror();
        }
        if (abLoopActive) {
            abLoopActive = false;
            mTvAB.setBackgroundResource(R.drawable.icon_ab);
            setSeekbarABVisible(View.GONE);
            stopProgressTimer();
            mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.po_seekbar));
        }
    }

}
