/*
 * Drives the final publish screen for a recorded or imported video. It reads the video path and
 * draft configuration from the host activity's intent, probes the file for size, rotation, bitrate
 * and duration, and lets the user set a cover, a title and an activity tag. The draft config,
 * cover path, cover bitmap and activity selection are shared by all handlers, and saveDraftConfig
 * persists them to a JSON draft file. Publishing runs a chain of checks: agreement, title, login,
 * upload policy dialog and network type. It then either binds an edit service, for videos with a
 * header, or fetches an upload policy and queues the upload. The activity list comes from a
 * background task and is shown by the nested adapter, whose per-row selection flags decide which
 * row is highlighted.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MaxLengthInputFilter;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.videocrop.VideoCropper;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.AppConstants;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.event.EventSaveDraft;
import com.bokecc.dance.models.event.EventUploadVideoSuccess;
import com.bokecc.dance.interfacepack.ResultCallback;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadInfo;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.services.VideoEditService;
import com.bokecc.dance.task.ActiveTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView;
import com.bokecc.upload.PolicyManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.ExpertInfoModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoPublishFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "VideoPublishFragment";

    /**
     * Probe results filled in by loadConfigPaths from the media info and the cropper. They stay
     * zero if probing throws, and they are sent as upload policy request parameters. videoDuration
     * is in milliseconds.
     */
    private int videoBitrate;
    private float videoFrameRate;
    private int videoHeight;
    private int videoWidth;
    private int videoRotate;
    private int videoDuration;

    @BindView(R.id.txt_add_cover)
    TextView mTvAddCover;
    @BindView(R.id.iv_video_cover)
    DynamicHeightRoundImageView mIvVideoCover;
    @BindView(R.id.et_video_title)
    EditText mEtVideoTitle;
    @BindView(R.id.tv_video_upload)
    TextView mTvUploadVideo;
    @BindView(R.id.tv_save_draft)
    TextView mTvSaveDraft;
    @BindView(R.id.iv_return1)
    ImageView mBack;
    @BindView(R.id.tv_selected_active)
    TextView mTvSelectedActive;
    @BindView(R.id.tv_active)
    TextView mTvActive;
    @BindView(R.id.rl_selected_active)
    RelativeLayout mLlSelectedActive;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.tv_start_active)
    EditText mTvStartActive;
    @BindView(R.id.tv_start_active_title)
    TextView mTvStartActiveTitle;
    @BindView(R.id.tv_list_title)
    TextView mListTitle;
    @BindView(R.id.iv_clear_active)
    ImageView mIvClearActive;
    @BindView(R.id.rl_bottom_container)
    RelativeLayout mBottomContainer;
    @BindView(R.id.fl_add_cover)
    FrameLayout mFlAddCover;
    @BindView(com.ixdatia.fitness.R.id.tv_upload_protocal)
    TextView mTvUploadProtocal;
    @BindView(com.ixdatia.fitness.R.id.tv_protocal_star)
    TextView tv_protocal_star;
    @BindView(R.id.fl_protocal_container)
    FrameLayout mLlProtocal;
    @BindView(com.ixdatia.fitness.R.id.chk_protocal)
    CheckBox mChkProtocal;
    @BindView(R.id.tv_protocal_title)
    TextView mTvProtocalTitle;
    @BindView(R.id.cb_dance_taste)
    CheckBox mCbDanceTaste;
    @BindView(R.id.fl_taste_container)
    FrameLayout mTasteContainer;

    /**
     * Level constants for tutorial uploads. teachType and degree start at basic and at the top
     * degree, nothing in this class changes them, and they are sent to the upload service only
     * when the draft's video type is 2.
     */
    private int teachLevelBasic = 1;
    private int teachLevelAdvanced = 2;
    private int degreeLow = 1;
    private int degreeMid = 2;
    private int degreeHigh = 3;
    private int degreeTop = 4;
    private int teachType = teachLevelBasic; // 教学视频类型
    private int degree = degreeTop;

    /**
     * Decoded cover image used for the preview. When no cover file exists at save or upload time,
     * it is the source written to the drafts directory.
     */
    private Bitmap coverBitmap = null;

    /**
     * Path of the chosen cover file. loadConfigPaths sets it from the draft, and it is replaced by
     * results from the cover screen or the crop screen.
     */
    private String coverPath;

    private String videoPath = null;
    private String videoTitle;
    /**
     * configName comes from the intent and names the draft files (.txt config, .jpg cover, .mp4
     * video). configPath is the JSON config file chosen in loadConfigPaths. It stays null when
     * configName is empty, and then the draft file is not written.
     */
    private String effectId, configName, configPath;
    /**
     * Upload extras that keep these defaults unless uploadVideo finds values in the draft config.
     * effectId starts null, and openSplash is never reassigned.
     */
    private int templatePhotoNum = 0;
    private String templateId = "-1";
    private String cameraType = "0";
    private String beautyWhiten = "-1";
    private String beautyThin = "-1";
    private String openSplash = "-1";

    /**
     * An activity tag can be held three ways: selectedActiveId is an id restored from the draft
     * and matched later against the fetched list; selectedActive is a list row the user picked;
     * startActivityName is a typed label, a type 2 row or a photo template title. A picked type 2
     * row sets both selectedActive and startActivityName.
     */
    private String selectedActiveId = null;
    private String suid = null;
    private long timeStamp = 0;
    /**
     * Title generated by fillDefaultTitle. While the field still equals it, saves leave the
     * draft's title untouched, so a generated default is not stored as if the user typed it.
     */
    private String defaultTitle;
    private boolean serviceBound = false;

    private PolicyModel policyModel;
    private Intent uploadIntent;
    private UploadService.UploadBinder uploadBinder;
    private ServiceConnection uploadConnection;
    private Intent editIntent;
    private VideoEditService.LocalBinder editBinder;
    private ServiceConnection editConnection;
    private DraftsVideoConfig draftConfig;
    private ActiveAdapter activeAdapter;
    private ArrayList<ActiveModel.Active> activeList = new ArrayList<>();
    private boolean hasActives = false;
    LinkedHashMap<String, String> coverOptions = new LinkedHashMap<>();
    /**
     * Index of the highlighted row, or -1 when none. A repeat tap on the same row is ignored by
     * comparing against it.
     */
    private int selectedIndex = -1;
    private ActiveModel.Active selectedActive;
    private String startActivityName;
    private ActiveTask activeTask;
    /**
     * fromDrafts skips the stale-video replacement in saveDraftConfig and the jump to the drafts
     * list after saving. fromAlbum, like a path inside the drafts directory, hides the save-draft
     * button.
     */
    private boolean fromDrafts = false;
    private boolean fromAlbum = false;
    /**
     * Set by loadConfigPaths when the displayed frame, after rotation, is taller than wide.
     * Together with a tiny video, it gates the taste option.
     */
    private boolean isHorizontal = false;
    /**
     * Set to 1 only when the taste checkbox is visible and checked at publish time. It is sent to
     * the upload service as add_new_dance_taste.
     */
    private int addNewDanceTaste = 0;

    /**
     * Order matters here. Views are bound first and intent arguments read next, because every
     * later step reads draftConfig or videoPath. loadConfigPaths must come before the activity
     * list (it restores selectedActiveId, which is sent with the request and matched against the
     * results), before the taste check (it sets isHorizontal) and before initListeners (it sets
     * coverBitmap and startActivityName).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_select_video_cover, container, false);
        ButterKnife.bind(this, view);
        loadIntentArgs();
        // 加载封面配置
        initCoverOptions();

        loadConfigPaths();

        loadActiveList();

        loadTasteIfNeeded();

        // 初始化事件
        initListeners();

        // 绑定上传服务
        bindUploadService();

        // The login/logout receiver (level 2) is registered after the listeners and the upload
        // service binding.
        selectCoverOnStart();
        return view;
    }

    /**
     * Copies the launch extras into fields. video_path and configInfo may be absent, leaving
     * videoPath or draftConfig null, and several later steps check for that. The method also
     * reports the page-view event tagged with the draft's video type.
     */
    private void loadIntentArgs() {
        this.suid = getActivity().getIntent().getStringExtra("suid");
        this.fromDrafts = getActivity().getIntent().getBooleanExtra("EXTRA_FROM_DRAFTS", false);
        this.fromAlbum = getActivity().getIntent().getBooleanExtra("EXTRA_FROM_ALBUM", false);
        this.videoPath = getActivity().getIntent().getStringExtra("video_path");
        this.draftConfig = (DraftsVideoConfig) getHostActivity().getIntent().getSerializableExtra("configInfo");
        this.configName = getActivity().getIntent().getStringExtra("config_name");

        HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
        hmrn.put("event_id", "e_shoot_page_release");
        hmrn.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
        hmrn.put("p_source", EventLog.defaultSource);
        EventLog.sendEvent(hmrn);
        ActionLogger.logSender.recordPage("拍摄-视频发布页");
    }

    /**
     * Releases the upload service and, if publishNow bound it, the edit service. unbindService
     * throws IllegalArgumentException for a connection that is not registered, so failures are
     * caught and only printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (uploadConnection != null) {
                getHostActivity().unbindService(uploadConnection);
            }
            if (editConnection != null) {
                getHostActivity().unbindService(editConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        serviceBound = false;
    }

    /**
     * Wires the click handlers and applies state loaded earlier: the cover preview, the restored
     * activity label, the draft title and whether the save-draft button shows. It ends with
     * fillDefaultTitle, so a title restored from the draft takes precedence over a generated one.
     */
    private void initListeners() {
        if (this.videoPath != null) {
            final File videoFile = new File(videoPath);
            // A missing video file only shows a toast; setup continues and the handlers are still
            // attached.
            if (!videoFile.exists()) {
                Toast.makeText(getActivity(), "视频文件不存在", Toast.LENGTH_LONG).show();
            }

            // Shows the cover as a centered square of its shorter side. For example, a 1920×1080
            // bitmap is cropped to 1080×1080. onActivityResult repeats the same crop for new
            // covers.
            if (this.coverBitmap != null) {
                mIvVideoCover.setRatio(1);
                if (this.coverBitmap.getWidth() > this.coverBitmap.getHeight()) {
                    Bitmap bitmap = BitmapUtils.cropCenter(this.coverBitmap, this.coverBitmap.getHeight(),
                            this.coverBitmap.getHeight());
                    mIvVideoCover.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = BitmapUtils.cropCenter(this.coverBitmap, this.coverBitmap.getWidth(),
                            this.coverBitmap.getWidth());
                    mIvVideoCover.setImageBitmap(bitmap);
                }
            }

        }
        mTvUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Publish checks run in this order. First, the upload agreement must be ticked.
                // Next, video types 0, 1 and 2 need a title unless the draft's music model has a
                // name to build one from. Then the user must be logged in. Only after that are the
                // taste flag captured and the policy check run.
                if (!mChkProtocal.isChecked()) {
                    tv_protocal_star.setVisibility(View.VISIBLE);
                    ToastUtil.getInstance().showToast5("请勾选同意内容上传协议!");
                    return;
                }
                if (TextUtils.isEmpty(mEtVideoTitle.getText().toString().trim())
                        && (isCommonVideoType()
                        || (draftConfig.getVideoType() == 0)) && (draftConfig.getMp3Model() == null
                        || TextUtils.isEmpty(draftConfig.getMp3Model().getName()))) {
                    ToastUtil.getInstance().showLongToast("请写个标题方便舞友观看！");
                    mEtVideoTitle.requestFocus();
                    CommonUtils.toggleKeyboard(getHostActivity());
                    return;
                }
                ActionLogger.logSender.recordClick("拍摄-发布作品按钮");
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(getHostActivity());
                    return;
                }
                if (mCbDanceTaste.getVisibility() == View.VISIBLE && mCbDanceTaste.isChecked()) {
                    addNewDanceTaste = 1;
                } else {
                    addNewDanceTaste = 0;
                }

                // When checkUploadable returns false, publishing goes ahead at once. When it
                // returns true, publishing continues only if the dialog listener passed here is
                // invoked.
                if (!PolicyManager.checkUploadable(getHostActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        checkNetworkBeforePublish();
                    }
                })) {
                    checkNetworkBeforePublish();
                }
            }
        });

        // Saves the draft and opens the drafts list unless the screen was reached from it. It then
        // posts EventSaveDraft and closes the host activity. The config file is written before
        // finish() runs.
        mTvSaveDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
                hmrn.put("event_id", "e_shoot_button_draft");
                hmrn.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
                hmrn.put("p_source", EventLog.defaultSource);
                EventLog.sendEvent(hmrn);
                ActionLogger.logSender.recordClick("拍摄-存草稿箱按钮");
                saveDraftConfig();
                if (!fromDrafts) {
                    IntentUtils.openDrafts(getHostActivity());
                }
                EventBus.getDefault().post(new EventSaveDraft());
                getHostActivity().finish();
            }
        });

        // Back passes the cover, titles and activity choice to the caller through setResultIntent
        // before finishing. setResultIntent updates draftConfig only in memory, so nothing is
        // written to the draft file here.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                setResultIntent();
                getHostActivity().finish();
            }
        });

        // A start name restored from the draft, or a photo template title, is shown as the label
        // right away because it needs no list lookup. An id-based selection appears only when the
        // list arrives.
        if (!TextUtils.isEmpty(startActivityName)) {
            mTvSelectedActive.setText(wrapActiveName(startActivityName));
            mLlSelectedActive.setVisibility(View.VISIBLE);
        }

        // A typed label is added only after server verification; empty input just shows a toast.
        mTvActive.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!TextUtils.isEmpty(mTvStartActive.getText().toString())) {
                    verifyActiveLabel(mTvStartActive.getText().toString());
                } else {
                    ToastUtil.getInstance().showToast5("请输入活动名！");
                }
            }
        });

        // The agreement row shows only while the stored agreed flag is false. publishNow sets that
        // flag to true.
        if (AppPrefs.isUploadProtocal(getActivity()) == false) {
            mLlProtocal.setVisibility(View.VISIBLE);
            mTvUploadProtocal.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    IntentUtils.openWebViewWithTitle(getActivity(), null, "https://share.app.example/about/3.html", null);
                }
            });
        }

        // Clears every form of activity selection and unmarks highlighted rows. INVISIBLE keeps
        // the label's space in the layout, unlike GONE.
        mIvClearActive.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mTvSelectedActive.setText("");
                mLlSelectedActive.setVisibility(View.INVISIBLE);

                if (activeList != null) {
                    if (!TextUtils.isEmpty(selectedActiveId) || selectedActive != null) {
                        for (ActiveModel.Active active : activeList) {
                            if (active.seletetype == 1) {
                                active.seletetype = 0;
                            }
                        }
                        activeAdapter.notifyDataSetChanged();
                    }
                }
                selectedActiveId = null;
                selectedActive = null;
                startActivityName = null;
                selectedIndex = -1;
            }
        });
        mIvVideoCover.setOnClickListener(view -> {
            onCoverClick(view);
        });
        mFlAddCover.setOnClickListener(view -> {
            onAddCoverClick(view);
        });

        // 根据动态布局调整活动蒙层和输入标题部分的宽度
        mEtVideoTitle.setFilters(new InputFilter[]{new MaxLengthInputFilter(50)});
        // Posted so that it runs after layout, when the title field has its real width. The label
        // is capped at that width minus 20dp. The cap is skipped when the width is not above 20dp,
        // so it can never be zero or negative.
        mEtVideoTitle.post(new Runnable() {
            @Override
            public void run() {
                if (mEtVideoTitle.getWidth() > CommonUtils.dpToPx(getHostActivity(), 20)) {
                    mTvSelectedActive.setMaxWidth(mEtVideoTitle.getWidth() - CommonUtils.dpToPx(getHostActivity(), 20));
                }
            }
        });
        // A draft title restores the field with the cursor at the end. fillDefaultTitle, which runs later,
        // fills a default only when the field is still empty.
        if (draftConfig != null && !TextUtils.isEmpty(draftConfig.getVideoTitle())) {
            mEtVideoTitle.setText(draftConfig.getVideoTitle());
            mEtVideoTitle.setSelection(mEtVideoTitle.getText().length());// 设置光标
        }
        // Typed activity labels are limited to 15 characters, while titles are limited to 50.
        mTvStartActive.setFilters(new InputFilter[]{new MaxLengthInputFilter(15)});

        // 如果是草稿，保存草稿箱按钮隐藏
        if (isDraftPath(videoPath) || fromAlbum) {
            mTvSaveDraft.setVisibility(View.GONE);
        } else {
            mTvSaveDraft.setVisibility(View.VISIBLE);
        }

        mBottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 拦截点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Tapping the agreement text toggles the checkbox through performClick, which also fires
        // the checkbox's own click handling.
        mTvProtocalTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mChkProtocal.performClick();
            }
        });
        if (isTinyVideo()) {
            mEtVideoTitle.setHint("填写标题会让更多的舞友看到哦...");
        }

        fillDefaultTitle();
        mEtVideoTitle.requestFocus();

    }

    /**
     * Both cover entry points call selectCover with key 1, which opens the video frame cover
     * screen. Each then passes the tapped view and 800 ms to disableViewTemporarily.
     */
    @SensorsDataInstrumented
    private void onCoverClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        selectCover("1");
        MiscUtils.disableViewTemporarily(mIvVideoCover, 800);
    }

    @SensorsDataInstrumented
    private void onAddCoverClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        selectCover("1");
        MiscUtils.disableViewTemporarily(mFlAddCover, 800);
    }

    /**
     * Marks the draft published and saves it before any network check, so the draft file is
     * updated even when publishing stops here. With no network, only a toast is shown. Cellular or
     * unknown connections get a confirmation dialog, and only its second listener goes on to
     * publish. Wi-Fi and any other type publish at once.
     */
    private void checkNetworkBeforePublish() {
        draftConfig.setPublished(true);
        saveDraftConfig();
        if (NetWorkHelper.isNetworkAvailable(getHostActivity().getApplicationContext())) {
            switch (NetWorkHelper.getNetworkType(getHostActivity())) {
                case "2G":
                case "3G":
                case "4G":
                case "UNKNOWN":
                    DialogFactory.createGeneralDialog(getHostActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            publishNow();
                        }
                    }, "", "您不在wifi网络下, 确定上传吗?", "取消", "现在上传");
                    break;
                case "WIFI":
                    publishNow();
                    break;
                default:
                    publishNow();
                    break;
            }
        } else {
            ToastUtil.getInstance().showToastSafe(getHostActivity(), "网络不可用!");
        }
    }

    /**
     * Generates a title only when the user is logged in, the video type is 1 or 2 and the field is
     * empty. It takes the music model's name, or else the stored mp3 name when an mp3 id is
     * present, giving userName《songName》. The result is kept in defaultTitle. It runs at the end
     * of initListeners and again after login, when a user name exists.
     */
    public void fillDefaultTitle() {
        if (AccountUtils.isLoggedIn() && isCommonVideoType()) {
            String title = mEtVideoTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title) && isCommonVideoType()) {
                if (draftConfig != null) {
                    if (draftConfig.getMp3Model() != null && !TextUtils.isEmpty(draftConfig.getMp3Model().getName())) {
                        title = AccountUtils.getUserName() + "《" + draftConfig.getMp3Model().getName() + "》";
                    } else if (!TextUtils.isEmpty(draftConfig.getMp3id()) && !TextUtils.isEmpty(draftConfig.getMp3name())) {
                        title = AccountUtils.getUserName() + "《" + draftConfig.getMp3name() + "》";
                    }
                    if (!TextUtils.isEmpty(title)) {
                        mEtVideoTitle.setText(title);
                        mEtVideoTitle.setSelection(mEtVideoTitle.getText().length());// 设置光标
                        defaultTitle = title;
                    }
                }
            }
        }
    }

    private void selectCoverOnStart() {
        registerReceiver2(2);
    }

    @Override
    public void onUserLogin() {
        super.onUserLogin();
        fillDefaultTitle();
    }

    /**
     * Copies screen state into draftConfig and then into the JSON file at configPath. It replaces
     * a stale draft video, records the activity choice, computes videoTitle, settles where the
     * cover file lives and serializes the config. uploadVideo reads videoTitle, so publishing must
     * pass through here first, as checkNetworkBeforePublish does.
     */
    private void saveDraftConfig() {
        if (!fromDrafts) {
            // 草稿目录中已有同名视频且与当前视频不同时，用当前视频替换
            if (!TextUtils.isEmpty(draftConfig.getAdjustPath()) && FileUtils2.isFileExistsSafely(draftConfig.getAdjustPath())) {
                // Applies only when an adjusted file exists. If a configName.mp4 already sits in
                // the hidden drafts directory and is not the current video, it is overwritten with
                // a copy of the current video and the adjust path is cleared.
                String videoPath = FileUtils2.getHiddenDraftsDir() + configName + ".mp4";
                if (FileUtils2.isFileExistsSafely(videoPath)) {
                    if (!this.videoPath.equals(videoPath)) {
                        FileUtils2.deleteFileByPath(videoPath);
                        FileUtils2.copyFileSilently(this.videoPath, videoPath);
                        draftConfig.setAdjustPath("");
                    }
                }
            }
        }

        // 保存活动信息
        if (selectedActive != null) {
            // A picked row stores its id and name. Otherwise a typed label stores only the start
            // name and leaves any earlier id and name in the draft. With neither, all three are
            // cleared.
            draftConfig.setActiveId(selectedActive.id);
            draftConfig.setActiveName(selectedActive.name);
        } else if (!TextUtils.isEmpty(startActivityName)) {
            draftConfig.setStartActivityName(startActivityName);
        } else {
            draftConfig.setActiveId(null);
            draftConfig.setActiveName(null);
            draftConfig.setStartActivityName(null);
        }

        // The fallback title mirrors fillDefaultTitle. It only fills videoTitle for the upload and is not
        // written to the draft.
        videoTitle = mEtVideoTitle.getText().toString().trim();
        if (TextUtils.isEmpty(videoTitle) && isCommonVideoType()) {
            if (draftConfig.getMp3Model() != null && !TextUtils.isEmpty(draftConfig.getMp3Model().getName())) {
                videoTitle = AccountUtils.getUserName() + "《" + draftConfig.getMp3Model().getName() + "》";
            } else if (!TextUtils.isEmpty(draftConfig.getMp3id()) && !TextUtils.isEmpty(draftConfig.getMp3name())) {
                videoTitle = AccountUtils.getUserName() + "《" + draftConfig.getMp3name() + "》";
            }
        }
        // The draft title is written only when it differs from defaultTitle. For example, with
        // defaultTitle userName《songName》 and an untouched field, the draft keeps its previous
        // title, while an edited title is saved. An empty field with no fallback also leaves the
        // draft title as it was.
        if (!TextUtils.isEmpty(videoTitle)) {
            if (TextUtils.isEmpty(defaultTitle) || !defaultTitle.equals(videoTitle)) {
                draftConfig.setVideoTitle(mEtVideoTitle.getText().toString().trim());
            }
        }
        // When the config file exists, the cover stored in it decides the outcome. If that cover
        // is absent, coverPath is copied to configName.jpg in the hidden drafts directory, or
        // coverBitmap is saved there. If the stored cover exists and differs from coverPath, that
        // file is overwritten with the new cover and the source is deleted. A read failure is
        // printed and leaves content null.
        if (FileUtils2.isFileExistsSafely(configPath)) {
            String content = null;
            try {
                content = FileUtils2.readFileToString(new File(configPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            DraftsVideoConfig dbConfig = DraftsVideoConfig.fromJson(content);
            if (dbConfig == null || TextUtils.isEmpty(dbConfig.getCoverPath()) || !FileUtils2.isFileExistsSafely(dbConfig.getCoverPath())) {
                // 保存封面图到草稿箱
                String draftCoverPath = FileUtils2.getHiddenDraftsDir() + configName + ".jpg";
                if (!TextUtils.isEmpty(coverPath) && FileUtils2.isFileExistsSafely(coverPath)) {
                    FileUtils2.copyFileSilently(coverPath, draftCoverPath);
                } else if (coverBitmap != null) {
                    BitmapUtils.savePngToPath(draftCoverPath, coverBitmap);
                }
                draftConfig.setCoverPath(draftCoverPath);
            } else {
                // 在新封面 不为null 且与草稿中存的不一样 替换草稿中的封面覆盖为新封面
                if (!TextUtils.isEmpty(coverPath) && FileUtils2.isFileExistsSafely(coverPath) && !dbConfig.getCoverPath().equals(coverPath)) {
                    FileUtils2.deleteFileByPath(dbConfig.getCoverPath());
                    FileUtils2.copyFileSilently(coverPath, dbConfig.getCoverPath());
                    FileUtils2.deleteFileByPath(coverPath);
                    draftConfig.setCoverPath(dbConfig.getCoverPath());
                }
            }
        } else {
            // 封面不在草稿箱目录时拷贝到草稿箱
            String coverPath = draftConfig.getCoverPath();
            // This local coverPath hides the field and holds the draft's stored cover. A cover
            // already under the hidden drafts directory stays where it is.
            if (!TextUtils.isEmpty(coverPath) && FileUtils2.isFileExistsSafely(coverPath) && !coverPath.contains(FileUtils2.getHiddenDraftsDir())) {
                FileUtils2.copyFileSilently(coverPath, FileUtils2.getHiddenDraftsDir() + configName + ".jpg");
                draftConfig.setCoverPath(FileUtils2.getHiddenDraftsDir() + configName + ".jpg");
            }
        }
        // Skipped when configPath is empty, for example when no config_name extra was passed.
        // Write failures are only printed.
        if (!TextUtils.isEmpty(configPath)) {
            try {
                FileUtils2.writeStringToFile(new File(configPath), DraftsVideoConfig.toJsonString(draftConfig));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the RESULT_OK intent for the caller and updates draftConfig in memory without writing
     * the file. An empty field clears the draft title. A title equal to defaultTitle is not
     * stored, and the draft's earlier title is returned instead. The picked row's name is stored
     * as the start activity name, and with no picked row both the id and the name become null,
     * even if a label was typed.
     */
    public void setResultIntent() {
        if (draftConfig == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("coverpath", draftConfig.getCoverPath());
        intent.putExtra("covertitle", draftConfig.getCoverTitle());
        String enteredTitle = mEtVideoTitle.getText().toString().trim();
        if (!TextUtils.isEmpty(enteredTitle)) {
            if (TextUtils.isEmpty(defaultTitle) || !defaultTitle.equals(enteredTitle)) {
                draftConfig.setVideoTitle(mEtVideoTitle.getText().toString().trim());
            }
        } else {
            draftConfig.setVideoTitle("");
        }
        intent.putExtra("videotitle", draftConfig.getVideoTitle());

        if (selectedActive != null) {
            draftConfig.setActiveId(selectedActive.id);
            draftConfig.setStartActivityName(selectedActive.name);
        } else {
            draftConfig.setActiveId(null);
            draftConfig.setStartActivityName(null);
        }
        intent.putExtra("activeid", draftConfig.getActiveId());
        intent.putExtra("activename", draftConfig.getStartActivityName());
        getHostActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Handles three request codes. 248 returns a cover path and cover title from the cover screen.
     * 201 returns an image URI, whose file path is resolved and passed to the crop screen. 207
     * returns the cropped file. For 248 and 207, the cover is shown and stored in coverPath and
     * draftConfig only if the file decodes to a bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (248 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("coverpath");
                String title = data.getStringExtra("covertitle");
                draftConfig.setCoverTitle(title);
                if (!TextUtils.isEmpty(path) && FileUtils2.isFileExistsSafely(path)) {
                    coverBitmap = BitmapUtils.decodeFile(new File(path));
                    if (coverBitmap != null) {
                        mIvVideoCover.setRatio(1);
                        if (coverBitmap.getWidth() > coverBitmap.getHeight()) {
                            Bitmap bitmap = BitmapUtils.cropCenter(coverBitmap, coverBitmap.getHeight(),
                                    coverBitmap.getHeight());
                            mIvVideoCover.setImageBitmap(bitmap);
                        } else {
                            Bitmap bitmap = BitmapUtils.cropCenter(coverBitmap, coverBitmap.getWidth(),
                                    coverBitmap.getWidth());
                            mIvVideoCover.setImageBitmap(bitmap);
                        }
                        coverPath = path;
                        draftConfig.setCoverPath(path);
                    }
                }
            }
        } else if (201 == requestCode && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    Cursor cursor;
                    String imgPath;
                    // A URI with an authority is resolved through MediaStore's DATA column; one
                    // without an authority uses its raw path.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                                null, null, null);
                        // A null cursor drops the result without opening the crop screen.
                        if (cursor == null) {
                            return;
                        }
                        try {
                            cursor.moveToFirst();
                            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        imgPath = uri.getPath();
                    }
                    AppLogger.debug(TAG, "onActivityResult: 裁剪源文件： path： " + imgPath + "   ratio: " + getCropRatio());
                    // The crop aspect follows the video (see getCropRatio), and 1080 is passed as
                    // the size argument.
                    IntentUtils.openCropImageRatio(getActivity(), imgPath, getCropRatio(), 1080);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //裁剪返回
        } else if (207 == requestCode && data != null) {
            String cropImage = data.getStringExtra("EXTRA_CROP_IMAGE");
            AppLogger.debug(TAG, "onActivityResult: -裁剪返回-- url：" + cropImage);
            if (!TextUtils.isEmpty(cropImage)) {
                // A cropped image clears any cover title that came from the cover screen.
                draftConfig.setCoverTitle("");
                if (!TextUtils.isEmpty(cropImage) && FileUtils2.isFileExistsSafely(cropImage)) {
                    coverBitmap = BitmapUtils.decodeFile(new File(cropImage));// 创建一个位图对象
                    if (coverBitmap != null) {
                        mIvVideoCover.setRatio(1);
                        if (coverBitmap.getWidth() > coverBitmap.getHeight()) {
                            Bitmap bitmap = BitmapUtils.cropCenter(coverBitmap, coverBitmap.getHeight(),
                                    coverBitmap.getHeight());
                            mIvVideoCover.setImageBitmap(bitmap);
                        } else {
                            Bitmap bitmap = BitmapUtils.cropCenter(coverBitmap, coverBitmap.getWidth(),
                                    coverBitmap.getWidth());
                            mIvVideoCover.setImageBitmap(bitmap);
                        }
                        coverPath = cropImage;
                        draftConfig.setCoverPath(cropImage);
                    }
                }
            }
        }
    }

    /**
     * Broadcasts publish.video, records that the agreement was accepted and counts the click
     * before branching. A draft with a video header does not upload here: once its header photos
     * verify, the method binds VideoEditService with configPath, opens the profile editor and
     * finishes. Any other video requests an upload policy first.
     */
    private void publishNow() {
        Intent intent = new Intent("publish.video");
        getHostActivity().sendBroadcast(intent);
        AppPrefs.setUploadProtocal(getActivity(), true);

        EventLog.reportEvent2("e_show_perfect_release");
        StatUtils.countEvent(getActivity(), "EVENT_VIDEOUPLOAD_PUBLISH_CLICK");

        if (draftConfig != null && draftConfig.getVideoHeader() != null) {
            if (!draftConfig.verifiVideoHeader()) {
                ToastUtil.getInstance().showLongToast("片头照片找不到了，重新设置一个吧");
                return;
            }
            reportUploadEvent();
            bindEditService();

            AppComponents.getLog().logKeyValues(
                    "make_backend_header",
                    "header_name",
                    draftConfig.getVideoHeader().getTemplateUrl());
            IntentUtils.openUserProfileEditorFlag(getActivity(), AccountUtils.getUserId(), true, null, 5, true);
            getHostActivity().finish();
        } else {
            requestUploadPolicy();
        }
    }

    /**
     * Queues the upload in TransferInfoStore and broadcasts video.upload. UploadService is started
     * with the full extras only when the upload binder is connected and reports both its upload
     * and its task finished. If the binder has not connected yet, or a transfer is still running,
     * only the queued entry is created.
     */
    private void uploadVideo(String videopath, PolicyModel policyModel) {
        if (TextUtils.isEmpty(videopath)) {
            return;
        }
        String coverPath;
        // When the draft's cover file is missing, coverBitmap is written to configName.jpg in the
        // hidden drafts directory, replacing any old file, and that path is used instead.
        if (!FileUtils2.isFileExistsSafely(draftConfig.getCoverPath())) {
            coverPath = FileUtils2.getHiddenDraftsDir() + configName + ".jpg";
            if (FileUtils2.isFileExistsSafely(coverPath)) {
                FileUtils2.deleteFileByPath(coverPath);
            }
            BitmapUtils.savePngToPath(coverPath, coverBitmap);
        } else {
            coverPath = draftConfig.getCoverPath();
        }

        String uploadId = null;
        try {
            // uploadId is U_ followed by the current millisecond clock value. The same id is given
            // to the queued entry and to the service intent.
            uploadId = "U_" + System.currentTimeMillis() + "";

            com.bokecc.sdk.mobile.upload.VideoInfo cc_task = new com.bokecc.sdk.mobile.upload.VideoInfo();
            cc_task.setTitle(videoTitle);

            cc_task.setPath(videopath);

            cc_task.setCoverPath(coverPath);

            if (selectedActiveId != null) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                cc_task.setActiveId(selectedActiveId);
            } else if (selectedActive != null) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                cc_task.setActiveId(selectedActive.id);
            }

            // 新增任务队列
            TransferInfoStore.getInstance()
                    .addUploadInfo(new UploadInfo(uploadId, cc_task, 100, 0, null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().sendBroadcast(new Intent("video.upload"));

        if (uploadBinder != null && uploadBinder.isUploadFinished() && uploadBinder.isTaskFinished()
                && uploadId != null && !uploadId.equals("")) {

            Intent intent;
            intent = new Intent(getActivity().getApplicationContext(), UploadService.class);

            intent.putExtra("title", videoTitle);
            intent.putExtra("filePath", videopath);
            intent.putExtra("uploadId", uploadId);
            intent.putExtra("time", timeStamp);
            if (draftConfig != null) {
                if (!TextUtils.isEmpty(draftConfig.getMp3name())) {
                    intent.putExtra("tag", draftConfig.getMp3name());
                } else if (draftConfig.getMp3Model() != null && !TextUtils.isEmpty(draftConfig.getMp3Model().getName())) {
                    intent.putExtra("tag", draftConfig.getMp3Model().getName());
                }
                if (!TextUtils.isEmpty(draftConfig.getMp3id())) {
                    intent.putExtra("mp3id", draftConfig.getMp3id());
                } else if (draftConfig.getMp3Model() != null && !TextUtils.isEmpty(draftConfig.getMp3Model().getId())) {
                    intent.putExtra("mp3id", draftConfig.getMp3Model().getId());
                }
                // Draft values override the field defaults only when present. For example, a draft
                // without a template id still sends -1 as EXTRA_FROM_TEMPLATE.
                if (!TextUtils.isEmpty(draftConfig.getEffectid())) {
                    effectId = draftConfig.getEffectid();
                }
                if (draftConfig.getTemplatePhotoNum() > 0) {
                    templatePhotoNum = draftConfig.getTemplatePhotoNum();
                }
                if (!TextUtils.isEmpty(draftConfig.getTemplateId())) {
                    templateId = draftConfig.getTemplateId();
                }
                if (draftConfig.getVideoReport() != null) {
                    cameraType = draftConfig.getVideoReport().mCameraType;
                }
                if (draftConfig.getBeautyValueModel() != null) {
                    beautyWhiten = "" + draftConfig.getBeautyValueModel().getWhiten();
                    beautyThin = "" + draftConfig.getBeautyValueModel().getThinBody();
                }
            }
            intent.putExtra("props_id", effectId);
            intent.putExtra("EXTRA_BACKGROUND_NUM", "" + templatePhotoNum);
            intent.putExtra("EXTRA_FROM_TEMPLATE", templateId);
            intent.putExtra("EXTRA_CAMERA_INDEX", cameraType);
            intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", videoPath);
            intent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", beautyWhiten);
            intent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", beautyThin);
            intent.putExtra("EXTRA_CAMERA_OPENSPLASH", openSplash);
            intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", "-1");
            intent.putExtra("EXTRA_UPLOAD_POLICY", policyModel);
            intent.putExtra("videotype", DraftsVideoConfig.getEventVideoPType(draftConfig));

            // A typed name wins. A picked type 2 row sets both selectedActive and
            // startActivityName, so the row is cleared here and its name goes out as activity_name
            // instead of activeid.
            if (!TextUtils.isEmpty(startActivityName)) {
                selectedActiveId = null;
                selectedActive = null;
            }

            if (!TextUtils.isEmpty(selectedActiveId)) {
                intent.putExtra("selectActiveid", selectedActiveId);
            } else if (selectedActive != null) {
                intent.putExtra("selectActiveid", selectedActive.id);
            }
            if (!TextUtils.isEmpty(selectedActiveId)) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                intent.putExtra("activeid", selectedActiveId);
            } else if (selectedActive != null) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                intent.putExtra("activeid", selectedActive.id);
            } else if (startActivityName != null) {
                intent.putExtra("activity_name", startActivityName);
            }

            // Extras depend on the video type. Type 2 adds teach level and degree. Types 3 and 4
            // mark a tiny video, and type 4 also sets AppConstants.liteFlag to 0. Type 5 adds the
            // same-frame source and user position, and type 6 adds the album template id. Any
            // other type counts as tiny only for a small-video path, with whichever of the type 5
            // and type 6 extras the draft has.
            switch (draftConfig.getVideoType()) {
                case 1:
                    break;
                case 2:
                    // 教学视频
                    intent.putExtra("teach", "" + teachType);
                    intent.putExtra("degree", "" + degree);
                    break;
                case 3:
                case 4:
                    if (draftConfig.getVideoType() == 4) {
                        AppConstants.liteFlag = "0";
                    }

                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                // 同框拍摄
                case 5:
                    if (draftConfig != null && !TextUtils.isEmpty(draftConfig.getSame_frame_fromvid())) {
                        intent.putExtra("same_frame_fromvid", draftConfig.getSame_frame_fromvid());
                        intent.putExtra("user_pos", draftConfig.getSameFrameUserPos());
                    }
                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                // 相册模板
                case 6:
                    if (draftConfig != null && draftConfig.getPhotoTemplateModel() != null && !TextUtils.isEmpty(draftConfig.getPhotoTemplateModel().getId())) {
                        intent.putExtra("album_template_id", draftConfig.getPhotoTemplateModel().getId());
                    }
                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                default:
                    // 小视频路径按同框或相册模板处理
                    if (isSmallVideoPath(videoPath)) {
                        if (draftConfig != null && !TextUtils.isEmpty(draftConfig.getSame_frame_fromvid())) {
                            intent.putExtra("same_frame_fromvid", draftConfig.getSame_frame_fromvid());
                            intent.putExtra("user_pos", draftConfig.getSameFrameUserPos());
                        }
                        if (draftConfig != null && draftConfig.getPhotoTemplateModel() != null && !TextUtils.isEmpty(draftConfig.getPhotoTemplateModel().getId())) {
                            intent.putExtra("album_template_id", draftConfig.getPhotoTemplateModel().getId());
                        }
                        intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    }
                    break;
            }
            if (draftConfig != null && !TextUtils.isEmpty(draftConfig.getExtras())) {
                intent.putExtra("extras", draftConfig.getExtras());
            }
            // desc joins the shown label and the title with a space. For example, #Run# and
            // Morning give #Run# Morning. With no label, desc is just the title.
            String contentTitle = (TextUtils.isEmpty(mTvSelectedActive.getText().toString()) ? "" : mTvSelectedActive.getText().toString()
                    + " ");
            contentTitle += (TextUtils.isEmpty(videoTitle) ? "" : videoTitle);
            intent.putExtra("desc", contentTitle);
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("suid", suid);
            intent.putExtra("add_new_dance_taste", addNewDanceTaste);
            getActivity().startService(intent);
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE. uploadBinder stays null until onServiceConnected runs, and
     * uploadVideo and isUploadBusy treat a null binder as not ready and not busy.
     */
    private void bindUploadService() {
        uploadIntent = new Intent(getActivity().getApplicationContext(), UploadService.class);
        uploadConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("", "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("", "service connected " + name);
                uploadBinder = (UploadService.UploadBinder) service;
            }
        };
        getActivity().bindService(this.uploadIntent, this.uploadConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Passes configPath to the edit service in the intent. onDestroyView releases the connection
     * stored here.
     */
    private void bindEditService() {
        editIntent = new Intent(getActivity().getApplicationContext(), VideoEditService.class);
        editIntent.putExtra("configPath", this.configPath);
        editConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("", "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("", "service connected " + name);
                editBinder = (VideoEditService.LocalBinder) service;
            }
        };
        getActivity().bindService(this.editIntent, this.editConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches an upload policy and publishes when it loads; the listener returns early if the host
     * activity is no longer valid. Duration is sent in whole seconds with a floor of 1. For
     * example, 2500 ms becomes 2 and 400 ms becomes 1. transcode is fixed at 2.
     */
    private void requestUploadPolicy() {
        PolicyManager pMgr = new PolicyManager();
        pMgr.setPolicyListener(new PolicyManager.PolicyListener() {

            @Override
            public void onPolicyLoaded(BaseModel<PolicyModel> data) {
                if (isActivityInvalid(getHostActivity()))
                    return;
                policyModel = data.getDatas();
                publishWithPolicy(policyModel);
            }

            @Override
            public void onPolicyFailed(String ctype, String mp3id, Map<String, Object> params, String errorMsg) {
                boolean notificationEnabled = NotificationUtils2.isNotificationEnabled(getHostActivity());
                AppLogger.info(TAG, "onError: -- isFinishing = " + isActivityInvalid(getHostActivity())
                        + "   " + getHostActivity().toString() + "  notificationEnabled =   " + notificationEnabled + "  errorMsg = " + errorMsg);
                AppLogData log = new AppLogData();
                log.put("ctype", ctype);
                log.put("mp3id", mp3id);
                log.put("param", params);
                log.put("error_message", errorMsg);
                AppComponents.getLog().logMap("video_upload_policy", log.getDurations());
                if (isActivityInvalid(getHostActivity())) {
                    return;
                }
                if (errorMsg != null) {
                    ToastUtil.getInstance().showToast5(errorMsg);
                }
            }

            @Override
            public boolean isUploading() {
                // Lets PolicyManager know whether a transfer is already running.
                return isUploadBusy();
            }
        });
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("duration", videoDuration < 1000 ? 1 : videoDuration / 1000);
            put("video_bitrate", videoBitrate);
            put("video_fbitrate", videoFrameRate);
            put("p_width", videoWidth);
            put("p_height", videoHeight);
            put("rotate", videoRotate);
            put("transcode", 2);
        }};
        // The policy code follows the same type split as uploadVideo: 1→8, 2→1, 3→10, 4→12, 5→15,
        // 6→16. Other types with a small-video path use 15 if there is a same-frame source, else
        // 16 if there is a template, else 10. All remaining cases use 8.
        switch (draftConfig.getVideoType()) {
            case 1:
                pMgr.requestPolicy("8", null, params);
                break;
            case 2:
                pMgr.requestPolicy("1", null, params);
                break;
            case 3:
                pMgr.requestPolicy("10", null, params);
                break;
            case 4:
                pMgr.requestPolicy("12", null, params);
                break;
            case 5:
                pMgr.requestPolicy("15", null, params);
                break;
            case 6:
                pMgr.requestPolicy("16", null, params);
                break;
            default:
                // 小视频路径按同框或相册模板处理
                if (isSmallVideoPath(videoPath)) {
                    if (draftConfig != null && !TextUtils.isEmpty(draftConfig.getSame_frame_fromvid())) {
                        pMgr.requestPolicy("15", null, params);
                    } else if (draftConfig != null && draftConfig.getPhotoTemplateModel() != null && !TextUtils.isEmpty(draftConfig.getPhotoTemplateModel().getId())) {
                        pMgr.requestPolicy("16", null, params);
                    } else {
                        pMgr.requestPolicy("10", null, params);
                    }
                } else {
                    pMgr.requestPolicy("8", null, params);
                }
                break;
        }
    }

    /**
     * Runs after a policy loads. It reports the event, queues or starts the upload, opens the
     * profile editor, posts EventUploadVideoSuccess and finishes. The screen closes even when
     * uploadVideo only queued the task.
     */
    private void publishWithPolicy(PolicyModel policyModel) {
        reportUploadEvent();
        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_CARMERA_VIDEO_SEND_NEW");
        uploadVideo(videoPath, policyModel);
        IntentUtils.openUserProfileEditor(getActivity(), AccountUtils.getUserId(), true, null, 5);
        EventBus.getDefault().post(new EventUploadVideoSuccess());
        getActivity().finish();
    }

    /**
     * 发布视频事件
     */
    private void reportUploadEvent() {
        HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
        hmrn.put("event_id", "e_shoot_button_release");
        hmrn.put("p_type", DraftsVideoConfig.getEventVideoPType(draftConfig));
        hmrn.put("p_source", EventLog.defaultSource);
        EventLog.sendEvent(hmrn);
    }

    /**
     * 加载config文件路径
     */
    private void loadConfigPaths() {
        // A video inside the drafts directory keeps its config as .configName.txt in that
        // directory, and its cover falls back to configName.jpg with any filter_ prefix removed.
        // Other videos use configName.txt in the hidden drafts directory and the draft's stored
        // cover. Everything runs in one try block, so any exception skips the remaining probes and
        // leaves the fields at their defaults.
        try {
            if (!TextUtils.isEmpty(configName)) {
                if (isDraftPath(videoPath)) {
                    if (!TextUtils.isEmpty(draftConfig.getCoverPath()) && FileUtils2.isFileExistsSafely(draftConfig.getCoverPath())) {
                        coverPath = draftConfig.getCoverPath();
                    } else {
                        coverPath = FileUtils2.getDraftsDir() + "/" + configName.replace("filter_", "") + ".jpg";
                    }
                    configPath = FileUtils2.getDraftsDir() + "." + configName + ".txt";
                } else {
                    configPath = FileUtils2.getHiddenDraftsDir() + configName + ".txt";
                    coverPath = draftConfig.getCoverPath();
                }
            }
            // Restores one activity choice, in this order of priority: the stored id, then the
            // stored start name, then the photo template's title.
            if (draftConfig != null) {
                if (!TextUtils.isEmpty(draftConfig.getActiveId())) {
                    selectedActiveId = draftConfig.getActiveId();
                } else if (!TextUtils.isEmpty(draftConfig.getStartActivityName())) {
                    startActivityName = draftConfig.getStartActivityName();
                } else if (draftConfig.getPhotoTemplateModel() != null && !TextUtils.isEmpty(draftConfig.getPhotoTemplateModel().getTitle())) {
                    // 使用相册模板标题作为活动名称
                    startActivityName = draftConfig.getPhotoTemplateModel().getTitle();
                }
            }

            TDMediaInfo mInfo = new TDMediaInfo(videoPath);
            if (mInfo.prepare()) {
                videoBitrate = mInfo.vBitRate;
                videoFrameRate = mInfo.vFrameRate;
                videoHeight = mInfo.vHeight;
                videoWidth = mInfo.vWidth;
                videoRotate = (int) mInfo.vRotateAngle;
                AppLogger.debug(TAG, "onCreate: -- dstPath  mInfo = " + mInfo.toString());
            }

            // For 0° or 180° rotation the raw height is compared with the width; for other
            // rotations the axes swap. For example, 1080 wide by 1920 high at 0°, or 1920 wide by
            // 1080 high at 90°, both set isHorizontal.
            if (mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180) {
                if (mInfo.vHeight > mInfo.vWidth) {
                    isHorizontal = true;
                }
            } else {
                if (mInfo.vHeight < mInfo.vWidth) {
                    isHorizontal = true;
                }
            }

            VideoCropper videoCropper = new VideoCropper(videoPath);
            // Milliseconds, converted to seconds only when the policy parameters are built.
            videoDuration = Integer.valueOf(videoCropper.getDurationMs());

            // The cover comes from coverPath when that file exists; otherwise the cropper supplies
            // the frame at 0.
            if (FileUtils2.isFileExistsSafely(coverPath)) {
                coverBitmap = BitmapUtils.decodeFile(new File(coverPath));
            } else {
                coverBitmap = videoCropper.getFrame(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onCreate:   -- Exception   path = " + videoPath + "    is file exist  -- " + FileUtils2.isFileExistsSafely(videoPath));
        }
    }

    /**
     * Bolds a compound button's text while it is checked and restores the default typeface when it
     * is unchecked.
     */
    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        if (isChecked) {
            buttonView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            buttonView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * 加载活动列表
     */
    private void loadActiveList() {
        // Requests the activity list in the background. vt is 1 for tiny, same-frame (type 5) and
        // photo-album (type 6) videos, and empty otherwise; any restored id is sent too. Nothing
        // is requested for a null draft.
        if (draftConfig == null) {
            return;
        }
        String vt = "";
        if (isTinyVideo() || draftConfig.getVideoType() == 6 || draftConfig.getVideoType() == 5) {
            vt = "1";
        }

        activeTask = new ActiveTask(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(com.bokecc.dance.models.BaseModel entity) {
                if (entity == null) {
                    hasActives = false;
                    return;
                }
                // A null entity or list leaves the adapter unset and hasActives false, so the list
                // stays empty.
                activeList = ((ActiveModel) entity).datas.lists;
                if (activeList == null) {
                    hasActives = false;
                    return;
                }
                hasActives = activeList.size() > 0 ? true : false;
                if (hasActives) {
                    mListTitle.setVisibility(View.VISIBLE);
                }
                if (selectedActiveId != null && activeList != null) {
                    for (int i = 0; i < activeList.size(); i++) {
                        ActiveModel.Active active = activeList.get(i);
                        // The row whose id matches the restored id is marked, becomes
                        // selectedActive and shows its label, while selectedActiveId itself is
                        // kept.
                        if (active.id.equals(selectedActiveId)) {
                            active.seletetype = 1;
                            selectedActive = active;
                            selectedIndex = i;
                            if (selectedActive != null && selectedActive.name != null) {
                                mTvSelectedActive.setText(wrapActiveName(selectedActive.name));
                                mLlSelectedActive.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                activeAdapter = new ActiveAdapter(getHostActivity(), activeList);
                mListview.setAdapter(activeAdapter);
                mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        AppLogger.debug(TAG, "onItemClick: ----- " + position);
                        CommonUtils.hideKeyboard(getHostActivity());
                        // Tapping the row that is already highlighted does nothing. Otherwise
                        // exactly one row is marked, selectedActiveId is dropped in favour of the
                        // row object, and a type 2 row also becomes the start activity name.
                        if (selectedIndex == position) {
                            return;
                        }
                        for (int i = 0; i < activeList.size(); i++) {
                            activeList.get(i).seletetype = 0;
                        }
                        activeList.get(position).seletetype = 1;
                        selectedIndex = position;
                        selectedActive = activeList.get(position);
                        selectedActiveId = null;
                        if (selectedActive.type == 2) {
                            startActivityName = selectedActive.name;
                        } else {
                            startActivityName = null;
                        }
                        mTvSelectedActive.setText(wrapActiveName(selectedActive.name));
                        mLlSelectedActive.setVisibility(View.VISIBLE);
                        activeAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                hasActives = false;
            }
        }, vt, selectedActiveId);
        TaskExecutor.executeTask(activeTask, "");
    }

    /**
     * Wraps a name in # marks, so Run becomes #Run#. An empty or null name gives an empty string,
     * which also leaves the label out of desc.
     */
    private String wrapActiveName(String name) {
        if (!TextUtils.isEmpty(name)) {
            return "#" + name + "#";
        }
        return "";
    }

    private boolean isUploadBusy() {
        // Busy only when the binder is connected and both its upload and its task are unfinished.
        // Without a binder, uploads count as idle.
        return uploadBinder != null && !uploadBinder.isUploadFinished() && !uploadBinder.isTaskFinished();
    }

    /**
     * Rejects labels with special characters or only digits, such as 123, without a request, and
     * asks the server to verify any other label. On success the label becomes startActivityName,
     * the input is cleared and any list selection is removed. On failure the server message is
     * toasted.
     */
    private void verifyActiveLabel(final String label) {
        boolean isSpecialCharOrAllDigits = TextFormatUtils
                .containsSpecialChar(new String(label)) || TextFormatUtils.isAllDigits(label);
        if (isSpecialCharOrAllDigits) {
            ToastUtil.getInstance().showToast5("不支持特殊符号和纯数字");
        } else {
            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().verifyVideoLable(label), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    startActivityName = label;
                    mTvSelectedActive.setText(wrapActiveName(label));
                    mTvStartActive.setText("");
                    mLlSelectedActive.setVisibility(View.VISIBLE);
                    CommonUtils.hideKeyboard(getHostActivity(), mTvStartActive);

                    if (activeList != null && activeAdapter != null) {
                        if (!TextUtils.isEmpty(selectedActiveId) || selectedActive != null) {
                            for (ActiveModel.Active active : activeList) {
                                if (active.seletetype == 1) {
                                    active.seletetype = 0;
                                }
                            }
                            activeAdapter.notifyDataSetChanged();
                        }
                    }

                    selectedActiveId = null;
                    selectedActive = null;
                    selectedIndex = -1;
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    if (msg != null) {
                        ToastUtil.getInstance().showToast5(msg);
                    }
                }
            });
        }
    }

    private LinkedHashMap<String, String> initCoverOptions() {
        coverOptions.put("1", "视频截取");
        coverOptions.put("2", "相册选择");
        return coverOptions;
    }

    /**
     * Key 1 opens the video cover screen with the video path, type and config name, and key 2
     * opens the album picker. Both count the choice, labelled with the video type.
     */
    private void selectCover(String value) {
        if ("1".equals(value)) {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", videoPath);
            bundle.putInt("videoType", draftConfig.getVideoType());
            bundle.putString("configName", configName);
            bundle.putBoolean("isFromDraft", false);
            IntentUtils.openVideoCover(getHostActivity(), bundle);
            StatUtils.countEventWithLabel(getHostActivity(), "EVENT_UPLOAD_SELECT_COVER", "视频截取-" + draftConfig.getVideoType());
        } else {
            IntentUtils.openAlbumPick(getActivity());
            StatUtils.countEventWithLabel(getHostActivity(), "EVENT_UPLOAD_SELECT_COVER", "相册选择-" + draftConfig.getVideoType());
        }
    }

    /**
     * Gives the displayed height over width. At 0° or 180° it is height/width, so 1920 wide and
     * 1080 high gives 0.5625. At 90° or 270° it is width/height. Any other rotation gives 1.
     */
    private float getCropRatio() {
        float ratio = 1;
        switch (videoRotate) {
            case 90:
            case 270:
                ratio = 1.0f * videoWidth / videoHeight;
                break;
            case 0:
            case 180:
                ratio = 1.0f * videoHeight / videoWidth;
                break;
        }
        return ratio;
    }

    private boolean isCommonVideoType() {
        // True only for types 1 and 2; false when there is no draft.
        return draftConfig != null && (draftConfig.getVideoType() == 2
                || draftConfig.getVideoType() == 1);
    }

    private boolean isTinyVideo() {
        // A small-video path counts whatever the draft type; otherwise only types 3 and 4 do.
        if (isSmallVideoPath(videoPath)) return true;
        if (draftConfig != null) {
            return draftConfig.getVideoType() == 3 || draftConfig.getVideoType() == 4;
        }
        return false;
    }

    private boolean isSmallVideoPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return path.contains("smallvideo") || path.contains("filter_smallvideo");
    }

    private boolean isDraftPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Paths inside the public drafts directory segment. For these, loadConfigPaths reads the
        // config from that directory instead of the hidden one.
        if (path.contains("CCDownload/drafts/")) {
            return true;
        }
        return false;
    }

    /**
     * Shows activity rows from the list it is given, which is the same instance the fragment
     * marks. Selection flags changed by the fragment appear after notifyDataSetChanged.
     */
    static class ActiveAdapter extends BaseAdapter {

        Context context;
        ArrayList<ActiveModel.Active> actives;

        public ActiveAdapter(Context context, ArrayList<ActiveModel.Active> actives) {
            this.context = context;
            this.actives = actives;
        }

        @Override
        public int getCount() {
            return actives.size();
        }

        public ActiveModel.Active getActive(int position) {
            return actives.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getActive(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView together with its ViewHolder tag. Recycled rows keep old styling, so
         * each row explicitly sets either the highlight colours and fake bold or the plain ones.
         * The bottom area shows only on the last row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_active_no_checkbox, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActiveModel.Active active = getActive(position);
            if (active.seletetype == 1) {
                holder.mLlActiveItem.setBackgroundColor(context.getResources().getColor(R.color.c_f00f00_0d));
                holder.mItemName.setTextColor(context.getResources().getColor(R.color.c_f00f00));
                holder.mItemName.getPaint().setFakeBoldText(true);
            } else {
                holder.mLlActiveItem.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.mItemName.setTextColor(context.getResources().getColor(R.color.c_333333));
                holder.mItemName.getPaint().setFakeBoldText(false);
            }
            if (!TextUtils.isEmpty(active.name)) {
                holder.mItemName.setText(active.name);
            }
            if (position == actives.size() - 1) {
                holder.mBottom.setVisibility(View.VISIBLE);
            } else {
                holder.mBottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.item_name)
            TextView mItemName;
            @BindView(R.id.ll_active_item)
            RelativeLayout mLlActiveItem;
            @BindView(R.id.bottom_area)
            View mBottom;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    private boolean shouldShowTaste() {
        return isTinyVideo() && isHorizontal;
    }

    /**
     * Asks the server only when the draft's music id is non-empty and not 0 and the video is tiny
     * and taller than wide. Otherwise the taste container keeps its layout visibility.
     */
    private void loadTasteIfNeeded() {
        String ctype = null;
        if (draftConfig != null && draftConfig.getMp3Model() != null) {
            ctype = draftConfig.getMp3Model().getId();
        }
        if (!TextUtils.isEmpty(ctype) && !"0".equals(ctype) && shouldShowTaste()) {
            loadDarensInfo();
        }
    }

    private void loadDarensInfo() {
        // Shows the taste container only when the server reports submit_new_dance_taste as 1. A
        // failure is only logged and leaves the visibility unchanged.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getDarensInfo(), new SimpleResponseCallback<ExpertInfoModel>() {
            @Override
            public void onSuccess(ExpertInfoModel data, ResponseCallback.ResponseInfo info) throws Exception {
                if (data != null && data.submit_new_dance_taste == 1) {
                    mTasteContainer.setVisibility(View.VISIBLE);
                } else {
                    mTasteContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                AppLogger.debug(TAG, " getDarensInfo errorCode= " + code + " errorMsg=" + msg);
            }
        });
    }

    /**
     * Empty, because all loading happens in onCreateView.
     */
    @Override
    protected void lazyLoad() {

    }
}
