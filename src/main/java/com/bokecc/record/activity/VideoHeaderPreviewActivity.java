/*
 * Lets the user build a title sequence for a recorded dance video. It plays the source video on a
 * GL surface, collects a performer name, a choreographer name and up to five photos, and previews
 * them through the recorder's title effect. initData reads the intent extras; when the template
 * file ends in .zip, it points the front video, mask and background image at files in the matching
 * unpacked folder, and otherwise the static effect uses the template path as its mask.
 * validateInputs gates both preview and finish: it rebuilds inputImagePaths from picPaths, renders
 * a cover PNG to the head of that list and, when a template is set and nothing is playing,
 * recomputes the time ranges, animation types and centre points. startExecute hands those lists to
 * the effect display, while onFinishClick writes them into the draft's JSON config beside the
 * source video and posts them on the event bus.
 */
package com.bokecc.record.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.bokecc.dance.models.VideoHeaderConfigModel;
import com.bokecc.dance.models.event.EventVideoHeaderPreview;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.api.TDIShowDanceTitlesDisplay;
import com.ixdatia.recorder.api.TDIVideoEffectDisplay;
import com.ixdatia.recorder.api.VideoEffectDisplayListener;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;
import com.ixdatia.recorder.entry.TDVideoEffectDisplayCreator;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VideoHeaderPreviewActivity extends BaseActivity {
    @BindView(R.id.glsurfaceview)
    GLSurfaceView mGlSurfaceView;
    @BindView(R.id.include_0)
    View include_0;
    @BindView(com.ixdatia.fitness.R.id.iv_pic)
    ImageView iv_pic;//背景图
    @BindView(R.id.llayout)
    LinearLayout llayout;
    @BindView(R.id.tv_finish)
    TextView tv_finish;
    @BindView(R.id.edt_set_name)
    EditText edt_set_name;
    @BindView(R.id.edt_set_team)
    EditText edt_set_team;
    @BindView(R.id.iv_reStart)
    ImageView iv_reStart;
    @BindView(R.id.ll_set_name)
    LinearLayout ll_set_name;
    @BindView(R.id.ll_set_team)
    LinearLayout ll_set_team;
    @BindView(R.id.tv_song_title)
    TextView tv_song_title;
    @BindView(R.id.ll_name)
    LinearLayout ll_name;
    @BindView(com.ixdatia.fitness.R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.edt_name)
    EditText edt_name;
    @BindView(R.id.ll_author)
    LinearLayout ll_author;
    @BindView(R.id.edt_author)
    EditText edt_author;
    @BindView(R.id.tv_author)
    TextView tv_author;
    /**
     * Cancelled by onExecuteFinished and by cancelTimers, which both check for null first.
     */
    private Timer timer;
    private PreviewTimerTask timerTask;

    /**
     * Created only for .zip templates and pointed at frontPath, so initData and refreshViews can
     * show the frame at 200 ms as the still preview; onDestroy releases it.
     */
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Set by refreshViews to whichever performer name it put into the fields.
     */
    private String lastAuthorName;
    private String logTag = " VideoHeaderPreviewActivity";
    private String mp3Name = "";
    private String authorName = "";
    private String team = "";
    private String templateUrl = "";
    /**
     * Built as SdkConfig.videoHeaderDir plus the last segment of templateUrl; it stays empty when
     * no template URL was passed.
     */
    private String templateLocalPath = "";//模板本地文件路径
    /**
     * Comma-separated integer codes; validateInputs splits and parses them to pick one animation
     * per photo.
     */
    private String animType = "";
    private int currentPosition = -1;
    private String frontPath = "";
    private String maskPath = "";
    private String backImagePath = "";
    /**
     * "1" selects the static effect and "2" the dynamic one, and only a .zip template switches to
     * "2". startExecute maps these to EffectType values, and onFinishClick stores them as 1 and 0.
     */
    private String effectType = "1";
    /**
     * Assigned in onCreate only when a template URL is present.
     */
    private String editTmpPath;
    /**
     * One-based photo slot chosen by the iv_pic_N click handlers; setPicAt stores into
     * picPaths[picIndex - 1]. At the initial -1 no slot matches, so a returned path is ignored.
     */
    private int picIndex = -1;
    /**
     * Seconds given to each photo when the template supplies no timing.
     */
    private float animDuration = 3.0f;
    /**
     * Index from 0 to 4 into templateDrawables, picked by randomizeTemplate.
     */
    private int templateIndex; //封面模板下标
    /**
     * Set from the media info in initPlayer; a value of 90 or 270 swaps videoWidth and
     * videoHeight.
     */
    private float rotateAngle;//视频旋转角度

    private int fromActivity = 1;
    /**
     * Set to true by every text or photo edit.
     */
    private boolean contentChanged = true;

    private String srcVideoPath;//来源视频

    private TDIVideoEffectDisplay effectDisplay;//视频片头预览
    private TDShowDanceTitlesData danceTitlesData;

    private boolean videoPrepared = false;
    /**
     * Only read for logging in onVideoPrepared.
     */
    private boolean audioDecoded = false;

    private VideoHeaderModel currentModel;//片头模板，含标题颜色

    /**
     * The next four lists are parallel. Index 0 is the cover produced by addCoverPhoto, and index
     * i is photo i; validateInputs replaces them with new lists on each rebuild.
     */
    private ArrayList<Bitmap> inputBitmaps = new ArrayList<>();
    private ArrayList<TDTimeRange> timeRanges = new ArrayList<>();
    private ArrayList<Integer> animationTypes = new ArrayList<>();
    private ArrayList<TDPoint3f> centerPoint3fs = new ArrayList<>();
    /**
     * Taken from currentModel by initCenterPointsAndSizes; entry i - 1 positions photo i.
     */
    List<Point> centerPoints;
    List<VideoHeaderModel.Size> bitmapSizes;
    /**
     * One "start-end" seconds string per image, cover included, so its length minus one is the
     * number of photo slots.
     */
    String[] animateTimeArr;
    /**
     * Display-oriented size passed to the effect display as its aspect ratio.
     */
    int videoWidth, videoHeight;

    //轮询图片
    private int tickCount = 0;
    /**
     * Index of the next image PreviewTimerTask asks handler17 to show.
     */
    private int imageIndex = 0;
    /**
     * A non-negative what value shows that index of inputImagePaths. A what of -1 drops pending
     * messages and restores the title labels through onExecuteFinished.
     */
    Handler handler17 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what != -1) {
                showPic(message.what);
            } else {//到达最后一个，关闭轮询，message.what == -1
                handler17.removeCallbacksAndMessages(null);
                onExecuteFinished();

            }
            super.handleMessage(message);
        }
    };

    /**
     * Compacted list of chosen photo paths. After addCoverPhoto it also holds the generated cover
     * at index 0.
     */
    private ArrayList<String> inputImagePaths = new ArrayList<>();

    /**
     * Photo paths from the "paths" extra; loadPicPaths can remove the first entry of this list.
     */
    private ArrayList<String> intentPaths = new ArrayList<>();

    /**
     * The five cover backgrounds; their count must match the bound of 5 in randomizeTemplate.
     */
    private Integer[] templateDrawables = new Integer[]{
            R.drawable.template0_1,
            R.drawable.template0_2,
            R.drawable.template0_3,
            R.drawable.template0_4,
            R.drawable.template0_5
    };

    @BindView(R.id.executeVideoProgressBar)
    ProgressBar executeVideoProgressBar;
    @BindView(R.id.ll_reStart)
    LinearLayout ll_reStart;
    @BindView(R.id.tv_executeVideoProgress)
    TextView tv_executeVideoProgress;
    /**
     * Slot i holds the photo for iv_pic_(i+1). Empty slots are allowed because collectPaths skips
     * them.
     */
    String[] picPaths = new String[5];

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
    @BindView(com.ixdatia.fitness.R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(R.id.rl_title_info)
    RelativeLayout rl_title_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate so the screen stays on for the whole preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_title_preview);
        // Views must be bound before initData, which writes to them. initData must run before
        // initPlayer because srcVideoPath comes from the intent.
        ButterKnife.bind(this);
        initData();
        initPlayer(srcVideoPath);
        setupListeners();
        if (!TextUtils.isEmpty(templateUrl)) {//如果模板不为空
            // A temporary .mp4 path in the camera temp directory, made only when a template is in
            // use.
            editTmpPath = AudioFileHelper.createFilePath(FileUtils2.getCameraTempDir(), ".mp4");
            AppLogger.debug(logTag, "onCreate: editTmpPath = " + editTmpPath);
        }
    }

    private void setupListeners() {
        // Any touch on the root hides the keyboard. Returning false lets the touch still reach the
        // views below.
        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(VideoHeaderPreviewActivity.this);
                return false;
            }
        });
        edt_set_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus resets this frame. Gaining it highlights this frame and resets the
                // team frame, so at most one field looks active.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    authorName = editable.toString();
                    edt_name.setText(editable.toString());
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
                contentChanged = true;
            }
        });
        edt_set_team.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same highlight swap as the name field, with the roles reversed.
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

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_author.setVisibility(View.VISIBLE);
                    edt_author.setVisibility(View.VISIBLE);
                    edt_author.setText(s.toString());
                    team = s.toString();
                } else {
                    tv_author.setVisibility(View.GONE);
                    edt_author.setVisibility(View.GONE);
                }
                contentChanged = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard 150 ms after resume. That gives the window time to take focus, since
        // a call made at once may have no effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideKeyboard(VideoHeaderPreviewActivity.this);
            }
        }, 150);
        // The effect display follows the activity lifecycle, which matches onPause below.
        if (effectDisplay != null) {
            effectDisplay.onResume();
        }
    }

    @OnClick(R.id.iv_pic_1)
    void onPic1Click() {
        // The slot must be recorded before the photo wall opens, because onActivityResult and
        // setPicAt use it to place the returned path.
        picIndex = 1;
        contentChanged = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_2)
    void onPic2Click() {
        picIndex = 2;
        contentChanged = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_3)
    void onPic3Click() {
        picIndex = 3;
        contentChanged = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_4)
    void onPic4Click() {
        picIndex = 4;
        contentChanged = true;
        IntentUtils.openPhotoWall(this);
    }

    @OnClick(R.id.iv_pic_5)
    void onPic5Click() {
        picIndex = 5;
        contentChanged = true;
        IntentUtils.openPhotoWall(this);
    }

    //初始化入口数据
    @SuppressLint("SetTextI18n")
    private void initData() {
        // Both labels only mirror the input fields, so they are not editable.
        edt_name.setEnabled(false);
        edt_author.setEnabled(false);
        // This must come before setImageResource, which reads templateIndex.
        randomizeTemplate();
        iv_pic.setImageResource(templateDrawables[templateIndex]);
        ll_set_name.setBackgroundResource(R.drawable.edt_backgroud_p);
        if (AccountUtils.isLoggedIn()) {
            edt_name.setText(AccountUtils.getUserName());
            edt_set_name.setText(AccountUtils.getUserName());
        } else {
            edt_name.setText("未填写");
        }
        try {
            // The extra may be absent, giving null; refreshViews then falls back to the account
            // name.
            authorName = getIntent().getStringExtra("authorname");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mp3Name = getIntent().getStringExtra("mp3name");

        team = getIntent().getStringExtra("team");
        templateUrl = getIntent().getStringExtra("videoHeaderUrl");//样式模板url
        animType = getIntent().getStringExtra("videoAnimType");//动画类型
        currentPosition = getIntent().getIntExtra("currentposition", -1);
        currentModel = (VideoHeaderModel) getIntent().getSerializableExtra("currentModel");
        fromActivity = getIntent().getIntExtra("fromActivity", 1);
        srcVideoPath = getIntent().getStringExtra("srcVideo");
        // Only the last URL segment is kept. For example, "a/b/t1.zip" becomes videoHeaderDir +
        // "t1.zip".
        if (!TextUtils.isEmpty(templateUrl)) {
            String[] urlSplits = templateUrl.split("/");
            if (urlSplits.length >= 1) {
                templateLocalPath = SdkConfig.videoHeaderDir + urlSplits[urlSplits.length - 1];
            }
        }
        // A .zip template is assumed to be unpacked beside the zip. For "t1.zip" the effect reads
        // "t1/video.mp4", "t1/mask.mp4" and "t1/pic.jpg". replace removes every ".zip" in the
        // path, not only the suffix.
        if (!TextUtils.isEmpty(templateLocalPath) && templateLocalPath.endsWith(".zip")) {
            effectType = "2";
            frontPath = templateLocalPath.replace(".zip", "") + "/video.mp4";
            maskPath = templateLocalPath.replace(".zip", "") + "/mask.mp4";
            backImagePath = templateLocalPath.replace(".zip", "") + "/pic.jpg";
            if (currentModel != null) {
                animateTimeArr = currentModel.getAnimateTimeArr();
            }
            if (animateTimeArr != null) {
                // The first time entry belongs to the cover. A four-entry array leaves three photo
                // slots and hides iv_pic_4 and iv_pic_5.
                hideExtraPicViews(animateTimeArr.length - 1);
            }

            TDMediaInfo mInfo_1 = new TDMediaInfo(frontPath);
            mInfo_1.prepare();
            File videoFile = new File(frontPath);
            File maskFile = new File(maskPath);
            File backPic = new File(backImagePath);
            Log.d(logTag, "initdata:   videoFile = " + videoFile.exists() + "  " + videoFile.toString() +
                    "    maskFile = " + maskFile.exists() + "   " + maskFile.toString() +
                    "    backPic  = " + backPic.exists() + "   " + backPic.toString());
            //截取视频帧作为预览图
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(frontPath);
                // getFrameAtTime takes microseconds, so 200 * 1000 means 0.2 s, snapped to the
                // nearest sync frame. If that fails, the random template drawable stays visible.
                iv_pic.setImageBitmap(metadataRetriever.getFrameAtTime(200 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the dynamic effect has per-photo centre points and sizes.
            initCenterPointsAndSizes();
        }
        // For the static effect, the model's type count sets how many photo slots stay visible,
        // and the template file itself becomes the mask. maskPath is empty if no URL was given.
        if ("1".equals(effectType)) {
            if (currentModel != null) {
                hideExtraPicViews(currentModel.getTypes().length);
            }
            maskPath = templateLocalPath;

        }
        intentPaths = getIntent().getStringArrayListExtra("paths");
        // refreshViews runs before the photos load, so the slot thumbnails are filled last.
        refreshViews();
        loadPicPaths(intentPaths);
    }

    //如果是编辑之后的图片，需要加载图片
    private void loadPicPaths(ArrayList<String> paths) {
        // A null or empty list leaves all slots showing their add placeholder.
        if (paths == null || paths.size() == 0) {
            return;
        }

        // A list saved by a previous session starts with the generated cover, whose name contains
        // "_header.png" as written by addCoverPhoto, so it is dropped before mapping to slots.
        if (!TextUtils.isEmpty(paths.get(0)) && paths.get(0).contains("_header.png")) {
            paths.remove(0);//第一张图片是封面，需要删除掉
        }
        // The remaining paths fill slots in order. An empty string leaves its slot unset, and
        // entries beyond the fifth are ignored.
        if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
            GlideUtils.displayUrlSizedCircle(paths.get(0), iv_pic_1, R.drawable.add_img, R.drawable.add_img);
            picPaths[0] = paths.get(0);
        }
        if (paths.size() > 1 && !TextUtils.isEmpty(paths.get(1))) {
            GlideUtils.displayUrlSizedCircle(paths.get(1), iv_pic_2, R.drawable.add_img, R.drawable.add_img);
            picPaths[1] = paths.get(1);
        }
        if (paths.size() > 2 && !TextUtils.isEmpty(paths.get(2))) {
            GlideUtils.displayUrlSizedCircle(paths.get(2), iv_pic_3, R.drawable.add_img, R.drawable.add_img);
            picPaths[2] = paths.get(2);
        }

        if (paths.size() > 3 && !TextUtils.isEmpty(paths.get(3))) {
            GlideUtils.displayUrlSizedCircle(paths.get(3), iv_pic_4, R.drawable.add_img, R.drawable.add_img);
            picPaths[3] = paths.get(3);
        }


        if (paths.size() > 4 && !TextUtils.isEmpty(paths.get(4))) {
            GlideUtils.displayUrlSizedCircle(paths.get(4), iv_pic_5, R.drawable.add_img, R.drawable.add_img);
            picPaths[4] = paths.get(4);
        }
    }


    private void refreshViews() {
        // Resets the preview to the template drawable. That undoes any photo left by showPic
        // before the labels are restored.
        iv_pic.setImageResource(templateDrawables[templateIndex]);
        if (!TextUtils.isEmpty(mp3Name)) {
            tv_song_title.setText(mp3Name);
        }
        edt_name.setVisibility(View.VISIBLE);
        tv_name.setVisibility(View.VISIBLE);
        // The order of preference is the name from the intent, then the logged-in account name,
        // then the not-filled placeholder. Only the first two also fill the input field and
        // lastAuthorName.
        if (!TextUtils.isEmpty(authorName)) {
            edt_name.setText(authorName);
            edt_set_name.setText(authorName);
            lastAuthorName = authorName;
        } else {
            if (AccountUtils.isLoggedIn()) {
                edt_name.setText(AccountUtils.getUserName());
                edt_set_name.setText(AccountUtils.getUserName());
                lastAuthorName = AccountUtils.getUserName();
                authorName = lastAuthorName;
            } else {
                edt_name.setText("未填写");
            }
        }
        if (!TextUtils.isEmpty(team)) {
            edt_author.setText(team);
            edt_set_team.setText(team);
        } else {
            tv_author.setVisibility(View.GONE);
            edt_author.setVisibility(View.GONE);
        }
        if (currentModel != null) {
            int main_title_color;
            try {
                // The model stores colours without a leading "#". "FF0000" becomes "#FF0000" and
                // parses to red, while an unparsable value, including a null one that becomes
                // "#null", falls back to white.
                main_title_color = Color.parseColor("#" + currentModel.getMain_title_color());
            } catch (IllegalArgumentException e) {
                main_title_color = getResources().getColor(R.color.white);
            }
            int sub_title_color;
            try {
                sub_title_color = Color.parseColor("#" + currentModel.getSub_title_color());
            } catch (IllegalArgumentException e) {
                sub_title_color = getResources().getColor(R.color.white);
            }
            tv_song_title.setTextColor(main_title_color);
            tv_name.setTextColor(sub_title_color);
            edt_name.setTextColor(sub_title_color);
            tv_author.setTextColor(sub_title_color);
            edt_author.setTextColor(sub_title_color);
        }
        try {
            // For .zip templates, the video frame replaces the drawable set above.
            if (metadataRetriever != null)
                iv_pic.setImageBitmap(metadataRetriever.getFrameAtTime(200 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCenterPointsAndSizes() {
        if (currentModel == null) {
            return;
        }
        // Entry i - 1 of each list belongs to photo i.
        centerPoints = currentModel.getBitmapCenterPositions();
        bitmapSizes = currentModel.getBitmapSizes();
        if (animateTimeArr == null) {
            return;
        }
        // Pads with nulls up to animateTimeArr.length when the list is short by more than one. A
        // length of 4 with 2 points grows to 4, while 3 points stay unchanged. Null points become
        // the origin in validateInputs.
        if (centerPoints != null && centerPoints.size() < animateTimeArr.length - 1) {
            for (int i = centerPoints.size(); i < animateTimeArr.length; i++) {
                centerPoints.add(null);
            }
        }
        // Missing sizes default to the full screen size.
        if (bitmapSizes != null && bitmapSizes.size() < animateTimeArr.length - 1) {
            for (int i = bitmapSizes.size(); i < animateTimeArr.length; i++) {
                bitmapSizes.add(new VideoHeaderModel.Size(CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this)));
            }
        }
        // A model without positions gets one null entry per time entry.
        if (centerPoints == null) {
            centerPoints = new ArrayList<>();
            for (String str : animateTimeArr) {
                centerPoints.add(null);
            }
        }
        if (bitmapSizes == null) {
            bitmapSizes = new ArrayList<>();
            for (String str : animateTimeArr) {
                bitmapSizes.add(new VideoHeaderModel.Size(CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this)));
            }
        }
    }

    private void startExecute() {
        Log.d(logTag, "startExecuteVideo: -----");
        // Passing true hides the still preview and include_0 so the GL surface showing the effect
        // is visible.
        setPicVisible(true);
        // Uses the lists prepared by validateInputs, so validateInputs must have succeeded first.
        // The listener only logs.
        danceTitlesData = new TDShowDanceTitlesData
                .Builder()
                .maskPath(maskPath)
                .frontPath(frontPath)
                .backImagePath(backImagePath)
                .inputImageList(this.inputImagePaths)
                .timeRangeList(this.timeRanges)
                .animationTypeList(this.animationTypes)
                .imageCenterList(this.centerPoint3fs)
                .effectType(effectType.equals("1") ? TDShowDanceTitlesData.EffectType.EFFECT_TYPE_STATIC : TDShowDanceTitlesData.EffectType.EFFECT_TYPE_DYNAMIC)
                .listener(new ShowDanceTitlesDisplayListener() {
                    @Override
                    public void onInit(TDIShowDanceTitlesDisplay showDTDisplay, String s) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onInit: " + s);
                    }

                    @Override
                    public void onProgress(TDIShowDanceTitlesDisplay showDTDisplay, float v, String s) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onProgress: " + s);
                    }

                    @Override
                    public void onComplete(TDIShowDanceTitlesDisplay showDTDisplay, String s) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onComplete: " + s);
                    }

                    @Override
                    public void onStop(TDIShowDanceTitlesDisplay showDTDisplay, String s) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onStop: " + s);
                    }

                    @Override
                    public void onDestroy(TDIShowDanceTitlesDisplay showDTDisplay, String s) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onDestroy: " + s);
                    }

                    @Override
                    public void onFailed(TDIShowDanceTitlesDisplay showDTDisplay, String msg) {
                        Log.w(logTag, "TDIShowDanceTitlesDisplay, onFailed: " + msg);
                    }
                })
                .build();

        // The seek rewinds to the start. The listener set in initPlayer plays again on seek
        // completion, so the new titles run from 0.
        effectDisplay.seekTo(0L);
        effectDisplay.setShowDanceTitlesData(danceTitlesData);
        effectDisplay.updateShowDanceTitles();
    }

    private void onExecuteFinished() {
        // Re-enables restart and brings back the title labels that showPic hid for the cover.
        iv_reStart.setEnabled(true);
        ll_reStart.setEnabled(true);
        tv_song_title.setVisibility(View.VISIBLE);
        ll_name.setVisibility(View.VISIBLE);
        ll_author.setVisibility(View.VISIBLE);
        refreshViews();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    private void showPic(int index) {
        // Indexes past the end are ignored. This drops the extra index that PreviewTimerTask sends
        // just before -1.
        if (inputImagePaths == null || inputImagePaths.size() <= 0 || index >= inputImagePaths.size()) {
            return;
        }
        // Image 0 is the cover, which already has the song, performer and choreographer drawn into
        // it, so the overlay labels are hidden to avoid showing them twice.
        if (index == 0) {
            tv_song_title.setVisibility(View.GONE);
            ll_author.setVisibility(View.GONE);
            ll_name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(inputImagePaths.get(index))) {
            File file = new File(inputImagePaths.get(index));
            if (file.exists()) {
                iv_pic.setImageURI(Uri.fromFile(file));
            }
        }
    }

    @OnClick({R.id.tv_finish})
    @Nullable
    void onFinishClick() {
        // Validation also rebuilds the paths and the cover before they are saved.
        if (!validateInputs()) {
            return;
        }
        // The draft config sits beside the video under the same name: "clip.mp4" uses "clip.txt".
        // If the file is missing, or its JSON gives no config, nothing is saved or posted, but the
        // activity still finishes.
        String draftConfig = srcVideoPath.replace(".mp4", ".txt");
        if (FileUtils2.isFileExistsSafely(draftConfig)) {
            String jsonDraftsConfig = null;
            try {
                jsonDraftsConfig = FileUtils2.readFileToString(new File(draftConfig));
            } catch (IOException e) {
                e.printStackTrace();
            }
            //写入草稿箱配置文件
            DraftsVideoConfig config2 = DraftsVideoConfig.fromJson(jsonDraftsConfig);
            if (config2 != null) {
                VideoHeaderConfigModel headerConfig = new VideoHeaderConfigModel();
                headerConfig.setAnimationTypeList(animationTypes);
                headerConfig.setConvertImageCenterList(centerPoint3fs);
                headerConfig.setConvertTimeRangeList(timeRanges);
                headerConfig.setBackImagePath(backImagePath);
                headerConfig.setFrontPath(frontPath);
                headerConfig.setMaskPath(maskPath);
                // The stored code is inverted relative to effectType: the static "1" becomes 1 and
                // the dynamic "2" becomes 0.
                if ("1".equals(effectType)) {
                    headerConfig.setEffectType(1);
                } else if ("2".equals(effectType)) {
                    headerConfig.setEffectType(0);
                }
                headerConfig.setInputImageList(inputImagePaths);
                headerConfig.setTemplateUrl(templateUrl);
                headerConfig.setAuthorName(authorName);
                headerConfig.setTeam(team);
                headerConfig.setAnimationType(animType);
                config2.setVideoHeader(headerConfig);
                // 3 marks a kept title sequence; discarding in onbackClick writes 2 with an empty
                // header.
                config2.setHeaderType(3);
                try {
                    FileUtils2.writeStringToFile(new File(draftConfig), DraftsVideoConfig.toJsonString(config2));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Listeners receive the same config that was written to the draft.
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventVideoHeaderPreview(headerConfig));
            }
        }

        finish();

    }


    @OnClick({R.id.iv_reStart})
    void onReStartClick() {
        // validateInputs runs even while playing, so the cover and path list are rebuilt on every
        // tap. The effect only restarts when playback has stopped.
        boolean validate = validateInputs();
        if (!effectDisplay.isPlaying() && validate) {
            startExecute();
        }
    }

    @OnClick({R.id.iv_back})
    void onbackClick() {
        // With no performer name, back leaves at once without asking.
        if (checkNameState() == 1 || checkNameState() == 2) {
            finish();
            return;
        }
        DialogFactory.createGeneralDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeping goes through onFinishClick, so failed validation leaves the activity
                // open.
                onFinishClick();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                //清除草稿箱中的片头信息
                try {
                    // Clears the in-memory photo list before the draft header is emptied.
                    if (inputImagePaths != null && inputImagePaths.size() > 0) {
                        inputImagePaths.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //有配置文件则保存
                String draftConfig = srcVideoPath.replace(".mp4", ".txt");
                if (FileUtils2.isFileExistsSafely(draftConfig)) {
                    String jsonDraftsConfig = null;
                    try {
                        jsonDraftsConfig = FileUtils2.readFileToString(new File(draftConfig));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //写入草稿箱配置文件
                    DraftsVideoConfig config2 = DraftsVideoConfig.fromJson(jsonDraftsConfig);
                    if (config2 != null) {
                        VideoHeaderConfigModel headerConfig = new VideoHeaderConfigModel();
                        // 2 marks a discarded title sequence. An empty VideoHeaderConfigModel
                        // replaces any saved one.
                        config2.setHeaderType(2);
                        config2.setVideoHeader(headerConfig);
                        try {
                            FileUtils2.writeStringToFile(new File(draftConfig), DraftsVideoConfig.toJsonString(config2));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Posting null tells listeners the title sequence was dropped; it is sent even
                // when no draft config exists.
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventVideoHeaderPreview(null));
                finish();
            }
        }, "", "已设置片头信息，是否保留？", "保留", "舍弃");
    }

    /**
     * Returns 1 when the performer field is empty and 0 otherwise. It does not trim, so a name of
     * only spaces passes here but fails validateInputs.
     */
    private int checkNameState() {//只检测表演者
        if (TextUtils.isEmpty(edt_set_name.getText().toString())) {
            return 1;
        }
        return 0;
    }


    /**
     * 验证输入是否合法
     */
    private boolean validateInputs() {
        // Both names are trimmed before the check, and the performer is checked first, so at most
        // one toast appears.
        if (TextUtils.isEmpty(edt_set_name.getText().toString().trim())) {
            ToastUtil.getInstance().showToast5("请输入表演者！");
            return false;
        } else if (TextUtils.isEmpty(edt_set_team.getText().toString().trim())) {
            ToastUtil.getInstance().showToast5("请输入编舞！");
            return false;
        }
        EventLog.reportEvent2("e_show_titlepage_finish");
        // The path list is rebuilt before the cover is added, so the cover always lands at index
        // 0.
        collectPaths();
        addCoverPhoto();
        // The cover counts as one entry, so at least one real photo is needed: two photos give a
        // size of 3. If the cover fails to save, one photo gives a size of 1 and is rejected.
        if (inputImagePaths.size() <= 1) {
            ToastUtil.getInstance().showToast5("请至少选择一张照片");
            return false;
        }

        // Without a template there is no effect data to build, so the lists keep their previous
        // contents.
        if (TextUtils.isEmpty(templateUrl) || inputImagePaths.size() <= 1) {
            return true;
        }

        // While playing, the lists already handed to the effect are left untouched.
        if (effectDisplay.isPlaying()) {
            return true;
        }
        tv_executeVideoProgress.setText("0%");
        inputBitmaps = new ArrayList<>();
        timeRanges = new ArrayList<>();
        animationTypes = new ArrayList<>();
        centerPoint3fs = new ArrayList<>();
        int size = inputImagePaths.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(inputImagePaths.get(i));
            if (bitmap != null && !bitmap.isRecycled()) {
                // Images are scaled so the longer side is at most 2048 px. A 4096x3072 image gets
                // scale 0.5 and becomes 2048x1536, and its full-size bitmap is recycled. Files
                // that fail to decode are skipped.
                if (bitmap.getHeight() > 2048 || bitmap.getWidth() > 2048) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    float scale = 2048f / Math.max(bitmap.getHeight(), bitmap.getWidth());
                    Bitmap resized = BitmapUtils.resizeBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                    inputBitmaps.add(resized);
                    Log.d(logTag, "startExecuteVideo:  inputBitmaps [" + i + "] -- " + inputImagePaths.get(i) + "  "
                            + bitmap.getWidth() + "*" + bitmap.getHeight() + "  "
                            + resized.getWidth() + "*" + resized.getHeight() + "   scale = " + scale);
                    bitmap.recycle();
                } else {
                    inputBitmaps.add(bitmap);
                }
                Log.d(logTag, "startExecuteVideo:  inputBitmaps [" + i + "] -- " + inputImagePaths.get(i));
            }
        }
        if ("2".equals(effectType)) {
            // Each "start-end" entry is parsed as seconds. "3-6" gives the range from 3.0 to 6.0,
            // and entry i times image i, with the cover at 0.
            if (animateTimeArr != null && animateTimeArr.length > 0) {
                for (int i = 0; i < size; i++) {
                    float startTime = Float.parseFloat(animateTimeArr[i].split("-")[0]);
                    float endTime = Float.parseFloat(animateTimeArr[i].split("-")[1]);
                    timeRanges.add(new TDTimeRange(startTime, endTime));
                }

            } else {
                // The fallback gives the cover 0 to 3 s and each photo a 3 s slot, with the last
                // one ending 0.2 s early. With three images the ranges are (0, 3), (3, 6) and (6,
                // 8.8).
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        timeRanges.add(new TDTimeRange(0.0F, 3.0F));
                    } else if (i == size - 1) {
                        timeRanges.add(new TDTimeRange(animDuration * i, animDuration * (i + 1) - 0.2f));
                    } else {
                        timeRanges.add(new TDTimeRange(animDuration * i, animDuration * (i + 1)));
                    }
                }
            }
        } else {
            // The static effect always uses the same even 3 s timing.
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    timeRanges.add(new TDTimeRange(0.0F, 3.0F));
                } else if (i == size - 1) {
                    timeRanges.add(new TDTimeRange(animDuration * i, animDuration * (i + 1) - 0.2f));
                } else {
                    timeRanges.add(new TDTimeRange(animDuration * i, animDuration * (i + 1)));
                }
            }
        }


        for (int i = 0; i < timeRanges.size(); i++) {
            AppLogger.debug(logTag, "startExecuteVideo: timeRanges[" + i + "]  -  ("
                    + timeRanges.get(i).startTime + ","
                    + timeRanges.get(i).endTime + ")");
        }
        // The cover gets -1. Photo i uses code i - 1 from animType and, past the end, alternates
        // the second code for even i and the first for odd i. With "5,7" and four images the list
        // is [-1, 5, 7, 5].
        String[] types = animType.split(",");
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                animationTypes.add(-1);
            } else {
                if (types.length > i - 1) {
                    animationTypes.add(Integer.parseInt(types[i - 1]));
                } else {
                    if (i % 2 == 0) {
                        animationTypes.add(Integer.parseInt(types[1]));
                    } else {
                        animationTypes.add(Integer.parseInt(types[0]));
                    }
                }
            }
        }

        for (int i = 0; i < animationTypes.size(); i++) {
            AppLogger.debug(logTag, "startExecuteVideo:  animaTypes[" + i + "]  - " + String.valueOf(animationTypes.get(i)));
        }

        // The cover is centred at the origin. Photo i takes point i - 1 from the model, and a
        // missing or null point also falls back to the origin.
        if (centerPoints != null && centerPoints.size() > 0) {
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    centerPoint3fs.add(new TDPoint3f(0, 0, 0));
                } else {
                    if (centerPoints.size() > i - 1) {
                        Point point = centerPoints.get(i - 1);
                        if (point != null) {
                            centerPoint3fs.add(new TDPoint3f(point.x, point.y, 0));
                        } else {
                            centerPoint3fs.add(new TDPoint3f(0, 0, 0));
                        }

                    } else {
                        centerPoint3fs.add(new TDPoint3f(0, 0, 0));
                    }
                }
            }
        } else {
            // Without model points every image is placed at the origin.
            for (int i = 0; i < size; i++) {
                centerPoint3fs.add(new TDPoint3f(0, 0, 0));
            }
        }


        for (int i = 0; i < centerPoint3fs.size(); i++) {
            AppLogger.debug(logTag, "startExecuteVideo:  centerPoints[" + i + "]   -   ("
                    + centerPoint3fs.get(i).x + ","
                    + centerPoint3fs.get(i).y + ")");
        }
        return true;
    }

    private void collectPaths() {
        // Cleared first so repeated validation does not add paths twice.
        inputImagePaths.clear();
        // Slots are compacted in order. Filled slots 1 and 3 give [p1, p3], so empty slots in
        // between leave no gap.
        if (!TextUtils.isEmpty(picPaths[0])) {
            this.inputImagePaths.add(picPaths[0]);
        }
        if (!TextUtils.isEmpty(picPaths[1])) {
            this.inputImagePaths.add(picPaths[1]);
        }
        if (!TextUtils.isEmpty(picPaths[2])) {
            this.inputImagePaths.add(picPaths[2]);
        }
        if (!TextUtils.isEmpty(picPaths[3])) {
            this.inputImagePaths.add(picPaths[3]);
        }
        if (!TextUtils.isEmpty(picPaths[4])) {
            this.inputImagePaths.add(picPaths[4]);
        }
        Log.d(logTag, "addPaths: ---- " + inputImagePaths.size());
    }

    private void addCoverPhoto() {
        //预览，添加封面
        Log.d(logTag, "addCoverPhoto: ------");
        try {
            // Draws the song, choreographer and performer onto the chosen template background.
            // Title and subtitle sizes are 60 and 40 on a 960x540 canvas. The final flag is true
            // only when a template URL and at least one photo are present.
            Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), templateDrawables[templateIndex]);
            Bitmap cover;
            if (currentModel != null) {
                cover = BitmapUtils.drawVideoInfoWithColorStrings(getApplication(), bitmap, mp3Name, team, authorName, 60, 40,
                        currentModel.getMain_title_color(),
                        currentModel.getSub_title_color(),
                        960, 540, !TextUtils.isEmpty(templateUrl) && inputImagePaths.size() > 0);
            } else {
                cover = BitmapUtils.drawVideoInfoOverlay(getApplication(), bitmap, mp3Name, team, authorName, 60, 40,
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white),
                        960, 540, !TextUtils.isEmpty(templateUrl) && inputImagePaths.size() > 0);
            }


            if (cover != null) {
                // The cover is saved as "clip_header.png" for "clip.mp4", the name loadPicPaths
                // uses to recognise it. Any old file is deleted first, and the cover is listed
                // only if the new file exists.
                String headerPath = srcVideoPath.replace(".mp4", "_header.png");
                if (FileUtils2.isFileExistsSafely(headerPath)) {
                    FileUtils2.deleteFileByPath(headerPath);
                }
                BitmapUtils.savePngToPath(headerPath, cover);
                if (FileUtils2.isFileExistsSafely(headerPath)) {
                    inputImagePaths.add(0, headerPath);
                }
            }
            Log.d(logTag, "addCoverPhoto: --- mCurrentModel != null - " + (currentModel != null) + "  bitmap != null - " + (cover != null));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showToast5("保存图片失败！请重新修改");
        }
    }

    private void setPicVisible(boolean visible) {
        // Passing true hides the still cover so the GL preview shows, and false brings the still
        // cover back.
        if (visible) {
            iv_pic.setVisibility(View.GONE);
            include_0.setVisibility(View.GONE);
        } else {
            iv_pic.setVisibility(View.VISIBLE);
            include_0.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same keep-or-discard flow as the back button.
        onbackClick();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * 页面退到后台
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The still preview is shown again while the GL surface is paused.
        setPicVisible(false);
        if (effectDisplay != null) {
            effectDisplay.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Release errors are only logged, so the rest of the teardown still runs.
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelTimers();
        if (handler17 != null) {
            // Pending image messages are dropped so none reach a destroyed activity.
            handler17.removeCallbacksAndMessages(null);
        }
        if (effectDisplay != null) {
            // The reference is nulled so the null checks in the lifecycle methods skip it
            // afterwards.
            effectDisplay.destroy();
            effectDisplay = null;
        }
        super.onDestroy();
    }

    /**
     * Unlike onExecuteFinished, this leaves timerTask set after cancelling it.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    //轮询计时器
    private static class PreviewTimerTask extends TimerTask {

        WeakReference<VideoHeaderPreviewActivity> activityRef;

        @Override
        public void run() {
            VideoHeaderPreviewActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.tickCount++;
            if (activity.inputImagePaths == null || activity.inputImagePaths.size() <= 0 || activity.tickCount != 3) {
                return;
            }
            activity.tickCount = 0;//归零
            activity.handler17.sendEmptyMessage(activity.imageIndex);//发送消息
            if (activity.imageIndex == activity.inputImagePaths.size()) {//图片播放结束
                activity.imageIndex = 0;
                activity.handler17.sendEmptyMessage(-1);
            } else {
                activity.imageIndex++;
            }
        }
    }

    //随机选择封面模板
    private void randomizeTemplate() {
        // Picks uniformly from 0 to 4, one index for each of the five templateDrawables.
        templateIndex = new Random().nextInt(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 217) {
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        // Without a template, a picked photo goes through cropping when
                        // BitmapUtils.isImageExceedingSize(path, 320, 180) holds, and smaller ones
                        // only get a toast. With a template it goes straight into the slot.
                        if (TextUtils.isEmpty(templateUrl)) {
                            if (BitmapUtils.isImageExceedingSize(path, 320, 180)) {
                                IntentUtils.openCrop(this, path);
                            } else {
                                Toast.makeText(this, R.string.can_not_crop, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            setPicAt(path);
                        }

                    }
                }
            } else if (requestCode == 207) {
                // Request 207 places its returned path into the current slot.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    setPicAt(path);
                }
            }
        }
    }

    private void setPicAt(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The one-based picIndex maps to the zero-based picPaths, and any other value stores
        // nothing.
        switch (picIndex) {
            case 1:
                GlideUtils.displayUrlSizedCircle(path, iv_pic_1, R.drawable.add_img, R.drawable.add_img);
                picPaths[0] = path;
                break;
            case 2:
                GlideUtils.displayUrlSizedCircle(path, iv_pic_2, R.drawable.add_img, R.drawable.add_img);
                picPaths[1] = path;
                break;
            case 3:
                GlideUtils.displayUrlSizedCircle(path, iv_pic_3, R.drawable.add_img, R.drawable.add_img);
                picPaths[2] = path;
                break;
            case 4:
                GlideUtils.displayUrlSizedCircle(path, iv_pic_4, R.drawable.add_img, R.drawable.add_img);
                picPaths[3] = path;
                break;
            case 5:
                GlideUtils.displayUrlSizedCircle(path, iv_pic_5, R.drawable.add_img, R.drawable.add_img);
                picPaths[4] = path;
                break;
            default:
                break;
        }
    }

    /**
     * Hides every photo slot numbered above arrLength: 2 hides slots 3, 4 and 5. It never shows
     * slots again.
     */
    private void hideExtraPicViews(int arrLength) {
        if (arrLength < 5) {
            iv_pic_5.setVisibility(View.GONE);
        }
        if (arrLength < 4) {
            iv_pic_4.setVisibility(View.GONE);
        }
        if (arrLength < 3) {
            iv_pic_3.setVisibility(View.GONE);
        }
        if (arrLength < 2) {
            iv_pic_2.setVisibility(View.GONE);
        }
        if (arrLength < 1) {
            iv_pic_1.setVisibility(View.GONE);
        }
    }

    private void initPlayer(String videoPath) {
        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath);
        // If prepare fails, the size stays 0x0 and the angle 0, and that ratio is still passed to
        // the display.
        if (mediaInfo.prepare()) {
            videoHeight = mediaInfo.vHeight;
            videoWidth = mediaInfo.vWidth;
            rotateAngle = (int) mediaInfo.vRotateAngle;
            AppLogger.debug(logTag, "onCreate: -- dstPath  mInfo = " + mediaInfo.toString());
        }
        // A 1920x1080 stream rotated 90 degrees is shown as 1080x1920, so the size is swapped to
        // match.
        if (rotateAngle == 90 || rotateAngle == 270) {
            videoWidth = mediaInfo.vHeight;
            videoHeight = mediaInfo.vWidth;
        }
        // The display is built once, with loop playback, and only on the source video.
        if (effectDisplay == null) {
            effectDisplay = TDVideoEffectDisplayCreator.getInstance(this)
                    .setInputVideoPath(srcVideoPath)//设置视频地址，本地有效
                    .setIsLoopPlayBack(true)
                    .setWHRatio(videoWidth, videoHeight)//视频宽高
                    .setGlSurfaceView(mGlSurfaceView)//播放的View
                    .setListener(new VideoEffectDisplayListener() {
                        @Override
                        public void onInit(TDIVideoEffectDisplay videoEffectDisplay) {
                            Log.d(logTag, "onInit: ");
                        }

                        @Override
                        public void onDestroy(TDIVideoEffectDisplay videoEffectDisplay) {
                            Log.d(logTag, "onDestroy: ----");
                        }

                        @Override
                        public void onFailed(TDIVideoEffectDisplay videoEffectDisplay, int code, String msg) {
                            Log.d(logTag, "onFailed: ---- " + code + "   " + msg);

                        }

                        @Override
                        public void onVideoPrepared(TDIVideoEffectDisplay videoEffectDisplay) {
                            AppLogger.debug(logTag, "onVideoPrepared: -----isAudioDecode: " + audioDecoded);
                            // Set here, but never read in this class.
                            videoPrepared = true;    //视频初始化完成
                        }

                        @Override
                        public boolean onVideoInfo(TDIVideoEffectDisplay videoEffectDisplay, int what, int extra) {
                            return true;
                        }

                        @Override
                        public boolean onVideoError(TDIVideoEffectDisplay videoEffectDisplay, int what, int extra) {
                            Log.d(logTag, "onVideoError: ---- " + what + "  " + extra);

                            return false;
                        }

                        @Override
                        public void onVideoComplete(TDIVideoEffectDisplay videoEffectDisplay) {
                            Log.d(logTag, "onVideoComplete: ------");

                        }

                        @Override
                        public void onVideoSeekComplete(TDIVideoEffectDisplay videoEffectDisplay) {
                            // Each completed seek, including the rewind in startExecute, restarts
                            // playback.
                            Log.d(logTag, "onVideoSeekComplete: -----" + effectDisplay.isPlaying()
                                    + "  Xlong= " + System.currentTimeMillis());
                            playVideo();
                        }

                        @Override
                        public void onDrawReady(TDIVideoEffectDisplay videoEffectDisplay) {
                        }
                    })
                    .init();
        }
    }

    private void playVideo() {
        if (effectDisplay != null) {
            effectDisplay.play();
        }
    }

    /**
     * Static copy of the decoding in validateInputs with the same 2048 px limit. Files that fail
     * to decode are skipped, so the result can be shorter than filePaths and later indexes shift.
     */
    public static ArrayList<Bitmap> getHeaderPicList(ArrayList<String> filePaths) {
        ArrayList<Bitmap> inputBitmaps_test = new ArrayList<>();
        int size = filePaths.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePaths.get(i));
            if (bitmap != null && !bitmap.isRecycled()) {
                if (bitmap.getHeight() > 2048 || bitmap.getWidth() > 2048) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    float scale_ = 2048f / Math.max(bitmap.getHeight(), bitmap.getWidth());

                    Bitmap resized = BitmapUtils.resizeBitmap(bitmap, (int) (bitmap.getWidth() * scale_), (int) (bitmap.getHeight() * scale_));
                    inputBitmaps_test.add(resized);

                    AppLogger.debug("getHeaderPicList", "inputBitmaps [" + i + "] -- " + filePaths.get(i) + "  "
                            + bitmap.getWidth() + "*" + bitmap.getHeight() + "  "
                            + resized.getWidth() + "*" + resized.getHeight() + "   scale = " + scale_);
                    bitmap.recycle();
                } else {
                    inputBitmaps_test.add(bitmap);
                }
                AppLogger.debug("getHeaderPicList", "inputBitmaps [" + i + "] -- " + filePaths.get(i));
            }
        }
        return inputBitmaps_test;
    }
}
