/*
 * Shows photo-video templates in a horizontal thumbnail strip and a ViewPager of previews, keeps
 * the two in step through currentIndex, and on the finish button fetches the selected template's
 * resource zip, unpacks it and opens the preview page. Templates are requested from the server
 * only while the list is empty and the network is up, and a reload button repeats this. Applying a
 * template checks network and storage permission first, then opens an unpacked folder whose
 * required files all exist, else unzips a cached zip, else downloads it. A finished download is
 * checked against an MD5 taken from the URL's file name and retried up to maxRetryCount times,
 * with progress shown in an in-page loading overlay.
 */
package com.bokecc.photovideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.photovideo.adapter.PhotoTemplateAdapter;
import com.bokecc.photovideo.adapter.PhotoTemplatePagerAdapter;
import com.ixdatia.datasdk.model.PhotoTemplateModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoVideoTemplateFragment extends BaseFragment {

    /**
     * onCreate reads its values from getArguments(), so callers must attach a Bundle before the
     * fragment is created.
     */
    public static PhotoVideoTemplateFragment newInstance() {
        return new PhotoVideoTemplateFragment();
    }

    String TAG = "PhotoVideoTemplateFragment";
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mTvBack;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView mTvfinish;
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.ixdatia.fitness.R.id.rl_root)
    RelativeLayout mRlRoot;
    private View dialogRoot;
    @BindView(R.id.ll_no_network)
    LinearLayout mLlNoNetwork;
    @BindView(R.id.tv_reload)
    TextView mTvReload;
    PhotoTemplateAdapter templateAdapter;
    List<PhotoTemplateModel> templates = new ArrayList<>();
    private String templateId; // 带有模板id参数时，定位到对应的模板
    /**
     * These three values are passed unchanged to the preview page whenever a template is opened.
     */
    private String activeId, activeName, extras;
    /**
     * Position of the selected template, shared by the strip, the pager and the apply and download
     * path; strip taps, pager page changes and the first load each set it.
     */
    int currentIndex = 0;
    PhotoTemplatePagerAdapter pagerAdapter;
    /**
     * Only the first entry is checked, in checkAndSave.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private boolean permissionDenied = false;
    /**
     * Built on the first denial and reused after that, so its message keeps the permission name
     * from that first call.
     */
    public General2Dialog dialog;
    private Activity activity;
    /**
     * Used only to delay download retries by 500 ms.
     */
    private Handler handler = new Handler();
    /**
     * Counts retries after MD5 mismatches and is reset to 0 when a download passes the check or
     * the retries run out. With a maximum of 2, one apply gets at most three download attempts:
     * the first, then retries at counts 0 and 1, and at count 2 it gives up.
     */
    int maxRetryCount = 2;// 最大重试次数
    int retryCount = 0;// 当前重试次数

    /**
     * Left empty; loading starts in onCreateView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // templateId picks the starting page once templates arrive.
        templateId = getArguments().getString("templateId");
        activeId = getArguments().getString("activeid");
        activeName = getArguments().getString("activeName");
        extras = getArguments().getString("extras");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_photo_video_template, container, false);

        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this, contentView);
        initViews();
        // Kept for the network checks and for hiding the overlay on the UI thread in the download
        // failure callback.
        activity = getHostActivity();
        // Without network only the no-network panel is shown, and its reload button tries again.
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            loadTemplates();
            mLlNoNetwork.setVisibility(View.GONE);
        } else {
            mLlNoNetwork.setVisibility(View.VISIBLE);
        }
        return contentView;

    }

    private void loadTemplates() {
        // Requests only while the list is empty, so a reload after a successful load sends no
        // request.
        if (null != templates && templates.size() == 0) {
            showLoading("视频加载中…");
            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTemplateList(), new SimpleResponseCallback() {
                @Override
                public void onSuccess(Object obj, ResponseInfo responseInfo) throws Exception {
                    // The response object is cast to a template list; a null or empty result
                    // returns without hiding the overlay.
                    ArrayList<PhotoTemplateModel> resultTemplates = (ArrayList<PhotoTemplateModel>) obj;
                    if (resultTemplates != null && resultTemplates.size() > 0) {
                        hideLoading();
                        containerResult(resultTemplates, responseInfo);

                    }
                }

                // Clears and refills the existing templates list instead of assigning a new one,
                // notifies the strip adapter, and highlights the first item.
                private void containerResult(ArrayList<PhotoTemplateModel> t, ResponseInfo responseInfo) throws Exception {
                    templates.clear();
                    templates.addAll(t);
                    templateAdapter.notifyDataSetChanged();
                    templateAdapter.selectItem(0);
                    // The pager adapter is rebuilt on each successful load and uses the activity's
                    // fragment manager.
                    pagerAdapter = new PhotoTemplatePagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), templates);
                    mViewPager.setAdapter(pagerAdapter);
                    // Defaults to page 0, and stays 0 when templateId is empty or matches no id;
                    // for example, a templateId equal to the id at position 3 opens page 3.
                    int index = 0;
                    if (!TextUtils.isEmpty(templateId)) { // 滑动到 指定的模板id位置
                        for (int i = 0; i < templates.size(); i++) {
                            if (templateId.equals(templates.get(i).getId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // currentIndex is also set directly, because ViewPager may not fire
                    // onPageSelected when the index is already its current page 0.
                    mViewPager.setCurrentItem(index);
                    currentIndex = index;
                }

                @Override
                public void onFailure(String error, int errorCode) throws Exception {
                    // Every request failure shows the same network toast, whatever errorCode is,
                    // and hides the overlay.
                    ToastUtil.getInstance().showToast5("当前网络不可用，请检查你的网络设置");
                    hideLoading();
                }
            });

        }

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Tapping a thumbnail moves the pager, and the pager's page listener then highlights the
        // thumbnail and scrolls the strip to it.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        llManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(llManager);
        templateAdapter = new PhotoTemplateAdapter(getActivity(), templates);
        templateAdapter.setListener(new PhotoTemplateAdapter.OnTemplateSelectListener() {
            @Override
            public void onTemplateSelected(int position) {
                mViewPager.setCurrentItem(position);
                currentIndex = position;
            }
        });
        mRecyclerView.setAdapter(templateAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the strip in step with swipes and records the index that applyTemplate and
                // pausePlayer read.
                templateAdapter.selectItem(i);
                mRecyclerView.scrollToPosition(i);
                currentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        // The debounced listener is used on the finish button, which starts the permission check
        // and the template download.
        mTvfinish.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                checkAndSave();
            }
        });
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-network panel is hidden only when the network is up; loadTemplates still
                // requests only if no templates are held.
                if (NetWorkHelper.isNetworkAvailable(activity)) {
                    loadTemplates();
                    mLlNoNetwork.setVisibility(View.GONE);
                } else {
                    ToastUtil.getInstance().showToast5("请检查网络连接是否可用");
                }
            }
        });
    }

    /**
     * The overlay layout is inflated into mRlRoot on first use and reused after that; a null or
     * empty text keeps the previous tip text. During downloads this runs on every progress event
     * with the new percentage.
     */
    private void showLoading(String text) {
        if (null == dialogRoot) {
            View.inflate(getHostActivity(), R.layout.layout_sendcomment_dialog, mRlRoot);
            dialogRoot = mRlRoot.findViewById(R.id.ll_dialog_root);
            dialogRoot.setClickable(true); // 设置为拦截点击事件
            dialogRoot.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.transparent));

        }
        if (!TextUtils.isEmpty(text)) {
            TextView tvText = dialogRoot.findViewById(R.id.tv_dialog_tips);
            tvText.setText(text);
        }
        dialogRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the overlay has never been inflated.
     */
    private void hideLoading() {
        if (null != dialogRoot) {
            dialogRoot.setVisibility(View.GONE);
        }
    }

    private void checkAndSave() {
        // Without network, the permission check and download never start and only a toast is
        // shown.
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            // Runtime permission checks exist only from Android 6.0 (M) on; older versions go
            // straight to applyTemplate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0])
                        != PackageManager.PERMISSION_GRANTED) { // 权限检查
                    // The answer arrives in onRequestPermissionsResult, which does not check
                    // request code 1024.
                    requestPermissions(permissions, 1024);
                } else {
                    applyTemplate();
                }
            } else {
                applyTemplate();
            }
        } else {
            ToastUtil.getInstance().showToast5("当前网络不可用，请检查你的网络设置");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects each denied permission. Any denial shows the settings dialog, while all
        // granted, or an empty result array, goes on to applyTemplate.
        ArrayList<String> permissionList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            permissionDenied = true;

            showPermissionDialog(TextFormatUtils.permissionsToString(permissionList.toArray(new String[permissionList.size()])));
        } else {
            applyTemplate();
        }
    }

    public void showPermissionDialog(final String permissionName) {
        // The positive button opens the app's settings page and the negative button shows a toast
        // naming the permission. setCancelable(false) stops the back key and outside touches from
        // closing it.
        if (dialog == null) {
            dialog = DialogFactory.createGeneral2DialogFull(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils2.openAppSettings(getActivity());
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.getInstance().showLongToast("请开启" + permissionName + "权限");
                }
            }, "", "您尚未开启相关权限，请在设置-应用权限中允许使用" + permissionName + "的权限", "", "设置", "取消", false, true);
            dialog.setCancelable(false);
        }
        // Later calls only show the dialog again if it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * 加载资源
     */
    private void applyTemplate() {
        // Rejects a currentIndex at or past the end of the list, as before templates load, when
        // the size is 0 and the index is 0.
        if (templates == null || templates.size() <= currentIndex) {
            ToastUtil.getInstance().showToast5("请先选择模板");
            return;
        }
        showLoading("资源加载中...");
        String theme_url = templates.get(currentIndex).getTheme_url();
        // An empty theme_url hides the overlay and returns silently.
        if (TextUtils.isEmpty(theme_url)) {
            hideLoading();
            return;
        }
        // The local zip name is the template id, an underscore, and the URL's last path segment.
        // For example, id 12 and a URL ending in /abc.zip give the template dir plus 12_abc.zip,
        // unpacked into the template dir plus 12_abc.
        String[] split = theme_url.split("/");
        String zipPath = FileUtils2.getTinyVideoTemplateDir() + templates.get(currentIndex).getId() + "_" + split[split.length - 1];
        String unzipPath = zipPath.replace(".zip", "");
        // Three outcomes: zip and all four required files present opens the preview; zip present
        // but files missing unzips again; no zip, or a folder that cannot be created, downloads.
        // frame.json is set on the model but not required to exist.
        if (FileUtils2.isFileExistsSafely(zipPath)) { // 存在zip文件，解析文件
            if (FileUtils2.createDirSafely(unzipPath)) { // 解压文件夹存在
                String videoPath = unzipPath + File.separator + "video.mp4"; // 视频文件地址
                String maskPath = unzipPath + File.separator + "mask.mp4"; // 蒙版视频文件地址
                String jsonPath = unzipPath + File.separator + "data.json"; // 数据文件地址
                String audioPath = unzipPath + File.separator + "audio.aac"; // 音频文件地址
                String framePath = unzipPath + File.separator + "frame.json"; // 帧数据文件地址

                if (FileUtils2.isFileExistsSafely(videoPath) && FileUtils2.isFileExistsSafely(maskPath) && FileUtils2.isFileExistsSafely(jsonPath)
                        && FileUtils2.isFileExistsSafely(audioPath)) {
                    // 检测文件是否完整
                    PhotoTemplateModel model = templates.get(currentIndex);
                    // The model now points into the unpacked folder, and the preview page receives
                    // this model.
                    model.setVideo(videoPath);
                    model.setMask(maskPath);
                    model.setJson(jsonPath);
                    model.setAudio(audioPath);
                    model.setFrame(framePath);
                    // 去编辑页
                    IntentUtils.openPhotoVideoPreview(getActivity(), model, activeId, activeName, extras);
                    hideLoading();
                } else {
                    unzipTemplate(zipPath, unzipPath);

                }
            } else {
                // The download uses the addAltHost form of theme_url.
                downloadTemplate(TextFormatUtils.addAltHost(templates.get(currentIndex).getTheme_url()));
            }
        } else {
            downloadTemplate(TextFormatUtils.addAltHost(templates.get(currentIndex).getTheme_url()));
        }
    }

    /**
     * 解压模板文件
     *
     * @param zipPath   zip包路径
     * @param unzipPath 解压缩出来的路径
     */
    private void unzipTemplate(final String zipPath, final String unzipPath) {
        // 解压zip包文件
        TaskExecutor.executeTask(new UnzipTask(zipPath, unzipPath, new UnzipTask.UnzipCallback() {
            @Override
            public void onUnzipFinished(boolean result) {
                Log.i(TAG, "2  - - getCallback: 解压文件 成功？  " + result + "    in = " + zipPath + "  out = " + unzipPath);
                // The unzip callback may arrive off the UI thread, so model and view work is
                // posted with runOnUiThread. If unzipping fails, the zip is deleted and downloaded
                // again. If the activity is gone or finishing, nothing more is done.
                if (result && getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 解压成功 进入预览页
                            // 去编辑页
                            PhotoTemplateModel model = templates.get(currentIndex);
                            // The same five paths as in applyTemplate, joined with '/' instead of
                            // File.separator.
                            model.setVideo(unzipPath + "/video.mp4");
                            model.setMask(unzipPath + "/mask.mp4");
                            model.setJson(unzipPath + "/data.json");
                            model.setAudio(unzipPath + "/audio.aac");
                            model.setFrame(unzipPath + "/frame.json");
                            // The four required files are checked again after unzipping; if one is
                            // missing, both the zip and the folder are deleted so the next apply
                            // downloads afresh.
                            if (FileUtils2.isFileExistsSafely(model.getVideo()) && FileUtils2.isFileExistsSafely(model.getMask())
                                    && FileUtils2.isFileExistsSafely(model.getJson()) && FileUtils2.isFileExistsSafely(model.getAudio())
                            ) {
                                IntentUtils.openPhotoVideoPreview(getActivity(), model, activeId, activeName, extras);
                            } else {
                                ToastUtil.getInstance().showToast5("资源缺失，请重新下载或联系管理员 id:" + model.getId());
                                // 删除文件
                                FileUtils2.deleteFileByPath(zipPath);
                                FileUtils2.deleteDirectory(unzipPath);
                            }
                            // The overlay is hidden in both branches.
                            hideLoading();
                        }
                    });
                } else if (!result) {
                    FileUtils2.deleteFileByPath(zipPath);
                    // 解压失败 重新下载
                    downloadTemplate(TextFormatUtils.addAltHost(templates.get(currentIndex).getTheme_url()));

                }
            }
        }), new Void[]{});
    }

    /**
     * 下载模板文件
     *
     * @param url 模板地址
     */
    private void downloadTemplate(final String url) {
        // An empty URL hides the overlay and shows a toast instead of queueing a task.
        if (TextUtils.isEmpty(url)) {
            hideLoading();
            ToastUtil.getInstance().showToast5("资源url为空");
            return;
        }
        // Removes any queued task for this URL, and any task equal to the new one, so the manager
        // holds only the new task.
        DownloadTask lastTask = DownloadManager.getInstance().getTaskByUrl(url);
        if (lastTask != null) {
            DownloadManager.getInstance().removeTask(lastTask);
        }
        String[] split = url.split("/");
        // Uses the same id_lastsegment name that applyTemplate looks for, so the next apply can
        // find the cached zip.
        String zipName = templates.get(currentIndex).getId() + "_" + split[split.length - 1];
        DownloadTask task = new DownloadTask(url, FileUtils2.getTinyVideoTemplateDir(), zipName, zipName, "", "", "");
        if (DownloadManager.getInstance().containsTask(task)) {
            DownloadManager.getInstance().removeTask(task);
        }
        DownloadManager.getInstance().addTask(task, false);
        // The listener is attached after addTask, and the callback keeps its own reference to the
        // task for state updates.
        DownloadManager.getInstance().setDownloadListener(task, new DownloadCallback(task));
    }

    /**
     * Receives events for one download task, records its state on that task, and sends a finished
     * download through the MD5 check, then unzipping or a retry. It shares the fragment's
     * retryCount, handler, currentIndex and loading overlay.
     */
    class DownloadCallback implements DownloadListener2 {

        private DownloadTask downloadTask;

        public DownloadCallback(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public void onDownloadStart() {
            downloadTask.setState(DownloadState.INITIALIZE);
            Log.d(TAG, "onDownloadStart: --------");
        }

        @Override
        public void onDownloadFinish(String file) {
            // The task is marked complete and removed from the manager before the check, so a
            // retry adds a new task.
            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setDownloadedSize(downloadTask.getTotalSize());
            downloadTask.setProgress(100);
            //下载完成后，将该任务从管理队列中移除
            DownloadManager.getInstance().removeTask(downloadTask);
            Log.d(TAG, "onDownloadFinish:   task = ");
            String md5 = Md5Utils.getInstance().md5OfFile(file);
            // For example, a URL ending in /abc.zip expects the file's MD5 to equal abc; equals is
            // case-sensitive, so the hex case from md5OfFile must match the URL.
            String[] split = downloadTask.getUrl().split("/");
            // 文件名即为md5，校验失败则删除后重试
            if (!md5.equals(split[split.length - 1].replace(".zip", ""))) {
                FileUtils2.deleteFileByPath(file);
                // The retry runs 500 ms later through handler and calls downloadTemplate with the
                // same URL.
                handler.postDelayed(this::retryDownload, 500);
                return;
            }
            // 下载完成，解压文件
            if (file.endsWith(".zip")) {
                if (FileUtils2.createDirSafely(file.replace(".zip", ""))) {
                    unzipTemplate(file, file.replace(".zip", ""));
                }
            }
            // A verified download resets the retry count for the next apply.
            retryCount = 0;
            AppLogger.info(TAG, "onDownloadFinish: ----  filepath == " + file + "   task = " + downloadTask.toString());

        }

        @Override
        public void onDownloadProgress(long downloadedBytes, long totalBytes, long speed) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setDownloadedSize(downloadedBytes);
            downloadTask.setTotalSize(totalBytes);
            // Percentage by long integer division; for example, 512 of 2048 bytes gives 51200 /
            // 2048 = 25.
            downloadTask.setProgress((int) (downloadedBytes * 100 / totalBytes));
            downloadTask.setSpeed((int) speed);
            int percent = (int) (downloadedBytes * 100 / totalBytes);
            AppLogger.debug(TAG, "percent : " + percent);
            // Each progress event rewrites the overlay text on the overlay already inflated.
            showLoading("资源加载中..." + percent + "%");
        }

        @Override
        public void onDownloadStop() {
            // Stop and pause both record PAUSE and leave the overlay unchanged.
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadPause() {
            downloadTask.setState(DownloadState.PAUSE);
        }

        private void retryDownload() {
            // retryCount rises after the new download starts. Once it reaches maxRetryCount, a
            // failure toast is shown, the overlay is hidden, and the count goes back to 0.
            if (retryCount < maxRetryCount) {
                downloadTemplate(downloadTask.getUrl());
                retryCount++;
                ToastUtil.getInstance().showLongToast("正在重试..." + retryCount);
            } else {
                ToastUtil.getInstance().showLongToast("下载失败，请检查网络~");
                hideLoading();
                retryCount = 0;
            }
        }

        @Override
        public void onDownloadFail() {
            downloadTask.setState(DownloadState.FAILED);
            // Deletes the partial file built from the task's save path and file name, then drops
            // the task, so the next apply starts from a fresh download.
            FileUtils2.deleteFileByPath(downloadTask.getSavePath() + downloadTask.getFileName());
            DownloadManager.getInstance().removeTask(downloadTask);
            Log.e(TAG, "onDownloadFail: ----------");
            ToastUtil.getInstance().showToast5("资源下载失败");
            // The overlay is hidden on the UI thread through runOnUiThread, and this is skipped
            // when the activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }
    }

    private void exitPage() {
        // The host is cast to BaseActivity; when the app was opened by a scheme, the main page is
        // opened before the host finishes.
        if (((BaseActivity) getHostActivity()).isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(getHostActivity(), true);
        }
        getHostActivity().finish();
    }

    /**
     * Pauses only the cached fragment of the selected page, and does nothing before templates load
     * or when getCachedFragment returns null.
     */
    public void pausePlayer() {
        if (pagerAdapter != null) {
            if (pagerAdapter.getCachedFragment(currentIndex) != null) {
                pagerAdapter.getCachedFragment(currentIndex).onPause();
            }
        }
    }
}
