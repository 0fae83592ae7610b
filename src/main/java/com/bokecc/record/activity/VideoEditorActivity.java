/*
 * Shows a just-recorded or drafted video for editing and hands it on to the publish, preview or
 * drafts screens. onCreate reads the intent, loads or builds the draft config, sizes the preview
 * from the video, builds the GL video display and then wires the controls; initPreviewSize,
 * initVideoDisplay and initPlayControls must run in that order. An optional audio track is decoded
 * on a worker thread into a PCM player. Every finished video seek re-aligns that player to the
 * video using a millisecond offset the user changes in 50 ms steps. When the offset is not zero,
 * leaving for the next screen first runs SaveAudioTask, which cuts the shifted audio and merges it
 * into a copy of the video. handleResult then routes on by the save mode.
 */
package com.bokecc.record.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.DraftsActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseCameraActivity;
import com.bokecc.dance.models.event.EventPublishStudy;
import com.bokecc.dance.models.event.EventSaveDraft;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.danceshow.soundfile.PcmPlayer;
import com.bokecc.danceshow.soundfile.SoundFile;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.log.ActionLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.api.VideoEffectDisplayListener;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.entry.TDVideoEffectDisplayCreator;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Some state here is touched from worker threads as well as the main thread: soundFile and
 * isAudioDecoding are written by the decoding thread, and the progress TimerTask reads
 * isVideoPrepared; all view and player work is posted back to the main thread through uiHandler or
 * runOnUiThread.
 */
public class VideoEditorActivity extends BaseCameraActivity {
    String TAG = VideoEditorActivity.class.getSimpleName();
    private String videoPath;
    /**
     * Comes from the intent and may be replaced by the type stored in a draft title; type 1
     * enables the drafts button and the config's mp3 track, and types 2 and 4 set needsAudioMerge.
     */
    private int videoType;
    private String configName;
    /**
     * Only passed on to the publish screen.
     */
    private boolean needsAudioMerge = false;


    private TDIVideoEffectDisplay videoDisplay;
    private int videoWidth;
    private int videoHeight;
    /**
     * A rotation of 90 or 270 swaps width and height in initPreviewSize.
     */
    private float rotateAngle;
    /**
     * Used as the seek bar maximum while progress is set from positions divided by 1000, so the
     * bar counts whole seconds.
     */
    private float videoDuration;
    /**
     * Holds the rotated video size until resizePreview rescales both values to fit the screen.
     */
    int previewWidth;
    int previewHeight;

    @BindView(R.id.surfaceview)
    GLSurfaceView mGlSurfaceView;
    @BindView(com.ixdatia.fitness.R.id.iv_cover)
    ImageView mIvCover;
    @BindView(com.ixdatia.fitness.R.id.ll_seekbar)
    LinearLayout mLlSeekbar;
    @BindView(com.ixdatia.fitness.R.id.preview)
    FrameLayout mPreview;
    @BindView(com.ixdatia.fitness.R.id.rl_bottom)
    RelativeLayout mRlBottom;
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mIvBack;
    @BindView(com.ixdatia.fitness.R.id.tv_next)
    TextView mTvNext;
    @BindView(R.id.tv_play_time)
    TextView mTvPlayTime;
    @BindView(R.id.sb_time)
    SeekBar mSbTime;
    @BindView(R.id.tv_totle_time)
    TextView mTvTotleTime;
    @BindView(R.id.iv_max)
    ImageView mIvMax;
    @BindView(R.id.ll_cover)
    LinearLayout mLlCover;
    @BindView(R.id.tv_change_audio)
    TextView mChangeAudio;
    @BindView(R.id.ll_music)
    LinearLayout mLlMusic;
    @BindView(R.id.tv_player_drafts)
    TextView mTvPlayerDrafts;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.tv_info_title)
    TextView mTvInfoTitle;
    @BindView(R.id.ll_change_text_info)
    LinearLayout mLlChangeTextInfo;
    @BindView(R.id.btn_less)
    TextView mBtnLess;
    @BindView(R.id.btn_add)
    TextView mBtnAdd;
    @BindView(R.id.rl_change_audio)
    RelativeLayout mRlChangeAudio;
    @BindView(R.id.iv_music)
    ImageView mIvMusic;
    private Bitmap coverBitmap;
    private String coverTitle;
    private String coverPath;

    private TimerTask progressTask;
    /**
     * True while the user drags the seek bar, so timer-driven progress updates do not pull the
     * thumb back under the finger.
     */
    private boolean isSeeking = false;

    /**
     * Captured right after the system UI is hidden, so any later change in visibility can be
     * detected and undone.
     */
    private int initialUiVisibility;
    /**
     * Message codes handled by uiHandler on the main thread; several are posted with delays and
     * cancelled with removeMessages so that repeated actions restart the delay instead of
     * stacking.
     */
    private final int MSG_HIDE_SEEKBAR = 1;
    private final int MSG_UPDATE_PROGRESS = 2;
    private final int MSG_HIDE_CHANGE_INFO = 3;
    private final int MSG_AUDIO_PROGRESS = 4;
    private final int MSG_SEEK_START = 5;
    private final int MSG_SYNC_AUDIO = 6;

    private DraftsVideoConfig draftConfig;
    private String draftFilePath;
    /**
     * Result of the last successful audio merge, kept so that pressing next, preview or drafts
     * again with an unchanged offset reuses the file instead of merging again.
     */
    private String adjustedVideoPath;

    private boolean controlsEnabled = true;
    private int maxDurationSeconds = 60;
    /**
     * Created on the main thread, so background work (the progress timer, audio decoding) goes
     * through it to touch views and players.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_SEEKBAR:
                    mLlSeekbar.setVisibility(View.GONE);
                    mRlBottom.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_CHANGE_INFO:
                    mLlChangeTextInfo.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // The timer starts before the player is ready and keeps running during a drag;
                    // both cases are skipped here.
                    if (isVideoPrepared && mSbTime != null && videoDisplay != null && !isSeeking) {
                        // The cast applies before the division, so a position of 12345 ms becomes
                        // 12 on the seconds-based bar.
                        mSbTime.setProgress((int) videoDisplay.getCurrentPosition() / 1000);
                    }
                    break;
                case MSG_AUDIO_PROGRESS:
                    // arg1 carries the decoding fraction as a whole percent, for example 0.42
                    // becomes 42.
                    progressDialogShow(msg.arg1 + "% " + getResources().getString(R.string.load_audio_file));
                    break;
                case MSG_SEEK_START:
                    if (videoDisplay != null)
                        videoDisplay.seekTo(0);
                    break;
                case MSG_SYNC_AUDIO:
                    if (audioPlayer != null) {
                        // Posted with a delay by syncAudioToVideo when the offset is negative, and
                        // cancelled by pauseAudioPlayback.
                        audioPlayer.play();
                    }
                    break;
            }
        }
    };

    // 每3秒打印一次视频与音频的播放位置差
    Handler syncLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                StringBuffer buffer = new StringBuffer("播放时间 --- ");
                if (videoDisplay != null && audioPlayer != null) {
                    int videoPosition = (int) videoDisplay.getCurrentPosition();
                    int audioPosition = audioPlayer.getPosition();
                    StringBuffer logBuffer = buffer.append("video -current: " + videoPosition + "  audio " + audioPosition + "   diff=" + (videoPosition - audioPosition) + "  mDelayTime = " + audioOffsetMs);
                    Log.e(TAG, "handleMessage: --- " + logBuffer.toString());
                }
            }
            // Reschedules itself after every message, so once any message arrives the log repeats
            // every 3000 ms for as long as the handler gets messages.
            sendEmptyMessageDelayed(1, 3000L);
        }
    };

    /**
     * Drives progressTask; set to null in releaseResources so the cancel runs only once.
     */
    private Timer progressTimer = new Timer();
    private boolean isVideoPrepared = false;
    private boolean isFromDraft = false;
    private String startActivityName;
    private String extras;
    private boolean isWideVideo = false;
    /**
     * Positive values start the audio ahead of the video, negative ones delay it; the buttons move
     * it in 50 ms steps and zero means no merge is needed.
     */
    private int audioOffsetMs = 0;
    private SoundFile soundFile;
    /**
     * Set by the decoding thread and read in onVideoPrepared so the video does not play during
     * decoding.
     */
    private boolean isAudioDecoding = false;
    private PcmPlayer audioPlayer;
    /**
     * Becomes true once a PcmPlayer exists; from then on the video stays muted and the player
     * carries the sound.
     */
    private boolean isAudioEdited = false;
    private String audioPath;
    /**
     * Modes tell SaveAudioTask where to go after merging: preview only, on to publishing, or save
     * the draft and open the drafts list.
     */
    private static final int MODE_SAVE_NONE = 0;
    private static final int MODE_SAVE_AND_NEXT = 1;
    private static final int MODE_SAVE_AND_EXIT = 2;
    /**
     * Guards saveAudioChange so a second tap during a running merge starts no second task.
     */
    private boolean isMergingAudio = false;

    private boolean hasAdjustedVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and system UI hiding are set before super.onCreate and setContentView, so
        // the first layout already runs full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.hideSystemUi(this);
        initialUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        ButterKnife.bind(this);
        // Swiping back is turned off so the page is left only through onExitRequested or the
        // action buttons.
        setSwipeEnable(false);

        readIntentExtras();

        // Without a name from the intent a new draft name is generated, which also names the .txt,
        // .jpg and .mp4 files in the hidden drafts directory.
        if (TextUtils.isEmpty(configName)) {
            configName = DraftsVideoConfig.getNewDraftFileName();
        }
        //草稿config文件路径
        draftFilePath = FileUtils2.getHiddenDraftsDir() + configName + ".txt";
        // Small-video drafts keep their config as a hidden file in the drafts directory without
        // the "filter_" prefix; for example "filter_smallvideo--x" becomes "/.smallvideo--x.txt"
        // there.
        if (videoPath.contains("CCDownload/drafts/") && configName.contains("smallvideo")) {
            draftFilePath = FileUtils2.getDraftsDir() + "/." + configName.replace("filter_", "") + ".txt";
        }
        try {
            if (FileUtils2.isFileExistsSafely(draftFilePath)) {
                draftConfig = DraftsVideoConfig.fromJson(FileUtils2.readFileToString(new File(draftFilePath)));
            }
            // Draft videos without a config file are rebuilt from their name when it has more than
            // three "--" parts, and the type stored there replaces the intent's type.
            if (draftConfig == null && videoPath.contains("CCDownload/drafts/")) {
                String[] infos = configName.split("--");
                if (infos.length > 3) {
                    draftConfig = DraftsActivity.getVideoInfoFromTitle(configName);
                    videoType = draftConfig.getVideoType();
                }
            }
            // When neither the file nor the name yields a config, an empty one is used so the type
            // and start data below have somewhere to go.
            if (draftConfig == null) {
                draftConfig = new DraftsVideoConfig();
            }
            draftConfig.setVideoType(videoType);
            if (!TextUtils.isEmpty(startActivityName)) {
                draftConfig.setStartActivityName(startActivityName);
            }
            if (!TextUtils.isEmpty(extras)) {
                draftConfig.setExtras(extras);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Types 2 and 4 are flagged for the publish screen; this screen does nothing else with the
        // flag.
        if (2 == videoType || 4 == videoType) {
            needsAudioMerge = true;
        }

        Log.d(TAG, "onCreate: --  videoType: " + videoType + " --Videoinfo: " + videoWidth + "*" + videoHeight);
        // Must run before initVideoDisplay and initPlayControls. Both read
        // previewWidth/previewHeight, which this sets from the video size.
        initPreviewSize();
        initVideoDisplay();
        EventBus.getDefault().register(this);
        keepSystemUiHidden();
        initPlayControls();

        // The cover frame is taken off the main thread; tv_next and tv_player_drafts check it for
        // null and try again on the main thread if it is not ready yet.
        new Thread(this::loadCoverFrame).start();

        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", "e_shoot_page_preview");
        params.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
        params.put("p_source", EventLog.defaultSource);
        EventLog.sendEvent(params);
        ActionLogger.sender.trackPage("拍摄-视频预览处理页");
    }

    private void loadCoverFrame() {
        coverBitmap = TinyVideoCoverUtils.getFrameBitmap(videoPath, 1f);
    }

    private void readIntentExtras() {
        // All sizes, the duration and the rotation come from the caller; a missing extra leaves
        // zero, which then flows into the preview size and the seek bar maximum.
        videoPath = getIntent().getStringExtra("videoPath");
        videoType = getIntent().getIntExtra("videoType", 0);
        configName = getIntent().getStringExtra("configName");
        isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
        startActivityName = getIntent().getStringExtra("startActivityName");
        extras = getIntent().getStringExtra("extras");
        videoWidth = getIntent().getIntExtra("vWidth", 0);
        videoHeight = getIntent().getIntExtra("vHeight", 0);
        videoDuration = getIntent().getFloatExtra("vDuration", 0);
        rotateAngle = getIntent().getFloatExtra("vRotateAngle", 0);
    }

    private void keepSystemUiHidden() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Any change away from the captured state, such as a swipe revealing the bars, hides
            // the system UI again.
            if (visibility != initialUiVisibility) {
                ScreenUtils.hideSystemUi(currentActivity);
            }
        });
    }

    private void initVideoDisplay() {
        // Playback does not loop by itself; the listener below restarts from the start on
        // completion, and the ratio given here is the unscaled size from initPreviewSize, which
        // resizePreview keeps when it scales.
        videoDisplay = TDVideoEffectDisplayCreator.getInstance(this)
                .setInputVideoPath(videoPath)
                .setPlayerType(TDIVideoEffectDisplay.PlayerType.PLAYER_TYPE_IJKPLAYER)
                .setIsLoopPlayBack(false)
                .setWHRatio(previewWidth, previewHeight)
                .setGlSurfaceView(mGlSurfaceView)
                .setListener(new VideoEffectDisplayListener() {
                    @Override
                    public void onInit(TDIVideoEffectDisplay display) {
                        Log.d(TAG, "onInit: ");
                    }

                    @Override
                    public void onDestroy(TDIVideoEffectDisplay display) {
                        Log.d(TAG, "onDestroy: ----");
                    }

                    @Override
                    public void onFailed(TDIVideoEffectDisplay display, int state, String msg) {
                        Log.d(TAG, "onFailed: ---- " + state + "   " + msg);
                    }

                    @Override
                    public boolean onVideoInfo(TDIVideoEffectDisplay display, int what, int extra) {
                        return true;
                    }

                    @Override
                    public void onVideoPrepared(TDIVideoEffectDisplay mediaPlayer) {
                        AppLogger.debug(TAG, "onVideoPrepared: -----isAudioDecode: " + isAudioDecoding + "   mIsAudioEdit: " + isAudioEdited);
                        // Lets the progress timer start posting updates.
                        isVideoPrepared = true;
                        if (videoDisplay != null) {
                            videoDisplay.play();
                            // If the audio track is still decoding, the video is stopped right
                            // away and waits for the decode to finish.
                            if (isAudioDecoding) {
                                videoDisplay.pause();
                            }
                            // With a decoded track the video sound is muted and a seek to the
                            // start is forced, whose completion starts the PCM player in step with
                            // the video.
                            if (isAudioEdited) {
                                videoDisplay.setVolume(0, 0);
                                videoDisplay.seekTo(0);
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete(TDIVideoEffectDisplay mediaPlayer) {
                        Log.d(TAG, "onVideoComplete: ------");
                        if (videoDisplay != null) {
                            // Going back to the start triggers onVideoSeekComplete, which plays
                            // again, so the video repeats even though looping is off.
                            videoDisplay.seekTo(0);
                        }
                    }

                    @Override
                    public void onVideoSeekComplete(TDIVideoEffectDisplay mediaPlayer) {
                        Log.d(TAG, "onVideoSeekComplete: -----" + videoDisplay.isPlaying() + "  Xlong= " + System.currentTimeMillis());
                        // Every finished seek, whether from the seek bar, the offset buttons,
                        // completion or a prepared edited track, restarts the video and re-aligns
                        // the audio.
                        if (videoDisplay != null) {
                            videoDisplay.play();
                            syncAudioToVideo();
                        }
                    }

                    @Override
                    public boolean onVideoError(TDIVideoEffectDisplay mediaPlayer, int what, int extra) {
                        Log.d(TAG, "onVideoError: ---- " + what + "  " + extra);
                        return false;
                    }

                    @Override
                    public void onDrawReady(TDIVideoEffectDisplay mediaPlayer) {
                    }
                })
                .init();
    }

    private void initPlayControls() {
        mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap swaps the seek bar and the bottom bar; showing the seek bar schedules it
                // to hide after 2000 ms, and any earlier pending hide is dropped first.
                if (event.getAction() == MotionEvent.ACTION_UP && controlsEnabled) {
                    uiHandler.removeMessages(MSG_HIDE_SEEKBAR);
                    if (mLlSeekbar.getVisibility() == View.GONE) {
                        mLlSeekbar.setVisibility(View.VISIBLE);
                        mRlBottom.setVisibility(View.GONE);
                        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 2000);
                    } else {
                        mLlSeekbar.setVisibility(View.GONE);
                        mRlBottom.setVisibility(View.VISIBLE);
                    }
                    // A tap on the video also closes the audio offset panel.
                    if (mRlChangeAudio.getVisibility() == View.VISIBLE) {
                        mRlChangeAudio.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
        mSbTime.setProgress(0);
        // The maximum is the duration in whole seconds, matching the position/1000 updates and the
        // progress*1000 seek below.
        mSbTime.setMax((int) videoDuration);
        mTvPlayTime.setText("00:00");
        mTvTotleTime.setText(DateUtils2.formatDuration((long) videoDuration));
        mSbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvPlayTime.setText(DateUtils2.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                uiHandler.removeMessages(MSG_HIDE_SEEKBAR);
                // Holding the thumb cancels the auto-hide and blocks timer updates until release.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 2000);
                isSeeking = false;
                if (videoDisplay != null) {
                    // Bar progress is seconds and the player seeks in milliseconds, so 7 becomes
                    // 7000.
                    videoDisplay.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
        // Reset before scheduling so the timer posts nothing until onVideoPrepared sets it again.
        isVideoPrepared = false;
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (!isVideoPrepared) {
                    return;
                }
                uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        };
        // Runs at once and then every 500 ms on the Timer's own thread, which is why it only posts
        // a message.
        progressTimer.schedule(progressTask, 0, 500);
        // Runs after initVideoDisplay, so the display got the rotated size and the layout gets the
        // screen-fitted one.
        resizePreview();
        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath);
        mediaInfo.prepare();
        // Videos wider than 1.3 times their height count as wide; 1280x720 gives 1.78 and shows
        // the preview button, 720x1280 gives 0.56 and does not.
        if (mediaInfo.getWidth() * 1f / mediaInfo.getHeight() > 1.3) {
            isWideVideo = true;
            mGlSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout, so the button is placed
                    // once.
                    mGlSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] location = new int[2];
                    mGlSurfaceView.getLocationInWindow(location);
                    Rect rect = new Rect();
                    mGlSurfaceView.getLocalVisibleRect(rect);
                    int realReight = ScreenUtils.getScreenHeight(currentActivity) - ScreenUtils.getStatusBarHeight(currentActivity);
                    // Places the button halfway between the surface's visible bottom and the
                    // usable screen height; with a bottom of 608 and a height of 2100, realBottom
                    // is 1354 and the top margin 1399.
                    int realBottom = (rect.bottom + realReight) * 1 / 2;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvMax.getLayoutParams();
                    lp.topMargin = realBottom + 45;
                    mIvMax.setLayoutParams(lp);
                    mIvMax.setVisibility(View.VISIBLE);
                    Log.e(TAG, "onGlobalLayout: ---- " + location[0] + " " + location[1] + "   " + rect.toString() + "  " + lp.topMargin + "  screenH: " + realReight);
                }
            });
        }
        //Mp3
        if (1 == videoType && draftConfig != null && draftConfig.getMp3Model() != null) {
            Mp3Model mp3 = draftConfig.getMp3Model();
            if (!TextUtils.isEmpty(mp3.getPath()) && FileUtils2.isFileExistsSafely(mp3.getPath())) {
                audioPath = mp3.getPath();
                mChangeAudio.setVisibility(View.VISIBLE);
            }
        } else if (isFromDraft && isDraftPath(videoPath)) {
            // 草稿视频对应的音频文件名取视频文件名前两段，后缀为.m4a
            String tempPath = videoPath.replace(".mp4", "");
            tempPath = tempPath.substring(tempPath.lastIndexOf("/") + 1);
            String[] info = tempPath.split("--");
            // For ".../drafts/a--b--c.mp4" the parts are a, b and c and the track becomes
            // ".../drafts/a--b.m4a"; a name without "--" gives no track and no button.
            if (info.length > 1) {
                audioPath = videoPath.replace(".mp4", "");
                audioPath = audioPath.substring(0, audioPath.lastIndexOf("/") + 1) + info[0] + "--" + info[1] + ".m4a";
                mChangeAudio.setVisibility(View.VISIBLE);
            }
        }
        // The save-to-drafts button appears only for type 1 videos that did not come from the
        // drafts list.
        if (draftConfig.getVideoType() == 1 && !isFromDraft) {
            mTvPlayerDrafts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the rotated video inside the screen keeping its aspect: for a 720x1280 video on a
     * 1080x2160 screen the video ratio 1.78 is below the screen's 2.0, so the preview becomes
     * 1080x1920; a taller video would fill the height instead.
     */
    private void resizePreview() {
        int screenW = ScreenUtils.getScreenWidth(this);
        int screenH = ScreenUtils.getScreenHeight(this);
        float videoRatio = (float) previewHeight / previewWidth * 1f;
        float ratio = (float) screenH / screenW * 1f;
        if (videoRatio > ratio) {
            previewWidth = (int) (screenH / videoRatio);
            previewHeight = screenH;
        } else {
            previewHeight = (int) (screenW * videoRatio);
            previewWidth = screenW;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        lp.height = previewHeight;
        lp.width = previewWidth;
        mPreview.requestLayout();
        Log.d(TAG, "reSizePreview: --- mPreviewWH: " + previewWidth + "*" + previewHeight);
    }

    /**
     * Swaps the dimensions for videos rotated by 90 or 270 degrees so the preview matches the
     * upright picture.
     */
    private void initPreviewSize() {
        previewWidth = videoWidth;
        previewHeight = videoHeight;

        if (rotateAngle == 90 || rotateAngle == 270) {
            previewWidth = videoHeight;
            previewHeight = videoWidth;
        }
    }

    /**
     * Single entry point for all buttons bound by ButterKnife; next, preview and drafts share the
     * same rule of reusing a merged video or merging first when the offset is not zero.
     */
    @OnClick({com.ixdatia.fitness.R.id.iv_back, com.ixdatia.fitness.R.id.tv_next, R.id.ll_cover, R.id.ll_music, R.id.tv_change_audio, R.id.tv_player_drafts, R.id.iv_max, R.id.btn_less, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.ixdatia.fitness.R.id.iv_back:
                onExitRequested();
                break;
            case com.ixdatia.fitness.R.id.tv_next:
                // Without a cover frame nothing is saved: the frame is taken synchronously and the
                // user must tap again.
                if (coverBitmap == null) {
                    ToastUtil.getInstance().showToast5("正在准备资源,请稍后再试 " + videoPath);
                    coverBitmap = TinyVideoCoverUtils.getFrameBitmap(videoPath, 1f);
                    return;
                }
                saveCoverImage();
                // A non-zero offset needs the merged video; a result from an earlier merge is
                // reused only while its file exists, otherwise the merge runs and SaveAudioTask
                // opens the publish screen.
                if (audioOffsetMs != 0) {
                    if (hasAdjustedVideo && !TextUtils.isEmpty(adjustedVideoPath) && FileUtils2.isFileExistsSafely(adjustedVideoPath)) {
                        IntentUtils.openVideoPublish(this, adjustedVideoPath, configName, false, needsAudioMerge, draftConfig, true);
                    } else {
                        saveAudioChange(MODE_SAVE_AND_NEXT);
                    }
                } else {
                    //未调整音频时清空之前保存的调整路径
                    draftConfig.setAdjustPath("");
                    String nextPath = videoPath;
                    // For the "publish_study" caller the result is posted on the EventBus and the
                    // recording and editing screens are closed instead of opening the publish
                    // screen.
                    if ("publish_study".equals(extras)) {
                        EventBus.getDefault().post(new EventPublishStudy(draftConfig, videoPath, configName));
                        AppComponents.getActivity().finishActivitiesMatching(activity -> isEditorActivity(activity));
                    } else {
                        IntentUtils.openVideoPublish(this, nextPath, configName, false, needsAudioMerge, draftConfig, true);
                    }
                }

                break;
            case R.id.ll_music:
                Log.d(TAG, "onViewClicked: ---音乐");
                break;
            case R.id.ll_cover:
                // Hides the controls and pauses both the video and the PCM audio.
                mIvBack.setVisibility(View.GONE);
                mChangeAudio.setVisibility(View.GONE);
                mRlChangeAudio.setVisibility(View.GONE);
                mRlBottom.setVisibility(View.GONE);
                if (videoDisplay != null) {
                    videoDisplay.pause();
                }
                pauseAudioPlayback();
                if (isWideVideo) {
                    mIvMax.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_change_audio:
                // Decoding starts only once and runs asynchronously; if it has not finished yet
                // soundFile is null here and the panel is hidden, and the decode completion shows
                // it.
                if (!isAudioEdited)
                    loadAudioTrack();
                if (mRlChangeAudio.getVisibility() == View.GONE && soundFile != null) {
                    mRlChangeAudio.setVisibility(View.VISIBLE);
                } else {
                    mRlChangeAudio.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_less:
                // Any offset change drops the cached merged video, moves the offset by 50 ms,
                // shows it, and restarts playback from the start after 1000 ms; taps within that
                // second keep pushing the restart back.
                hasAdjustedVideo = false;
                adjustedVideoPath = "";
                audioOffsetMs -= 50;
                showAudioOffset(audioOffsetMs);
                uiHandler.removeMessages(MSG_SEEK_START);
                uiHandler.sendEmptyMessageDelayed(MSG_SEEK_START, 1000);
                break;
            case R.id.btn_add:
                hasAdjustedVideo = false;
                adjustedVideoPath = "";
                audioOffsetMs += 50;
                showAudioOffset(audioOffsetMs);
                uiHandler.removeMessages(MSG_SEEK_START);
                uiHandler.sendEmptyMessageDelayed(MSG_SEEK_START, 1000);
                break;
            case R.id.iv_max:
                // Opens the full preview, merging first when the offset is not zero and no usable
                // merged file exists.
                if (mRlChangeAudio.getVisibility() == View.VISIBLE) {
                    mRlChangeAudio.setVisibility(View.GONE);
                }
                if (audioOffsetMs != 0) {
                    if (hasAdjustedVideo && !TextUtils.isEmpty(adjustedVideoPath) && FileUtils2.isFileExistsSafely(adjustedVideoPath)) {
                        IntentUtils.openVideoPreview(this, adjustedVideoPath, videoType, isFromDraft, configName, draftConfig);
                    } else {
                        saveAudioChange(MODE_SAVE_NONE);
                    }
                } else {
                    //未调整音频时清空之前保存的调整路径
                    draftConfig.setAdjustPath("");
                    IntentUtils.openVideoPreview(this, videoPath, videoType, isFromDraft, configName, draftConfig);
                }

                break;
            case R.id.tv_player_drafts:
                if (coverBitmap == null) {
                    ToastUtil.getInstance().showToast5("正在准备资源,请稍后再试");
                    coverBitmap = TinyVideoCoverUtils.getFrameBitmap(videoPath, 1f);
                    return;
                }
                HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                params.put("event_id", "e_shoot_button_draft_editpage");
                params.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
                params.put("p_source", EventLog.defaultSource);
                EventLog.sendEvent(params);

                saveCoverImage();
                // The config is saved before branching so the cover data is kept; when a merge is
                // needed it is saved again after the merge with the new adjusted path.
                saveDraftConfig();
                if (audioOffsetMs != 0) {
                    if (hasAdjustedVideo && !TextUtils.isEmpty(adjustedVideoPath) && FileUtils2.isFileExistsSafely(adjustedVideoPath)) {
                        IntentUtils.openDrafts(this);
                        finish();
                    } else {
                        saveAudioChange(MODE_SAVE_AND_EXIT);
                    }
                } else {
                    draftConfig.setAdjustPath("");
                    saveDraftConfig();
                    IntentUtils.openDrafts(this);
                    finish();
                }
                break;
        }
    }

    /**
     * Used to close the recording and editing screens of both kinds after the study result has
     * been posted.
     */
    private static Boolean isEditorActivity(Activity a) {
        return a instanceof VideoRecordActivity
                || a instanceof VideoRecordXWActivity
                || a instanceof VideoEditorActivity
                || a instanceof VideoEditorXWActivity;
    }

    /**
     * An existing coverPath is written only if its file is missing; otherwise a new cover is
     * written into the hidden drafts directory only when the draft has no usable cover yet, so an
     * existing cover is kept.
     */
    private void saveCoverImage() {
        if (!TextUtils.isEmpty(coverPath)) {
            if (!FileUtils2.isFileExistsSafely(coverPath))
                BitmapUtils.savePngToPath(coverPath, coverBitmap);
            draftConfig.setCoverPath(coverPath);
            draftConfig.setCoverTitle(coverTitle);
        } else {
            String tempPath = draftConfig.getCoverPath();
            if (TextUtils.isEmpty(tempPath) || !FileUtils2.isFileExistsSafely(tempPath)) {
                coverPath = FileUtils2.getHiddenDraftsDir() + configName + ".jpg";
                BitmapUtils.savePngToPath(coverPath, coverBitmap);
                draftConfig.setCoverPath(coverPath);
                draftConfig.setCoverTitle(coverTitle);
            }
        }
    }

    /**
     * Overwrites the draft config file at draftFilePath with the current config; a write failure
     * is only logged.
     */
    private void saveDraftConfig() {
        try {
            FileUtils2.writeStringToFile(new File(draftFilePath), DraftsVideoConfig.toJsonString(draftConfig));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 249 are read; their cover, title and activity fields are
        // copied into the draft config, which is saved when a later save runs.
        if (requestCode == 249) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String tempCoverPath = data.getStringExtra("coverpath");
                String tempCoverTitle = data.getStringExtra("covertitle");
                String videoTitle = data.getStringExtra("videotitle");
                String activeids = data.getStringExtra("activeid");
                String activenames = data.getStringExtra("activename");

                draftConfig.setCoverPath(tempCoverPath);
                draftConfig.setCoverTitle(tempCoverTitle);
                draftConfig.setVideoTitle(videoTitle);
                draftConfig.setActiveId(activeids);
                draftConfig.setStartActivityName(activenames);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL display follows the activity's resume and pause.
        if (videoDisplay != null) {
            videoDisplay.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoDisplay != null) {
            videoDisplay.onPause();
        }
        pauseAudioPlayback();
        // On finish the resources are released here already; onDestroy releases them otherwise.
        if (isFinishing()) {
            ImageCacheManager.getInstance().clearCache();
            releaseResources();
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * Leaving a draft without an offset change finishes at once; every other exit asks first, and
     * only the discard button removes files and finishes.
     */
    private void onExitRequested() {
        String tips = "是否放弃当前作品？";
        if (isFromDraft) {
            tips = "是否放弃本次编辑？";
        }
        if (isFromDraft && audioOffsetMs == 0) {
            finish();
        } else {
            DialogFactory.createOrientedGeneral2Dialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            deleteTempFiles();
                            finish();
                        }
                    }, "", tips, "", "取消", "放弃", true, false,
                    getResources().getColor(R.color.c_333333),
                    General2Dialog.Orientation.vertical);
        }
    }

    /**
     * Only files of a new recording are deleted, named from configName in the hidden drafts
     * directory; drafts opened from the list keep their files.
     */
    private void deleteTempFiles() {
        if (!isFromDraft) {
            // 非草稿箱进入编辑页的删除缓存视频及想用信息
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".mp4");
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".txt");
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".jpg");
        }
    }

    @Override
    protected void onDestroy() {
        // Resources go before super.onDestroy; if onPause already released them while finishing,
        // this second call finds every field null and does nothing.
        releaseResources();
        super.onDestroy();
    }

    /** Drops the timer, the player, the audio player and the EventBus registration from onCreate. */
    private void releaseResources() {
        // Each resource is set to null after release, so calling this twice is harmless.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (videoDisplay != null) {
            videoDisplay.destroy();
            videoDisplay = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called from the decoding thread; the flag is reset there, while dialog, toast and player
     * work go to the main thread, and the video sound is turned back on since no PCM track will
     * replace it.
     */
    private void onAudioDecodeFailed() {
        isAudioDecoding = false;
        runOnUiThread(() -> {
            uiHandler.removeMessages(MSG_AUDIO_PROGRESS);
            progressDialogHide();
            ToastUtil.getInstance().showToast5("文件读取失败 - " + audioPath);
            if (videoDisplay != null) {
                videoDisplay.setVolume(1, 1);
                videoDisplay.play();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSaveDraft(EventSaveDraft eventSaveDraft) {
        finish();
    }

    /**
     * Checks the track, pauses and mutes the video, then decodes the file on a new thread; success
     * creates the PcmPlayer on the main thread and seeks the video to the start so the audio
     * starts in step.
     */
    private void loadAudioTrack() {
        if (TextUtils.isEmpty(audioPath) || !FileUtils2.isFileExistsSafely(audioPath)) {
            ToastUtil.getInstance().showToast5("音频文件丢失~" + FileUtils2.isFileExistsSafely(audioPath) + "  " + audioPath);
            return;
        }
        if (videoDisplay != null) {
            videoDisplay.pause();
            videoDisplay.setVolume(0, 0);
        }
        progressDialogShow(getResources().getString(R.string.load_audio_file));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isAudioDecoding = true;
                    long t = System.currentTimeMillis();
                    soundFile = SoundFile.create(audioPath, new SoundFile.ProgressListener() {
                        @Override
                        public boolean onProgress(double fractionComplete) {
                            Message msg = new Message();
                            msg.what = MSG_AUDIO_PROGRESS;
                            msg.arg1 = (int) (fractionComplete * 100);
                            // Progress messages are delayed by 100 ms; the completion code removes
                            // any still pending so a late one does not reopen the dialog.
                            uiHandler.sendMessageDelayed(msg, 100);
                            return true;
                        }

                        @Override
                        public void onComplete(String msg) {
                            Log.d(TAG, "onComplete: ----msg: " + msg + "   " + (System.currentTimeMillis() - t));
                        }
                    });
                    // SoundFile.create has returned here, so the file is fully decoded or null.
                    isAudioDecoding = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The player is created on the main thread and only while the display
                            // still exists, so the release on finish or destroy covers it.
                            if (soundFile != null && videoDisplay != null) {
                                audioPlayer = new PcmPlayer(soundFile);
                                isAudioEdited = true;
                                videoDisplay.seekTo(0);
                            }
                            // Runs on success and on a null result alike, so the dialog always
                            // closes here.
                            uiHandler.removeMessages(MSG_AUDIO_PROGRESS);
                            progressDialogHide();
                            if (soundFile != null) {
                                mRlChangeAudio.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.getInstance().showToast5("文件读取失败 - " + audioPath);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    onAudioDecodeFailed();
                } catch (SoundFile.InvalidInputException e) {
                    e.printStackTrace();
                    onAudioDecodeFailed();
                }
            }
        }).start();
    }

    // 视频静音，按偏移量播放解码后的音频：正偏移音频提前，负偏移音频延后开始
    private void syncAudioToVideo() {
        // Example: with the video at 2000 ms and an offset of +100 the audio seeks to 2100 and
        // plays now; with -100 it seeks to 2000 and starts 100 ms later.
        if (videoDisplay == null || audioPlayer == null) {
            return;
        }
        // The video stays muted while the PCM player carries the sound.
        videoDisplay.setVolume(0, 0);
        if (audioOffsetMs >= 0) {
            uiHandler.sendEmptyMessage(MSG_SYNC_AUDIO);
            audioPlayer.seekTo((int) videoDisplay.getCurrentPosition() + audioOffsetMs);
        } else {
            pauseAudioPlayback();
            audioPlayer.seekTo((int) videoDisplay.getCurrentPosition());
            uiHandler.sendEmptyMessageDelayed(MSG_SYNC_AUDIO, Math.abs(audioOffsetMs));
        }
    }

    /**
     * Also cancels a pending delayed start, so a paused track does not start later by itself.
     */
    private void pauseAudioPlayback() {
        if (audioPlayer != null) {
            uiHandler.removeMessages(MSG_SYNC_AUDIO);
            audioPlayer.pause();
        }
    }

    /**
     * Shows the offset in seconds with a forward or backward title: +150 shows "0.15" forward,
     * -150 shows "0.15" backward, and zero goes to the backward branch as "0.0".
     */
    private void showAudioOffset(int offset) {
        double audioOffset = (double) offset / 1000;
        if (offset > 0) {
            mTvInfoTitle.setText(R.string.change_audio_fw);
            mTvInfo.setText(audioOffset + "");
        } else {
            mTvInfoTitle.setText(R.string.change_audio_bw);
            mTvInfo.setText(Math.abs(audioOffset) + "");
        }
        showOffsetInfo();
    }

    /**
     * Each call restarts the 1500 ms timeout, so the hint stays while the user keeps tapping.
     */
    private void showOffsetInfo() {
        mLlChangeTextInfo.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(MSG_HIDE_CHANGE_INFO);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CHANGE_INFO, 1500);
    }

    /**
     * Stops playback and pending audio starts, then works out the part of the track to keep: a
     * positive offset drops the first offset ms of the audio, a negative one drops the last ones.
     */
    private void saveAudioChange(int modeSaveAndNext) {
        Log.d(TAG, "saveAudioChange: ---正在合成音频");
        if (isMergingAudio) {
            return;
        }
        if (videoDisplay != null && videoDisplay.isPlaying()) {
            videoDisplay.pause();
        }
        uiHandler.removeMessages(MSG_SEEK_START);
        uiHandler.removeMessages(MSG_SYNC_AUDIO);
        pauseAudioPlayback();
        int totalDuration = 0;
        if (videoDisplay != null) {
            totalDuration = (int) videoDisplay.getDuration();
        }
        int length = totalDuration;
        int endMs = length;
        // With a 10000 ms video and -300 the range is 0 to 9.7 s; with +200 it is 0.2 to 10.0 s.
        if (audioOffsetMs < 0) {
            endMs = endMs + audioOffsetMs;
        }
        double startTime = (double) Math.max(audioOffsetMs, 0) / 1000;
        double endTime = (double) endMs / 1000;
        Log.i(TAG, "saveRingtone: startTime " + startTime + " endTime " + endTime);
        // An offset that exceeds the video length gives an empty range, and no task runs.
        if (endTime < startTime)
            return;
        new SaveAudioTask(startTime, endTime, modeSaveAndNext).execute();
    }

    /**
     * Rounds seconds to the nearest audio frame; at 44100 Hz and 1024 samples per frame, 0.2 s
     * gives 8.61 + 0.5, so frame 9.
     */
    private int timeToFrame(double time) {
        return (int) (1.0 * time * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    /**
     * Cuts the frame range from the decoded track, strips the original sound from the video and
     * merges the two in the background, then in handleResult records the outcome in the config and
     * moves on by mode.
     */
    private class SaveAudioTask extends AsyncTask {
        private int startFrame = 0;
        private int endFrame = 0;
        TDVideoEditor editor = null;
        private String audioOutputPath;
        private String noAudioVideoPath;
        private String mergedVideoPath;
        private int fromeType;

        public SaveAudioTask(double startTime, double endTime, int modeType) {
            // Convert time to frame indices
            startFrame = timeToFrame(startTime);
            endFrame = timeToFrame(endTime);
            // Output paths in the cache directory
            audioOutputPath = FileUtils2.getCacheDir() + "audio.aac";
            noAudioVideoPath = FileUtils2.getCacheDir() + "video_no_audio.mp4";
            mergedVideoPath = FileUtils2.getCacheDir() + "outVideo.mp4";
            fromeType = modeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background step, so saveAudioChange refuses new
            // merges from here until handleResult.
            isMergingAudio = true;
            editor = new TDVideoEditor();
            editor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {
                @Override
                public void onProgress(TDVideoEditor fdkEditor, int progress) {
                }

                @Override
                public void onFailed(TDVideoEditor fdkEditor, String errorCode) {
                }
            });
            progressDialogShow("视频加紧合成中...");
            startTimeMs = System.currentTimeMillis();
        }

        long startTimeMs = 0;

        protected String cutAndMerge(Object... objects) {
            // Earlier outputs are removed first, so the existence check in handleResult reflects
            // this run only.
            File file = new File(audioOutputPath);
            if (file.exists()) {
                file.delete();
            }
            if (FileUtils2.isFileExistsSafely(noAudioVideoPath)) {
                FileUtils2.deleteFileByPath(noAudioVideoPath);
            }
            if (FileUtils2.isFileExistsSafely(mergedVideoPath)) {
                FileUtils2.deleteFileByPath(mergedVideoPath);
            }
            try {
                Log.d(TAG, "doInBackground: -1-------" + (System.currentTimeMillis() - startTimeMs) + "  " + Thread.currentThread().getName());
                // Writes endFrame - startFrame frames starting at startFrame to the AAC file.
                soundFile.writeFile(file,
                        startFrame,
                        endFrame - startFrame,
                        new SoundFile.ProgressListener() {
                            @Override
                            public boolean onProgress(double fractionComplete) {
                                return false;
                            }

                            @Override
                            public void onComplete(String msg) {
                                // When writing completes, the original video is copied without
                                // sound, and only if that returns 0 is the cut track merged in.
                                int result = editor.videoDeleteAudio(videoPath, noAudioVideoPath);
                                if (result == 0) {
                                    mergeAudioIntoVideo(editor, audioOutputPath, noAudioVideoPath, mergedVideoPath);

                                }

                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                if (file.exists()) {
                    file.delete();
                }
            }
            // The path is returned whether or not the merge succeeded; handleResult decides
            // success by whether the file exists.
            return mergedVideoPath;
        }

        protected void handleResult(String path) {
            super.onPostExecute(path);
            progressDialogHide();
            isMergingAudio = false;
            if (mRlChangeAudio.getVisibility() == View.VISIBLE) {
                mRlChangeAudio.setVisibility(View.GONE);
            }
            String nextPath = videoPath;
            // A merged file becomes the adjusted path and the next screen's input; otherwise the
            // original video goes on with the adjusted path cleared and a failure toast.
            if (FileUtils2.isFileExistsSafely(path)) {
                //设置新的路径
                draftConfig.setAdjustPath(path);
                hasAdjustedVideo = true;
                adjustedVideoPath = path;
                nextPath = path;
            } else {
                hasAdjustedVideo = false;
                adjustedVideoPath = "";
                draftConfig.setAdjustPath("");
                ToastUtil.getInstance().showToast5("视频合成失败");
            }
            Log.d(TAG, "onPostExecute: -----use time = " + (System.currentTimeMillis() - startTimeMs) + "   result = " + path + "   isFileExit: " + FileUtils2.isFileExistsSafely(path) + "  fromeType: " + fromeType);
            // Save-and-exit writes the config before opening the drafts list so the new adjusted
            // path is stored.
            switch (fromeType) {
                case MODE_SAVE_NONE:
                    IntentUtils.openVideoPreview(VideoEditorActivity.this, nextPath, videoType, isFromDraft, configName, draftConfig);
                    break;
                case MODE_SAVE_AND_NEXT:
                    IntentUtils.openVideoPublish(VideoEditorActivity.this, nextPath, configName, false, needsAudioMerge, draftConfig, true);
                    break;
                case MODE_SAVE_AND_EXIT:
                    saveDraftConfig();
                    IntentUtils.openDrafts(VideoEditorActivity.this);
                    finish();
                    break;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return cutAndMerge(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }

    /**
     * The videoPath and audioPath parameters hide the fields of the same names: here they are the
     * silent video and the cut track, and outVideo receives the result.
     */
    private int mergeAudioIntoVideo(TDVideoEditor editor, String audioPath, String videoPath, String outVideo) {
        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath, false);
        int result = -1;
        // Returns -1 when the media info cannot be read, without merging.
        if (mediaInfo.prepare()) {
            Log.i(TAG, "VideoMergeAudio: info--- " + mediaInfo.toString());
            String tempAudioPath = null;
            // If the input still has sound, it is stripped once more into a temporary file, which
            // is merged and then deleted.
            if (mediaInfo.isHaveAudio()) {
                tempAudioPath = AudioFileHelper.createFilePath(FileUtils2.getCacheDir(), mediaInfo.fileSuffix);
                editor.videoDeleteAudio(videoPath, tempAudioPath);
                videoPath = tempAudioPath;
            }
            result = editor.videoMergeAudio(videoPath, audioPath, outVideo);
            AudioFileHelper.deleteFile(tempAudioPath);
        }
        return result;
    }

    /**
     * True for paths under the drafts directory that are not small-video drafts; only these derive
     * an .m4a track from their name.
     */
    private boolean isDraftPath(String draftPath) {
        if (TextUtils.isEmpty(draftPath)) {
            return false;
        }
        String draftFile = "CCDownload/drafts/";
        return draftPath.contains(draftFile) && !isSmallVideoPath(draftPath);
    }

    /**
     * Matches any path that contains "smallvideo" or "filter_smallvideo"; an empty path is not a
     * small video.
     */
    private boolean isSmallVideoPath(String smPath) {
        if (TextUtils.isEmpty(smPath)) {
            return false;
        }
        return smPath.contains("smallvideo") || smPath.contains("filter_smallvideo");
    }
}
