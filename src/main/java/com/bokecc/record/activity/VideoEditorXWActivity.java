/*
 * Runs the preview-and-edit screen for a recorded or drafted video. It reads the video path, size,
 * rotation and type from the launching Intent, loads or builds a draft config from a JSON file,
 * and plays the video through an effect display fitted to the screen. For type 1 videos with a
 * stored music file, it can decode that file into a PCM player that plays alongside the muted
 * video, shifted in 50 ms steps. A main-thread Handler, fed partly by a Timer, drives progress,
 * delayed audio starts, restarts and hint hiding. Saving or publishing with a nonzero offset first
 * runs an AsyncTask that rebuilds the audio and muxes it into a new video; opening-title configs
 * arrive over EventBus and render over playback.
 */
package com.bokecc.record.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.DraftsActivity;
import com.bokecc.dance.app.BaseCameraActivity;
import com.bokecc.dance.models.VideoHeaderConfigModel;
import com.bokecc.dance.models.event.EventSaveDraft;
import com.bokecc.dance.models.event.EventVideoHeaderPreview;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.danceshow.soundfile.PcmPlayer;
import com.bokecc.danceshow.soundfile.SoundFile;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.api.TDIShowDanceTitlesDisplay;
import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.api.VideoEffectDisplayListener;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.entry.TDVideoEffectDisplayCreator;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Activity whose fields hold three groups of state: the playback state, the audio-offset state
 * shared by the Handler, decode thread and merge task, and the draft config that the save and
 * publish paths write.
 */
public class VideoEditorXWActivity extends BaseCameraActivity {

    @BindView(com.ixdatia.fitness.R.id.iv_player_back)
    ImageView ivPlayerBack;
    @BindView(com.ixdatia.fitness.R.id.tv_video_title)
    TextView mTvVideoTitle;
    @BindView(R.id.surfaceview)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.ll_bottom_op)
    LinearLayout rlBottomOp;
    @BindView(R.id.tv_player_drafts)
    TextView tvPlayerDrafts;
    @BindView(R.id.tv_player_send)
    TextView tvPlayerSend;
    @BindView(com.ixdatia.fitness.R.id.preview)
    FrameLayout mPreview;

    @BindView(R.id.ll_change_text_info)
    LinearLayout mLlChangeTextInfo;
    @BindView(R.id.tv_info_title)
    TextView mTvInfoTitle;
    @BindView(R.id.tv_info)
    TextView mTvInfo;

    @BindView(R.id.rl_up_op)
    RelativeLayout rlUpOp;
    @BindView(R.id.iv_player)
    ImageView ivPlayer;
    @BindView(R.id.tv_play_time)
    TextView mTvPlayTime;
    @BindView(R.id.tv_totle_time)
    TextView mTvTotleTime;
    @BindView(R.id.sb_time)
    SeekBar mSbTime;
    @BindView(R.id.tv_change_audio)
    TextView mChangeAudio;

    @BindView(R.id.rl_change_audio)
    RelativeLayout mRlChangeAudio;
    @BindView(R.id.btn_less)
    TextView btnLess;
    @BindView(R.id.btn_add)
    TextView btnAdd;

    /**
     * Baseline system UI flags, captured right after the navigation bar is hidden; the visibility
     * listener re-hides the bar whenever the flags differ from this value.
     */
    private int systemUiVisibility;
    private TDIVideoEffectDisplay effectDisplay;
    private String videoPath;
    private String configName;
    private String coverPath;
    /**
     * Read from the Intent, then possibly replaced by the value parsed from a draft title. Type 1
     * enables the audio-offset tools, and types 2 and 4 set isSpecialType for publishing.
     */
    private int videoType = 0;
    private boolean isSpecialType = false;
    /**
     * True while the user drags the seek bar, so the periodic progress update does not move the
     * thumb out from under the finger.
     */
    private boolean isSeeking = false;
    /**
     * Runs the progress task on its own thread, which only posts to messageHandler; onDestroy
     * cancels it.
     */
    private Timer progressTimer = new Timer();
    private TimerTask progressTask;
    /**
     * Set in onVideoPrepared; until then togglePlayback ignores taps and progress ticks do
     * nothing.
     */
    private boolean isVideoPrepared = false;
    private boolean isFromDraft = false;
    /**
     * Audio offset in milliseconds, changed in steps of 50. A positive value seeks the audio ahead
     * of the video; a negative value starts the audio that many milliseconds late.
     */
    private int audioDelayTime = 0;

    /**
     * Written on the decode thread and read on the main thread in onVideoPrepared, so a video that
     * becomes ready mid-decode stays paused.
     */
    private boolean isAudioDecoding = false;
    private boolean isAudioReady = false;
    /**
     * Set for the lifetime of one AudioMergeTask, so repeated save or publish taps start no second
     * merge.
     */
    private boolean isSaving = false;

    private PcmPlayer audioPlayer;
    private SoundFile soundFile;
    /**
     * Assigned only for type 1 videos whose stored music file exists; decoding and merging both
     * read from it.
     */
    private String audioPath;
    /**
     * Path of the last merged video. Every offset change clears it together with hasAdjustedAudio,
     * so the next save or publish merges again with the new offset.
     */
    private String adjustedAudioPath;
    private boolean hasAdjustedAudio = false;

    /**
     * Frame grabbed lazily from the video the first time a cover has to be written, then reused.
     */
    private Bitmap coverBitmap;

    private float rotateAngle;

    private String startActivityName;

    private DraftsVideoConfig draftConfig;

    /**
     * Non-null once a header has been applied; onVideoPrepared checks it so the header stored in
     * the draft is applied only on the first preparation.
     */
    private TDShowDanceTitlesData showDanceTitlesData = null;
    private VideoHeaderConfigModel videoHeader = null;

    private int videoWidth;
    private int videoHeight;
    private float videoDuration;
    /**
     * JSON file the draft config is read from and written back to.
     */
    private String draftFilePath;
    /**
     * First the video's pixel size corrected for rotation, then, after resizePreview, the
     * on-screen size in pixels.
     */
    int previewWidth;
    int previewHeight;
    private String coverTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is kept on and the navigation bar hidden before super.onCreate, so the
        // captured visibility flags describe the hidden state.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.hideNavigationBar(this);
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_xw);
        ButterKnife.bind(this);
        setSwipeEnable(false);
        readIntentExtras();
        if (TextUtils.isEmpty(configName)) {
            // A new draft name is generated when the caller passed none, so every later file path
            // has a base name.
            configName = DraftsVideoConfig.getNewDraftFileName();
        }
        draftFilePath = FileUtils2.getHiddenDraftsDir() + configName + ".txt";
        // videoPath must be present in the Intent, since contains on null throws. Short videos
        // already in the drafts folder keep their config in a dot-prefixed file, with the filter
        // prefix removed from the name.
        if (videoPath.contains("CCDownload/drafts/") && configName.contains("smallvideo")) {
            draftFilePath = FileUtils2.getDraftsDir() + "/." + configName.replace("filter_", "") + ".txt";
        }

        try {
            if (FileUtils2.isFileExistsSafely(draftFilePath)) {
                draftConfig = DraftsVideoConfig.fromJson(FileUtils2.readFileToString(new File(draftFilePath)));
            }
            // With no readable config, a drafts video whose name splits into more than three parts
            // on "--" (for example "a--b--c--d") is described by its title, and its type overrides
            // the Intent's.
            if (draftConfig == null && videoPath.contains("CCDownload/drafts/") && configName.split("--").length > 3) {
                draftConfig = DraftsActivity.getVideoInfoFromTitle(configName);
                videoType = draftConfig.getVideoType();
            }
            if (draftConfig == null) {
                draftConfig = new DraftsVideoConfig();
            }
            // Runs after the fallbacks so the config carries the final type. A read failure skips
            // this and the following steps, leaving draftConfig null.
            draftConfig.setVideoType(videoType);
            if (!TextUtils.isEmpty(startActivityName)) {
                draftConfig.setStartActivityName(startActivityName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (2 == videoType || 4 == videoType) {
            isSpecialType = true;
        }

        Log.d("VideoEditorXWActivity", "onCreate: --  videoType: " + videoType + " --Videoinfo: " + videoWidth + "*" + videoHeight);
        // initPreviewSize must run before initEffectDisplay, which passes
        // previewWidth/previewHeight to setWHRatio. initPlayControls then rescales them to screen pixels in
        // resizePreview, and onResume passes the rescaled values.
        initPreviewSize();
        initEffectDisplay();
        // Registration lets the save-draft and header-preview events reach this screen; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        keepNavigationBarHidden();

        initPlayControls();

        // Reports the preview-page view together with the video kind derived from the draft
        // config.
        HashMapReplaceNull<String, Object> hashMapReplaceNull = new HashMapReplaceNull<>();
        hashMapReplaceNull.put("event_id", "e_shoot_page_preview");
        hashMapReplaceNull.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
        hashMapReplaceNull.put("p_source", EventLog.defaultSource);
        EventLog.sendEvent(hashMapReplaceNull);

        ActionLogger.logSender.sendLog("拍摄-视频预览处理页");
    }

    private void readIntentExtras() {
        // Missing numeric extras default to 0. A zero width and height lead to the NaN case
        // described at resizePreview.
        videoPath = getIntent().getStringExtra("videoPath");
        videoType = getIntent().getIntExtra("videoType", 0);
        configName = getIntent().getStringExtra("configName");
        isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
        startActivityName = getIntent().getStringExtra("startActivityName");

        videoWidth = getIntent().getIntExtra("vWidth", 0);
        videoHeight = getIntent().getIntExtra("vHeight", 0);
        videoDuration = getIntent().getFloatExtra("vDuration", 0);
        rotateAngle = getIntent().getFloatExtra("vRotateAngle", 0);
    }

    private void keepNavigationBarHidden() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Any change away from the captured hidden state, such as a swipe that reveals the
                // bar, hides the navigation bar again.
                if (visibility != systemUiVisibility) {
                    ScreenUtils.hideNavigationBar(currentActivity);
                }
            }
        });
    }

    private void initEffectDisplay() {
        // Builds the display with MediaPlayer playback, looping off and the rotation-corrected
        // ratio, and binds it to the GL surface; playback control then flows through the listener
        // below.
        effectDisplay = TDVideoEffectDisplayCreator.getInstance(this)
                .setInputVideoPath(videoPath)
                .setPlayerType(TDIVideoEffectDisplay.PlayerType.PLAYER_TYPE_MEDIAPLAYER)
                .setIsLoopPlayBack(false)
                .setWHRatio(previewWidth, previewHeight)
                .setGlSurfaceView(mGlSurfaceView)
                .setListener(new VideoEffectDisplayListener() {

                    @Override
                    public void onInit(TDIVideoEffectDisplay videoEffectDisplay) {
                        Log.d("VideoEditorXWActivity", "onInit: ");
                    }

                    @Override
                    public void onDestroy(TDIVideoEffectDisplay videoEffectDisplay) {
                        Log.d("VideoEditorXWActivity", "onDestroy: ----");
                    }

                    @Override
                    public void onFailed(TDIVideoEffectDisplay videoEffectDisplay, int code, String msg) {
                        Log.d("VideoEditorXWActivity", "onFailed: ---- " + code + "   " + msg);
                    }

                    @Override
                    public void onDrawReady(TDIVideoEffectDisplay videoEffectDisplay) {

                    }

                    @Override
                    public void onVideoPrepared(TDIVideoEffectDisplay videoEffectDisplay) {
                        AppLogger.debug("VideoEditorXWActivity", "onVideoPrepared: -----isAudioDecode: " + isAudioDecoding);
                        // The video is started as soon as it is ready and paused again if the
                        // music is still decoding, so video and audio begin together once decoding
                        // finishes.
                        isVideoPrepared = true;
                        startPlayback();
                        if (isAudioDecoding) {
                            pausePlayback();
                        }
                        // If the music is already decoded, the video is muted and seeked to 0; the
                        // seek-complete callback then starts the PCM audio in sync.
                        if (isAudioReady && null != effectDisplay) {
                            effectDisplay.setVolume(0, 0);
                            effectDisplay.seekTo(0);
                        }
                        if (showDanceTitlesData == null) {
                            if (draftConfig != null) {
                                videoHeader = draftConfig.getVideoHeader();
                            }
                            if (videoHeader != null) {
                                applyVideoHeader(videoHeader);
                            }
                        }
                    }

                    @Override
                    public void onVideoSeekComplete(TDIVideoEffectDisplay videoEffectDisplay) {
                        // Every finished seek, whether from the seek bar, the restart after an
                        // offset change, the end of the video or a header update, restarts the
                        // audio at the matching position before resuming the video.
                        Log.d("VideoEditorXWActivity", "onVideoSeekComplete: -----" + effectDisplay.isPlaying() + "  Xlong= " + System.currentTimeMillis());
                        playAudioInSync();
                        startPlayback();
                    }

                    @Override
                    public boolean onVideoError(TDIVideoEffectDisplay videoEffectDisplay, int code, int subCode) {
                        Log.d("VideoEditorXWActivity", "onVideoError: ---- " + code + "  " + subCode);
                        // Returning false leaves the error to the player's default handling.
                        return false;
                    }

                    @Override
                    public boolean onVideoInfo(TDIVideoEffectDisplay videoEffectDisplay, int what, int extra) {
                        if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            Log.i("VideoEditorXWActivity", "mVideoEffectDisplay, MEDIA_INFO_VIDEO_RENDERING_START");
                        }
                        // Returning true marks every info event as handled; only rendering start
                        // is logged.
                        return true;
                    }

                    @Override
                    public void onVideoComplete(TDIVideoEffectDisplay videoEffectDisplay) {
                        // Looping is off, so returning to 0 here, followed by the seek-complete
                        // callback, replays the video from the start with the audio resynced.
                        Log.d("VideoEditorXWActivity", "onVideoComplete: ------");
                        if (effectDisplay != null) {
                            effectDisplay.seekTo(0);
                        }
                    }
                }).init();
    }

    private void initPlayControls() {

        mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // A tap toggles both control bars and always closes the audio-offset panel.
                // Returning false leaves the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (rlBottomOp.getVisibility() == View.GONE) {
                        rlBottomOp.setVisibility(View.VISIBLE);
                        rlUpOp.setVisibility(View.VISIBLE);
                    } else {
                        rlBottomOp.setVisibility(View.GONE);
                        rlUpOp.setVisibility(View.GONE);
                    }
                    if (mRlChangeAudio.getVisibility() == View.VISIBLE) {
                        mRlChangeAudio.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        mSbTime.setProgress(0);
        // The seek bar counts whole seconds: a 65.7 second video gives a maximum of 65 and a total
        // time built from 65 seconds.
        mSbTime.setMax((int) videoDuration);
        mTvPlayTime.setText("00:00");
        mTvTotleTime.setText(DateUtils2.formatDuration((long) videoDuration));
        mSbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mTvPlayTime.setText(DateUtils2.formatDuration(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                isSeeking = false;
                if (null != effectDisplay) {
                    // Progress is in seconds and seekTo takes milliseconds, so a thumb released at
                    // 12 seeks to 12000.
                    effectDisplay.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });

        // The flag is reset before the task is scheduled; the task runs on the timer thread and
        // only posts a message, so the seek bar is updated on the main thread.
        isVideoPrepared = false;
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (!isVideoPrepared) {
                    return;
                }
                messageHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            }
        };
        // First tick at once, then one every 500 ms.
        progressTimer.schedule(progressTask, 0, 500);
        // Runs after initEffectDisplay has used the raw video size, converting previewWidth and
        // previewHeight to screen pixels for onResume.
        resizePreview();

        // The offset tools appear only for type 1 videos whose draft names a music file that still
        // exists on disk.
        if (1 == videoType) {
            if (null != draftConfig && null != draftConfig.getMp3Model()) {
                Mp3Model mp3Model = draftConfig.getMp3Model();
                if (!TextUtils.isEmpty(mp3Model.getPath()) && FileUtils2.isFileExistsSafely(mp3Model.getPath())) {
                    audioPath = mp3Model.getPath();
                    mChangeAudio.setVisibility(View.VISIBLE);
                } else {
                    mChangeAudio.setVisibility(View.GONE);
                }
            } else {
                mChangeAudio.setVisibility(View.GONE);
            }
        } else {
            mChangeAudio.setVisibility(View.GONE);
        }

        if (isFromDraft) {
            tvPlayerDrafts.setVisibility(View.GONE);
        }

        // The title button appears only for header types 2 and 3 and only when the dance-head
        // setting is on.
        if (draftConfig != null && (draftConfig.getHeaderType() == 2 || draftConfig.getHeaderType() == 3) && MiscUtils.isDanceHeadOn(currentActivity)) {
            mTvVideoTitle.setVisibility(View.VISIBLE);
        } else {
            mTvVideoTitle.setVisibility(View.GONE);
        }

    }

    private void initPreviewSize() {
        previewWidth = videoWidth;
        previewHeight = videoHeight;
        // A 1280x720 video rotated by 90 or 270 degrees is shown as 720x1280, so the aspect ratio
        // matches the upright picture.
        if (rotateAngle == 90 || rotateAngle == 270) {
            previewWidth = videoHeight;
            previewHeight = videoWidth;
        }
    }

    /**
     * Fits the preview frame to the screen. videoRatio is preview height/width and screenRatio is
     * screen height/width. A 1280x720 preview on a 1080x1920 screen gives 0.5625 < 1.778, so the
     * width becomes 1080 and the height 607. If both video dimensions are 0 the ratio is NaN, the
     * comparison is false and the height becomes 0.
     */
    private void resizePreview() {
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        float ratio = 1.0f;
        float videoRatio = (previewHeight * 1.0f / previewWidth * ratio);
        float screenRatio = (height * 1.0f / width * ratio);
        if (videoRatio > screenRatio) {
            previewHeight = height;
            previewWidth = (int) (previewHeight / videoRatio);
        } else {
            previewWidth = width;
            previewHeight = (int) (previewWidth * videoRatio);
        }
        // The preview frame's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        layoutParams.height = previewHeight;
        layoutParams.width = previewWidth;
        mPreview.requestLayout();
        Log.d("VideoEditorXWActivity", "reSizePreview: --- mPreviewWH: " + previewWidth + "*" + previewHeight);
    }

    @OnClick({com.ixdatia.fitness.R.id.iv_player_back, R.id.tv_player_drafts, R.id.tv_player_send, R.id.iv_player,
            R.id.tv_change_audio, R.id.btn_less, R.id.btn_add, com.ixdatia.fitness.R.id.tv_video_title})
    public void onViewClicked(View view) {
        Map<String, Object> map;
        switch (view.getId()) {
            case R.id.btn_add:
                // Each tap shifts the audio 50 ms later and drops any merged file. The restart is
                // debounced: every tap removes the pending one and schedules another 1 s later, so
                // three quick taps from 0 give 150 and a single restart.
                hasAdjustedAudio = false;
                adjustedAudioPath = "";
                audioDelayTime += 50;
                showAudioDelay(audioDelayTime);
                messageHandler.removeMessages(MSG_RESTART_PLAYBACK);
                messageHandler.sendEmptyMessageDelayed(MSG_RESTART_PLAYBACK, 1000);
                break;
            case R.id.btn_less:
                // Same as the add button, moving the audio 50 ms earlier; starting from 0, two
                // taps give -100.
                hasAdjustedAudio = false;
                adjustedAudioPath = "";
                audioDelayTime -= 50;
                showAudioDelay(audioDelayTime);
                messageHandler.removeMessages(MSG_RESTART_PLAYBACK);
                messageHandler.sendEmptyMessageDelayed(MSG_RESTART_PLAYBACK, 1000);
                break;
            case R.id.iv_player:
                togglePlayback();
                break;
            case com.ixdatia.fitness.R.id.iv_player_back:
                confirmExit();
                break;
            case R.id.tv_change_audio:
                // The first tap starts an asynchronous decode, so soundFile is usually still null
                // and the panel stays closed here; the decode thread opens it when decoding
                // succeeds.
                if (!isAudioReady) {
                    loadAudioFile();
                }
                if (mRlChangeAudio.getVisibility() == View.GONE) {
                    EventLog.reportEvent2("e_shoot_page_preview_mua");
                }
                if (mRlChangeAudio.getVisibility() == View.GONE && soundFile != null) {
                    mRlChangeAudio.setVisibility(View.VISIBLE);
                } else {
                    mRlChangeAudio.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_player_drafts:

                HashMapReplaceNull<String, Object> hashMapReplaceNull = new HashMapReplaceNull<>();
                hashMapReplaceNull.put("event_id", "e_shoot_button_draft_editpage");
                hashMapReplaceNull.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
                hashMapReplaceNull.put("p_source", EventLog.defaultSource);
                EventLog.sendEvent(hashMapReplaceNull);

                ActionLogger.logSender.sendClickLog("拍摄-存草稿箱按钮");
                saveCoverImage();
                saveDraftConfig();
                if (0 != audioDelayTime) {
                    if (hasAdjustedAudio && !TextUtils.isEmpty(adjustedAudioPath) && FileUtils2.isFileExistsSafely(adjustedAudioPath)) {
                        IntentUtils.openDrafts(this);
                        finish();
                    } else {
                        exportAudioChange(0);
                    }
                } else {
                    draftConfig.setAdjustPath("");
                    saveDraftConfig();
                    IntentUtils.openDrafts(this);
                    finish();
                }
                break;
            case R.id.tv_player_send:
                // Publishing is handed the merged video when a current one exists, the merge
                // task's result otherwise, and the source video when there is no offset. This
                // screen stays open.
                EventLog.reportEvent2("e_shoot_page_preview_next");
                saveCoverImage();
                if (0 != audioDelayTime) {
                    if (hasAdjustedAudio && !TextUtils.isEmpty(adjustedAudioPath) && FileUtils2.isFileExistsSafely(adjustedAudioPath)) {
                        IntentUtils.openVideoPublish(this, adjustedAudioPath, configName, false, isSpecialType, draftConfig, true);
                    } else {
                        exportAudioChange(1);
                    }
                } else {
                    draftConfig.setAdjustPath("");
                    IntentUtils.openVideoPublish(this, videoPath,
                            configName, false, isSpecialType, draftConfig, true);
                }
                break;
            case com.ixdatia.fitness.R.id.tv_video_title:
                // Videos shorter than 30 seconds, including files that cannot be probed and so
                // report 0, cannot get a header.
                if (getVideoDurationSeconds() < 30) {
                    ToastUtil.getInstance().showToast5("小于30秒视频无法加片头！");
                    return;
                }
                EventLog.reportEvent2("e_shoot_page_preview_head");
                VideoHeaderConfigModel configModel = draftConfig.getVideoHeader();
                Mp3Model audioModel = draftConfig.getMp3Model();
                // The template screen is prefilled from the existing header, or from the music's
                // team when there is none. Its choice comes back through EventVideoHeaderPreview.
                map = new HashMap<>();
                map.put("mp3name", audioModel == null ? "" : audioModel.getName());
                map.put("team", configModel != null ? configModel.getTeam() : (audioModel == null ? "" : audioModel.getTeam()));
                map.put("authorname", configModel != null ? configModel.getAuthorName() : "");
                map.put("videoHeaderPath", "");
                if (configModel != null) {
                    map.put("paths", configModel.getInputImageList());
                    map.put("videoHeaderUrl", configModel.getTemplateUrl());
                    map.put("videoAnimType", configModel.getAnimationType());
                }
                map.put("fromActivity", 0);
                map.put("srcVideo", videoPath);
                IntentUtils.openDynamicTemplate(currentActivity, map);
                break;
        }
    }

    private int getVideoDurationSeconds() {
        // Probes the file itself. The duration is truncated, so 29.9 becomes 29, and a failed
        // probe returns 0.
        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath);
        if (mediaInfo.prepare()) {
            return (int) mediaInfo.vDuration;
        }
        return 0;
    }

    private void saveDraftConfig() {
        try {
            // Overwrites the whole config file with the current JSON. A failure is only printed,
            // so the on-disk draft can lag behind draftConfig.
            FileUtils2.writeStringToFile(new File(draftFilePath), DraftsVideoConfig.toJsonString(draftConfig));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void saveCoverImage() {
        // Once coverPath is set, the image is rewritten only if the file has gone. With no
        // coverPath, a cover is generated only when the config has no existing cover file, so a
        // cover chosen earlier is kept.
        if (!TextUtils.isEmpty(coverPath)) {
            if (!FileUtils2.isFileExistsSafely(coverPath)) {
                if (coverBitmap == null) {
                    coverBitmap = TinyVideoCoverUtils.getFrameBitmap(videoPath, 1.0f);
                }
                BitmapUtils.savePngToPath(coverPath, coverBitmap);
            }
            draftConfig.setCoverPath(coverPath);
            draftConfig.setCoverTitle(coverTitle);
        } else if (TextUtils.isEmpty(draftConfig.getCoverPath()) || !FileUtils2.isFileExistsSafely(draftConfig.getCoverPath())) {
            // The generated cover is named after the draft and sits next to the other draft files
            // that deleteDraftFiles removes.
            coverPath = FileUtils2.getHiddenDraftsDir() + configName + ".jpg";
            if (coverBitmap == null) {
                coverBitmap = TinyVideoCoverUtils.getFrameBitmap(videoPath, 1.0f);
            }
            BitmapUtils.savePngToPath(coverPath, coverBitmap);
            draftConfig.setCoverPath(coverPath);
            draftConfig.setCoverTitle(coverTitle);
        }
    }

    private void togglePlayback() {
        // Taps before the video is prepared do nothing. Pausing also stops the audio, and resuming
        // restarts it at the synced position only when music was decoded.
        if (!isVideoPrepared) {
            return;
        }
        if (effectDisplay.isPlaying()) {
            pausePlayback();
            stopAudio();
        } else {
            startPlayback();
            if (audioPlayer != null) {
                playAudioInSync();
            }
        }
    }

    private void startPlayback() {
        if (effectDisplay != null) {
            // The button icon shows pause while playing and play while paused.
            effectDisplay.play();
            ivPlayer.setImageResource(R.drawable.icon_player_pause);
        }
    }

    private void pausePlayback() {
        // Pausing an already paused display is skipped, so the icon is not changed needlessly.
        if (effectDisplay != null && effectDisplay.isPlaying()) {
            effectDisplay.pause();
            ivPlayer.setImageResource(R.drawable.icon_player_start);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ratio is set again before resuming, using the screen-fitted size from resizePreview.
        if (effectDisplay != null) {
            effectDisplay.setWHRatio(previewWidth, previewHeight);
            effectDisplay.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        effectDisplay.onPause();
        // Stopping the audio also drops a pending delayed start, so nothing plays after the screen
        // is left.
        stopAudio();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        String title = "";
        String content = isFromDraft ? "是否放弃本次编辑？" : "是否放弃当前作品？";
        // The condition reduces to "not from drafts, or offset changed": a new recording or a
        // changed draft asks first, while an untouched draft closes at once.
        if (!isFromDraft || (isFromDraft && audioDelayTime != 0)) {

            DialogFactory.createOrientedGeneral2Dialog(VideoEditorXWActivity.this, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    // The cancel button only records the tap; the dialog closes without further
                    // action.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    // Abandoning a new recording reports an abort event and removes its files;
                    // abandoning a draft edit keeps the draft files.
                    if (!isFromDraft) {
                        EventLog.reportEvent2("e_shoot_page_preview_abort");
                    }
                    deleteDraftFiles();
                    finish();
                }
            }, title, content, "", "取消", "放弃", true, false, getResources().getColor(R.color.c_333333), General2Dialog.Orientation.vertical);
        } else {
            finish();
        }
    }

    private void deleteDraftFiles() {
        // Only files of a new recording are removed: its video, config and cover, all named after
        // configName in the hidden drafts folder.
        if (!isFromDraft) {
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".mp4");
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".txt");
            FileUtils2.deleteFileByPath(FileUtils2.getHiddenDraftsDir() + configName + ".jpg");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and the timer stops progress posts to the handler once the screen
        // is gone.
        progressTask.cancel();
        progressTimer.cancel();
        ImageCacheManager.getInstance().clearCache();
        if (null != effectDisplay) {
            effectDisplay.destroy();
            effectDisplay = null;
        }
        if (null != audioPlayer) {
            // The PCM player is stopped before being released, and the field is cleared so later
            // callbacks find no player.
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSaveDraft(EventSaveDraft eventSaveDraft) {
        // Any save-draft event closes this screen.
        finish();
    }

    private void loadAudioFile() {
        // Decoding needs an existing music file; otherwise a toast shows the path and whether it
        // exists.
        if (!TextUtils.isEmpty(audioPath) && FileUtils2.isFileExistsSafely(audioPath)) {
            // The video is paused and muted before decoding, so it neither runs ahead nor sounds
            // during the wait.
            pausePlayback();
            effectDisplay.setVolume(0, 0);
            ivPlayer.setImageResource(R.drawable.icon_player_start);
            progressDialogShow(getResources().getString(R.string.load_audio_file));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final long startTime = System.currentTimeMillis();
                        isAudioDecoding = true;
                        soundFile = SoundFile.create(audioPath, new SoundFile.ProgressListener() {
                            @Override
                            public boolean onProgress(double completionRate) {
                                // Each progress report is posted 100 ms late as a whole percent;
                                // 0.42 becomes 42.
                                Message msg = new Message();
                                msg.what = MSG_AUDIO_LOAD_PROGRESS;
                                msg.arg1 = (int) (completionRate * 100);
                                messageHandler.sendMessageDelayed(msg, 100);
                                return true;
                            }

                            @Override
                            public void onComplete(String msg) {
                                Log.d("VideoEditorXWActivity", "onComplete: ----msg: " + msg + "   " + (System.currentTimeMillis() - startTime));
                            }
                        });
                        // Cleared only after a successful decode; the failure path clears it in
                        // onAudioLoadFailed.
                        isAudioDecoding = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The player is created on the main thread and only while the
                                // display still exists, so onDestroy releases it.
                                if (soundFile != null && effectDisplay != null) {
                                    audioPlayer = new PcmPlayer(soundFile);
                                    isAudioReady = true;
                                    // Seeking to 0 sends the flow through onVideoSeekComplete,
                                    // which starts the audio and the video together from the
                                    // start.
                                    effectDisplay.seekTo(0);
                                }
                                // Progress messages were posted with a delay, so any still queued
                                // are removed to keep them from reopening the dialog after it is
                                // hidden.
                                messageHandler.removeMessages(MSG_AUDIO_LOAD_PROGRESS);
                                progressDialogHide();
                                if (soundFile != null) {
                                    mRlChangeAudio.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtil.getInstance().showToast5("文件读取失败 - " + audioPath);
                                }
                            }
                        });

                    } catch (final IOException e) {
                        e.printStackTrace();
                        onAudioLoadFailed();
                    } catch (final SoundFile.InvalidInputException e) {
                        e.printStackTrace();
                        onAudioLoadFailed();
                    }
                }
            }).start();
        } else {
            ToastUtil.getInstance().showToast5("音频文件丢失~" + FileUtils2.isFileExistsSafely(audioPath) + "  " + audioPath);
        }
    }

    private void onAudioLoadFailed() {
        // Clears the decoding flag and, on the main thread, drops queued progress and hides the
        // dialog so the screen is usable again.
        isAudioDecoding = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageHandler.removeMessages(MSG_AUDIO_LOAD_PROGRESS);
                progressDialogHide();
                ToastUtil.getInstance().showToast5("文件读取失败 - " + audioPath);
            }
        });
    }

    private void playAudioInSync() {
        Log.d("VideoEditorXWActivity", "playAudio, mDelayTime: " + audioDelayTime);
        if (audioPlayer != null) {
            // The video is muted while PCM audio plays, so only the offset track is heard.
            effectDisplay.setVolume(0, 0);
            if (audioDelayTime >= 0) {
                // The play message is handled after this method returns, so the seek below runs
                // first. At video position 3000 ms and an offset of 150, the audio starts at 3150.
                messageHandler.sendEmptyMessage(MSG_PLAY_AUDIO);
                if (null != audioPlayer && null != effectDisplay) {
                    audioPlayer.seekTo((int) effectDisplay.getCurrentPosition() + audioDelayTime);
                }
            } else {
                // negative delay: hold the audio back and start it after the delay
                stopAudio();
                if (null != audioPlayer && null != effectDisplay) {
                    audioPlayer.seekTo((int) effectDisplay.getCurrentPosition());
                }
                // At video position 3000 ms and an offset of -200, the audio is set to 3000 and
                // starts 200 ms later, when the video is near 3200.
                messageHandler.sendEmptyMessageDelayed(MSG_PLAY_AUDIO, Math.abs(audioDelayTime));
            }
        }
    }

    private void stopAudio() {
        if (audioPlayer != null) {
            // The pending delayed start is removed too, or a negative-offset start could fire
            // after the pause.
            messageHandler.removeMessages(MSG_PLAY_AUDIO);
            audioPlayer.pause();
        }
    }


    /**
     * Message codes for messageHandler; each code selects one case in handleMessage.
     */
    private final int MSG_PROGRESS_UPDATE = 2;
    private final int MSG_HIDE_DELAY_INFO = 3;
    private final int MSG_AUDIO_LOAD_PROGRESS = 4;
    private final int MSG_RESTART_PLAYBACK = 5;
    private final int MSG_PLAY_AUDIO = 6;

    /**
     * Created as a field on the main thread, so every case runs there, including messages posted
     * from the timer and decode threads.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    if (!isVideoPrepared) {
                        return;
                    }
                    if (mSbTime != null && effectDisplay != null && !isSeeking) {
                        // The position is in milliseconds and the bar counts seconds, so 12500
                        // shows as 12.
                        mSbTime.setProgress((int) effectDisplay.getCurrentPosition() / 1000);
                    }
                    break;
                case MSG_HIDE_DELAY_INFO:
                    mLlChangeTextInfo.setVisibility(View.GONE);
                    break;
                case MSG_AUDIO_LOAD_PROGRESS:
                    progressDialogShow(msg.arg1 + "% " + getResources().getString(R.string.load_audio_file));
                    break;
                case MSG_RESTART_PLAYBACK:
                    // Runs once the offset buttons have been idle for 1 s, restarting the video
                    // and realigning the audio to the new offset.
                    startPlayback();
                    playAudioInSync();
                    break;
                case MSG_PLAY_AUDIO:
                    if (null != audioPlayer) {
                        audioPlayer.play();
                    }
                    break;
            }
        }
    };

    private final int MSG_NOOP = 0;
    private final int MSG_IDLE = 1;

    private void showAudioDelay(int audioDelayTime) {
        // Milliseconds are shown as seconds: 150 shows 0.15 under the forward label, and -100
        // shows 0.1 under the backward label. Zero falls in the backward branch and shows 0.0.
        double showValue = audioDelayTime / 1.0 / 1000;
        if (audioDelayTime > 0) {
            mTvInfoTitle.setText(R.string.change_audio_fw);
            mTvInfo.setText("" + showValue);
        } else {
            mTvInfoTitle.setText(R.string.change_audio_bw);
            mTvInfo.setText("" + Math.abs(showValue));
        }
        showDelayHintBriefly();
    }

    private void showDelayHintBriefly() {
        mLlChangeTextInfo.setVisibility(View.VISIBLE);
        // Each call restarts the 1.5 s countdown, so the hint stays visible while the user keeps
        // tapping.
        messageHandler.removeMessages(MSG_HIDE_DELAY_INFO);
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_DELAY_INFO, 1500);
    }

    private void exportAudioChange(int type) {
        Log.d("VideoEditorXWActivity", "saveAudioChange: ---正在合成音频");
        // Only one merge runs at a time; a second request while one is running is dropped, not
        // queued.
        if (isSaving) {
            return;
        }
        // Pending restarts and audio starts are removed, and playback is stopped, so nothing plays
        // while the files are rebuilt.
        messageHandler.removeMessages(MSG_RESTART_PLAYBACK);
        messageHandler.removeMessages(MSG_PLAY_AUDIO);
        pausePlayback();
        stopAudio();
        // type 0 continues to the drafts list after the merge; type 1 continues to publishing.
        new AudioMergeTask(audioDelayTime, type).execute();
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread, and the mixing runs on
     * a worker thread.
     */
    private class AudioMergeTask extends AsyncTask {
        TDVideoEditor editor = null;
        private long startTime = 0;
        private float delaySeconds = 0;
        private String audioOutputPath;
        private String videoOutputPath;
        private int fromType;

        @Override
        protected Object doInBackground(Object[] objects) {
            return mixAudioInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAdjustComplete((String) o);
        }

        public AudioMergeTask(int videoDelay, int type) {
            // The offset is captured in seconds when the task is created, so -250 ms becomes
            // -0.25. Both outputs have fixed names in the cache folder, so each run overwrites the
            // previous one.
            delaySeconds = videoDelay * 1.0f / 1000;
            audioOutputPath = FileUtils2.getCacheDir() + "audio.aac";
            videoOutputPath = FileUtils2.getCacheDir() + "outVideo.mp4";
            fromType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the worker starts, so exportAudioChange rejects new
            // requests from this point.
            isSaving = true;
            editor = new TDVideoEditor();
            editor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {
                @Override
                public void onProgress(TDVideoEditor tdVideoEditor, int i) {

                }

                @Override
                public void onFailed(TDVideoEditor tdVideoEditor, String s) {

                }
            });
            progressDialogShow("视频加紧合成中...");
            startTime = System.currentTimeMillis();

        }

        protected String mixAudioInBackground(Object... args) {

            // Old outputs are deleted first, so a file found afterwards can only have been written
            // by this run.
            File dstFile = new File(audioOutputPath);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            if (FileUtils2.isFileExistsSafely(videoOutputPath)) {
                FileUtils2.deleteFileByPath(videoOutputPath);
            }

            // Shifts the source music by the offset; the video is merged only when this returns 0.
            int adjustCode = editor.adjustAudio(audioPath, audioOutputPath, delaySeconds);
            AppLogger.debug("VideoEditorXWActivity", "doInBackground: adjustAudio  ret_adjust = " + adjustCode + "   delayTime = " + delaySeconds + "  audioPath is exist?=  " + FileUtils2.isFileExistsSafely(audioOutputPath) + "   src audio = " + audioPath);
            if (adjustCode == 0) {
                int retMergAudio = mergeAudioIntoVideo(editor, audioOutputPath, videoPath, videoOutputPath);
                AppLogger.debug("VideoEditorXWActivity", "doInBackground: retMergAudio = " + retMergAudio + "   " + FileUtils2.isFileExistsSafely(videoOutputPath) + "   outputPath = " + videoOutputPath);
            }
            // saving to drafts replaces the source video with the merged one
            if (fromType == 0) {
                if (FileUtils2.isFileExistsSafely(videoOutputPath)) {
                    FileUtils2.deleteFileByPath(videoPath);
                    FileUtils2.copyFileSilently(videoOutputPath, videoPath);
                }

                // The temporary outputs are removed only once the source path holds a video again.
                if (FileUtils2.isFileExistsSafely(videoPath)) {
                    try {
                        FileUtils2.deleteFileByPath(videoOutputPath);
                        FileUtils2.deleteFileByPath(audioOutputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                videoOutputPath = videoPath;

            }
            // For publishing, this is the cache output, which may be missing if the merge failed;
            // onAdjustComplete checks for the file.
            return videoOutputPath;
        }

        protected void onAdjustComplete(String result) {
            super.onPostExecute(result);

            progressDialogHide();
            isSaving = false;
            if (mRlChangeAudio.getVisibility() == View.VISIBLE) {
                mRlChangeAudio.setVisibility(View.GONE);
            }

            String videoPath;
            // Success is decided by whether the file exists. For a drafts save the result is the
            // source path, which normally exists, so this branch is the usual outcome there. The
            // local videoPath here shadows the field.
            if (FileUtils2.isFileExistsSafely(result)) {
                videoPath = result;
                draftConfig.setAdjustPath(result);
                hasAdjustedAudio = true;
                adjustedAudioPath = result;
            } else {
                videoPath = VideoEditorXWActivity.this.videoPath;
                hasAdjustedAudio = false;
                adjustedAudioPath = "";
                draftConfig.setAdjustPath("");
                ToastUtil.getInstance().showToast5("视频合成失败");
            }
            Log.d("VideoEditorXWActivity", "onPostExecute: -----use time = " + (System.currentTimeMillis() - startTime) + "   result = " + result + "   isFileExit: " + FileUtils2.isFileExistsSafely(result) + "  fromeType: " + fromType);
            switch (fromType) {
                case 0:
                    // The config is saved here because the drafts path in onViewClicked saved it
                    // before the adjust path was known.
                    saveDraftConfig();
                    IntentUtils.openDrafts(VideoEditorXWActivity.this);
                    finish();
                    break;
                case 1:
                    IntentUtils.openVideoPublish(VideoEditorXWActivity.this, videoPath, configName, false, isSpecialType, draftConfig, true);
                    break;
            }

        }
    }

    private int mergeAudioIntoVideo(TDVideoEditor editor, String audioFile, String videoFile, String mergeVideoFile) {
        // Returns -1 when the video cannot be probed; otherwise it returns the editor's merge
        // result.
        int retMergeAudio = -1;
        TDMediaInfo videoFileInfo = new TDMediaInfo(videoFile, false);
        if (videoFileInfo.prepare()) {
            Log.i("VideoEditorXWActivity", "VideoMergeAudio: info--- "+ videoFileInfo.toString());
            String tmpAudioFileOnly = null;
            String srcVideoFile = videoFile;
            // A video that already has audio is first copied without its track to a temporary file
            // with the same suffix, so the merge adds only the shifted music.
            if (videoFileInfo.isHaveAudio()) {
                tmpAudioFileOnly = AudioFileHelper.createFilePath(FileUtils2.getCacheDir(), videoFileInfo.fileSuffix);
                editor.videoDeleteAudio(videoFile, tmpAudioFileOnly);
                srcVideoFile = tmpAudioFileOnly;
            }
            retMergeAudio = editor.videoMergeAudio(srcVideoFile, audioFile, mergeVideoFile);
            AudioFileHelper.deleteFile(tmpAudioFileOnly);
        }
        return retMergeAudio;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 249 with a result is handled. The returned cover and title fields go
        // into draftConfig and are written only on the next save.
        if (requestCode == 249 && resultCode == RESULT_OK && data != null) {
            String newCoverPath = data.getStringExtra("coverpath");
            String newCoverTitle = data.getStringExtra("covertitle");
            String videoTitle = data.getStringExtra("videotitle");
            String activeId = data.getStringExtra("activeid");
            String activeName = data.getStringExtra("activename");

            draftConfig.setCoverPath(newCoverPath);
            draftConfig.setCoverTitle(newCoverTitle);
            draftConfig.setVideoTitle(videoTitle);
            draftConfig.setActiveId(activeId);
            draftConfig.setStartActivityName(activeName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void previewVideoHeader(EventVideoHeaderPreview event) {
        // The header choice is stored in the draft even when null, and a null choice removes the
        // titles from playback.
        draftConfig.setVideoHeader(event.headerConfigModel);
        if (event.headerConfigModel != null) {
            applyVideoHeader(event.headerConfigModel);
        } else {
            effectDisplay.destroyShowDanceTitles();
        }
    }

    private void applyVideoHeader(VideoHeaderConfigModel headerConfigModel) {
        if (headerConfigModel != null) {
            // Missing header photos only trigger a warning; the header is still built and shown.
            if (!draftConfig.verifiVideoHeader()) {
                ToastUtil.getInstance().showLongToast("片头照片找不到了，重新设置一个吧");
            }
            int type = headerConfigModel.getEffectType();
            showDanceTitlesData = new TDShowDanceTitlesData.Builder()
                    .maskPath(headerConfigModel.getMaskPath())
                    .frontPath(headerConfigModel.getFrontPath())
                    .backImagePath(headerConfigModel.getBackImagePath())
                    .inputImageList(headerConfigModel.getInputImageList())
                    .timeRangeList(headerConfigModel.getConvertTimeRangeList())
                    .animationTypeList(headerConfigModel.getAnimationTypeList())
                    .imageCenterList(headerConfigModel.getConvertImageCenterList())
                    .effectType(type == 0 ? TDShowDanceTitlesData.EffectType.EFFECT_TYPE_DYNAMIC:TDShowDanceTitlesData.EffectType.EFFECT_TYPE_STATIC)
                    .listener(new ShowDanceTitlesDisplayListener() {
                        @Override
                        public void onInit(TDIShowDanceTitlesDisplay display, String msg) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay, onInit: " + msg);
                        }

                        @Override
                        public void onProgress(TDIShowDanceTitlesDisplay display, float progress, String msg) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay, onProgress: " + msg);
                        }

                        @Override
                        public void onComplete(TDIShowDanceTitlesDisplay display, String msg) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay, onComplete: " + msg);
                        }

                        @Override
                        public void onStop(TDIShowDanceTitlesDisplay display, String msg) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay, onStop: " + msg);
                        }

                        @Override
                        public void onDestroy(TDIShowDanceTitlesDisplay display, String msg) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay,  onDestroy: " + msg);
                        }

                        @Override
                        public void onFailed(TDIShowDanceTitlesDisplay display, String error) {
                            Log.w("VideoEditorXWActivity", "TDIShowDanceTitlesDisplay, onFailed: " + error);
                        }
                    })
                    .build();
            // The seek to 0 makes the header play from the start, and its completion restarts the
            // video and the synced audio.
            effectDisplay.seekTo(0);
            effectDisplay.setShowDanceTitlesData(showDanceTitlesData);
            effectDisplay.updateShowDanceTitles();
        }
    }
}
