/*
 * Lets the user pick a video header template from a paged grid, plays a preview of it inline, and
 * makes sure its files are on disk before passing the choice on. Templates come from a paged
 * server call; offline, they come from a JSON copy in preferences, kept only where the files are
 * already local. Tapping a cell selects it, plays its preview through one shared MediaPlayer and
 * queues downloads of its files. The finish tap downloads or unpacks whatever is missing behind a
 * progress dialog, and the download and unzip callbacks then call openNextScreen, which opens the
 * next screen and finishes.
 */
package com.bokecc.danceshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.widget.Toast;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoHeaderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * @describe 动态片头
 */

public class DynamicTemplateActivity extends BaseActivity implements View.OnClickListener {

    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.gd_template)
    GridView mGridTemplate;
    /**
     * Index into templateList of the selected template, or -1 for none. The adapter taps, the
     * finish tap, the download callbacks and openNextScreen all read it, so whenever it is not -1
     * it must be a valid index.
     */
    private int currentPosition = -1;// 当前需要预览加载的模板
    private String mp3Name = "";
    private String authorName = "";
    private String team = "";
    private List<String> paths;
    /**
     * Local file of the chosen header. It comes from the intent, is rebuilt on the finish tap as
     * videoHeaderDir plus the last path segment of videoHeaderUrl, and is passed on by
     * openNextScreen.
     */
    String videoHeaderPath = "";
    /**
     * URL of the chosen header: the mp4 URL for stype "1" templates and the theme zip URL for
     * stype "2". The value from the intent picks the preselected cell.
     */
    private String videoHeaderUrl = "";
    /**
     * Holds the header url as passed in and is never reassigned. openNextScreen compares it with
     * videoHeaderUrl, which the finish tap overwrites, to tell whether the user switched headers.
     */
    private String initialVideoHeaderUrl = "";
    private String videoAnimType = "";
    private String srcVideo;// 播放的视频地址
    /**
     * Read from the intent with default 1 and only passed through to the next screen.
     */
    private int fromActivity = 1;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_template);
        // Views must be bound before initClickListeners and initTemplateGrid touch tvBack,
        // tvFinish and mGridTemplate.
        ButterKnife.bind(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initClickListeners();
        initTemplateGrid();
    }

    private void initClickListeners() {
        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    /**
     * Reads the extras, attaches the adapter and the paging scroll listener, and clears the header
     * cache directory. It then fills the grid from the server, or, when offline, from the cached
     * list in preferences.
     */
    private void initTemplateGrid() {
        authorName = getIntent().getStringExtra("authorname");
        mp3Name = getIntent().getStringExtra("mp3name");
        team = getIntent().getStringExtra("team");
        paths = getIntent().getStringArrayListExtra("paths");
        videoHeaderPath = getIntent().getStringExtra("videoHeaderPath");
        videoHeaderUrl = getIntent().getStringExtra("videoHeaderUrl");
        initialVideoHeaderUrl = getIntent().getStringExtra("videoHeaderUrl");
        videoAnimType = getIntent().getStringExtra("videoAnimType");
        fromActivity = getIntent().getIntExtra("fromActivity", 1);
        srcVideo = getIntent().getStringExtra("srcVideo");

        // The adapter is given templateList itself, so later clear and addAll calls on
        // templateList change what the grid shows as soon as notifyDataSetChanged runs.
        adapter = new TemplateAdapter(getApplicationContext(), templateList);
        mGridTemplate.setAdapter(adapter);


        mGridTemplate.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                AppLogger.debug(tag, "onScrollStateChanged:   ---  " + scrollState + "   last visible position = " + absListView.getLastVisiblePosition() + "   count = " + absListView.getCount());
                // Every change of scroll state stops any running preview, so no preview keeps
                // playing while the grid moves.
                adapter.stopPlaying();
                // State 0 is idle. The next page loads only once scrolling stops with the last
                // cell visible and the network up. page is bumped before the call and rolled back
                // by the failure callbacks, and hasMore turns false after an empty page.
                if (scrollState == 0 && NetWorkHelper.isNetworkAvailable(getApplicationContext()) && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    if (hasMore) {
                        page++;
                        loadTemplates();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Deletes the CCDownload/videoheader directory under external storage on every open,
        // before either the online or the offline path runs.
        clearHeaderCache();

        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            loadTemplates();
        } else {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            // 走缓存
            String templateListStr = AppPrefs.getVideoHeader(this);
            // The cache is the JSON that loadTemplates last wrote, which holds the whole list
            // fetched so far.
            if (!TextUtils.isEmpty(templateListStr)) {
                List<VideoHeaderModel> videoHeaderList = new Gson().fromJson(templateListStr, new TypeToken<List<VideoHeaderModel>>() {
                }.getType());
                templateList.clear();
                if (videoHeaderList != null && videoHeaderList.size() > 0) {
                    for (int i = 0; i < videoHeaderList.size(); i++) {
                        // && binds tighter than ||. So a template passes when its preview and pic
                        // are on disk and either it is stype "1" with its mp4 on disk, or stype
                        // "2" with its zip and all three unpacked files on disk. Example: stype
                        // "2" with the zip present but no mask.mp4 is dropped.
                        if (isVideoFileExists(videoHeaderList.get(i).getPreview_url()) &&
                                isVideoFileExists(videoHeaderList.get(i).getPic()) &&
                                ("1".equals(videoHeaderList.get(i).getStype()) && isVideoFileExists(videoHeaderList.get(i).getMp4_url()) ||
                                "2".equals(videoHeaderList.get(i).getStype()) && isTemplateReady(videoHeaderList.get(i).getTheme_url()))) {  // 满足预览视频 和 片头视频都下载 以后 才能显示该模板
                            templateList.add(videoHeaderList.get(i));
                        }
                    }
                }
            }

            // Marks the template whose header URL matches the incoming videoHeaderUrl. Stype "1"
            // compares the mp4 URL and stype "2" the theme URL. With several matches, the last one
            // becomes currentPosition.
            if (videoHeaderUrl != null && templateList != null && templateList.size() > 0) {
                // 当前选中
                for (int i = 0; i < templateList.size(); i++) {
                    VideoHeaderModel model = templateList.get(i);
                    if (("1".equals(model.getStype()) && videoHeaderUrl.equals(model.getMp4_url())) ||
                            ("2".equals(model.getStype()) && videoHeaderUrl.equals(model.getTheme_url()))) {
                        currentPosition = i;
                        templateList.get(currentPosition).setSelected(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page of templates for the current page number. Results are appended to
     * templateList, and the callbacks keep page, hasMore and the cached JSON in step.
     */
    private void loadTemplates() {
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getVideoHeaderList(page)
                .enqueue(new CommonCallBack<List<VideoHeaderModel>>() {

                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoHeaderModel>>> call, BaseModel<List<VideoHeaderModel>> model) {
                        // Page 1 starts over: the list and the cached JSON are cleared before the
                        // new items go in.
                        if (page == 1) {
                            templateList.clear();
                            AppPrefs.setVideoHeader(DynamicTemplateActivity.this, "");
                        }
                        if (model != null && model.getDatas() != null) {
                            templateList.addAll(model.getDatas());
                            Log.d(tag, "onCResponse: --- " + new Gson().toJson(templateList));
                            // The cache holds the whole accumulated list, not just this page, so
                            // the offline path sees every page loaded so far.
                            AppPrefs.setVideoHeader(DynamicTemplateActivity.this, new Gson().toJson(templateList));

                            // The selection pass reruns over the whole list on each page, so a
                            // preselected template on a later page is found once that page
                            // arrives.
                            if (videoHeaderUrl != null && templateList != null && templateList.size() > 0) {
                                // 当前选中
                                for (int i = 0; i < templateList.size(); i++) {
                                    VideoHeaderModel model1 = templateList.get(i);
                                    if (("1".equals(model1.getStype()) && videoHeaderUrl.equals(model1.getMp4_url())) ||
                                            ("2".equals(model1.getStype()) && videoHeaderUrl.equals(model1.getTheme_url()))) {
                                        currentPosition = i;
                                        templateList.get(currentPosition).setSelected(true);
                                    }
                                }
                            }
                            // An empty page ends paging. A null payload leaves hasMore and the
                            // grid unchanged.
                            hasMore = model.getDatas().size() > 0;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoHeaderModel>>> call, Throwable t) {
                        // Rolls page back so the next scroll to the end asks for the same page
                        // again; page 1 is never lowered. Example: a scroll makes page 3, the call
                        // fails, and page returns to 2.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }


                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        // Same page rollback as deliverFailure, but the server's message is shown
                        // instead of the generic failure text.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.getInstance().showToastSafe(currentActivity, message);
                    }
                });
    }


    private void clearHeaderCache() {
        FileUtils2.deleteDirectory(SdkConfig.externalStorageDir + "CCDownload/videoheader/");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixdatia.fitness.R.id.tv_back:
                finish();
                break;
            // With a selection, the local header path is derived and missing files are downloaded,
            // and the method returns early. The download callbacks later hide the dialog and call
            // openNextScreen. With no selection, the header fields are cleared and openNextScreen runs at once.
            case R.id.tv_finish:
                Log.d(tag, "onClick: --选完片头 - mCurrentPosition = " + currentPosition);
                // -1 means no cell is selected. That branch clears the header fields, so the next
                // screen receives none.
                if (currentPosition != -1) {
                    videoAnimType = templateList.get(currentPosition).getType();
                    if ("1".equals(templateList.get(currentPosition).getStype())) {
                        videoHeaderUrl = templateList.get(currentPosition).getMp4_url();
                    } else if ("2".equals(templateList.get(currentPosition).getStype())) {
                        videoHeaderUrl = templateList.get(currentPosition).getTheme_url();
                    }

                    // Example: videoHeaderUrl ".../abc.zip" gives videoHeaderPath = videoHeaderDir
                    // + "abc.zip". If the URL is empty, the path from the intent stays.
                    if (!TextUtils.isEmpty(videoHeaderUrl)) {
                        String[] split = videoHeaderUrl.split("/");
                        if (split.length >= 1) {
                            String nameStr = split[split.length - 1];
                            videoHeaderPath = SdkConfig.videoHeaderDir + nameStr;
                        }
                    }

                    Log.d(tag, "onClick: 片头信息 - videoAnimType = " + videoAnimType + "  videoHeaderUrl = " + videoHeaderUrl + "  videoHeaderPath = " + videoHeaderPath);
                    // 如果片头util文件不存在 需要先下载片头文件及取zip包中的文件后 放到该目录下
                    File headerFile = new File(videoHeaderPath);
                    // filesReady drops to false for each missing file. Each missing file opens the
                    // dialog and starts its own download, and downloadTemplate returns early for
                    // files already on disk.
                    boolean filesReady = true;
                    if ("1".equals(templateList.get(currentPosition).getStype())) {
                        if (!headerFile.exists()) {  // 下载视频文件
                            filesReady = false;
                            setLoading(true);
                            downloadTemplate(TextFormatUtils.addWebHost(templateList.get(currentPosition).getMp4_url()), SdkConfig.videoHeaderDir, "", "");
                        } else {
                            filesReady = true;
                        }
                    } else if ("2".equals(templateList.get(currentPosition).getStype())) {
                        if (!headerFile.exists()) {
                            filesReady = false;
                            setLoading(true);
                            downloadTemplate(TextFormatUtils.addWebHost(templateList.get(currentPosition).getTheme_url()), SdkConfig.videoHeaderDir, "", "");
                        } else {
                            filesReady = true;
                        }
                    }
                    // Preview and pic are checked for both stypes. Both downloads start even if
                    // only one file is missing, but downloadTemplate skips the one already
                    // present, so only the missing file is fetched.
                    if (!isVideoFileExists(templateList.get(currentPosition).getPreview_url()) ||
                            !isVideoFileExists(templateList.get(currentPosition).getPic())) {
                        filesReady = false;
                        setLoading(true);
                        downloadTemplate(TextFormatUtils.addWebHost(templateList.get(currentPosition).getPreview_url()), SdkConfig.videoHeaderDir, "", "");
                        downloadTemplate(TextFormatUtils.addApiHost(templateList.get(currentPosition).getPic()), SdkConfig.videoHeaderDir, "", "");
                    }

                    // Returning leaves the dialog up and tvFinish disabled. A showing dialog is
                    // what later lets a download or unzip callback call openNextScreen.
                    if (!filesReady) {  // 当前三个文件其中有一个没有同时下载完 就不能跳转
                        return;
                    }

                    // Stype "2" with the zip present but not unpacked: the zip is unpacked into a
                    // folder named after it without ".zip". The zip is then deleted and downloaded
                    // again. That download's finish callback unpacks it and, while the dialog is
                    // up, calls openNextScreen.
                    if ("2".equals(templateList.get(currentPosition).getStype()) && headerFile.exists() && !isTemplateReady(videoHeaderUrl)) {
                        // 解压文件
                        String fileOut = videoHeaderPath.replace(".zip", "");
                        // fileOut removes every ".zip" from the path, so videoHeaderDir +
                        // "abc.zip" becomes videoHeaderDir + "abc". If that folder cannot be
                        // created, nothing is unpacked and the dialog stays open.
                        setLoading(true);
                        if (FileUtils2.createDirSafely(fileOut)) {
                            TaskExecutor.executeTask(new UnzipTask(videoHeaderPath, fileOut, new UnzipTask.UnzipCallback() {

                                @Override
                                public void onUnzipFinished(boolean success) {
                                    Log.i(tag, "2  - - getCallback: 解压文件 成功？  " + success + "    in = " + videoHeaderPath + "  out = " + fileOut);
                                    // Deleting the zip makes downloadTemplate fetch it anew
                                    // instead of returning early because the file exists.
                                    FileUtils2.deleteFile(headerFile);
                                    downloadTemplate(TextFormatUtils.addWebHost(templateList.get(currentPosition).getTheme_url()), SdkConfig.videoHeaderDir, "", "");
                                }
                            }), new Void[0]);
                        }

                    } else {
                        // Reached when every needed file is on disk and, for stype "2", the theme
                        // is already unpacked.
                        openNextScreen();
                    }
                } else {
                    videoHeaderUrl = "";
                    videoAnimType = "";
                    videoHeaderPath = "";
                    openNextScreen();
                }
                break;
        }
    }

    /**
     * Maps a URL to videoHeaderDir plus its last path segment and reports whether that file
     * exists. For example, ".../p/abc.mp4" checks videoHeaderDir + "abc.mp4". downloadTemplate
     * names its files the same way, so a finished download is what this finds.
     */
    private boolean isVideoFileExists(String url) {
        String path = "";
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("/");
            if (split.length >= 1) {
                String nameStr = split[split.length - 1];
                path = SdkConfig.videoHeaderDir + nameStr;
            }
        }
        File headerFile = new File(path);
        return headerFile.exists();
    }


    /**
     * A theme counts as ready only if the zip and its unpacked video.mp4, mask.mp4 and pic.jpg all
     * exist. Example: ".../abc.zip" checks videoHeaderDir + "abc.zip" and the three files inside
     * the folder videoHeaderDir + "abc".
     */
    private boolean isTemplateReady(String themeUrl) {
        boolean exist = true;

        String zipPath = "";
        String videoPath = "";
        String maskPath = "";
        String picPath = "";
        if (!TextUtils.isEmpty(themeUrl)) {
            String[] split = themeUrl.split("/");
            if (split.length >= 1) {
                String nameStr = split[split.length - 1];
                zipPath = SdkConfig.videoHeaderDir + nameStr;
            }

            videoPath = zipPath.replace(".zip", "") + "/video.mp4";
            maskPath = zipPath.replace(".zip", "") + "/mask.mp4";
            picPath = zipPath.replace(".zip", "") + "/pic.jpg";
        }
        File zipFile = new File(zipPath);
        File videoFile = new File(videoPath);
        File maskFile = new File(maskPath);
        File picFile = new File(picPath);

        if (!zipFile.exists() || !videoFile.exists() || !maskFile.exists() || !picFile.exists()) {
            exist = false;
        } else {
            exist = true;
        }

        return exist;   // 文件存在
    }


    /**
     * Packs the carried-in extras and the selection into a map, opens the next screen and finishes
     * this one. With nothing selected and a source video given, it only shows a toast and stays.
     */
    final void openNextScreen() {
        if (currentPosition == -1 && !TextUtils.isEmpty(srcVideo)) {
            ToastUtil.getInstance().showToast5("请选择一个片头！");
            return;
        }
        // 片头与传入的不一致时清空已选路径
        boolean headerChanged = initialVideoHeaderUrl != null
                ? !initialVideoHeaderUrl.equals(videoHeaderUrl)
                : !TextUtils.isEmpty(videoHeaderUrl);
        // paths is cleared in place, so the map below receives the emptied list.
        if (headerChanged && paths != null) {
            paths.clear();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mp3name", mp3Name);
        map.put("team", team);
        map.put("authorname", authorName);
        map.put("paths", paths);
        map.put("videoHeaderPath", videoHeaderPath);
        map.put("videoHeaderUrl", videoHeaderUrl);
        map.put("videoAnimType", videoAnimType);
        map.put("currentposition", currentPosition);
        map.put("fromActivity", fromActivity);

        // The currentposition put above is always replaced here. It becomes the selected
        // template's id as an int, -1 if that id is not an integer, or -2 when nothing is
        // selected. Example: id "15" gives 15.
        if (currentPosition != -1) {
            try {
                int id = Integer.parseInt(templateList.get(currentPosition).getId());
                map.put("currentposition", id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                map.put("currentposition", -1);
            }
            VideoHeaderModel videoHeaderModel = templateList.get(currentPosition);
            map.put("currentModel", videoHeaderModel);
        } else {
            map.put("currentposition", -2);
        }

        // A non-empty srcVideo chooses the preview screen and is passed along with the map;
        // otherwise the browse screen opens.
        if (!TextUtils.isEmpty(srcVideo)) {
            map.put("srcVideo", srcVideo);
            IntentUtils.openVideoHeaderPreview(this, map);
        } else {
            IntentUtils.openBrowse(this, map);
        }

        Log.d(tag, "initIntentDataAndFinish:    ---- mv exist =   " + isTemplateReady(videoHeaderUrl));
        finish();
    }

    /**
     * Set when a cell's cover is tapped and cleared after two seconds or when its preview is
     * prepared, whichever comes first. Cover taps in between only show a toast.
     */
    private boolean clickBlocked = false;

    /**
     * true shows one reused dialog that cannot be cancelled, stops any preview and disables
     * tvFinish. false dismisses the dialog and re-enables tvFinish. The download callbacks treat
     * progressDialog.isShowing() as the sign that a finish tap is waiting.
     */
    private void setLoading(boolean isOpen) {
        if (isOpen) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage(getResources().getString(R.string.load_audio_file));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) progressDialog.show();
        }

        if (!isOpen) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isOpen) {
            adapter.stopPlaying();
            adapter.notifyDataSetChanged();
            tvFinish.setEnabled(false);
        } else {
            tvFinish.setEnabled(true);
        }
    }

    /**
     * page is the page number last requested, starting at 1. hasMore becomes false once the server
     * returns an empty page.
     */
    private int page = 1;
    private boolean hasMore = true;
    private TemplateAdapter adapter;
    /**
     * Message 1 refreshes the grid. onPrepared sends it 300 ms after playback starts, so the cell
     * is redrawn in state 2.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private List<VideoHeaderModel> templateList = new ArrayList<>();

    /**
     * Shared by every download. A file whose MD5 does not match its name is fetched again at most
     * maxRetry times before the download gives up, and any verified finish resets the count.
     */
    int maxRetry = 2;
    int retryCount = 0;


    /**
     * One listener per DownloadTask. It mirrors progress into the task and deletes failed or
     * mismatching files. After a good finish it unpacks zips, or, when a finish tap is waiting,
     * opens the next screen.
     */
    class DownloadListener2 implements DownloadListener {

        private DownloadTask task;

        public DownloadListener2(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            Log.d(tag, "onDownloadStart: --------");
        }

        /**
         * 暂停回调
         */
        @Override
        public void onDownloadPause() {
            task.setState(DownloadState.PAUSE);
        }

        /**
         * 停止下载回调
         */
        @Override
        public void onDownloadStop() {
            task.setState(DownloadState.PAUSE);
        }

        /**
         * 下载失败回调
         */
        @Override
        public void onDownloadFail() {
            // A failed download leaves no partial file behind, so a later downloadTemplate will
            // not mistake it for a finished one. The dialog and toast are then handled on the UI
            // thread.
            task.setState(DownloadState.FAILED);
            FileUtils2.deleteFileByPath(task.getDir() + task.getFileName());
            DownloadManager.getInstance().removeTask(task);
            runOnUiThread(this::showDownloadFailure);
            Log.e(tag, "onDownloadFail: ----------" + Thread.currentThread().getName());
        }

        private void showDownloadFailure() {
            setLoading(false);
            ToastUtil.getInstance().showToast5("下载失败，请重试！");
        }

        /**
         * 更新下载进度
         */
        @Override
        public void onDownloadProgress(long downloadedSize, long totalSize, long downloadSpeed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(downloadedSize);
            task.setTotalSize(totalSize);
            // The percent is computed in long before the int cast; for example, 512 of 2048 bytes
            // gives 25.
            task.setPercent((int) (downloadedSize * 100 / totalSize));
            task.setSpeed((int) downloadSpeed);
            Log.e(tag, "percent : " + (downloadedSize * 100 / totalSize));
        }

        @Override
        public void onDownloadFinish(String path) {
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setPercent(100);
            DownloadManager.getInstance().removeTask(task);
            Log.d(tag, "onDownloadFinish:   task = " + task.toString());
            // Only .zip and .mp4 files are checked: their name without the extension must equal
            // the MD5 of their content, so "abc.mp4" must hash to "abc". On a mismatch the file is
            // deleted and retried after 500 ms. Other extensions skip the check.
            if (path.endsWith(".zip") || path.endsWith(".mp4")) {
                String md5OfFile = Md5Utils.getInstance().md5OfFile(path);
                File file = new File(path);
                String name = file.getName();
                AppLogger.info(tag, "onDownloadFinish: -- " + md5OfFile + "  " + name + "   " + name.replace(".zip", "").replace(".mp4", "").equals(md5OfFile));

                if (!md5OfFile.equals(name.replace(".zip", "").replace(".mp4", ""))) {
                    FileUtils2.deleteFileByPath(path);
                    uiHandler.postDelayed(() -> retryDownload(), 500);
                    return;
                }
            }

            // A verified file resets the shared retry count.
            retryCount = 0;
            // The zip is unpacked into a folder of the same name without ".zip". openNextScreen runs only
            // if unpacking succeeded and the dialog is still showing, that is, a finish tap is
            // waiting. Downloads started by cell taps unpack without leaving.
            if (path.endsWith(".zip")) {
                String fileOut = path.replace(".zip", "");
                if (FileUtils2.createDirSafely(fileOut)) {
                    TaskExecutor.executeTask(new UnzipTask(path, fileOut, new UnzipTask.UnzipCallback() {

                        @Override
                        public void onUnzipFinished(boolean success) {
                            Log.i(tag, "1 --- getCallback: 解压文件 成功？  " + success + "    in = " + path + "  out = " + fileOut);
                            if (success && progressDialog != null && progressDialog.isShowing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(tag, "run:    -   filepath  = " + path);
                                        setLoading(false);
                                        openNextScreen();
                                    }
                                });
                            }
                        }
                    }), new Void[0]);
                }

            } else if (currentPosition != -1 && "1".equals(templateList.get(currentPosition).getStype())) {
                // Handles a non-zip file while an stype "1" template is selected. The header,
                // preview and pic downloads can finish in any order, so only the callback that
                // finds all of them present, with the dialog still up, opens the screen. Empty
                // preview or pic URLs are not waited for.
                VideoHeaderModel selected = templateList.get(currentPosition);
                if (progressDialog != null && progressDialog.isShowing()
                        && isVideoFileExists(videoHeaderUrl)
                        && (TextUtils.isEmpty(selected.getPreview_url()) || isVideoFileExists(selected.getPreview_url()))
                        && (TextUtils.isEmpty(selected.getPic()) || isVideoFileExists(selected.getPic()))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(tag, "run:    -   filepath  = " + path);
                            setLoading(false);
                            openNextScreen();
                        }
                    });
                }
            }

            Log.d(tag, "onDownloadFinish: ----  filepath == " + path);
        }


        /**
         * Retries reuse the task's stored file name and download name. Trace with maxRetry 2: the
         * first mismatch retries and sets the count to 1, and the second retries and sets 2. The
         * third gives up with a toast, closes the dialog and resets the count to 0, so a file is
         * fetched at most three times.
         */
        private void retryDownload() {
            if (retryCount < maxRetry) {
                downloadTemplate(task.getUrl(), task.getDir(), task.getFileName(), task.getDownName());
                retryCount++;
            } else {
                ToastUtil.getInstance().showLongToast("下载失败，请检查网络~");
                setLoading(false);
                retryCount = 0;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a delayed grid refresh from running after destroy.
        // stopPlaying then releases the preview player.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);  // 所有的回调和消息
        }
        if (adapter != null) {
            adapter.stopPlaying();
        }
    }

    /**
     * 下载文件到指定的文件夹
     */
    private void downloadTemplate(String url, String dir, String videoName, String downName) {
        // Queues a download of url into dir, named after the URL's last segment unless videoName
        // is given. It does nothing for an empty URL or for a file already at dir plus name, which
        // is how repeated calls for the same template avoid fetching it again.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(videoName)) {
                String[] split = url.split("/");
                if (split.length >= 1) {
                    videoName = split[split.length - 1];
                }
                Log.d(tag, "downloadVideoHeader: videoName  --  " + videoName);
            }

            String fileName = videoName;
            String filePath = dir + fileName;
            File originFile = new File(filePath);
            if (originFile.exists()) {   // zip包已经下载存在
                Log.d(tag, "downloadVideoTemplate: -- 文件已下载！！ 无需再次下载");
                return;
            }

            // 先判断下载任务是否存在
            DownloadTask task = null;
            // Any queued task for the same URL is dropped first, so the new task with a fresh
            // DownloadListener2 replaces it.
            if ((task = com.bokecc.basic.download.DownloadManager.getInstance().getTaskByUrl(url)) != null) {
                // 重新下载
                Log.d(tag, "downloadVideoTemplate: ---  下载任务已存在 ！！！");
                DownloadManager.getInstance().removeTask(task);
            }
            String dn = downName;
            // The download name defaults to the file name.
            if (TextUtils.isEmpty(downName)) dn = fileName;
            task = new DownloadTask(url, dir, fileName, dn, "", "", "");
            if (DownloadManager.getInstance().hasTask(task)) {
                DownloadManager.getInstance().removeTask(task);
            }
            com.bokecc.basic.download.DownloadManager.getInstance().addTask(task, false);
            com.bokecc.basic.download.DownloadManager.getInstance().setDownloadListener(task, new DownloadListener2(task));

        } else {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "");
        }

    }


    /**
     * Grid adapter over the same list object as templateList, so getView reading templateList and
     * getCount reading videoList agree. It owns the single MediaPlayer used for previews. Each
     * model's videoState (0 idle, 1 preparing, 2 playing) decides whether a cell shows the cover,
     * the spinner or the surface.
     */
    public class TemplateAdapter extends BaseAdapter {

        private Context context;
        private List<VideoHeaderModel> videoList = new ArrayList<VideoHeaderModel>();
        private MediaPlayer player;
        public TemplateAdapter(Context context, List<VideoHeaderModel> videolist) {
            this.context = context;
            this.videoList = videolist;
        }

        /**
         * ButterKnife.bind fills these four fields through
         * DynamicTemplateActivity$TemplateAdapter$ViewHolder_ViewBinding.
         */
        class ViewHolder {
            @BindView(R.id.surfaceview)
            SurfaceView mSurfaceview;
            @BindView(R.id.iv_surface_overlay)
            ImageView mSurfaceOverlay;
            @BindView(com.ixdatia.fitness.R.id.iv_select)
            ImageView mIvSelect;
            @BindView(R.id.progressBar)
            ProgressBar mProgressBar;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int i) {
            return videoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A recycled view keeps its ViewHolder in its tag. Listeners are set again on each
            // call so that they capture this call's position and model.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_template, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 开头图
            if (!TextUtils.isEmpty(templateList.get(position).getPic())) {
                // The cover image is loaded from the API host only when the template has a pic
                // URL.
                GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(templateList.get(position).getPic()),
                        viewHolder.mSurfaceOverlay, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
            final VideoHeaderModel model = templateList.get(position);
            updateSelectIcon(model, viewHolder.mIvSelect);
            updateVideoState(model, viewHolder.mProgressBar, viewHolder.mSurfaceOverlay, viewHolder.mSurfaceview);

            final ViewHolder clickedHolder = viewHolder;
            viewHolder.mSurfaceOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBlocked) {
                        ToastUtil.getInstance().showToast5("预览加载中,请稍后...");
                        return;
                    }
                    clickBlocked = true;
                    clickedHolder.mSurfaceOverlay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickBlocked = false;
                        }
                    }, 2000);
                    // The two toggles make a cover tap always select this cell. If it was already
                    // selected, the first toggle clears it and sets -1, then the second sees -1 !=
                    // position and selects it again. Otherwise the first toggle selects it and the
                    // second is skipped.
                    toggleSelect(position, model);
                    stopPlaying();
                    startPlayVideo(clickedHolder.mSurfaceview, model);

                    if (currentPosition != position) {
                        toggleSelect(position, model);
                    }

                    // currentPosition equals position here, so these checks read the tapped
                    // template. Downloads for files already on disk return at once.
                    if (!TextUtils.isEmpty(templateList.get(currentPosition).getMp4_url())) {  // 三个文件如果有都没有下载的 先从新下载
                        downloadTemplate(TextFormatUtils.addWebHost(model.getMp4_url()), SdkConfig.videoHeaderDir, "", "");
                    }
                    if (!TextUtils.isEmpty(templateList.get(currentPosition).getTheme_url())) {  // 三个文件如果有都没有下载的 先从新下载
                        downloadTemplate(TextFormatUtils.addWebHost(model.getTheme_url()), SdkConfig.videoHeaderDir, "", "");
                    }
                    downloadTemplate(TextFormatUtils.addWebHost(model.getPreview_url()), SdkConfig.videoHeaderDir, "", "");
                    downloadTemplate(TextFormatUtils.addApiHost(model.getPic()), SdkConfig.videoHeaderDir, "", "");
                    notifyDataSetChanged();
                }
            });
            // A tap on the surface toggles selection and stops the preview. Unlike a cover tap, it
            // can deselect the cell.
            viewHolder.mSurfaceview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(position, model);
                    stopPlaying();
                }
            });
            return view;
        }

        /**
         * Tapping the selected cell flips its flag and clears the selection. Tapping another cell
         * moves the flag from the old cell to the new one.
         */
        private void toggleSelect(int clickPosition, VideoHeaderModel model) {
            if (clickPosition == currentPosition) {
                model.setSelected(!model.isSelected());
                currentPosition = -1;
            } else {
                if (currentPosition != -1) {
                    templateList.get(currentPosition).setSelected(false);
                }
                // set new selected position and reset model status
                model.setSelected(true);
                currentPosition = clickPosition;
            }
            notifyDataSetChanged();
        }

        private void updateSelectIcon(VideoHeaderModel model, ImageView ic_select) {
            if (model.isSelected()) {
                ic_select.setImageResource(R.drawable.icon_select_selected);
            } else {
                ic_select.setImageResource(R.drawable.icon_select_normal);
            }
        }

        /**
         * State 0 shows only the cover, 1 the cover with a spinner, and 2 the surface with the
         * cover hidden 200 ms later. Any other value leaves the views as they were.
         */
        public void updateVideoState(final VideoHeaderModel model,
                                     ProgressBar progressBar, ImageView surfaceOverlay,
                                     SurfaceView suv) {
            int videoState = model.getVideoState();
            switch (videoState) {
                case 0:
                    surfaceOverlay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    suv.setVisibility(View.GONE);
                    break;
                case 1:
                    surfaceOverlay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    suv.setVisibility(View.GONE);
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    suv.setVisibility(View.VISIBLE);
                    surfaceOverlay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            surfaceOverlay.setVisibility(View.GONE);
                        }
                    }, 200);
                    break;
            }
        }

        /**
         * Resets only the first model found with a nonzero state, then releases and drops the
         * player and redraws the grid.
         */
        private void stopPlaying() { // 先 停止视频
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getVideoState() != 0) {
                    videoList.get(i).setVideoState(0);
                    break;
                }
            }
            if (player != null) {
                // release() also stops playback, and unlike stop() it is valid while the player
                // is still idle or preparing.
                player.release();
                player = null;
            }
            notifyDataSetChanged();
        }


        /**
         * Creates a fresh player, so the caller runs stopPlaying first to release the previous
         * one. The surface is handed to the player in surfaceCreated, after the SurfaceView has
         * been made visible.
         */
        private void startPlayVideo(SurfaceView surface, VideoHeaderModel model) {
            Log.d(tag, "startPlayVideo: --------");
            if (surface.getVisibility()!=View.VISIBLE){
                surface.setVisibility(View.VISIBLE);
            }
            player = new MediaPlayer();
            player.reset();

            surface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    Log.d(tag, "surfaceCreated:   --  ------" + surface);
                    if (player != null) {
                        try {
                            player.setSurface(surfaceHolder.getSurface());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1,
                                           int i2) {
                    Log.d(tag, "surfaceChanged:   --  ------" + surface);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    Log.d(tag, "surfaceDestroyed:   --  ------" + surface);
                }
            });


            try {
                Log.d(tag, "startPlayVideo: --  preview url  --  " + TextFormatUtils.addWebHost(model.getPreview_url()) + "  fileExist - " + isVideoFileExists(model.getPreview_url()));
                // Plays the downloaded preview from videoHeaderDir when it is present, and
                // otherwise streams it from the web host URL. If setting the source or preparing
                // throws, the state stays unchanged and playback does not start.
                if (isVideoFileExists(model.getPreview_url())) {
                    String[] split = model.getPreview_url().split("/");
                    String path = "";
                    if (split.length >= 1) {
                        String fileName = split[split.length - 1];
                        path = SdkConfig.videoHeaderDir + fileName;
                    }
                    player.setDataSource(path);
                } else {
                    player.setDataSource(TextFormatUtils.addWebHost(model.getPreview_url()));
                }
                player.prepareAsync(); // 准备开始播放
                // State 1 makes the cell show its spinner over the cover until the player is
                // prepared.
                model.setVideoState(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Once preparing has finished, clicks are unblocked early and playback starts.
                    // The cell shows state 2 after message 1 refreshes the grid.
                    clickBlocked = false;
                    player.start(); // 播放器开始播放
                    model.setVideoState(2);
                    uiHandler.sendEmptyMessageDelayed(1, 300);
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // 播放完毕后重置状态并释放播放器
                    model.setVideoState(0);
                    notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        // player is cleared only if it is still this instance, so a newer player
                        // is kept.
                        if (player == mediaPlayer) {
                            player = null;
                        }
                    }
                }
            });
        }
    }
}
