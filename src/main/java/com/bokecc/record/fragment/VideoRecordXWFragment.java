package com.bokecc.record.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.GreenAdjustDialog;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.FileUtils3;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.MediaUtils;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.GreenValueModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.tdwidget.TDLinearLayout;
import com.bokecc.danceshow.soundfile.AudioDecoder;
import com.bokecc.danceshow.widget.FocusImageView;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.record.activity.VideoFilterView;
import com.bokecc.record.activity.VideoRecordXWActivity;
import com.bokecc.record.model.Mp3Track;
import com.bokecc.record.model.RecordPlaceholder;
import com.bokecc.record.model.RecordSegment;
import com.bokecc.record.model.VideoDraft;
import com.bokecc.record.service.DownLoadMp3FilterService;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.tinyvideo.utils.ModelHolder;
import com.bokecc.tinyvideo.widget.CircularProgressBar;
import com.bokecc.tinyvideo.widget.record.RecordButtonController;
import com.bokecc.tinyvideo.widget.record.RecordCountdownView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.AudioConfig;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.RecordConfig;
import com.ixdatia.datasdk.model.VideoConfig;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.api.RecorderListener;
import com.ixdatia.recorder.api.TDIRecordFocusCallback;
import com.ixdatia.recorder.api.TDIRecorder;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDISenseProcess;
import com.ixdatia.recorder.api.TDPerformanceListener;
import com.ixdatia.recorder.entry.OnTDRecorderTouchListenter;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDRecorderCreator;
import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.filter.BlendFilter;
import com.ixdatia.recorder.filter.HeaderPictureFilter;
import com.ixdatia.recorder.filter.HeaderVideoFilter;
import com.ixdatia.recorder.filter.ModeFilter;
import com.ixdatia.recorder.filter.MultiScreenFilter;
import com.ixdatia.recorder.filter.TextureFilter2;
import com.ixdatia.recorder.nativeapi.TDRenderEngine;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.TDRecorderConfig;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 说明：录制视频
 */

public class VideoRecordXWFragment extends BaseFragment {

    /**
     * Log tag for the AppLogger calls in this class; it is the simple class name.
     */
    String tag = VideoRecordXWFragment.class.getSimpleName();

    /**
     * Host activity captured in onAttach and used for preferences, toasts, receivers, system
     * services and UI-thread posts; it is never cleared here, and onCreate already dereferences
     * it.
     */
    private Activity mActivity;

    // xiuwu 秀舞(可添加片头)  tinyvideo 小视频
    String curType = "xiuwu";

    /**
     * Debug row with the raw and snapped orientation readouts; shown when the orientation
     * experiment is on, or after the user taps the header button a second time while not in
     * landscape.
     */
    @BindView(com.bokecc.dance.R.id.ll_oritation)
    TDLinearLayout ll_oritation;
    // 当前方向 -1 未知 0 90 180 270
    private int orientation = -1;
    /**
     * Main orientation source; each reading goes to updateOrientation. It is enabled on creation
     * and in startPreview, and disabled in pauseView and onDestroy.
     */
    private OrientationEventListener orientationListener;

    // 用户选择的音乐model缓存
    private Mp3Model currentMp3;
    /**
     * Per-type music slots: setMp3Model fills xiuwuMp3 for position 1 and tinyVideoMp3 for any
     * other position, and refreshUiByType copies the slot of the current type into currentMp3, so
     * switching types brings back each type's own choice.
     */
    private Mp3Model xiuwuMp3;
    private Mp3Model tinyVideoMp3;
    // 页面传入的音乐
    private String initMp3Id;
    /**
     * Local music file from the arguments; loadLocalMp3 uses it when no music id was given or the
     * id lookup failed, and only if the file exists.
     */
    private String initMp3Path;
    // 页面传入的特效
    private String initFilterId;
    // 页面传入的参与活动id
    private String initActiveId;
    // 页面传入的参与活动name
    private String initActiveName;
    /**
     * Activity name from the arguments; shown in a toast when neither an active id nor an active
     * name applies, and copied into the draft config.
     */
    private String startActivityName;
    /**
     * Argument string passed on unchanged into the draft config and the editor bundle.
     */
    private String extras;

    // 无音乐时的录制状态
    protected boolean noMp3Selected = true;
    /**
     * True while a MergeAudioTask runs; mergeAudioVideo will not start a second task while it is
     * set.
     */
    private boolean isMergingAudio = false;
    /**
     * Local path of the selected music, empty when noMp3Selected is true; read by startPlayMp3, by
     * the missing-file check before recording, and by the merge after onFinish.
     */
    private String mp3Path;
    /**
     * Set by setMp3Model when the new music has a different path from a previous non-empty one;
     * with a header video set for xiuwu it leads to showClearHeaderDialog.
     */
    private boolean mp3Changed = false;

    // 是否合成视频中
    private boolean isCombiningVideo = false;

    // 是否录制中
    private boolean isRecording = false;

    // 是否已开始录制（主要控制按钮的显示UI）
    private boolean isRecordingSession = false;

    /**
     * Set true when a countdown begins and false when recording really starts or when pauseView
     * cancels a countdown.
     */
    private boolean pausedByUser = false;
    /**
     * Passed to the recorder builder as its front-camera output flip setting.
     */
    private boolean flipFrontVideo = true;
    // 至少录制时间
    private int minDurationMs = 5000;// 5s
    // 当前已录制的时长
    private long currentDurationMs = 0;
    // 0 - 后置摄像头 1 - 前置摄像头
    protected int cameraPosition = 0;
    // 是否开启倒计时
    protected boolean countdownEnabled = false;

    // 片头
    private ArrayList<String> headerPaths = new ArrayList<String>();
    /**
     * Header template model from the last header event; only its id is read, for the p_head field
     * of the shoot click event.
     */
    private VideoHeaderModel videoHeaderModel;
    /**
     * True while a header filter added by addHeaderFilter is expected on top of the filter stack.
     * Each removal path checks it before deleting the last filter and clears it afterwards, so
     * only the first of them deletes anything.
     */
    private boolean headerApplied = false;
    /**
     * 片头类型
     * 0 无
     * 1 已添加片头
     * 2 无片头
     */
    private int headerType = 0;
    /**
     * Header data set by updateVideoHeader: a header video path (preferred over headerPaths by
     * addHeaderFilter when non-empty), its URL, an animation type string and an author name. All
     * four are handed back to the template editor and cleared together.
     */
    private String videoHeaderPath, videoHeaderUrl, videoAnimType, authorName;

    // 用户选择的特效
    private FilterModel filterModel;
    // 参与活动model
    private ActiveModel activeModel;

    // 闪光灯模式
    private String flashMode = "off";
    /**
     * Mirrors cameraPosition (BACK for 0, FRONT for 1); kept in step by onSwitchCamera and used by
     * startRecordingSession so torch is re-applied only on the back camera.
     */
    private CameraType cameraType = CameraType.BACK;

    // 上一次曝光强度值
    private float exposureProgress = 0.5f;

    /**
     * Loaded from preferences only in the "new" experiment group and null otherwise. When present
     * with isOpenBeauty() == 0, the beauty slider drives exposure alone and setBeautyValue turns
     * on the original-image view.
     */
    private RecordConfig recordConfig;

    /**
     * Starts true, so switching camera, counting down and recording are refused until the recorder
     * delivers a preview frame or reports a failure; both callbacks set it to false.
     */
    private boolean cameraPermissionDenied = true;// 相机权限是否被拒绝

    /**
     * Set in pauseView when a running recording is cut off; the next onComplete for the xiuwu type
     * then removes the header, resets the timer and, with no parts left, ends the session.
     * onResume clears it.
     */
    private boolean pendingRestart = false;

    /**
     * Countdown shown before recording; its countdownCallback is where a recording is actually
     * started and stopped.
     */
    private RecordCountdownView countdownController;

    /**
     * Registered in initFirstConfig; unregistered and set to null after a finished download result
     * or in onDestroy, so null means not registered.
     */
    private StartEffectTakeVideoReceiver effectReceiver;

    /**
     * Main-thread handler for recorder callbacks that must touch views, and for the delayed save
     * and re-record reset.
     */
    private Handler mainHandler = new Handler();

    // views
    @BindView(com.ixdatia.fitness.R.id.preview)
    GLSurfaceView mGlSurfaceView;
    @BindView(com.bokecc.dance.R.id.circularProgressbar)
    CircularProgressBar mCircularProgressbar;
    /**
     * Focus ring positioned by focusCallback.onFocusStart.
     */
    @BindView(com.bokecc.dance.R.id.focusview)
    FocusImageView mFocusImageView;
    /**
     * Focus overlay sized to match the preview in resizePreview.
     */
    @BindView(com.bokecc.dance.R.id.layout_focus)
    FrameLayout layoutFocus;

    /**
     * Record button, passed to RecordButtonController; its tag is -1 until the first preview frame
     * sets it to 0.
     */
    @BindView(com.bokecc.dance.R.id.iv_record)
    ImageView mRecordBtn;
    @BindView(com.bokecc.dance.R.id.tv_carmera_play)
    TextView mTvCarmeraPlay;
    @BindView(com.bokecc.dance.R.id.rl_bottom_op)
    RelativeLayout mRlBottomOp;

    @BindView(com.bokecc.dance.R.id.iv_beauty)
    ImageView mIvBeauty;
    @BindView(com.bokecc.dance.R.id.ll_beauty)
    LinearLayout mLlBeauty;
    @BindView(com.bokecc.dance.R.id.seekBar_beauty)
    VerticalSeekBar seekBarBeauty;

    @BindView(com.bokecc.dance.R.id.iv_thin_body)
    ImageView ivThinBody;
    @BindView(com.bokecc.dance.R.id.ll_thin_body)
    LinearLayout llThinBody;
    @BindView(com.bokecc.dance.R.id.seekBar_thin_body)
    VerticalSeekBar seekBarThinBody;

    @BindView(com.ixdatia.fitness.R.id.ll_options)
    LinearLayout mLlOptions;
    @BindView(com.bokecc.dance.R.id.ll_switch_camera)
    LinearLayout mLlSwitchCamera;
    @BindView(com.bokecc.dance.R.id.iv_camera)
    ImageView mIvCamera;
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mIvBack;
    @BindView(com.bokecc.dance.R.id.rl_camera_record)
    RelativeLayout mRlCameraRecord;
    @BindView(com.bokecc.dance.R.id.ll_music_name)
    LinearLayout mLlMusicName;
    @BindView(com.bokecc.dance.R.id.tv_music_name)
    TextView mTvMusicName;
    @BindView(com.bokecc.dance.R.id.ll_download)
    LinearLayout llDownload;
    @BindView(com.bokecc.dance.R.id.iv_loading_music)
    ImageView ivLoadingMusic;
    @BindView(com.ixdatia.fitness.R.id.tv_loading)
    TextView tvLoading;
    @BindView(com.ixdatia.fitness.R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(com.ixdatia.fitness.R.id.tv_time)
    TextView mTvTime;
    @BindView(com.bokecc.dance.R.id.ll_filter)
    LinearLayout mLlFilter;
    @BindView(com.bokecc.dance.R.id.iv_filter)
    ImageView mIvFilter;
    // 片头
    @BindView(com.bokecc.dance.R.id.ll_video_header)
    LinearLayout mLlVideoHeader;
    @BindView(com.bokecc.dance.R.id.iv_video_header)
    ImageView mIvVideoHeader;

    // 分屏
    @BindView(com.bokecc.dance.R.id.ll_multi_filter)
    LinearLayout llMultiFilter;
    @BindView(com.bokecc.dance.R.id.iv_multi_filter)
    ImageView ivMultiFilter;
    // 绿幕
    @BindView(com.bokecc.dance.R.id.ll_green)
    LinearLayout mLlGreen;
    @BindView(com.bokecc.dance.R.id.tv_green_hint)
    TextView mTvGreenHint;

    // 重新拍摄
    @BindView(com.bokecc.dance.R.id.tv_re_record)
    TextView mTvReRecord;

    // 倒计时提示
    @BindView(com.ixdatia.fitness.R.id.TextView_countdownTips)
    TextView mTextViewCountdownTips;

    /**
     * Debug readouts written by updateOrientation: the raw angle here, the snapped orientation in
     * mTvOriCur.
     */
    @BindView(com.bokecc.dance.R.id.tv_ori_real)
    TextView mTvOriReal;
    @BindView(com.bokecc.dance.R.id.tv_ori_cur)
    TextView mTvOriCur;

    // 首次 onPause 时延迟释放
    private boolean resumeFlag = true;

    // 绿幕滤镜
    private TextureFilter2 greenFilter;
    // 绿幕当前参数
    private GreenValueModel greenValueModel;

    // 美颜
    private BeautyValueModel beautyValue;
    // 音乐播放
    private AudioDecoder soundFile;
    /**
     * Music player for the session. startPlayMp3 creates a new one each time with
     * start-on-prepared turned off, so playback begins in preparedListener, and its
     * audio-rendering-start event starts the recorder.
     */
    private IjkMediaPlayer ijkPlayer;

    // 多屏滤镜
    private MultiScreenFilter multiFilter;
    /**
     * Current split-screen count, or green-screen replace step when a green effect is active; 1
     * means no split. applyFilterModel resets it to 1 and the split button cycles it.
     */
    private int multiFilterIndex = 1;

    /**
     * Set only when the accelerometer fallback is registered; startPreview and pauseView
     * re-register and unregister that listener only when this is non-null.
     */
    SensorManager sensorManager;
    Sensor sensor;

    /**
     * Wall-clock time at which startPlayMp3 began.
     */
    private long musicStartTime;
    /**
     * Half of the player's last reported audio play delay, in milliseconds; passed to
     * recorder.startRecording when the first audio frame renders.
     */
    private long audioPlayDelay = 0;
    /**
     * Offset handed to the audio-video merge; MergeAudioTask resets it to 0 before every merge.
     */
    private long avDiffTime = 0;

    private final long minShortDuration = 1500;
    private final long tickInterval = 100;

    /**
     * Message shown once by clearPendingToast, which then sets it back to null.
     */
    private String pendingToast = null;

    /**
     * Timings for entering the screen (page, init and preview durations plus config source); sent
     * once by sendEnterCaptureLog and then reset.
     */
    private AppLogData enterCaptureLog = new AppLogData();
    /**
     * Per-clip capture statistics gathered in startRecordingSession, reportFps and sendCaptureLog,
     * then sent and reset by sendCaptureLog.
     */
    private AppLogData captureVideoLog = new AppLogData();
    /**
     * Concatenation timing and clip count, started in onVideoConcatStart and sent by
     * sendConcatLog.
     */
    private AppLogData concatLog = new AppLogData();
    // 横竖屏录制测试日志
    private AppLogData orientationLog = new AppLogData();

    /**
     * Set by the re-record button: finishRecording then skips its progress dialog and onFinish
     * deletes the output instead of saving it. onRecordStart clears it for the next recording.
     */
    private boolean isRerecord = false;

    /**
     * Counts taps on the header button while not in landscape; from the second one on the
     * orientation debug row is shown.
     */
    private int orientationHintCount = 0;

    /**
     * Screen and preview sizes, all filled by resizePreview.
     */
    int screenWidth;
    int screenHeight;
    int recordHeight;
    int recordWidth;

    /**
     * Y of the last ACTION_DOWN on the preview.
     */
    private float tapStartY = 0;
    /**
     * Set while a pinch zoom is applied; cleared by a tap that closes no panel.
     */
    private boolean isZooming = false;

    /**
     * Optional listener that receives each player info event before infoListener handles it.
     */
    private IMediaPlayer.OnInfoListener externalInfoListener;

    /**
     * Effect selection panel; a tap on the preview or the back button hides it before doing
     * anything else.
     */
    private VideoFilterView filterView;

    /**
     * Set when the orientation listener is set up; the first event from each orientation source
     * logs its delay from this time.
     */
    private long orientationStartTime = 0;
    /**
     * Last angle from the accelerometer fallback; only changes are forwarded to updateOrientation.
     */
    int lastOrientation = 0;
    /**
     * While true, clickListener ignores every click.
     */
    boolean orientationFlag = false;

    /**
     * Focus attempts and successes, split by whether a recording was running; sent with the
     * capture log and zeroed three seconds after the editor opens.
     */
    int focusPreviewStart = 0;
    int focusPreviewSucc = 0;
    int focusRecordingStart = 0;
    int focusRecordingSucc = 0;

    // fps 统计
    int fpsCount = 0;
    /**
     * Sum and count of fps samples from onFps; reportFps averages them and resets both, and
     * onDrawReady also resets them.
     */
    float fpsSum = 0.0f;

    // fps 上报类型
    final int fpsTypePreview = 0;
    final int fpsTypeRecording = 1;

    /**
     * Returns a fragment with no arguments; onCreate reads getArguments(), so the caller must set
     * an argument Bundle before the fragment is created.
     */
    public static VideoRecordXWFragment newInstance() {
        return new VideoRecordXWFragment();
    }

    /**
     * Switches the recording type and re-applies that type's music; it may be called before the
     * views exist, in which case refreshUiByType returns without changes.
     */
    public void setCurType(String curType) {
        this.curType = curType;
        refreshUiByType();
    }

    /**
     * Copies the slot for curType into currentMp3 and derives mp3Path and noMp3Selected from it. A
     * model without a name counts as no music, so the label shows the prompt and recording runs
     * silent. A type other than the two known ones leaves currentMp3 as it was.
     */
    private void refreshUiByType() {
        AppLogger.debug(tag, "refrashUIByType: --- " + (mLlVideoHeader == null));
        if (mLlVideoHeader == null) {
            return;
        }
        if ("xiuwu".equals(curType)) {
            currentMp3 = xiuwuMp3;
        } else if ("tinyvideo".equals(curType)) {
            currentMp3 = tinyVideoMp3;
        }
        if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
            mTvMusicName.setText(currentMp3.getName());
            mp3Path = currentMp3.getPath();
            noMp3Selected = false;
        } else {
            mTvMusicName.setText("选择音乐");
            mp3Path = "";
            noMp3Selected = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the whole lifecycle; onCreate needs it already for the window's decor view.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any argument may be missing; each string is later tested with TextUtils.isEmpty, so null
        // behaves as empty.
        initMp3Id = getArguments().getString("mp3id");
        initMp3Path = getArguments().getString("mp3path");
        initFilterId = getArguments().getString("filterid");
        initActiveId = getArguments().getString("activeid");
        initActiveName = getArguments().getString("activeName");
        startActivityName = getArguments().getString("startActivityName");
        extras = getArguments().getString("extras");

        // page_duration runs from here to the first pre-draw pass of the window's decor view.
        enterCaptureLog.startDuration2("page_duration");
        final ViewTreeObserver onDrawListener = mActivity.getWindow().getDecorView().getViewTreeObserver();
        // One-shot listener: it removes itself on its first call. Returning false cancels that one
        // drawing pass, so the first frame is drawn on the following pass.
        onDrawListener.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The observer can stop being alive when the view tree changes, and removing a
                // listener from a dead observer throws, so removal only happens while it is alive.
                if (onDrawListener.isAlive()) {
                    onDrawListener.removeOnPreDrawListener(this);
                    enterCaptureLog.endDuration("page_duration");
                }

                return false;
            }
        });

        // Only the "new" experiment group loads a stored RecordConfig; buildRecorderConfigFrom
        // checks the same group again before using it.
        if ("new".equals(ABParamManager.getRecordConfig())) {
            recordConfig = AppPrefs.getRecordConfig(getRecordActivity());
        }
    }

    /**
     * 加载 UI 控件并设置事件监听
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound first because every later step uses them; resizePreview sets the surface
        // size before initRecorder hands the surface to the recorder; initFirstConfig runs last
        // and may show the loading row and start network requests.
        View rootView = inflater.inflate(com.bokecc.dance.R.layout.fragment_video_record_xw, container, false);
        ButterKnife.bind(this, rootView);
        AppLogger.error(tag, "onCreateView: ------");

        initViews(rootView);

        initOrientationListener();
        // 沉浸式设置
        ScreenUtils.setImmersive(mActivity);
        // Registers the @Subscribe handlers for header, music, effect and option events;
        // onDestroyView unregisters them.
        EventBus.getDefault().register(this);
        // Empties the temporary video folders on a background thread; initRecorder then points the
        // recorder's temp dir and output file at the first of them.
        initCacheDirs();

        resizePreview();
        initRecorder();

        initFilterView();
        initFirstConfig();

        return rootView;
    }

    private void initViews(View rootView) {

        // -1 until the recorder's first preview frame sets the tag to 0.
        mRecordBtn.setTag(-1);
        // 倒计时
        countdownEnabled = true;
        // The countdown reports back through countdownCallback; the RecordButtonController is
        // given the button and this countdown and is not stored in a field.
        countdownController = new RecordCountdownView(mTextViewCountdownTips, mActivity, countdownCallback);
        new RecordButtonController(getHostActivity(), mRecordBtn, countdownController);
        countdownController.setCountdownEnabled(countdownEnabled);

        mTvMusicName.setSelected(true);

        mIvBack.setOnClickListener(clickListener);

        mLlSwitchCamera.setOnClickListener(clickListener);
        mLlBeauty.setOnClickListener(clickListener);
        llThinBody.setOnClickListener(clickListener);
        mLlFilter.setOnClickListener(clickListener);

        mRlCameraRecord.setOnClickListener(clickListener);
        mLlMusicName.setOnClickListener(clickListener);
        mLlVideoHeader.setOnClickListener(clickListener);

        llMultiFilter.setOnClickListener(clickListener);
        mTvReRecord.setOnClickListener(clickListener);

        mLlGreen.setOnClickListener(clickListener);

        // 纤体进度范围
        seekBarThinBody.setMin(0);
        // The slider range 0..300 maps to a thin-body factor of 1.0..1.3 in the listener below.
        seekBarThinBody.setMax(300);

        //美颜监听
        seekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider's 0..100 becomes 0.0..1.0. With beauty on (no config, or
                // isOpenBeauty() not 0) it sets whitening, and only the upper half, progress above
                // 50, also moves exposure; with beauty off the whole range drives exposure.
                // Example: progress 60 gives 0.6, whitening 0.6 and exposure
                // exposureFromProgress(0.6).
                float value = progress * 1f / 100;
                if (recordConfig == null || recordConfig.isOpenBeauty() != 0) {
                    recorder.getSenseProcess().setBeautyParam(4, value);
                    beautyValue.setWhiten(value);
                    // 曝光强度
                    if (progress > 50) {
                        recorder.setExposureCompensation(exposureFromProgress(value));
                    }
                } else {
                    recorder.setExposureCompensation(exposureFromProgress(value));
                }
                // The exposure progress is stored even when exposure was left unchanged;
                // setBeautyValue reads it back on the next start.
                beautyValue.setExposure(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        seekBarThinBody.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (recorder != null) {
                    // 纤体调节
                    float thinBody = progress * 0.001f + 1f;
                    recorder.setThinBodyValue(thinBody);
                    beautyValue.setThinBody(thinBody);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // The debug row follows the experiment switch here; the header button can still reveal it
        // later.
        if (ABParamManager.isAppRecordOrientationOn()) {
            ll_oritation.setVisibility(View.VISIBLE);
        } else {
            ll_oritation.setVisibility(View.GONE);
        }
    }

    // 适配 surface
    private void resizePreview() {
        this.screenWidth = ScreenUtils.getScreenWidth(mActivity);
        this.screenHeight = ScreenUtils.getScreenHeight(mActivity);
        // The preview height always fills the screen; only a screen wider than 16:9 has its width
        // capped at 16/9 of the height. Example: 2400x1080 (ratio 2.22) gives 1920x1080, while a
        // 1080x2400 portrait screen (0.45) stays 1080x2400.
        float screenRatio = this.screenWidth * 1.0f / this.screenHeight;
        if (screenRatio > 16f / 9) {
            this.recordHeight = this.screenHeight;
            this.recordWidth = (int) (this.recordHeight * 16.0f / 9);
        } else {
            this.recordHeight = this.screenHeight;
            this.recordWidth = this.screenWidth;
        }

        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mGlSurfaceView.getLayoutParams();
        linearParams.height = recordHeight;
        linearParams.width = recordWidth;
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        mGlSurfaceView.setLayoutParams(linearParams);

        // The focus overlay gets the same size, centred in its parent; these parameters are
        // changed in place, with no setLayoutParams call.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutFocus.getLayoutParams();
        relativeParams.height = recordHeight;
        relativeParams.width = recordWidth;
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        AppLogger.debug(tag, "reSizePreview: --- ScreenWH(" + screenWidth + "," + screenHeight + ")   mRecordWH: (" + recordWidth + "," + recordHeight + ")");
    }

    /**
     * 初始化录制器
     */
    private void initRecorder() {
        // A stored 0 selects the back camera and any other value the front, matching the 0 or 1
        // that onSwitchCamera stores.
        cameraPosition = AppPrefs.getLastCamera(mActivity);
        if (cameraPosition == 0) {
            cameraType = CameraType.BACK;
        } else {
            cameraType = CameraType.FRONT;
        }

        setControlsVisibility(View.VISIBLE);

        // A previous recorder and the creator's shared instance are destroyed before a new one is
        // built.
        if (recorder != null) {
            recorder.destroy();
            TDRecorderCreator.destroyRecorderInstance();
        }

        // A pinch sets the recorder's zoom; a tap first closes the effect panel if it is open,
        // otherwise it focuses at that point.
        OnTDRecorderTouchListenter recorderTouchListenter = new OnTDRecorderTouchListenter();
        recorderTouchListenter.setEventListener(new OnTDRecorderTouchListenter.TDTouchEventListener() {
            @Override
            public void zoom(float scale) {
                AppLogger.warn(tag, "zh_debug,touch scale=" + scale);
                if (recorder != null) {
                    isZooming = true;
                    recorder.setZoom(scale);
                }
            }

            @Override
            public void focus(float x, float y) {
                if (filterView != null && filterView.isShowing()) {
                    filterView.hide();
                    return;
                }

                if (recorder != null) {
                    recorder.setFocus(x, y);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tapStartY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // 点击收起子菜单
                        if (filterView != null && filterView.isShowing()) {
                            filterView.hide();
                        } else if (seekBarBeauty != null && seekBarBeauty.getVisibility() == View.VISIBLE) {
                            setBeautyPanelVisible(View.GONE);
                            setBottomOpVisible(View.VISIBLE);
                        } else if (seekBarThinBody != null && seekBarThinBody.getVisibility() == View.VISIBLE) {
                            setThinBodyPanelVisible(View.GONE);
                            setBottomOpVisible(View.VISIBLE);
                        } else {
                            // Only a tap that closes no panel ends the zoom state.
                            isZooming = false;
                        }
                        break;
                }
                return false;
            }

        });
        mGlSurfaceView.setOnTouchListener(recorderTouchListenter);

        // The recorder is built for 16:9 with a pass-through renderer and video.mp4 in the temp
        // dir as output. With Integer.MAX_VALUE as max duration, a part ends only through
        // stopRecording, which the button, the end of the music or the re-record button can
        // trigger.
        recorder = TDRecorderCreator.getRecorderInstance(mActivity, cameraPosition, 16, 9).setGlSurfaceView(mGlSurfaceView)
                .setRenderer(renderer).setCustomTempDir(FileUtils2.getTinyVideoVideoDir()).
                        setRecorderConfig(buildRecorderConfigFrom(recordConfig)).
                        enableZoom(true).
                        setOutputUrl(FileUtils2.getTinyVideoVideoDir() + "video.mp4").
                        setFocusCallback(focusCallback).
                        setMaxDuration(Integer.MAX_VALUE).
                        setIsFlipFrontOutVideo(flipFrontVideo).
                        setAutoExposureAndWhiteBalanceLock(false).
                        setFocusMode("continuous-video").
                        setRecorderListener(new RecorderListener() {
                            @Override
                            public void onInit(TDIRecorder tdRecorder) {
                                // Init done: init_duration ends and preview_duration runs until
                                // onDrawReady.
                                AppLogger.debug(tag, "onInit: -----");
                                enterCaptureLog.endDuration("init_duration");
                                enterCaptureLog.startDuration2("preview_duration");
                            }

                            @Override
                            public void onMaxDuration(TDIRecorder tdRecorder) {
                            }

                            @Override
                            public void onProgress(TDIRecorder tdRecorder, final long v) {
                                // Total = finished parts + current part v + a fixed 200 ms.
                                // Example: 3000 ms of parts and v = 1500 give 4700 ms, which
                                // onRecordStop checks against minDurationMs, and the label shows 4
                                // seconds.
                                currentDurationMs = recorder.getVideoPartsManager().getDuration() + v + 200L;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String timeText = DateUtils2.formatDuration((v + recorder.getVideoPartsManager().getDuration() + 200L) / 1000L);
                                        if (isRecording) {
                                            mTvTime.setText(timeText);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onComplete(TDIRecorder tdRecorder, final long currentPart, final String instantOutputPath) {
                                // A part has stopped. The flag is cleared on the callback thread;
                                // the view work is posted to the main thread.
                                isRecording = false;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRecordingStateChanged(true, currentPart);

                                        // Sends the capture statistics for this part on a
                                        // background thread.
                                        saveVideoAsync(instantOutputPath);
                                        // A part cut off by pauseView for xiuwu: the header is
                                        // removed, the timer reset, and once no parts remain the
                                        // session ends so the user starts over.
                                        if (pendingRestart && "xiuwu".equals(curType)) {
                                            int filterCount = recorder.getFilterSize();
                                            if (filterCount > 0 && headerApplied) {
                                                recorder.setIsLockBottomLayer(false);
                                                recorder.delFilter(filterCount - 1);
                                                headerApplied = false;
                                            }
                                            mTvTime.setText("00:00");
                                            if (recorder.getVideoPartsManager().getPartCount() < 1) {
                                                mTvTime.setVisibility(View.GONE);
                                                isRecordingSession = false;
                                                setControlsVisibility(View.VISIBLE);
                                            }
                                            onRecordingStateChanged(false, 0);
                                            pendingRestart = false;
                                        } else {
                                            mTvTime.setVisibility(View.GONE);
                                            mTvReRecord.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFinish(TDIRecorder tdRecorder, final String outputPath) {
                                AppLogger.info(tag, "onFinish: ------------------ outputPath = " + outputPath + "   exists ? " + new File(outputPath).exists());
                                // All parts have been joined into outputPath; a re-record discards
                                // it, otherwise it is saved directly when silent or after merging
                                // the music.
                                isRecordingSession = false;
                                isCombiningVideo = false;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Total recorded duration of all parts, passed to the
                                        // merge task.
                                        int durationMs = (int) recorder.getVideoPartsManager().getDuration();
                                        AppLogger.info(tag, "onFinish duration = " + durationMs);
                                        currentDurationMs = 0;
                                        stopMp3Playback();
                                        if (isRerecord) {
                                            FileUtils2.deleteFileByPath(outputPath);
                                            getRecordActivity().progressDialogHide();
                                        } else {
                                            if (noMp3Selected) {
                                                saveVideo(outputPath);
                                            } else {
                                                mergeAudioVideo(mp3Path, outputPath, durationMs);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(TDIRecorder tdRecorder, final int errorCode, final String message) {
                                // Any failure clears cameraPermissionDenied and sends the entry
                                // log with the error code. Code 2001 is shown as the camera being
                                // in use and closes the activity; other codes show the code and
                                // message, stop the music and reset the button.
                                cameraPermissionDenied = false;
                                AppLogger.info(tag, "onFailed: ----- errorCode = " + errorCode + "  " + message);
                                enterCaptureLog.put("code", errorCode);
                                sendEnterCaptureLog();
                                if (errorCode == 2001) {
                                    Toast.makeText(mActivity, "相机被占用！", Toast.LENGTH_SHORT).show();
                                    mActivity.finish();
                                } else {
                                    ToastUtil.getInstance().showToast4("出错了，杀死程序重新开始吧！errorCode  " + errorCode + "  " + message, Toast.LENGTH_SHORT);

                                    stopMp3Playback();
                                    onRecordingStateChanged(false, 0);
                                }
                            }

                            @Override
                            public void onPictureBack(TDIRecorder tdIRecorder, Bitmap bitmap) {

                            }

                            @Override
                            public void onPictureDataBack(TDIRecorder tdRecorder, byte[] result) {

                            }

                            @Override
                            public void onDrawReady(TDIRecorder tdRecorder) {
                                AppLogger.debug(tag, "onDrawReady: ----");
                                enterCaptureLog.endDuration("preview_duration");
                                enterCaptureLog.put("code", 0);
                                sendEnterCaptureLog();

                                // 预览就绪后重新开始统计fps
                                fpsCount = 0;
                                fpsSum = 0.0f;

                            }

                            @Override
                            public void onVideoEncoderPrepared() {

                            }

                            @Override
                            public void onDestroy(TDIRecorder tdRecorder) {

                            }

                            @Override
                            public void onPreviewFrame(TDIRecorder tdRecorder, byte[] bytes, Camera camera) {
                                // Each preview frame confirms camera access, which lifts the
                                // permission checks.
                                cameraPermissionDenied = false;
                                mRecordBtn.setTag(0);
                            }

                            @Override
                            public void onStartRecorded(TDIRecorder tdRecorder) {
                                // With the decoder-based player, playback starts here; with the
                                // ijk player, playback was already running. Only when neither
                                // player exists is an audio error toast shown.
                                if (soundFile != null) {
                                    soundFile.start3();
                                } else if (ijkPlayer == null) {
                                    if (currentMp3 != null) {
                                        ToastUtil.getInstance().showToast4("音频异常： id=" + currentMp3.getId() + "  path：" + currentMp3.getPath(), Toast.LENGTH_SHORT);
                                    } else {
                                        ToastUtil.getInstance().showToast4("音频播放异常", Toast.LENGTH_SHORT);
                                    }
                                }
                            }

                            @Override
                            public void onVideoConcatStart() {
                                AppLogger.debug(tag, "onVideoConcatStart: --getPartCount: " + recorder.getVideoPartsManager().getPartCount() + "   " + System.currentTimeMillis());
                                concatLog.startDefaultDuration();
                                concatLog.put("clip_count", recorder.getVideoPartsManager().getPartCount());
                            }

                            @Override
                            public void onVideoConcatEnd(int i) {
                                AppLogger.debug(tag, "onVideoConcatEnd: --ret = " + i + "     " + System.currentTimeMillis());
                                concatLog.endDefaultDuration();
                                concatLog.put("code", i);
                                sendConcatLog();
                            }

                            @Override
                            public void onSwitchCamera(final int cameraId) {
                                // Flash is restored to the chosen mode on the back camera and
                                // forced off on the front; the fields and the stored preference
                                // are updated on the UI thread.
                                if (cameraId == CameraType.BACK.getType()) {
                                    //设置闪光灯
                                    recorder.setFlashMode(flashMode);
                                } else if (cameraId == CameraType.FRONT.getType()) {
                                    recorder.setFlashMode("off");
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cameraId == CameraType.BACK.getType()) {
                                            cameraType = CameraType.BACK;
                                            cameraPosition = 0;
                                        } else if (cameraId == CameraType.FRONT.getType()) {
                                            cameraType = CameraType.FRONT;
                                            cameraPosition = 1;
                                        }
                                        // 存储cameraPosition
                                        AppPrefs.setLastCamera(mActivity, cameraPosition);
                                    }
                                });
                            }
                        }).
                        setPerformanceListener(new TDPerformanceListener() {
                            @Override
                            public void onFps(float v) {
                                // Samples build up until reportFps averages and resets them, or
                                // until onDrawReady resets them.
                                fpsCount++;
                                fpsSum += v;
                            }

                            @Override
                            public void onAverageFps(float v) {
                            }

                            @Override
                            public void onFrameCost(long l) {
                            }
                        });

        // init_duration runs until onInit, or until sendEnterCaptureLog ends it if init fails
        // first.
        enterCaptureLog.startDuration2("init_duration");
        recorder.init();

        // Restores the saved beauty, thin-body and exposure values onto the new recorder.
        setBeautyValue(recorder);
    }

    // 添加片头
    private void addHeaderFilter() {
        // State is reset first, so headerType stays 2 (no header) unless a header filter is added
        // below.
        headerApplied = false;
        headerType = 2;
        // 仅横屏秀舞添加片头
        if ((orientation == 90 || orientation == 270) && "xiuwu".equals(curType)) {
            // A header video takes precedence over the picture list. Orientation 90 rotates the
            // header by 180 degrees; 270 uses it as it is.
            if (!TextUtils.isEmpty(videoHeaderPath)) {
                headerApplied = true;
                headerType = 1;
                HeaderVideoFilter videoFilter = new HeaderVideoFilter(1);
                videoFilter.setPath(videoHeaderPath);
                if (orientation == 90) {
                    videoFilter.setRotation(180);
                }
                // When the header video ends it removes itself from the top of the filter stack
                // and unlocks the bottom layer; the headerApplied check means only the first
                // removal path deletes a filter.
                videoFilter.setListener(new HeaderVideoFilter.Listener() {
                    @Override
                    public void onComplete(HeaderVideoFilter filter) {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int filterCount = recorder.getFilterSize();
                                    AppLogger.debug(tag, "startPicTitle: onComplete()    filterSize - " + filterCount);
                                    if (filterCount > 0 && headerApplied) {
                                        recorder.setIsLockBottomLayer(false);
                                        recorder.delFilter(filterCount - 1);
                                        headerApplied = false;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(HeaderVideoFilter filter, String info) {
                        AppLogger.debug(tag, "startPicTitle: onFailed(),info=" + info);
                    }
                });
                // Added last so it is the top filter, the one the removal paths delete with
                // delFilter(filterCount - 1).
                recorder.addFilter(videoFilter);
                recorder.setIsLockBottomLayer(true);
            } else if (headerPaths.size() > 0) {
                headerApplied = true;
                headerType = 1;
                HeaderPictureFilter picFilter = new HeaderPictureFilter(0);
                // The filter gets its own copy, so later changes to headerPaths do not reach the
                // running filter.
                ArrayList<String> paths = new ArrayList<String>();
                paths.addAll(headerPaths);
                picFilter.setPicturePaths(paths);
                if (orientation == 90) {
                    picFilter.setRotation(180);
                }
                picFilter.setListener(new HeaderPictureFilter.Listener() {
                    @Override
                    public void onComplete(HeaderPictureFilter filter) {
                        if (!isActivityInvalid(getRecordActivity())) {
                            getRecordActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int filterCount = recorder.getFilterSize();
                                    if (filterCount > 0 && headerApplied) {
                                        recorder.setIsLockBottomLayer(false);
                                        recorder.delFilter(filterCount - 1);
                                        headerApplied = false;
                                    }
                                }
                            });
                        }
                    }
                });
                recorder.addFilter(picFilter);
                recorder.setIsLockBottomLayer(true);
            }
        }
    }

    private void initFilterView() {
        filterView = VideoFilterView.create(getHostActivity(), mRlRoot, 0, 8);
    }

    /**
     * Starts or continues a session: it locks auto exposure and white balance and switches focus
     * to fixed (or auto); stopRecording undoes both. With record false, the music path, the
     * recorder is only prepared and the player's first audio frame starts it. The preview fps
     * average is logged and the counters reset, so recording fps are measured on their own.
     */
    protected void startRecordingSession(boolean record) {

        final String videoPath = FileUtils2.getTinyVideoVideoDir() + "video.mp4";
        AppLogger.debug(tag, "startRecording: ---- --- " + videoPath);
        // Uses the same monitor as the synchronized sendCaptureLog and reportFps, which also touch
        // captureVideoLog.
        synchronized (this) {
            captureVideoLog.put("focus_mode_preview", recorder.getFocusMode());
        }
        isCombiningVideo = false;
        recorder.setOutputUrl(videoPath);
        recorder.setCustomTempDir(FileUtils2.getTinyVideoVideoDir());
        recorder.setAutoExposureAndWhiteBalanceLock(true);
        setFocusModeByName("fixed");
        isRecordingSession = true;
        //准备开始录制
        recorder.prepare(-1);

        if (record) {
            recorder.startRecording(0);
        }

        // Torch is turned back on only for the back camera.
        if (flashMode == "torch" && cameraType == CameraType.BACK) {
            recorder.setFlashMode("torch");
        }
        synchronized (this) {
            captureVideoLog.put("focus_mode_recording", recorder.getFocusMode());
        }
        showRecordingState();

        reportFps(0);
    }

    // 停止当前视频录制
    private void stopRecording() {
        // Releases the exposure lock and returns to continuous focus before stopping; the recorder
        // then calls onComplete for the part, and the recording fps average is logged.
        AppLogger.debug(tag, "stopRecording: -----------");
        recorder.setAutoExposureAndWhiteBalanceLock(false);
        setFocusModeByName("continuous-video");
        recorder.stopRecording();
        reportFps(1);
    }

    // 完成视频拍摄
    private void finishRecording() {
        // Joins all parts; onFinish follows. isCombiningVideo, cleared by onFinish and by each new
        // session, turns away a second call while joining runs.
        AppLogger.info(tag, "finishRecording: ");
        if (isCombiningVideo) {
            AppLogger.info(tag, "finishRecording: mIsCombinVideo true");
            return;
        }
        if (!isRerecord) {
            getRecordActivity().progressDialogShow("正在生成视频...");
        }
        isCombiningVideo = true;
        recorder.finishRecording();
    }

    // 录制状态切换
    private void showRecordingState() {
        // Puts the button in its stop state and hides the side controls while recording.
        mRecordBtn.setActivated(true);
        mTvCarmeraPlay.setText("停止");
        setElementContent(mRecordBtn, "停止");
        // 隐藏UI展示区域
        setControlsVisibility(View.GONE);
    }

    // 重新拍摄
    private void resetRecordingState() {
        // Removes a header that is still on top of the stack and returns the UI to idle with
        // 00:00; recorded parts are not deleted here.
        final int filterCount = recorder.getFilterSize();
        if (filterCount > 0 && headerApplied) {
            recorder.setIsLockBottomLayer(false);
            recorder.delFilter(filterCount - 1);
            headerApplied = false;
        }

        mTvTime.setText("00:00");
        setControlsVisibility(View.VISIBLE);
    }

    // 状态回滚
    private void onRecordingStateChanged(final boolean validClip, final long clipDuration) {
        // Returns the button to its idle label and shows the controls again; both arguments are
        // only logged. The work is posted to the UI thread so recorder callbacks can call it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setActivated(false);
                mTvCarmeraPlay.setText("拍摄");
                setElementContent(mRecordBtn, "拍摄");
                AppLogger.debug(tag, "handleRecordCallback : -----  validClip = " + validClip + "   clipDuration = " + clipDuration);
                // 恢复UI展示区域
                setControlsVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * On first use a default BeautyValueModel is stored and read back, so fromJson always receives
     * stored JSON. Without a recorder nothing is applied. The face models are set only when both
     * files exist under their MD5-based names; otherwise an exception is reported and beauty runs
     * without them. Sliders are then positioned from the stored values.
     */
    private void setBeautyValue(TDIRecorder tdRecorder) {
        AppLogger.debug(tag, "setBeautyValue");
        String beautyValueJson = AppPrefs.getBeautyValueMore(mActivity);
        if (TextUtils.isEmpty(beautyValueJson)) {
            beautyValue = new BeautyValueModel();
            AppPrefs.setBeautyValueMore(mActivity, BeautyValueModel.toJson(beautyValue));
            beautyValueJson = AppPrefs.getBeautyValueMore(mActivity);
        }
        if (tdRecorder != null) {
            beautyValue = BeautyValueModel.fromJson(beautyValueJson);
            recorder.setThinBodyValue(beautyValue.getThinBody());

            TDISenseProcess senseProcess = recorder.getSenseProcess();
            if (senseProcess != null) {
                //判断model是否存在
                String ziModel = "https://static.example/public/ziti/M_SenseME_Face_Video_5.3.3.model";
                String extraModel = "https://static.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model";
                // Each model file is named by the MD5 of its URL plus ".model" inside the model
                // folder.
                if (FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5(ziModel) + ".model")
                        && FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5(extraModel) + ".model")) {
                    AppLogger.debug("downloadModel:美颜组件已存在");
                    senseProcess.setFaceDetectModelPath(FileUtils2.getModelDir() + Md5Utils.md5(ziModel) + ".model",
                            FileUtils2.getModelDir() + Md5Utils.md5(extraModel) + ".model");
                } else {
                    CrashReport.postCatchedException(new Throwable("商汤美颜Model下载失败-1"));
                }
                senseProcess.enableSticker(true);
                senseProcess.enableBodyBeauty(true);
                senseProcess.enableBeautify(true);
                senseProcess.enableMakeUp(false);
                // With beauty switched off by the config, the original image is shown.
                if (recordConfig != null && recordConfig.isOpenBeauty() == 0) {
                    senseProcess.setShowOriginal(true);
                }
                // 赋值美颜参数
                senseProcess.setBeautyParam(1, beautyValue.getRedden());              // 红润
                senseProcess.setBeautyParam(3, beautyValue.getSmooth());             // 磨皮
                senseProcess.setBeautyParam(4, beautyValue.getWhiten());             // 美白
                senseProcess.setBeautyParam(5, beautyValue.getLargeEye());           // 大眼
                senseProcess.setBeautyParam(6, beautyValue.getThinFace());           // 瘦脸
                senseProcess.setBeautyParam(7, beautyValue.getSmallFace());          // 小脸
                senseProcess.setBeautyParam(11, beautyValue.getNarrowFace());        // 窄脸
                senseProcess.setBeautyParam(10, beautyValue.getDehighlit());         // 去高光

                // Exposure comes back from the saved 0..1 progress.
                exposureProgress = beautyValue.getExposure();
                // 曝光强度
                recorder.setExposureCompensation(exposureFromProgress(exposureProgress));
            }

            // Example: thin body 1.15 puts the slider near 150, and whitening 0.6 puts it at 60.
            seekBarThinBody.setProgress((int) ((beautyValue.getThinBody() - 1) * 1000));
            seekBarBeauty.setProgress((int) (beautyValue.getWhiten() * 100));
        }
    }

    //设置绿幕特效参数
    private void applyGreenFilter(TextureFilter2 stickFilter) {
        // Loads the green-screen settings from preferences once, writing defaults on first use,
        // and keeps them in greenValueModel, the object later given to GreenAdjustDialog. They are
        // written back when a non-green effect replaces the green one or in onDestroyView.
        if (greenValueModel == null) {
            String greenJson = AppPrefs.getGreenValueMore(mActivity);
            if (TextUtils.isEmpty(greenJson)) {
                AppPrefs.setGreenValueMore(mActivity, GreenValueModel.toJson(new GreenValueModel()));
                greenJson = AppPrefs.getGreenValueMore(mActivity);
            }
            greenValueModel = GreenValueModel.fromJson(greenJson);
        }
        //赋值滤镜参数
        stickFilter.setSize(greenValueModel.getSize(), 0);
        stickFilter.setPosition(greenValueModel.getPos());
        stickFilter.setKeyColor(greenValueModel.getColor1());
        stickFilter.setFar(greenValueModel.getFar());
        stickFilter.setEdgeWidth(greenValueModel.getWidth());
    }

    /**
     * Begins a music-backed session: it prepares the recorder without recording, then plays the
     * file in a new player. Preparation is asynchronous; onPrepared starts playback and the first
     * rendered audio frame starts recording. An empty path does nothing; a player setup error is
     * printed, and then no audio event arrives to start recording.
     */
    protected void startPlayMp3(String mp3Path) {
        if (TextUtils.isEmpty(mp3Path)) {
            return;
        }

        AppLogger.debug(tag, "startPlayMp3:    " + FileUtils2.isFileExistsSafely(mp3Path) + "   " + mp3Path);

        musicStartTime = System.currentTimeMillis();
        startRecordingSession(false);

        try {
            if (ijkPlayer != null) {
                ijkPlayer.release();
            }
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkPlayer.setOnPreparedListener(preparedListener);
            ijkPlayer.setOnCompletionListener(completionListener);
            ijkPlayer.setOnInfoListener(infoListener);

            ijkPlayer.setLooping(false);
            ijkPlayer.setDataSource(mp3Path);
            ijkPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whichever players exist; exceptions are printed and not rethrown.
     */
    protected void stopMp3Playback() {
        try {
            if (soundFile != null) {
                soundFile.stop();
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start-on-prepared is off, so playback begins only here.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.i(tag, "ijkplayer prepare");
            if (null != ijkPlayer) {
                ijkPlayer.start();

            }
        }
    };

    /**
     * When the song ends during a recording, the recording is stopped as if the button were
     * pressed; for xiuwu that finishes the video.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (isRecording) {
                onMp3Complete();
            }
        }
    };

    /**
     * Logs the music-end event and stops recording through the same path as the record button.
     */
    protected void onMp3Complete() {
        AppLogger.info(tag, "playMp3Complete: ");
        EventLog.reportEvent2("e_shoot_musicend");
        onRecordButtonClick();
    }

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final IMediaPlayer mp, int what, int millis) {
            // The external listener sees every event first; this listener always returns true.
            if (null != externalInfoListener) {
                externalInfoListener.onInfo(mp, what, millis);
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BUFFERING_START:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d("IMediaPlayer", "MEDIA_INFO_BUFFERING_END:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d("IMediaPlayer", "MEDIA_INFO_NETWORK_BANDWIDTH: " + millis);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d("IMediaPlayer", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d("IMediaPlayer", "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d("IMediaPlayer", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d("IMediaPlayer", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                // 音频播放延迟
                case 10006: {
                    // Half of the reported delay is kept; e.g. 120 gives 60, the value used when
                    // the first audio frame renders.
                    audioPlayDelay = millis / 2;
                    Log.d("IMediaPlayer", "MEDIA_INFO_AUDIO_PLAY_DELAY:" + millis);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
                    // 首帧音频开始播放后再开始录制
                    Log.d("IMediaPlayer", "MEDIA_INFO_AUDIO_RENDERING_START, mAudioPlayDelay: " + audioPlayDelay);
                    // On the music path recording starts only here, offset by the last reported
                    // delay.
                    recorder.startRecording(audioPlayDelay);
                    break;
                }
            }

            return true;
        }
    };

    /**
     * Stops the current part and pauses the music. The xiuwu type finishes the session at once;
     * other types keep it open and re-enable the button after 800 ms, and the next part resumes
     * the same player.
     */
    private void onRecordButtonClick() {
        stopRecording();
        isRecording = false;

        if (!noMp3Selected && soundFile != null) {
            soundFile.stop();
        }

        if (!noMp3Selected && ijkPlayer != null) {
            ijkPlayer.pause();
        }

        // Disabled so one stop cannot be triggered twice; the 800 ms timer, the editor reset or
        // the re-record button enable it again.
        mRecordBtn.setEnabled(false);

        if (!"xiuwu".equals(curType)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mRecordBtn.setEnabled(true);
                    mRecordBtn.requestFocus();
                }
            }, 800);
        } else {
            finishRecording();
        }
    }

    /**
     * Both files must exist; a missing one hides the progress dialog and shows its merge error.
     * While a merge runs, another call is ignored.
     */
    protected void mergeAudioVideo(String mp3Path, String videoPath, long duration) {
        if (!FileUtils2.isFileExistsSafely(videoPath)) {
            getRecordActivity().progressDialogHide();
            Toast.makeText(mActivity, com.bokecc.dance.R.string.megre_video_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FileUtils2.isFileExistsSafely(mp3Path)) {
            getRecordActivity().progressDialogHide();
            Toast.makeText(mActivity, com.bokecc.dance.R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isMergingAudio) {
            new MergeAudioTask(mp3Path, videoPath, duration).execute();
        }

    }

    /**
     * Muxes the music into the recorded video in the background, then deletes the silent video and
     * saves the merged file. The output name joins two random numbers 0..999, e.g. 42 and 317 give
     * 42317.mp4 in the temp video folder.
     */
    public class MergeAudioTask extends AsyncTask {
        private String audioPath;
        private String videoPath;
        private String outputPath;
        private String finalPath = null;
        private String randomName;
        AppLogData logData = new AppLogData();

        private long duration;

        public MergeAudioTask(String aacPath, String videoPath, long duration) {
            // Doubled slashes are collapsed before the paths reach the editor.
            this.audioPath = aacPath.replace("//", "/");
            this.videoPath = videoPath.replace("//", "/");
            this.duration = duration;

            randomName = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
            this.outputPath = FileUtils2.getTinyVideoVideoDir() + randomName + ".mp4";
            this.finalPath = FileUtils2.getTinyVideoVideoDir() + randomName + getFileExtension(aacPath);
        }

        @Override
        protected void onPreExecute() {
            AppLogger.info(tag, "onPreExecute: 开始合成音视频");
            isMergingAudio = true;
            getRecordActivity().progressDialogShow("正在合成音乐...");
            super.onPreExecute();
        }

        @Override
        protected synchronized Object doInBackground(Object[] params) {
            TDVideoEditor editor = new TDVideoEditor();

            editor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {

                @Override
                public void onProgress(TDVideoEditor edit, int percent) {
                    AppLogger.debug(tag, "onProgress: ---- " + percent);
                }

                @Override
                public void onFailed(TDVideoEditor edit, String msg) {
                    AppLogger.error(tag, "onFailed: ---- " + msg);
                }
            });

            avDiffTime = 0;
            long currentTimeMillis = System.currentTimeMillis();
            logData.startDefaultDuration();
            int ret;
            // Paths ending in ".aac" or ".AAC" use videoMergeAudio2; every other ending uses
            // videoMergeAudio.
            if (!audioPath.endsWith(".aac") && !audioPath.endsWith(".AAC")) {
                ret = editor.videoMergeAudio(videoPath, audioPath, outputPath, avDiffTime);
            } else {
                ret = editor.videoMergeAudio2(videoPath, audioPath, outputPath, avDiffTime);
            }
            logData.endDefaultDuration();

            Log.d(tag, "SubAsyncTask  doInBackground:  ret = " + ret
                    + "\n拍摄完成视频 - exist:" + new File(videoPath).exists() + "  " + videoPath
                    + "\n输出文件 - exist:" + new File(outputPath).exists() + "  " + outputPath
                    + "\n audioPath - " + audioPath + "\n   mAVDiffTime = " + avDiffTime
                    + "\n  merge audio use time : " + (System.currentTimeMillis() - currentTimeMillis));

            // Reports how long the merge took, in milliseconds.
            HashMapReplaceNull<String, Object> cv = new HashMapReplaceNull<String, Object>();
            cv.put("event_id", "e_shoot_audio_preview_audio");
            cv.put("p_ms", System.currentTimeMillis() - currentTimeMillis);
            EventLog.sendEvent(cv);

            return ret;
        }


        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            AppLogger.info(tag, "onPreExecute: 合成音视频文件结束 " + object);
            // An invalid merged file is treated as a too-short recording: nothing is saved, the
            // flag is cleared and the silent video is kept.
            if (MediaUtils.isInvalidVideo(outputPath)) {
                isMergingAudio = false;
                getRecordActivity().progressDialogHide();
                ToastUtil.getInstance().showToast4("时间太短啦，继续拍一段吧", Toast.LENGTH_SHORT);
                return;
            }
            // Success path: log the hardware-encoder flag, the result code and the music id,
            // remove the silent video and save the merged one.
            logData.put("hw", recorder.getIsUseMediaCodec() ? 1 : 0);
            logData.put("code", (Integer) object);
            logData.put("music_id", currentMp3.getId());
            isMergingAudio = false;
            FileUtils2.deleteFileByPath(videoPath);
            saveVideo(outputPath);
            AppComponents.getLog().logMap("music_video_generate", logData.getDurations());

        }
    }

    // 保存视频
    protected void saveVideo(final String filePath) {
        // The path must be non-empty and name an existing, non-empty file; each failure hides the
        // dialog with its own message. On success the copy into drafts starts 500 ms later on the
        // main thread.
        getRecordActivity().progressDialogShow("正在保存视频...");
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.exists() && file.length() > 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveToDrafts(filePath);
                        }
                    }, 500);
                } else {
                    getRecordActivity().progressDialogHide();
                    ToastUtil.getInstance().showToast4("录制视频失败，请重新录制", Toast.LENGTH_SHORT);
                }
            } else {
                getRecordActivity().progressDialogHide();
                ToastUtil.getInstance().showToast4("录制失败，录制文件路径不存在- filePath:" + filePath, Toast.LENGTH_SHORT);
            }
        } else {
            getRecordActivity().progressDialogHide();
            ToastUtil.getInstance().showToast4("录制失败，录制文件路径为null", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Makes sure the hidden drafts folder exists, then copies the file there in the background
     * through SaveDraftTask.
     */
    private void saveToDrafts(String fromFile) {
        File drafts = new File(FileUtils2.getHiddenDraftsDir());
        if (!drafts.exists()) {
            drafts.mkdirs();
        }

        AppLogger.debug(tag, "savetoDrafts: ----  video path is null = " + TextUtils.isEmpty(fromFile) + "  video is exist = " + new File(fromFile).exists() + "   path = " + fromFile);
        TaskExecutor.executeTask(new SaveDraftTask(fromFile), new Void[0]);
    }

    // 跳转发表页
    private void openVideoPreview(final String outputPath) {
        // Logs the clip's stream info, opens the editor on the draft, and three seconds later
        // resets the screen. configName is the file name without extension, e.g. .../ab12.mp4
        // gives ab12, the same name as the .txt config SaveDraftTask wrote beside it.
        saveVideoAsync(outputPath);
        TDMediaInfo mediaInfo = new TDMediaInfo(outputPath);
        if (mediaInfo.prepare()) {
            HashMapReplaceNull<String, Object> cv = new HashMapReplaceNull<String, Object>();
            cv.put("event_id", "e_shoot_video_info");
            cv.put("p_fps", mediaInfo.vFrameRate);
            cv.put("p_bitrate", mediaInfo.vBitRate);
            cv.put("p_width", mediaInfo.vWidth);
            cv.put("p_height", mediaInfo.vHeight);
            EventLog.sendEvent(cv);
        }

        // The focusing event is sent when at least one focus succeeded while recording.
        if (focusRecordingSucc >= 1) {
            EventLog.reportEvent2("e_shoot_focusing");
        }

        Bundle bundle = new Bundle();
        bundle.putString("videoPath", outputPath);
        // Video type 1 for xiuwu and 3 for tinyvideo, the same values SaveDraftTask writes.
        if ("xiuwu".equals(curType)) {
            bundle.putInt("videoType", 1);
        } else if ("tinyvideo".equals(curType)) {
            bundle.putInt("videoType", 3);
        }
        bundle.putString("configName", outputPath.substring(outputPath.lastIndexOf("/") + 1, outputPath.lastIndexOf(".")));
        bundle.putBoolean("isFromDraft", false);
        bundle.putString("extras", extras);

        IntentUtils.openVideoEditor(getRecordActivity(), bundle);
        getRecordActivity().progressDialogHide();

        // 3s后重置录制状态
        mIvBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After three seconds the header, timer and controls reset, the button is enabled
                // and the focus counters restart for the next clip.
                resetRecordingState();
                mRecordBtn.setEnabled(true);
                focusPreviewStart = 0;
                focusPreviewSucc = 0;
                focusRecordingStart = 0;
                focusRecordingSucc = 0;
            }
        }, 3000);
    }

    /**
     * Raw degrees go to updateOrientation, and the first event records how long after setup it
     * came. Five seconds later checkOrientationSensors uses that record to decide whether the
     * accelerometer fallback is needed; the timer is disposed with the activity.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                updateOrientation(orientation);

                if (!orientationLog.hasValue("oriChange")) {
                    orientationLog.put("oriChange", true);
                    orientationLog.put("oriChangeTime", System.currentTimeMillis() - orientationStartTime);
                }

            }
        };

        // Enabled only when the device can report orientation.
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
        else
            orientationListener.disable();

        orientationStartTime = System.currentTimeMillis();
        orientationLog.put("candetect", orientationListener.canDetectOrientation());

        // Fires once after 5000 ms on the main thread.
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(getRecordActivity()))
                .subscribe(aLong -> checkOrientationSensors(aLong));

    }

    /**
     * If no orientation event has arrived, it logs the type names of all sensors (getStringType
     * needs API 20) and registers the accelerometer fallback; otherwise it sends the orientation
     * log now. Without a context it returns before doing anything.
     */
    private void checkOrientationSensors(Long aLong) throws Exception {
        if (!orientationLog.hasValue("oriChange")) {
            if (getContext() == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            List<String> orriSensorNameList = new ArrayList<>();
            for (int i = 0; i < deviceSensors.size(); i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    AppLogger.debug(tag, "oritation_event registerOrientation: --[" + i + "] " + deviceSensors.get(i).getStringType() + "   " + deviceSensors.get(i).toString());
                    orriSensorNameList.add(deviceSensors.get(i).getStringType());
                }
            }

            orientationLog.put("sensors", orriSensorNameList);

        }
        AppLogger.debug(tag, "logData_oritation_event: " + orientationLog.toString());
        if (orientationLog.hasValue("oriChange")) {
            AppComponents.getLog().logMap("oritation_event", orientationLog.getDurations());
        } else {
            registerSensorListener();
        }
    }

    /**
     * Registers the raw accelerometer at the fastest rate and logs, 3 s later, whether
     * registration succeeded.
     */
    private void registerSensorListener() {
        if (mActivity == null) {
            return;
        }
        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        //获取传感器类型
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //注册监听器
        boolean isRegister = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(getRecordActivity()))
                .subscribe(aLong -> logRegisterState(isRegister, aLong));
    }

    private void logRegisterState(boolean isRegister, Long aLong) throws Exception {
        orientationLog.put("isregister", isRegister);
        AppComponents.getLog().logMap("oritation_event", orientationLog.getDurations());
        AppLogger.warn(tag, "logData_oritation_event2: " + orientationLog.toString());
    }

    /**
     * Derives a 0..359 angle from gravity the same way OrientationEventListener does. When x and y
     * are small against z, the device lying near flat, the value stays ORIENTATION_UNKNOWN (-1).
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            int orientation2 = OrientationEventListener.ORIENTATION_UNKNOWN;
            // The in-plane part must be at least half of z: 4 * (x² + y²) >= z².
            if ((magnitude * 4) >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                // Example: phone upright, values[1] about 9.8, so x = 0 and y = -9.8; atan2(9.8,
                // 0) is 90 degrees and the orientation is 90 - 90 = 0.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                orientation2 = 90 - Math.round(angle);
                // normalize to 0 - 359
                while (orientation2 >= 360) {
                    orientation2 -= 360;
                }
                while (orientation2 < 0) {
                    orientation2 += 360;
                }
            }
            // Only changes go on, and the first change records its delay for the orientation log.
            if (orientation2 != lastOrientation) {
                updateOrientation(orientation2);
                lastOrientation = orientation2;

                if (!orientationLog.hasValue("oriChange2")) {
                    orientationLog.put("oriChange2", true);
                    orientationLog.put("oriChange2Time", System.currentTimeMillis() - orientationStartTime);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    // 横竖屏录制
    private void updateOrientation(int rotation) {
        // Snaps to 0, 90, 180 or 270 within 20 degrees; any angle in the gaps, and -1 for unknown,
        // snaps to 0. E.g. 85 gives 90, 45 gives 0.
        int nearestOrientation = 0;
        if ((rotation >= 0 && rotation <= 20) || (rotation >= 340 && rotation <= 360)) {
            nearestOrientation = 0;
        } else if (rotation >= 70 && rotation <= 110) {
            nearestOrientation = 90;
        } else if (rotation >= 160 && rotation <= 200) {
            nearestOrientation = 180;
        } else if (rotation >= 250 && rotation <= 290) {
            nearestOrientation = 270;
        }
        mTvOriReal.setText("实时:  " + rotation);
        // Changes are ignored during a session; otherwise the effect is reloaded for the new
        // orientation and the recorder told the new value.
        if (nearestOrientation != orientation && !isRecordingSession) {
            orientation = nearestOrientation;
            mTvOriCur.setText("当前:  " + orientation);
            // 方向改变后重新设置特效
            applyFilterModel(filterModel);
            recorder.setDeviceOrientation(orientation);
            AppLogger.debug(tag, "changIconOrientation: ----mCurOrientation = " + orientation);
        }
    }

    // 根据方向设置特效
    private void applyFilterModel(FilterModel filterModel) {
        // Rebuilds the effect stack for the model and current orientation: all filters are
        // removed, split screen goes back to one and stickers are disabled, then type filters, a
        // sticker and one video layer are added. Without a recorder or model, or during a session,
        // nothing changes.
        if (recorder == null) {
            return;
        }

        if (filterModel == null) {
            return;
        }

        if (isRecordingSession) {
            return;
        }

        // 同一特效且横竖屏资源相同时不重新设置
        if (this.filterModel != null && !TextUtils.isEmpty(filterModel.getProps_id())
                && filterModel.getProps_id().equals(this.filterModel.getProps_id())
                && (!TextUtils.isEmpty(filterModel.getOrientationZipH())
                && filterModel.getOrientationZipH().equals(filterModel.getOrientationZipV())
                || !TextUtils.isEmpty(filterModel.getOrientationVideoH())
                && filterModel.getOrientationVideoH().equals(filterModel.getOrientationVideoV())
                || !TextUtils.isEmpty(filterModel.getOrientationVideoHBg())
                && filterModel.getOrientationVideoHBg().equals(filterModel.getOrientationVideoVBg()))) {
            // The model already in use is skipped when at least one of its resource pairs (sticker
            // zip, video, background video) is non-empty and the same in both orientations.
            // updateOrientation passes the stored model, so this is where an orientation change
            // stops when it would load the same resources.
            return;
        }

        String blendPath;
        String stickerPath;
        String bgPath;
        // 90 and 270 use the landscape (H) resources, 0 and 180 the portrait (V) ones.
        if (orientation != 0 && orientation != 180) {
            blendPath = filterModel.getOrientationVideoH();
            stickerPath = filterModel.getOrientationZipH();
            bgPath = filterModel.getOrientationVideoHBg();
        } else {
            blendPath = filterModel.getOrientationVideoV();
            stickerPath = filterModel.getOrientationZipV();
            bgPath = filterModel.getOrientationVideoVBg();
        }

        // delAllFilter also drops the split-screen filter, so its reference is cleared and
        // setMultiFilterMode recreates it when needed.
        TDISenseProcess senseProcess = recorder.getSenseProcess();
        recorder.delAllFilter();
        // 恢复分屏
        multiFilterIndex = 1;
        multiFilter = null;
        ivMultiFilter.setActivated(false);
        senseProcess.enableSticker(false);

        applyFilterModelType(filterModel);

        // 添加贴纸类特效
        if (!TextUtils.isEmpty(stickerPath)) {
            senseProcess.setShowSticker(stickerPath);
            senseProcess.enableSticker(true);
        }

        // 先检测叠加层里面的视频，然后检测背景视频
        int type = -1;
        String filterPath;
        // The blend video wins over the background video: type 0 for blend, 1 for background; with
        // neither, no video layer is added.
        if (!TextUtils.isEmpty(blendPath)) {
            filterPath = blendPath;
            type = 0;
        } else if (!TextUtils.isEmpty(bgPath)) {
            filterPath = bgPath;
            type = 1;
        } else {
            filterPath = "";
        }

        greenFilter = null;
        if (!TextUtils.isEmpty(filterPath)) {
            // Type "5" adds a looping TextureFilter2 with the stored green values; other types add
            // a looping alpha blend. Switching to a non-green layer writes the cached green values
            // to preferences and drops them.
            if (filterModel.getType().equals("5")) {
                greenFilter = new TextureFilter2(1);
                greenFilter.setPath(filterPath);
                greenFilter.setRotationMode(TDRenderEngine.JRotationMode.NoRotation);
                greenFilter.setLoop(true);
                applyGreenFilter(greenFilter);
                recorder.addFilter(greenFilter);
            } else {
                BlendFilter blendFilter = new BlendFilter(type, true);
                blendFilter.setPath(filterPath);
                blendFilter.setAlphaBlend(true);
                blendFilter.setLoop(true);
                recorder.addFilter(blendFilter);
                //保存并重置缓存的绿幕数据
                if (greenValueModel != null) {
                    AppPrefs.setGreenValueMore(mActivity, GreenValueModel.toJson(greenValueModel));
                    greenValueModel = null;
                }
            }
        }

        // Layout work goes to the UI thread: the green button shows only with a green filter, and
        // the split button's bottom margin is 10 dp then, 20 dp otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMultiFilter.getLayoutParams();
                if (greenFilter != null) {
                    //绿幕特效才显示
                    mLlGreen.setVisibility(View.VISIBLE);
                    params.bottomMargin = ScreenUtils2.dpToPx(10);
                } else {
                    params.bottomMargin = ScreenUtils2.dpToPx(20);
                    mLlGreen.setVisibility(View.GONE);
                }
                llMultiFilter.setLayoutParams(params);
            }
        });

        AppLogger.debug(tag, "changeSticker: -----blendPath: " + blendPath + "   stickerPath: " + stickerPath + "   bgPath: " + bgPath);

        // 设置最大人脸个数
        senseProcess.setDetectFaceCount(10);
    }

    /**
     * Type "2" sets two screens, "4" three screens and "3" adds a ModeFilter; any other type adds
     * nothing here.
     */
    private void applyFilterModelType(FilterModel filterModel) {
        if (recorder == null) {
            return;
        }
        if ("2".equals(filterModel.getType())) {
            setMultiFilterMode(2);
        } else if ("3".equals(filterModel.getType())) {
            ModeFilter modeFilter = new ModeFilter(1);
            recorder.addFilter(modeFilter);
        } else if ("4".equals(filterModel.getType())) {
            setMultiFilterMode(3);
        }
    }

    // 设置分屏模式
    private void setMultiFilterMode(int mode) {
        // The split filter is created at index 0 of the filter list on first use; later calls only
        // change its count. The button shows active whenever the count is above 1.
        multiFilterIndex = mode;
        if (multiFilter == null) {
            multiFilter = new MultiScreenFilter(0, multiFilterIndex);
            recorder.addFilter(0, multiFilter);
        }
        multiFilter.setScreenCount(multiFilterIndex);
        if (multiFilterIndex > 1) {
            ivMultiFilter.setActivated(true);
        } else {
            ivMultiFilter.setActivated(false);
        }
    }

    /**
     * Saves any green-screen changes and stops event delivery as the views go away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (greenValueModel != null) {
            AppPrefs.setGreenValueMore(mActivity, GreenValueModel.toJson(greenValueModel));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The fragment is used only inside VideoRecordXWActivity; the cast relies on that host.
     */
    public VideoRecordXWActivity getRecordActivity() {
        return (VideoRecordXWActivity) getHostActivity();
    }

    /**
     * 设置界面中的显示控件的状态
     */
    protected void setControlsVisibility(int visibility) {
        // Shows or hides the side controls together. Hiding also closes both panels, hides the
        // timer and re-record link unless recording, and hides an unnamed music label; showing
        // restores timer and re-record only inside a session and the music label only when it has
        // a name. The green hint shows only while the stored count is below 3.
        mLlSwitchCamera.setVisibility(visibility);
        mIvBack.setVisibility(visibility);
        mLlBeauty.setVisibility(visibility);
        llThinBody.setVisibility(visibility);
        mLlFilter.setVisibility(visibility);
        mLlVideoHeader.setVisibility(visibility);
        llMultiFilter.setVisibility(visibility);

        // 有绿幕特效时
        if (greenFilter != null) {
            mLlGreen.setVisibility(visibility);
            if (AppPrefs.getGreenCount(mActivity) < 3) {
                mTvGreenHint.setVisibility(visibility);
            } else {
                mTvGreenHint.setVisibility(View.GONE);
            }
        }

        if (visibility == View.GONE) {
            if (!isRecording) {
                mTvTime.setVisibility(visibility);
                mTvReRecord.setVisibility(visibility);
            }
            setThinBodyPanelVisible(visibility);
            setBeautyPanelVisible(visibility);
            if (currentMp3 == null || TextUtils.isEmpty(currentMp3.getName())) {
                mLlMusicName.setVisibility(View.GONE);
            }
        } else {
            if (isRecordingSession) {
                mTvTime.setVisibility(visibility);
                mTvReRecord.setVisibility(visibility);
                if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
                    mLlMusicName.setVisibility(View.VISIBLE);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
                mTvReRecord.setVisibility(View.GONE);
                mLlMusicName.setVisibility(visibility);
            }
        }
    }

    /**
     * 切换美颜和纤体面板
     */
    private void toggleBeautyOrThinBody(int id) {
        // The two panels exclude each other: opening one closes the other, and tapping the open
        // one closes it.
        if (id == com.bokecc.dance.R.id.ll_beauty) {
            if (seekBarBeauty.getVisibility() == View.VISIBLE) {
                setBeautyPanelVisible(View.GONE);
            } else {
                setThinBodyPanelVisible(View.GONE);
                setBeautyPanelVisible(View.VISIBLE);
            }

        } else if (id == com.bokecc.dance.R.id.ll_thin_body) {
            if (seekBarThinBody.getVisibility() == View.VISIBLE) {
                setThinBodyPanelVisible(View.GONE);
            } else {
                setBeautyPanelVisible(View.GONE);
                setThinBodyPanelVisible(View.VISIBLE);
            }
        }
    }

    /**
     * Every close saves the beauty values to preferences; while the panel is open, the
     * neighbouring buttons are dimmed to half alpha.
     */
    private void setBeautyPanelVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            mIvBeauty.setActivated(true);
        } else {
            mIvBeauty.setActivated(false);
            AppPrefs.setBeautyValueMore(mActivity, BeautyValueModel.toJson(beautyValue));
        }
        seekBarBeauty.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mLlSwitchCamera.setAlpha(0.5f);
            llThinBody.setAlpha(0.5f);
            llMultiFilter.setAlpha(0.5f);
        } else {
            mLlSwitchCamera.setAlpha(1f);
            llThinBody.setAlpha(1f);
            llMultiFilter.setAlpha(1f);
        }
    }

    /**
     * Same as the beauty panel, saving on close and dimming the beauty button instead of the
     * thin-body one.
     */
    private void setThinBodyPanelVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            ivThinBody.setActivated(true);
        } else {
            ivThinBody.setActivated(false);
            AppPrefs.setBeautyValueMore(mActivity, BeautyValueModel.toJson(beautyValue));
        }
        seekBarThinBody.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            mLlSwitchCamera.setAlpha(0.5f);
            mLlBeauty.setAlpha(0.5f);
            llMultiFilter.setAlpha(0.5f);
        } else {
            mLlSwitchCamera.setAlpha(1f);
            mLlBeauty.setAlpha(1f);
            llMultiFilter.setAlpha(1f);
        }
    }

    /**
     * Receives the header chosen in the template screen inside a VideoDraft: duration is a code,
     * file path the author name, title the header video path, cover path its URL, audio path the
     * animation type, image paths the picture list. A selected draft clears the old header first;
     * code 100 replaces the list and, when it is non-empty, the other fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoHeader(VideoDraft videoDraft) {
        AppLogger.debug(tag, "updateVideoHeader: --- " + videoDraft.getTitle());
        if (videoDraft != null) {
            int code = videoDraft.getDuration();
            authorName = videoDraft.getFilePath();
            if (videoDraft.isSelected()) {
                if (headerPaths != null) {
                    headerPaths.clear();
                    videoHeaderPath = "";
                    videoHeaderUrl = "";
                    videoAnimType = "";
                    videoHeaderModel = null;
                }
            }
            // 100 片头
            if (code == 100) {
                headerPaths = videoDraft.getImagePaths();
                if (headerPaths != null && headerPaths.size() > 0) {
                    videoHeaderPath = videoDraft.getTitle();
                    videoHeaderUrl = videoDraft.getCoverPath();
                    videoAnimType = videoDraft.getAudioPath();
                    videoHeaderModel = videoDraft.getHeader();
                }
            }
            if (headerPaths != null && headerPaths.size() > 0) {
                mIvVideoHeader.setActivated(true);
            } else {
                mIvVideoHeader.setActivated(false);
            }
        }
    }

    /**
     * Music picked elsewhere; position chooses the type slot it fills.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMusic(Mp3Track load) {
        if (load != null) {
            setMp3Model(load.getMp3Model(), load.getPosition());
        }
    }

    /**
     * Stores the music in currentMp3 and in the slot for position. A named model is selected: a
     * missing local file starts a download, otherwise a music change with a header video set for
     * xiuwu asks whether to redo the header. A null or unnamed model clears the selection.
     */
    private void setMp3Model(Mp3Model mp3, int position) {
        mp3Changed = false;
        if (currentMp3 != null && mp3 != null && !TextUtils.isEmpty(currentMp3.getPath())
                && !currentMp3.getPath().equals(mp3.getPath())) {
            mp3Changed = true;
        }
        currentMp3 = mp3;
        if (position == 1) {
            xiuwuMp3 = mp3;
        } else {
            tinyVideoMp3 = mp3;
        }
        if (mp3 != null && !TextUtils.isEmpty(mp3.getName())) {
            mTvMusicName.setText(mp3.getName());
            mLlMusicName.setVisibility(View.VISIBLE);
            mp3Path = mp3.getPath();
            noMp3Selected = false;
            // 本地有就用，没有就下载
            if (TextUtils.isEmpty(mp3Path) || !FileUtils2.isFileExistsSafely(mp3Path)) {
                downloadMp3(mp3);
            } else if (!TextUtils.isEmpty(videoHeaderPath) && "xiuwu".equals(curType) && mp3Changed) {
                showClearHeaderDialog();
            }
        } else {
            mTvMusicName.setText("选择音乐");
            mp3Path = "";
            noMp3Selected = true;
        }
    }

    /**
     * Posts a selected Mp3Track for the current type's position, which this fragment's own
     * updateMusic also receives, then clears the header fields and sets the header button
     * inactive.
     */
    private void clearVideoHeader() {
        Mp3Track load = new Mp3Track();
        load.setSelected(true);
        load.setPosition("xiuwu".equals(curType) ? 1 : 2);
        EventBus.getDefault().post(load);
        if (headerPaths != null) {
            headerPaths.clear();
            videoHeaderPath = "";
            videoHeaderUrl = "";
            videoAnimType = "";
            authorName = "";
            if (headerPaths != null && headerPaths.size() > 0) {
                mIvVideoHeader.setActivated(true);
            } else {
                mIvVideoHeader.setActivated(false);
            }
        }
    }

    /**
     * Ignored while a part is recording. The new model is applied before it is stored, so
     * applyFilterModel compares it with the previous one; the chosen id is then posted as a
     * RecordSegment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFilterModel(FilterModel filterModel) {
        // 录制中禁止操作特效
        if (isRecording) {
            return;
        }
        mIvFilter.setActivated(!TextUtils.isEmpty(filterModel.getProps_id()));
        applyFilterModel(filterModel);
        // 保存选中滤镜
        this.filterModel = filterModel;
        EventBus.getDefault().post(new RecordSegment(this.filterModel.getProps_id(), 8));
    }

    /**
     * Brings the bottom controls back after the effect panel closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOptions(RecordPlaceholder event) {
        setBottomOpVisible(View.VISIBLE);
    }

    /**
     * Hides or restores the back button, option column and bottom bar around the effect panel.
     * Restoring shows the timer only inside a session, and there the music label only when it has
     * a name.
     */
    private void setBottomOpVisible(int visibility) {
        mIvBack.setVisibility(visibility);
        mLlOptions.setVisibility(visibility);
        mRlBottomOp.setVisibility(visibility);
        if (visibility == View.GONE) {
            mLlMusicName.setVisibility(visibility);
            mTvTime.setVisibility(visibility);
        } else {
            if (isRecordingSession) {
                if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
                    mLlMusicName.setVisibility(visibility);
                }
                mTvTime.setVisibility(visibility);
            } else {
                mLlMusicName.setVisibility(visibility);
            }
        }
        if (greenFilter != null && AppPrefs.getGreenCount(mActivity) < 3) {
            mTvGreenHint.setVisibility(visibility);
        } else {
            mTvGreenHint.setVisibility(View.GONE);
        }
    }

    /**
     * 打开特效选择栏
     */
    private void showFilterView() {
        // Type 0 for xiuwu and for tinyvideo in landscape (90 or 270), 1 for tinyvideo in portrait
        // and for any other type.
        int type;
        if (!"xiuwu".equals(curType)) {
            if ("tinyvideo".equals(curType)) {
                if (orientation == 90 || orientation == 270) {
                    // 横屏
                    type = 0;
                } else {
                    // 竖屏
                    type = 1;
                }
            } else {
                type = 1;
            }
        } else {
            type = 0;
        }
        filterView.show(filterModel, type);
    }

    // 恢复预览
    public void startPreview() {
        // Reverses pauseView: the orientation listener and, if it was set up, the accelerometer
        // fallback are enabled again, and the GL surface is shown.
        AppLogger.debug(tag, "startPre ---- ");
        if (mActivity != null) {
            ScreenUtils.setImmersive(mActivity);
        }
        if (orientationListener != null) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }
        if (sensorManager != null && sensorListener != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes the recorder's camera; any restart left pending by pauseView is dropped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recorder != null) {
            recorder.onResume();
        }
        pendingRestart = false;
    }

    /**
     * The first pause after creation releases after 300 ms; later pauses release at once.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (recorder != null) {
            if (!resumeFlag) {
                pauseView();
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseView();
                    }
                }, 300);
            }
        }
        resumeFlag = false;
    }

    // 释放录制资源
    public void pauseView() {
        // Releases camera and sensors when the screen is left. A running recording is abandoned:
        // players stop and are dropped, the part is cancelled, all parts deleted, and
        // pendingRestart set for onComplete. A running countdown is cancelled and the button
        // restored. The surface is hidden even if a step throws.
        AppLogger.debug(tag, "pauseView: --------");
        try {
            if (!noMp3Selected && soundFile != null && isRecording) {
                stopMp3Playback();
                soundFile = null;
            }

            if (!noMp3Selected && ijkPlayer != null && isRecording) {
                stopMp3Playback();
                ijkPlayer.release();
                ijkPlayer = null;
            }

            if (!cameraPermissionDenied && isRecording) {
                pendingRestart = true;
                isRecording = false;

                isRecordingSession = false;
                recorder.cancelRecording();
                recorder.getVideoPartsManager().deleteAllPart();
            }

            if (countdownController != null && countdownController.isCountingDown()) {
                countdownController.cancelCountdown(true);
                mRecordBtn.setActivated(false);
                mTvCarmeraPlay.setText("拍摄");
                setElementContent(mRecordBtn, "拍摄");
                mRecordBtn.setEnabled(true);
                setControlsVisibility(View.VISIBLE);
                pausedByUser = false;
                mRlCameraRecord.setVisibility(View.VISIBLE);
            }

            // 关闭摄像头
            if (recorder != null) {
                // recorder.onPause runs on a new background thread.
                new Thread(() -> pauseRecorder()).start();
            }

            if (orientationListener.canDetectOrientation())
                orientationListener.disable();

            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.GONE);
        }
    }

    private void pauseRecorder() {
        recorder.onPause();
    }

    /**
     * Tags the view for analytics with its current label.
     */
    private void setElementContent(View view, String content) {
        try {
            SensorsDataAPI.sharedInstance().setViewProperties(view, new JSONObject().put("element_content", content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    // 停止播放
    public void stopPlayback() {
        // Stops both players when music was selected; exceptions are printed.
        try {
            if (!noMp3Selected && soundFile != null) {
                soundFile.stop();
            }

            if (!noMp3Selected && ijkPlayer != null) {
                ijkPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the recorder, stops and releases the players, disables the orientation listener,
     * unregisters the receiver, clears the shared holder fields and the creator's shared recorder.
     * A recorder destroy error is printed and the rest continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (recorder != null) {
                recorder.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (soundFile != null) {
            soundFile.stop();
            soundFile = null;
        }

        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }

        if (null != orientationListener) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.disable();
            }
        }

        if (mGlSurfaceView != null) {
            mGlSurfaceView = null;
        }
        if (effectReceiver != null) {
            mActivity.unregisterReceiver(effectReceiver);
            effectReceiver = null;
        }

        ModelHolder.stickerModel = null;
        ModelHolder.mp3Item = null;
        TDRecorderCreator.destroyRecorderInstance();
    }

    /**
     * Recorder built by initRecorder and destroyed in onDestroy; most methods dereference it
     * without a null check, so they require initRecorder to have run.
     */
    private TDIRecorder recorder;

    /**
     * Counts focus starts and successes separately for preview and recording.
     */
    TDIRecordFocusCallback focusCallback = new TDIRecordFocusCallback() {
        @Override
        public void onFocusStart(Camera camera, float x, float y) {
            AppLogger.debug(tag, "onFocusStart: ---(" + x + "," + y + ")   surfaceWH=" +
                    mGlSurfaceView.getWidth() + "*" + mGlSurfaceView.getHeight() + "   isRecording = " + isRecording + "  getFocusMode: " + recorder.getFocusMode());
            // The ring is drawn at (y, surface height - x): the reported coordinates are swapped
            // and x is flipped.
            mFocusImageView.showAt((int) y, (int) (mGlSurfaceView.getHeight() - x));
            if (isRecording) {
                focusRecordingStart++;
            } else {
                focusPreviewStart++;
            }
        }

        @Override
        public void onFocusing(Camera camera, float x, float y) {
            AppLogger.debug(tag, "onFocusing: ---(" + x + "," + y + ")");
        }

        @Override
        public void onFocusSucceeded(Camera camera, float x, float y) {
            AppLogger.debug(tag, "onFocusSucceeded: ---(" + x + "," + y + ")     getFocusMode: " + recorder.getFocusMode());
            if (isRecording) {
                focusRecordingSucc++;
            } else {
                focusPreviewSucc++;
            }
        }

        @Override
        public void onFocusFailed(Camera camera, float x, float y, String info) {
            AppLogger.debug(tag, "onFocusFailed: ---(" + x + "," + y + ")  --- " + info);
        }
    };

    // 子线程清理缓存目录
    protected void initCacheDirs() {
        // Empties the temp video and final folders on an IO thread, disposed with the activity;
        // any delete error is swallowed.
        Completable.fromAction(() -> createCacheDirs())
                .subscribeOn(Schedulers.io())
                .as(AutoDisposeUtils.autoDispose(getActivity()))
                .subscribe(() -> onCacheDirsReady());
    }

    private void createCacheDirs() throws Exception {
        try {
            FileUtils2.deleteDirectoryContents(FileUtils2.getTinyVideoVideoDir());
            FileUtils2.deleteDirectoryContents(FileUtils2.getTinyVideoFinalDir());
        } catch (Exception e) {
        }

        AppLogger.debug(tag, "threadName:" + Thread.currentThread().getName());
    }

    private static void onCacheDirsReady() throws Exception {
    }

    /**
     * Refused until preview frames confirm camera access; the new camera is reported in
     * onSwitchCamera.
     */
    private void switchCamera() {
        if (cameraPermissionDenied) {
            ToastUtil.getInstance().showToast4("请开启摄像头权限", Toast.LENGTH_SHORT);
            return;
        }
        recorder.switchCamera();
    }

    /**
     * For "fixed" it falls back to "auto" when unsupported, and only logs the supported list if
     * neither is offered (nothing at all if the list is null); any other name is set directly.
     */
    private void setFocusModeByName(final String modeName) {
        List<String> supportedFocusModes = recorder.getSupportedFocusModes();
        if ("fixed".equals(modeName)) {
            if (supportedFocusModes != null && supportedFocusModes.contains("fixed")) {
                recorder.setFocusMode("fixed");
            } else if (supportedFocusModes != null && supportedFocusModes.contains("auto")) {
                recorder.setFocusMode("auto");
            } else if (supportedFocusModes != null) {
                StringBuilder details = new StringBuilder();
                for (String mode : supportedFocusModes) {
                    details.append(mode + ",");
                }
                details.append("  setMode: " + modeName);
                AppLogger.error(tag, "setFocusMode: 不支持对焦模式" + details.toString());
            }
        } else {
            recorder.setFocusMode(modeName);
        }
    }

    // 剩余磁盘空间检查
    private boolean hasEnoughDiskSpace() {
        // Recording needs at least 50000000 as reported by StorageUtils; below that a toast is
        // shown and false returned.
        if (StorageUtils.getSdCardAvailableSize() < 50000000L) {
            Toast.makeText(mActivity, "剩余磁盘空间不足", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Back is ignored during a countdown or a recording, and first closes the effect panel. Inside
     * a session a dialog offers restart or exit; outside one, panels close and the activity
     * finishes, opening the main screen first when the app was opened by scheme.
     */
    public void handleBackPressed() {
        if (countdownController != null && countdownController.isCountingDown()) {
            return;
        }
        if (isRecording) {
            return;
        }

        if (filterView != null && filterView.isShowing()) {
            filterView.hide();
            return;
        }

        if (isRecordingSession) {
            LinkedHashMap<String, String> items = new LinkedHashMap<>();
            items.put("1", "重新拍摄");
            items.put("2", "退出");
            LinkedHashMap<String, Integer> colorMap = new LinkedHashMap<>();
            colorMap.put("1", com.bokecc.dance.R.color.c_f00f00);
            colorMap.put("2", com.bokecc.dance.R.color.c_333333);
            OptionListDialog optionListDialog = new OptionListDialog(getRecordActivity(), true);
            optionListDialog.setItems(items);
            optionListDialog.setColorMap(colorMap);
            optionListDialog.setOnSelectListener(new OptionListDialog.OnSelectListener() {
                @Override
                public void onSelect(final String input) {
                    if (input.equals("1")) {
                        // Restart deletes all parts and stops the music; with no parts left the
                        // check below ends the session.
                        recorder.getVideoPartsManager().deleteAllPart();
                        if (!noMp3Selected && soundFile != null) {
                            soundFile.stop();
                        }

                        if (!noMp3Selected && ijkPlayer != null) {
                            ijkPlayer.stop();
                        }
                        mTvTime.setText("00:00");
                        if (recorder.getVideoPartsManager().getPartCount() < 1) {
                            mTvTime.setVisibility(View.GONE);
                            isRecordingSession = false;
                            setControlsVisibility(View.VISIBLE);
                        }
                    } else if (input.equals("2") && ActivityUtils.isActivityAlive(getHostActivity())) {
                        if (getRecordActivity().isSchemeOpenApp()) {
                            IntentUtils.openMainWithScheme(getRecordActivity(), true);
                        }
                        getRecordActivity().finish();
                    }

                }
            });
            optionListDialog.show();
        } else {
            if (ActivityUtils.isActivityAlive(getHostActivity())) {
                if (getRecordActivity().isSchemeOpenApp()) {
                    IntentUtils.openMainWithScheme(getRecordActivity(), true);
                }
                if (filterView != null && filterView.isShowing()) {
                    filterView.hide();
                }
                setBeautyPanelVisible(View.GONE);
                setThinBodyPanelVisible(View.GONE);
                getRecordActivity().finish();
            }
        }
    }

    /**
     * Returns from the last dot to the end, e.g. song.mp3 gives .mp3; the string must contain a
     * dot.
     */
    private String getFileExtension(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }

    // 下载音乐
    private void downloadMp3(Mp3Model mp3) {
        // Builds the file name as id_name_team plus the URL's extension, with underscores removed
        // from name and team: id 12, name My_Song, team A_B and .../x.mp3 give 12_MySong_AB.mp3,
        // the pattern extractMp3Name parses. Older tasks for the URL and an old file are removed
        // first. Without a URL only a toast is shown.
        if (mp3 == null) {
            return;
        }
        String id = mp3.getId();
        String name = mp3.getName();
        String team = mp3.getTeam();
        String url = mp3.getUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadTask oldTask = DownloadManager.getInstance().findTask(TextFormatUtils.encodeUrl(url));
            if (oldTask != null) {
                DownloadManager.getInstance().removeTask(oldTask);
            }
            String fileName = mp3.getId() + "_" + mp3.getName().replace("_", "") + "_" + mp3.getTeam().replace("_", "")
                    + mp3.getUrl().substring(mp3.getUrl().lastIndexOf("."), mp3.getUrl().length());
            String filePath = FileUtils2.getTinyVideoAudioDir() + fileName;
            if (FileUtils2.isFileExistsSafely(filePath)) {
                FileUtils2.deleteFileByPath(filePath);
            }
            DownloadTask downloadTask = new DownloadTask(TextFormatUtils.encodeUrl(url), FileUtils2.getTinyVideoAudioDir(), fileName, fileName, null, id, team);
            if (DownloadManager.getInstance().isTaskExist(downloadTask)) {
                DownloadManager.getInstance().removeTask(downloadTask);
            }
            DownloadManager.getInstance().addTask(downloadTask, true);
            // Type 0 marks a music download in DownloadProgressCallback.
            startDownload(downloadTask, name, 0, 0);
            showDownloadLoading();
        } else {
            ToastUtil.getInstance().showToast4("舞曲暂时缺失，会尽快为您补全哦～", Toast.LENGTH_SHORT);
        }
    }

    private void startDownload(DownloadTask downloadTask, String name, int index, int type) {
        DownloadManager.getInstance().setDownloadListener(downloadTask, new DownloadProgressCallback(downloadTask, type));
    }

    /**
     * Acts only when the arguments name an active, a music or an effect. The active comes from the
     * server by id (id "0" counts as none), else from the name alone, else only a toast; music
     * loads by id or falls back to the local path; the effect loads by id.
     */
    private void initFirstConfig() {
        AppLogger.debug(tag, "initFirstConfig: -mCurType: " + curType + "  mInitActiveId: " + initActiveId + "  mInitMp3Id: "
                + initMp3Id + "  mInitFilterId: " + initFilterId + "  mInitMp3Path: " + initMp3Path);
        if (!TextUtils.isEmpty(initActiveId) ||
                !TextUtils.isEmpty(initMp3Id) ||
                !TextUtils.isEmpty(initMp3Path) ||
                !TextUtils.isEmpty(initFilterId)) {
            if (!TextUtils.isEmpty(initActiveId) && !"0".equals(initActiveId)) {
                loadActiveById(initActiveId);
            } else if (!TextUtils.isEmpty(initActiveName)) {
                activeModel = new ActiveModel();
                activeModel.setId("0");
                activeModel.setName(initActiveName);
            } else if (!TextUtils.isEmpty(startActivityName)) {
                ToastUtil.getInstance().showToast4("正在参加: " + startActivityName, Toast.LENGTH_SHORT);
            }

            // 查询音乐
            showDownloadLoading();
            if (!TextUtils.isEmpty(initMp3Id)) {
                loadMp3ById(initMp3Id);
            } else {
                loadLocalMp3();
            }

            // 查询特效
            if (!TextUtils.isEmpty(initFilterId)) {
                loadFilterById(initFilterId);
            }

            // 接收下载结果
            effectReceiver = new StartEffectTakeVideoReceiver();
            // Registered in the same pass that starts the lookups; the download service reports
            // progress and results on this action.
            mActivity.registerReceiver(effectReceiver, new IntentFilter("com.bokecc.dance.record.firsttakevideo"));
        }
    }

    /**
     * downstate 1 updates the percent text, 2 applies the downloaded music and effect and
     * unregisters, any other value (0 when absent) shows a failure toast and closes the screen.
     */
    private class StartEffectTakeVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug(tag, "onReceive: ----- StartEffectTakeVideoReceiver  =  " + intent.getIntExtra("downstate", 0));
            int downstate = intent.getIntExtra("downstate", 0);
            if (downstate == 1) {
                int progress = intent.getIntExtra("progress", 0);
                tvLoading.setText("音乐加载中..." + progress + "%");
            } else if (downstate == 2) {
                hideDownloadLoading();
                // 下载完成
                initAfterDownloadEffect(intent);
                if (effectReceiver != null) {
                    mActivity.unregisterReceiver(effectReceiver);
                    effectReceiver = null;
                }
            } else {
                ToastUtil.getInstance().showToast4("音乐下载失败，退出重试！", Toast.LENGTH_SHORT);
                getActivity().finish();
            }
            ScreenUtils.setImmersive(getActivity());
        }
    }

    /**
     * filterModel is cleared before updateFilterModel, so applyFilterModel does not take the
     * downloaded effect for the one already applied.
     */
    private void initAfterDownloadEffect(Intent intent) {
        AppLogger.debug(tag, "initAfterDownloadEffect: -----");
        Mp3Model mp3 = (Mp3Model) intent.getSerializableExtra("mp3Model");
        FilterModel filter = (FilterModel) intent.getSerializableExtra("filterModel");
        setMp3Model(mp3, "xiuwu".equals(curType) ? 1 : 2);
        if (filter != null) {
            filterModel = null;
            updateFilterModel(filter);
        }
        clearPendingToast();
    }

    /**
     * Shows the stored message once, then forgets it.
     */
    private void clearPendingToast() {
        if (!TextUtils.isEmpty(pendingToast)) {
            ToastUtil.getInstance().showToast4(pendingToast, Toast.LENGTH_LONG);
            pendingToast = null;
        }
    }

    // 根据音乐id查询音乐信息
    private void loadMp3ById(String id) {
        // Music type "8" for xiuwu, "10" for tinyvideo. This lookup and loadFilterById each start
        // the download service only when the other was not requested or already has its result, so
        // with both requested it starts once with both models. E.g. effect first, music pending:
        // nothing starts; the music result then starts it with both.
        String mp3Type = "8";
        if (!"xiuwu".equals(curType)) {
            if ("tinyvideo".equals(curType)) {
                mp3Type = "10";
            }
        }

        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getMp3InfoById(mp3Type, id),
                new SimpleResponseCallback<Mp3Model>() {

                    @Override
                    public void onSuccess(Mp3Model s, ResponseInfo responseInfo) throws Exception {
                        // A result without an id counts as a failed lookup.
                        if (s != null && !TextUtils.isEmpty(s.getId())) {
                            currentMp3 = s;
                            if (TextUtils.isEmpty(initFilterId)) {
                                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                                downloadService.putExtra("Mp3Model", currentMp3);
                                mActivity.startService(downloadService);
                            } else if (filterModel != null) {
                                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                                downloadService.putExtra("Mp3Model", currentMp3);
                                downloadService.putExtra("FilterModel", filterModel);
                                mActivity.startService(downloadService);
                            }
                        } else {
                            onMp3LoadFailed();
                            hideDownloadLoading();
                            loadLocalMp3();
                        }
                    }

                    @Override
                    public void onFailure(String responseString, int errorCode) throws Exception {
                        onMp3LoadFailed();
                        hideDownloadLoading();
                        loadLocalMp3();
                    }
                });
    }

    // 使用本地音乐
    private void loadLocalMp3() {
        // Uses initMp3Path only if the file exists; the model gets id "-1", a name from the file
        // name, and position 1.
        if (!TextUtils.isEmpty(initMp3Path) && FileUtils2.isFileExistsSafely(initMp3Path)) {
            Mp3Model mp3 = new Mp3Model();
            mp3.setId("-1");
            mp3.setName(extractMp3Name(initMp3Path));
            mp3.setPath(initMp3Path);
            setMp3Model(mp3, 1);
            hideDownloadLoading();
        }
    }

    // 使用文件名作为音乐名展示
    private String extractMp3Name(String mp3Path) {
        // The name is the file name without extension; inside the app's music folders a name with
        // 3 or 4 underscore parts yields the second, e.g. 12_Song_Team.mp3 gives Song.
        if (TextUtils.isEmpty(mp3Path)) {
            return "";
        }
        String mp3Name = mp3Path.substring(mp3Path.lastIndexOf("/") + 1, mp3Path.lastIndexOf("."));
        // 应用下载目录中的文件名为 id_name_team 格式，取中间的名称
        if ((mp3Path.contains(FileUtils2.getMp3Dir()) || mp3Path.contains(FileUtils2.getTinyVideoAudioDir()))
                && mp3Name.contains("_") && (mp3Name.split("_").length == 3 || mp3Name.split("_").length == 4)) {
            mp3Name = mp3Name.split("_")[1];
        }
        return mp3Name;
    }

    // 查询音乐失败
    private void onMp3LoadFailed() {
        // Clearing initMp3Id lets a later effect result start the service alone; if the effect
        // already arrived, the service starts now with just the effect.
        initMp3Id = null;
        if (TextUtils.isEmpty(initFilterId)) {
            hideDownloadLoading();
            clearPendingToast();
        } else {
            if (filterModel != null) {
                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                downloadService.putExtra("FilterModel", filterModel);
                mActivity.startService(downloadService);
            }
        }
    }

    // 根据特效id查询特效
    private void loadFilterById(String id) {
        // Mirror of loadMp3ById for the effect; a result without props id counts as failure.
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getFilterInfoById(id),
                new SimpleResponseCallback<FilterModel>() {

                    @Override
                    public void onSuccess(FilterModel s, ResponseInfo responseInfo) throws Exception {
                        filterModel = s;
                        if (filterModel != null && !TextUtils.isEmpty(filterModel.getProps_id())) {
                            if (TextUtils.isEmpty(initMp3Id)) {
                                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                                downloadService.putExtra("FilterModel", filterModel);
                                mActivity.startService(downloadService);
                            } else if (currentMp3 != null) {
                                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                                downloadService.putExtra("Mp3Model", currentMp3);
                                downloadService.putExtra("FilterModel", filterModel);
                                mActivity.startService(downloadService);
                            }
                        } else {
                            onFilterLoadFailed();
                            hideDownloadLoading();
                        }
                    }

                    @Override
                    public void onFailure(String responseString, int errorCode) throws Exception {
                        onFilterLoadFailed();
                        hideDownloadLoading();
                    }
                });
    }

    // 查询特效失败
    private void onFilterLoadFailed() {
        // Mirror of onMp3LoadFailed: clearing initFilterId lets a later music result start the
        // service alone, and music already loaded starts it now.
        initFilterId = null;
        if (TextUtils.isEmpty(initMp3Id)) {
            hideDownloadLoading();
        } else {
            if (currentMp3 != null) {
                Intent downloadService = new Intent(mActivity, DownLoadMp3FilterService.class);
                downloadService.putExtra("Mp3Model", currentMp3);
                mActivity.startService(downloadService);
            }
        }
    }

    /**
     * Listener for one download: it mirrors state and progress into the task, logs duration and
     * size on finish or failure, and for type 0 updates the music loading UI on the UI thread.
     */
    class DownloadProgressCallback implements DownloadListener2 {

        private AppLogData logData = new AppLogData();
        private DownloadTask downloadTask;
        private int type;

        public DownloadProgressCallback(DownloadTask downloadTask, int type) {
            this.downloadTask = downloadTask;
            this.type = type;
        }


        @Override
        public void onDownloadFinish(String result) {
            AppLogger.debug(tag, "onDownloadFinish   type = " + type);
            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setDownloadedLength(downloadTask.getTotalLength());
            downloadTask.setProgress(100);
            logData.endDefaultDuration();
            logData.put("url", downloadTask.getUrl());
            logData.put("file_size", FileUtils3.formatFileSize(downloadTask.getFileSize()));
            logData.put("code", 0);
            AppComponents.getLog().logMap("dance_show_download", logData.getDurations());
            if (type == 0 && !ScreenUtils2.isActivityFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadProgressCallback.this.type == 0) {
                            hideDownloadLoading();
                            // The downloaded file is the folder plus the file name downloadMp3
                            // chose.
                            mp3Path = downloadTask.getFileDir() + downloadTask.getFileName();
                            AppLogger.debug(tag, "run: ---- " + mp3Path);
                            // The download fills the mp3 of the current type. refreshUiByType then
                            // reads mp3Path back from the mp3 of the current type.
                            Mp3Model downloadedMp3 = "xiuwu".equals(curType) ? xiuwuMp3 : tinyVideoMp3;
                            if (downloadedMp3 != null) {
                                downloadedMp3.setPath(mp3Path);
                            }
                            refreshUiByType();
                            if (!TextUtils.isEmpty(videoHeaderPath) && "xiuwu".equals(curType) && mp3Changed) {
                                showClearHeaderDialog();
                            }
                        } else if (DownloadProgressCallback.this.type == 1) {
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            downloadTask.setState(DownloadState.INITIALIZE);
            logData.startDefaultDuration();
            if (!ScreenUtils2.isActivityFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadProgressCallback.this.type == 0) {
                            getRecordActivity().progressDialogShow("音乐加载中...0%");
                        } else if (DownloadProgressCallback.this.type == 1) {
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadPause() {
            AppLogger.debug(tag, "onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            AppLogger.debug(tag, "onDownloadStop");
            downloadTask.setState(DownloadState.PAUSE);
            getRecordActivity().runOnUiThread(() -> hideOnStop());
        }

        private void hideOnStop() {
            hideDownloadLoading();
        }

        @Override
        public void onDownloadFail() {
            AppLogger.debug(tag, "onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);
            logData.endDefaultDuration();
            logData.put("url", downloadTask.getUrl());
            logData.put("file_size", FileUtils3.formatFileSize(downloadTask.getFileSize()));
            logData.put("code", -1);
            AppComponents.getLog().logMap("dance_show_download", logData.getDurations());
            getRecordActivity().runOnUiThread(() -> hideOnFail());
        }

        private void hideOnFail() {
            hideDownloadLoading();
        }

        @Override
        public void onDownloadProgress(final long downloaded, final long total, long speed) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setDownloadedLength(downloaded);
            downloadTask.setTotalLength(total);
            // Example: 512 of 2048 bytes gives 25; the UI thread recomputes the percent and
            // ignores values above 100.
            long percent = 100L * downloaded / total;
            downloadTask.setProgress((int) percent);
            downloadTask.setSpeed((int) speed);
            AppLogger.error(tag, "percent : " + percent);
            if (!ScreenUtils2.isActivityFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int percent = (int) (downloaded * 100 / total);
                        if (percent > 100) {
                            return;
                        }
                        if (DownloadProgressCallback.this.type == 0) {
                            tvLoading.setText("音乐加载中..." + percent + "%");
                        } else if (DownloadProgressCallback.this.type == 1) {
                        }
                    }
                });
            }
        }
    }

    // 查询活动
    private void loadActiveById(String id) {
        // On success the server's active is used; on failure the id and name from the arguments
        // are used if either is present.
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getActive(id),
                new SimpleResponseCallback<ActiveModel>() {

                    @Override
                    public void onSuccess(ActiveModel s, ResponseInfo responseInfo) throws Exception {
                        activeModel = s;
                        if (activeModel != null) {
                            ToastUtil.getInstance().showToast4("正在参加: " + activeModel.getName(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(String responseString, int errorCode) throws Exception {
                        AppLogger.debug(tag, "onFailure: --获取活动失败！" + responseString);
                        hideDownloadLoading();
                        if (!TextUtils.isEmpty(initActiveId) || !TextUtils.isEmpty(initActiveName)) {
                            activeModel = new ActiveModel();
                            activeModel.setId(initActiveId);
                            activeModel.setName(initActiveName);
                            ToastUtil.getInstance().showToast4("正在参加:. " + activeModel.getName(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Both buttons drop the header; the first also opens the template editor with the current
     * music and header data so a new one can be made.
     */
    private void showClearHeaderDialog() {
        DialogFactory.createGeneral2DialogFull(mActivity,
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        // 重新设置片头
                        Map<String, Object> map = new HashMap<>();
                        map.put("mp3name", currentMp3 == null ? "" : currentMp3.getName());
                        map.put("team", currentMp3 == null ? "" : currentMp3.getTeam());
                        map.put("authorname", authorName);
                        map.put("paths", headerPaths);
                        map.put("videoHeaderPath", videoHeaderPath);
                        map.put("videoHeaderUrl", videoHeaderUrl);
                        map.put("videoAnimType", videoAnimType);
                        map.put("fromActivity", 0);
                        IntentUtils.openDynamicTemplate(mActivity, map);
                        if (headerPaths != null) {
                            headerPaths.clear();
                        }
                        videoHeaderPath = "";
                        videoHeaderUrl = "";
                        videoAnimType = "";
                        authorName = "";
                        if (headerPaths != null && headerPaths.size() > 0) {
                            mIvVideoHeader.setActivated(true);
                        } else {
                            mIvVideoHeader.setActivated(false);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        // 清除片头
                        if (headerPaths != null) {
                            headerPaths.clear();
                        }
                        videoHeaderPath = "";
                        videoHeaderUrl = "";
                        videoAnimType = "";
                        authorName = "";
                        if (headerPaths != null && headerPaths.size() > 0) {
                            mIvVideoHeader.setActivated(true);
                        } else {
                            mIvVideoHeader.setActivated(false);
                        }
                    }
                },
                "",
                "选择新舞曲，已设置的片头将不会保留，请重新设置。",
                "",
                "重新设置", "取消",
                true, true);
    }

    /**
     * OpenGl ES 渲染
     */
    TDIRender renderer = new TDIRender() {
        @Override
        public int onDrawFrame(GL10 gl, int textureID) {
            // Returns the camera texture unchanged, so this renderer adds no drawing.
            return textureID;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }
    };

    // 进度值转换为曝光补偿值
    private int exposureFromProgress(float progress) {
        // Maps 0..1 onto the camera's compensation range and halves it. Example: range -12..12
        // with 0.6 gives (-12 + 24 * 0.6) / 2 = 1.2, truncated to 1; 0.5 gives 0. Without a
        // recorder it returns 0.
        int value;
        if (recorder != null) {
            int max = recorder.getMaxExposureCompensation();
            int min = recorder.getMinExposureCompensation();
            value = (int) ((min + (max - min) * progress) / 2.0f);
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * 上报fps日志
     */
    private synchronized void reportFps(int type) {
        // Type 0 stores the preview average and 1 the recording average; no samples give 0. E.g.
        // 30 samples summing 870 give 29. The counters reset in every case.
        float verageFps = 0.0f;
        if (fpsCount != 0) {
            verageFps = fpsSum / fpsCount;
        }

        switch (type) {
            case 0:
                captureVideoLog.put("fps_preview", verageFps);
                break;

            case 1:
                captureVideoLog.put("fps_recording", verageFps);
                break;
        }
        fpsSum = 0;
        fpsCount = 0;
    }

    /**
     * Sent only after onVideoConcatStart started a duration, then reset.
     */
    private void sendConcatLog() {
        if (concatLog.get("duration") != null) {
            AppComponents.getLog().logMap("capture_video_concat", concatLog.getDurations());
            AppLogger.debug(tag, "sendLogVideoConcat: --- " + concatLog.toString());
            concatLog.reset();
        }
    }

    /**
     * Sent by whichever of onDrawReady or onFailed comes first; the reset empties the durations,
     * so later calls skip. type is 1 unless curType is tinyvideo.
     */
    private void sendEnterCaptureLog() {
        if (!enterCaptureLog.getDurations().isEmpty()) {
            enterCaptureLog.endDuration("init_duration");
            enterCaptureLog.put("type", 1);
            if ("xiuwu".equals(curType)) {
                enterCaptureLog.put("type", 1);
            } else if ("tinyvideo".equals(curType)) {
                enterCaptureLog.put("type", 2);
            }
            enterCaptureLog.put("position", cameraPosition);
            enterCaptureLog.put("preview_height", recorder.getPreviewHeight());
            enterCaptureLog.put("preview_width", recorder.getPreviewWidth());
            enterCaptureLog.put("support_resolution", cameraSizesToStrings(recorder.getSupportedPreviewSize()));
            AppComponents.getLog().logMap("enter_capture", enterCaptureLog.getDurations());
            AppLogger.debug(tag, "sendLogEnterCapture: " + enterCaptureLog.toString());
            enterCaptureLog.reset();
        }
    }

    /**
     * Runs sendCaptureLog on a new thread; no file is written here.
     */
    private void saveVideoAsync(final String instantOutputPath) {
        new Thread(() -> sendCaptureLog(instantOutputPath)).start();
    }

    /**
     * A missing file skips the log without resetting it. Stream fields are logged as 0 when the
     * file cannot be probed.
     */
    private synchronized void sendCaptureLog(String instantOutputPath) {
        AppLogger.debug(tag, "sendLogCaptureVideo: ---videoPath: " + instantOutputPath + "   " + FileUtils2.isFileExistsSafely(instantOutputPath));
        if (TextUtils.isEmpty(instantOutputPath) || !FileUtils2.isFileExistsSafely(instantOutputPath)) {
            return;
        }
        captureVideoLog.put("type", 1);
        if ("xiuwu".equals(curType)) {
            captureVideoLog.put("type", 1);
        } else if ("tinyvideo".equals(curType)) {
            captureVideoLog.put("type", 2);
        }
        captureVideoLog.put("position", cameraPosition);
        captureVideoLog.put("preview_height", recorder.getPreviewHeight());
        captureVideoLog.put("preview_width", recorder.getPreviewWidth());
        if (filterModel != null && !TextUtils.isEmpty(filterModel.getProps_id())) {
            captureVideoLog.put("effect", filterModel.getProps_id());
        } else {
            captureVideoLog.put("effect", -1);
        }
        captureVideoLog.put("beauty", beautyValue);
        captureVideoLog.put("hw", recorder.getIsUseMediaCodec() ? 1 : 0);
        captureVideoLog.put("support_resolution", cameraSizesToStrings(recorder.getSupportedPreviewSize()));
        captureVideoLog.put("focus_mode_support", recorder.getSupportedFocusModes());
        captureVideoLog.put("exposure_value", Arrays.toString(new int[]{recorder.getExposureCompensation(), recorder.getMaxExposureCompensation(), recorder.getMinExposureCompensation()}));
        captureVideoLog.put("focus_preview_start", focusPreviewStart);
        captureVideoLog.put("focus_preview_succ", focusPreviewSucc);
        captureVideoLog.put("focus_recording_start", focusRecordingStart);
        captureVideoLog.put("focus_recording_succ", focusRecordingSucc);

        TDMediaInfo mediaInfo = new TDMediaInfo(instantOutputPath);
        if (mediaInfo.prepare()) {
            captureVideoLog.put("fps_recorded", mediaInfo.vFrameRate);
            captureVideoLog.put("video_width", mediaInfo.vWidth);
            captureVideoLog.put("video_height", mediaInfo.vHeight);
            captureVideoLog.put("bitrate", mediaInfo.vBitRate);
            captureVideoLog.put("video_duration", mediaInfo.vDuration);
        } else {
            captureVideoLog.put("fps_recorded", 0);
            captureVideoLog.put("video_width", 0);
            captureVideoLog.put("video_height", 0);
            captureVideoLog.put("bitrate", 0);
            captureVideoLog.put("video_duration", 0);
        }

        AppComponents.getLog().logMap("capture_video", captureVideoLog.getDurations());
        AppLogger.debug(tag, "sendLogCaptureVideo: -- " + captureVideoLog.toString());
        captureVideoLog.reset();
    }


    /**
     * Each size becomes "width*height", e.g. "1920*1080".
     */
    private List<String> cameraSizesToStrings(List<Camera.Size> sizes) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            strings.add(sizes.get(i).width + "*" + sizes.get(i).height);
        }

        return strings;
    }

    /**
     * The image's drawable must be an AnimationDrawable for the cast.
     */
    private void showDownloadLoading() {
        llDownload.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoadingMusic.getDrawable();
        animationDrawable.start();
    }

    private void hideDownloadLoading() {
        llDownload.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoadingMusic.getDrawable();
        animationDrawable.stop();
    }

    /**
     * 根据 RecordConfig 构建录制参数，仅在实验组为 new 时生效
     */
    private TDRecorderConfig buildRecorderConfigFrom(RecordConfig config) {
        // Returns null, leaving the recorder on its defaults, outside the "new" group, when config
        // is null, or when a required video field is missing or out of range; each case records in
        // the entry log where the config came from. Audio settings are optional and applied only
        // when present.
        if ( ! "new".equals(ABParamManager.getRecordConfig()) ) {
            return null;
        }
        TDRecorderConfig recorderConfig = null;
        if (config != null) {
            TDRecorderConfig.Builder builder = new TDRecorderConfig.Builder();
            VideoConfig videoConfig = config.getVideoConfig();
            AudioConfig audioConfig = config.getAudioConfig();
            // 视频参数不完整时使用默认配置
            if (videoConfig == null ||
                    videoConfig.getWidth() <= 0 ||
                    videoConfig.getHeight() <= 0 ||
                    videoConfig.getBitRate() <= 0 ||
                    videoConfig.getBitRateMode() < 0 ||
                    videoConfig.getFrameRate() <= 0.0f ||
                    TextUtils.isEmpty(videoConfig.getCodecName())) {
                enterCaptureLog.put("match_config_from", 0);
                enterCaptureLog.put("is_get_recorder_config", JsonHelper.getInstance().toJson(config));
                return recorderConfig;
            }

            builder.setWidth(videoConfig.getWidth());
            builder.setHeight(videoConfig.getHeight());
            builder.setVideoBitRate(videoConfig.getBitRate());
            builder.setBitRateMode(videoConfig.getBitRateMode());
            builder.setFrameRate(videoConfig.getFrameRate());
            builder.setAvDictOpts(videoConfig.getAvDictOpts());
            builder.setVideoCodecName(videoConfig.getCodecName());
            // isHardEncoder uses 1 for true.
            builder.setHardEncoder(videoConfig.isHardEncoder() == 1);

            if (audioConfig != null) {
                builder.setAudioBitRate(audioConfig.getBitRate());

                builder.setAudioCodecName(audioConfig.getCodecName());

                builder.setLayoutType(audioConfig.getLayoutType());

                builder.setSampleFmt(audioConfig.getSampleFmt());

                builder.setSampleRate(audioConfig.getSampleRate());
            }

            recorderConfig = builder.build();
            enterCaptureLog.put("match_config_from", config.getMatch_config_from());
        } else {
            enterCaptureLog.put("match_config_from", 0);
            enterCaptureLog.put("is_get_recorder_config", "null");
        }
        return recorderConfig;
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Copies the clip into the hidden drafts folder under a new name and writes a JSON config with
     * the same name and .txt beside it, holding music, effect, active, extras, video type and
     * headerType. It also stores device and video info for a later report. On success the copy
     * opens in the editor and the source is deleted; any exception fails the save.
     */
    protected class SaveDraftTask extends AsyncTask {
        private String sourcePath = null;
        private String draftPath = null;

        @Override
        @NonNull
        protected Object doInBackground(Object[] objects) {
            return saveDraftInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveComplete((Boolean) o);
        }

        protected SaveDraftTask(String path) {
            this.sourcePath = path;
        }

        @NonNull
        protected Boolean saveDraftInBackground(Void... params) {
            try {
                if (TextUtils.isEmpty(sourcePath)) {
                    return false;
                }
                // One base name serves both the .mp4 copy and its .txt config.
                String echo = DraftsVideoConfig.getNewDraftFileName();
                draftPath = FileUtils2.getHiddenDraftsDir() + echo + ".mp4";
                FileUtils2.copyFileSilently(sourcePath, draftPath);
                DraftsVideoConfig draftConfigFile = new DraftsVideoConfig();
                if (currentMp3 != null) {
                    draftConfigFile.setMp3Model(currentMp3);
                }
                if (filterModel != null && !TextUtils.isEmpty(filterModel.getProps_id())) {
                    draftConfigFile.setEffectid(filterModel.getProps_id());
                }
                if (activeModel != null) {
                    draftConfigFile.setActiveId(activeModel.getId());
                    draftConfigFile.setActiveName(activeModel.getName());
                }
                if (!TextUtils.isEmpty(startActivityName)) {
                    draftConfigFile.setStartActivityName(startActivityName);
                }
                if (!TextUtils.isEmpty(extras)) {
                    draftConfigFile.setExtras(extras);
                }
                if ("xiuwu".equals(curType)) {
                    draftConfigFile.setVideoType(1);
                } else if ("tinyvideo".equals(curType)) {
                    draftConfigFile.setVideoType(3);
                }
                draftConfigFile.setHeaderType(headerType);
                String configPath = FileUtils2.getHiddenDraftsDir() + echo + ".txt";
                FileUtils2.writeStringToFile(new File(configPath),
                        DraftsVideoConfig.toJsonString(draftConfigFile));

                VideoInfoReportUtil m = new VideoInfoReportUtil();
                m.mCpu = SystemUtils2.getCpuName();
                m.mCameraType = "" + cameraPosition;
                m.mSdkType = "1";
                m.getVideoInfo(draftPath);
                if (getActivity() != null) {
                    AppPrefs.setVideoInfoReport(getActivity(), VideoInfoReportUtil.toJson(m));
                }
                Thread.sleep(200);
                return true;
            } catch (Exception error) {
                error.printStackTrace();
                return false;
            }
        }

        /**
         * Failure hides the dialog with a toast and keeps the source file.
         */
        protected void onSaveComplete(Boolean saveSuccess) {
            if (saveSuccess) {
                openVideoPreview(draftPath);
                FileUtils2.deleteFileByPath(sourcePath);
            } else {
                getRecordActivity().progressDialogHide();
                ToastUtil.getInstance().showToast4("录制失败，请重新录制", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }
    }

    RecordCountdownView.CountdownCallback countdownCallback = new RecordCountdownView.CountdownCallback() {
        // Hides the controls for the countdown, unless the camera has not delivered frames yet.
        @Override
        public void onCountdownStart() {

            if (cameraPermissionDenied) {
                ToastUtil.getInstance().showToast4("请开启摄像头权限", Toast.LENGTH_SHORT);
                return;
            }
            pausedByUser = true;
            setControlsVisibility(View.GONE);
            mRlCameraRecord.setVisibility(View.GONE);

        }

        // Checks camera access, disk space and that a chosen music file still exists (a missing
        // one clears the header and refuses). A new session adds the header, then records at once
        // when silent or through the music player; a continued session resumes the player and
        // records a new part. Returns false to refuse.
        @Override
        public boolean onRecordStart() {
            if (cameraPermissionDenied) {
                ToastUtil.getInstance().showToast4("请开启摄像头权限", Toast.LENGTH_SHORT);
                return false;
            }
            if (!hasEnoughDiskSpace()) {
                return false;
            }
            // 已选择的音乐文件丢失
            if (!noMp3Selected && !TextUtils.isEmpty(mp3Path) && !FileUtils2.isFileExistsSafely(mp3Path)) {
                // A music file deleted since selection blocks recording.
                ToastUtil.getInstance().showToast4("音乐文件丢失，请重新设置", Toast.LENGTH_SHORT);
                clearVideoHeader();
                return false;
            }

            pausedByUser = false;
            isRerecord = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mRecordBtn.setEnabled(true);
                    mRecordBtn.requestFocus();
                }
            }, 800);

            mRecordBtn.setActivated(true);
            mTvCarmeraPlay.setText("停止");
            setElementContent(mRecordBtn, "停止");
            mRlCameraRecord.setVisibility(View.VISIBLE);

            isRecording = true;

            // The header is added only at the start of a session, so later parts do not repeat it.
            if (!isRecordingSession) {
                addHeaderFilter();
                if (noMp3Selected) {
                    startRecordingSession(true);
                } else {
                    startPlayMp3(mp3Path);
                }
            } else {
                if (!noMp3Selected && soundFile != null) {
                    soundFile.setOutputEnabled(true);
                }
                if (!noMp3Selected && ijkPlayer != null) {
                    ijkPlayer.start();
                }
                startRecordingSession(true);
            }


            mTvTime.setVisibility(View.VISIBLE);
            mTvReRecord.setVisibility(View.VISIBLE);

            // Click event: p_direct is 1 for portrait and 0 for landscape; p_head and p_bg fall
            // back to "0".
            HashMapReplaceNull<String, Object> cv = new HashMapReplaceNull<String, Object>();
            cv.put("event_id", "e_shoot_button_click");
            cv.put("p_screen", multiFilterIndex);
            cv.put("p_white", beautyValue.getExposure());
            cv.put("p_slim", beautyValue.getThinBody());
            if (videoHeaderModel != null && !TextUtils.isEmpty(videoHeaderModel.getId())) {
                cv.put("p_head", videoHeaderModel.getId());
            } else {
                cv.put("p_head", "0");
            }
            if (filterModel != null && !TextUtils.isEmpty(filterModel.getProps_id())) {
                cv.put("p_bg", filterModel.getProps_id());
            } else {
                cv.put("p_bg", "0");
            }
            if (orientation == 0 || orientation == 180) {
                cv.put("p_direct", "1");
            } else {
                cv.put("p_direct", "0");
            }
            cv.put("p_camera", cameraPosition);
            EventLog.sendEvent(cv);
            return true;
        }

        // xiuwu clips shorter than minDurationMs (5000 ms) by currentDurationMs are not stopped;
        // e.g. 4700 ms shows a toast and recording continues.
        @Override
        public boolean onRecordStop() {
            if ("xiuwu".equals(curType) && currentDurationMs < minDurationMs) {
                ToastUtil.getInstance().showToast4("时间太短再拍一会吧~", Toast.LENGTH_SHORT);
                return false;
            }
            onRecordButtonClick();
            return true;
        }
    };

    /**
     * Debounced dispatcher for every control button.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // While orientationFlag is set, every button is ignored.
            if (orientationFlag) {
                return;
            }
            switch (v.getId()) {
                case com.ixdatia.fitness.R.id.iv_back:
                    handleBackPressed();
                    break;
                case com.bokecc.dance.R.id.ll_beauty:
                case com.bokecc.dance.R.id.ll_thin_body:
                    toggleBeautyOrThinBody(v.getId());
                    break;
                case com.bokecc.dance.R.id.ll_filter:
                    setBottomOpVisible(View.GONE);
                    setBeautyPanelVisible(View.GONE);
                    setThinBodyPanelVisible(View.GONE);
                    showFilterView();
                    break;
                case com.bokecc.dance.R.id.ll_green:
                    if (greenFilter != null) {
                        GreenAdjustDialog greenAdjustDialog = new GreenAdjustDialog(getHostActivity(), greenFilter, greenValueModel);
                        greenAdjustDialog.show();
                    }
                    //绿幕提示次数+1
                    int count = AppPrefs.getGreenCount(mActivity);
                    // The count stops at 4; the click that raises it from 2 to 3 also hides the
                    // hint, matching the below-3 rule in setControlsVisibility.
                    if (count < 4) {
                        AppPrefs.setGreenCount(mActivity, count + 1);
                    }
                    if (count == 2) {
                        mTvGreenHint.setVisibility(View.GONE);
                    }
                    MiscUtils.preventRepeatClick(mLlGreen, 800);
                    break;

                case com.bokecc.dance.R.id.ll_multi_filter:
                    setBeautyPanelVisible(View.GONE);
                    setThinBodyPanelVisible(View.GONE);
                    if (greenFilter != null) {
                        // With a green effect the button cycles the replace mode 1→2→3→4→5→1 and
                        // stores the step in multiFilterIndex; e.g. index 5 gives mode 1.
                        int mode = (multiFilterIndex % 5) + 1;
                        switch (mode) {
                            case 1:
                                greenFilter.setReplaceMode(TDRenderEngine.JGreenReplaceMode.REPLACE_ONE);
                                break;

                            case 2:
                                greenFilter.setReplaceMode(TDRenderEngine.JGreenReplaceMode.REPLACE_TWO);
                                break;

                            case 3:
                                greenFilter.setReplaceMode(TDRenderEngine.JGreenReplaceMode.REPLACE_THREE);
                                break;

                            case 4:
                                greenFilter.setReplaceMode(TDRenderEngine.JGreenReplaceMode.REPLACE_THREE_ALONGSIDE);
                                break;
                            case 5:
                                greenFilter.setReplaceMode(TDRenderEngine.JGreenReplaceMode.REPLACE_FOUR);
                                break;
                        }
                        multiFilterIndex = (multiFilterIndex % 5) + 1;
                        if (multiFilterIndex > 1) {
                            ivMultiFilter.setActivated(true);
                        } else {
                            ivMultiFilter.setActivated(false);
                        }
                        return;
                    }

                    // 特效本身已包含分屏时不可设置
                    if (filterModel != null && !TextUtils.isEmpty(filterModel.getType()) && !"1".equals(filterModel.getType())) {
                        ToastUtil.getInstance().showToast4("该背景已包含分屏特效", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Otherwise the split count cycles 1→2→3→1: index 3 gives 3 % 3 + 1 = 1.
                    setMultiFilterMode(multiFilterIndex % 3 + 1);
                    break;

                case com.bokecc.dance.R.id.ll_switch_camera:
                    setBeautyPanelVisible(View.GONE);
                    setThinBodyPanelVisible(View.GONE);
                    switchCamera();
                    break;

                case com.bokecc.dance.R.id.ll_video_header:
                    // Header editing needs the xiuwu type, a landscape orientation and a named
                    // music.
                    if (curType.equals("tinyvideo")) {
                        ToastUtil.getInstance().showToast4("小视频不可添加片头", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (orientation != 90 && orientation != 270) {
                        ToastUtil.getInstance().showToast4("片头暂时仅支持横屏拍摄哦~", Toast.LENGTH_SHORT);
                        // 多次提示后显示方向信息
                        if (++orientationHintCount >= 2) {
                            ll_oritation.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
                        setBeautyPanelVisible(View.GONE);
                        setThinBodyPanelVisible(View.GONE);
                        Map<String, Object> map = new HashMap<>();
                        map.put("mp3name", currentMp3 == null ? "" : currentMp3.getName());
                        map.put("team", currentMp3 != null ? currentMp3.getTeam() : "");
                        map.put("authorname", authorName);
                        map.put("paths", headerPaths);
                        map.put("videoHeaderPath", videoHeaderPath);
                        map.put("videoHeaderUrl", videoHeaderUrl);
                        map.put("videoAnimType", videoAnimType);
                        map.put("fromActivity", 0);
                        IntentUtils.openDynamicTemplate(mActivity, map);
                        break;
                    }
                    ToastUtil.getInstance().showToast4("请先选择音乐", Toast.LENGTH_SHORT);
                    return;

                case com.bokecc.dance.R.id.tv_re_record:
                    StatUtils.onEvent(getRecordActivity(), "EVENT_RECORD_RESTART");
                    EventLog.reportEvent2("e_shoot_restart");
                    // 重新拍摄，停止录制并丢弃生成的视频
                    isRerecord = true;
                    // onRecordButtonClick then finishes the session for xiuwu, and onFinish
                    // deletes the output because isRerecord is set; the UI resets one second
                    // later.
                    mTvReRecord.setVisibility(View.GONE);
                    onRecordButtonClick();

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetRecordingState();
                        }
                    }, 1000);
                    mRecordBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

}
