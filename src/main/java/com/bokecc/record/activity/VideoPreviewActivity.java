/*
 * Plays a local video as a looping preview on a GLSurfaceView and overlays header titles when a
 * saved header configuration is found. onCreate reads the intent extras, probes the file with
 * TDMediaInfo, picks the screen orientation, sizes the surface to the video's aspect ratio, sets
 * up the controls and finally creates the effect display; each step reads values the one before it
 * set. A Timer posts progress updates every half second to a Handler on the main thread, which
 * also hides the seek bar after a delay. Only videos whose vDuration exceeds 15 let taps toggle
 * that bar. Once the player reports it is prepared, the header config is taken from a draft passed
 * in the intent or from a JSON file, and is applied as dance titles.
 */
package com.bokecc.record.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.VideoHeaderConfigModel;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.api.TDIShowDanceTitlesDisplay;
import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.api.VideoEffectDisplayListener;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoEffectDisplayCreator;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPreviewActivity extends BaseActivity {
    @BindView(R.id.surfaceview)
    GLSurfaceView mGlSurfaceView;
    private int videoType;
    private String videoPath;
    private TDMediaInfo mediaInfo;
    private int screenWidth, screenHeight;
    /**
     * These hold the rotation-corrected video size set in computeLayoutSize(). initEffectDisplay() passes them
     * as the aspect ratio, so computeLayoutSize() must run before it.
     */
    int videoWidth, videoHeight;
    /**
     * Names a file in the hidden drafts directory; it is read only when no draft config came with
     * the intent.
     */
    private String configName;
    private boolean isFromDraft = false;
    /**
     * Created in onCreate and nulled in onDestroy; onResume and onPause call it without a null
     * check and rely on onCreate having assigned it.
     */
    private TDIVideoEffectDisplay effectDisplay;
    String tag = VideoPreviewActivity.class.getSimpleName();
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_play_time)
    TextView mTvPlayTime;
    @BindView(R.id.tv_totle_time)
    TextView mTvTotleTime;
    @BindView(R.id.sb_time)
    SeekBar mSbTime;
    /**
     * 是否处于seek状态
     */
    private boolean isSeeking = false;

    /**
     * 是否为长视频(超过15秒)
     */
    private boolean isLongVideo = false;

    // 计数器
    private Timer timer = new Timer();
    // 计数器任务
    private TimerTask progressTask;

    // 视频播放控制是否准备就绪
    private boolean isVideoPrepared = false;
    /**
     * Stays null until applyHeaderConfig builds it; onVideoPrepared loads the header only while it
     * is null, so a prepare callback after it is set skips the loading.
     */
    private TDShowDanceTitlesData danceTitlesData;

    @BindView(com.ixdatia.fitness.R.id.ll_seekbar)
    LinearLayout mLlSeekbar;
    @BindView(com.ixdatia.fitness.R.id.rl_container)
    RelativeLayout mRlContainer;
    /**
     * Surface size in pixels chosen by computeLayoutSize() and written into the GLSurfaceView's
     * layout params.
     */
    private int layoutHeight;
    private int layoutWidth;
    private DraftsVideoConfig draftsConfig;
    private VideoHeaderConfigModel videoHeader = null;

    /**
     * Message codes for the handler below; MSG_HIDE_SEEKBAR is also removed by code to cancel a
     * pending hide.
     */
    private final int MSG_HIDE_SEEKBAR = 1;
    private final int MSG_UPDATE_PROGRESS = 2;
    /**
     * Built without a Looper argument, the Handler binds to the thread that creates the activity,
     * the main thread, so messages sent from the Timer thread are handled where views may be
     * changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_SEEKBAR:
                    mLlSeekbar.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Updates are skipped until playback is prepared, after onDestroy nulls
                    // effectDisplay, and while the user drags, so the timer never moves the thumb
                    // out from under a drag.
                    if (isVideoPrepared && mSbTime != null && effectDisplay != null && !isSeeking) {
                        // The cast applies before the division, so a position of 12345 becomes
                        // progress 12 by integer truncation; onStopTrackingTouch multiplies by
                        // 1000 again, so that progress would seek to 12000.
                        mSbTime.setProgress((int) effectDisplay.getCurrentPosition() / 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        ButterKnife.bind(this);
        setSwipeEnable(false);
        ScreenUtils.init(this);

        // The "configInfo" extra must hold a DraftsVideoConfig or be absent, since any other
        // serializable type makes the cast throw ClassCastException.
        videoPath = getIntent().getStringExtra("videoPath");
        videoType = getIntent().getIntExtra("videoType", 0);
        configName = getIntent().getStringExtra("configName");
        isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
        draftsConfig = (DraftsVideoConfig) getIntent().getSerializableExtra("configInfo");
        // prepare() fills in the size, rotation and duration that the next three calls read, so it
        // must come before them.
        mediaInfo = new TDMediaInfo(videoPath);
        mediaInfo.prepare();
        Log.d(tag, "onCreate: ----Videoinfo: " + mediaInfo.toString());
        setOrientationByVideo();
        computeLayoutSize();
        initListeners();
        initEffectDisplay();
    }

    private void initEffectDisplay() {
        effectDisplay = TDVideoEffectDisplayCreator.getInstance(this)
                .setInputVideoPath(videoPath)
                .setIsLoopPlayBack(true)
                .setWHRatio(videoWidth, videoHeight)
                .setGlSurfaceView(mGlSurfaceView)
                .init()
                .setListener(new VideoEffectDisplayListener() {
                    @Override
                    public void onInit(TDIVideoEffectDisplay tdiVideoEffectDisplay) {}

                    @Override
                    public void onVideoPrepared(TDIVideoEffectDisplay videoEffectDisplay) {
                        // Setting this flag enables both the TimerTask and the handler's progress
                        // updates.
                        isVideoPrepared = true;
                        effectDisplay.play();
                        if (danceTitlesData == null) {
                            // A draft passed in the intent takes priority; otherwise configName
                            // points to the hidden drafts directory plus configName plus ".txt",
                            // parsed as JSON. A missing file leaves draftsConfig null so no header
                            // is applied, and a read error is only printed.
                            if (draftsConfig != null) {//草稿箱逻辑
                                videoHeader = draftsConfig.getVideoHeader();
                            } else if (!TextUtils.isEmpty(configName)) {
                                String configPath = FileUtils2.getHiddenDraftsDir() + configName + ".txt";
                                try {
                                    if (FileUtils2.isFileExistsSafely(configPath))
                                        draftsConfig = DraftsVideoConfig.fromJson(FileUtils2.readFileToString(new File(configPath)));
                                    if (draftsConfig != null) videoHeader = draftsConfig.getVideoHeader();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // applyHeaderConfig is posted to the handler so the title setup runs
                            // from the main thread's queue rather than inside this callback.
                            if (videoHeader != null && handler != null)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyHeaderConfig(videoHeader);
                                    }
                                });
                        }
                    }

                    @Override
                    public boolean onVideoInfo(TDIVideoEffectDisplay tdiVideoEffectDisplay, int i, int i1) {
                        return true;
                    }

                    @Override
                    public void onDrawReady(TDIVideoEffectDisplay tdiVideoEffectDisplay) {

                    }

                    @Override
                    public boolean onVideoError(TDIVideoEffectDisplay tdiVideoEffectDisplay, int i, int i1) {
                        return false;
                    }

                    @Override
                    public void onVideoSeekComplete(TDIVideoEffectDisplay tdiVideoEffectDisplay) {

                    }

                    @Override
                    public void onVideoComplete(TDIVideoEffectDisplay tdiVideoEffectDisplay) {

                    }

                    @Override
                    public void onFailed(TDIVideoEffectDisplay tdiVideoEffectDisplay, int i, String s) {

                    }

                    @Override
                    public void onDestroy(TDIVideoEffectDisplay tdiVideoEffectDisplay) {

                    }
                });
    }

    /**
     * 切换播放进度条的显示，显示后由handler延时隐藏
     */
    private void toggleSeekbar() {
        // Clearing any pending hide first means a hide scheduled by an earlier toggle cannot cut
        // the new window short: shown at 0 ms, the bar hides at 2000 ms unless it is toggled or
        // dragged again.
        handler.removeMessages(MSG_HIDE_SEEKBAR);
        if (mLlSeekbar.getVisibility() == View.GONE) {
            mLlSeekbar.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 2000);
        } else {
            mLlSeekbar.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_UP && isLongVideo) {
                    toggleSeekbar();
                }
                return false;
            }
        });
        // Taps on the container toggle the bar the same way as a release on the surface, and also
        // only for long videos.
        mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (isLongVideo) {
                    toggleSeekbar();
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

        // 初始化滚动条
        mSbTime.setProgress(0);
        // The maximum is vDuration truncated to an int, in the same unit as the handler's divided
        // position and the seek's multiplied value.
        mSbTime.setMax((int) mediaInfo.vDuration);
        mTvPlayTime.setText("00:00");
        mTvTotleTime.setText(DateUtils2.formatDuration((long) mediaInfo.vDuration));
        mSbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both timer and user changes, so the elapsed-time label follows the
                // thumb during a drag as well.
                mTvPlayTime.setText(DateUtils2.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide and, through isSeeking, stops the timer's updates until
                // the thumb is released.
                handler.removeMessages(MSG_HIDE_SEEKBAR);
                isSeeking = true;
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                // 滚动完毕，隐藏滚动条
                handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 2000);
                isSeeking = false;
                // Seeking happens only on release, not during the drag; the thumb value is
                // multiplied by 1000, the inverse of the handler's division.
                if (effectDisplay != null)
                    effectDisplay.seekTo(seekBar.getProgress() * 1000);
            }
        });
        // 只有长视频(超过15秒)才允许点击切换进度条的显示
        if (mediaInfo.vDuration > 15) {
            // The test is strict, so a vDuration of exactly 15 is not long and taps never show the
            // bar.
            isLongVideo = true;
        } else isLongVideo = false;
        // Reset so the timer does nothing until onVideoPrepared sets the flag.
        isVideoPrepared = false;
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread and only posts a message; the
                // view itself is updated in the handler.
                if (!isVideoPrepared) return;
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        };
        // First run is immediate, then every 500 ms until onDestroy cancels the task and the
        // timer.
        timer.schedule(progressTask, 0, 500);
    }

    private void setOrientationByVideo() {
        // Landscape when width over height exceeds 1.3: 1920x1080 gives about 1.78 and turns to
        // landscape, while 1280x1024 gives 1.25 and stays portrait. A height of 0 makes the float
        // ratio infinite and so selects landscape.
        if ((float) mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight() > 1.3) {
            if (Build.VERSION.SDK_INT >= 9) {
                // SENSOR_LANDSCAPE lets the sensor choose either landscape direction; the fixed
                // LANDSCAPE branch applies only below API level 9.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void computeLayoutSize() {
        screenWidth = ScreenUtils.getScreenWidth(currentActivity);
        screenHeight = ScreenUtils.getScreenHeight(currentActivity);
        videoWidth = mediaInfo.vWidth;
        videoHeight = mediaInfo.vHeight;
        // With a 90 or 270 degree rotation the frame is stored sideways, so width and height swap
        // to give the displayed size.
        if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
            videoWidth = mediaInfo.vHeight;
            videoHeight = mediaInfo.vWidth;
        }
        // Screen dimensions are crossed here: width holds screenHeight and height holds
        // screenWidth, so fa and fb both compare height over width.
        int width = screenHeight;
        int height = screenWidth;
        float fa = (1.0f * videoHeight / videoWidth) * 1.0f;
        float fb = (1.0f * width / height) * 1.0f;
        // Fits the video inside the screen while keeping its ratio. On a 1080x1920 screen, a
        // 1280x720 video gives fa 0.5625, below fb of about 1.78, so the surface is 1080 wide and
        // 607 high; a 720x1440 video gives fa 2.0, so the surface is 1920 high and 960 wide.
        if (fa > fb) {
            // 手机屏幕更宽
            layoutHeight = width;
            layoutWidth = (int) (width / fa);
        } else {
            layoutWidth = height;
            layoutHeight = (int) (height * fa);
        }

        // The cast requires the surface's parent to be a RelativeLayout; any other parent type
        // makes it throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGlSurfaceView.getLayoutParams();
        lp.height = layoutHeight;
        lp.width = layoutWidth;
        mGlSurfaceView.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        effectDisplay.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        effectDisplay.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and the Timer stops the background thread from posting more updates;
        // nulling effectDisplay turns any MSG_UPDATE_PROGRESS already queued into a no-op through
        // the handler's null check.
        progressTask.cancel();
        timer.cancel();
        if (effectDisplay != null) {
            effectDisplay.destroy();
            effectDisplay = null;
        }
    }

    /**
     * set danceTitle
     *
     * @param headerConfig VideoHeaderConfigModel
     */
    private void applyHeaderConfig(VideoHeaderConfigModel headerConfig) {
        // A null config is ignored and leaves danceTitlesData null.
        if (headerConfig != null) {
            danceTitlesData = new TDShowDanceTitlesData.Builder()
                    .maskPath(headerConfig.getMaskPath())
                    .frontPath(headerConfig.getFrontPath())
                    .backImagePath(headerConfig.getBackImagePath())
                    .inputImageList(headerConfig.getInputImageList())
                    .timeRangeList(headerConfig.getConvertTimeRangeList())
                    .animationTypeList(headerConfig.getAnimationTypeList())
                    .imageCenterList(headerConfig.getConvertImageCenterList())
                    .effectType(headerConfig.getEffectType() == 0 ? TDShowDanceTitlesData.EffectType.EFFECT_TYPE_DYNAMIC :
                            TDShowDanceTitlesData.EffectType.EFFECT_TYPE_STATIC)
                    .listener(new ShowDanceTitlesDisplayListener() {
                        @Override
                        public void onInit(TDIShowDanceTitlesDisplay showDanceTitlesDisplay, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onInit: " + s);
                        }

                        @Override
                        public void onProgress(TDIShowDanceTitlesDisplay showDanceTitlesDisplay,
                                               float progress, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onProgress: " + s);
                        }

                        @Override
                        public void onComplete(TDIShowDanceTitlesDisplay showDanceTitlesDisplay, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onComplete: " + s);
                        }

                        @Override
                        public void onStop(TDIShowDanceTitlesDisplay showDanceTitlesDisplay, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onStop: " + s);
                        }

                        @Override
                        public void onDestroy(TDIShowDanceTitlesDisplay showDanceTitlesDisplay, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onDestroy: " + s);
                        }

                        @Override
                        public void onFailed(TDIShowDanceTitlesDisplay showDanceTitlesDisplay, String s) {
                            Log.w(tag, "TDIShowDanceTitlesDisplay, onFailed: " + s);
                        }
                    }).build();
            // Playback is rewound to the start, then the titles are attached and applied;
            // danceTitlesData is already assigned at this point, so later prepare callbacks skip
            // loading the header.
            effectDisplay.seekTo(0);
            effectDisplay.setShowDanceTitlesData(danceTitlesData);
            effectDisplay.updateShowDanceTitles();
        }
    }
}
