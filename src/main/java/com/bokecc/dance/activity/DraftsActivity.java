/*
 * Lists the user's saved video drafts from two storage folders, lets the user open one in the
 * editor or publish flow, copy it to the camera album, or bulk-delete drafts in an edit mode. Each
 * visible row is one FileMode in the shared fileModes list, which loadDrafts rebuilds from disk
 * and DraftAdapter renders. Per-draft data lives in sidecar files named after the video (a .txt
 * JSON config, a .jpg cover, sometimes a .m4a), and several methods rebuild those sidecar paths
 * from the video path by string replacement. Reading requires storage permission, so loadDrafts
 * does nothing until permissionGranted is set.
 */
package com.bokecc.dance.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseCameraActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.BooleanCallback;
import com.bokecc.dance.models.FileMode;
import com.bokecc.dance.models.event.EventRefreshDraftNum;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.SelectPopWindow;
import com.bokecc.log.ActionLogger;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.DanceChallengeModel;
import com.ixdatia.datasdk.model.Mp3Model;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿页
 */
public class DraftsActivity extends BaseCameraActivity {

    /**
     * Field separator inside draft file names: getVideoInfoFromTitle and getDraftTitle split names
     * on it, and deleteDraftFiles rebuilds the audio path with it.
     */
    public static final String KEY = "--";

    public static final long DIFF_TIME = 1509465600000L;

    private TextView tvAddress;

    private PullToRefreshListView refreshListView;

    private DraftAdapter draftAdapter;

    private View emptyView;
    private SelectPopWindow editBar;
    private View footerView;

    /**
     * Visible drafts folder; small-video recordings and their dot-prefixed config files live here.
     */
    private final File recordDir = new File(FileUtils2.getDraftsDir());

    /**
     * Hidden drafts folder; each video here may have a same-named .txt config and .jpg cover next
     * to it.
     */
    private final File draftDir = new File(FileUtils2.getHiddenDraftsDir());

    private String lastPath = "";

    /**
     * Shared by the activity and DraftAdapter; setDraftList swaps in a new list object, so code
     * must read this field each time instead of caching the list.
     */
    private List<com.bokecc.dance.models.FileMode> fileModes = new ArrayList<>();

    /**
     * Gate checked by loadDrafts; set directly on pre-M devices, or after the runtime request
     * returns.
     */
    private boolean permissionGranted = false;
    /**
     * True while a SaveAlbumTask copy is in flight; saveToAlbum refuses new saves until
     * onSaveFinished clears it.
     */
    boolean saving = false;

    @BindView(R.id.tv_alert)
    protected TextView mTvAlert;

    @BindView(com.ixdatia.fitness.R.id.ivback)
    protected ImageView mIvBack;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    protected TextView mTvBack;
    @BindView(com.ixdatia.fitness.R.id.ivfinish)
    protected ImageView mIvFinish;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    protected TextView mTvFinish;
    @BindView(butterknife.R.id.title)
    protected TextView mTvTitle;


    /**
     * Sets up the views, checks permission, logs the screen view and prunes orphaned sidecar
     * files; the list itself is filled by onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        // The views must be bound before the title-bar setup below uses them. That setup also
        // creates editBar, which the adapter needs in initListView.
        ButterKnife.bind(this);
        initTitleBar();
        initListView();
        initAddressView();
        checkStoragePermission();
        EventLog.reportEvent2("e_show_draft");
        clearUselessFile();
    }

    /**
     * Reloading on every resume makes drafts added or removed on other screens show up when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDrafts();
    }

    /**
     * Below Android M permissions come from the manifest, so the flag is set immediately;
     * otherwise only the missing read or write permissions are requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionGranted = true;
            return;
        }
        List<String> needApplyPerssions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needApplyPerssions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needApplyPerssions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Request code 1024 must match the check in onRequestPermissionsResult; when nothing is
        // missing, the flag is set now and onResume's load proceeds.
        if (needApplyPerssions.size() != 0) {
            String perssions[] = new String[needApplyPerssions.size()];
            needApplyPerssions.toArray(perssions);
            requestPermissions(perssions, 1024);
        } else {
            permissionGranted = true;
        }
    }

    /**
     * Only the request code is checked, not grantResults; the flag is set and the list is loaded
     * right away because onResume already ran while the flag was still false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1024) {
            permissionGranted = true;
            loadDrafts();
        }
    }

    /**
     * Wires the title bar (dustbin enters edit mode, cancel leaves it, back text finishes) and
     * builds editBar and footerView, which setEditMode and the adapter depend on.
     */
    private void initTitleBar() {
        mIvFinish.setImageResource(R.drawable.icon_dustbin);
        mTvFinish.setText(R.string.cancel);
        mTvFinish.setVisibility(View.GONE);
        // Starts invisible; the adapter listener reveals the dustbin once the list turns out to be
        // non-empty.
        mIvFinish.setVisibility(View.INVISIBLE);
        mIvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
            }
        });
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        mTvBack.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText(R.string.text_drafts_title);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bottom action bar used in edit mode; its callbacks change the checked flag on each
        // FileMode and let the adapter redraw and recount.
        editBar = new SelectPopWindow(this, new SelectPopWindow.OnSelectActionListener() {
            @Override
            public void onSelectAll() {
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(true);
                    draftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUnselectAll() {
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(false);
                    draftAdapter.notifyDataSetChanged();
                }
            }

            // Splits fileModes into checked drafts, whose files are deleted, and unchecked ones,
            // which are kept in a new list; the toast appears only if at least one draft was
            // checked.
            @Override
            public void onDelete() {
                boolean isDeleteSuccess = false;
                List<com.bokecc.dance.models.FileMode> list = new ArrayList<>();

                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    if (mode.isChecked()) {
                        isDeleteSuccess = true;
                        deleteDraftFiles(mode);
                    } else {
                        list.add(mode);
                    }
                }
                // Shows the survivors at once, before the disk rescan below rebuilds the list.
                draftAdapter.setDraftList(list);
                draftAdapter.notifyDataSetInvalidated();

                if (isDeleteSuccess) {
                    ToastUtil.getInstance().showToast4(getString(R.string.text_del_success), Toast.LENGTH_SHORT);
                }
                setEditMode(false);
                // Rebuilds from disk, so the list reflects what actually remains after the
                // deletions.
                loadDrafts();
            }
        });

        // Blank row with the footer_padding_height dimension, added to the list end only while the
        // bottom edit bar is shown.
        footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.footer_padding_height)));
    }

    /**
     * Removes a draft video and every sidecar file derived from its name; each path is built by
     * string replacement on the video path, so the naming patterns must stay in step with
     * loadDrafts, getDraftConfigPath and clearUselessFile.
     */
    private void deleteDraftFiles(com.bokecc.dance.models.FileMode mode) {
        // 删除视频
        FileUtils2.deleteFileByPath(mode.file.getAbsolutePath());
        String name = mode.file.getName();

        // 删除视频对应的config配置
        if (!TextUtils.isEmpty(name) && name.contains("smallvideo")) {
            // Example: for ".../filter_smallvideo_7.mp4" this yields ".../smallvideo_7.mp4", then
            // ".../smallvideo_7.jpg" and the config ".../.smallvideo_7.txt".
            String path = mode.file.getAbsolutePath().replace("filter_", "");
            String pathJpg = path.replace(".mp4", ".jpg");
            String oldConfigPath = path.replace(".mp4", ".txt").replace("smallvideo", "." + "smallvideo");

            FileUtils2.deleteFileByPath(path);
            FileUtils2.deleteFileByPath(pathJpg);
            FileUtils2.deleteFileByPath(oldConfigPath);
            FileUtils2.deleteFileByPath(FileUtils2.getDraftsCoverDir() + name.replace(".mp4", ".jpg").replace("filter_", ""));
            // An unfiltered recording may have a filter_ twin that loadDrafts hid from the list,
            // so that twin is deleted too.
            if (!name.contains("filter_smallvideo")) {
                FileUtils2.deleteFileByPath(mode.file.getAbsolutePath().replace("smallvideo", "filter_smallvideo"));
            }
        }

        // 删除挑战保存的配置
        if (!TextUtils.isEmpty(name) && name.contains("gamevideo")) {
            // Challenge config is the dot-prefixed twin with a .txt extension, e.g.
            // "gamevideo--A.mp4" maps to ".gamevideo--A.txt".
            FileUtils2.deleteFileByPath(mode.file.getAbsolutePath().replace("gamevideo--", "." + "gamevideo--").replace(".mp4", ".txt"));
        }

        // 删除音频
        String[] info = mode.file.getName().split("--");
        // Audio lives next to the video and uses the first two name fields, e.g. "song--12--x.mp4"
        // maps to "song--12.m4a" in the same folder.
        if (info.length > 1) {
            String m4aPath = mode.file.getParent() + "/" + info[0] + "--" + info[1] + ".m4a";
            if (FileUtils2.isFileExistsSafely(m4aPath)) {
                FileUtils2.deleteFileByPath(m4aPath);
            }
        }
    }

    /**
     * Toggles both title icons, the adapter's checkboxes, the bottom bar and the footer spacer
     * together; leaving edit mode also clears every check through DraftAdapter.setEditMode.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            mIvFinish.setVisibility(View.GONE);
            mTvFinish.setVisibility(View.VISIBLE);
            draftAdapter.setEditMode(true);
            editBar.showAtBottom(refreshListView);
            refreshListView.getRefreshableView().addFooterView(footerView);
        } else {
            mTvFinish.setVisibility(View.GONE);
            mIvFinish.setVisibility(View.VISIBLE);
            draftAdapter.setEditMode(false);
            editBar.dismiss();
            editBar.resetSelectState();
            refreshListView.getRefreshableView().removeFooterView(footerView);
        }
    }

    /**
     * Fills the address text with the visible drafts folder but keeps it hidden.
     */
    private void initAddressView() {
        tvAddress = ((TextView) findViewById(R.id.tv_address));
        tvAddress.setVisibility(View.GONE);
        tvAddress.setText(recordDir.getAbsolutePath());
    }

    /**
     * Creates the adapter and hooks its empty-state listener; pull-to-refresh is disabled because
     * reloading happens in onResume and after deletions.
     */
    private void initListView() {
        refreshListView = ((PullToRefreshListView) findViewById(R.id.listView));
        draftAdapter = new DraftAdapter(this);
        refreshListView.setAdapter(draftAdapter);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Hides the dustbin when there are no drafts and shows it otherwise, but only outside edit
        // mode, where the cancel text owns that slot.
        draftAdapter.setListener(new BooleanCallback() {
            @Override
            public void onChanged(boolean value) {
                if (mTvFinish.getVisibility() != View.VISIBLE) {
                    if (value) {
                        mIvFinish.setVisibility(View.INVISIBLE);
                    } else {
                        mIvFinish.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        emptyView = getLayoutInflater()
                .inflate(R.layout.layout_drafts_activity_empty, refreshListView, false);
        // With recording enabled this opens the recorder with type "tinyvideo", otherwise it shows
        // a toast; either way the drafts screen closes.
        emptyView.findViewById(R.id.tv_to_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils2.isRecordEnabled()) {
                    HashMap<String, Object> extraData = new HashMap<>();
                    extraData.put("type", "tinyvideo");
                    IntentUtils.openVideoRecord(currentActivity, extraData);
                } else {
                    ToastUtil.getInstance().showToast5("拍小视频");
                }
                finish();
            }
        });
        bindEmptyView();
    }

    /**
     * Type 0 opens the editor and any other value opens the publish screen; both receive
     * configName, the config file's base name with its dots removed.
     */
    private void openDraft(final com.bokecc.dance.models.FileMode fileModet, int type) {
        Bundle is = new Bundle();
        String draftsConIgPath = getDraftConfigPath(fileModet);
        String configName = "";
        if (!TextUtils.isEmpty(draftsConIgPath)) {
            // Example: ".../.smallvideo_7.txt" gives ".smallvideo_7", and removing the dots leaves
            // "smallvideo_7".
            configName = getFileNameNoExt(draftsConIgPath);
            configName = configName.replace(".", "");
        }
        DraftsVideoConfig draftsVideoConfig = readDraftConfig(draftsConIgPath);
        // Stays 0 when there is no config path or it fails to parse.
        int videoType = 0;
        if (!TextUtils.isEmpty(configName) && draftsVideoConfig != null) {
            videoType = draftsVideoConfig.getVideoType();
        }
        if (type == 0) {//草稿箱编辑
            is.putString("configName", configName);
            is.putString("videoPath", fileModet.file.getAbsolutePath());
            is.putInt("videoType", videoType);
            is.putBoolean("isFromDraft", true);
            IntentUtils.openVideoEditor(this, is);
        } else {
            // Video types 2 and 4 are passed to the publish screen as the special case.
            boolean isSpecial = (2 == videoType) || (4 == videoType);
            // 标记已点击发布
            if (draftsVideoConfig != null && !draftsVideoConfig.isPublishClicked()) {
                // Persisting the click clears the red dot, because isUnpublishedNewDraft checks
                // isPublishClicked the next time the row binds.
                draftsVideoConfig.setPublishClicked(true);
                saveDraftConfig(draftsConIgPath, draftsVideoConfig);
            }
            IntentUtils.openVideoPublish(this, fileModet.file.getAbsolutePath(), configName, true, isSpecial, draftsVideoConfig, false);
        }
    }

    /**
     * Guards against concurrent saves and missing files, then copies the video to the album on a
     * background task.
     */
    private void saveToAlbum(final com.bokecc.dance.models.FileMode fileMode) {
        if (saving) {
            Toast.makeText(getApplication(), "保存中，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }
        String localPath = fileMode.file.getAbsolutePath();
        // The emptiness check is repeated inside the OR; only the existence test changes the
        // result for a non-empty path.
        if (TextUtils.isEmpty(localPath) || (!TextUtils.isEmpty(localPath) && !FileUtils2.isFileExistsSafely(localPath))) {
            Toast.makeText(getApplication(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        saving = true;
        // The config is looked up only in the hidden folder, and videoType is used only for the
        // debug log below.
        String configName = getFileNameNoExt(localPath);
        int videoType = 0;
        if (!TextUtils.isEmpty(configName)) {
            String draftsConfigPath = FileUtils2.getHiddenDraftsDir() + configName + ".txt";
            if (FileUtils2.isFileExistsSafely(draftsConfigPath)) {
                String txt = null;
                try {
                    txt = FileUtils2.readFileToString(new File(draftsConfigPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DraftsVideoConfig draftsVideoConfig = DraftsVideoConfig.fromJson(txt);
                if (draftsVideoConfig != null) {
                    videoType = draftsVideoConfig.getVideoType();
                }
            }
        }
        Log.d(tag, "saveAlbume: --- " + fileMode.file.getAbsolutePath() + "  videoType: " + videoType + "   configName:" + configName);

        // The copy source comes from the task constructor; the empty params array is ignored by
        // copyToAlbum.
        new SaveAlbumTask(localPath).execute(new String[0]);
    }

    /**
     * Copies the video off the main thread, then reports the outcome and starts a media scan on
     * the main thread.
     */
    private class SaveAlbumTask extends AsyncTask {
        String path = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return copyToAlbum((String[]) params);
        }

        @Override
        protected void onPostExecute(Object dstPath) {
            onSaveFinished((String) dstPath);
        }

        public SaveAlbumTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplication(), "正在保存...", Toast.LENGTH_LONG).show();
        }

        /**
         * Destination is the DCIM camera folder with a "VID_<date>_<time>.mp4" name from
         * TimeUtils; copy errors are not reported here, so success is judged later by checking
         * that the file exists.
         */
        protected String copyToAlbum(String... params) {
            String fileName = "VID_" + TimeUtils.getCompactDate() + "_" + TimeUtils.getCompactTime() + ".mp4";
            String dstPath = FileUtils2.getDcimCameraDir() + fileName;
            FileUtils2.copyFileSilently(path, dstPath);
            return dstPath;
        }

        /**
         * Waits 500 ms before checking that the copy exists, then either shows the destination
         * path and scans it or shows a failure toast.
         */
        protected void onSaveFinished(final String dstPath) {
            progressDialogHide();
            // The Handler is created in onPostExecute on the main thread, so the toasts and the
            // flag reset run there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FileUtils2.isFileExistsSafely(dstPath)) {
                        mediaScanner = new DraftMediaScanner(getApplicationContext(), null, dstPath);
                        mediaScanner.connect();
                        Toast.makeText(getApplication(), "文件保存到 " + dstPath, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplication(), "保存失败", Toast.LENGTH_LONG).show();
                    }
                    // Reset in both branches, so a failed save never blocks later saves.
                    saving = false;
                    Log.d(DraftsActivity.this.tag, "run: ----dstPath: " + dstPath + "   " + FileUtils2.isFileExistsSafely(dstPath));
                }
            }, 500);
        }
    }

    /**
     * Holds only the latest scanner so onDestroy can disconnect it.
     */
    private DraftMediaScanner mediaScanner;

    /**
     * scanFile needs a connected service, so the scan is issued from onServiceConnected rather
     * than right after connect.
     */
    private static class DraftMediaScanner extends MediaScannerConnection {
        private final String filePath;

        DraftMediaScanner(Context context, MediaScannerConnectionClient client, String filePath) {
            super(context, client);
            this.filePath = filePath;
        }

        /**
         * Registers the copied file with the media store as video/avc.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            scanFile(filePath, MediaFormat.MIMETYPE_VIDEO_AVC);
        }
    }

    /**
     * Challenge videos skip the editor/publish split and go to the challenge upload flow for
     * either type; other drafts log by category and then open.
     */
    private void onDraftItemClick(final com.bokecc.dance.models.FileMode fileMode, final int type) {
        if (isGameVideo(fileMode.file.getAbsolutePath())) {
            uploadChallengeDraft(fileMode.file);
            return;
        }

        // 小视频草稿箱log
        if (isSmallVideo(fileMode.file.getAbsolutePath())) {
            EventLog.reportEvent2("e_little_draft_icon");
        }
        // 舞蹈编辑草稿箱log
        if (isDraftInCCDownload(fileMode.file.getAbsolutePath())) {
            EventLog.reportEvent2("e_show_draft_icon");
        }

        openDraft(fileMode, type);
    }

    /**
     * Rebuilds fileModes from both folders, keeping only .mp4 files, then sorts and flags the rows
     * that start a new day.
     */
    private void loadDrafts() {
        // Without permission the list is left as it was and only a toast is shown.
        if(!permissionGranted){
            ToastUtil.getInstance().showToast5("请开启读写权限！");
            return;
        }
        fileModes.clear();
        File[] recordFiles = recordDir.listFiles();
        if (recordFiles != null && recordFiles.length > 0) {
            for (File videoFile : recordDir.listFiles()) {
                if (videoFile.getName().endsWith(".mp4")) {
                    // A plain smallvideo recording is skipped when its filter_ version exists, so
                    // each recording is listed once; a filter_ file itself maps to a
                    // "filter_filter_" path and is kept unless such a file exists.
                    if (videoFile.getName().contains("smallvideo")) {
                        String filter_videoPath = videoFile.getAbsolutePath().replace("smallvideo", "filter_smallvideo");
                        File file = new File(filter_videoPath);
                        if (file.exists()) {
                            continue;
                        }
                    }
                    com.bokecc.dance.models.FileMode fileMode = new com.bokecc.dance.models.FileMode();
                    fileMode.lasttime = videoFile.lastModified();
                    fileMode.file = videoFile;
                    fileModes.add(fileMode);
                }
            }
        }

        // Every .mp4 in the hidden folder is listed without further filtering.
        File[] draftFiles = draftDir.listFiles();
        if (draftFiles != null && draftFiles.length > 0) {
            for (File videoFile : draftDir.listFiles()) {
                if (videoFile.getName().endsWith(".mp4")) {
                    com.bokecc.dance.models.FileMode fileMode = new com.bokecc.dance.models.FileMode();
                    fileMode.lasttime = videoFile.lastModified();
                    fileMode.file = videoFile;
                    fileModes.add(fileMode);
                }
            }
        }

        if (fileModes.size() > 0) {
            mTvAlert.setVisibility(View.VISIBLE);
            // Order comes from FileMode's own Comparable; the margin pass below compares each item
            // against the current day group.
            Collections.sort(fileModes);

            // 设置每个item之间的margin
            long lastTime = 0;//外层容器转变的时间
            // lastTime holds the time of the first item in the current day group; e.g. items at
            // day 1 10:00, day 1 09:00 and day 2 08:00 mark only the third as starting a group.
            for (com.bokecc.dance.models.FileMode fileMode : fileModes) {
                if (0 == lastTime) {
                    lastTime = fileMode.lasttime;
                }
                if (!DateUtils2.isSameDay(lastTime, fileMode.lasttime)) {
                    fileMode.setShowMargin(true);
                    lastTime = fileMode.lasttime;
                }
            }
        } else {
            mTvAlert.setVisibility(View.GONE);
        }
        draftAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes sidecar files whose video is gone, so deleted or moved videos leave no stray configs
     * or covers.
     */
    private void clearUselessFile() {
        File[] recordFiles = recordDir.listFiles();
        if (recordFiles != null && recordFiles.length > 0) {
            for (File videoFile : recordDir.listFiles()) {
                String txtPath = videoFile.getName();
                if (txtPath.endsWith(".txt") && txtPath.startsWith(".")) {
                    // Only dot-prefixed .txt files qualify; e.g. ".smallvideo_7_info.txt" maps to
                    // "smallvideo_7.mp4", and the config survives if that file or
                    // "filter_smallvideo_7.mp4" exists.
                    String videoPath = txtPath.replace(".txt", ".mp4").replace("_info", "").replace(".smallvideo", "smallvideo");
                    if (FileUtils2.isFileExistsSafely(FileUtils2.getDraftsDir() + videoPath)
                            || FileUtils2.isFileExistsSafely(FileUtils2.getDraftsDir() + "filter_" + videoPath)) {
                        continue;
                    } else {
                        FileUtils2.deleteFileByPath(FileUtils2.getDraftsDir() + txtPath);
                    }
                }
            }
        }

        File[] draftFiles = draftDir.listFiles();
        if (draftFiles != null && draftFiles.length > 0) {
            for (File file : draftDir.listFiles()) {
                String name = file.getName();
                // Any .txt or .jpg without a same-named .mp4 is removed, e.g. "abc.jpg" is kept
                // only if "abc.mp4" exists.
                if (name.endsWith(".txt") || name.endsWith(".jpg")) {
                    String videoPath = name.replace(".txt", ".mp4").replace(".jpg", ".mp4");
                    if (FileUtils2.isFileExistsSafely(FileUtils2.getHiddenDraftsDir() + videoPath)) {
                        continue;
                    } else {
                        FileUtils2.deleteFileByPath(file.getAbsolutePath());
                        Log.e(tag, "clearUselessFile: -----" + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Renders fileModes rows and owns edit-mode state; every refresh also updates the empty-state
     * listener and the delete count on editBar.
     */
    private class DraftAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private boolean isEdit;
        private BooleanCallback listener;

        public DraftAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the activity's list reference, so later loadDrafts calls clear and refill this
         * new list.
         */
        public void setDraftList(List<com.bokecc.dance.models.FileMode> list) {
            fileModes = list;
        }

        /**
         * Turning edit mode off unchecks every draft, so a later edit session starts with nothing
         * selected.
         */
        public void setEditMode(boolean isEdit) {
            this.isEdit = isEdit;
            if (!this.isEdit) {
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }


        public void setListener(BooleanCallback listener) {
            this.listener = listener;
        }

        /**
         * Each refresh tells the listener whether the list is empty and pushes the checked count
         * to editBar, which must already exist.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (fileModes != null) {
                listener.onChanged(fileModes.isEmpty());
            }
            updateSelectedCount();
        }

        /**
         * Counts checked drafts on each call; the bottom bar shows this number for the delete
         * action.
         */
        private void updateSelectedCount() {
            int count = 0;
            for (com.bokecc.dance.models.FileMode mode : fileModes) {
                if (mode.isChecked()) {
                    count++;
                }
            }
            editBar.setDeleteCount(count);
        }

        @Override
        public int getCount() {
            return fileModes.size();
        }

        @Override
        public Object getItem(int position) {
            return fileModes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one draft row: edit-mode controls, red dot, publish state, thumbnail, title, time,
         * day margin and click handlers, reading and parsing the draft's config file on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DraftViewHolder draftViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_drafts, parent, false);
                draftViewHolder = new DraftViewHolder(convertView);
                convertView.setTag(draftViewHolder);
            } else {
                draftViewHolder = (DraftViewHolder) convertView.getTag();
            }
            final DraftViewHolder finalHolder = draftViewHolder;
            final com.bokecc.dance.models.FileMode fileMode = fileModes.get(position);

            // An empty path makes readDraftConfig return null, and every use below handles a null
            // config.
            String configPath = getDraftConfigPath(fileMode);
            final DraftsVideoConfig draftsVideoConfig = readDraftConfig(configPath);
            draftViewHolder.selectIcon.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            draftViewHolder.sendLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            draftViewHolder.saveAlbumText.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            if (fileMode.isChecked()) {
                draftViewHolder.selectIcon.setImageResource(R.drawable.ic_watch_select);
            } else {
                draftViewHolder.selectIcon.setImageResource(R.drawable.ic_watch_n);
            }

            // 草稿红点
            if ("1".equals(AppPrefs.getDraftRedPoint(context)) && isUnpublishedNewDraft(fileMode, draftsVideoConfig)) {
                // The dot shows only when the pref is "1" and the draft has a config, has not been
                // published or publish-clicked, and was modified after cutoffTime.
                draftViewHolder.redPoint.setVisibility(View.VISIBLE);
            } else {
                draftViewHolder.redPoint.setVisibility(View.GONE);
            }

            // 发送按钮 - 已发布显示
            if (null != draftsVideoConfig && draftsVideoConfig.isPublished()) {
                draftViewHolder.sendText.setText("已发布");
                draftViewHolder.sendText.setBackground(context.getResources().getDrawable(R.drawable.shape_stroke_ff9800_r8));
                draftViewHolder.sendText.setTextColor(context.getResources().getColor(R.color.c_ff9800));
            } else {
                draftViewHolder.sendText.setText("发布");
                draftViewHolder.sendText.setBackground(context.getResources().getDrawable(R.drawable.selector_shape_stroke_yellow));
                draftViewHolder.sendText.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Prefers the hidden-folder cover with the video's base name, falling back to the
            // video file itself.
            String path = FileUtils2.getHiddenDraftsDir() + getFileNameNoExt(fileMode.file.getAbsolutePath()) + ".jpg";
            if (!FileUtils2.isFileExistsSafely(path)) {
                path = fileMode.file.getAbsolutePath();
            }

            // DiskCacheStrategy.NONE makes each bind load from the file instead of a cached copy.
            Glide.with(GlobalApplication.getAppContext()).load(path)
                    .apply(new RequestOptions().centerCrop().useAnimationPool(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.default_pic_small)
                            .fallback(R.drawable.default_pic_small))
                    .listener(new RequestListener<Drawable>() {
                        // Retries with the app's video-thumbnail loader; returning true stops
                        // Glide from applying its own error handling on the target.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            String path = FileUtils2.getHiddenDraftsDir() + getFileNameNoExt(fileMode.file.getAbsolutePath()) + ".jpg";
                            if (!FileUtils2.isFileExistsSafely(path)) {
                                path = fileMode.file.getAbsolutePath();
                            }
                            ImageLoader.INSTANCE.showVideoThumbnail(DraftsActivity.this, path, finalHolder.thumbnail, R.drawable.default_pic_small);
                            return true;
                        }

                        // Returning false lets Glide put the loaded drawable into the view.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(draftViewHolder.thumbnail);


            String title = getDraftTitle(fileMode);
            if (!TextUtils.isEmpty(title)) {
                draftViewHolder.titleText.setVisibility(View.VISIBLE);
                draftViewHolder.titleText.setText(title);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same height when there is no
                // title.
                draftViewHolder.titleText.setVisibility(View.INVISIBLE);
            }

            // Shows the file's last-modified time, the same value used for sorting and day
            // grouping.
            draftViewHolder.recordTime.setText(TimeUtils.getMonthDayTimeFormat().format(fileMode.lasttime));

            if (fileMode.isShowMargin()) {
                draftViewHolder.marginTop.setVisibility(View.VISIBLE);
            } else {
                draftViewHolder.marginTop.setVisibility(View.GONE);
            }

            // Publish button; invalid paths are ignored, otherwise this goes through
            // onDraftItemClick with type 1.
            draftViewHolder.sendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FileUtils2.isPathValid(fileMode.file.getAbsolutePath())) {
                        return;
                    }
                    EventLog.reportEvent2("e_little_draft_rel");
                    onDraftItemClick(fileMode, 1);
                }
            });

            draftViewHolder.saveAlbumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button stays disabled for 5 seconds to absorb repeat taps, alongside the
                    // saving flag checked in saveToAlbum.
                    v.setEnabled(false);
                    EventLog.reportEvent2("e_shoot_draft_save");
                    ActionLogger.LogSender.sendEvent("拍摄-草稿箱-存相册按钮");

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 5000);
                    saveToAlbum(fileMode);
                }
            });

            // The listener is reattached on every bind, so a recycled row always acts on its
            // current FileMode.
            convertView.setOnClickListener(v -> onItemClicked(fileMode, finalHolder, v));

            return convertView;
        }

        /**
         * In edit mode a tap toggles selection; otherwise it opens the draft in the editor (type
         * 0).
         */
        @SensorsDataInstrumented
        private void onItemClicked(com.bokecc.dance.models.FileMode fileMode, DraftViewHolder finalHolder, View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            if (isEdit) {
                toggleItemSelection(fileMode, finalHolder);
            } else {
                onDraftItemClick(fileMode, 0);
            }
        }

        /**
         * Updates only this row's icon and the count, avoiding a full list refresh.
         */
        private void toggleItemSelection(com.bokecc.dance.models.FileMode fileMode, DraftViewHolder holder) {
            fileMode.setChecked(!fileMode.isChecked());
            if (fileMode.isChecked()) {
                holder.selectIcon.setImageResource(R.drawable.ic_watch_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.ic_watch_n);
            }
            updateSelectedCount();
        }
    }

    /**
     * The list shows this view whenever the adapter has no rows.
     */
    private void bindEmptyView() {
        refreshListView.setEmptyView(emptyView);
    }

    /**
     * Caches one row's child views so recycled rows skip repeated lookups.
     */
    public static class DraftViewHolder {
        public ImageView selectIcon;
        public TextView recordTime;
        public RelativeLayout sendLayout;
        public TextView sendText;
        public ImageView redPoint;
        public ImageView thumbnail;
        public TextView titleText;
        public View marginTop;
        public TextView saveAlbumText;

        public DraftViewHolder(View convertView) {
            selectIcon = (ImageView) convertView.findViewById(com.ixdatia.fitness.R.id.iv_select);
            recordTime = (TextView) convertView.findViewById(R.id.tv_record_time);
            sendText = (TextView) convertView.findViewById(R.id.tvsend);
            sendLayout = (RelativeLayout) convertView.findViewById(R.id.rl_send);
            redPoint = (ImageView) convertView.findViewById(com.ixdatia.fitness.R.id.iv_red_point);
            saveAlbumText = (TextView) convertView.findViewById(com.ixdatia.fitness.R.id.tv_save_album);
            titleText = (TextView) convertView.findViewById(butterknife.R.id.title);
            thumbnail = (ImageView) convertView.findViewById(com.ixdatia.fitness.R.id.ivImageView);
            marginTop = convertView.findViewById(R.id.v_margin_top);
        }
    }

    // 是否是小视频
    private boolean isSmallVideo(String videoPath) {
        // Matches anywhere in the full path, so both "smallvideo" and "filter_smallvideo" names,
        // and any folder containing that text, count.
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }

        if (videoPath.contains("smallvideo") || videoPath.contains("filter_smallvideo")) {
            return true;
        }

        return false;
    }

    // 是否是编辑产生的草稿
    private boolean isDraftInCCDownload(String videoPath) {
        // True for paths inside a CCDownload/drafts/ folder unless they also match isSmallVideo,
        // so small videos stored there are not counted as edit drafts.
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }

        if (videoPath.contains("CCDownload/drafts/") && !isSmallVideo(videoPath)) {
            return true;
        }

        return false;
    }

    // 是否是挑战类型的视频
    private boolean isGameVideo(String videoPath) {
        // Any path containing "gamevideo" counts, including folder names.
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }

        if (videoPath.contains("gamevideo")) {
            return true;
        }

        return false;
    }


    /**
     * 上传挑战中的草稿
     */
    private void uploadChallengeDraft(File file) {
        // Reads the challenge's dot-prefixed .txt config, stores its report info in prefs, and
        // opens the challenge player on the video; a missing or unparsable config shows a toast.
        if (file == null) {
            return;
        }
        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return;
        }
        // Example: ".../gamevideo--A.mp4" maps to ".../.gamevideo--A.txt", the same path
        // deleteDraftFiles removes.
        String challengeDatePath = file.getAbsolutePath().replace("gamevideo--", "." + "gamevideo--").replace(".mp4", ".txt");
        boolean coverExists = FileUtils2.isFileExistsSafely(challengeDatePath);
        if (coverExists) {
            try {
                String txt = null;
                txt = FileUtils2.readFileToString(new File(challengeDatePath));
                DanceChallengeModel danceChallengeModel = JsonHelper.getInstance().fromJson(txt, DanceChallengeModel.class);
                if (danceChallengeModel != null) {
                    DanceChallengeModel.ReportInfo v = danceChallengeModel.getReportInfo();
                    if (v != null) {
                        // Saved before opening the player so the report info is already in prefs
                        // when the next screen starts.
                        AppPrefs.setVideoInfoReport(this, new Gson().toJson(v));
                    }
                    IntentUtils.openLocalVideoPlayerChallenge(this, "", "", danceChallengeModel.getMp3_name(), "", danceChallengeModel.getMp3_id(), true, "-4",
                            0, "-4", "1",
                            false, file.getAbsolutePath(), "-1", "-1", "-1", -1, "", "2", danceChallengeModel, null, "1");
                } else {
                    ToastUtil.getInstance().showLongToast("配置文件丢失无法上传！");
                }
            } catch (IOException e) {
                // A read failure is only logged; no toast is shown in this case.
                e.printStackTrace();
            }
        } else {
            ToastUtil.getInstance().showLongToast("配置文件丢失无法上传！");
        }
    }

    /**
     * Returns the text between the last '/' and the last '.', e.g. "/d/.smallvideo_7.txt" gives
     * ".smallvideo_7"; the path must contain a '.' after its last '/', or substring throws.
     */
    private String getFileNameNoExt(String filePath) {
        int start = filePath.lastIndexOf('/');
        int end = filePath.lastIndexOf('.');
        return filePath.substring(start + 1, end);
    }

    /**
     * Builds a config from a "--"-separated file name by position: 0 mp3 name, 2 effect id, 3
     * photo count, 4 template id, 5 camera type, 6 mp3 id, 7 whiten, 8 thin body, 11 active id, 12
     * start activity; positions 1, 9 and 10 are not read.
     */
    public static DraftsVideoConfig getVideoInfoFromTitle(String title) {
        DraftsVideoConfig draftsVideoConfig = new DraftsVideoConfig();
        String[] info = title.split(KEY);
        Mp3Model model = null;
        // ".mp4" is stripped from every field because any field may be the last one; e.g.
        // "song--x--e1.mp4" gives mp3 name "song" and effect "e1".
        if (info.length > 0) {
            String mp3Name = info[0].replace(".mp4", "");
            model = new Mp3Model();
            model.setName(mp3Name);
            draftsVideoConfig.setMp3name(mp3Name);
        }
        if (info.length > 2) {
            draftsVideoConfig.setEffectid(info[2].replace(".mp4", ""));
        }
        // A non-numeric photo count is logged and skipped, while the float fields at 7 and 8 are
        // parsed without a catch, so bad values there throw.
        if (info.length > 3) {
            String templatePhotoNum = info[3].replace(".mp4", "");
            if (!TextUtils.isEmpty(templatePhotoNum)) {
                try {
                    draftsVideoConfig.setTemplatePhotoNum(Integer.valueOf(templatePhotoNum));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (info.length > 4) {
            draftsVideoConfig.setTemplateId(info[4].replace(".mp4", ""));
        }
        if (info.length > 5) {
            String camerType = info[5].replace(".mp4", "");
            VideoInfoReportUtil v = new VideoInfoReportUtil();
            v.mCameraType = "" + camerType;
            draftsVideoConfig.setVideoReport(v);
        }
        if (info.length > 6) {
            String mp3id = info[6].replace(".mp4", "");
            if (model == null) {
                model = new Mp3Model();
            }
            model.setId(mp3id);
            draftsVideoConfig.setMp3id(mp3id);
        }
        draftsVideoConfig.setMp3Model(model);
        BeautyValueModel beautyValueModel = new BeautyValueModel();
        // The beauty model is set even when neither value is present, leaving it at its defaults.
        if (info.length > 7) {
            beautyValueModel.setWhiten(Float.parseFloat(info[7].replace(".mp4", "")));
        }
        if (info.length > 8) {
            beautyValueModel.setThinBody(Float.parseFloat(info[8].replace(".mp4", "")));
        }
        draftsVideoConfig.setBeautyValueModel(beautyValueModel);

        // "-1" is treated as no active id and leaves the field unset.
        if (info.length > 11) {
            String activeId = info[11].replace(".mp4", "");
            if (!activeId.equals("-1")) {
                draftsVideoConfig.setActiveId(activeId);
            }
        }
        if (info.length > 12) {
            String startActivityName = info[12].replace(".mp4", "");
            draftsVideoConfig.setStartActivityName(startActivityName);
        }
        // Configs built from a file name are always given video type 1.
        draftsVideoConfig.setVideoType(1);

        return draftsVideoConfig;
    }

    /**
     * Picks a display title from the draft's config, trying the video title, then the photo album
     * title, mp3 model name and stored mp3 name; CCDownload drafts use the name's first "--"
     * field; an empty result hides the title.
     */
    private String getDraftTitle(com.bokecc.dance.models.FileMode fileMode) {
        String draftTitle = "";
        if (isSmallVideo(fileMode.file.getAbsolutePath())) {
            // Small videos keep their config in the visible folder, dot-prefixed and without
            // "filter_", matching getDraftConfigPath.
            String draftConigPath = FileUtils2.getDraftsDir() + "/." +
                    getFileNameNoExt(fileMode.file.getAbsolutePath()).replace("filter_", "") + ".txt";
            if (FileUtils2.isFileExistsSafely(draftConigPath)) {
                String txt = null;
                try {
                    txt = FileUtils2.readFileToString(new File(draftConigPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DraftsVideoConfig draftsVideoConfig = DraftsVideoConfig.fromJson(txt);
                if (draftsVideoConfig != null) {
                    // The literal string "null" stored as the mp3 name counts as no name.
                    if (!TextUtils.isEmpty(draftsVideoConfig.getVideoTitle())) {
                        draftTitle = draftsVideoConfig.getVideoTitle();
                    } else if (draftsVideoConfig.getPhotoTemplateModel() != null) {
                        draftTitle = "影集: " + draftsVideoConfig.getPhotoTemplateModel().getTitle();
                    } else if (draftsVideoConfig.getMp3Model() != null) {
                        draftTitle = draftsVideoConfig.getMp3Model().getName();
                    } else if (!TextUtils.isEmpty(draftsVideoConfig.getMp3name()) && !"null".equals(draftsVideoConfig.getMp3name())) {
                        draftTitle = draftsVideoConfig.getMp3name();
                    }
                }
            }
        } else if (isDraftInCCDownload(fileMode.file.getAbsolutePath())) {
            // Example: "MySong--12.mp4" gives "MySong"; a name without the separator is returned
            // whole, extension included.
            String[] titles = fileMode.file.getName().split(KEY);
            if (titles.length > 0) {
                draftTitle = titles[0];
            }
        } else {
            // Hidden-folder drafts use the album title only when video type is 6, unlike the
            // small-video branch, which uses it whenever a photo template exists.
            String draftConigPath = FileUtils2.getHiddenDraftsDir() +
                    getFileNameNoExt(fileMode.file.getAbsolutePath()) + ".txt";
            if (FileUtils2.isFileExistsSafely(draftConigPath)) {
                String txt = null;
                try {
                    txt = FileUtils2.readFileToString(new File(draftConigPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DraftsVideoConfig draftsVideoConfig = DraftsVideoConfig.fromJson(txt);
                if (draftsVideoConfig != null) {
                    if (!TextUtils.isEmpty(draftsVideoConfig.getVideoTitle())) {
                        draftTitle = draftsVideoConfig.getVideoTitle();
                    } else if (draftsVideoConfig.getVideoType() == 6
                            && draftsVideoConfig.getPhotoTemplateModel() != null) {
                        draftTitle = "影集: " + draftsVideoConfig.getPhotoTemplateModel().getTitle();
                    } else if (draftsVideoConfig.getMp3Model() != null) {
                        draftTitle = draftsVideoConfig.getMp3Model().getName();
                    } else if (!TextUtils.isEmpty(draftsVideoConfig.getMp3name()) && !"null".equals(draftsVideoConfig.getMp3name())) {
                        draftTitle = draftsVideoConfig.getMp3name();
                    }
                }
            }
        }
        return draftTitle;
    }

    /**
     * 获取草稿箱配置文件的路径
     */
    private String getDraftConfigPath(com.bokecc.dance.models.FileMode fileMode) {
        // Returns the config path only when that file exists, otherwise an empty string;
        // CCDownload edit drafts never have one, so callers treat an empty string as no config.
        String draftConfigPath = "";
        if (isSmallVideo(fileMode.file.getAbsolutePath())) {
            draftConfigPath = FileUtils2.getDraftsDir() + "/." + getFileNameNoExt(fileMode.file.getAbsolutePath()).replace("filter_", "") + ".txt";
            if (!FileUtils2.isFileExistsSafely(draftConfigPath)) {
                draftConfigPath = "";
            }
        } else if (isDraftInCCDownload(fileMode.file.getAbsolutePath())) {
            draftConfigPath = "";
        } else {
            draftConfigPath = FileUtils2.getHiddenDraftsDir() + getFileNameNoExt(fileMode.file.getAbsolutePath()) + ".txt";
            if (!FileUtils2.isFileExistsSafely(draftConfigPath)) {
                draftConfigPath = "";
            }
        }
        return draftConfigPath;
    }

    /**
     * An empty path returns null; a read failure passes null text on to fromJson.
     */
    private DraftsVideoConfig readDraftConfig(String draftConigPath) {
        DraftsVideoConfig draftsVideoConfig = null;
        if (!TextUtils.isEmpty(draftConigPath)) {
            String txt = null;
            try {
                txt = FileUtils2.readFileToString(new File(draftConigPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            draftsVideoConfig = DraftsVideoConfig.fromJson(txt);
        }
        return draftsVideoConfig;
    }

    /**
     * Write errors are only logged; openDraft calls this only when a config was parsed, so the
     * path is non-empty.
     */
    private void saveDraftConfig(String draftConigPath, DraftsVideoConfig config) {
        try {
            FileUtils2.writeStringToFile(new File(draftConigPath), DraftsVideoConfig.toJsonString(config));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed instant parsed once per activity instance; only drafts modified after it can get the
     * red dot.
     */
    private final long cutoffTime = TimeUtils.parseDateTimeMillis("2019-11-11 12:00:00");

    /**
     * Drafts that have been publish-clicked or published, have no config, or are not newer than
     * cutoffTime show no dot.
     */
    private boolean isUnpublishedNewDraft(com.bokecc.dance.models.FileMode fileMode, DraftsVideoConfig config) {
        return null != config && !config.isPublishClicked() && !config.isPublished() && fileMode.lasttime > cutoffTime;
    }

    /**
     * Disconnects a still-connected media scanner, then notifies the rest of the app to refresh
     * the draft count; exceptions here are only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaScanner != null && mediaScanner.isConnected()) {
                mediaScanner.disconnect();
                mediaScanner = null;
            }
            // Posted on the default EventBus each time this screen is destroyed, whether or not
            // anything changed.
            EventBus.getDefault().post(new EventRefreshDraftNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
