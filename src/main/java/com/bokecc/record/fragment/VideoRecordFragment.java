/*
 * Runs a segmented camera-recording screen with two modes, "xiuwu" and "tinyvideo". The modes
 * differ in music slot, duration limit, title-header support and whether a single stop ends the
 * session. A recorder engine renders into a GL surface, and a countdown controller decides when
 * each clip starts and stops. When music is set, an ijk player plays it and capture begins on its
 * audio-rendering-start event. Recorder callbacks arrive off the UI thread and are posted to the
 * main handler; they update flags shared with the click handlers: recording, recordStarted,
 * combining, maxDurationReached and noCameraPermission. Finishing concatenates the parts, merges
 * music in a background task, copies the result plus a JSON config into a hidden drafts folder,
 * then opens the editor. Music, filter, header and panel changes arrive as EventBus events; launch
 * arguments can trigger network lookups and a download service whose broadcast completes setup.
 */
package com.bokecc.record.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.utils.ActivityCheckUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.MediaUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.danceshow.widget.FocusImageView;
import com.bokecc.record.activity.VideoBeautyView;
import com.bokecc.record.activity.VideoFilterView;
import com.bokecc.record.activity.VideoRecordActivity;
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
import com.bokecc.tinyvideo.widget.record.RecordTimelineCornerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.AudioConfig;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.RecordConfig;
import com.ixdatia.datasdk.model.VideoConfig;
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
import com.ixdatia.recorder.filter.ModeFilter;
import com.ixdatia.recorder.filter.RecordColorFilter;
import com.ixdatia.recorder.filter.TitleBlendFilter;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.TDRecorderConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The host activity must be a VideoRecordActivity, because getRecordActivity casts to it for
 * progress dialogs, bottom tabs and finish. The arguments bundle must be set before onCreate reads
 * it. setRecordType can be called before or after the view exists; if the views are not bound yet,
 * refreshUIByType returns before touching any view or the recorder.
 */
public class VideoRecordFragment extends BaseFragment {
    /**
     * ButterKnife injects these views in onCreateView. They stay null until then, which is why
     * refreshUIByType checks mLlVideoHeader before doing anything else.
     */
    @BindView(com.bokecc.dance.R.id.layout_focus)
    FrameLayout layoutFocus;
    @BindView(com.bokecc.dance.R.id.circularProgressbar)
    CircularProgressBar mCircularProgressbar;
    @BindView(com.bokecc.dance.R.id.focusview)
    FocusImageView mFocusImageView;
    @BindView(com.ixdatia.fitness.R.id.preview)
    GLSurfaceView mGlSurfaceView;
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mIvBack;
    @BindView(com.bokecc.dance.R.id.iv_beauty)
    ImageView mIvBeauty;
    @BindView(com.bokecc.dance.R.id.iv_camera)
    ImageView mIvCamera;
    @BindView(com.bokecc.dance.R.id.iv_count)
    ImageView mIvCount;
    @BindView(com.bokecc.dance.R.id.iv_filter)
    ImageView mIvFilter;
    @BindView(com.bokecc.dance.R.id.iv_flash)
    ImageView mIvFlash;
    @BindView(com.ixdatia.fitness.R.id.iv_mirror)
    ImageView mIvMirror;
    @BindView(com.bokecc.dance.R.id.iv_music)
    ImageView mIvMusic;
    @BindView(com.ixdatia.fitness.R.id.iv_next)
    ImageView mIvNext;
    @BindView(com.bokecc.dance.R.id.iv_video_header)
    ImageView mIvVideoHeader;
    @BindView(com.bokecc.dance.R.id.ll_beauty)
    LinearLayout mLlBeauty;
    @BindView(com.bokecc.dance.R.id.ll_filter)
    LinearLayout mLlFilter;
    @BindView(com.bokecc.dance.R.id.ll_mirror)
    LinearLayout mLlMirror;
    @BindView(com.bokecc.dance.R.id.ll_music)
    LinearLayout mLlMusic;
    @BindView(com.bokecc.dance.R.id.ll_music_name)
    LinearLayout mLlMusicName;
    @BindView(com.ixdatia.fitness.R.id.ll_next)
    LinearLayout mLlNext;
    @BindView(com.ixdatia.fitness.R.id.ll_options)
    LinearLayout mLlOptions;
    @BindView(com.bokecc.dance.R.id.ll_record_rotate_guide)
    LinearLayout mLlRotateGuid;
    @BindView(com.bokecc.dance.R.id.ll_switch_camera)
    LinearLayout mLlSwitchCamera;
    @BindView(com.bokecc.dance.R.id.ll_switch_count)
    LinearLayout mLlSwitchCount;
    @BindView(com.bokecc.dance.R.id.ll_switch_flash)
    LinearLayout mLlSwitchFlash;
    @BindView(com.bokecc.dance.R.id.ll_video_header)
    LinearLayout mLlVideoHeader;
    @BindView(com.bokecc.dance.R.id.iv_record)
    ImageView mRecordBtn;
    @BindView(com.bokecc.dance.R.id.record_timeline)
    RecordTimelineCornerView mRecordTimelineView;
    @BindView(com.bokecc.dance.R.id.rl_bottom_op)
    RelativeLayout mRlBottomOp;
    @BindView(com.bokecc.dance.R.id.rl_camera_record)
    RelativeLayout mRlCameraRecord;
    @BindView(com.ixdatia.fitness.R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(com.ixdatia.fitness.R.id.TextView_countdownTips)
    TextView mTextViewCountdownTips;
    @BindView(com.ixdatia.fitness.R.id.tv_delete)
    TextView mTvDelete;
    @BindView(com.bokecc.dance.R.id.tv_music_name)
    TextView mTvMusicName;
    @BindView(com.ixdatia.fitness.R.id.tv_time)
    TextView mTvTime;

    String logTag = VideoRecordFragment.class.getSimpleName();
    private Activity activity;
    private OrientationEventListener orientationListener;
    /**
     * Starts at -1 until the first sensor reading. After that onDeviceOrientationChanged stores 0,
     * 90, 180 or 270, and it stops updating once recordStarted is true, so a session keeps the
     * orientation its first clip began with.
     */
    private int orientation = -1;
    /**
     * currentMp3 is the active selection. xiuwuMp3 and tinyVideoMp3 hold one selection per mode,
     * and refreshUIByType copies the one for currentType into currentMp3 when the mode changes.
     */
    private Mp3Model currentMp3;
    private String mp3Path;
    private Mp3Model xiuwuMp3;
    private Mp3Model tinyVideoMp3;
    /**
     * Set by setMusic only when a previous non-empty path is replaced by a different path. In
     * xiuwu mode it decides whether the header-reset dialog appears after a music change.
     */
    private boolean musicChanged = false;
    /**
     * Starts as an empty list, but updateVideoHeader can replace it with whatever list the event
     * carries. That is why later code null-checks it.
     */
    private ArrayList<String> videoHeaderPaths = new ArrayList<>();
    /**
     * True while a title blend filter sits on top of the recorder's filter stack. Every removal
     * path deletes index filterSize - 1 only when this is set, then clears it so the same layer is
     * never removed twice.
     */
    private boolean blendFilterAdded = false;
    /**
     * Holds "off" or "torch" and survives camera switches. onSwitchCamera sends "off" to the
     * engine for the front camera but leaves this field alone, so the back camera gets the torch
     * again when switched back.
     */
    private String flashMode = "off";
    private CameraType cameraType = CameraType.BACK;
    /**
     * Volatile because onMaxDuration runs on a recorder thread while the player completion and UI
     * code also read and write it. The first writer sets it to true, and later callers see true
     * and return, so the session is stopped once.
     */
    private volatile boolean maxDurationReached = false;
    /**
     * Starts true and becomes false on the first preview frame (or in onFailed). While true,
     * record, next, delete, countdown, flash and camera switching show a permission toast instead
     * of acting.
     */
    private boolean noCameraPermission = true;
    /**
     * recording means a clip is being captured right now. recordStarted, by contrast, means the
     * session already has at least one part; it is set by startRecording and cleared when all
     * parts are deleted or concatenation finishes.
     */
    private boolean recording = false;
    private boolean mirrorEnabled = true;
    private String initMp3Id;
    private String initMp3Path;
    private String initFilterId;
    private String initActiveId;
    private String initActiveName;
    private String startActivityName;
    private String extras;
    private StartEffectReceiver effectReceiver;
    private FilterModel currentFilter;
    private ActiveModel activeModel;
    private VideoFilterView filterView;
    private VideoBeautyView beautyView;
    private VideoBeautyView landscapeBeautyView;
    private String authorName;
    private String videoHeaderPath;
    private String videoHeaderUrl;
    private String videoAnimType;
    protected boolean countdownEnabled = false;
    private boolean cancelledByPause = false;
    private boolean recordStarted = false;
    /**
     * Set while the countdown runs and cleared when capture starts or the countdown is cancelled.
     * While set, music selection and the next button are ignored.
     */
    private boolean recordBlocked = false;
    /**
     * Limits are in milliseconds (300000 ms = 5 minutes). maxDuration starts with the tinyvideo
     * limit. refreshUIByType replaces it with the music length when the music file can be probed.
     */
    private int maxDurationXiuwu = 300000;//修舞5分钟
    private int maxDurationTinyVideo = 300000;//小视频5分钟
    private int minDuration = 2000;
    public int maxDuration = maxDurationTinyVideo;
    /**
     * Sum of the finished parts plus the current clip plus 200 ms, as computed in onProgress. It
     * is compared with minDuration (2000 ms) by the next button and by the xiuwu stop check.
     */
    private long recordedDuration = 0;
    /**
     * 0 means the back camera and 1 the front camera. The value is read from and written back to
     * prefs so the next session opens the same camera.
     */
    protected int cameraPosition = 0;
    private TDIRecorder mRecorder;
    private RecordCountdownView countdownController;
    /**
     * Set by finishRecording and cleared by onFinish or a new startRecording. While set, the
     * countdown is cancelled, clip starts are refused, and a second finishRecording call returns
     * at once.
     */
    private boolean combining = false;
    protected boolean noMusic = true;
    protected MediaPlayer mediaPlayer;
    /**
     * Set in MergeAudioTask.onPreExecute and cleared in onPostExecute, so handleVideoTakeFinish
     * cannot start a second merge while one is running.
     */
    private boolean mergingAudio = false;
    private float touchStartY = 0;
    private boolean zooming = false;
    /**
     * Filled by info code 10006 and consumed (then reset to 0) by the next audio-rendering-start
     * event, which passes it to startRecording.
     */
    private long audioPlayDelay = 0;
    private String pendingToast = null;
    /**
     * pageLogger times screen entry (page, init, preview), captureLogger describes one recorded
     * file, and concatLogger times part concatenation. Each is reset after its log is sent.
     */
    private AppLogData pageLogger = new AppLogData();
    private AppLogData captureLogger = new AppLogData();
    private AppLogData concatLogger = new AppLogData();
    private BeautyValueModel beautyModel;
    /**
     * Only the first onPause delays pauseView by 300 ms; every later pause runs it at once.
     */
    private boolean firstPause = true;
    private IjkMediaPlayer ijkPlayer;
    private IMediaPlayer.OnInfoListener externalInfoListener;
    /**
     * Set to 0 and 1 in the constructor, the same values recordFps takes as its mode argument.
     */
    final int fpsModePreview;
    final int fpsModeRecording;
    /**
     * playMusicAndRecord turns off the player's own start-on-prepared option, so this listener is
     * what starts playback once preparation completes.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Log.i(logTag, "ijkplayer prepare");
            ijkPlayer.start();
        }
    };

    /**
     * Called when the music track ends. The music length is treated as the session limit: the flag
     * makes this run at most once, stopRecordAndMusic then finishes because the flag is set, and
     * the timeline is filled to maxDuration.
     */
    protected void playMp3Complete() {
        AppLogger.info(logTag, "playMp3Complete:  " + maxDurationReached);
        if (maxDurationReached) return;
        maxDurationReached = true;
        stopRecordAndMusic();
        mRecordTimelineView.setDuration(maxDuration);
    }

    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            playMp3Complete();
        }
    };
    /**
     * Forwards every info event to externalInfoListener first. Most cases only log;
     * audio-rendering-start and code 10006 change state. Returning true marks each event as
     * handled.
     */
    private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (externalInfoListener != null) {
                externalInfoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    AppLogger.debug(logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    AppLogger.debug(logTag, "MEDIA_INFO_BUFFERING_START:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    AppLogger.debug(logTag, "MEDIA_INFO_BUFFERING_END:" + what);
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    AppLogger.debug(logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    AppLogger.debug(logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    AppLogger.debug(logTag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    AppLogger.debug(logTag, "MEDIA_INFO_AUDIO_RENDERING_START, mAudioPlayDelay: " + audioPlayDelay);
                    // With music, startRecording(false) only prepared the recorder, and capture
                    // actually begins here when audio output starts, so the first video frame
                    // lines up with the music. The stored delay is passed along and then cleared.
                    mRecorder.startRecording(audioPlayDelay);
                    audioPlayDelay = 0;
                    break;
                case 10006:
                    // Half of extra is kept as the delay. For example, extra = 300 gives
                    // audioPlayDelay = 150.
                    audioPlayDelay = extra / 2;
                    AppLogger.debug(logTag, "MEDIA_INFO_AUDIO_PLAY_DELAY:" + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    AppLogger.debug(logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    AppLogger.debug(logTag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    AppLogger.debug(logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    AppLogger.debug(logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
            }
            return true;
        }
    };
    /**
     * Callbacks from RecordCountdownView. onCountdownStart fires when a countdown begins,
     * onRecordStart when capture should begin, and onRecordStop on a user stop. Returning false
     * from the two record methods tells the controller to refuse the transition.
     */
    RecordCountdownView.CountdownCallback recordListener = new RecordCountdownView.CountdownCallback() {
        @Override
        public void onCountdownStart() {
            if (noCameraPermission) {
                ToastUtil.getInstance().showLongToast("请开启摄像头权限");
                return;
            }
            // A countdown that starts while parts are being concatenated is cancelled at once.
            if (combining) {
                countdownController.cancelCountdown(true);
                return;
            }
            // During the countdown the option bar, delete button and camera-record area are
            // hidden, and recordBlocked keeps music selection and next inert.
            recordBlocked = true;
            setOptionsVisibility(View.GONE);
            setDeleteVisibility(View.GONE);
            mRlCameraRecord.setVisibility(View.GONE);
        }

        @Override
        public boolean onRecordStart() {
            if (noCameraPermission) {
                ToastUtil.getInstance().showLongToast("请开启摄像头权限");
                return false;
            }
            if (!checkStorage()) {
                return false;
            }

            if (combining) {
                return false;
            }

            // If music is set but its file has disappeared, the music and any header are cleared
            // through clearMusic, and the clip is refused.
            if (!noMusic && !TextUtils.isEmpty(mp3Path) && !FileUtils2.isFileExistsSafely(mp3Path)) {
                ToastUtil.getInstance().showLongToast("音乐文件丢失，请重新设置");
                clearMusic();
                return false;
            }
            recordBlocked = false;
            // stopRecordAndMusic disables the record button. It is re-enabled and focused 800 ms
            // after a start, and likewise after a non-final stop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordBtn.setEnabled(true);
                    mRecordBtn.requestFocus();
                }
            }, 800);
            mRecordBtn.setActivated(true);
            showRecordControls();
            mRlCameraRecord.setVisibility(View.VISIBLE);
            recording = true;
            maxDurationReached = false;
            // The first clip of a session may add the title header filter. It then either records
            // at once (no music) or starts a fresh player and waits for its audio event. Later
            // clips resume the existing players and call startRecording again.
            if (!recordStarted) {
                startPicTitle();
                if (noMusic) {
                    startRecording(true);
                } else {
                    playMusicAndRecord(mp3Path);
                }
            } else {
                if (!noMusic && mediaPlayer != null) {
                    mediaPlayer.start();
                }
                if (!noMusic) {
                    startRecording(false);
                } else {
                    startRecording(true);
                }
                if (!noMusic && ijkPlayer != null) {
                    ijkPlayer.start();
                }
            }
            mTvTime.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public boolean onRecordStop() {
            // In xiuwu mode a stop always finishes the whole session (see stopRecordAndMusic), so
            // a stop before 2000 ms is refused to avoid producing a too-short video.
            if ("xiuwu".equals(currentType) && recordedDuration < minDuration) {
                ToastUtil.getInstance().showToast4("时间太短再拍一会吧~", Toast.LENGTH_SHORT);
                return false;
            }
            stopRecordAndMusic();
            return true;
        }
    };

    String currentType;

    boolean clickBusy = false;
    /**
     * One listener serves every control. clickBusy drops any click within 1.5 s of the last
     * accepted one on any view. Early returns still leave the flag set until the timer clears it.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (clickBusy) {
                return;
            }
            clickBusy = true;
            v.postDelayed(() -> resetClickBusy(), 1500);
            switch (v.getId()) {
                case com.ixdatia.fitness.R.id.iv_back:
                    handleBack();
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_beauty:
                    showBeautyPanel();
                    break;
                case com.bokecc.dance.R.id.ll_filter:
                    setPanelVisibility(View.GONE);
                    showFilterPanel();
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_mirror:
                    mirrorEnabled = !mirrorEnabled;
                    setMirror(mirrorEnabled);
                    if (mirrorEnabled) {
                        ToastUtil.getInstance().showToast4("镜像开", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.getInstance().showToast4("镜像关", Toast.LENGTH_SHORT);
                    }
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_music:
                case com.bokecc.dance.R.id.ll_music_name:
                    // Music is locked once a clip exists or a countdown is running, because parts
                    // are recorded against the current track position.
                    if (recordStarted || recordBlocked) {
                        afterClick();
                        return;
                    }
                    if (currentType.equals("xiuwu")) {
                        IntentUtils.openCameraSearchSong(activity, activity.getResources().getString(com.bokecc.dance.R.string.home), activeModel != null ? activeModel.getId() : null);
                    } else if (currentType.equals("tinyvideo")) {
                        IntentUtils.openTinySong(activity, "", "0");
                    }
                    afterClick();
                    break;
                case com.ixdatia.fitness.R.id.ll_next:
                    if (noCameraPermission) {
                        ToastUtil.getInstance().showLongToast("请开启摄像头权限");
                        afterClick();
                        return;
                    }
                    // Next needs at least minDuration (2000 ms) of recorded content in total. For
                    // example, parts of 800 ms and 900 ms give recordedDuration near 1900 after
                    // the 200 ms allowance and are refused.
                    if (recordedDuration < minDuration) {
                        ToastUtil.getInstance().showToast4("时间太短再拍一会吧~", Toast.LENGTH_SHORT);
                        afterClick();
                        return;
                    }
                    if (recordBlocked) return;
                    finishRecording();
                    afterClick();
                    // Next stays disabled until goToVideoEdit re-enables it 3 s after opening the
                    // editor.
                    mLlNext.setEnabled(false);
                    break;
                case com.bokecc.dance.R.id.ll_switch_camera:
                    switchCamera();
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_switch_count:
                    if (noCameraPermission) {
                        ToastUtil.getInstance().showLongToast("请开启摄像头权限");
                        afterClick();
                        return;
                    }
                    // The countdown toggle updates the field, the icon and the controller
                    // together, then stores the choice in prefs. initViews reads that choice back
                    // on the next launch.
                    if (countdownEnabled) {
                        countdownEnabled = false;
                        mIvCount.setActivated(false);
                        countdownController.setCountdownEnabled(false);
                        ToastUtil.getInstance().showToast4("倒计时关", Toast.LENGTH_SHORT);
                    } else {
                        countdownEnabled = true;
                        mIvCount.setActivated(true);
                        countdownController.setCountdownEnabled(true);
                        ToastUtil.getInstance().showToast4("倒计时开", Toast.LENGTH_SHORT);
                    }
                    AppPrefs.setLastTinyCountTime(activity, countdownEnabled);
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_switch_flash:
                    toggleFlash();
                    afterClick();
                    break;
                case com.bokecc.dance.R.id.ll_video_header:
                    // Headers are refused for tinyvideo, for portrait orientation (anything but 90
                    // or 270) and when no music with a name is set, checked in that order.
                    if (currentType.equals("tinyvideo")) {
                        ToastUtil.getInstance().showToast4("小视频不可添加片头", Toast.LENGTH_SHORT);
                        afterClick();
                        return;
                    }
                    if (orientation != 90 && orientation != 270) {
                        ToastUtil.getInstance().showLongToast("片头暂时仅支持横屏拍摄哦~");
                        afterClick();
                        return;
                    }
                    if (currentMp3 == null || TextUtils.isEmpty(currentMp3.getName())) {
                        ToastUtil.getInstance().showToast4("请先选择音乐", Toast.LENGTH_SHORT);
                        afterClick();
                        return;
                    }
                    // Header state and the current music's name and team go to the template
                    // screen. fromActivity is passed as 0.
                    Map<String, Object> params = new HashMap<>();
                    params.put("mp3name", currentMp3 == null ? "" : currentMp3.getName());
                    params.put("team", currentMp3 != null ? currentMp3.getTeam() : "");
                    params.put("authorname", authorName);
                    params.put("paths", videoHeaderPaths);
                    params.put("videoHeaderPath", videoHeaderPath);
                    params.put("videoHeaderUrl", videoHeaderUrl);
                    params.put("videoAnimType", videoAnimType);
                    params.put("fromActivity", 0);
                    IntentUtils.openDynamicTemplate(activity, params);
                    afterClick();
                    break;
                case com.ixdatia.fitness.R.id.tv_delete:
                    if (noCameraPermission) {
                        ToastUtil.getInstance().showLongToast("请开启摄像头权限");
                        afterClick();
                        return;
                    }
                    showDeleteDialog();
                    afterClick();
                    break;
                default:
                    break;
            }
        }

        private void resetClickBusy() {
            clickBusy = false;
        }
    };
    private Handler mainHandler = new Handler();

    public static VideoRecordFragment newInstance() {
        return new VideoRecordFragment();
    }

    /**
     * Stores the mode and refreshes mode-dependent UI. If the views are not bound yet, the refresh
     * returns early and onCreateView applies the mode instead.
     */
    public void setRecordType(String type) {
        this.currentType = type;
        refreshUIByType();
    }

    /**
     * Switches the active music slot and duration limit to the current mode. When the music file
     * exists, the limit becomes the track length. The method ends by pushing maxDuration to the
     * recorder and the timeline, so mRecorder must already exist once the views are bound.
     */
    private void refreshUIByType() {
        AppLogger.debug(logTag, "refrashUIByType: --- " + (mLlVideoHeader == null));

        if (mLlVideoHeader == null)
            return;

        if ("xiuwu".equals(currentType)) {
            // xiuwu icons are always rotated as landscape (90), while tinyvideo icons follow the
            // sensor orientation.
            rotateIcons(90);
            mLlVideoHeader.setVisibility(View.VISIBLE);
            setVideoHeaderVisible();
            currentMp3 = xiuwuMp3;
            maxDuration = maxDurationXiuwu;
        } else if ("tinyvideo".equals(currentType)) {
            rotateIcons(orientation);
            mLlVideoHeader.setVisibility(View.GONE);
            currentMp3 = tinyVideoMp3;
            maxDuration = maxDurationTinyVideo;
        }

        if (currentMp3 == null || TextUtils.isEmpty(currentMp3.getName())) {
            mTvMusicName.setText("选择音乐");
            mp3Path = "";
            noMusic = true;
        } else {
            mTvMusicName.setText(currentMp3.getName());
            mp3Path = currentMp3.getPath();
            noMusic = false;
            //获取音频时长
            if (FileUtils2.isFileExistsSafely(mp3Path)) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(mp3Path);
                    // The duration comes from MediaMetadataRetriever in milliseconds. If the key
                    // is missing, parseInt throws and the catch falls back to TDMediaInfo, whose
                    // aDuration is in seconds; for example, 183.5 s becomes 183500 ms.
                    maxDuration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                } catch (Exception e) {
                    e.printStackTrace();
                    TDMediaInfo mediainfo1 = new TDMediaInfo(mp3Path);
                    boolean succ = mediainfo1.prepare();
                    if (succ) {
                        maxDuration = (int) (mediainfo1.aDuration * 1000);
                    }
                }
                // This second probe only feeds the log line comparing the two duration sources; it
                // does not change maxDuration.
                TDMediaInfo mediainfo2 = new TDMediaInfo(mp3Path);
                mediainfo2.prepare();
                int time2 = (int) (mediainfo2.aDuration * 1000);
                AppLogger.debug(logTag, "refrashUIByType: mediainfo.aDuration = " + time2
                         + "  mmr.duration = " + maxDuration + "   diff = " + (maxDuration - time2) + "  " + mp3Path);
            }
        }
        // Mirroring is stored per mode. setMirror writes it back and only reaches the recorder
        // when one exists.
        mirrorEnabled = AppPrefs.isRecordMirror(activity, currentType);
        setMirror(mirrorEnabled);
        mIvMusic.setActivated(!noMusic);
        resetRecordTimeDuration();
    }

    public VideoRecordFragment() {
        fpsModePreview = 0;
        fpsModeRecording = 1;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Reads the launch arguments, so getArguments() must not be null. page_duration runs from here
     * until the first pre-draw of the decor view. That listener removes itself and returns false,
     * which cancels that one frame's draw.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMp3Id = getArguments().getString("mp3id");
        initMp3Path = getArguments().getString("mp3path");
        initFilterId = getArguments().getString("filterid");
        initActiveId = getArguments().getString("activeid");
        initActiveName = getArguments().getString("activeName");
        startActivityName = getArguments().getString("startActivityName");
        extras = getArguments().getString("extras");
        pageLogger.startDuration2("page_duration");
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                    pageLogger.endDuration("page_duration");
                }
                return false;
            }
        });
        // The saved recorder config is loaded only for the "new" experiment branch;
        // buildRecorderConfig checks the same flag again.
        if ("new".equals(ABParamManager.getRecordConfig())) {
            recordConfig = AppPrefs.getRecordConfig(getRecordActivity());
        }
    }

    /**
     * Order matters. Binding must precede every view access, resizePreview must run before the
     * recorder attaches to the GL surface, and initRecorder must run before anything that calls
     * mRecorder, such as resetRecordTimeDuration or setDeleteVisibility. The filter and beauty
     * panels are built last, after a delay.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_video_record, container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        initOrientationListener();
        ScreenUtils.hideSystemUi(activity);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initDirectories();
        resizePreview();
        initFirstConfig();
        initRecorder();
        initPanelsDelayed();
        return view;
    }

    /**
     * The panels are built 500 ms after view creation. Until then filterView, beautyView and
     * landscapeBeautyView are null, which is why the touch handlers, handleBack and
     * showBeautyPanel null-check them.
     */
    private void initPanelsDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFilterView();
                initBeautyView();
                initLandscapeBeautyView();
            }
        }, 500);
    }

    /**
     * The record button's tag starts at -1 and onPreviewFrame sets it to 0 once frames arrive.
     * RecordButtonController connects the button to the countdown controller, which calls back
     * into recordListener. currentType may still be null here, in which case neither header branch
     * runs.
     */
    private void initViews(View view) {
        mRecordBtn.setTag(-1);
        countdownEnabled = AppPrefs.isLastTinyCountTime(activity);//倒计时
        countdownController = new RecordCountdownView(mTextViewCountdownTips, activity, recordListener);
        new RecordButtonController(getHostActivity(), mRecordBtn, countdownController);
        countdownController.setCountdownEnabled(countdownEnabled);
        mIvCount.setActivated(countdownEnabled);
        mRecordTimelineView.setColors(com.bokecc.dance.R.color.c_f00f00_b3, com.bokecc.dance.R.color.c_f00f00_b3,
                com.bokecc.dance.R.color.c_ffffff, com.bokecc.dance.R.color.c_000000_4d);
        mIvFlash.setActivated(flashMode == "torch");
        if ("xiuwu".equals(currentType)) {
            setVideoHeaderVisible();
        } else if ("tinyvideo".equals(currentType)) {
            mLlVideoHeader.setVisibility(View.GONE);
        }
        mirrorEnabled = AppPrefs.isRecordMirror(activity, currentType);
        mIvMirror.setActivated(mirrorEnabled);
        mTvMusicName.setSelected(true);
        mIvBack.setOnClickListener(clickListener);
        mLlSwitchCamera.setOnClickListener(clickListener);
        mLlSwitchFlash.setOnClickListener(clickListener);
        mLlSwitchCount.setOnClickListener(clickListener);
        mLlBeauty.setOnClickListener(clickListener);
        mLlFilter.setOnClickListener(clickListener);
        mRlCameraRecord.setOnClickListener(clickListener);
        mLlMusicName.setOnClickListener(clickListener);
        mLlMusic.setOnClickListener(clickListener);
        mLlNext.setOnClickListener(clickListener);
        mLlVideoHeader.setOnClickListener(clickListener);
        mTvDelete.setOnClickListener(clickListener);
        mLlMirror.setOnClickListener(clickListener);
    }

    int screenWidth;
    int screenHeight;
    int recordHeight;
    int recordWidth;

    /**
     * If the screen is taller than 16:9, the preview height is the screen height minus a 45 dp
     * title bar (and minus the navigation bar when one exists), and the width is height × 9 / 16.
     * Example: a 1080×2400 screen, density 3, 126 px navigation bar gives 2400 - 135 - 126 = 2139
     * high and 1203 wide. Otherwise the preview fills the screen. The focus overlay gets the same
     * size.
     */
    private void resizePreview() {
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        int titleBarH = CommonUtils.dpToPx(activity, 45);
        // 判断是否有虚拟按键
        // 调整预览尺寸
        boolean b = ScreenUtils.hasNavigationBar(getHostActivity());
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getHostActivity());
        if ((screenHeight * 1f) / screenWidth > (16f / 9f)) {
            recordHeight = screenHeight - titleBarH;
            if (b) recordHeight = recordHeight - navigationBarHeight;
            recordWidth = (int) (recordHeight * (9f / 16));
        } else {
            recordHeight = screenHeight;
            recordWidth = screenWidth;
        }

        ViewGroup.LayoutParams lp_gsv = mGlSurfaceView.getLayoutParams();
        FrameLayout.LayoutParams lp_gsv_ = (FrameLayout.LayoutParams) lp_gsv;
        lp_gsv_.height = recordHeight;
        lp_gsv_.width = recordWidth;
        lp_gsv_.gravity = Gravity.CENTER_HORIZONTAL;
        mGlSurfaceView.setLayoutParams(lp_gsv_);

        ViewGroup.LayoutParams lp_focus = layoutFocus.getLayoutParams();
        RelativeLayout.LayoutParams lp_focus_ = (RelativeLayout.LayoutParams) lp_focus;
        lp_focus_.height = recordHeight;
        lp_focus_.width = recordWidth;
        lp_focus_.addRule(RelativeLayout.CENTER_HORIZONTAL);

        AppLogger.debug(logTag, "reSizePreview: --- ScreenWH(" + screenWidth + "," + screenHeight + ")   mRecordWH: (" + recordWidth + "," + recordHeight + ")");
    }

    /**
     * Empties the temporary video and final directories on the RxJava io scheduler. The
     * subscription is disposed on destroy, and its completion callback does nothing.
     */
    protected void initDirectories() {
        VideoRecordFragment fragment = this;
        io.reactivex.Completable.fromAction(() -> {
            fragment.clearTempDirs();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe(() -> emptyTask());
    }

    /**
     * Errors from either delete are swallowed, so a failed cleanup never blocks the screen. The
     * thread name is logged to confirm the work ran off the main thread.
     */
    private void clearTempDirs() throws Exception {
        try {
            FileUtils2.deleteDirectoryContents(FileUtils2.getTinyVideoVideoDir());
            FileUtils2.deleteDirectoryContents(FileUtils2.getTinyVideoFinalDir());
        } catch (Exception e) {
        }
        AppLogger.debug(logTag, "threadName:" + Thread.currentThread().getName());
    }

    /**
     * Builds the recorder for the saved camera. Any previous recorder and the shared engine
     * instance are destroyed first. The method installs the touch handler, the recorder callbacks
     * and the fps listener, then calls init, which leads to onInit and later onDrawReady. Beauty
     * settings are applied right after init.
     */
    private void initRecorder() {
        cameraPosition = AppPrefs.getLastTinyCamera(activity);
        if (cameraPosition == 0) {
            cameraType = CameraType.BACK;
        } else {
            cameraType = CameraType.FRONT;
        }

        //初始化时长
        if ("xiuwu".equals(currentType)) {
            maxDuration = maxDurationXiuwu;
        } else if ("tinyvideo".equals(currentType)) {
            maxDuration = maxDurationTinyVideo;
        }

        setOptionsVisibility(View.VISIBLE);
        if (mRecorder != null) {
            mRecorder.destroy();
            TDRecorderCreator.destroyRecorderInstance();
        }

        // A pinch sets the zoom level. A tap first closes whichever panel is open, and focuses the
        // camera at the tap point only when no panel is showing.
        OnTDRecorderTouchListenter t = new OnTDRecorderTouchListenter();
        t.setEventListener(new OnTDRecorderTouchListenter.TDTouchEventListener() {
            @Override
            public void zoom(float level) {
                AppLogger.debug(logTag, "zh_debug,touch scale=" + level);
                if (mRecorder != null) {
                    zooming = true;
                    mRecorder.setZoom(level);
                }
            }

            @Override
            public void focus(float x, float y) {
                //判断是否有弹窗显示,有，点击屏幕作用
                if (filterView != null && filterView.isShowing()) {
                    filterView.hide();
                } else if (beautyView != null && beautyView.isShowing()) {
                    beautyView.hide();
                } else if (landscapeBeautyView != null && landscapeBeautyView.isShowing()) {
                    landscapeBeautyView.hide();
                } else {
                    if (mRecorder != null) {
                        mRecorder.setFocus(x, y);
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    // On finger up, an open panel is closed instead; when none is open the zooming
                    // flag is cleared.
                    case MotionEvent.ACTION_UP:
                        if (filterView != null && filterView.isShowing()) {
                            filterView.hide();
                        } else if (beautyView != null && beautyView.isShowing()) {
                            beautyView.hide();
                        } else if (landscapeBeautyView != null && landscapeBeautyView.isShowing()) {
                            landscapeBeautyView.hide();
                        } else {
                            zooming = false;
                        }
                        break;
                }
                return false;
            }
        });
        mGlSurfaceView.setOnTouchListener(t);

        // The output file is video.mp4 in the temporary video directory, and parts are kept in the
        // same directory. The mirror setting and maxDuration are applied here and updated again
        // later through resetRecordTimeDuration and setMirror.
        mRecorder = TDRecorderCreator.getRecorderInstance(activity, cameraPosition)
                .setGlSurfaceView(mGlSurfaceView)
                .setRenderer(renderer)
                .setCustomTempDir(FileUtils2.getTinyVideoVideoDir())
                .setRecorderConfig(buildRecorderConfig(recordConfig))
                .enableZoom(true)
                .setOutputUrl(FileUtils2.getTinyVideoVideoDir() + "video.mp4")
                .setFocusCallback(focusCallback)
                .setMaxDuration(maxDuration)
                .setIsFlipFrontOutVideo(mirrorEnabled)
                .setAutoExposureAndWhiteBalanceLock(false)
                .setFocusMode("continuous-video")
                .setRecorderListener(new RecorderListener() {
                    @Override
                    public void onInit(TDIRecorder recorder) {
                        AppLogger.debug(logTag, "onInit: -----");
                        pageLogger.endDuration("init_duration");
                        pageLogger.startDuration2("preview_duration");
                    }

                    // Called off the UI thread during capture. It stops reporting once the limit
                    // is reached. Example: finished parts of 4000 ms and a current clip of 1500 ms
                    // give recordedDuration 5700 and a label for 5 seconds. The timeline gets only
                    // the current clip length, since finished clips are already drawn.
                    @Override
                    public void onProgress(TDIRecorder recorder, final long recordingDuration) {
                        if (maxDurationReached) return;
                        recordedDuration = mRecorder.getVideoPartsManager().getDuration() + recordingDuration + 200;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String recordDuration = DateUtils2.formatDuration((recordingDuration + mRecorder.getVideoPartsManager().getDuration() + 200) / 1000);
                                if (recording) {
                                    mTvTime.setText(recordDuration);
                                    mRecordTimelineView.setDuration((int) recordingDuration);
                                }
                            }
                        });
                    }

                    // A clip has ended. The UI work is posted to the main thread, where the
                    // timeline closes the clip and a capture log is sent for the file.
                    @Override
                    public void onComplete(TDIRecorder recorder, final long duration, final String videoPath) {
                        recording = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleRecordCallback(true, duration);
                                sendLogCaptureVideoAsync(videoPath);
                                // When pauseView cancelled a xiuwu clip, the whole session is
                                // discarded: every part is removed, the header filter is taken
                                // off, the music rewinds to 0, and the screen returns to its
                                // pre-record state.
                                if (cancelledByPause && "xiuwu".equals(currentType)) {
                                    mRecorder.getVideoPartsManager().deleteAllPart();
                                    mRecordTimelineView.clear();
                                    int filterSize = mRecorder.getFilterSize();
                                    if (filterSize > 0 && blendFilterAdded) {
                                        mRecorder.setIsLockBottomLayer(false);
                                        mRecorder.delFilter(filterSize - 1);
                                        blendFilterAdded = false;
                                    }
                                    if (!noMusic && mediaPlayer != null) {
                                        mediaPlayer.seekTo(0);
                                    }
                                    if (!noMusic && ijkPlayer != null) {
                                        ijkPlayer.seekTo(0);
                                    }
                                    mTvTime.setText("00:00");
                                    setDeleteVisibility(View.VISIBLE);
                                    if (mRecorder.getVideoPartsManager().getPartCount() < 1) {
                                        mTvTime.setVisibility(View.GONE);
                                        recordStarted = false;
                                        setOptionsVisibility(View.VISIBLE);
                                    }
                                    handleRecordCallback(false, 0);
                                    cancelledByPause = false;
                                }
                            }
                        });
                    }

                    // Concatenation of all parts is done. On the main thread the total part
                    // duration is read before state is reset and the players are released. The
                    // result then goes straight to drafts without music, or through the music
                    // merge with it.
                    @Override
                    public void onFinish(TDIRecorder recorder, final String outputPath) {
                        AppLogger.debug(logTag, "onFinish: ------------------ outputPath = " + outputPath + "   exists ? " + new File(outputPath).exists());
                        combining = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final int duration = (int) mRecorder.getVideoPartsManager().getDuration();
                                AppLogger.info(logTag, "onFinish duration = " + duration);
                                recordStarted = false;
                                recordedDuration = 0;
                                releasePlayers();
                                if (noMusic) {
                                    saveVideo(outputPath);
                                } else {
                                    handleVideoTakeFinish(mp3Path, outputPath, duration);
                                }
                            }
                        });
                    }

                    // Runs on a recorder thread. The volatile flag makes only the first of this
                    // and playMp3Complete act. Stop and finish are posted to the main thread in
                    // that order, so the current clip is closed before concatenation starts.
                    @Override
                    public void onMaxDuration(TDIRecorder recorder) {
                        AppLogger.info(logTag, " onMaxDuration---" + maxDurationReached);
                        if (maxDurationReached) return;
                        maxDurationReached = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording();
                                finishRecording();
                            }
                        });
                    }

                    // The error code is logged as the enter-capture result. Code 2001 shows a
                    // toast and closes the activity; any other code releases the players and
                    // resets the button and timeline as an invalid clip.
                    @Override
                    public void onFailed(TDIRecorder recorder, int errorCode, String message) {
                        noCameraPermission = false;
                        AppLogger.error(logTag, "onFailed: ----- errorCode = " + errorCode + "  " + message);
                        pageLogger.put("code", errorCode);
                        sendLogEnterCapture();
                        if (errorCode == 2001) {
                            Toast.makeText(activity, "相机被占用！", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            releasePlayers();
                            handleRecordCallback(false, 0);
                        }
                    }

                    // The first frame has been drawn. The preview timing ends, the enter-capture
                    // log is sent with code 0, and the fps counters restart so the preview average
                    // counts only frames from here on.
                    @Override
                    public void onDrawReady(TDIRecorder recorder) {
                        AppLogger.debug(logTag, "onDrawReady: ----");
                        pageLogger.endDuration("preview_duration");
                        pageLogger.put("code", 0);
                        sendLogEnterCapture();
                        fpsFrameCount = 0;
                        fpsSum = 0;
                    }

                    // Any delivered frame shows the camera is usable, which unlocks the actions
                    // guarded by noCameraPermission.
                    @Override
                    public void onPreviewFrame(TDIRecorder recorder, byte[] bytes, Camera camera) {
                        noCameraPermission = false;
                        mRecordBtn.setTag(0);
                    }

                    @Override
                    public void onPictureBack(TDIRecorder recorder, Bitmap bitmap) {
                    }

                    @Override
                    public void onPictureDataBack(TDIRecorder recorder, byte[] bytes) {
                    }

                    @Override
                    public void onDestroy(TDIRecorder recorder) {
                    }

                    @Override
                    public void onStartRecorded(TDIRecorder recorder) {

                    }

                    @Override
                    public void onVideoConcatStart() {
                        AppLogger.debug(logTag, "onVideoConcatStart: --getPartCount: " + mRecorder.getVideoPartsManager().getPartCount() + "   " + System.currentTimeMillis());
                        concatLogger.startDefaultDuration();
                        concatLogger.put("clip_count", mRecorder.getVideoPartsManager().getPartCount());
                    }

                    @Override
                    public void onVideoConcatEnd(int ret) {
                        AppLogger.debug(logTag, "onVideoConcatEnd: --ret = " + ret + "     " + System.currentTimeMillis());
                        concatLogger.endDefaultDuration();
                        concatLogger.put("code", ret);
                        sendLogVideoConcat();
                    }

                    @Override
                    public void onVideoEncoderPrepared() {

                    }

                    // The engine gets the saved flash mode only for the back camera and "off" for
                    // the front. The UI part is posted to the main thread: flash is shown for the
                    // back camera, mirror for the front (only before the first clip), and the
                    // choice is saved to prefs.
                    @Override
                    public void onSwitchCamera(int type) {
                        if (type == CameraType.BACK.getType()) {
                            // 后置摄像头
                            mRecorder.setFlashMode(flashMode);
                        } else if (type == CameraType.FRONT.getType()) {
                            mRecorder.setFlashMode("off");
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type == CameraType.BACK.getType()) {
                                    cameraType = CameraType.BACK;
                                    cameraPosition = 0;
                                    mLlSwitchFlash.setVisibility(View.VISIBLE);
                                    mLlMirror.setVisibility(View.GONE);
                                } else if (type == CameraType.FRONT.getType()) {
                                    cameraType = CameraType.FRONT;
                                    cameraPosition = 1;
                                    mLlSwitchFlash.setVisibility(View.GONE);
                                    if (!recordStarted) {
                                        mLlMirror.setVisibility(View.VISIBLE);
                                    }
                                }
                                AppPrefs.setLastTinyCamera(activity, cameraPosition);
                            }
                        });
                    }
                })
                .setPerformanceListener(new TDPerformanceListener() {
                    // Each per-frame fps sample is summed. recordFps turns the sum into an average
                    // and resets it at the start and end of every clip.
                    @Override
                    public void onFps(float fps) {
                        fpsFrameCount++;
                        fpsSum += fps;
                    }

                    @Override
                    public void onAverageFps(float averageFps) {

                    }

                    @Override
                    public void onFrameCost(long frameCost) {

                    }
                });

        // init_duration starts just before init and ends in onInit, or in sendLogEnterCapture if
        // that runs first.
        pageLogger.startDuration2("init_duration");
        mRecorder.init();
        resetRecordTimeDuration();
        initBeauty(mRecorder);
    }

    /**
     * Adds a title overlay only for xiuwu, in landscape (90 or 270), with a header path set. The
     * overlay goes on top of the filter stack and the bottom layer is locked. When the overlay
     * finishes playing, it is removed on the UI thread if it is still marked as added.
     */
    private void startPicTitle() {
        blendFilterAdded = false;
        if (!TextUtils.isEmpty(videoHeaderPath) && ("xiuwu".equals(currentType)) && (orientation == 90 || orientation == 270)) {
            blendFilterAdded = true;
            TitleBlendFilter blendFilter = new TitleBlendFilter(1);
            blendFilter.setPath(videoHeaderPath);
            blendFilter.setOrientation(orientation);
            blendFilter.setListener(new TitleBlendFilter.Listener() {
                @Override
                public void onComplete(TitleBlendFilter f) {
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int filterSize = mRecorder.getFilterSize();
                                AppLogger.debug(logTag, "startPicTitle: onComplete()    filterSize - " + filterSize);
                                if ((filterSize > 0) && blendFilterAdded) {
                                    // 删除滤镜前，先打开锁定设置
                                    mRecorder.setIsLockBottomLayer(false);
                                    mRecorder.delFilter(filterSize - 1);
                                    blendFilterAdded = false;
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed(TitleBlendFilter filter, String error) {
                    AppLogger.debug(logTag, "startPicTitle: onFailed(),info=" + error);
                }
            });
            mRecorder.addFilter(blendFilter);
            mRecorder.setIsLockBottomLayer(true);
        }
    }

    private void initFilterView() {
        filterView = VideoFilterView.create(getHostActivity(), mRlRoot, 1, 10);
    }

    private void initBeautyView() {
        beautyView = VideoBeautyView.attach(getHostActivity(), mRlRoot, false);
    }

    private void initLandscapeBeautyView() {
        landscapeBeautyView = VideoBeautyView.attach(getHostActivity(), mRlRoot, true);
    }

    /**
     * Prepares the recorder for a new clip. Exposure and white balance are locked and focus is
     * fixed for the clip's duration, and recordStarted is set. Capture begins here only when
     * shouldRecord is true; with music it begins on the player's audio event. The focus modes
     * before and after are captured for the log, and the preview fps average is stored.
     */
    protected void startRecording(boolean shouldRecord) {
        String outputVideoPath = FileUtils2.getTinyVideoVideoDir() + "video.mp4";
        AppLogger.debug(logTag, "startRecording: ---- --- " + outputVideoPath);
        synchronized (this) {
            captureLogger.put("focus_mode_preview", mRecorder.getFocusMode());
        }

        combining = false;
        mRecorder.setOutputUrl(outputVideoPath);
        mRecorder.setCustomTempDir(FileUtils2.getTinyVideoVideoDir());
        mRecorder.setAutoExposureAndWhiteBalanceLock(true);
        setFocusMode("fixed");
        recordStarted = true;
        mRecorder.prepare(-1);
        if (shouldRecord) {
            mRecorder.startRecording(0);
        }

        // The torch is applied again for the back camera, so a clip starts lit even if it was
        // dropped during the pause.
        if (flashMode == "torch" && cameraType == CameraType.BACK) {
            mRecorder.setFlashMode("torch");
        }
        synchronized (this) {
            captureLogger.put("focus_mode_recording", mRecorder.getFocusMode());
        }
        showRecordingState();
        recordFps(0);
    }

    /**
     * Reverses startRecording's camera locks, returning to continuous video focus, then stops the
     * clip. onComplete follows from the recorder. The fps average for the finished clip is stored.
     */
    private void stopRecording() {
        AppLogger.debug(logTag, "stopRecording: -----------");
        mRecorder.setAutoExposureAndWhiteBalanceLock(false);
        setFocusMode("continuous-video");
        mRecorder.stopRecording();

        recordFps(1);
    }

    /**
     * Does nothing while a concatenation is already running or the activity is gone. Otherwise it
     * shows a progress dialog and asks the recorder to join all parts, and the result arrives in
     * onFinish.
     */
    private void finishRecording() {
        AppLogger.info(logTag, "finishRecording: ");
        if (combining) {
            AppLogger.info(logTag, "finishRecording: mIsCombinVideo true");
            return;
        }

        if (!ActivityUtils.isActivityValid(getRecordActivity())) {
            return;
        }
        getRecordActivity().progressDialogShow("正在生成视频...");

        combining = true;
        mRecorder.finishRecording();
    }

    private void showRecordingState() {
        mRecordBtn.setActivated(true);
        showRecordControls();
        setOptionsVisibility(View.GONE);
        setDeleteVisibility(View.GONE);
    }

    /**
     * Restores the idle screen after the editor has been opened: the timeline is cleared, a
     * leftover title overlay is removed, the time label reads 00:00, and the pre-record options
     * come back.
     */
    private void resetRecordUi() {
        setBottomTabVisibility(View.VISIBLE);
        mRecordTimelineView.clear();
        int filterSize = mRecorder.getFilterSize();
        if (filterSize > 0 && blendFilterAdded) {
            mRecorder.setIsLockBottomLayer(false);
            mRecorder.delFilter(filterSize - 1);
            blendFilterAdded = false;
        }
        mTvTime.setText("00:00");
        setDeleteVisibility(View.GONE);
        setOptionsVisibility(View.VISIBLE);
    }

    /**
     * Has three outcomes. GONE hides everything for countdown and capture, keeping the time label
     * if a clip is running. VISIBLE with parts shows a reduced set: music locked, next only for
     * tinyvideo, flash only on the back camera. VISIBLE before any clip shows the full set, with
     * flash for the back camera and mirror for the front.
     */
    protected void setOptionsVisibility(int visibility) {
        mLlSwitchCamera.setVisibility(visibility);
        mLlSwitchCount.setVisibility(visibility);
        mIvBack.setVisibility(visibility);
        if (recordConfig != null && recordConfig.isOpenBeauty() == 0) {//录制页美颜入口（0：关闭，1：打开）
            mLlBeauty.setVisibility(View.GONE);
        } else {
            mLlBeauty.setVisibility(visibility);
        }
        mLlFilter.setVisibility(visibility);
        if (visibility == View.GONE) {
            if (!recording)
                mTvTime.setVisibility(visibility);
            mLlNext.setVisibility(visibility);
            mLlMusic.setVisibility(visibility);
            mLlMirror.setVisibility(visibility);
            mLlSwitchFlash.setVisibility(visibility);
            mLlVideoHeader.setVisibility(visibility);
            setBottomTabVisibility(visibility);
            if (currentMp3 == null || TextUtils.isEmpty(currentMp3.getName())) {
                mLlMusicName.setVisibility(View.GONE);
            }
        } else {
            if (recordStarted) {
                mTvTime.setVisibility(visibility);
                if ("tinyvideo".equals(currentType)) {
                    mLlNext.setVisibility(visibility);
                }
                mLlMusic.setVisibility(View.GONE);
                mLlMirror.setVisibility(View.GONE);
                mLlVideoHeader.setVisibility(View.GONE);
                setBottomTabVisibility(View.GONE);
                if (cameraType == CameraType.BACK) {
                    // 后置摄像头
                    mLlSwitchFlash.setVisibility(visibility);
                }
                if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
                    mLlMusicName.setVisibility(View.VISIBLE);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
                mLlNext.setVisibility(View.GONE);
                mLlMusic.setVisibility(visibility);
                mLlMusicName.setVisibility(visibility);
                setVideoHeaderVisible();
                setBottomTabVisibility(visibility);
                if (cameraType == CameraType.BACK) {
                    // 后置摄像头
                    mLlSwitchFlash.setVisibility(visibility);
                    mLlMirror.setVisibility(View.GONE);
                } else {
                    mLlMirror.setVisibility(visibility);
                    mLlSwitchFlash.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The requested visibility is overridden to GONE when there are no parts, in xiuwu mode, or
     * before the first clip. So the delete button can appear only in tinyvideo with at least one
     * recorded part.
     */
    private void setDeleteVisibility(int visibility) {
        mTvDelete.setVisibility(visibility);
        if (mRecorder.getVideoPartsManager().getPartCount() <= 0) {
            mTvDelete.setVisibility(View.GONE);
        }
        if ("xiuwu".equals(currentType)) {
            mTvDelete.setVisibility(View.GONE);
        }
        if (!recordStarted) {
            mTvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 停止录制回调。
     */
    private void handleRecordCallback(final boolean validClip, final long clipDuration) {
        // Posted to the UI thread because onComplete and onFailed arrive from the recorder. A
        // valid clip is drawn to its own length, or to maxDuration when the limit ended it. An
        // invalid one resets the bar to 0. Delete is offered again only when the limit was not
        // reached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setActivated(false);
                hideRecordControls();

                if (validClip) {
                    if (maxDurationReached) {
                        mRecordTimelineView.setDuration(maxDuration);
                    } else {
                        mRecordTimelineView.setDuration((int) clipDuration);
                    }
                    mRecordTimelineView.finishClip();
                } else {
                    mRecordTimelineView.setDuration(0);
                }
                AppLogger.debug(logTag, "handleRecordCallback : -----  validClip = " + validClip + "   clipDuration = " + clipDuration + "  isOnMaxDuration = " + maxDurationReached);
                setOptionsVisibility(View.VISIBLE);
                if (!maxDurationReached) {
                    setDeleteVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Pushes the current limit to both the recorder and the timeline so the progress bar and
     * automatic stop agree, and sets the 2000 ms minimum marker. mRecorder must exist before this
     * is called.
     */
    protected void resetRecordTimeDuration() {
        AppLogger.debug(logTag, "resetRecordTimeDuration: --- " + maxDuration);
        mRecorder.setMaxDuration(maxDuration);
        mRecordTimelineView.setMaxDuration(maxDuration);
        mRecordTimelineView.setMinDuration(minDuration);
    }

    /**
     * Reads saved beauty values, creating and saving defaults first when none exist. It then
     * configures the engine's face processor. If either face model file is missing, a caught
     * exception is sent to the crash reporter and setup continues without model paths. When the
     * beauty entry is disabled by config, the processor shows the original image.
     */
    private void initBeauty(TDIRecorder recorderEngine) {
        String beautyJson = AppPrefs.getBeautyValueMore(activity);
        if (TextUtils.isEmpty(beautyJson)) {
            beautyModel = new BeautyValueModel();//取缓存,没有则创建一个默认的
            AppPrefs.setBeautyValueMore(activity, BeautyValueModel.toJson(beautyModel));//默认的设置
            beautyJson = AppPrefs.getBeautyValueMore(activity);
        }
        if (recorderEngine != null) {
            beautyModel = BeautyValueModel.fromJson(beautyJson);
            TDISenseProcess senseProcess = mRecorder.getSenseProcess();
            if (senseProcess == null) {
                return;
            }
            String faceModelDir = FileUtils2.getFaceModelDir();
            String md5_1 = Md5Utils.md5("https://aimg.example/public/ziti/M_SenseME_Face_Video_5.3.3.model");
            if (FileUtils2.isPathExisting(faceModelDir + md5_1 + ".model") && FileUtils2.isPathExisting(FileUtils2.getFaceModelDir() + Md5Utils.md5("https://aimg.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model")) {
                AppLogger.log("downloadModel:美颜组件已存在");
                senseProcess.setFaceDetectModelPath(FileUtils2.getFaceModelDir() + Md5Utils.md5("https://aimg.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model", FileUtils2.getFaceModelDir() + Md5Utils.md5("https://aimg.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model");
            } else {
                CrashReport.postCatchedException(new Throwable("商汤美颜Model下载失败-2"));
            }
            senseProcess.enableSticker(true);
            senseProcess.enableBodyBeauty(true);
            senseProcess.enableBeautify(true);
            senseProcess.enableMakeUp(false);
            if (recordConfig != null && recordConfig.isOpenBeauty() == 0) {//录制页美颜入口（0：关闭，1：打开）
                senseProcess.setShowOriginal(true);
            }
            senseProcess.setBeautyParam(1, beautyModel.getRedden());//双唇红润
            senseProcess.setBeautyParam(3, beautyModel.getSmooth());//磨皮
            senseProcess.setBeautyParam(4, beautyModel.getWhiten());//美白
            senseProcess.setBeautyParam(5, beautyModel.getLargeEye());//大眼
            senseProcess.setBeautyParam(6, beautyModel.getThinFace());//瘦脸
            senseProcess.setBeautyParam(7, beautyModel.getSmallFace());//小脸
            senseProcess.setBeautyParam(11, beautyModel.getNarrowFace());//窄脸
            senseProcess.setBeautyParam(10, beautyModel.getDehighlit());//去高光
            mRecorder.setExposureCompensation(0);//还原曝光
            mRecorder.setThinBodyValue(beautyModel.getThinBody());//瘦身设置
        }
    }

    /**
     * Does nothing for an empty path. The recorder is prepared without capturing, then a new
     * player is built for the track, and any older player is released first. onPrepared starts
     * playback and onInfo starts capture; completion ends the session. Exceptions here are only
     * printed.
     */
    protected void playMusicAndRecord(String mp3Path) {
        if (TextUtils.isEmpty(mp3Path)) {
            return;
        }
        startRecording(false);
        try {
            if (ijkPlayer != null) {
                ijkPlayer.release();
            }
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkPlayer.setOnPreparedListener(onPreparedListener);
            ijkPlayer.setOnCompletionListener(onCompletionListener);
            ijkPlayer.setOnInfoListener(onInfoListener);
            ijkPlayer.setLooping(false);
            ijkPlayer.setDataSource(mp3Path);
            ijkPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases both players and nulls the fields so later null checks skip them; errors
     * are only printed.
     */
    protected void releasePlayers() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
                ijkPlayer.release();
                ijkPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the horizontal dialog layout only when orientation is 90. On confirm, the last part and
     * its timeline clip are removed and the music seeks to the remaining part length, so the next
     * clip continues in sync. Example: parts of 3000 and 2500 ms leave 3000, so the music seeks to
     * 3000 ms and the label shows 3 seconds.
     */
    private void showDeleteDialog() {
        General2Dialog.Orientation orientation = General2Dialog.Orientation.vertical;
        if (this.orientation == 90) {
            orientation = General2Dialog.Orientation.horizontal;
        }
        DialogFactory.createOrientedGeneral2Dialog(getRecordActivity(),
                /* 是否确定 */new DialogInterface.OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        mRecorder.getVideoPartsManager().deletePart();
                        mRecordTimelineView.deleteLastClip();
                        if (!noMusic && mediaPlayer != null) {
                            mediaPlayer.seekTo((int) mRecorder.getVideoPartsManager().getDuration());
                        }
                        if (!noMusic && ijkPlayer != null) {
                            ijkPlayer.seekTo((int) mRecorder.getVideoPartsManager().getDuration());
                        }
                        recordedDuration = mRecorder.getVideoPartsManager().getDuration();
                        mTvTime.setText(DateUtils2.formatDuration((int) (recordedDuration / 1000)));//秒
                        setDeleteVisibility(View.VISIBLE);
                        // Once the last part is deleted the session returns to its pre-record
                        // state, and options such as music and mirror become available again.
                        if (mRecorder.getVideoPartsManager().getPartCount() < 1) {
                            mTvTime.setVisibility(View.GONE);
                            recordStarted = false;
                            recordedDuration = 0;
                            setOptionsVisibility(View.VISIBLE);
                        }
                        ScreenUtils.hideSystemUi(getHostActivity());
                    }
                },
                /* 是否取消 */new DialogInterface.OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        ScreenUtils.hideSystemUi(getHostActivity());
                    }
                }, "", "是否删除上一段视频", "", "删除", "取消", true, false, getActivity().getResources().getColor(com.bokecc.dance.R.color.c_333333), orientation);
    }

    /**
     * Ends the current clip and pauses music. In xiuwu mode, or once the limit is reached, this
     * also finishes the session, so xiuwu records a single clip. Otherwise the button returns
     * after 800 ms for the next clip.
     */
    private void stopRecordAndMusic() {
        stopRecording();

        recording = false;
        if (!noMusic && mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (!noMusic && ijkPlayer != null) {
            ijkPlayer.pause();
        }

        mRecordBtn.setEnabled(false);
        if (maxDurationReached || "xiuwu".equals(currentType)) {
            finishRecording();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordBtn.setEnabled(true);
                    mRecordBtn.requestFocus();
                }
            }, 800);
        }
    }

    /**
     * 录制成功后，合并音轨和视频文件
     */
    protected void handleVideoTakeFinish(String audioS, String videoS, long duration) {
        // Both the concatenated video and the music file must exist. A missing one hides the
        // progress dialog and shows its own error toast instead of merging.
        if (!FileUtils2.isFileExistsSafely(videoS)) {
            getRecordActivity().progressDialogHide();
            Toast.makeText(activity, com.bokecc.dance.R.string.megre_video_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!FileUtils2.isFileExistsSafely(audioS)) {
            getRecordActivity().progressDialogHide();
            Toast.makeText(activity, com.bokecc.dance.R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mergingAudio) {
            new MergeAudioTask(audioS, videoS, duration).execute();
        }
    }

    /**
     * Checks that the path is non-empty, that the file exists and that its length is above zero.
     * Each failure hides the dialog and shows its own toast. The draft copy starts 500 ms later.
     */
    protected void saveVideo(String videoPath) {
        getRecordActivity().progressDialogShow("正在保存视频...");

        if (TextUtils.isEmpty(videoPath)) {
            getRecordActivity().progressDialogHide();
            ToastUtil.getInstance().showLongToast("录制失败，录制文件路径为null");
            return;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            getRecordActivity().progressDialogHide();
            ToastUtil.getInstance().showLongToast("录制失败，录制文件路径不存在- filePath:" + videoPath);
            return;
        }
        long fileLen = file.length();

        if (!file.exists() || fileLen <= 0) {
            getRecordActivity().progressDialogHide();
            getRecordActivity().progressDialogHide();
            ToastUtil.getInstance().showLongToast("录制视频失败，请重新录制");
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveToDrafts(videoPath); // 保存到草稿箱
            }
        }, 500);
    }

    /**
     * Counterpart of pauseView. It resumes the recorder, hides system bars, re-enables the
     * orientation sensor when it can detect orientation, and shows the GL surface again.
     */
    public void startPreview() {
        AppLogger.debug(logTag, "startPre ---- ");
        if (mRecorder != null) {
            mRecorder.onResume();
        }
        if (activity != null) {
            ScreenUtils.hideSystemUi(activity);
        }
        if (orientationListener != null) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存到草稿箱
     */
    private void saveToDrafts(String finalPath) {
        // The hidden drafts directory is created if missing, and the copy runs as a SaveDraftTask
        // on TaskExecutor.
        File file = new File(FileUtils2.getHiddenDraftsDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        AppLogger.debug(logTag, "savetoDrafts: ----  video path is null = " + TextUtils.isEmpty(finalPath) + "  video is exist = " + (new File(finalPath).exists()) + "   path = " + finalPath);
        TaskExecutor.executeTask(new SaveDraftTask(finalPath), new Void[0]);
    }

    /**
     * Copies the finished video into the drafts directory under a new name and writes a same-named
     * .txt JSON config beside it, holding music, effect, activity, extras and type (1 for xiuwu, 3
     * for tinyvideo). Device and video info are stored in prefs for a later report. doInBackground
     * reads the fragment's fields from a background thread.
     */
    protected class SaveDraftTask extends AsyncTask<Void, Void, Boolean> {
        private String videoPath = null;
        private String draftPath = null;

        protected SaveDraftTask(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        protected void onPreExecute() {

        }

        @NonNull
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (TextUtils.isEmpty(videoPath)) return false;
                String uuid = DraftsVideoConfig.getNewDraftFileName();
                draftPath = FileUtils2.getHiddenDraftsDir() + uuid + ".mp4";
                FileUtils2.copyFileSilently(videoPath, draftPath);
                DraftsVideoConfig config = new DraftsVideoConfig();
                if (currentMp3 != null) config.setMp3Model(currentMp3);
                if (currentFilter != null && !TextUtils.isEmpty(currentFilter.getProps_id())) {
                    config.setEffectid(currentFilter.getProps_id());//选的特效和滤镜Id
                }
                if (activeModel != null) {
                    config.setActiveId(activeModel.getId());
                    config.setActiveName(activeModel.getName());
                }
                if (!TextUtils.isEmpty(startActivityName)) {
                    config.setStartActivityName(startActivityName);
                }
                if (!TextUtils.isEmpty(extras)) {
                    config.setExtras(extras);
                }
                if ("xiuwu".equals(currentType)) {
                    config.setVideoType(1);
                } else if ("tinyvideo".equals(currentType)) {
                    config.setVideoType(3);
                }
                String jsonPath = FileUtils2.getHiddenDraftsDir() + uuid + ".txt";
                FileUtils2.writeStringToFile(new File(jsonPath), DraftsVideoConfig.toJsonString(config));

                VideoInfoReportUtil reportUtil = new VideoInfoReportUtil();
                reportUtil.mCpu = AppUtils2.getCpuInfo();
                reportUtil.mCameraType = "" + cameraPosition;
                reportUtil.mSdkType = "1";
                reportUtil.getVideoInfo(draftPath);
                if (getActivity() != null) {
                    AppPrefs.setVideoInfoReport(getActivity(), VideoInfoReportUtil.toJson(reportUtil));
                }
                Thread.sleep(200);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onDraftSaved(success);
        }

        /**
         * On success the editor opens with the draft copy and the source file is deleted. On
         * failure the dialog hides and a retry toast shows.
         */
        protected void onDraftSaved(Boolean success) {
            if (success) {
                goToVideoEdit(draftPath);
                FileUtils2.deleteFileByPath(videoPath);
            } else {
                getRecordActivity().progressDialogHide();
                ToastUtil.getInstance().showToast4("录制失败，请重新录制", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Merges the chosen music into the concatenated video. Doubled slashes are collapsed in both
     * paths. The output name joins two random numbers from 0 to 999 as text; for example 42 and 7
     * give "427.mp4" in the temporary video directory.
     */
    public class MergeAudioTask extends AsyncTask<Object, Integer, Integer> {
        private String audioPath;
        private String videoPath;
        private String mergedPath;
        private long durationMs;
        private String randomName;
        private String audioCopyPath = null;

        public MergeAudioTask(String audio, String video, long duration) {
            this.audioPath = audio.replace("//", "/");
            this.videoPath = video.replace("//", "/");
            this.durationMs = duration;
            randomName = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
            mergedPath = FileUtils2.getTinyVideoVideoDir() + randomName + ".mp4";
            audioCopyPath = FileUtils2.getTinyVideoVideoDir() + randomName + getSuffix(audio);
        }

        @Override
        protected void onPreExecute() {
            AppLogger.debug(logTag, "onPreExecute: 开始合成音视频");
            mergingAudio = true;
            getRecordActivity().progressDialogShow("正在合成音乐...");
            super.onPreExecute();
        }

        /**
         * Runs the engine merge of video and audio into mergedPath and returns the engine's result
         * code. Progress and failures are only logged.
         */
        synchronized protected Integer doInBackground(Object... params) {
            TDVideoEditor editor = new TDVideoEditor();
            editor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {
                @Override
                public void onProgress(TDVideoEditor editor, int percent) {
                    AppLogger.debug(logTag, "onProgress: ---- " + percent);
                }

                @Override
                public void onFailed(TDVideoEditor editor, String info) {
                    AppLogger.error(logTag, "onFailed: ---- " + info);
                }
            });
            return editor.videoMergeAudio2(videoPath, audioPath, mergedPath, 0);
        }

        /**
         * Success is judged by validating the merged file, not by the returned code. An invalid
         * file shows a too-short toast and keeps the concatenated video; a valid one deletes the
         * concatenated video and saves the merged one.
         */
        @Override
        protected void onPostExecute(Integer err) {
            super.onPostExecute(err);
            AppLogger.debug(logTag, "onPreExecute: 合成音视频文件结束 " + err);
            if (MediaUtils.isInvalidVideo(mergedPath)) {
                ToastUtil.getInstance().showLongToast("时间太短啦，继续拍一段吧");
                mergingAudio = false;
                getRecordActivity().progressDialogHide();
                return;
            }
            mergingAudio = false;
            FileUtils2.deleteFileByPath(videoPath);
            saveVideo(mergedPath);
        }
    }

    /**
     * Called from onStop. It pauses whichever players exist when music is set, and errors are only
     * printed.
     */
    public void pauseMusic() {
        try {
            if (!noMusic && mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (!noMusic && ijkPlayer != null) {
                ijkPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the screen leaves the foreground. A running clip is cancelled rather than
     * stopped and cancelledByPause is set, so onComplete discards xiuwu sessions. A running
     * countdown is cancelled and the idle controls return. The torch is turned off,
     * recorder.onPause runs on a new thread, the orientation sensor stops and the GL surface is
     * hidden.
     */
    public void pauseView() {
        AppLogger.debug(logTag, "pauseView: --------");
        try {
            if (!noMusic && mediaPlayer != null && recording) {
                mediaPlayer.pause();
            }
            if (!noMusic && ijkPlayer != null && recording) {
                ijkPlayer.pause();
            }
            if (!noCameraPermission && recording) {
                cancelledByPause = true;
                mRecorder.cancelRecording();
                recording = false;
            }
            if (countdownController != null && countdownController.isCountingDown()) {
                countdownController.cancelCountdown(true);
                mRecordBtn.setActivated(false);
                mRecordBtn.setEnabled(true);
                hideRecordControls();
                setOptionsVisibility(View.VISIBLE);
                setDeleteVisibility(View.VISIBLE);
                recordBlocked = false;
                mRlCameraRecord.setVisibility(View.VISIBLE);
            }
            setFlashMode("off"); // 关闭闪光灯
            if (mRecorder != null) {
                new Thread(() -> pauseRecorder()).start();
            }
            if (orientationListener != null) {
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.disable();
                }
            }
            hideRotateGuide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.setVisibility(View.GONE);
        }
    }

    private void pauseRecorder() {
        mRecorder.onPause();
    }

    public void hideRotateGuide() {
        if (mLlRotateGuid != null && mLlRotateGuid.getVisibility() == View.VISIBLE) {
            mLlRotateGuid.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes the recorder and re-enables the record button. cancelledByPause is cleared here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mRecorder != null) {
            mRecorder.onResume();
        }
        mRecordBtn.setEnabled(true);
        mRecordBtn.requestFocus();
        cancelledByPause = false;
    }

    /**
     * The first pause after creation runs pauseView 300 ms later on the main handler; later pauses
     * run it at once. Nothing happens before the recorder exists, though the first-pause flag is
     * still cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            if (!firstPause) {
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
        firstPause = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseMusic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (beautyView != null) beautyView.unregister();
        if (landscapeBeautyView != null) landscapeBeautyView.unregister();
    }

    /**
     * Deletes any leftover parts before destroying the recorder, releases both players, stops the
     * sensor and unregisters the download receiver if it is still registered. It also clears the
     * shared ModelHolder statics and the engine's singleton instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mRecorder != null) {
                if (mRecorder.getVideoPartsManager().getPartCount() > 0) {
                    mRecorder.getVideoPartsManager().deleteAllPart();
                }
                mRecorder.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        if (orientationListener != null) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.disable();
            }
        }

        if (mGlSurfaceView != null) {
            mGlSurfaceView = null;
        }
        if (effectReceiver != null) {
            activity.unregisterReceiver(effectReceiver);
            effectReceiver = null;
        }
        // 资源销毁
        ModelHolder.stickerModel = null;
        ModelHolder.mp3Item = null;
        TDRecorderCreator.destroyRecorderInstance();
    }


    /**
     * Refuses to record when free space, as reported by StorageUtils, is below 50 * 1000 * 1000.
     */
    private boolean checkStorage() {
        if (StorageUtils.getSdCardAvailableSize() < 50 * 1000L * 1000L) {
            Toast.makeText(activity, "剩余磁盘空间不足", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void switchCamera() {
        if (noCameraPermission) {
            ToastUtil.getInstance().showLongToast("请开启摄像头权限");
            return;
        }
        mRecorder.switchCamera();
    }

    /**
     * Does nothing until the recorder exists, so calls from refreshUIByType before initRecorder
     * leave the stored preference untouched. Otherwise the engine flag, the icon and the per-mode
     * preference are all updated.
     */
    private void setMirror(boolean enabled) {
        if (mRecorder != null) {
            mRecorder.setIsFlipFrontOutVideo(enabled);
            mIvMirror.setActivated(enabled);
            AppPrefs.setRecordMirror(activity, currentType, enabled);
        }
    }

    private void toggleFlash() {
        if (noCameraPermission) {
            ToastUtil.getInstance().showLongToast("请开启摄像头权限");
            return;
        }
        if ("torch".equals(flashMode)) {
            flashMode = "off";
        } else {
            flashMode = "torch";
        }
        setFlashMode(flashMode);
    }

    /**
     * A null mode is ignored. The icon is active only for "torch", and errors from the engine are
     * swallowed so a camera without flash does not crash the screen.
     */
    private void setFlashMode(String mode) {
        if (mode == null) {
            return;
        }
        flashMode = mode;
        if ("torch".equals(flashMode)) {
            if (mIvFlash != null) {
                mIvFlash.setActivated(true);
            }
        } else {
            if (mIvFlash != null) {
                mIvFlash.setActivated(false);
            }
        }
        try {
            if (mRecorder != null) {
                mRecorder.setFlashMode(flashMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "fixed" request falls back to "auto" when fixed focus is unsupported. If neither is
     * listed, the supported modes are logged and the mode is left unchanged. Any other mode is
     * passed to the recorder as is.
     */
    private void setFocusMode(String mode) {
        List<String> supportedFocusModes = mRecorder.getSupportedFocusModes();
        if ("fixed".equals(mode)) {
            if (supportedFocusModes != null && supportedFocusModes.contains("fixed")) {
                mRecorder.setFocusMode("fixed");
            } else if (supportedFocusModes != null && supportedFocusModes.contains("auto")) {
                mRecorder.setFocusMode("auto");
            } else {
                StringBuilder builder = new StringBuilder();
                if (supportedFocusModes != null) {
                    Iterator<String> iterator = supportedFocusModes.iterator();
                    while (iterator.hasNext()) {
                        builder.append(iterator.next() + ",");
                    }
                }
                builder.append("  setMode: " + mode);
                AppLogger.error(logTag, "setFocusMode: 不支持对焦模式" + builder.toString());
            }
        } else {
            mRecorder.setFocusMode(mode);
        }
    }

    /**
     * Back is ignored during a countdown or an active clip. Otherwise it closes the first open
     * panel (filter, then beauty, then landscape beauty). With recorded parts it offers re-shoot
     * or exit; re-shoot clears all parts, rewinds music and restores the pre-record state. Exit
     * opens the main screen first when the activity was launched by scheme.
     */
    public void handleBack() {
        if (countdownController != null && countdownController.isCountingDown()) return;
        if (recording) return;
        if (filterView != null && filterView.isShowing()) {
            filterView.hide();
            return;
        }
        if (beautyView != null && beautyView.isShowing()) {
            beautyView.hide();
            return;
        }
        if (landscapeBeautyView != null && landscapeBeautyView.isShowing()) {
            landscapeBeautyView.hide();
            return;
        }
        if (recordStarted) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("1", "重新拍摄");
            map.put("2", "退出");
            LinkedHashMap<String, Integer> color = new LinkedHashMap<>();
            color.put("1", com.bokecc.dance.R.color.c_f00f00);
            color.put("2", com.bokecc.dance.R.color.c_333333);
            OptionListDialog optionListDialog = new OptionListDialog(getRecordActivity(), true);
            optionListDialog.setItems(map);
            optionListDialog.setColorMap(color);
            optionListDialog.setOnSelectListener(new OptionListDialog.OnSelectListener() {
                @Override
                public void onSelect(String key) {
                    if (key.equals("1")) {
                        mRecorder.getVideoPartsManager().deleteAllPart();
                        mRecordTimelineView.clear();
                        if (!noMusic && mediaPlayer != null) {
                            mediaPlayer.seekTo(0);
                        }
                        if (!noMusic && ijkPlayer != null) {
                            ijkPlayer.seekTo(0);
                        }
                        mTvTime.setText("00:00");
                        setDeleteVisibility(View.VISIBLE);
                        if (mRecorder.getVideoPartsManager().getPartCount() < 1) {
                            mTvTime.setVisibility(View.GONE);
                            recordStarted = false;
                            setOptionsVisibility(View.VISIBLE);
                        }
                    } else if (key.equals("2") && ActivityUtils.isActivityValid(getHostActivity())) {
                        if (getRecordActivity().isSchemeOpenApp()) {
                            IntentUtils.openMainWithScheme(getRecordActivity(), true);
                        }
                        getRecordActivity().finish();
                    }
                }
            });
            optionListDialog.show();
        } else {
            if (ActivityUtils.isActivityValid(getHostActivity())) {
                if (getRecordActivity().isSchemeOpenApp()) {
                    IntentUtils.openMainWithScheme(getRecordActivity(), true);
                }
                getRecordActivity().finish();
            }
        }
    }

    /**
     * Returns the extension with its dot; for example "music/song.mp3" gives ".mp3". The path must
     * contain a dot.
     */
    private String getSuffix(String path) {
        return path.substring(path.lastIndexOf("."), path.length());
    }

    /**
     * Removes any queued task for the same URL and deletes an existing file so the download starts
     * over. The file is named id_name_team plus the URL's extension; for example id 12, name A,
     * team B and a URL ending ".mp3" give "12_A_B.mp3". The listener uses type 0, which drives the
     * progress dialog.
     */
    private void downloadMp3(Mp3Model model) {
        getRecordActivity().progressDialogShow("音乐加载中...");
        if (model == null) {
            return;
        }
        String id = model.getId();
        String name = model.getName();
        String team = model.getTeam();
        String url = model.getUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadTask oldTask = DownloadManager.getInstance().getTaskByUrl(TextFormatUtils.encodeUrl(url));
            if (oldTask != null) {
                DownloadManager.getInstance().removeTask(oldTask);
            }
            String fileName = model.getId() + "_" + model.getName() + "_" + model.getTeam()
                    + model.getUrl().substring(model.getUrl().lastIndexOf("."), model.getUrl().length());
            String filePath = FileUtils2.getMp3DownloadDir() + fileName;
            if (FileUtils2.isFileExistsSafely(filePath)) {
                FileUtils2.deleteFileByPath(filePath);
            }
            DownloadTask task = new DownloadTask(TextFormatUtils.encodeUrl(url), FileUtils2.getMp3DownloadDir(), fileName, fileName, null, id, team);
            if (DownloadManager.getInstance().isTaskExist(task)) {
                DownloadManager.getInstance().removeTask(task);
            }
            DownloadManager.getInstance().addTask(task, true);
            startDownload(task, name, 0, 0);
            getRecordActivity().progressDialogShow("音乐加载中...");
        } else {
            ToastUtil.getInstance().showToast4("舞曲暂时缺失，会尽快为您补全哦～", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only attaches an Mp3DownloadListener of the given type to the task; the name and position
     * arguments are not used here.
     */
    private void startDownload(DownloadTask task, String name, int position, int type) {
        DownloadManager.getInstance().setDownloadListener(task, new Mp3DownloadListener(task, type));
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int deviceDegree) {
                onDeviceOrientationChanged(deviceDegree);
            }
        };

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Maps sensor degrees to one of four orientations in 40-degree bands: 0–20 and 340–360 give 0,
     * 70–110 give 90, 160–200 give 180, and 250–290 give 270. Readings between bands, or unknown,
     * fall to 0 because o starts at 0. For example, 85 gives 90 and 45 gives 0.
     */
    private void onDeviceOrientationChanged(int deviceDegree) {
        // 根据感应器角度来判定横竖屏
        int o = 0;
        if ((0 <= deviceDegree && deviceDegree <= 20) || (340 <= deviceDegree && deviceDegree <= 360)) {
            o = 0;
        } else if (70 <= deviceDegree && deviceDegree <= 110) {
            o = 90;
        } else if (160 <= deviceDegree && deviceDegree <= 200) {
            o = 180;
        } else if (250 <= deviceDegree && deviceDegree <= 290) {
            o = 270;
        }
        // Changes apply only before the first clip. The icons animate from the previous
        // orientation, so rotateIcons runs before the field is updated. Each move into landscape
        // hides the rotation guide and increments its shown counter.
        if (o != orientation && !recordStarted) {
            rotateIcons(o);
            orientation = o;
            changeSticker(currentFilter);
            setVideoHeaderVisible();
            if (orientation == 90 || orientation == 270) {
                hideRotateGuide();
                AppPrefs.setRecordRotateGuide(activity, AppPrefs.getRecordRotateGuide(activity) + 1);
            }
            mRecorder.setDeviceOrientation(orientation);
        }
    }

    /**
     * Reduces the orientation to 0 or 90 (270 % 180 = 90, 180 % 180 = 0). If the camera-switch
     * icon already has that rotation, nothing is animated.
     */
    private void rotateIcons(int renderModel) {
        int rotate = renderModel % 180;
        AppLogger.debug(logTag, "roatetionIcon: ----  orientation: " + renderModel + "   orientation%180  " + rotate + "  mIsRecordStart: " + recordStarted + "   " + mLlSwitchCamera.getRotation());
        if (mLlSwitchCamera.getRotation() == rotate) return;
        rotateView(mLlSwitchCamera, rotate);
        rotateView(mLlSwitchCount, rotate);
        rotateView(mLlSwitchFlash, rotate);
        rotateView(mLlMirror, rotate);
        rotateView(mLlBeauty, rotate);
        rotateView(mLlMusic, rotate);
        rotateView(mLlFilter, rotate);
        rotateView(mLlVideoHeader, rotate);
        rotateView(mLlNext, rotate);
        rotateView(mTextViewCountdownTips, rotate);
        rotateView(mTvTime, rotate);
        resetLlMusicNameLayout(rotate);
    }

    /**
     * Animates from the old orientation to the target. When the gap exceeds 180 degrees the target
     * is moved to turn the short way; for example, from 270 to 0 the gap is 270, so the animation
     * runs 270→360. A gap below -180 targets -90.
     */
    private void rotateView(View LlRotation, int rotate) {
        if (orientation - rotate > 180) {
            rotate = 360;
        } else if (orientation - rotate < -180) {
            rotate = -90;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(LlRotation, "rotation", orientation, rotate);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The header icon is activated only for xiuwu in landscape with header images present, and it
     * is deactivated in every other orientation or mode.
     */
    private void setVideoHeaderVisible() {
        AppLogger.debug(logTag, "setVideoHeaderVisible: ---- " + orientation);
        if ((orientation == 90 || orientation == 270) && "xiuwu".equals(currentType)) {
            if (videoHeaderPaths != null && videoHeaderPaths.size() > 0)
                mIvVideoHeader.setActivated(true);
        } else {
            mIvVideoHeader.setActivated(false);
        }
    }

    /**
     * Only rotations 0 and 90 are handled. Portrait resets the music label's translation to 0.
     * Landscape moves it: X = screenWidth - 25dp - 60dp - screenWidth / 2 and Y = recordHeight / 2
     * - 36dp. Example at density 3, width 1080, recordHeight 2139: X = 285 and Y = 961.
     */
    private void resetLlMusicNameLayout(int rotate) {

        AppLogger.debug(logTag, "resetLlMusicNameLayout: ---- orientation " + rotate + "mScreenW " + screenWidth + " mRecordH" + recordHeight);

        if (rotate != 0 && rotate != 90) {
            return;
        }

        float musicX = 0;
        float musicY = 0;

        if (rotate == 0) { // 竖屏

        } else if (rotate == 90) { // 横屏

            musicX = screenWidth - CommonUtils.dpToPx(getHostActivity(), 25) - CommonUtils.dpToPx(getHostActivity(), 60) - screenWidth / 2;
            musicY = recordHeight / 2 - CommonUtils.dpToPx(getHostActivity(), 72 / 2);
        }

        mLlMusicName.animate().translationX(musicX).translationY(musicY).rotation(rotate).setDuration(500).start();
    }

    /**
     * Reads header state from a VideoDraft event. The duration carries a content type, filePath
     * the author name, title the header path, coverPath the header URL, audioPath the animation
     * type, and imagePaths the image list. A selected event clears everything first, and content
     * type 100 installs new values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoHeader(VideoDraft videoDraft) {
        AppLogger.debug(logTag, "updateVideoHeader: --- " + videoDraft.getTitle());
        if (videoDraft != null) {
            int contentType = videoDraft.getDuration();
            authorName = videoDraft.getFilePath();
            if (videoDraft.isSelected() && videoHeaderPaths != null) {
                videoHeaderPaths.clear();
                videoHeaderPath = "";
                videoHeaderUrl = "";
                videoAnimType = "";
            }
            if (contentType == 100) {
                videoHeaderPaths = videoDraft.getImagePaths();
                if (videoHeaderPaths != null && videoHeaderPaths.size() > 0) {
                    videoHeaderPath = videoDraft.getTitle();
                    videoHeaderUrl = videoDraft.getCoverPath();
                    videoAnimType = videoDraft.getAudioPath();
                }
            }
            if (videoHeaderPaths != null && videoHeaderPaths.size() > 0) {
                mIvVideoHeader.setActivated(true);
            } else {
                mIvVideoHeader.setActivated(false);
            }
        }
    }

    /**
     * In xiuwu mode the activity's camera-song flag is reset, then the track is stored in the slot
     * named by the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMusic(Mp3Track mp3Track) {
        if (mp3Track != null) {
            if ("xiuwu".equals(currentType))
                getRecordActivity().isShowCameraSong = false;//清空标记
            setMusic(mp3Track.getMp3Model(), mp3Track.getPosition());
        }
    }

    /**
     * Slot 1 is xiuwu and any other value is tinyvideo. A named track with a readable file is used
     * at once, and in xiuwu a changed track with a header set triggers the header-reset dialog. A
     * track without a local file starts a download whose completion calls refreshUIByType.
     * maxDuration is recomputed only there, not here.
     */
    private void setMusic(Mp3Model mp3Model, int currType) {
        musicChanged = false;
        if (currentMp3 != null && mp3Model != null && !TextUtils.isEmpty(currentMp3.getPath()) && !currentMp3.getPath().equals(mp3Model.getPath()))
            musicChanged = true;

        currentMp3 = mp3Model;
        if (currType == 1) {
            xiuwuMp3 = mp3Model;
        } else {
            tinyVideoMp3 = mp3Model;
        }

        if (mp3Model == null || TextUtils.isEmpty(mp3Model.getName())) {
            mTvMusicName.setText("选择音乐");
            mp3Path = "";
            noMusic = true;
        } else {
            mTvMusicName.setText(mp3Model.getName());
            mLlMusicName.setVisibility(View.VISIBLE);
            mp3Path = mp3Model.getPath();
            noMusic = false;

            if (!TextUtils.isEmpty(mp3Path) && FileUtils2.isFileExistsSafely(mp3Path)) {
                if (!TextUtils.isEmpty(videoHeaderPath) && ("xiuwu".equals(currentType)) && musicChanged) showHeaderResetDialog();
            } else {
                downloadMp3(mp3Model);
            }
        }
        mIvMusic.setActivated(!noMusic);
    }

    /**
     * Posts a selected Mp3Track for the current mode slot (1 xiuwu, 2 tinyvideo) to mark the music
     * as cleared, and empties all header state. The list is empty after the clear, so the header
     * icon ends inactive.
     */
    private void clearMusic() {
        Mp3Track event = new Mp3Track();
        event.setSelected(true);//设置当前音乐清空的标记
        event.setPosition("xiuwu".equals(currentType) ? 1 : 2);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        if (videoHeaderPaths != null) {
            videoHeaderPaths.clear();
            videoHeaderPath = "";
            videoHeaderUrl = "";
            videoAnimType = "";
            authorName = "";
            if (videoHeaderPaths != null && videoHeaderPaths.size() > 0) {
                mIvVideoHeader.setActivated(true);
            } else {
                mIvVideoHeader.setActivated(false);
            }
        }
    }

    /**
     * Ignored while a clip is recording or the fragment is not visible. changeSticker runs before
     * currentFilter is replaced, because it compares the new model with the previous one. A
     * RecordSegment carrying the props id and 10 is then posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFilterModel(FilterModel filterModel) {
        AppLogger.info(logTag, " isVisible() " + isVisible());
        if ((!recording) && isVisible()) {
            mIvFilter.setActivated(!TextUtils.isEmpty(filterModel.getProps_id()));
            changeSticker(filterModel);
            currentFilter = filterModel;
            org.greenrobot.eventbus.EventBus.getDefault().post(new RecordSegment(currentFilter.getProps_id(), 10));
        }
    }

    /**
     * Rebuilds effects when there is no previous filter, the new id is empty, the id changed, or
     * none of the three asset pairs is identical across orientations. That means the same filter
     * is rebuilt on rotation only when its assets differ by orientation. Vertical assets serve 0
     * and 180, and horizontal assets serve every other value, including the initial -1.
     */
    private void changeSticker(FilterModel filterModel) {
        if (mRecorder == null) return;
        if (filterModel == null) return;
        if (currentFilter == null || TextUtils.isEmpty(filterModel.getProps_id()) || !filterModel.getProps_id().equals(currentFilter.getProps_id())
                || !((!TextUtils.isEmpty(filterModel.getOrientationZipH()) && filterModel.getOrientationZipH().equals(filterModel.getOrientationZipV()))
                || (!TextUtils.isEmpty(filterModel.getOrientationVideoH()) && filterModel.getOrientationVideoH().equals(filterModel.getOrientationVideoV()))
                || (!TextUtils.isEmpty(filterModel.getOrientationVideoHBg()) && filterModel.getOrientationVideoHBg().equals(filterModel.getOrientationVideoVBg())))) {
            // 横屏竖屏素材资源路径
            String blendPath;
            String stickerZipPath;
            String bgPath;
            if (orientation == 0 || orientation == 180) {
                blendPath = filterModel.getOrientationVideoV();
                stickerZipPath = filterModel.getOrientationZipV();
                bgPath = filterModel.getOrientationVideoVBg();
            } else { // 90 270
                blendPath = filterModel.getOrientationVideoH();
                stickerZipPath = filterModel.getOrientationZipH();
                bgPath = filterModel.getOrientationVideoHBg();
            }
            TDISenseProcess senseProcess = mRecorder.getSenseProcess();
            // 删除所有滤镜效果
            mRecorder.delAllFilter();
            senseProcess.enableSticker(false); // 还原到默认状态
            addCommonFilter(filterModel);
            String path = blendPath; // 前景
            int blendMode = -1;
            if (!TextUtils.isEmpty(stickerZipPath)) {
                senseProcess.setShowSticker(stickerZipPath);
                senseProcess.enableSticker(true);
            }
            // 动态前景与背景有且只能存在一个
            if (!TextUtils.isEmpty(blendPath)) {
                blendMode = 0;
            } else if (!TextUtils.isEmpty(bgPath)) {
                path = bgPath; // 背景
                blendMode = 1;
            }
            if (!TextUtils.isEmpty(path)) {
                BlendFilter blendFilter = new BlendFilter(blendMode);
                blendFilter.setPath(path);
                blendFilter.setForeground(true);
                blendFilter.setAddVideo(true);
                mRecorder.addFilter(blendFilter);
            }
            AppLogger.debug(logTag, "changeSticker: -----blendPath: " + blendPath + "   stickerPath: " + stickerZipPath + "   bgPath: " + bgPath);
            senseProcess.setDetectFaceCount(10);
        }
    }

    /**
     * Filter type "2" adds color filter (1, 2), "3" adds mode filter 3, and "4" adds color filter
     * (1, 3). Any other type adds no base layer.
     */
    private void addCommonFilter(FilterModel filterModel) {
        if (mRecorder == null) return;
        if ("2".equals(filterModel.getType())) {
            RecordColorFilter colorFilter = new RecordColorFilter(1, 2);
            mRecorder.addFilter(colorFilter);
        } else if ("3".equals(filterModel.getType())) {
            ModeFilter modeFilter = new ModeFilter(3);
            mRecorder.addFilter(modeFilter);
        } else if ("4".equals(filterModel.getType())) {
            RecordColorFilter colorFilter = new RecordColorFilter(1, 3);
            mRecorder.addFilter(colorFilter);
        }
    }


    /**
     * A RecordPlaceholder event restores the panel hidden when the filter or beauty panel opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOptions(RecordPlaceholder placeholder) {
        setPanelVisibility(View.VISIBLE);
    }

    /**
     * GONE hides the top, options, bottom bar, music label and timer. VISIBLE restores them
     * according to whether a session has parts: with parts the timer shows and the music label
     * shows if a named track is set; without parts the bottom tabs and music label show. Delete
     * visibility goes through setDeleteVisibility's own rules.
     */
    private void setPanelVisibility(int visibility) {
        mIvBack.setVisibility(visibility);
        mLlOptions.setVisibility(visibility);
        mRlBottomOp.setVisibility(visibility);
        setDeleteVisibility(visibility);
        if (visibility == View.GONE) {
            mLlMusicName.setVisibility(visibility);
            mTvTime.setVisibility(visibility);
            setBottomTabVisibility(visibility);
        } else {
            if (recordStarted) {
                if (currentMp3 != null && !TextUtils.isEmpty(currentMp3.getName())) {
                    mLlMusicName.setVisibility(visibility);

                }
                mTvTime.setVisibility(visibility);
            } else {
                setBottomTabVisibility(visibility);
                mLlMusicName.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows the filter panel with type 0 for xiuwu or landscape tinyvideo, and 1 otherwise,
     * starting from the current filter.
     */
    private void showFilterPanel() {
        int type = 1;
        if ("xiuwu".equals(currentType)) {
            type = 0;
        } else if ("tinyvideo".equals(currentType) && (orientation == 90 || orientation == 270)) {
            type = 0;
        }

        if (filterView != null) {
            filterView.show(currentFilter, type);
        }
    }

    /**
     * Does nothing until both beauty panels exist, since they are built 500 ms after view
     * creation. System bars are hidden again 200 ms after the panel opens.
     */
    private void showBeautyPanel() {
        if (beautyView == null || landscapeBeautyView == null) {
            afterClick();
            return;
        }
        setPanelVisibility(View.GONE);
        openBeautyView();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.hideSystemUi(getHostActivity());
            }
        }, 200);
        afterClick();
    }

    //美颜面板
    private void openBeautyView() {
        String beautyJson = AppPrefs.getBeautyValueMore(activity);
        if (TextUtils.isEmpty(beautyJson)) {
            beautyModel = new BeautyValueModel();//取缓存,没有则创建一个默认的
            AppPrefs.setBeautyValueMore(activity, BeautyValueModel.toJson(beautyModel));//默认的设置
            beautyJson = AppPrefs.getBeautyValueMore(activity);
        }
        beautyModel = BeautyValueModel.fromJson(beautyJson);
        if ("xiuwu".equals(currentType)) {
            landscapeBeautyView.bindRecorder(mRecorder, beautyModel);
            landscapeBeautyView.show(null, 0);
        } else if ("tinyvideo".equals(currentType) && (orientation == 90 || orientation == 270)) {
            landscapeBeautyView.bindRecorder(mRecorder, beautyModel);
            landscapeBeautyView.show(null, 0);
        } else {
            beautyView.bindRecorder(mRecorder, beautyModel);
            beautyView.show(null, 1);
        }
    }

    /**
     * Returns early when no activity id, music id, music path or filter id was passed. Otherwise
     * it shows an init dialog and starts the lookups: music by id (or the local path), filter by
     * id, and activity by id unless it is "0". A name-only activity becomes a local model. The
     * receiver registered last gets the download service's broadcast.
     */
    private void initFirstConfig() {
        // 展示参与的活动名称
        if (!TextUtils.isEmpty(startActivityName)) {
            ToastUtil.getInstance().showLongToast("正在参加: " + startActivityName);
        }
        AppLogger.debug(logTag, "initFirstConfig: -mCurType: " + currentType + "  mInitActiveId: " + initActiveId + "  mInitMp3Id: " + initMp3Id + "  mInitFilterId: " + initFilterId + "  mInitMp3Path: " + initMp3Path);
        if (TextUtils.isEmpty(initActiveId) && TextUtils.isEmpty(initMp3Id) && TextUtils.isEmpty(initMp3Path) && TextUtils.isEmpty(initFilterId)) {
            return;
        }

        getRecordActivity().progressDialogShow("正在初始化...");
        if (!TextUtils.isEmpty(initMp3Id)) {
            requestMp3Info(initMp3Id);
        } else {
            useLocalMp3();
        }
        if (!TextUtils.isEmpty(initFilterId)) {
            requestFilterInfo(initFilterId);
        }
        if (!TextUtils.isEmpty(initActiveId) && !"0".equals(initActiveId)) {
            requestActive(initActiveId);
        } else if (!TextUtils.isEmpty(initActiveName)) {
            activeModel = new ActiveModel();
            activeModel.setId("0");
            activeModel.setName(initActiveName);
            setBottomTabVisibility(View.GONE);
        }
        effectReceiver = new StartEffectReceiver();
        activity.registerReceiver(effectReceiver, new IntentFilter("com.bokecc.dance.record.firsttakevideo"));
    }

    /**
     * Reads "downstate": 1 is ignored, 2 applies the downloaded music and filter and unregisters
     * the receiver. Any other value, including a missing extra (0), shows a failure toast and
     * closes the activity.
     */
    private class StartEffectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.error(logTag, "onReceive: ----- StartEffectTakeVideoReceiver  =  " + intent.getIntExtra("downstate", 0));
            switch (intent.getIntExtra("downstate", 0)) {
                case 1:
                    break;
                case 2:
                    getRecordActivity().progressDialogHide();
                    initAfterDownloadEffect(intent);
                    if (effectReceiver != null) {
                        activity.unregisterReceiver(effectReceiver);
                        effectReceiver = null;
                    }
                    break;
                default:
                    ToastUtil.getInstance().showToast4("音乐下载失败，退出重试！", Toast.LENGTH_SHORT);
                    getActivity().finish();
            }
            ScreenUtils.hideSystemUi(getActivity());
        }
    }

    /**
     * currentFilter is nulled before updateFilterModel so changeSticker always rebuilds for the
     * downloaded filter, even if its id matches. Music goes into the current mode's slot.
     */
    private void initAfterDownloadEffect(Intent intent) {
        AppLogger.debug(logTag, "initAfterDownloadEffect: -----");
        Mp3Model mp3Model = (Mp3Model) intent.getSerializableExtra("mp3Model");
        FilterModel filterModel = (FilterModel) intent.getSerializableExtra("filterModel");
        setMusic(mp3Model, "xiuwu".equals(currentType) ? 1 : 2);
        if (filterModel != null) {
            currentFilter = null;
            updateFilterModel(filterModel);
        }
        showPendingToast();
    }

    private void showPendingToast() {
        if (!TextUtils.isEmpty(pendingToast)) {
            ToastUtil.getInstance().showToast4(pendingToast, Toast.LENGTH_LONG);
            pendingToast = null;
        }
    }

    /**
     * 有音乐id的情况下，获取音乐信息
     */
    private void requestMp3Info(String mp3Id) {
        // Page "8" is used for xiuwu and as the default, and "10" for tinyvideo.
        String page = "8";
        if ("xiuwu".equals(currentType)) {
            page = "8";
        } else if ("tinyvideo".equals(currentType)) {
            page = "10";
        }
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getMp3InfoById(page, mp3Id),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        handleMp3Info((Mp3Model) o, info);
                    }

                    // A null model or empty id falls back to the local music path. Otherwise the
                    // download service starts with music alone when no filter id was given, or
                    // with both once the filter is already loaded. If the filter is still pending,
                    // handleFilterInfo starts the combined download, so whichever response arrives
                    // second launches it.
                    public void handleMp3Info(Mp3Model mp3Model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (mp3Model == null || TextUtils.isEmpty(mp3Model.getId())) {
                            onMp3ConfigFailed();
                            getRecordActivity().progressDialogHide();
                            useLocalMp3();
                            return;
                        }

                        currentMp3 = mp3Model;
                        if (TextUtils.isEmpty(initFilterId)) {
                            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
                            intent.putExtra("type", "tinyvideo");
                            intent.putExtra("Mp3Model", currentMp3);
                            activity.startService(intent);
                        } else if (currentFilter != null) {
                            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
                            intent.putExtra("type", "tinyvideo");
                            intent.putExtra("Mp3Model", currentMp3);
                            intent.putExtra("FilterModel", currentFilter);
                            activity.startService(intent);
                        }
                    }

                    @Override
                    public void onFailure(String message, int rc) throws Exception {
                        onMp3ConfigFailed();
                        getRecordActivity().progressDialogHide();
                        useLocalMp3();
                    }
                });
    }

    /**
     * 如果配置了音乐路径，直接使用
     */
    private void useLocalMp3() {
        if (TextUtils.isEmpty(initMp3Path) || !FileUtils2.isFileExistsSafely(initMp3Path))
            return;

        final Mp3Model mp3Model = new Mp3Model();
        mp3Model.setId("-1");
        mp3Model.setName(initMp3Path.substring(initMp3Path.lastIndexOf("/") + 1, initMp3Path.lastIndexOf(".")));
        mp3Model.setPath(initMp3Path);
        setMusic(mp3Model, 1);
        getRecordActivity().progressDialogHide();
    }

    /**
     * 配置音乐异常，退回到无音乐录制
     */
    private void onMp3ConfigFailed() {
        initMp3Id = null;
        if (TextUtils.isEmpty(initFilterId)) {
            getRecordActivity().progressDialogHide();
            showPendingToast();
        } else if (currentFilter != null) {
            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
            intent.putExtra("FilterModel", currentFilter);
            activity.startService(intent);
        }
    }

    /**
     * 配置滤镜Id，获取滤镜信息，根据音乐成功与否走相应下载流程
     */
    private void requestFilterInfo(String filterId) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getFilterInfoById(filterId),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        handleFilterInfo((FilterModel) o, info);
                    }

                    // A missing model or empty props id is treated as failure. Otherwise the
                    // service starts with the filter alone when no music id was given, or with
                    // both once the music is loaded, which pairs with handleMp3Info.
                    public void handleFilterInfo(FilterModel filterModel, ResponseCallback.ResponseInfo info) throws Exception {
                        currentFilter = filterModel;
                        if (currentFilter == null || TextUtils.isEmpty(currentFilter.getProps_id())) {
                            onFilterConfigFailed();
                            getRecordActivity().progressDialogHide();
                            return;
                        }
                        if (TextUtils.isEmpty(initMp3Id)) {
                            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
                            intent.putExtra("FilterModel", currentFilter);
                            activity.startService(intent);
                        } else if (currentMp3 != null) {
                            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
                            intent.putExtra("type", "tinyvideo");
                            intent.putExtra("Mp3Model", currentMp3);
                            intent.putExtra("FilterModel", currentFilter);
                            activity.startService(intent);
                        }
                    }

                    @Override
                    public void onFailure(String message, int rc) throws Exception {
                        onFilterConfigFailed();
                        getRecordActivity().progressDialogHide();

                    }
                });
    }

    /**
     * 配置水印滤镜错误
     */
    private void onFilterConfigFailed() {
        initFilterId = null;
        if (TextUtils.isEmpty(initMp3Id)) {
            getRecordActivity().progressDialogHide();
        } else if (currentMp3 != null) {
            Intent intent = new Intent(activity, DownLoadMp3FilterService.class);
            intent.putExtra("type", "tinyvideo");
            intent.putExtra("Mp3Model", currentMp3);
            activity.startService(intent);
        }
    }

    /**
     * 配置了活动Id，获取到活动信息，并隐藏底部栏
     */
    private void requestActive(String activeId) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getActive(activeId),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        handleActiveInfo((ActiveModel) o, info);
                    }

                    public void handleActiveInfo(ActiveModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        activeModel = model;
                        if (currentMp3 == null && currentFilter == null) {
                            getRecordActivity().progressDialogHide();
                        }
                        if (activeModel != null) {
                            setBottomTabVisibility(View.GONE);
                            ToastUtil.getInstance().showLongToast("正在参加: " + activeModel.getName());
                        }
                    }

                    @Override
                    public void onFailure(String message, int rc) throws Exception {
                        AppLogger.debug(logTag, "onFailure: --获取活动失败！" + message);
                        getRecordActivity().progressDialogHide();
                        if (!TextUtils.isEmpty(initActiveId) || !TextUtils.isEmpty(initActiveName)) {
                            activeModel = new ActiveModel();
                            activeModel.setId(initActiveId);
                            activeModel.setName(initActiveName);
                            setBottomTabVisibility(View.GONE);
                            ToastUtil.getInstance().showLongToast("正在参加:. " + activeModel.getName());
                        }
                    }
                });
    }

    public VideoRecordActivity getRecordActivity() {
        return (VideoRecordActivity) getHostActivity();
    }

    /**
     * Showing the bottom tabs is suppressed while an activity model is set; hiding always reaches
     * the activity.
     */
    private void setBottomTabVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (activeModel == null) {
                getRecordActivity().setBottomTabVisibility(visibility);
            }
        } else {
            getRecordActivity().setBottomTabVisibility(visibility);
        }
    }

    /**
     * Both buttons clear the header state. Confirm first opens the template screen, with params
     * built before the clear, so the user can pick a header for the new music.
     */
    private void showHeaderResetDialog() {
        DialogFactory.createGeneral2DialogFull(activity, new DialogInterface.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                Map<String, Object> params = new HashMap<>();
                params.put("mp3name", currentMp3 == null ? "" : currentMp3.getName());
                params.put("team", currentMp3 == null ? "" : currentMp3.getTeam());
                params.put("authorname", authorName);
                params.put("paths", videoHeaderPaths);
                params.put("videoHeaderPath", videoHeaderPath);
                params.put("videoHeaderUrl", videoHeaderUrl);
                params.put("videoAnimType", videoAnimType);
                params.put("fromActivity", 0);
                IntentUtils.openDynamicTemplate(activity, params);
                if (videoHeaderPaths != null) videoHeaderPaths.clear();
                videoHeaderPath = "";
                videoHeaderUrl = "";
                videoAnimType = "";
                authorName = "";
                if (videoHeaderPaths != null && videoHeaderPaths.size() > 0) {
                    mIvVideoHeader.setActivated(true);
                } else {
                    mIvVideoHeader.setActivated(false);
                }
            }
        }, new DialogInterface.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                if (videoHeaderPaths != null) videoHeaderPaths.clear();
                videoHeaderPath = "";
                videoHeaderUrl = "";
                videoAnimType = "";
                authorName = "";
                if (videoHeaderPaths != null && videoHeaderPaths.size() > 0) {
                    mIvVideoHeader.setActivated(true);
                } else {
                    mIvVideoHeader.setActivated(false);
                }
            }
        }, "", "选择新舞曲，已设置的片头将不会保留，请重新设置。", "", "重新设置", "取消", true, true);
    }

    /**
     * Sends a click event with effect, music, countdown and camera state. Flash is reported for
     * the back camera and mirror for the front, each as "1" or "0". The editor opens with the
     * draft path; configName is the file name without extension, e.g. ".../ab12.mp4" gives "ab12".
     * After 3 s the idle UI is restored and next and record are enabled again.
     */
    private void goToVideoEdit(String finalPath) {
        HashMapReplaceNull<String, Object> argument = new HashMapReplaceNull<>();
        argument.put("event_id", "e_lite_button_click");
        if (currentFilter != null && !TextUtils.isEmpty(currentFilter.getProps_id())) {    //滤镜
            argument.put("p_tool", currentFilter.getProps_id());
        } else {
            argument.put("p_tool", "0");
        }
        if (currentMp3 != null && !TextUtils.isEmpty(mp3Path)) {//音乐
            argument.put("p_music", currentMp3.getId());
        } else {
            argument.put("p_music", "0");
        }
        if (countdownEnabled) {//定时
            argument.put("p_cd", "1");
        } else {
            argument.put("p_cd", "0");
        }
        if (cameraPosition == 0) {//闪关灯
            if (flashMode == "torch") {
                argument.put("p_flash", "1");
            } else {
                argument.put("p_flash", "0");
            }
        } else {//镜像
            if (mirrorEnabled) {
                argument.put("p_mirror", "1");
            } else {
                argument.put("p_mirror", "0");
            }
        }
        argument.put("p_camera", cameraPosition);//摄像头
        EventLog.sendEvent(argument);

        sendLogCaptureVideoAsync(finalPath);
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", finalPath);
        if ("xiuwu".equals(currentType)) {
            bundle.putInt("videoType", 1);//区分修舞和小视频
        } else if ("tinyvideo".equals(currentType)) {
            bundle.putInt("videoType", 3);//区分修舞和小视频
        }
        bundle.putString("configName", finalPath.substring(finalPath.lastIndexOf("/") + 1, finalPath.lastIndexOf(".")));
        bundle.putBoolean("isFromDraft", false);
        bundle.putString("extras", extras);
        IntentUtils.openVideoEditor(getRecordActivity(), bundle);

        getRecordActivity().progressDialogHide();
        mLlNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityInvalid(getHostActivity())) {
                    resetRecordUi();
                    mLlNext.setEnabled(true);
                    mRecordBtn.setEnabled(true);
                }
            }
        }, 3000);
    }

    /**
     * Sends only when a concat duration was recorded. The clip count and duration go to both logs,
     * then the logger is reset for the next concatenation.
     */
    private void sendLogVideoConcat() {
        if (concatLogger.get("duration") != null) {
            AppComponents.getLog().logMap("capture_video_concat", concatLogger.getDurations());
            AppLogger.debug(logTag, "sendLogVideoConcat: --- " + concatLogger.toString());
            HashMapReplaceNull<String, Object> argument = new HashMapReplaceNull<>();
            argument.put("event_id", "e_lite_record_end");
            argument.put("p_cnt", concatLogger.get("clip_count"));
            argument.put("p_ms", concatLogger.get("duration"));
            EventLog.sendEvent(argument);

            concatLogger.reset();
        }
    }

    /**
     * Does nothing once pageLogger is disabled. Type defaults to 1, becoming 2 for tinyvideo, and
     * camera and preview sizes are added before the log is sent and the logger reset.
     */
    private void sendLogEnterCapture() {
        if (!pageLogger.getEnabled()) return;

        pageLogger.endDuration("init_duration");
        pageLogger.put("type", 1);
        if ("xiuwu".equals(currentType)) {
            pageLogger.put("type", 1);
        } else if ("tinyvideo".equals(currentType)) {
            pageLogger.put("type", 2);
        }
        pageLogger.put("position", cameraPosition);
        pageLogger.put("preview_height", mRecorder.getPreviewHeight());
        pageLogger.put("preview_width", mRecorder.getPreviewWidth());
        pageLogger.put("support_resolution", toSizeStrings(mRecorder.getSupportedPreviewSize()));
        AppComponents.getLog().logMap("enter_capture", pageLogger.getDurations());
        AppLogger.debug(logTag, "sendLogEnterCapture: " + pageLogger.toString());

        pageLogger.reset();
    }

    /**
     * Runs the capture log on a new thread, since it probes the video file.
     */
    private void sendLogCaptureVideoAsync(final String finalPath) {
        VideoRecordFragment fragment = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fragment.sendLogCaptureVideo(finalPath);
            }
        }).start();
    }

    /**
     * Synchronized on the fragment, like the focus counters and recordFps, so counters are not
     * changed while being read. A missing or empty path skips the log entirely. Video stats come
     * from a file probe and fall back to zeros when the probe fails. The logger and focus counters
     * are reset afterwards.
     */
    private synchronized void sendLogCaptureVideo(String finalPath) {
        AppLogger.debug(logTag, "sendLogCaptureVideo: ---videoPath: " + finalPath + "   " + FileUtils2.isFileExistsSafely(finalPath));
        if (TextUtils.isEmpty(finalPath) || !FileUtils2.isFileExistsSafely(finalPath))
            return;

        captureLogger.put("type", 1);
        if ("xiuwu".equals(currentType)) {
            captureLogger.put("type", 1);
        } else if ("tinyvideo".equals(currentType)) {
            captureLogger.put("type", 2);
        }
        captureLogger.put("position", cameraPosition);
        captureLogger.put("preview_height", mRecorder.getPreviewHeight());
        captureLogger.put("preview_width", mRecorder.getPreviewWidth());
        if (currentFilter != null && !TextUtils.isEmpty(currentFilter.getProps_id())) {
            captureLogger.put("effect", currentFilter.getProps_id());
        } else {
            captureLogger.put("effect", -1);
        }
        captureLogger.put("beauty", beautyModel);
        captureLogger.put("hw", mRecorder.getIsUseMediaCodec() ? 1 : 0);
        captureLogger.put("support_resolution", toSizeStrings(mRecorder.getSupportedPreviewSize()));
        captureLogger.put("focus_mode_support", mRecorder.getSupportedFocusModes());
        captureLogger.put("exposure_value", Arrays.toString(new int[]
                {mRecorder.getExposureCompensation(), mRecorder.getMaxExposureCompensation(), mRecorder.getMinExposureCompensation()}));
        captureLogger.put("focus_preview_start", focusPreviewStart);
        captureLogger.put("focus_preview_succ", focusPreviewSucc);
        captureLogger.put("focus_recording_start", focusRecordStart);
        captureLogger.put("focus_recording_succ", focusRecordSucc);

        TDMediaInfo mediainfo = new TDMediaInfo(finalPath);
        boolean succ = mediainfo.prepare();
        if (succ) {
            captureLogger.put("fps_recorded", mediainfo.vFrameRate);
            captureLogger.put("video_width", mediainfo.vWidth);
            captureLogger.put("video_height", mediainfo.vHeight);
            captureLogger.put("bitrate", mediainfo.vBitRate);
            captureLogger.put("video_duration", mediainfo.vDuration);
        } else {
            captureLogger.put("fps_recorded", 0);
            captureLogger.put("video_width", 0);
            captureLogger.put("video_height", 0);
            captureLogger.put("bitrate", 0);
            captureLogger.put("video_duration", 0);
        }
        AppComponents.getLog().logMap("capture_video", captureLogger.getDurations());
        AppLogger.debug(logTag, "sendLogCaptureVideo: -- " + captureLogger.toString());

        captureLogger.reset();
        focusPreviewStart = 0;
        focusPreviewSucc = 0;
        focusRecordStart = 0;
        focusRecordSucc = 0;
    }

    /**
     * Focus attempts and successes counted separately for preview and recording, based on the
     * recording flag when the callback fires; reset after each capture log.
     */
    int focusPreviewStart = 0;
    int focusPreviewSucc = 0;
    int focusRecordStart = 0;
    int focusRecordSucc = 0;

    /**
     * Shows the focus marker at each focus start and counts starts and successes under the
     * fragment lock shared with sendLogCaptureVideo.
     */
    TDIRecordFocusCallback focusCallback = new TDIRecordFocusCallback() {
        @Override
        public void onFocusStart(Camera camera, float x, float y) {
            AppLogger.debug(logTag, "onFocusStart: ---(" + x + "," + y + ")");
            mFocusImageView.showAt((int) x, (int) y);
            synchronized (VideoRecordFragment.this) {
                if (recording) {
                    focusRecordStart++;
                } else {
                    focusPreviewStart++;
                }
            }
        }

        @Override
        public void onFocusing(Camera camera, float x, float y) {
            AppLogger.debug(logTag, "onFocusing: ---(" + x + "," + y + ")");
        }

        @Override
        public void onFocusSucceeded(Camera camera, float x, float y) {
            AppLogger.debug(logTag, "onFocusSucceeded: ---(" + x + "," + y + ")");
            synchronized (VideoRecordFragment.this) {
                if (recording) {
                    focusRecordSucc++;
                } else {
                    focusPreviewSucc++;
                }
            }
        }

        @Override
        public void onFocusFailed(Camera camera, float x, float y, String info) {
            AppLogger.debug(logTag, "onFocusFailed: ---(" + x + "," + y + ")  --- " + info);
        }
    };
    float fpsSum = 0;
    int fpsFrameCount = 0;

    /**
     * Averages the per-frame fps samples and resets them. For example, a sum of 150 over 5 samples
     * gives 30. Mode 0 stores it as the preview rate and mode 1 as the recording rate; no samples
     * gives 0.
     */
    private synchronized void recordFps(int mode) {
        float fps = 0;
        if (fpsFrameCount != 0) {
            fps = fpsSum / fpsFrameCount;
        }

        switch (mode) {
            case 0:
                captureLogger.put("fps_preview", fps);

                break;
            case 1:
                captureLogger.put("fps_recording", fps);
                break;
        }

        fpsSum = 0;
        fpsFrameCount = 0;
    }

    /**
     * Pass-through renderer that returns the incoming texture unchanged, leaving all drawing to
     * the engine's own filters.
     */
    TDIRender renderer = new TDIRender() {
        @Override
        public int onDrawFrame(GL10 gl, int texture) {
            return texture;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }
    };

    /**
     * Formats each camera size as width*height, e.g. "1280*720", for the logs.
     */
    private List<String> toSizeStrings(List<Camera.Size> sizes) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            result.add(sizes.get(i).width + "*" + sizes.get(i).height);
        }
        return result;
    }

    private RecordConfig recordConfig;

    // 设置录制参数
    private TDRecorderConfig buildRecorderConfig(RecordConfig recordConfig) {
        boolean isNew = "new".equals(ABParamManager.getRecordConfig());
        if (!isNew) return null;
        TDRecorderConfig config = null;
        if (recordConfig != null) {
            TDRecorderConfig.Builder builder = new TDRecorderConfig.Builder();

            boolean isShowRecord = false;

            VideoConfig videoConfig = recordConfig.getVideoConfig();
            AudioConfig audioConfig = recordConfig.getAudioConfig();

            if (videoConfig != null && videoConfig.getWidth() > 0 && videoConfig.getHeight() > 0 && videoConfig.getBitRate() > 0 && videoConfig.getBitRateMode() >= 0 && videoConfig.getFrameRate() > 0 && !TextUtils.isEmpty(videoConfig.getCodecName())) {
                builder.setWidth(videoConfig.getWidth());
                builder.setHeight(videoConfig.getHeight());
                builder.setVideoBitRate(videoConfig.getBitRate());
                builder.setBitRateMode(videoConfig.getBitRateMode());
                builder.setFrameRate(videoConfig.getFrameRate());
                builder.setAvDictOpts(videoConfig.getAvDictOpts());
                builder.setVideoCodecName(videoConfig.getCodecName());
                builder.setHardEncoder(videoConfig.isHardEncoder() == 1);

                if (audioConfig != null) {
                    builder.setAudioBitRate(audioConfig.getBitRate());
                    builder.setAudioCodecName(audioConfig.getCodecName());
                    builder.setLayoutType(audioConfig.getLayoutType());
                    builder.setSampleFmt(audioConfig.getSampleFmt());
                    builder.setSampleRate(audioConfig.getSampleRate());
                }
                //获取当前录制参数
                config = builder.build();
                isShowRecord = true;
                pageLogger.put("match_config_from", recordConfig.getMatch_config_from());
            }

            if (!isShowRecord) {
                pageLogger.put("match_config_from", 0);
                pageLogger.put("is_get_recorder_config", JsonHelper.getInstance().toJson(recordConfig));
            }
        } else {
            pageLogger.put("match_config_from", 0);
            pageLogger.put("is_get_recorder_config", "null");
        }
        return config;
    }

    private void hideRecordControls() {
        // do nothing
    }

    private void afterClick() {
        // do nothing
    }

    private void showRecordControls() {
        // do nothing
    }

    private static void emptyTask() throws Exception {
        // do nothing
    }

    /**
     * Tracks one mp3 download. Type 0 drives the progress dialog and applies the file when
     * finished. Every type updates the task's state, size and progress fields.
     */
    class Mp3DownloadListener implements DownloadListener {
        private DownloadTask task;
        private int type;

        public Mp3DownloadListener(DownloadTask task, int type) {
            this.task = task;
            this.type = type;
        }

        @Override
        public void onDownloadFinish(String path) {
            AppLogger.debug(logTag, "onDownloadFinish   type = " + type);
            // The task is marked finished and its downloaded size set to the total, so it reads as
            // complete even if no last progress event came.
            this.task.setState(DownloadState.FINISHED);
            DownloadTask task = this.task;
            task.setDownloadedSize(task.getTotalSize());
            this.task.setProgress(100);
            if (type == 0 && !ActivityCheckUtils.isFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Mp3DownloadListener.this.type == 0) {
                            getRecordActivity().progressDialogHide();
                            // A finished type-0 download sets the path on the current type's mp3
                            // and refreshes, which also recomputes maxDuration from the new file.
                            mp3Path = Mp3DownloadListener.this.task.getFilePath() + Mp3DownloadListener.this.task.getFileName();
                            AppLogger.debug(logTag, "run: ---- " + mp3Path);
                            Mp3Model downloadedMp3 = "xiuwu".equals(currentType) ? xiuwuMp3 : tinyVideoMp3;
                            if (downloadedMp3 != null) {
                                downloadedMp3.setPath(mp3Path);
                            }
                            refreshUIByType();
                            if (!TextUtils.isEmpty(videoHeaderPath)
                                    && "xiuwu".equals(currentType) && musicChanged) {
                                showHeaderResetDialog();
                            }
                        } else {
                            int downloadType = Mp3DownloadListener.this.type;
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            if (!ActivityCheckUtils.isFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Mp3DownloadListener.this.type == 0) {
                            getRecordActivity().progressDialogShow("音乐加载中...0%");
                        } else {
                            int downloadType = Mp3DownloadListener.this.type;
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadPause() {
            AppLogger.debug(logTag, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            AppLogger.debug(logTag, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            AppLogger.debug(logTag, "onDownloadFail");
            task.setState(DownloadState.FAILED);
        }

        @Override
        public void onDownloadProgress(long downloaded, long total, long speed) {
            this.task.setState(DownloadState.DOWNLOADING);
            this.task.setDownloadedSize(downloaded);
            this.task.setTotalSize(total);
            DownloadTask task = this.task;
            // Percent is computed in long arithmetic before narrowing; for example 512000 of
            // 2048000 bytes gives 25.
            long percent = 100L * downloaded / total;
            task.setProgress((int) percent);
            this.task.setSpeed((int) speed);
            AppLogger.error(logTag, "percent : " + percent);
            if (!ActivityCheckUtils.isFinishing(getRecordActivity())) {
                getRecordActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percent is recomputed on the UI thread. Values above 100 are skipped
                        // so the dialog never shows more than 100%.
                        int progress = (int) (downloaded * 100L / total);
                        if (progress > 100) {
                            return;
                        }
                        if (Mp3DownloadListener.this.type == 0) {
                            getRecordActivity()
                                    .progressDialogShow("音乐加载中..." + progress + "%");
                        } else {
                            int downloadType = Mp3DownloadListener.this.type;
                        }
                    }
                });
            }
        }
    }
}
