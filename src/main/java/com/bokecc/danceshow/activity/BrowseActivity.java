/*
 * Lets the user build a title sequence for a dance video: song, performer and choreographer names
 * shown on a preview card, plus up to five photos picked into fixed slots. On finish or restart,
 * addPaths compacts the slots into picturePaths and addCoverPhoto puts a rendered cover in front
 * of them. When a header template URL was passed in, startExecuteVideo composes a video on a
 * worker thread through TDIShowDanceTitles. The result is then either previewed in a MediaPlayer
 * or posted as a VideoDraft over EventBus before the screen closes. Without a template, restart
 * instead runs a timer-driven slideshow that swaps photos into the preview through messageHandler.
 * The dirty flag, set by text edits and slot taps, decides whether composition must run again, and
 * status refuses a second composition while one is running.
 */
package com.bokecc.danceshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.record.model.VideoDraft;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.recorder.api.ShowDanceTitlesListener;
import com.ixdatia.recorder.api.TDIShowDanceTitles;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDShowDanceTitlesCreator;
import com.ixdatia.recorder.entry.TDTimeRange;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseActivity extends BaseActivity {
    /**
     * Composer obtained from TDShowDanceTitlesCreator in startExecuteVideo; onComplete destroys it
     * together with the creator's instance.
     */
    TDIShowDanceTitles showDanceTitles;
    /**
     * Per-photo centre points from the model, padded with nulls by fillBitmapLayouts; entry i-1
     * places picture i, because picture 0 is the cover.
     */
    List<Point> bitmapCenterPositions;
    /**
     * Per-photo sizes from the model, padded by fillBitmapLayouts with screen-sized entries.
     */
    List<VideoHeaderModel.Size> bitmapSizes;
    /**
     * Timing entries from the model, each a "start-end" pair split on '-' in startExecuteVideo;
     * picture i uses entry i, so the array length also limits how many photo slots stay visible.
     */
    String[] animateTimes;
    /**
     * Opened on the template's video.mp4 in initData, only for zip templates; it supplies the
     * preview still and is released in onDestroy.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Header template description read from a Serializable extra; when null, titles are drawn
     * white and no layout lists are built.
     */
    private VideoHeaderModel currentModel;
    /**
     * Runs ProgressTimerTask for the slideshow; cancelled in resetTimerState and stopTimer.
     */
    private Timer timer;
    private ProgressTimerTask progressTimerTask;
    private String displayName;
    /**
     * Index 0..4 into templateDrawables, set once by pickRandomTemplate.
     */
    private int templateIndex;

    @BindView(R.id.edt_name)
    EditText edt_name;
    @BindView(R.id.edt_author)
    EditText edt_author;
    @BindView(R.id.edt_set_name)
    EditText edt_set_name;
    @BindView(R.id.edt_set_team)
    EditText edt_set_team;
    @BindView(R.id.executeVideoProgressBar)
    ProgressBar executeVideoProgressBar;
    @BindView(R.id.tv_executeVideoProgress)
    TextView tv_executeVideoProgress;
    @BindView(com.ixdatia.fitness.R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.iv_pic_1)
    ImageView iv_pic_1;
    @BindView(R.id.iv_pic_2)
    ImageView iv_pic_2;
    @BindView(R.id.iv_pic_3)
    ImageView iv_pic_3;
    @BindView(R.id.iv_pic_4)
    ImageView iv_pic_4;
    @BindView(R.id.iv_pic_5)
    ImageView iv_pic_5;
    @BindView(R.id.iv_reStart)
    ImageView iv_reStart;
    @BindView(R.id.ll_author)
    LinearLayout ll_author;
    @BindView(R.id.ll_name)
    LinearLayout ll_name;
    @BindView(R.id.ll_reStart)
    LinearLayout ll_reStart;
    @BindView(R.id.ll_set_name)
    LinearLayout ll_set_name;
    @BindView(R.id.ll_set_team)
    LinearLayout ll_set_team;
    @BindView(com.ixdatia.fitness.R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(R.id.rl_title_info)
    RelativeLayout rl_title_info;
    @BindView(R.id.surfaceview)
    SurfaceView surfaceView;
    @BindView(R.id.tv_author)
    TextView tv_author;
    @BindView(R.id.tv_finish)
    TextView tv_finish;
    @BindView(com.ixdatia.fitness.R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_song_title)
    TextView tv_song_title;
    @BindView(R.id.llayout)
    LinearLayout llayout;
    @BindView(R.id.include_0)
    View include_0;

    /**
     * INIT while idle, PROGRESS from the start of composition until onComplete, onFailed or
     * onDestroy resets it.
     */
    private RecordStatus status = RecordStatus.INIT;
    private MediaPlayer mediaPlayer = null;
    /**
     * Starts true and is cleared only in onComplete, so a finish or restart after a successful
     * composition reuses editTmpPath instead of composing again.
     */
    private boolean dirty = true;
    private String mp3Name = "";// 歌曲名
    private String authorName = "";// 表演者
    private String teamName = "";// 编舞
    private String videoHeaderUrl = "";// 视频头地址
    private String localHeaderPath = "";// 视频头本地路径
    private String videoAnimType = "";
    private int currentPosition = -1;
    private String videoPath = "";
    private String maskPath = "";
    private String picPath = "";
    private String templateType = "1";// 模板类型
    private int picIndex = -1;// 图片下标
    /**
     * Length of each picture's slot in the built-in timing used for non-zip templates.
     */
    private float clipInterval = 3;
    private int executeMode = -1; //  1& 重新开始   2& 确定
    /**
     * One-second ticks since the last photo switch; ProgressTimerTask switches photos at 3.
     */
    private int tickCount = 0;
    /**
     * Next picturePaths index the slideshow will show; reaching picturePaths.size() ends the run.
     */
    private int pictureIndex = 0;
    /**
     * Built while the activity is constructed, so it runs on the main looper even though
     * ProgressTimerTask sends from the Timer thread. A what of 0 or more shows that picture, and
     * -1 ends the slideshow.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != -1) {
                showPhotoAt(msg.what);
            } else {
                // Dropping pending messages first discards any photo switch still queued behind
                // the -1.
                messageHandler.removeCallbacksAndMessages(null);
                resetTimerState();
            }
            super.handleMessage(msg);
        }
    };
    // 图片集合
    private ArrayList<String> picturePaths = new ArrayList<>();
    // 外界传进来的集合
    private ArrayList<String> intentPaths = new ArrayList<>();
    /**
     * Destination of the composed video and source for playPreview; it is only assigned when a
     * header URL exists.
     */
    private String editTmpPath;
    /**
     * Background drawables for the cover and preview; pickRandomTemplate draws an index below 5,
     * matching the five entries.
     */
    private Integer[] templateDrawables = new Integer[]{
            R.drawable.template0_1,
            R.drawable.template0_2,
            R.drawable.template0_3,
            R.drawable.template0_4,
            R.drawable.template0_5,
    };

    /**
     * Photo paths by slot, slot n at index n-1; empty entries are skipped by addPaths.
     */
    String[] selectedPaths = new String[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        ButterKnife.bind(this);
        // initData runs first because it reads the extras, videoHeaderUrl among them, that the
        // check below uses. The watchers are attached afterwards, so the setText calls made while
        // filling the form do not fire them.
        initData();
        initInputListeners();

        if (!TextUtils.isEmpty(videoHeaderUrl)) {
            editTmpPath = AudioFileHelper.createFilePath(FileUtils2.getVideoCacheDir(), ".mp4");
            AppLogger.debug(tag, "onCreate: editTmpPath = " + editTmpPath);
        }
    }

    /**
     * Wires keyboard dismissal, focus highlighting for the two input rows, and watchers that copy
     * the typed names into the preview card.
     */
    private void initInputListeners() {

        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(BrowseActivity.this);
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });

        // Focusing either input highlights its own row and resets the other one, so at most one
        // row looks active.
        edt_set_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_set_name.setBackgroundResource(R.drawable.edt_backgroud);
                } else {
                    ll_set_name.setBackgroundResource(R.drawable.edt_backgroud_p);
                    ll_set_team.setBackgroundResource(R.drawable.edt_backgroud);
                }
            }
        });

        edt_set_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Copies the performer field into the preview's edt_name and authorName. When cleared,
            // the preview shows the account name if logged in; otherwise the preview label and
            // value are hidden.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    authorName = s.toString();
                    edt_name.setText(s.toString());
                    edt_name.setVisibility(View.VISIBLE);
                    tv_name.setVisibility(View.VISIBLE);
                } else {
                    if (AccountUtils.isLoggedIn()) {
                        edt_name.setVisibility(View.VISIBLE);
                        tv_name.setVisibility(View.VISIBLE);
                        edt_name.setText(AccountUtils.getUserName());
                    } else {
                        edt_name.setVisibility(View.GONE);
                        tv_name.setVisibility(View.GONE);
                    }
                }
                // Any text change means the composed video no longer matches the inputs.
                dirty = true;
            }
        });


        edt_set_team.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_set_team.setBackgroundResource(R.drawable.edt_backgroud);
                } else {
                    ll_set_team.setBackgroundResource(R.drawable.edt_backgroud_p);
                    ll_set_name.setBackgroundResource(R.drawable.edt_backgroud);
                }
            }
        });

        edt_set_team.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copies the choreographer field into edt_author and teamName; an empty field hides
            // that preview row.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_author.setVisibility(View.VISIBLE);
                    edt_author.setVisibility(View.VISIBLE);
                    edt_author.setText(s.toString());
                    teamName = s.toString();
                } else {
                    tv_author.setVisibility(View.GONE);
                    edt_author.setVisibility(View.GONE);
                }
                dirty = true;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideKeyboard(BrowseActivity.this);
            }
        }, 150);
    }

    /**
     * Each slot tap stores its slot number in picIndex before opening the photo wall;
     * onActivityResult reads it to decide where the returned path goes.
     */
    @OnClick(R.id.iv_pic_1)
    void onPic1Click() {
        picIndex = 1;
        dirty = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_2)
    void onPic2Click() {
        picIndex = 2;
        dirty = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_3)
    void onPic3Click() {
        picIndex = 3;
        dirty = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_4)
    void onPic4Click() {
        picIndex = 4;
        dirty = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_5)
    void onPic5Click() {
        picIndex = 5;
        dirty = true;
        IntentUtils.openPhotoWall(this);
    }

    /**
     * With unsaved inputs a dialog asks whether to keep them. Keep runs onFinishClick, which may
     * compose first. Discard empties picturePaths and posts a draft with isSelected true, whose
     * duration becomes 101 because the list is empty. With no changes the screen simply closes
     * without posting.
     */
    @OnClick(R.id.tv_back)
    void onbackClick() {
        if (dirty) {
            DialogFactory.createGeneralDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onFinishClick();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing here empties the list that postResultAndFinish hands to the
                            // draft.
                            try {
                                if (picturePaths != null && picturePaths.size() > 0) {
                                    picturePaths.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postResultAndFinish(true);
                        }
                    }, "", "已设置片头信息，是否保留？", "保留", "舍弃");
        } else {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        onbackClick();
    }

    /**
     * Refused while composing. The photo count is checked after addPaths, without a cover. With
     * unsaved inputs it defers to executeVideo mode 2; otherwise the already composed video stands
     * and the cover-less list is posted.
     */
    @OnClick(R.id.tv_finish)
    @Nullable void onFinishClick() {
        if (status == RecordStatus.PROGRESS) {
            ToastUtil.getInstance().showToast5("视频正在制作中请耐心等待！");
            return;
        }
        addPaths();
        if (picturePaths.size() == 0) {
            ToastUtil.getInstance().showToast5("请至少选择一张照片");
            return;
        }

        if (dirty) {
            executeVideo(2);

        } else {
            EventLog.reportEvent2("e_show_titlepage_finish");
            postResultAndFinish(false);
        }
    }


    /**
     * Recomposes when inputs changed (mode 1 previews afterwards); otherwise it replays
     * editTmpPath, but not while a playback is still running.
     */
    @OnClick(R.id.ll_reStart)
    void onReStartClick() {
        if (dirty) {
            executeVideo(1);

        } else {
            // A running player means a preview is on screen, so a second one is not started.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                ToastUtil.getInstance().showToast5("视频还在播放中，再看一会吧！");
                return;
            }
            playPreview();
        }
    }

    /**
     * fromMode 1 previews after composing and 2 posts the result and closes. It is stored in
     * executeMode before any check so the completion callbacks act on the latest request. The
     * checks run in order: already composing, empty performer, empty choreographer, then too few
     * entries once the cover is added.
     */
    private void executeVideo(int fromMode) {
        Log.d(tag, "executeVideo: -------fromMode = " + fromMode);
        executeMode = fromMode;
        if (status == RecordStatus.PROGRESS) {
            ToastUtil.getInstance().showToast5("视频正在制作中请耐心等待！");
            return;
        } else if (TextUtils.isEmpty(edt_set_name.getText().toString().trim())) {
            ToastUtil.getInstance().showToast5("请输入表演者！");
            return;
        } else if (TextUtils.isEmpty(edt_set_team.getText().toString().trim())) {
            ToastUtil.getInstance().showToast5("请输入编舞！");
            return;
        }

        EventLog.reportEvent2("e_show_titlepage_finish");
        addPaths();
        addCoverPhoto();

        // The count includes the cover, so one photo is enough when the cover saved; if saving the
        // cover failed, two photos are needed.
        if (picturePaths.size() <= 1) {
            ToastUtil.getInstance().showToast5("请至少选择一张照片");
            return;
        }
        // 有视频片头模板时在子线程中合成片头视频
        if (!TextUtils.isEmpty(videoHeaderUrl) && picturePaths.size() > 1) {
            // The progress UI is shown, both buttons are disabled and status is set on the main
            // thread before the worker starts, so a second tap is refused at once.
            executeVideoProgressBar.setVisibility(View.VISIBLE);
            tv_executeVideoProgress.setVisibility(View.VISIBLE);
            tv_executeVideoProgress.setText("0%");
            tv_finish.setEnabled(false);
            ll_reStart.setEnabled(false);
            status = RecordStatus.PROGRESS;
            // After 100 ms on the main looper a new thread runs startExecuteVideo, keeping bitmap
            // decoding and composition off the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startExecuteVideo();
                        }
                    }).start();
                }
            }, 100);

        } else {
            // No template URL: restart plays the photo slideshow instead of a video, and finish
            // posts the list with its cover.
            if (executeMode == 1) {
                beginRestartAnimation();
            } else {
                postResultAndFinish(false);
            }
        }
    }

    /**
     * Rebuilds picturePaths from selectedPaths in slot order, leaving out empty slots; with slots
     * 1 and 3 filled the list has two entries, slot 3 second. Any cover added earlier is dropped,
     * so addCoverPhoto must run again after this.
     */
    private void addPaths() {
        picturePaths.clear();
        if (!TextUtils.isEmpty(selectedPaths[0])) {
            picturePaths.add(selectedPaths[0]);
        }
        if (!TextUtils.isEmpty(selectedPaths[1])) {
            picturePaths.add(selectedPaths[1]);
        }
        if (!TextUtils.isEmpty(selectedPaths[2])) {
            picturePaths.add(selectedPaths[2]);
        }
        if (!TextUtils.isEmpty(selectedPaths[3])) {
            picturePaths.add(selectedPaths[3]);
        }
        if (!TextUtils.isEmpty(selectedPaths[4])) {
            picturePaths.add(selectedPaths[4]);
        }

        Log.d(tag, "addPaths: ---- " + picturePaths.size());
    }

    /**
     * Draws the song, team and performer names onto the chosen template drawable at 960x540 and
     * saves the result as pic_first.png. It then puts that cover at index 0 of picturePaths, so
     * call it right after addPaths has rebuilt the list. If saving fails, a toast
     * is shown and the list stays without a cover.
     */
    private void addCoverPhoto() {
        Log.d(tag, "addCoverPhoto: ------");
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), templateDrawables[templateIndex]);
            Bitmap cover;
            // Model colours are passed as strings; without a model both titles are drawn white.
            // The final flag is true only when a header URL exists and at least one photo is
            // listed.
            if (currentModel != null)
                cover = BitmapUtils.drawVideoInfoWithColorStrings(getApplication(), bitmap, mp3Name, teamName, authorName, 60, 40, currentModel.getMain_title_color(), currentModel.getSub_title_color(), 960, 540, !TextUtils.isEmpty(videoHeaderUrl) && picturePaths.size() > 0);
            else
                cover = BitmapUtils.drawVideoInfoOverlay(getApplication(), bitmap, mp3Name, teamName, authorName, 60, 40, getResources().getColor(R.color.white), getResources().getColor(R.color.white), 960, 540, !TextUtils.isEmpty(videoHeaderUrl) && picturePaths.size() > 0);
            if (cover != null) {
                File file = new File(FileUtils2.getImageCacheDir(), "pic_first.png");
                BitmapUtils.savePngToPath(file.getAbsolutePath(), cover);
                // The cover is added only if the file exists after saving, so whenever a cover is
                // present it is at index 0.
                if (FileUtils2.isFileExistsSafely(file.getAbsolutePath())) {
                    picturePaths.add(0, file.getAbsolutePath());
                }

            }
            Log.d(tag, "addCoverPhoto: --- mCurrentModel != null - " + (currentModel != null) + "  bitmap != null - " + (cover != null));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showToast5("保存图片失败！请重新修改");
        }
    }

    /**
     * true hides the still image and the overlay so the SurfaceView video can be seen; false
     * brings them back.
     */
    private void setPreviewVisible(boolean isShowPreview) {
        if (isShowPreview) {
            iv_pic.setVisibility(View.GONE);
            include_0.setVisibility(View.GONE);
        } else {
            iv_pic.setVisibility(View.VISIBLE);
            include_0.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs picturePaths, editTmpPath, videoHeaderUrl, videoAnimType, the performer text and
     * currentModel into a VideoDraft, posts it on the default EventBus and closes the screen.
     * isSelected is true only on the discard path of onbackClick.
     */
    private void postResultAndFinish(boolean isSelected) {
        VideoDraft fileInfo = new VideoDraft();
        fileInfo.setImagePaths(picturePaths);
        fileInfo.setTitle(editTmpPath);
        fileInfo.setCoverPath(videoHeaderUrl);
        fileInfo.setAudioPath(videoAnimType);
        fileInfo.setSelected(isSelected);
        fileInfo.setFilePath(edt_set_name.getText().toString());
        if (picturePaths.size() == 0)
            fileInfo.setDuration(101);
        else
            fileInfo.setDuration(100);
        fileInfo.setHeader(currentModel);
        EventBus.getDefault().post(fileInfo);
        finish();
    }

    /**
     * Fills the form from the account and the intent extras and, for zip templates, works out the
     * template files and layout data. The preview fields are display-only, so they are disabled.
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        edt_name.setEnabled(false);
        edt_author.setEnabled(false);

        pickRandomTemplate();
        iv_pic.setImageResource(templateDrawables[templateIndex]);

        ll_set_name.setBackgroundResource(R.drawable.edt_backgroud_p);
        if (AccountUtils.isLoggedIn()) {
            edt_name.setText(AccountUtils.getUserName());
            edt_set_name.setText(AccountUtils.getUserName());
        } else {
            edt_name.setText("未填写");
        }


        try {
            authorName = getIntent().getStringExtra("authorname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp3Name = getIntent().getStringExtra("mp3name");
        teamName = getIntent().getStringExtra("team");

        videoHeaderUrl = getIntent().getStringExtra("videoHeaderUrl");
        videoAnimType = getIntent().getStringExtra("videoAnimType");
        currentPosition = getIntent().getIntExtra("currentposition", -1);
        currentModel = (VideoHeaderModel) getIntent().getSerializableExtra("currentModel");
        // The last path segment of the URL names the local copy; a URL ending in /abc.zip maps to
        // SdkConfig.videoHeaderDir plus abc.zip.
        if (!TextUtils.isEmpty(videoHeaderUrl)) {
            String[] splitName = videoHeaderUrl.split("/");
            if (splitName.length >= 1) {
                localHeaderPath = SdkConfig.videoHeaderDir + splitName[splitName.length - 1];
            }
        }
        // For a zip template the files are looked up in a folder named like the zip without .zip:
        // abc.zip gives abc/video.mp4, abc/mask.mp4 and abc/pic.jpg.
        if (!TextUtils.isEmpty(localHeaderPath) && localHeaderPath.endsWith(".zip")) {
            templateType = "2";
            videoPath = localHeaderPath.replace(".zip", "") + "/video.mp4";
            maskPath = localHeaderPath.replace(".zip", "") + "/mask.mp4";
            picPath = localHeaderPath.replace(".zip", "") + "/pic.jpg";

            if (currentModel != null) {
                animateTimes = currentModel.getAnimateTimeArr();
            }

            // One timing entry is kept for the cover, so four entries leave three photo slots
            // visible.
            hideExtraThumbs(animateTimes.length - 1);

            TDMediaInfo tdMediaInfo = new TDMediaInfo(videoPath);
            tdMediaInfo.prepare();

            File videoFile = new File(videoPath);
            File maskFile = new File(maskPath);
            File backPic = new File(picPath);
            Log.d(tag, "initdata:   videoFile = " + videoFile.exists() + "  " + videoFile.toString() +
                    "    maskFile = " + maskFile.exists() + "   " + maskFile.toString() + "    backPic  = " + backPic.exists() + "   " + backPic.toString());
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                // 200000 µs is 0.2 s. On failure the template drawable stays.
                iv_pic.setImageBitmap(retriever.getFrameAtTime(200000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fillBitmapLayouts();
        }

        // Non-zip templates limit the visible slots to the number of types in the model.
        if ("1".equals(templateType)) {
            if (currentModel != null)
                hideExtraThumbs(currentModel.getTypes().length);
        }

        // Paths posted from an earlier visit refill the slots after the preview text is set.
        intentPaths = getIntent().getStringArrayListExtra("paths");
        showPreviewInfo();

        loadThumbnails(intentPaths);

    }

    /**
     * Restores slot thumbnails and selectedPaths from a list posted earlier. Entries beyond five
     * are ignored, and it changes the list passed in.
     */
    private void loadThumbnails(ArrayList<String> intentPaths) {
        if (intentPaths == null || intentPaths.size() == 0) {
            return;
        }

        // A leading pic_first.png is the generated cover, so it is removed and the remaining paths
        // map to slots 1 to 5 in order.
        if (!TextUtils.isEmpty(intentPaths.get(0)) && intentPaths.get(0).contains("pic_first.png")) {
            intentPaths.remove(0);
        }

        if (intentPaths.size() > 0 && !TextUtils.isEmpty(intentPaths.get(0))) {
            GlideUtils.displayUrlSizedCircle(intentPaths.get(0), iv_pic_1,
                    R.drawable.add_img,
                    R.drawable.add_img);
            selectedPaths[0] = intentPaths.get(0);
        }

        if (intentPaths.size() > 1 && !TextUtils.isEmpty(intentPaths.get(1))) {
            GlideUtils.displayUrlSizedCircle(intentPaths.get(1), iv_pic_2,
                    R.drawable.add_img,
                    R.drawable.add_img);
            selectedPaths[1] = intentPaths.get(1);
        }

        if (intentPaths.size() > 2 && !TextUtils.isEmpty(intentPaths.get(2))) {
            GlideUtils.displayUrlSizedCircle(intentPaths.get(2), iv_pic_3,
                    R.drawable.add_img,
                    R.drawable.add_img);
            selectedPaths[2] = intentPaths.get(2);
        }

        if (intentPaths.size() > 3 && !TextUtils.isEmpty(intentPaths.get(3))) {
            GlideUtils.displayUrlSizedCircle(intentPaths.get(3), iv_pic_4,
                    R.drawable.add_img,
                    R.drawable.add_img);
            selectedPaths[3] = intentPaths.get(3);
        }
        if (intentPaths.size() > 4 && !TextUtils.isEmpty(intentPaths.get(4))) {
            GlideUtils.displayUrlSizedCircle(intentPaths.get(4), iv_pic_5,
                    R.drawable.add_img,
                    R.drawable.add_img);
            selectedPaths[4] = intentPaths.get(4);
        }

    }

    /**
     * Fills the preview card from the current names. The performer falls back to the account name
     * or a placeholder, and the choreographer row is hidden when empty. resetTimerState calls it
     * again to restore the card after a slideshow.
     */
    private void showPreviewInfo() {
        iv_pic.setImageResource(templateDrawables[templateIndex]);
        if (!TextUtils.isEmpty(mp3Name)) {
            tv_song_title.setText(mp3Name);
        }

        edt_name.setVisibility(View.VISIBLE);
        tv_name.setVisibility(View.VISIBLE);

        // setText on edt_set_name fires its watcher once listeners are attached, which also marks
        // the inputs dirty.
        if (!TextUtils.isEmpty(authorName)) {
            edt_name.setText(authorName);
            edt_set_name.setText(authorName);
            displayName = authorName;
        } else {
            if (AccountUtils.isLoggedIn()) {
                edt_name.setText(AccountUtils.getUserName());
                edt_set_name.setText(AccountUtils.getUserName());
                authorName = displayName = AccountUtils.getUserName();
            } else {
                edt_name.setText("未填写");
            }
        }

        if (!TextUtils.isEmpty(teamName)) {
            edt_author.setText(teamName);
            edt_set_team.setText(teamName);
        } else {
            tv_author.setVisibility(View.GONE);
            edt_author.setVisibility(View.GONE);
        }

        // Model colours are hex strings without '#', so "FF0000" becomes "#FF0000"; an unparsable
        // value falls back to white for that title.
        if (currentModel != null) {
            int mainTitleColor;
            try {
                mainTitleColor = Color.parseColor("#" + currentModel.getMain_title_color());
            } catch (IllegalArgumentException e) {
                mainTitleColor = getResources().getColor(R.color.white);
            }

            int subTitleColor;
            try {
                subTitleColor = Color.parseColor("#" + currentModel.getSub_title_color());
            } catch (IllegalArgumentException e) {
                subTitleColor = getResources().getColor(R.color.white);
            }
            tv_song_title.setTextColor(mainTitleColor);
            tv_name.setTextColor(subTitleColor);
            edt_name.setTextColor(subTitleColor);
            tv_author.setTextColor(subTitleColor);
            edt_author.setTextColor(subTitleColor);
        }
        // When a template video is open, its frame at 0.2 s replaces the drawable set at the top
        // of this method.
        try {
            if (retriever != null)
                iv_pic.setImageBitmap(retriever.getFrameAtTime(200000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按动画时间段数量补齐图片中心点和尺寸列表
     */
    private void fillBitmapLayouts() {
        // Without a model the layout lists stay null, and startExecuteVideo then puts every photo
        // at the origin.
        if (currentModel == null) return;
        bitmapCenterPositions = currentModel.getBitmapCenterPositions();
        bitmapSizes = currentModel.getBitmapSizes();

        // Padding starts only below length-1 entries but then fills up to length: with 5 timing
        // entries a 2-entry list gets 3 nulls and ends at 5, while a 4-entry list is left as it
        // is.
        if (bitmapCenterPositions != null && bitmapCenterPositions.size() < animateTimes.length - 1) {
            for (int i = bitmapCenterPositions.size(); i < animateTimes.length; i++) {
                bitmapCenterPositions.add(null);
            }
        }

        if (bitmapSizes != null && bitmapSizes.size() < animateTimes.length - 1) {
            for (int i = bitmapSizes.size(); i < animateTimes.length; i++) {
                bitmapSizes.add(new VideoHeaderModel.Size(CommonUtils.getScreenWidth(this),
                        CommonUtils.getScreenHeight(this)));
            }
        }

        // A missing list becomes one null centre per timing entry.
        if (bitmapCenterPositions == null) {
            bitmapCenterPositions = new ArrayList<>();
            for (String animateTime : animateTimes) {
                bitmapCenterPositions.add(null);
            }
        }

        if (bitmapSizes == null) {
            bitmapSizes = new ArrayList<>();
            for (String animateTime : animateTimes) {
                bitmapSizes
                        .add(new VideoHeaderModel.Size(CommonUtils.getScreenWidth(this),
                                CommonUtils.getScreenHeight(this)));
            }
        }

    }


    /**
     * Runs on the worker thread. It builds per-picture lists of bitmaps, time ranges, animation
     * types and centre points, with index 0 as the cover. It then configures the composer for the
     * template type and starts it; results come back through the listener.
     */
    private void startExecuteVideo() {
        Log.d(tag, "startExecuteVideo: -----");

        // 位图
        int inputListLength = picturePaths.size();
        ArrayList<Bitmap> inputBitmaps = new ArrayList<>();
        // Files that fail to decode are left out of inputBitmaps.
        for (int i = 0; i < inputListLength; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(picturePaths.get(i));
            if (bitmap != null && !bitmap.isRecycled()) {
                // The longest side is capped at 2048: a 4096x3072 photo gets scale 0.5 and becomes
                // 2048x1536, and the full-size original is recycled once resized.
                if (bitmap.getHeight() > 2048 || bitmap.getWidth() > 2048) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    float scale = 2048f / Math.max(bitmap.getHeight(), bitmap.getWidth());
                    Bitmap resizeBitmap = BitmapUtils.resizeBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                            (int) (bitmap.getHeight() * scale));
                    inputBitmaps.add(resizeBitmap);
                    Log.d(tag, "startExecuteVideo:  inputBitmaps [" + i + "] -- " + picturePaths.get(i)
                            + "  " + bitmap.getWidth() + "*" + bitmap.getHeight() + "  " + resizeBitmap.getWidth() + "*" + resizeBitmap.getHeight()
                            + "   scale = " + scale);
                    bitmap.recycle();

                } else {
                    inputBitmaps.add(bitmap);
                }
                Log.d(tag, "startExecuteVideo:  inputBitmaps [" + i + "] -- " + picturePaths.get(i));
            }
        }

        // 进出时间
        ArrayList<TDTimeRange> timeRanges = new ArrayList<>();
        // Zip templates read entry i as "start-end"; "1.5-4" gives the range 1.5 to 4.
        if ("2".equals(templateType) && animateTimes != null && animateTimes.length > 0) {
            for (int i = 0; i < inputListLength; i++) {
                float fadeInTime = Float.parseFloat(animateTimes[i].split("-")[0]);
                float fadeoutTime = Float.parseFloat(animateTimes[i].split("-")[1]);
                timeRanges.add(new TDTimeRange(fadeInTime, fadeoutTime));
            }
        } else {
            // Built-in timing: the cover fills 0 to 3 and each later picture gets a 3-unit slot,
            // the last ending 0.2 early. Three pictures give (0,3), (3,6) and (6,8.8).
            for (int i = 0; i < inputListLength; i++) {
                if (i == 0) {
                    timeRanges.add(new TDTimeRange(0, 3));
                } else if (i == inputListLength - 1) {
                    timeRanges.add(new TDTimeRange(clipInterval * i, clipInterval * (i + 1) - 0.2f));
                } else {
                    timeRanges.add(new TDTimeRange(clipInterval * i, clipInterval * (i + 1)));
                }
            }
        }

        for (int i = 0; i < timeRanges.size(); i++) {
            AppLogger.debug(tag, "startExecuteVideo: timeRanges[" + i + "]  -  (" + timeRanges.get(i).startTime + "," + timeRanges.get(i).endTime + ")");
        }


        // 动画类型
        ArrayList<Integer> animaTypes = new ArrayList<>();
        // videoAnimType is a comma-separated list of type codes for the photos that follow the
        // cover.
        String[] splitVideoAnimString = videoAnimType.split(",");

        // The cover gets -1 and picture i uses code i-1. Past the end of the list, odd i take the
        // first code and even i the second. With "3,5" and four pictures the types are -1, 3, 5,
        // 3.
        for (int i = 0; i < inputListLength; i++) {
            if (i == 0) {
                animaTypes.add(-1);
            } else {
                if (splitVideoAnimString.length > i - 1) {
                    animaTypes.add(Integer.parseInt(splitVideoAnimString[i - 1]));
                } else {
                    if (i % 2 == 0) {
                        animaTypes.add(Integer.parseInt(splitVideoAnimString[1]));
                    } else {
                        animaTypes.add(Integer.parseInt(splitVideoAnimString[0]));

                    }
                }
            }
        }

        for (int i = 0; i < animaTypes.size(); i++) {
            AppLogger.debug(tag, "startExecuteVideo:  animaTypes[" + i + "]  - " + animaTypes.get(i));
        }


        // 中心点
        ArrayList<TDPoint3f> centerPoints = new ArrayList<>();
        // The cover sits at the origin; picture i takes centre i-1 from the model, and a null or
        // missing centre also maps to the origin.
        if (bitmapCenterPositions != null && bitmapCenterPositions.size() > 0) {
            for (int i = 0; i < inputListLength; i++) {
                if (i == 0) {
                    centerPoints.add(new TDPoint3f(0, 0, 0));
                } else {
                    if (bitmapCenterPositions.size() > i - 1) {
                        Point point = bitmapCenterPositions.get(i - 1);
                        if (point != null) {
                            centerPoints.add(new TDPoint3f(point.x, point.y, 0));
                        } else {
                            centerPoints.add(new TDPoint3f(0, 0, 0));
                        }
                    } else {
                        centerPoints.add(new TDPoint3f(0, 0, 0));
                    }
                }
            }
        } else {
            for (int i = 0; i < inputListLength; i++) {
                centerPoints.add(new TDPoint3f(0, 0, 0));
            }
        }

        for (int i = 0; i < centerPoints.size(); i++) {
            AppLogger.debug(tag, "startExecuteVideo:  centerPoints[" + i + "]   -   (" + centerPoints.get(i).x + "," + centerPoints.get(i).y + ")");
        }

        // A composer is obtained for each run; onComplete destroys both it and the creator's
        // instance.
        showDanceTitles = TDShowDanceTitlesCreator.getInstance(this);
        showDanceTitles.setInputBitmapList(inputBitmaps);
        showDanceTitles.setTimeRangeList(timeRanges);
        showDanceTitles.setAnimationTypeList(animaTypes);
        showDanceTitles.setImageCenterList(centerPoints);
        showDanceTitles.setDstVideoPath(editTmpPath);
        showDanceTitles.setListener(new ShowDanceTitlesListener() {
            @Override
            public void onInit(String s) {
                AppLogger.debug(tag, "onInit: " + s);
            }

            // Progress comes as a fraction, so 0.42 is shown as 42%. The text is updated on the
            // main thread.
            @Override
            public void onProgress(final float progress, String s) {
                AppLogger.debug(tag, "onProgress: " + progress + "     " + s);
                // 此处要在主线程中运行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_executeVideoProgress.setText((int) (progress * 100) + "%");
                    }
                });

            }

            // Restores the idle UI on the main thread and clears dirty so a later finish or
            // restart reuses the video. It then previews for mode 1 or posts the draft for mode 2.
            @Override
            public void onComplete(String s) {
                Log.d(tag, "onComplete: " + s);
                showDanceTitles.destroy();
                TDShowDanceTitlesCreator.destroyInstance();

                dirty = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (executeVideoProgressBar.isShown()) {
                            executeVideoProgressBar.setVisibility(View.GONE);
                            tv_executeVideoProgress.setVisibility(View.GONE);
                        }
                        tv_finish.setEnabled(true);
                        ll_reStart.setEnabled(true);
                        status = RecordStatus.INIT;
                    }
                });
                if (executeMode == 1) {
                    playPreview();
                } else {
                    postResultAndFinish(false);
                }

            }

            @Override
            public void onDestroy(String s) {
                status = RecordStatus.INIT;
            }

            // Failure re-enables the buttons and hides the progress but leaves dirty set, so the
            // next attempt composes again.
            @Override
            public void onFailed(String s) {
                status = RecordStatus.INIT;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        executeVideoProgressBar.setVisibility(View.GONE);
                        tv_executeVideoProgress.setVisibility(View.GONE);
                        tv_finish.setEnabled(true);
                        ll_reStart.setEnabled(true);
                    }
                });
            }

            @Override
            public void onStop(String s) {

            }
        });


        // Template type 1 passes the local header path alone with effect 1; zip templates pass the
        // mask, video and background picture with effect 0.
        if ("1".equals(templateType)) {
            showDanceTitles.setTemplate(localHeaderPath, null, null);
            showDanceTitles.setEffectType(1);
        } else if ("2".equals(templateType)) {
            showDanceTitles.setTemplate(maskPath, videoPath, picPath);
            showDanceTitles.setEffectType(0);
        }

        showDanceTitles.init();

        showDanceTitles.execute();

    }


    /**
     * 播放合成好的视频片头
     */
    private void playPreview() {

        try {

            // The holder callbacks do nothing; the display is attached with setDisplay below.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
            // Any earlier player is released first, so only one plays into the surface.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(editTmpPath);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once prepared, playback starts and the still image is hidden 100 ms later; any
            // progress views still showing are hidden too.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPreviewVisible(true);
                        }
                    }, 100);

                    if (executeVideoProgressBar.isShown()) {
                        executeVideoProgressBar.setVisibility(View.GONE);
                        tv_executeVideoProgress.setVisibility(View.GONE);
                    }
                }
            });
            // When playback ends the still image returns and the player is released, so the next
            // restart builds a new one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Log.d(tag, "onCompletion: ---------  视频播放结束 ");

                    setPreviewVisible(false);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新开始动画
     */
    private void beginRestartAnimation() {
        // The slideshow starts only when there are pictures. The restart controls stay disabled
        // until resetTimerState turns them back on.
        iv_pic_1.requestFocus();

        if (picturePaths != null && picturePaths.size() > 0) {
            iv_reStart.setEnabled(false);
            ll_reStart.setEnabled(false);
            // Spins the restart icon once over 800 ms.
            ObjectAnimator.ofFloat(iv_reStart, "rotation", 0, 360).setDuration(800).start();
            disableEdits();
            startTimer();

        }
    }

    /**
     * Reverses beginRestartAnimation. showPreviewInfo puts the template image and texts back before the
     * timer and task are cancelled.
     */
    private void resetTimerState() {
        iv_reStart.setEnabled(true);
        ll_reStart.setEnabled(true);

        tv_song_title.setVisibility(View.VISIBLE);
        ll_name.setVisibility(View.VISIBLE);
        ll_author.setVisibility(View.VISIBLE);


        showPreviewInfo();
        // The timer is cancelled but kept; startTimer replaces it on the next run.
        if (timer != null) {
            timer.cancel();
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    /**
     * The first tick fires at once and then every 1000 ms. With the counters reset, the first
     * photo appears on the third tick, 2 s in, and each later switch comes 3 s after the one
     * before.
     */
    private void startTimer() {
        progressTimerTask = new ProgressTimerTask(this);

        timer = new Timer();
        pictureIndex = 0;
        tickCount = 0;
        timer.schedule(progressTimerTask, 0, 1000);
    }

    private void disableEdits() {
        edt_name.setEnabled(false);
        edt_author.setEnabled(false);
    }

    /**
     * Counts one-second ticks on the Timer thread and asks messageHandler, which runs on the main
     * thread, to switch photos. It holds the activity only weakly, so the activity can be
     * collected while the timer runs; after that, ticks do nothing.
     */
    private static class ProgressTimerTask extends TimerTask {

        WeakReference<BrowseActivity> activityRef;

        public ProgressTimerTask(BrowseActivity recordActivity) {
            activityRef = new WeakReference<>(recordActivity);
        }

        @Override
        public void run() {
            BrowseActivity browseActivity = activityRef.get();
            if (browseActivity == null) {
                return;
            }

            // The counter is shared with the activity and reset to 0 by startTimer.
            browseActivity.tickCount += 1;
            if (browseActivity.picturePaths != null && browseActivity.picturePaths.size() > 0) {
                if (browseActivity.tickCount == 3) {
                    browseActivity.tickCount = 0;
                    browseActivity.messageHandler.sendEmptyMessage(browseActivity.pictureIndex);
                    // After the last picture the index equals the list size; showPhotoAt ignores
                    // that send, and -1 follows to end the run. With three pictures, indexes 0, 1
                    // and 2 show three ticks apart, then index 3 triggers the teardown.
                    if (browseActivity.pictureIndex == browseActivity.picturePaths.size()) {
                        browseActivity.pictureIndex = 0;
                        // 给 handler发送 -1是做最后清理工作的
                        browseActivity.messageHandler.sendEmptyMessage(-1);
                        return;
                    } else
                        browseActivity.pictureIndex += 1;
                }
            }


        }
    }


    /**
     * Ignores positions out of range, including the list size reached at the end of a run.
     * Position 0 hides the title texts, which stay hidden until resetTimerState shows them again.
     */
    private void showPhotoAt(int position) {
        if (picturePaths == null || picturePaths.size() <= 0 || position >= picturePaths.size()) {
            return;
        }

        if (position == 0) {
            tv_song_title.setVisibility(View.GONE);
            ll_author.setVisibility(View.GONE);
            ll_name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(picturePaths.get(position))) {
            File file = new File(picturePaths.get(position));
            if (file.exists()) {
                iv_pic.setImageURI(Uri.fromFile(file));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 页面进入后台，停止视频播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The player is released rather than paused, so coming back does not resume it and a
        // restart must prepare a new one.
        setPreviewVisible(false);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the retriever and stops the slideshow before the superclass call; any throwable
        // is rethrown unchanged.
        try {
            if (retriever != null)
                retriever.release();


            stopTimer();
            if (messageHandler != null)
                messageHandler.removeCallbacksAndMessages(null);

            super.onDestroy();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不包装地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so a checked exception escapes without being declared or
        // wrapped. The RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Unlike resetTimerState, this keeps the task reference and does not restore the preview card.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }

    }

    /**
     * nextInt(5) yields 0 to 4, one index per entry of templateDrawables.
     */
    private void pickRandomTemplate() {
        Random random = new Random();
        templateIndex = random.nextInt(5);
    }


    /**
     * Request 217 returns a picked path. Without a header URL it goes to cropping when
     * BitmapUtils.isImageExceedingSize(path, 320, 180) is true and is refused with a toast
     * otherwise; with a header URL it is used directly. Request 207 returns a path that goes
     * straight into the slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 217 && data != null) {
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    if (TextUtils.isEmpty(videoHeaderUrl))
                        if (BitmapUtils.isImageExceedingSize(path, 320, 180))
                            IntentUtils.openCrop(this, path);
                        else
                            Toast.makeText(this, R.string.can_not_crop, Toast.LENGTH_SHORT).show();
                    else
                        setSelectedPic(path);
                }
            }

            if (requestCode == 207 && data != null) {
                setSelectedPic(data.getStringExtra("path"));

            }
        }
    }

    /**
     * Puts the path into the slot stored in picIndex. A picIndex outside 1 to 5, such as the
     * initial -1, drops it, and an empty path changes nothing.
     */
    private void setSelectedPic(String path) {
        if (!TextUtils.isEmpty(path)) {
            switch (picIndex) {
                case 1:
                    GlideUtils.displayUrlSizedCircle(path, iv_pic_1,
                            R.drawable.add_img,
                            R.drawable.add_img);
                    selectedPaths[0] = path;
                    break;
                case 2:
                    GlideUtils.displayUrlSizedCircle(path, iv_pic_2,
                            R.drawable.add_img,
                            R.drawable.add_img);
                    selectedPaths[1] = path;
                    break;
                case 3:
                    GlideUtils.displayUrlSizedCircle(path, iv_pic_3,
                            R.drawable.add_img,
                            R.drawable.add_img);
                    selectedPaths[2] = path;
                    break;
                case 4:
                    GlideUtils.displayUrlSizedCircle(path, iv_pic_4,
                            R.drawable.add_img,
                            R.drawable.add_img);
                    selectedPaths[3] = path;
                    break;
                case 5:
                    GlideUtils.displayUrlSizedCircle(path, iv_pic_5,
                            R.drawable.add_img,
                            R.drawable.add_img);
                    selectedPaths[4] = path;
                    break;
            }
        }
    }

    /**
     * Composition state kept in status; startExecuteVideo's callbacks and executeVideo move it
     * between INIT and PROGRESS.
     */
    public enum RecordStatus {
        // 初始状态，就绪
        INIT,

        // 进行中
        PROGRESS,

        // 结束
        COMPLETE

    }

    /**
     * Hides slots beyond maxCount and never shows any again: 3 hides slots 4 and 5, and 0 or less
     * hides all five.
     */
    private void hideExtraThumbs(int maxCount) {
        if (maxCount < 5) {
            iv_pic_5.setVisibility(View.GONE);
        }
        if (maxCount < 4) {
            iv_pic_4.setVisibility(View.GONE);
        }

        if (maxCount < 3) {
            iv_pic_3.setVisibility(View.GONE);
        }
        if (maxCount < 2) {
            iv_pic_2.setVisibility(View.GONE);

        }
        if (maxCount < 1) {
            iv_pic_1.setVisibility(View.GONE);
        }
    }
}
