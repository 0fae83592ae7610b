/*
 * Records a camera clip stitched next to a source video and hands the result to the video editor
 * as a draft. onCreateView reads the source path and duration from the launching intent, sizes a
 * 9:16 preview, builds the frame-stitch recorder and starts the preview. From then on, the
 * recorder's callback object drives the recording through seek, encoder-prepared, progress,
 * complete and finish events. A record press goes through the countdown callback to
 * startRecording, then prepareRecorder, and the source video plays once the encoder is ready.
 * Finishing asks the recorder for the final output, remuxes it with the source video, saves a
 * draft copy and a config file on a background task, then opens the editor. Flags such as
 * isCameraNotReady, hasRecordedParts, isRecording, isMaxDurationReached and seekAction are shared
 * by the UI handlers and the recorder callbacks, and they gate which actions are allowed.
 */
package com.bokecc.sameframe.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.BeautyAdjustNewDialog;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoCheckUtils;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.fragment.TinyVideoBaseRecordFragment;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.tinyvideo.utils.ModelHolder;
import com.bokecc.tinyvideo.widget.record.MyGlSurfaceView;
import com.bokecc.tinyvideo.widget.record.RecordButtonController;
import com.bokecc.tinyvideo.widget.record.RecordCountdownView;
import com.bokecc.tinyvideo.widget.record.RecordOrientationListener;
import com.bokecc.tinyvideo.widget.record.RecordTimelineView;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.ixdatia.recorder.api.RecordFrameStitchCallback;
import com.ixdatia.recorder.api.TDIRecorderFrameStitch;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDISenseProcess;
import com.ixdatia.recorder.entry.TDRecorderFrameStitchCreator;
import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.struct.CameraType;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 同框
 */

public class SameFrameRecordFragment extends TinyVideoBaseRecordFragment implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Default cap in milliseconds. onCreateView resets maxDuration to it and then replaces it with
     * the source video's duration, so a recording can be as long as the clip it is paired with.
     */
    public static int maxDurationDefault = 15000 ;
    public static int alertHideDelay = 2000;
    private final static String logTag = "SameFrameRecordFragment";
    @BindView(com.bokecc.dance.R.id.action_bar)
    LinearLayout mActionBar;
    @BindView(com.bokecc.dance.R.id.iv_backspace)
    ImageView mBackBtn;
    @BindView(com.bokecc.dance.R.id.iv_beauty)
    ImageView mSwitchBeautyBtn;
    @BindView(com.bokecc.dance.R.id.switch_camera)
    ImageView mSwitchCameraBtn;
    @BindView(com.ixdatia.fitness.R.id.iv_delete)
    ImageView mDeleteBtn;
    @BindView(com.bokecc.dance.R.id.layout_del)
    LinearLayout mDelLayout;
    @BindView(com.bokecc.dance.R.id.switch_count_time)
    ImageView mSwitchCountTime;
    @BindView(com.bokecc.dance.R.id.tv_alert)
    TextView mTvAlert;
    @BindView(com.bokecc.dance.R.id.iv_switch_screen)
    ImageView mIvSwitchScreen;
    @BindView(com.ixdatia.fitness.R.id.preview)
    MyGlSurfaceView mGlSurfaceView;
    @BindView(com.bokecc.dance.R.id.iv_thin_body)
    ImageView mThinBodyBtn;
    @BindView(com.bokecc.dance.R.id.sb_thin_body)
    SeekBar mThinBodySeekbar;
    @BindView(com.bokecc.dance.R.id.record_timeline)
    RecordTimelineView mRecordTimelineView;
    @BindView(com.bokecc.dance.R.id.iv_record)
    ImageView mRecordBtn;
    @BindView(com.ixdatia.fitness.R.id.iv_play)
    ImageView mIvPlay;
    @BindView(com.ixdatia.fitness.R.id.tv_next)
    ImageView mCompleteBtn;
    @BindView(com.ixdatia.fitness.R.id.TextView_countdownTips)
    TextView mTextViewCountdownTips;
    @BindView(com.bokecc.dance.R.id.seekBar_exposure)
    VerticalSeekBar mExposureSeekBar;
    @BindView(com.bokecc.dance.R.id.tv_active)
    TextView mTvActive;
    @BindView(com.bokecc.dance.R.id.layout_option)
    RelativeLayout mLayoutOption;
    @BindView(com.bokecc.dance.R.id.ll_record_timeline)
    LinearLayout mLlRecordTimeline;
    /**
     * Host activity captured in onAttach; toasts, preferences, intent reads and finish calls all
     * go through it from onCreateView onward.
     */
    private Activity activity;
    private boolean isRecordLocked = false;
    /**
     * 0 selects the back camera and 1 the front camera in initRecorder; switchCamera updates it
     * and stores it as the last used camera.
     */
    protected int cameraIndex = 1;
    protected boolean isStitchReady = true;
    private TDIRecorderFrameStitch frameStitch;
    /**
     * Loaded from preferences in bindListeners and toggled by the countdown button. When it is
     * off, the first part starts only after the source video has been sought back to 0.
     */
    protected boolean isCountdownEnabled = true;
    /**
     * True selects stitch type 0 and false selects type 1. It also picks which half of the preview
     * shows the source video (the right half when true), and it is saved as user position "1" or
     * "2" in the draft config.
     */
    protected boolean isSideBySide = false;

    private String draftDir;
    /**
     * Replaced in saveToDrafts by the sticker id, or by "0" when there is no sticker or its id is
     * "0".
     */
    protected String effectId = "null";
    /**
     * Shared with the recorder, the parts manager and the timeline through resetRecordDuration,
     * and also used to scale the delete button's position.
     */
    public int maxDuration = maxDurationDefault;
    private String sourceVideoPath;
    /**
     * Path of the final remuxed file, draftDir + "video.mp4". saveRecordedVideo writes this file
     * and checks it before saving a draft.
     */
    private String recordedVideoPath;
    private MediaScannerConnection scanConnection;
    private VideoPartsManager partsManager;
    private CameraType cameraType = CameraType.FRONT;
    private RecordOrientationListener orientationListener;
    /**
     * Exposure slider position from 0 to 1, with 0.5 as the middle; exposureToValue maps it into
     * the camera's compensation range.
     */
    private float exposureLevel = 0.5f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float scaleAccum;
    private float lastScaleFactor;
    private LoadingDialog loadingDialog;
    /**
     * Set by onMaxDuration and read by onProgress, handleRecordResult and onComplete. onComplete
     * clears it and then finishes the whole recording, so the last clip is pinned to the full
     * length.
     */
    private boolean isMaxDurationReached = false;
    /**
     * Starts true and is cleared by the first preview frame or by an error callback. While it is
     * true, clicks, taps and record starts only show a permission toast.
     */
    private boolean isCameraNotReady = true;
    private BeautyValueModel beautyValue;
    private boolean isRecording = false;
    /**
     * Blocks finishRecording from starting a second combine while one is running; onFinish and
     * startRecording clear it.
     */
    private boolean isCombiningVideo = false;
    /**
     * True from the first startRecording until all parts are deleted or the final file is
     * produced. While true it hides the layout switch, shows the complete button, and stops single
     * taps from toggling source playback.
     */
    private boolean hasRecordedParts = false;
    protected TinyVideoStickerModel stickerModel;
    public int thinBodyProgress = 0;
    private int seekAction = 1; // 视频 seek 完成后的动作：1暂停、2开始录制
    private RecordButtonController recordButtonController;
    private RecordCountdownView countdownController;
    private String userProfileId;
    /**
     * Preview size in pixels, computed in adjustLayout. The display size is kept as well, for
     * positioning the delete button.
     */
    private int previewWidth;
    private int previewHeight;
    private int displayWidth;
    private int displayHeight;

    /**
     * Keeps the host activity before any view is created, because onCreateView and the recorder
     * setup both need it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(com.bokecc.dance.R.layout.fragment_same_frame_record, container, false);
        ButterKnife.bind(this, inflate);
        // On screens with a notch, the action bar is pushed 80 pixels down and the alert text
        // moves by the same amount so it stays below the bar.
        if (ScreenUtils.hasNotch(getHostActivity())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActionBar.getLayoutParams();
            layoutParams.topMargin = 80;
            mActionBar.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mTvAlert.getLayoutParams();
            layoutParams.topMargin += 80;
            mTvAlert.setLayoutParams(layoutParams);
        }
        ScreenUtils.setFullScreen(activity);
        // Clears the working directories on a background task, which calls onIntentReady when
        // done.
        initCacheAsync();
        draftDir = FileUtils2.getTinyVideoVideoDir();
        recordedVideoPath = draftDir + "video.mp4";
        Intent intent = activity.getIntent();
        sourceVideoPath = intent.getStringExtra("videopath");
        userProfileId = intent.getStringExtra("videoUserProfileId");
        AppLogger.debug(logTag, "onCreateView: ---- mVideoPath: " + recordedVideoPath);
        maxDuration = maxDurationDefault;
        // Reads the source video's duration in milliseconds from its metadata. The retriever is
        // released before the value is parsed, and the parsed value becomes maxDuration before
        // initRecorder hands it to the recorder.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(sourceVideoPath);
        //视频时长，单位毫秒(ms)
        String dur = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxDuration = Integer.parseInt(dur);
        // The order matters here. Views are bound before listeners and layout are set. maxDuration
        // is final before initRecorder, whose resetRecordDuration copies it into the recorder and
        // the timeline. The preview starts only after the recorder exists.
        initOrientationListener();
        bindListeners(inflate);
        adjustLayout(inflate);
        initRecorder();
        // The scanner connection is opened here and closed in onDestroy; saveRecordedVideo uses
        // the static scanFile call instead.
        scanConnection = new MediaScannerConnection(activity, null);
        scanConnection.connect();
        startPreview();

        return inflate;
    }

    /**
     * Sizes the GL preview to the full screen width at a 9:16 ratio and places the timeline at
     * three quarters of that height. For a 1080-pixel-wide screen, the preview is 1080 by 1920 and
     * the timeline top margin is 1080·16·3/9/4 = 1440.
     */
    private void adjustLayout(View inflate) {
        displayWidth = ScreenUtils.getScreenWidth(activity);
        displayHeight = ScreenUtils.getScreenHeight(activity);
        previewWidth = displayWidth;
        previewHeight = (int) (16 * previewWidth / 9f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlRecordTimeline.getLayoutParams();
        layoutParams.topMargin = (int) (displayWidth * 16 * 3 / 9f / 4);
        mLlRecordTimeline.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) mGlSurfaceView.getLayoutParams();
        layoutParams.height = previewHeight;
        layoutParams.width = previewWidth;
        mGlSurfaceView.setLayoutParams(layoutParams);
    }

    private void initOrientationListener() {
        orientationListener = new RecordOrientationListener(activity);
    }

    /**
     * Wires every control button to the shared clickListener, sets the timeline colors and
     * restores the countdown preference. It also builds the countdown and record button
     * controllers, the exposure and thin body sliders, and the pinch and tap detectors for the
     * preview.
     */
    private void bindListeners(View inflate) {
        mGlSurfaceView.setOnTouchListener(this);
        mSwitchBeautyBtn.setOnClickListener(clickListener);
        mSwitchCameraBtn.setOnClickListener(clickListener);
        mSwitchCountTime.setOnClickListener(clickListener);
        mBackBtn.setOnClickListener(clickListener);
        mDeleteBtn.setOnClickListener(clickListener);
        mCompleteBtn.setOnClickListener(clickListener);
        mIvSwitchScreen.setOnClickListener(clickListener);
        mRecordTimelineView.setColors(com.bokecc.dance.R.color.c_f44336, com.bokecc.dance.R.color.c_f44336,
                com.bokecc.dance.R.color.c_ffffff, com.bokecc.dance.R.color.black_transprent_40);
        isCountdownEnabled = AppPrefs.isLastTinyCountTime(activity);
        mSwitchBeautyBtn.setActivated(true);
        mSwitchCountTime.setActivated(isCountdownEnabled);
        mIvSwitchScreen.setActivated(isSideBySide);
        // Tag -1 marks the record button before any preview frame has arrived; onPreviewFrame
        // changes it to 0.
        mRecordBtn.setTag(-1);
        // The countdown view reports to countdownCallback. The record button controller receives
        // the countdown view, so a press can run the countdown before recording starts.
        countdownController = new RecordCountdownView((TextView) inflate.findViewById(com.ixdatia.fitness.R.id.TextView_countdownTips), activity, countdownCallback);
        recordButtonController = new RecordButtonController(getHostActivity(), mRecordBtn, countdownController);
        countdownController.setCountdownEnabled(isCountdownEnabled);


        // The exposure slider works in 0..100 and mirrors exposureLevel; refreshSize redraws the
        // vertical bar after its progress changes.
        mExposureSeekBar.setMax(100);
        mExposureSeekBar.setMin(0);
        mExposureSeekBar.setProgress((int) (exposureLevel * 100));
        mExposureSeekBar.refreshSize();
        mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Maps the slider to 0..1 and pushes the value to the camera. Any pending hide
                    // is cancelled and posted again, so the slider stays visible for 3 seconds
                    // after the last change.
                    exposureLevel = progress * 1.0f / 100;
                    if (frameStitch != null) {
                        frameStitch.setExposureCompensation(exposureToValue(exposureLevel));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(hideExposureRunnable);
                handler.postDelayed(hideExposureRunnable, 3000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        scaleDetector = new ScaleGestureDetector(activity, this);
        gestureDetector = new GestureDetector(activity, this);

        mThinBodyBtn.setOnClickListener(clickListener);
        mThinBodySeekbar.setProgress(thinBodyProgress);
        mThinBodySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is kept in a public field; thinBodyToValue turns it into a factor
                // that starts at 1.0.
                thinBodyProgress = progress;
                if (frameStitch != null) {
                    frameStitch.setThinBodyValue(thinBodyToValue(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds and configures the frame-stitch recorder for the source video, the camera side and
     * the stitch layout. It also registers the callback object that drives the recording. Any
     * previous instance is destroyed first, so only one recorder owns the preview surface.
     */
    private void initRecorder() {
        StatUtils.onEvent(getHostActivity(), "EVENT_CARMERA_RECORDER_SDK", "tdsdk_tiny");
        if (cameraIndex == 0) {
            cameraType = CameraType.BACK;
        } else {
            cameraType = CameraType.FRONT;
        }
        // 再次初始化前销毁上一个实例
        if (frameStitch != null) {
            frameStitch.destroy();
            TDRecorderFrameStitchCreator.destroyRecorderInstance();
        }
        // Stitched output goes to a new file in draftDir, and the input video is the source path
        // taken from the intent.
        frameStitch = TDRecorderFrameStitchCreator.getRecorderInstance(activity, 1, 9, 16);
        frameStitch.setIsCropVideo(true);
        frameStitch.setVideoPath(sourceVideoPath);

        String audioName = AudioFileHelper.createFilePath(draftDir, ".mp4");
        frameStitch.setOutputPath(audioName);
        frameStitch.setCustomTempDir(FileUtils2.getTinyVideoVideoDir());

        Log.i(logTag, "srcVideoPath: " + sourceVideoPath);

        frameStitch.setGlSurfaceView(mGlSurfaceView);
        frameStitch.setRenderer(new TDIRender() {    // 自定义renderer，直接返回原纹理
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            @Override
            public int onDrawFrame(GL10 gl, int texId) {
                return texId;
            }
        });

        // 最大录制时长设置，单位:毫秒（ms）。
        resetRecordDuration();
        // 设置关键帧间隔。
        frameStitch.setGop(5);
        // 设置美颜开关。
        frameStitch.setBeautyStatus(false);
        // The recorder-level beauty flag was just turned off. setupBeauty now loads the saved
        // values into the sense process and turns beautify on there.
        setupBeauty(frameStitch);
        // 设置自动曝光和白平衡锁。
        frameStitch.setAutoExposureAndWhiteBalanceLock(false);
        // 焦点模式设置
        frameStitch.setFocusMode("continuous-video");
        // 设置瘦身效果
        frameStitch.setThinBodyValue(thinBodyToValue(0));
        // 设置拼接样式
        frameStitch.setStitchType(isSideBySide ? 0 : 1);
        // 录制相关回调。
        frameStitch.setRecordCallback(new RecordFrameStitchCallback() {
            @Override
            public void onPictureBack(Bitmap bitmap) { }

            @Override
            public void onPictureDataBack(byte[] bytes) { }

            @Override
            public void onStartRecorded() { }

            @Override
            public void onError(final int i) {
                // Any error also ends the not-ready state. Code 2001 shows a camera-busy toast and
                // closes the activity. Every other code shows a generic error and marks the
                // current clip invalid through handleRecordResult.
                isCameraNotReady = false;
                Log.i(logTag, "onError: ----- errorCode = " + i);
                if (i == 2001) {
                    Toast.makeText(activity, "相机被占用！", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    ToastUtil.getInstance().showToast4("出错了，杀死程序重新开始吧！errorCode  " + i, Toast.LENGTH_SHORT);
                    handleRecordResult(false, 0);
                }
            }

            @Override
            public void onFinish(final String outputPath) {
                Log.i(logTag, "onFinish: ------------------ outputPath = " + outputPath + "   exists ? " + new File(outputPath).exists());
                // Clearing the flag lets a later finishRecording run again. The UI updates are
                // posted through the handler.
                isCombiningVideo = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After the final output arrives, the timeline is cleared, parts count as
                        // gone and the layout switch returns. saveRecordedVideo then remuxes and
                        // saves the output.
                        mCompleteBtn.setVisibility(View.GONE);
                        mIvSwitchScreen.setVisibility(View.VISIBLE);
                        // The total parts duration is read here only for the log line.
                        int recordedvideoDuration = (int) partsManager.getDuration();
                        AppLogger.info(logTag, "onFinish duration = " + recordedvideoDuration);
                        mRecordTimelineView.clear();
                        hasRecordedParts = false;

                        setDeleteVisibility(View.GONE);
                        saveRecordedVideo(outputPath);
                    }
                });
            }

            @Override
            public void onComplete(final boolean valid, final long duration) {
                // isRecording is cleared at once and the rest runs through the handler. When this
                // runs on the UI thread, handleRecordResult's runOnUiThread body executes
                // immediately, so it still sees isMaxDurationReached set. Only afterwards is the
                // flag cleared and the whole recording finished.
                isRecording = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRecordResult(valid, duration);
                        if (isMaxDurationReached) {
                            isMaxDurationReached = false;
                            finishRecording();
                        }
                    }
                });
            }

            @Override
            public void onProgress(final long duration) {
                AppLogger.info(logTag, "record onProgress duration ---- " + duration + "   " + isMaxDurationReached);
                // Once the limit is reached, progress updates are dropped so they cannot overwrite
                // the timeline that handleRecordResult pins to maxDuration.
                if (isMaxDurationReached) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecordTimelineView.setDuration((int) duration);
                    }
                });
            }

            @Override
            public void onMaxDuration() {
                AppLogger.info(logTag, " onMaxDuration");
                // The flag is set before stopRecording is posted, so the onComplete that follows
                // knows to finish the whole recording.
                isMaxDurationReached = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                });
            }

            @Override
            public void onVideoSeekComplete(IMediaPlayer player) {
                Log.e(logTag, "onVideoSeekComplete: ----- pos=" + player.getCurrentPosition());
                // seekAction decides what a finished seek means: 1 pauses the source video, and 2
                // pauses it if it is playing and then starts recording. It is reset to 1
                // afterwards, so only the seek that set 2 starts a recording.
                if (seekAction == 1) {
                    setVideoPlay(false);
                } else if (seekAction == 2) {
                    if (frameStitch.videoIsPlaying()) {
                        setVideoPlay(false);
                    }
                    startRecording();
                }
                seekAction = 1;
            }

            @Override
            public void onVideoPrepared(IMediaPlayer iMediaPlayer) {
                Log.e(logTag, "onVideoPrepared: -------- " + iMediaPlayer.isPlaying());
            }

            @Override
            public boolean onVideoError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.e(logTag, "onVideoError: ---------i: " + what + "   i1:  " + extra);
                return true;
            }

            @Override
            public void onDrawReady() { }

            @Override
            public void onInitReady() {
                Log.i(logTag, "onInitReady: ----------------- ");
            }

            @Override
            public void onVideoEncoderPrepared() {
                // The encoder reports ready after prepareRecorder's prepare call, and the source
                // video starts playing here so it runs in step with the camera part.
                startRecorder();
            }

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The first preview frame shows the camera works, which unlocks every control
                // gated by isCameraNotReady.
                isCameraNotReady = false;
                mRecordBtn.setTag(0);
            }
        });

        // 初始化曝光
        frameStitch.setExposureCompensation(exposureToValue(exposureLevel));
    }

    /**
     * Flips between the two stitch layouts and tells the recorder. While the source video is
     * paused, the play icon moves to the half that now shows the source: 3/4 of the screen width
     * across when isSideBySide is true, 1/4 otherwise, and halfway down the preview.
     */
    private void switchStitchType() {
        if (isSideBySide) {
            isSideBySide = false;
            mIvSwitchScreen.setActivated(false);
        } else {
            isSideBySide = true;
            mIvSwitchScreen.setActivated(true);
        }
        frameStitch.setStitchType(isSideBySide ? 0 : 1);
        if (!frameStitch.videoIsPlaying()) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIvPlay.getLayoutParams();
            if (isSideBySide) {
                param.leftMargin = (int) (screenWidth * 3 / 4f);
            } else {
                param.leftMargin = (int) (screenWidth * 1 / 4f);
            }
            param.topMargin = (int) (mGlSurfaceView.getHeight() * 1 / 2.0f);
            mIvPlay.setLayoutParams(param);
            mIvPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the recorder to switch cameras and uses the returned type to update cameraType,
     * cameraIndex and the button state. It then stores the index as the last used camera. Until
     * the camera has produced a frame, it only shows a toast.
     */
    private void switchCamera() {
        if (isCameraNotReady) {
            ToastUtil.getInstance().showToastSafe(activity, "请开启摄像头权限");
            return;
        }
        int cam_back = frameStitch.switchCamera();
        if (cam_back == CameraType.BACK.getType()) {
            cameraType = CameraType.BACK;
            cameraIndex = 0;
            mSwitchCameraBtn.setActivated(false);
        } else if (cam_back == CameraType.FRONT.getType()) {
            cameraType = CameraType.FRONT;
            cameraIndex = 1;
            mSwitchCameraBtn.setActivated(true);
        }
        AppPrefs.setLastCamera(activity, cameraIndex);
    }

    /**
     * One listener serves every control button. All actions are refused with a permission toast
     * until the camera is ready and the recorder exists, and most branches also hide the thin body
     * slider.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isCameraNotReady || frameStitch == null) {
                ToastUtil.getInstance().showToastSafe(activity, "请开启摄像头权限");
                return;
            }
            if (view == mSwitchBeautyBtn) {
                // The dialog receives the recorder and the loaded beauty values so it can change
                // them live.
                BeautyAdjustNewDialog dialog = new BeautyAdjustNewDialog(activity, frameStitch, beautyValue);
                dialog.show();
                mThinBodySeekbar.setVisibility(View.GONE);
            } else if (view == mSwitchCameraBtn) {
                switchCamera();
                mThinBodySeekbar.setVisibility(View.GONE);
            } else if (view == mBackBtn) {
                onBackPressed();
            } else if (view == mCompleteBtn) {
                finishRecording();
            } else if (view == mDeleteBtn) {
                deleteLastPart();
            } else if (view == mSwitchCountTime) {
                // Toggles the countdown and shows a short alert for 2 seconds, replacing any
                // pending hide. The choice is saved for the next session.
                if (isCountdownEnabled) {
                    isCountdownEnabled = false;
                    mSwitchCountTime.setActivated(false);
                    countdownController.setCountdownEnabled(false);
                    mTvAlert.setText("倒计时已关闭.");
                } else {
                    isCountdownEnabled = true;
                    mSwitchCountTime.setActivated(true);
                    countdownController.setCountdownEnabled(true);
                    mTvAlert.setText("倒计时已开启.");
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvAlert.getLayoutParams();
                params.rightMargin = CommonUtils.dpToPx(activity, 30f);
                mTvAlert.setLayoutParams(params);
                mTvAlert.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideAlertRunnable);
                handler.postDelayed(hideAlertRunnable, 2000);
                AppPrefs.setLastTinyCountTime(activity, isCountdownEnabled);
                mThinBodySeekbar.setVisibility(View.GONE);
            } else if (mThinBodyBtn == view) {
                if (mThinBodySeekbar.getVisibility() == View.VISIBLE) {
                    mThinBodySeekbar.setVisibility(View.GONE);
                } else {
                    mThinBodySeekbar.setVisibility(View.VISIBLE);
                }
            } else if (mIvSwitchScreen == view) {
                switchStitchType();
            }
        }
    };

    /**
     * Called by the countdown view and the record button. With the countdown on, onCountdownStart
     * runs first and seeks the source to 0 with a pause; onRecordStart then starts the part
     * directly. Without the countdown, the first part seeks to 0 with seekAction 2, so recording
     * starts only once the seek completes. Later parts continue from the current source position.
     */
    RecordCountdownView.CountdownCallback countdownCallback = new RecordCountdownView.CountdownCallback() {
        @Override
        public boolean onRecordStart() {
            if (isCameraNotReady) {
                ToastUtil.getInstance().showToastSafe(activity, "请开启摄像头权限");
                return false;
            }
            // Refuses to start when free storage is low; returning false tells the caller nothing
            // started.
            if (!hasEnoughStorage()) {
                return false;
            }
            // Re-enables the record button after 400 ms, because onCountdownStart disabled it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordBtn.setEnabled(true);
                    mRecordBtn.requestFocus();
                }
            }, 400);
            mRecordBtn.setActivated(true);
            isRecording = true;
            isMaxDurationReached = false;
            if (!hasRecordedParts) {
                if (!isCountdownEnabled) {
                    seekAction = 2;
                    frameStitch.videoSeekTo(0);
                } else {
                    startRecording();
                }
            } else {
                startRecording();
            }
            return true;
        }

        @Override
        public boolean onRecordStop() {
            // Stops the current part; its result arrives later through the recorder's onComplete.
            stopAndResetRecord();
            return true;
        }

        @Override
        public void onCountdownStart() {
            if (isCameraNotReady) {
                ToastUtil.getInstance().showToastSafe(activity, "请开启摄像头权限");
                return;
            }
            // Only the first part rewinds the source video. Later parts keep the current position,
            // so the source stays aligned with the parts already recorded.
            if (frameStitch != null && !hasRecordedParts) {
                frameStitch.videoSeekTo(0);
                seekAction = 1;
            }
            mThinBodySeekbar.setVisibility(View.GONE);
            setControlsVisibility(View.GONE);
            setDeleteVisibility(View.GONE);
            mRecordBtn.setEnabled(false);
        }
    };

    /**
     * Does nothing during a countdown. When opened from a draft, it returns to the main screen.
     * With recorded parts it asks for confirmation first: the negative choice keeps the screen
     * open, and the positive one finishes with result 100, opening the main screen only when the
     * video is reported and reportId is "0". Otherwise it finishes at once with result 100.
     */
    public void onBackPressed() {
        if (countdownController != null && countdownController.isCountingDown()) {
            return;
        }
        if (isFromDraft) {
            IntentUtils.openMainWithScheme(activity, isReported);
            activity.finish();
            return;
        }
        if (hasRecordedParts) {
            DialogFactory.createGeneralDialogFromRes(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isReported && !TextUtils.isEmpty(reportId) && reportId.equals("0")) {
                                IntentUtils.openMainWithScheme(activity, isReported);
                            }
                            activity.setResult(100);
                            activity.finish();
                        }
                    }, 0, com.bokecc.dance.R.string.tinyvideo_abandon, com.bokecc.dance.R.string.no,
                    com.bokecc.dance.R.string.yes
            );
        } else {
            activity.setResult(100);
            activity.finish();
        }
    }

    /**
     * Locks focus, exposure and white balance for the length of the part so they do not drift
     * mid-clip, then prepares the encoder. The recorder answers with onVideoEncoderPrepared.
     */
    private void prepareRecorder() {
        Log.d(logTag, "prepareRecorder: ");
        if (frameStitch == null) {
            return;
        }
        frameStitch.setFocusMode("fixed");
        frameStitch.setAutoExposureAndWhiteBalanceLock(true);
        frameStitch.prepare(-1);
    }

    private void startRecorder() {
        Log.d(logTag, "startRecorder: ");
        if (frameStitch == null) {
            return;
        }
        setVideoPlay(true);
    }

    /**
     * Starting point for each part. It clears the combining flag, hides the controls, marks that
     * parts exist and prepares the encoder. Source playback starts only when the encoder reports
     * ready.
     */
    protected void startRecording() {
        Log.d(logTag, "startRecording: ---- --- ");
        isCombiningVideo = false;
        resetRecordingUi();
        hasRecordedParts = true;
        prepareRecorder();
    }

    /**
     * Undoes prepareRecorder's locks, pauses the source at the point where the part ends, and
     * stops the part; onComplete follows.
     */
    private void stopRecording() {
        Log.d(logTag, "stopRecording: -----------");
        frameStitch.setAutoExposureAndWhiteBalanceLock(false);
        frameStitch.setFocusMode("continuous-video");
        setVideoPlay(false);
        frameStitch.stopRecording();
    }

    /**
     * Shows a loading dialog and asks the recorder for the final output, and onFinish continues
     * from there. A repeated call while combining is ignored.
     */
    private void finishRecording() {
        AppLogger.info(logTag, "finishRecording: ");
        if (isCombiningVideo) {
            AppLogger.info(logTag, "finishRecording: mIsCombinVideo true");
            return;
        }
        showLoading("正在生成视频...");
        isCombiningVideo = true;
        frameStitch.finishRecording();
    }

    private boolean hasEnoughStorage() {
        // Compares the available size reported by StorageUtils against 50,000,000 in that method's
        // units.
        if (StorageUtils.getSdCardAvailableSize() < 50000000L) {
            Toast.makeText(activity, "剩余磁盘空间不足", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Two or more pointers go to the pinch detector for zoom, and one pointer goes to the tap and
     * scroll detector. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mGlSurfaceView) {
            if (event.getPointerCount() >= 2) {
                scaleDetector.onTouchEvent(event);
            } else if (event.getPointerCount() == 1) {
                gestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * Puts the screen into recording mode. The button goes active; the side controls, slider and
     * delete button hide; the activity label hides if it was showing.
     */
    private void resetRecordingUi() {
        mRecordBtn.setActivated(true);
        mThinBodySeekbar.setVisibility(View.GONE);
        setControlsVisibility(View.GONE);
        setDeleteVisibility(View.GONE);
        if (activeModel != null && mTvActive.getVisibility() == View.VISIBLE) {
            mTvActive.setVisibility(View.GONE);
        }
    }

    /**
     * In recording mode everything hides. When controls return, the complete button appears only
     * once parts exist, and the layout switch only before any part, so the stitch layout cannot
     * change between parts.
     */
    protected void setControlsVisibility(int visibility) {
        mSwitchCameraBtn.setVisibility(visibility);
        mSwitchCountTime.setVisibility(visibility);
        mBackBtn.setVisibility(visibility);
        mSwitchBeautyBtn.setVisibility(visibility);
        mThinBodyBtn.setVisibility(visibility);
        if (visibility == View.GONE) {
            mCompleteBtn.setVisibility(visibility);
            mExposureSeekBar.setVisibility(visibility);
            mIvSwitchScreen.setVisibility(visibility);
        } else {
            if (hasRecordedParts) {
                mCompleteBtn.setVisibility(visibility);
                mIvSwitchScreen.setVisibility(View.GONE);
            } else {
                mCompleteBtn.setVisibility(View.GONE);
                mIvSwitchScreen.setVisibility(visibility);
            }
        }
    }

    /**
     * Hides the delete button when no parts exist. When showing it, places it at the end of the
     * recorded span on the timeline, 60 pixels to the left: 5000 ms of 15000 on a 1080-pixel
     * screen gives 1080/3 − 60 = 300.
     */
    private void setDeleteVisibility(int view) {
        if (frameStitch.getVideoPartsManager().getPartCount() <= 0) {
            mDeleteBtn.setVisibility(View.GONE);
            return;
        }
        if (view == View.VISIBLE) {
            int x = (int) (frameStitch.getVideoPartsManager().getDuration() * displayWidth * 1.0f / maxDuration - 60);
            mDeleteBtn.setX(x);
        }
        mDeleteBtn.setVisibility(view);
    }

    /**
     * Updates the timeline after a part ends. A valid clip is set to its length, or to maxDuration
     * when the limit was hit, and then closed as a clip; an invalid one resets the current segment
     * to 0. Controls come back, but the delete button returns only when the limit was not reached,
     * because that case goes straight to finishRecording.
     */
    private void handleRecordResult(final boolean valid, final long duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setActivated(false);
                if (valid) {
                    if (isMaxDurationReached) {
                        //强制最大
                        mRecordTimelineView.setDuration(maxDuration);
                    } else {
                        mRecordTimelineView.setDuration((int) duration);
                    }
                    mRecordTimelineView.finishClip();
                } else {
                    mRecordTimelineView.setDuration(0);
                }
                Log.d(logTag, "handleRecordCallback : -----  validClip = "
                        + valid + "   clipDuration = "
                        + duration + "  isOnMaxDuration = "
                        + isMaxDurationReached);

                setControlsVisibility(android.view.View.VISIBLE);
                if (!isMaxDurationReached) {
                    setDeleteVisibility(android.view.View.VISIBLE);
                }
            }
        });
    }

    /**
     * Turns the span change of a pinch into a zoom value near 1: spans of 200 and 220 give zoom
     * 0.1 and setZoom(1.01). Returning false makes the detector keep accumulating, so the previous
     * span stays at the last handled event. scaleAccum keeps a running sum of factor changes,
     * clamped at 0.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float sp = detector.getScaleFactor() - lastScaleFactor;
        scaleAccum = scaleAccum + sp;
        lastScaleFactor = detector.getScaleFactor();
        if (scaleAccum < 0) scaleAccum = 0;
        float zoom = (detector.getCurrentSpan() - detector.getPreviousSpan()) / detector.getPreviousSpan();
        Log.d(logTag, "onScale:  --- " + zoom + "   " + (zoom / 10.0f + 1.0f) + "   " + scaleAccum);
        frameStitch.setZoom(zoom / 10.0f + 1.0f);
        return false;
    }

    /**
     * Records the starting factor so the first onScale delta starts from 0.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Taps only count in the middle band of the preview, between 1/4 and 3/4 of its height. A tap
     * on the source half toggles its playback, but only before any part is recorded and outside a
     * countdown. Any other tap in the band is turned into a focus point in camera coordinates.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isCameraNotReady) {
            ToastUtil.getInstance().showToastSafe(activity, "请开启摄像头权限");
        } else {
            try {
                int height = mGlSurfaceView.getHeight();
                int width = mGlSurfaceView.getWidth();
                float x = e.getX();
                float y = e.getY();
                if (y <= height * 1 / 4.0f || y >= height * 3 / 4.0f) {
                    return false;
                }
                if ((x < width * 1 / 2.0f && !isSideBySide
                        || x > width * 1 / 2.0f && isSideBySide)
                        && !hasRecordedParts
                        && !countdownController.isCountingDown()) {
                    // 单击视频一侧，切换视频播放\暂停状态
                    setVideoPlay(!frameStitch.videoIsPlaying());
                } else {
                    // Stitch type 0 puts the camera on the left half of the band. On a 1080 by
                    // 1920 preview, a tap at (300, 960) passes x ≤ 540; doubling x and subtracting
                    // 480 from y before doubling gives focus (600, 960). Type 1 does the same for
                    // the right half, subtracting 540 from x first.
                    if (frameStitch.getStitchType() == 0) {
                        if (x <= width / 2 && y > height / 4 && y < height * 3 / 4) {
                            x *= 2.0f;
                            y = (y - height / 4.0f) * 2.0f;
                            frameStitch.setFocus(x, y);
                        }
                    } else if (frameStitch.getStitchType() == 1) {
                        if (x > width / 2 && y > height / 4 && y < height * 3 / 4) {
                            x = (x - width / 2.0f) * 2.0f;
                            y = (y - height / 4.0f) * 2.0f;
                            frameStitch.setFocus(x, y);
                        }
                    } else if (frameStitch.getStitchType() == 2) {
                        // Stitch type 2 takes taps right of the first third and below the top
                        // third without mapping them; any other type passes the raw point.
                        if (x > width / 3 && y > height / 3) {
                            frameStitch.setFocus(x, y);
                        }
                    } else {
                        frameStitch.setFocus(x, y);
                    }
                    Log.e(logTag, "onSingleTapUp: ----- " + x + "*" + y);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Vertical drags adjust exposure, and a step with more than 20 pixels of horizontal movement
     * is ignored. distanceY is positive when the finger moves up, so an upward drag of 192 pixels
     * on a 1920-pixel preview raises exposureLevel by 0.1, clamped to 0..1.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceX) > 20) {
            return false;
        }
        exposureLevel += distanceY / mGlSurfaceView.getHeight();
        if (exposureLevel > 1.0f) {
            exposureLevel = 1.0f;
        }
        if (exposureLevel < 0.0f) {
            exposureLevel = 0.0f;
        }
        mExposureSeekBar.setVisibility(View.VISIBLE);
        // Shows the slider and schedules it to hide after 3 seconds.
        handler.postDelayed(hideExposureRunnable, 3000);

        mExposureSeekBar.setProgress((int) (exposureLevel * 100));
        mExposureSeekBar.refreshSize();

        if (frameStitch != null) {
            try {
                frameStitch.setExposureCompensation(exposureToValue(exposureLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Removes the last part from the parts manager and the timeline, then seeks the source video
     * to the remaining recorded length so the next part continues from there. For example, parts
     * of 4000 and 3000 ms leave a seek to 4000. When no parts remain, the screen returns to its
     * pre-recording state, layout switch included.
     */
    private void deleteLastPart() {
        frameStitch.getVideoPartsManager().deletePart();
        mRecordTimelineView.deleteLastClip();
        frameStitch.videoSeekTo((int) frameStitch.getVideoPartsManager().getDuration());
        setDeleteVisibility(android.view.View.VISIBLE);
        if (frameStitch.getVideoPartsManager().getPartCount() < 1) {
            mDeleteBtn.setVisibility(View.GONE);
            hasRecordedParts = false;
            setControlsVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Plays or pauses the source video and keeps the play icon in step with it. The icon hides
     * while playing. While paused, it sits in the source half: 3/4 or 1/4 of screenWidth across
     * (810 or 270 on a 1080-pixel screen) and half the preview height down.
     */
    private void setVideoPlay(boolean play) {
        Log.d(logTag, "setVideoPlay, play: " + play);
        if (frameStitch != null) {
            if (play) {
                frameStitch.videoPlay();
                if (mIvPlay.getVisibility() != View.GONE)
                    mIvPlay.setVisibility(View.GONE);
            } else {
                if (frameStitch.videoIsPlaying()) {
                    frameStitch.videoPause();
                }
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIvPlay.getLayoutParams();
                if (isSideBySide) {
                    param.leftMargin = (int) (screenWidth * 3 / 4f);
                } else {
                    param.leftMargin = (int) (screenWidth * 1 / 4f);
                }
                param.topMargin = (int) (mGlSurfaceView.getHeight() * 1 / 2.0f);
                mIvPlay.setLayoutParams(param);
                if (mIvPlay.getVisibility() != View.VISIBLE)
                    mIvPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the part and disables the record button for 400 ms, so a quick second tap cannot start
     * another part at once.
     */
    private void stopAndResetRecord() {
        stopRecording();
        isRecording = false;
        mRecordBtn.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setEnabled(true);
                mRecordBtn.requestFocus();
            }
        }, 400);
    }


    /**
     * Gets the parts manager from the recorder and gives maxDuration to both of them. The timeline
     * then takes its limits from the parts manager, so all three share one range.
     */
    protected void resetRecordDuration() {
        partsManager = frameStitch.getVideoPartsManager();
        partsManager.setMaxDuration(maxDuration);
        frameStitch.setMaxDuration(maxDuration);
        mRecordTimelineView.setMaxDuration(partsManager.getMaxDuration());
        mRecordTimelineView.setMinDuration(partsManager.getMinDuration());
        Log.d(logTag, "resetRecordTimeDuration: --  Xlong  = " + maxDuration + "   " + partsManager.getMaxDuration());
    }


    /**
     * Creates the dialog on first use; later calls update its message and show it if hidden, so
     * one dialog serves both the combine and save steps.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getHostActivity(), true);
            loadingDialog.show();
            loadingDialog.setMessage(msg);
            return;
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    protected void dismissLoading() {
        // Skips dismissal once the fragment is no longer added.
        if (isAdded() && loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Passes the stitched file and the source video to the native remuxer, which writes
     * recordedVideoPath, then deletes the stitched file and fires the record hooks after 300 ms. A
     * remux failure only shows a toast; the existence and size checks below decide the outcome. A
     * good file is scanned into the media store and saved as a draft 500 ms later.
     */
    protected void saveRecordedVideo(String filePath) {
        final String path = recordedVideoPath;
        int remux = new TDAVEditorNative().videoRemuxer(filePath, sourceVideoPath, path);
        if (remux < 0) {
            Log.e(logTag, "onFinish: video remuxer failed!");
            Toast.makeText(activity, "video remuxer failed!", Toast.LENGTH_SHORT).show();
        }
        FileUtils2.deleteFile(filePath);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRecordStateChanged(true);
                onRecordCompleted(true);
            }
        }, 300);
        showLoading("正在保存视频...");
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                dismissLoading();
                ToastUtil.getInstance().showToast4("录制失败，录制文件路径不存在- filePath:" + filePath, Toast.LENGTH_SHORT);
                return;
            }

            scanFile2(path);
            // Scanning happens before the size check, so an empty file is also handed to the media
            // scanner.
            if (file.exists() && file.length() > 0) {
                StatUtils.onEvent(activity, "EVENT_TINY_VIDEO_RECORD_CAMERAINDEX", cameraIndex + "");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveToDrafts(path);
                    }
                }, 500);
            } else {
                dismissLoading();
                ToastUtil.getInstance().showToastSafe(activity, "录制视频失败，请重新录制");
            }
        } else {
            dismissLoading();
            ToastUtil.getInstance().showToast4("录制失败，录制文件路径为null", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 保存到草稿
     */
    private void saveToDrafts(String filePath) {
        // Makes sure the drafts directory exists and chooses the effect id. The copy and the
        // config write then run on a background task.
        File dir = new File(FileUtils2.getDraftsDir());
        if (!dir.exists()) dir.mkdirs();
        Log.d(logTag,
                "savetoDrafts: ----  video path is null = "
                        + TextUtils.isEmpty(filePath)
                        + "  video is exist = " + new File(filePath).exists() + "   path = " + filePath);
        effectId = stickerModel != null && !stickerModel.getId().equals("0") ? stickerModel.getId() : "0";
        TaskExecutor.executeTask(new SaveDraftTask(effectId, filePath));
    }

    private void scanFile2(String filePath) {
        // Scans the single file with MIME type video/avc and no completion callback.
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, new String[]{"video/avc"}, null);
    }

    /**
     * A scanner connection that scans its one path as video/avc as soon as the service connects.
     */
    private static class ScanConnection extends MediaScannerConnection {
        private final String scanPath;

        ScanConnection(Context context, MediaScannerConnectionClient client, String path) {
            super(context, client);
            scanPath = path;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            scanFile(scanPath, "video/avc");
        }
    }


    /**
     * Clears the two working directories on a background task, then calls onIntentReady with the
     * launching intent.
     */
    protected void initCacheAsync() {
        TaskExecutor.executeTask(new CacheInitTask(), "");
    }

    class CacheInitTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Errors while clearing are ignored, and the task always reports true.
            try {
                FileUtils2.clearDir(FileUtils2.getTinyVideoVideoDir());
                FileUtils2.clearDir(FileUtils2.getTinyVideoFinalDir());
            } catch (Exception ignored) {
            }
            return true;
        }

        /**
         * onPostExecute runs on the main thread, so onIntentReady is called there.
         */
        protected void onPostExecute(Boolean result) {
            onCacheReady(result);
        }

        protected void onCacheReady(Boolean isValid) {
            super.onPostExecute(isValid);
            onIntentReady(activity.getIntent());
        }
    }

    /**
     * Empty hook, called after the cache clearing finishes. onRecordStateChanged and
     * onRecordCompleted below are also empty and are called 300 ms after saving starts.
     */
    protected void onIntentReady(Intent intent) {
    }

    protected void onRecordStateChanged(boolean isRecording) {
    }

    protected void onRecordCompleted(boolean validClip) {
    }

    /**
     * Copies the recorded file into the hidden drafts directory under a new draft name and writes
     * a JSON config next to it. On success it opens the editor; on failure it dismisses loading
     * and shows a toast.
     */
    protected class SaveDraftTask extends AsyncTask<Void, Void, Boolean> {
        private String effectId = null;
        private String sourcePath = null;
        private String draftVideoPath = null;
        String draftName;

        protected SaveDraftTask(String effectId, String sourcePath) {
            this.effectId = effectId;
            this.sourcePath = sourcePath;
            // The name is fixed at construction, so the .mp4 file, the .txt file and the config
            // name passed to the editor all match.
            draftName = DraftsVideoConfig.getNewDraftFileName();
        }

        @Override
        protected void onPreExecute() {
        }

        @NonNull
        @Override
        protected Boolean doInBackground(Void... params) {
            return saveDraftInBackground(params);
        }

        @NonNull
        protected Boolean saveDraftInBackground(Void... params) {
            try {
                // Returns false for an empty path or any exception. The config records type 5,
                // which matches the videoType passed to the editor, along with the source user id
                // and user position "1" when isSideBySide is true, else "2".
                if (TextUtils.isEmpty(sourcePath)) return false;
                draftVideoPath = FileUtils2.getHiddenDraftsDir() + draftName + ".mp4";
                FileUtils2.copyFile(sourcePath, draftVideoPath);
                DraftsVideoConfig draftConfig = new DraftsVideoConfig();
                draftConfig.setEffectid(effectId);
                draftConfig.setSame_frame_fromvid(userProfileId);
                draftConfig.setSameFrameUserPos(isSideBySide ? "1" : "2");
                draftConfig.setVideoType(5);
                String draftConfigPath = FileUtils2.getHiddenDraftsDir() + draftName + ".txt";
                String draftParams = DraftsVideoConfig.toJsonString(draftConfig);
                FileUtils2.writeFile(new File(draftConfigPath), draftParams);
                Thread.sleep(200);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDraftSaved(result);
        }

        /**
         * Runs on the main thread after the background copy.
         */
        protected void onDraftSaved(Boolean result) {
            if (result) {
                openVideoEditor(draftVideoPath, draftName);
            } else {
                dismissLoading();
                ToastUtil.getInstance().showToast4("录制失败，请重新录制", Toast.LENGTH_SHORT);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Rejects the video with a "too short" toast when VideoCheckUtils marks it invalid. Otherwise
     * it stores CPU, camera and video info as a JSON report in preferences and opens the editor
     * with the path, type 5 and the draft config name.
     */
    private void openVideoEditor(String video_path, String configName) {
        dismissLoading();
        if (VideoCheckUtils.isInvalidVideo(video_path)) {
            ToastUtil.getInstance().showToast4("时间太短啦，继续拍一段吧", Toast.LENGTH_SHORT);
            return;
        }
        videoInfoReporter.mCpu = AppUtils2.getCpuInfo();
        videoInfoReporter.mCameraType = "" + cameraIndex;
        videoInfoReporter.mSdkType = "1";
        videoInfoReporter.getVideoInfo(video_path);
        if (getActivity() != null) {
            AppPrefs.setVideoInfoReport(getActivity(), VideoInfoReportUtil.toJson(videoInfoReporter));
        }
        Bundle data = new Bundle();
        data.putString("videoPath", video_path);
        data.putInt("videoType", 5);
        data.putBoolean("isFromDraft", false);
        data.putString("configName", configName);
        IntentUtils.openVideoEditor(getHostActivity(), data);
    }

    /**
     * Resumes the recorder, enables the orientation listener when the device can detect
     * orientation, reapplies full screen and fades the preview in over 650 ms. handlePause hides
     * the preview, and this makes it visible again.
     */
    public void startPreview() {
        Log.d(logTag, "startPre ---- ");
        if (frameStitch != null) {
            frameStitch.onResume();
        }
        if (null != orientationListener && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        if (activity != null) {
            ScreenUtils.setFullScreen(activity);
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.VISIBLE);//变隐藏为可见
            // 动画：渐显
            ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(mGlSurfaceView, View.ALPHA, 0, 1);
            alphaObjectAnimator.setDuration(650);
            alphaObjectAnimator.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
        handlePause();
    }

    /**
     * Cancels a part in progress and any running countdown, restoring the record button and
     * controls, then pauses the recorder and hides the preview. Exceptions from these steps are
     * printed, and the preview is hidden either way.
     */
    public void handlePause() {
        try {
            if (!isCameraNotReady && isRecording) {
                frameStitch.cancelRecording();
                isRecording = false;
            }
            if (countdownController == null || countdownController.isCountingDown()) {
                countdownController.cancelCountdown(true);
                mRecordBtn.setActivated(false);
                mRecordBtn.setEnabled(true);
                mRecordBtn.requestFocus();
                setControlsVisibility(android.view.View.VISIBLE);
            }
            if (frameStitch != null) {
                frameStitch.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGlSurfaceView.setVisibility(View.GONE);
    }


    @Override
    public void onStop() {
        super.onStop();
        disableOrientation();
    }


    public void disableOrientation() {
        if (null != orientationListener) {
            orientationListener.disable();
        }
    }


    /**
     * Deletes any leftover parts, destroys the recorder, disconnects the scanner and detaches the
     * orientation callback. It then clears the shared sticker and music holders and releases the
     * recorder singleton, so the next screen starts fresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (frameStitch != null) {
                if (frameStitch.getVideoPartsManager().getPartCount() > 0) {
                    frameStitch.getVideoPartsManager().deleteAllPart();
                }
                frameStitch.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scanConnection != null && scanConnection.isConnected()) {
            scanConnection.disconnect();
        }
        if (orientationListener != null) {
            orientationListener.setOrientationCallback(null);
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView = null;
        }
        ModelHolder.stickerModel = null;
        ModelHolder.mp3Item = null;
        TDRecorderFrameStitchCreator.destroyRecorderInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置美颜的参数
     */
    private void setupBeauty(TDIRecorderFrameStitch mFrameStitch) {
        // On first use, a default model is saved to preferences and read back, so the parse below
        // reads a stored string.
        String beautyValueString = AppPrefs.getBeautyValueMore(activity);
        if (TextUtils.isEmpty(beautyValueString)) {
            AppLogger.info(logTag, "save init beauty value");
            beautyValue = new BeautyValueModel();
            AppPrefs.setBeautyValueMore(activity, BeautyValueModel.toJson(beautyValue));
            beautyValueString = AppPrefs.getBeautyValueMore(activity);
        }
        AppLogger.info(logTag, "setBeautyValue value= " + beautyValueString);
        // Face detection models are set only when both model files exist in the model directory,
        // each named by the MD5 of its download address. Beauty parameters 0 to 5 are then taken
        // from the saved model, and beautify is turned on.
        if (mFrameStitch != null) {
            beautyValue = BeautyValueModel.fromJson(beautyValueString);
            TDISenseProcess senseProcess = mFrameStitch.getSenseProcess();
            // 设置商汤模型
            if (FileUtils2.fileExists(FileUtils2.getModelDir() + Md5Utils.md5("https://cdn.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model") &&
                    FileUtils2.fileExists(FileUtils2.getModelDir() + Md5Utils.md5("https://cdn.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model")) {
                senseProcess.setFaceDetectModelPath(FileUtils2.getModelDir() + Md5Utils.md5("https://cdn.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model",
                        FileUtils2.getModelDir() + Md5Utils.md5("https://cdn.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model");
            }
            senseProcess.setBeautyParam(0, beautyValue.getRedden());
            senseProcess.setBeautyParam(1, beautyValue.getSmooth());
            senseProcess.setBeautyParam(2, beautyValue.getWhiten());
            senseProcess.setBeautyParam(3, beautyValue.getLargeEye());
            senseProcess.setBeautyParam(4, beautyValue.getThinFace());
            senseProcess.setBeautyParam(5, beautyValue.getSmallFace());
            senseProcess.enableBeautify(true);
        }
    }

    /**
     * Maps 0..1 onto the camera's compensation range and halves the result, so only half the range
     * is reachable. With min −12 and max 12, 0.5 gives 0 and 1.0 gives 6. Returns 0 when there is
     * no recorder.
     */
    private int exposureToValue(float exposure) {
        if (frameStitch != null) {
            int max = frameStitch.getMaxExposureCompensation();
            int min = frameStitch.getMinExposureCompensation();
            return (int) ((min + (max - min) * exposure) / 2f);
        }
        return 0;
    }

    /**
     * Progress 0 gives 1.0 and each step adds 0.001, so progress 100 gives 1.1.
     */
    private float thinBodyToValue(int progress) {
        return 1 + (progress * 0.001f);
    }

    /**
     * Created with the fragment; carries the delayed hides and the view updates posted from
     * recorder callbacks.
     */
    private Handler handler = new Handler();
    private Runnable hideExposureRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureSeekBar.setVisibility(View.GONE);
        }
    };

    private Runnable hideAlertRunnable = new Runnable() {
        @Override
        public void run() {
            mTvAlert.setVisibility(View.GONE);
        }
    };
}
