/*
 * Previews a freshly recorded video before it is published. It reads the video's duration,
 * bitrate, frame rate and size, extracts frames as candidate covers, shows a thumbnail strip, and
 * lets a seek bar pick the cover. The activity list loads in the background; the user can pick an
 * entry from a dialog or type a tag that the server must accept. The upload service is bound as
 * soon as the screen opens. Publishing needs the agreement checkbox, a valid path, a login and a
 * network, and a policy request must succeed before the upload is queued and the screen closes;
 * saving a draft instead renames the file into the drafts directory with its settings encoded in
 * the name.
 */
package com.bokecc.danceshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import android.widget.Toast;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.CheckBoxDialog;
import com.bokecc.basic.dialog.DialogActiveInput;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseCameraActivity;
import com.bokecc.dance.interfacepack.ResultCallback;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.BaseModel;
import com.bokecc.dance.sdk.MediaUtil;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadInfo;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.ActiveTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.upload.PolicyManager;
import com.ixdatia.datasdk.model.DanceChallengeModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen between recording and upload; the cover, activity choice and media metadata gathered here
 * are all handed to UploadService in uploadVideo.
 */
public class Releases2VideoActivity extends BaseCameraActivity {
    @BindView(com.bokecc.dance.R.id.bg_view)
    LinearLayout mBgView;
    @BindView(com.ixdatia.fitness.R.id.iv_cover)
    ImageView mIvCover;
    @BindView(com.ixdatia.fitness.R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.bokecc.dance.R.id.tv_publish)
    TextView mTvPublish;
    @BindView(com.bokecc.dance.R.id.tv_active)
    TextView mTvActive;
    @BindView(com.bokecc.dance.R.id.tv_selected_active)
    TextView mTvSelectedActive;
    @BindView(com.bokecc.dance.R.id.tv_start_active)
    TextView mTvStartActive;
    @BindView(com.ixdatia.fitness.R.id.chk_protocal)
    CheckBox mChkProtocal;

    @BindView(com.bokecc.dance.R.id.rl_seekbar)
    RelativeLayout mRlSeekbar;
    @BindView(com.ixdatia.fitness.R.id.tv_upload_protocal)
    TextView mTvUploadProtocal;
    @BindView(com.ixdatia.fitness.R.id.tv_protocal_star)
    TextView tv_protocal_star;

    @BindView(com.bokecc.dance.R.id.ll_protocal)
    LinearLayout mLlProtocal;

    private String videoPath;
    private String mp3Name;
    private String mp3Id;
    /**
     * Placeholder default; onCreate overwrites it with the intent extra, which is null when the
     * extra is absent, as for the other string fields read there.
     */
    private String imgId = "-1";
    private int backgroundNum = 0;
    private String fromTemplate = "-1";

    private Bitmap currentCover;
    private String cameraIndex = "0";
    private String adjustMeibai = "-1";
    private String adjustShoushen = "-1";
    private String openSplash = "-1";
    private String currentPosition = "-1";
    private String activeId = null;
    private String suid = null;

    private String videoType = "1";
    private String from = "0";
    private DanceChallengeModel danceChallenge = null;

    /**
     * Timestamp of the chosen cover, parsed from its cover path when that path is numeric; sent to
     * the upload service as the "time" extra.
     */
    private long time = 0L;
    private ArrayList<ActiveModel.Active> activeList = new ArrayList<>();
    /**
     * False until the activity request returns a non-empty list; while false, the activity button
     * only shows a "not started yet" toast.
     */
    private boolean hasActives = false;

    private MediaMetadataRetriever metadataRetriever;
    /**
     * Cover keys filled by TinyVideoCoverUtils during extraction; each is looked up in
     * ImageCacheManager, and the seek bar index addresses this list directly.
     */
    ArrayList<String> coverPaths = new ArrayList<>();
    /**
     * Number of frames requested for extraction; lowered to 20 below API 23 in extractCovers, and
     * used as the denominator of the progress percentage.
     */
    private int frameCount = 30;
    /**
     * Set once the first non-null frame is shown as the preview, so later frames do not replace it
     * while extraction runs.
     */
    boolean coverLoaded = false;
    int extractedCount = 0;
    /**
     * Video length in milliseconds, left at 0 if the media info cannot be prepared; sendVideo
     * turns it into whole seconds.
     */
    private int durationMs;
    private int videoBitRate;
    private float videoFrameRate;
    private int videoHeight;
    private int videoWidth;

    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;

    private ActiveTask activeTask;
    /**
     * Entry picked from the activity list, or matched from the intent's activity id; its id takes
     * priority over activeId when the video is uploaded or drafted.
     */
    private ActiveModel.Active selectedActive;

    private TDMediaInfo mediaInfo;

    /**
     * Assigned only in onServiceConnected, so it stays null until the bind completes; both the
     * policy listener and uploadVideo test it before use.
     */
    private UploadService.UploadBinder uploadBinder;
    private ServiceConnection serviceConnection;
    private Intent uploadIntent;
    private boolean serviceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_releases2_video);
        ButterKnife.bind(this);
        setSwipeEnable(false);

        videoPath = getIntent().getStringExtra("EXTRA_DANCEINFO_VIDEO_PATH");
        mp3Name = getIntent().getStringExtra("EXTRA_DOWNMP3_NAME");
        mp3Id = getIntent().getStringExtra("mp3id");
        imgId = getIntent().getStringExtra("EXTRA_IMG_ID");
        backgroundNum = getIntent().getIntExtra("EXTRA_BACKGROUND_NUM", 0);
        fromTemplate = getIntent().getStringExtra("EXTRA_FROM_TEMPLATE");
        cameraIndex = getIntent().getStringExtra("EXTRA_CAMERA_INDEX");
        adjustMeibai = getIntent().getStringExtra("EXTRA_CAMERA_ADJUSTMEIBAI");
        adjustShoushen = getIntent().getStringExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN");
        openSplash = getIntent().getStringExtra("EXTRA_CAMERA_OPENSPLASH");
        currentPosition = getIntent().getStringExtra("EXTRA_CAMERA_CURRENTPOSITION");
        activeId = getIntent().getStringExtra("EXTRA_ACTIVITY_ID");
        suid = getIntent().getStringExtra("suid");
        videoType = getIntent().getStringExtra("EXTRA_VIDEO_TYPE");
        from = getIntent().getStringExtra("from");
        // Type "2" marks a dance-challenge video: the challenge model is read here so that
        // uploadVideo can send its score, level and vid, and the activity button is hidden.
        if (!TextUtils.isEmpty(videoType) && "2".equals(videoType)) {
            danceChallenge = (DanceChallengeModel) getIntent().getSerializableExtra("EXTRA_DANCE_CHALLENGE_MODEL");
            mTvActive.setVisibility(View.GONE);
        }
        // If the retriever or metadata setup throws, the catch block hides the seek bar row and
        // shows a single frame from MediaUtil as the cover instead.
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);
            mediaInfo = new TDMediaInfo(videoPath);
            try {
                Log.d(tag, "onCreate: -- " + mediaInfo.toString());
                // Metadata fields are copied only when prepare() succeeds; otherwise they stay 0,
                // and the duration sent with the policy request becomes 1 second.
                if (mediaInfo.prepare()) {
                    // vDuration is in seconds; for example, 12.5 s becomes 12500 ms.
                    durationMs = (int) (mediaInfo.vDuration * 1000F);
                    videoBitRate = mediaInfo.vBitRate;
                    videoFrameRate = mediaInfo.vFrameRate;
                    videoHeight = mediaInfo.vHeight;
                    videoWidth = mediaInfo.vWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            setupSeekbar();
            // Temporary millisecond range; setupSeekBarListener replaces it with the index range
            // of the extracted covers once extraction completes.
            mSeekbar.setMax(durationMs);
            mSeekbar.setProgress(durationMs / 2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "onCreate:   -- Exception   path = " + videoPath + "    is file exist  -- " + FileUtils2.isFileExistsSafely(videoPath));
            mRlSeekbar.setVisibility(View.INVISIBLE);
            mIvCover.setVisibility(View.VISIBLE);
            Bitmap bitmap = MediaUtil.getVideoFrame(this, Uri.parse(videoPath));
            mIvCover.setImageBitmap(bitmap);
        }
        // Runs even when the metadata block failed, so the thumbnail strip and cover list are
        // still attempted.
        extractCovers(videoPath);
        EventLog.reportEvent2("e_show_preview_pic");

        getActiveDatas();
        // Bound early so the binder is likely connected by the time the user publishes;
        // uploadVideo starts the service only through a connected binder.
        bindUploadService();

        // A preset tag from the camera parameters is treated as a typed name (hasActiveName true),
        // so tapping the label later reopens the text input with this name instead of the list.
        if (getCameraIntentParam() != null && !TextUtils.isEmpty(getCameraIntentParam().content)) {
            activeName = getCameraIntentParam().content;
            hasActiveName = true;
            mTvSelectedActive.setVisibility(View.VISIBLE);
            mTvSelectedActive.setText(activeName);
            mTvStartActive.setVisibility(View.GONE);
            mTvActive.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({com.ixdatia.fitness.R.id.tv_back, com.bokecc.dance.R.id.tv_publish, com.bokecc.dance.R.id.tv_active, com.ixdatia.fitness.R.id.tv_upload_protocal, com.bokecc.dance.R.id.tv_selected_active, com.bokecc.dance.R.id.tv_start_active})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixdatia.fitness.R.id.tv_back:
                EventLog.reportEvent2("e_show_preview_pic_close");
                onBackPressed();
                break;
            case com.bokecc.dance.R.id.tv_publish:
                if (!checkCoverReady()) {
                    return;
                }
                publishVideo();
                break;
            case com.bokecc.dance.R.id.tv_active:
                if (!checkCoverReady()) {
                    return;
                }
                if (hasActives) {
                    showActiveDialog();
                } else {
                    ToastUtil.getInstance().showToastSafe(this, "活动暂未开始");
                }
                break;
            case com.ixdatia.fitness.R.id.tv_upload_protocal:
                if (!checkCoverReady()) {
                    return;
                }
                IntentUtils.openWebViewWithTitle(this, null,
                        "https://share.example/about/3.html", null);
                break;
            case com.bokecc.dance.R.id.tv_selected_active:
                // hasActiveName true means the label holds a typed name, which is edited in the
                // input dialog; otherwise the label holds a list pick and the list dialog reopens.
                if (hasActiveName) {
                    showActiveInput(activeName);
                } else {
                    showActiveDialog();
                }
                break;
            case com.bokecc.dance.R.id.tv_start_active:
                showActiveInput(null);
        }
    }

    /**
     * Clears the bar's left and right padding while keeping top and bottom; requestLayout makes
     * the new padding take effect.
     */
    private void setupSeekbar() {
        mSeekbar.setPadding(0, mSeekbar.getPaddingTop(), 0, mSeekbar.getPaddingBottom());
        mSeekbar.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The agreement row stays visible until a logged-in user has published once, because
        // onPublishSuccess records the agreement; it is rechecked on every resume, for example
        // after returning from login.
        if (!AccountUtils.isLoggedIn() || !AppPrefs.isUploadProtocal(Releases2VideoActivity.this)) {
            mLlProtocal.setVisibility(View.VISIBLE);
        } else {
            mLlProtocal.setVisibility(View.GONE);
        }
    }

    /**
     * Extracts frameCount cover frames asynchronously, updating a progress dialog, showing the
     * first frame as the preview and adding a subset of frames to the thumbnail strip; covers
     * become selectable only in onCompleted.
     */
    private void extractCovers(String srcVideo) {
        showCoverProgress(0);
        coverLoaded = false;
        extractedCount = 0;
        long fileSize = 0L;
        try {
            fileSize = FileUtils2.getSingleFileSize(new File(srcVideo));
            Log.d(tag, "getCoverBitmapList: ---- fileSize = " + fileSize + "   isFileExit = " + FileUtils2.isFileExistsSafely(srcVideo) + "   srcVideo = " + srcVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 100 KiB, or 102400 bytes. A size that could not be read stays 0 and also ends here, with
        // a toast and no extraction.
        if (fileSize < 1024 * 100) {
            ToastUtil.getInstance().showLongToastSafe(currentActivity, "文件太小或合成失败，请重新点击下一步！");
            progressDialogHide();
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            frameCount = 20;
        }
        mBgView.removeAllViews();
        // Columns = width minus 20 dp, divided by 80 dp, rounded up. Example: 1080 px at density 3
        // gives 1020 / 240 = 4.25, so 5 columns, and step = max(30 / 5, 1) = 6.
        float rect = screenWidth - CommonUtils.dpToPx(this, 20);
        final float itemWidth = CommonUtils.dpToPx(this, 80);
        final float itemHeight = CommonUtils.dpToPx(this, 45);
        int columnCount = rect % itemWidth == 0 ? (int) (rect / itemWidth) : (int) (rect / itemWidth) + 1;
        final int step = Math.max(frameCount / columnCount, 1);
        TinyVideoCoverUtils.extractCoverBitmaps(currentActivity, srcVideo, coverPaths, frameCount, new TinyVideoCoverUtils.CoverFrameListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                Log.d(tag, "onExtractVideoFrame: --截取封面-progress -- " + extractedCount);
                // Progress is shown before the increment, so the first callback reports 0%.
                showCoverProgress(extractedCount);
                extractedCount++;
                // The preview is set only here, not currentCover, so checkCoverReady keeps
                // refusing until onCompleted loads a cover.
                if (!coverLoaded && bitmap != null) {
                    mIvCover.setImageBitmap(bitmap);
                    coverLoaded = true;
                }

                // A thumbnail is added whenever the current count of cover paths is a multiple of
                // step; with step 6 that is at counts 0, 6, 12, 18 and 24.
                if (coverPaths.size() % step == 0) {
                    Bitmap cropBitmap = BitmapUtils.resizeBitmap(bitmap, (int) itemWidth, (int) itemHeight);
                    if (cropBitmap != null) {
                        ImageView imageView = new ImageView(Releases2VideoActivity.this);
                        imageView.setImageBitmap(cropBitmap);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mBgView.addView(imageView);
                    }
                }
            }

            @Override
            public void onCompleted() {
                Log.d(tag, "onExtractVideoFrameCompletedListener: --截取封面完毕 = " + coverPaths.size());
                progressDialogHide();
                setupSeekBarListener();
            }
        });
    }

    /**
     * Percentage of frameCount done; for example, 15 of 30 gives 50. It is capped at 100, so a
     * count above frameCount never shows more.
     */
    private void showCoverProgress(int extractedCount) {
        int progress = extractedCount * 100 / frameCount;
        progressDialogShow("正在截取封面 "  + (progress > 100 ? 100 : progress) + "%");
    }

    /**
     * True only after setupSeekBarListener found at least one cover path whose bitmap was cached;
     * until then, guarded taps only show a "please wait" toast.
     */
    private boolean checkCoverReady() {
        boolean ready = (currentCover != null) && (mSeekbar.getVisibility() == View.VISIBLE);
        if (!ready) {
            ToastUtil.getInstance().showToast4("正在截取封面,请稍后...", Toast.LENGTH_SHORT);
        }
        return ready;
    }

    /**
     * Maps the bar to cover indexes: 30 paths give a range of 0 to 29. It starts at index 0 with
     * time reset, and the bar becomes visible only when at least one path exists.
     */
    private void setupSeekBarListener() {
        if (coverPaths != null && coverPaths.size() > 0) {
            mSeekbar.setMax(coverPaths.size() - 1);
            mSeekbar.setProgress(0);
            time = 0L;
            currentCover = ImageCacheManager.getInstance()
                    .getBitmap(coverPaths.get(0));
            if (currentCover != null) {
                mIvCover.setImageBitmap(currentCover);
            }
            mSeekbar.setVisibility(View.VISIBLE);
        }
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(tag, "onProgressChanged: --- progress = " + progress);
                // Guards against a progress value beyond the list, such as the earlier millisecond
                // range if no covers were collected.
                if (progress < coverPaths.size()) {
                    String outputPath = coverPaths.get(progress);
                    Bitmap bitmap = ImageCacheManager.getInstance().getBitmap(outputPath);
                    if (bitmap != null) {
                        try {
                            // A path that is not a number keeps the previous time value; the cover
                            // image is still switched below.
                            time = Long.valueOf(outputPath);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        currentCover = ImageCacheManager.getInstance().getBitmap(outputPath);
                        mIvCover.setImageBitmap(currentCover);
                    }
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancel does nothing; confirm forwards the chosen index, where -1 is handled as "no
     * activity".
     */
    private void showActiveDialog() {
        CheckBoxDialog checkBoxDialog = new CheckBoxDialog(this, activeList);
        checkBoxDialog.setCancelListener(new CheckBoxDialog.PositionListener() {
            @Override
            public void onPositionSelected(int index) {
            }
        });
        checkBoxDialog.setConfirmListener(new CheckBoxDialog.PositionListener() {
            @Override
            public void onPositionSelected(int index) {
                onActiveSelected(index);
            }
        });
        checkBoxDialog.show();
    }

    /**
     * A list pick replaces any typed name. Type 2 entries also set activeName, which makes
     * uploadVideo drop the id and send the name instead; other types clear activeName so their id
     * is sent.
     */
    private void onActiveSelected(int index) {
        if (index != -1) {
            selectedActive = activeList.get(index);
            mTvSelectedActive.setText(selectedActive.name);
            mTvSelectedActive.setVisibility(View.VISIBLE);
            hasActiveName = false;
            if (selectedActive.type == 2) {
                activeName = selectedActive.name;
            } else {
                activeName = null;
            }
            mTvActive.setVisibility(View.GONE);
            mTvStartActive.setVisibility(View.VISIBLE);
        } else {
            selectedActive = null;
            activeId = null;
            mTvActive.setBackgroundResource(com.bokecc.dance.R.drawable.shape_stroke_ff9800_r100);
            mTvActive.setText("参加活动");
        }
    }

    /**
     * 获取活动数据
     */
    public void getActiveDatas() {
        // The intent's activeId is passed to the task; a null result or list marks no activities
        // available.
        activeTask = new ActiveTask(this, new ResultCallback() {
            @Override
            public void onSuccess(BaseModel result) {
                if (result == null) {
                    hasActives = false;
                    return;
                }
                activeList = ((ActiveModel) result).datas.lists;
                if (activeList == null) {
                    hasActives = false;
                    return;
                }
                hasActives = activeList.size() > 0;
                // When the intent named an activity that appears in the list, it is marked checked
                // (seletetype 1) for the dialog and shown as the selected label, as if picked by
                // the user.
                if (activeId != null && activeList != null) {
                    for (ActiveModel.Active active : activeList) {
                        if (active.id.equals(activeId)) {
                            active.seletetype = 1;
                            selectedActive = active;
                            if (selectedActive != null) {
                                if (selectedActive.name != null) {
                                    hasActiveName = false;
                                    mTvSelectedActive.setVisibility(View.VISIBLE);
                                    mTvSelectedActive.setText(selectedActive.name);
                                    mTvStartActive.setVisibility(View.VISIBLE);
                                    mTvActive.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                hasActives = false;
            }
        }, activeId);
        TaskExecutor.executeTask(activeTask, "");
    }

    /**
     * Checks run in order: agreement box, path, login, network. Each failure stops with its own
     * feedback; a missing login opens the login screen.
     */
    private void publishVideo() {
        Log.d(tag, "releseVideos: ----发布视频  - " + AccountUtils.isLoggedIn());
        if (!mChkProtocal.isChecked()) {
            tv_protocal_star.setVisibility(View.VISIBLE);
            ToastUtil.getInstance().showToast4("请勾选同意内容上传协议", Toast.LENGTH_SHORT);
            return;
        }
        if (!FileUtils2.isPathValid(videoPath)) {
            return;
        }
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(currentActivity);
            return;
        }
        // With no network, the video goes straight to drafts instead of uploading.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.getInstance().showToastSafe(currentActivity, "网络不可用, 视频已保存到草稿箱");
            StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_PREVIEW_SAVE_DRAFTS_NEW_NETWORK_ERROR");
            renameDraftAndExit();
        } else if (!PolicyManager.needsBindingGuide(currentActivity)) {
            String networkType = NetWorkHelper.getNetworkType(currentActivity);
            // Mobile or unknown networks ask first: the first button saves a draft, the second
            // uploads. WIFI and any other value upload immediately.
            switch (networkType) {
                case "2G":
                case "3G":
                case "4G":
                case "UNKNOWN":
                    DialogFactory.createGeneralDialog(currentActivity,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_PREVIEW_SAVE_DRAFTS_NEW_NETWORK_ERROR");
                                    renameDraftAndExit();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendVideo();
                                }
                            }, "", "您不在wifi网络下, 确定上传吗?", "保存草稿箱", "现在上传");
                    break;
                case "WIFI":
                default:
                    sendVideo();
                    break;
            }
        }
    }

    /**
     * Publishing waits on an upload policy requested with the video's metadata; only a successful
     * answer on a live activity reaches onPublishSuccess, and a failure leaves the screen
     * unchanged.
     */
    private void sendVideo() {
        Log.d(tag, "sendVideo: ------ ");
        PolicyManager m = new PolicyManager();
        m.setPolicyListener(new PolicyManager.PolicyListener() {
            @Override
            public void onPolicyLoaded(com.ixdatia.datasdk.model.BaseModel<PolicyModel> model) {
                if (isActivityFinishing(currentActivity)) {
                    return;
                }
                Log.d(tag, "sendVideo  onSuccess: ----");
                onPublishSuccess(model.getDatas());
            }

            @Override
            public void onPolicyFailed(String msg, String requestUrl, Map<String, Object> params, String configType) {

            }

            // Reports an upload in progress only while a connected binder says neither the upload
            // nor its task has finished.
            @Override
            public boolean isUploading() {
                return uploadBinder != null
                        && !uploadBinder.isUploadFinished()
                        && !uploadBinder.isTaskFinished();
            }
        });
        m.requestPolicy(
                "8",
                mp3Id,
                new HashMap<String, Object>() {{
                    // Whole seconds, at least 1: 800 ms gives 1, and 12500 ms gives 12.
                    put("duration", durationMs < 1000 ? 1 : (durationMs / 1000));
                    put("video_bitrate", videoBitRate);
                    put("video_fbitrate", videoFrameRate);
                    put("p_width", videoWidth);
                    put("p_height", videoHeight);
                }});
    }

    /**
     * Logs the publish event, queues the upload with the policy, records the agreement, opens the
     * profile editor and closes both this screen and the static LocalVideoPlayerActivity instance
     * if one is held.
     */
    private void onPublishSuccess(PolicyModel model) {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("event_id", "e_show_preview_pic_rel");
        fields.put("p_source", from);
        // Head position values that are empty, "-1" or "-2" are reported as "0"; the background id
        // is normalised the same way for empty or "-1".
        fields.put("p_video_head", TextUtils.isEmpty(currentPosition) || "-1".equals(currentPosition) || "-2".equals(currentPosition) ? "0" : currentPosition);
        fields.put("p_background", TextUtils.isEmpty(imgId) || "-1".equals(imgId) ? "0" : imgId);
        fields.put("p_active_id", selectedActive != null ? selectedActive.id : 0);
        EventLog.sendEvent(fields);
        StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_NEW");
        uploadVideo(videoPath, model);
        AppPrefs.setUploadProtocal(Releases2VideoActivity.this, true);
        IntentUtils.openUserProfileEditor(currentActivity,
                AccountUtils.getUserId(), true, mp3Id, 5);
        if (LocalVideoPlayerActivity.mLocalVideoPlayerActivity != null) {
            LocalVideoPlayerActivity.mLocalVideoPlayerActivity.finish();
            LocalVideoPlayerActivity.mLocalVideoPlayerActivity = null;
        }
        finish();
    }

    /**
     * Builds a draft name from the "--"-separated segments of the current file name and moves the
     * file into the drafts directory, then opens drafts and finishes even if the file did not
     * exist.
     */
    private void renameDraftAndExit() {
        File oldFile = new File(videoPath);
        AppLogger.info(tag, " old file path = " + videoPath);
        if (oldFile.exists()) {
            int idx = videoPath.lastIndexOf("/");
            String videoName = videoPath.substring(idx + 1);
            // Example: "song--12--3--2--1.mp4" splits into five parts; replace removes ".mp4" from
            // whichever part is last, so the template becomes "1". Missing parts fall back to the
            // defaults on each line.
            String[] splits = videoName.split("--");
            String oldMp3Name = splits.length > 0 ? splits[0].replace(".mp4", "") : "";
            String oldId = splits.length > 1 ? splits[1].replace(".mp4", "") : "-1";
            String oldImgId = splits.length > 2 ? splits[2].replace(".mp4", "") : "-1";
            int oldBgNum;
            if (splits.length > 3) {
                String bgNum = splits[3].replace(".mp4", "");
                if (!TextUtils.isEmpty(bgNum)) {
                    try {
                        oldBgNum = Integer.valueOf(bgNum);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        oldBgNum  = 0;
                    }
                } else {
                    oldBgNum = 0;
                }
            } else {
                oldBgNum = 0;
            }
            String oldFromTemplate = splits.length > 4 ? splits[4].replace(".mp4", "") : "-1";
            String oldCameraIndex = splits.length > 5 ? splits[5].replace(".mp4", "") : "0";
            String oldAdjustMeibaiIndex = splits.length > 6 ? splits[6].replace(".mp4", "") : "-1";
            if (splits.length > 7) {
                adjustMeibai = splits[7].replace(".mp4", "");
            }
            if (splits.length > 8) {
                adjustShoushen = splits[8].replace(".mp4", "");
            }
            if (splits.length > 9) {
                openSplash = splits[9].replace(".mp4", "");
            }
            if (splits.length > 10) {
                currentPosition = splits[10].replace(".mp4", "");
            }
            String oldActivityName = null;
            // The old name segment is kept only when no name was typed in this session; otherwise
            // "-1" is used.
            if (splits.length > 11 && TextUtils.isEmpty(activeName)) {
                oldActivityName = splits[11].replace(".mp4", "");
            } else {
                oldActivityName = "-1";
            }

            String oldActivityId = null;
            // The old id segment is kept only when neither an intent id nor a list pick exists.
            if (splits.length > 12 && TextUtils.isEmpty(activeId) && selectedActive == null) {
                oldActivityId = splits[12].replace(".mp4", "");
            } else {
                oldActivityId = null;
            }
            StringBuilder newFilePath = new StringBuilder();
            newFilePath.append(FileUtils2.getDraftsDir() + oldMp3Name);
            newFilePath.append("--");
            newFilePath.append(oldId);
            newFilePath.append("--");
            newFilePath.append(oldImgId);
            newFilePath.append("--");
            newFilePath.append(oldBgNum);
            newFilePath.append("--");
            newFilePath.append(oldFromTemplate);
            newFilePath.append("--");
            newFilePath.append(oldCameraIndex);
            newFilePath.append("--");
            newFilePath.append(oldAdjustMeibaiIndex);
            // Positions 7 to 10 are always written as "-1", whatever was read from the old name.
            newFilePath.append("--");
            newFilePath.append("-1");
            newFilePath.append("--");
            newFilePath.append("-1");
            newFilePath.append("--");
            newFilePath.append("-1");
            newFilePath.append("--");
            newFilePath.append("-1");
            // Segment 11 holds the list pick's id, then the intent id, then the old segment-11
            // value or "-1". For the example above this gives
            // "song--12--3--2--1--0---1---1---1---1---1---1.mp4".
            if (selectedActive != null) {  //活动列表选者的活动
                newFilePath.append("--");
                newFilePath.append(selectedActive.id);
            } else if (!TextUtils.isEmpty(activeId)) { //外链id
                newFilePath.append("--");
                newFilePath.append(activeId);
            } else if (!TextUtils.isEmpty(oldActivityName)) {
                newFilePath.append("--");
                newFilePath.append(oldActivityName);
            }
            else {
                newFilePath.append("--");
                newFilePath.append("-1");
            }
            // The optional segment 12 carries a typed name, or else the old segment-12 value; with
            // neither, it is left out.
            if (!TextUtils.isEmpty(activeName)) { //手动输入的活动名称
                newFilePath.append("--");
                newFilePath.append(activeName);
            } else if (!TextUtils.isEmpty(oldActivityId)) {
                newFilePath.append("--");
                newFilePath.append(oldActivityId);
            }
            newFilePath.append(".mp4");
            AppLogger.info(tag, " new file path = " + newFilePath.toString());
            oldFile.renameTo(new File(newFilePath.toString()));
        }
        IntentUtils.openDrafts(this);
        finish();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
     * onServiceConnected, and onDestroy undoes the binding.
     */
    private void bindUploadService() {
        uploadIntent = new Intent(getApplicationContext(), UploadService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(tag, "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(tag, "service connected " + name);
                uploadBinder = (UploadService.UploadBinder) service;
            }
        };
        bindService(uploadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * unbindService is wrapped because it can throw for a connection that is not registered;
     * clearing the image cache drops every extracted cover bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceBound = false;
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            metadataRetriever = null;
        }
        ImageCacheManager.getInstance().clearCache();
    }

    /**
     * Saves the chosen cover and registers an UploadInfo with TransferInfoStore, then broadcasts
     * "video.upload". UploadService is started directly only when the binder is connected and
     * idle; otherwise the stored entry is all this method leaves behind.
     */
    private void uploadVideo(String photo_path, PolicyModel policy) {
        Log.d(tag, "updateVideoinfo: --- filePath = " + photo_path);
        if (TextUtils.isEmpty(photo_path)) {
            return;
        }
        // The cover always goes to the same file, which is deleted first so that this upload's
        // cover replaces any earlier one.
        String coverPath = FileUtils2.getTinyVideoFinalDir() + "cover.jpg";
        if (FileUtils2.isFileExistsSafely(coverPath)) {
            FileUtils2.deleteFileByPath(coverPath);
        }
        BitmapUtils.savePngToPath(coverPath, currentCover);
        String uploadId = null;
        try {
            // The id is "U_" plus the current milliseconds; it stays null if an exception comes
            // before this assignment, which also blocks the direct service start below.
            uploadId = "U_".concat(System.currentTimeMillis() + "");
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setTitle(AccountUtils.getUserName() + "《" + mp3Name + "》");
            videoInfo.setTag(mp3Name);
            videoInfo.setDescription(mp3Name);
            videoInfo.setPath(photo_path);
            videoInfo.setCoverPath(coverPath);
            if (selectedActive != null) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                videoInfo.setActiveId(selectedActive.id);
            } else {
                if (activeId != null) {
                    StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                    videoInfo.setActiveId(activeId);
                }
            }
            UploadInfo uploadInfo = new UploadInfo(uploadId, videoInfo, 100, 0, null);
            TransferInfoStore.getInstance().addUploadInfo(uploadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent("video.upload"));
        if (uploadBinder != null && uploadBinder.isUploadFinished() && uploadBinder.isTaskFinished() && !TextUtils.isEmpty(uploadId)) {
            Intent intent = new Intent(getApplicationContext(), UploadService.class);
            intent.putExtra("title", AccountUtils.getUserName() + "《" + mp3Name + "》");
            intent.putExtra("tag", mp3Name);
            intent.putExtra("desc", mp3Name);
            intent.putExtra("filePath", photo_path);
            intent.putExtra("uploadId", uploadId);
            intent.putExtra("mp3id", mp3Id);
            intent.putExtra("time", time);
            intent.putExtra("EXTRA_IMG_ID", imgId);
            intent.putExtra("EXTRA_BACKGROUND_NUM", backgroundNum + "");
            intent.putExtra("EXTRA_FROM_TEMPLATE", fromTemplate);
            intent.putExtra("EXTRA_CAMERA_INDEX", cameraIndex);
            intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", videoPath);
            intent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", adjustMeibai);
            intent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", adjustShoushen);
            intent.putExtra("EXTRA_CAMERA_OPENSPLASH", openSplash);
            intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", currentPosition);
            intent.putExtra("EXTRA_UPLOAD_POLICY", policy);
            // Challenge videos add the score, level and vid read from the intent in onCreate.
            if ("2".equals(videoType)) {
                intent.putExtra("score", danceChallenge.getScore());
                intent.putExtra("level", danceChallenge.getLevel());
                intent.putExtra("active_vid", danceChallenge.getVid());
            }
            // A typed name wins over any id: clearing both id fields here makes the next blocks
            // skip the ids and send activity_name instead, so this must come before them.
            if (!TextUtils.isEmpty(activeName)) {
                selectedActive = null;
                activeId = null;
            }
            // The chosen id is sent twice, as selectActiveid and as activeid, with the list pick
            // preferred over the intent id.
            if (selectedActive != null) {
                intent.putExtra("selectActiveid", selectedActive.id);
            } else {
                if (activeId != null) {
                    intent.putExtra("selectActiveid", activeId);
                }
            }
            if (selectedActive != null) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                intent.putExtra("activeid", selectedActive.id);
            } else if (activeId != null) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                intent.putExtra("activeid", activeId);
            } else if (activeName != null) {
                intent.putExtra("activity_name", activeName);
            }
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("suid", suid);
            startService(intent);
        }
    }

    /**
     * True while the selected label shows a typed or preset name rather than a list pick; it
     * decides which dialog that label opens.
     */
    private boolean hasActiveName = false;
    private String activeName;
    private DialogActiveInput activeInputDialog;

    /**
     * Creates a fresh input dialog each time, prefilled with text when given; it is shown only if
     * the dialog has a window.
     */
    private void showActiveInput(String text) {
        activeInputDialog = new DialogActiveInput(currentActivity, com.bokecc.dance.R.style.Dialog_Fullscreen);
        if (!TextUtils.isEmpty(text)) {
            activeInputDialog.setText(text);
        }
        activeInputDialog.setListener(activeInputListener);
        if (activeInputDialog.getWindow() != null) {
            activeInputDialog.setCancelable(true);
            activeInputDialog.show();
        }
    }

    private DialogActiveInput.ActiveInputListener activeInputListener = new DialogActiveInput.ActiveInputListener() {

        @Override
        public void onSubmit(String txt) {
            CommonUtils.hideKeyboard(currentActivity);
            // Reads the edit text directly rather than the txt argument. A non-empty value is
            // verified by the server, but the dialog is dismissed right away either way; an empty
            // value clears the typed name and restores both buttons.
            if (!TextUtils.isEmpty(activeInputDialog.getEditText().getText().toString())) {
                verifyActive(activeInputDialog.getEditText().getText().toString());
            } else {
                activeName = null;
                mTvSelectedActive.setText("");
                mTvSelectedActive.setVisibility(View.GONE);
                mTvStartActive.setVisibility(View.VISIBLE);
                mTvActive.setVisibility(View.VISIBLE);
            }
            activeInputDialog.dismiss();
        }

        @Override
        public void onMention(boolean flag) {
        }

        @Override
        public void onClose(boolean showing) {
            // The dialog is dismissed 200 ms later, skipping that step if the activity is already
            // finishing.
            if (showing) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        AppLogger.debug("DialogActiveInput", " 消失 22 ");
                        CommonUtils.hideKeyboard(currentActivity);
                        activeInputDialog.dismiss();
                    }
                }, 200);
            }
        }

        @Override
        public void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }
    };

    /**
     * Rejects names with special characters or made only of digits locally, then asks the server
     * to verify the label. On success the typed name replaces any list pick or intent id and every
     * checked list entry is unchecked; on failure the server's message is shown as a toast.
     */
    private void verifyActive(String name) {
        if (TextFormatUtils.containsSpecialChar(new String(name))
                || TextFormatUtils.isAllDigits(name)) {
            ToastUtil.getInstance().showToast4("不支持特殊符号和纯数字", Toast.LENGTH_SHORT);
            return;
        }
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .verifyVideoLable(name), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResponseInfo info) throws Exception {
                activeName = name;
                hasActiveName = true;
                mTvSelectedActive.setVisibility(View.VISIBLE);
                mTvSelectedActive.setText(name);
                mTvStartActive.setVisibility(View.GONE);
                mTvActive.setVisibility(View.VISIBLE);
                selectedActive = null;
                activeId = null;
                if (activeList != null) {
                    for (ActiveModel.Active active : activeList) {
                        if (active.seletetype ==  1) {
                            active.seletetype = 0;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message, int i) throws Exception {
                if (message != null) {
                    ToastUtil.getInstance().showToast4(message, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
