/*
 * Shows one same-frame video as a header (cover, author, work count, hot/new sort tabs) above a
 * two-column staggered list of related videos, and downloads that video before opening the
 * recorder. onCreateView binds views, builds the adapter and header, then starts two separate
 * requests: requestSameFrameInfo fills videoModel and the header, while refreshList and loadPage
 * fetch pages of the list. The loading flag, sortType and lastId are shared by the scroll
 * listener, the tab clicks and the page callbacks. The shoot button runs requestStoragePermission
 * and then downloadVideo, and DownloadCallback updates a progress dialog until the file is saved
 * and recording opens.
 */
package com.bokecc.sameframe.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.sameframe.adapter.SameFrameInfoAdapter;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class SameFrameInfoFragment extends BaseFragment {
    /**
     * Log tag used by the download callbacks.
     */
    String tag = SameFrameInfoFragment.class.getSimpleName();

    @BindView(R.id.ll_sameframe_guide)
    LinearLayout mLlSameframeGuide;
    @BindView(R.id.iv_sameframe_guide)
    ImageView mIvSameframeGuide;
    @BindView(R.id.bottom_line)
    View bottom_line;

    ImageView headerPic;
    RelativeLayout picLayout;
    TextView authorName;
    TextView videoCountView;

    TextView hotTab;
    TextView newTab;

    /**
     * Read from the "vid" argument in onCreate; used as the key for both requests and as the saved
     * file name in downloadVideo.
     */
    String videoId;
    /**
     * Null until requestSameFrameInfo succeeds; the click handlers and downloadVideo check for
     * null, but bindHeader expects it to be set.
     */
    TDVideoModel videoModel;

    /**
     * "1" is the value the hot tab sets and "2" the value the new tab sets; it is sent as the sort
     * for every page request and read by updateSortTabs.
     */
    private String sortType = "1";

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Set when a page request is sent and cleared in both callbacks, so the scroll listener starts
     * at most one page request at a time.
     */
    private boolean loading = false;
    SameFrameInfoAdapter adapter;
    /**
     * Holds every page loaded since the last refresh; the whole list is handed to adapter.setItems
     * after each page.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    /**
     * Paging cursor holding the id of the last item of the latest page; an empty value asks the
     * server for the first page.
     */
    private String lastId = "";

    @BindView(R.id.iv_paishe)
    ImageView mIvPaishe;
    /**
     * Stored in onAttach and cast to BaseActivity for requests and the progress dialog, so the
     * host must be a BaseActivity.
     */
    private Activity activity;

    public static SameFrameInfoFragment newInstance() {
        return new SameFrameInfoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments containing "vid"; a fragment created without arguments throws here.
        videoId = getArguments().getString("vid");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_same_frame, container, false);
        ButterKnife.bind(this, view);
        // setupViews must run first, because it creates the adapter that both request callbacks
        // write into.
        setupViews(view);
        requestSameFrameInfo();
        refreshList(false);
        return view;
    }

    private void setupViews(View view) {
        bottom_line.setVisibility(View.GONE);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new SameFrameInfoAdapter(activity);
        mRecyclerView.setAdapter(adapter);
        // With no item animator, inserted pages appear at once.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(){

            @Override
            public void onBottom() {
                super.onBottom();
                // Skips bottom events while a page is still in flight; a page that fails can be
                // retried by scrolling to the bottom again.
                if (!loading)
                    loadPage(false, sortType);
            }
        });
        addHeader(mRecyclerView);

        // The "guide" flag defaults to false when absent, leaving the guide hidden.
        if (getArguments().getBoolean("guide")) {
            mLlSameframeGuide.setVisibility(View.VISIBLE);
            // Moves the guide image 5 pixels up over 250 ms, then back, forever, giving a bobbing
            // hint.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -5);
            translateAnimation.setInterpolator(new OvershootInterpolator());
            translateAnimation.setDuration(250);
            translateAnimation.setRepeatCount(Animation.INFINITE);//循环动画
            translateAnimation.setRepeatMode(Animation.REVERSE);//回到开始的状态
            mIvSameframeGuide.startAnimation(translateAnimation);
        }
    }

    /**
     * 请求合屏视频信息
     */
    private void requestSameFrameInfo() {
        // A null body or a failure shows a toast and finishes the host activity, so the screen
        // never stays open without header data.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().getSameFrameById(videoId), new SimpleResponseCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (result != null) {
                    videoModel = TDVideoModel.convertFromNet(result);
                    bindHeader();
                } else {
                    ToastUtil.getInstance().showToastSafe(activity, "加载失败,无请求数据!");
                    activity.finish();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtil.getInstance().showToastSafe(activity, "加载失败,请重试");
                activity.finish();
            }
        });
    }

    private void refreshList(final boolean refresh) {
        // The cursor is reset before the check below, so even an offline refresh forgets the old
        // position.
        lastId = "";

        if (refresh && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        // When offline no request is sent, the loading flag is left untouched and the current list
        // stays on screen.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("请检查网络是否连接");
            return;
        }
        loadPage(true, sortType);
    }

    private void loadPage(final boolean refresh, String sort) {
        loading = true;
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().getSameFrameList(videoId, sort, lastId), new SimpleResponseCallback<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                loading = false;
                // On refresh both the local list and the adapter are emptied before the new page
                // is appended, so results of the previous sort disappear.
                if (refresh) {
                    if (mRecyclerView != null) mRecyclerView.scrollToPosition(0);
                    videoList.clear();
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }

                if (result != null && result.size() > 0) {
                    // Captured before setItems so a loaded-more page is inserted where the old
                    // items ended.
                    int itemCount = adapter.getItemCount();
                    for (int i = 0; i < result.size(); i++) {
                        VideoModel model = result.get(i);
                        videoList.add(TDVideoModel.convertFromNet(model));
                        // Only the final element's id becomes the cursor for the next page.
                        if (i == result.size() -1)
                            lastId = model.getId();
                    }

                    if (adapter != null) {
                        adapter.setItems(videoList);
                        // A refresh inserts from position 1, after the header row; for load more,
                        // e.g. 11 items before and 10 new, the range 11 to 20 is announced.
                        int pos = 1;
                        if(!refresh) {
                            pos = itemCount;
                        }
                        adapter.notifyItemRangeInserted(pos, result.size());
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                loading = false;
            }
        });
    }

    private void addHeader(RecyclerView rv) {
        // Inflated with the RecyclerView as parent only for layout params, then wrapped in a
        // FrameLayout that becomes the header holder's item view.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_same_frame_header, rv, false);
        headerPic = headerView.findViewById(R.id.iv_pic);
        picLayout = headerView.findViewById(R.id.rl_pic);
        authorName = headerView.findViewById(R.id.tv_name);
        videoCountView = headerView.findViewById(R.id.tv_num);

        hotTab = headerView.findViewById(R.id.tv_hot);
        newTab = headerView.findViewById(R.id.tv_new);

        FrameLayout fl = new FrameLayout(getContext());
        fl.addView(headerView);
        // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed to wrap the
        // frame.
        RecyclerViewHeaderAdapter.HeaderHolder headerHolder = new RecyclerViewHeaderAdapter.HeaderHolder(0, new RecyclerView.ViewHolder(fl) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        adapter.addHeader(headerHolder);

        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoModel!=null) {
                    // Missing dimensions fall back to 720 by 960 so the ratio below stays finite.
                    if( videoModel.getWidth() == 0 || videoModel.getHeight() == 0){
                        videoModel.setWidth(720);
                        videoModel.setHeight(960);
                    }
                    // Screen width scaled by the video's aspect: a 1080-pixel screen with a 720 by
                    // 960 video gives 1080 / 720 * 960 = 1440.
                    float ratio = CommonUtils.getScreenWidth((Context) activity) * 1.0f / videoModel.getWidth() * videoModel.getHeight();
                    IntentUtils.openTinyVideo(activity, videoModel, "source", "client_moudle", videoModel.page, videoModel.position,ratio);
                }
            }
        });

        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoModel != null && !TextUtils.isEmpty(videoModel.getUid())) {
                    IntentUtils.openUserProfileFrom(activity, videoModel.getUid(), 0);
                }
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tab, even the active one, resets the cursor and reloads from the first
                // page with the new sort.
                sortType = "2";
                refreshList(true);
                updateSortTabs();
            }
        });

        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = "1";
                refreshList(true);
                updateSortTabs();
            }
        });
    }

    private void bindHeader() {
        // Called only from the info success callback, after videoModel has been set.
        videoCountView.setText(videoModel.getVideo_num() + " 个作品");
        authorName.setText("@" + videoModel.getName());
        GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(videoModel.getPic()), headerPic, R.drawable.defaut_pic, R.drawable.defaut_pic);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.tv_back, R.id.iv_paishe})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.iv_paishe:
                requestStoragePermission();
                break;
        }
    }

    private void updateSortTabs() {
        if ("1".equals(sortType)) {
            // The active tab is drawn in the highlight color and the other in the dimmed one.
            hotTab.setTextColor(getContext().getResources().getColor(R.color.c_ff9800));
            newTab.setTextColor(getContext().getResources().getColor(R.color.c_000000_80));
        } else {
            newTab.setTextColor(getContext().getResources().getColor(R.color.c_ff9800));
            hotTab.setTextColor(getContext().getResources().getColor(R.color.c_000000_80));
        }
    }


    private void requestStoragePermission() {
        List<String> permissions = new ArrayList<>();
        // Only permissions not yet granted are collected, so an empty list means storage access is
        // already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        String[] per = new String[permissions.size()];
        permissions.toArray(per);
        // Below Android M, or when nothing is missing, the download starts at once without a
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.size() != 0) {
            requestPermissions(per, 1024);
        } else {
            downloadVideo(videoModel);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry stops with a toast; only when none is denied does the download go
        // ahead.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.getInstance().showLongToast("请允许存储相关权限！");
                return;
            }
        }

        downloadVideo(videoModel);
    }

    private void downloadVideo(TDVideoModel model) {
        if (model == null) {
            ToastUtil.getInstance().showToast5("合屏视频源文件丢失");
            return;
        }

        // Both the URL and the vid are needed, one to download and one to name the stale copy.
        if (TextUtils.isEmpty(model.getVideourl()) || TextUtils.isEmpty(model.getVid())) {
            ToastUtil.getInstance().showToast5("合屏视频源文件丢失");
            return;
        }


        EventLog.reportEvent2("e_same_frame_button");

        // Any earlier copy is deleted so the recorder only ever gets a freshly downloaded file.
        String path = FileUtils2.getSameFrameDir() + model.getVid() + ".mp4";

        if (FileUtils2.isFileExistsSafely(path)) {
            FileUtils2.deleteFileByPath(path);
        }
        ((BaseActivity) activity).progressDialogShow("视频加载中 ");
        // A task already registered for the same URL is removed before a new one is added.
        DownloadTask task = DownloadManager.getInstance(activity).findTaskByUrl(model.getVideourl());
        if (task != null) {
            Log.d(tag, "downloadVideoTemplate: ---  下载任务已存在 ！！！");
            DownloadManager.getInstance(activity).removeTask(task);
        }

        String playUrl = model.getVideourl();
        // A URL that is not plain http is treated as encrypted and decrypted before use.
        if (!TextFormatUtils.isHttpUrl(playUrl)) {
            playUrl = AesCrypto.decryptDefault(playUrl);
        }
        task = new DownloadTask(playUrl, FileUtils2.getSameFrameDir(), videoId + ".mp4",
                "", "", "", "");
        if (DownloadManager.getInstance(activity).containsTask(task)) {
            DownloadManager.getInstance(activity).removeTask(task);
        }
        // The listener is attached right after the task is added; DownloadCallback reports
        // progress, success and failure.
        DownloadManager.getInstance(activity).addTask(task, false);
        DownloadManager.getInstance(activity).setDownloadListener(task, new DownloadCallback(task));
    }

    /**
     * Copies download events into the task's state and progress and drives the host's progress
     * dialog. UI work is posted with runOnUiThread.
     */
    class DownloadCallback implements DownloadListener2 {
        private DownloadTask task;

        public DownloadCallback(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onDownloadFinish(final String filepath) {
            task.setState(DownloadState.FINISHED);
            task.setProgress(task.getMaxProgress());
            task.setPercent(100);
            // Finished tasks are removed so the next tap on shoot builds a new one.
            DownloadManager.getInstance(activity).removeTask(task);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).progressDialogHide();
                    // Opens recording with the downloaded path and the video's id, after hiding
                    // the dialog.
                    IntentUtils.openSameFrameRecord(activity, filepath, videoModel.getId());
                }
            });
            Log.d(tag, "onDownloadFinish:   task = " + task.toString() + "   filepath = " + filepath + "  isExist: " + FileUtils2.isFileExistsSafely(filepath));
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            Log.d(tag, "onDownloadStart: --------");
        }

        @Override
        public void onDownloadPause() {
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).progressDialogHide();
                    ToastUtil.getInstance().showToast5("文件加载失败");
                }
            });
            task.setState(DownloadState.FAILED);
            // The partial file is deleted, using the task's save path joined with its file name.
            FileUtils2.deleteFileByPath(task.getSavePath() + task.getFileName());
            DownloadManager.getInstance(activity).removeTask(task);
            Log.e(tag, "onDownloadFail: ----------");
        }

        @Override
        public void onDownloadProgress(final long progress, final long maxProgress, long speed) {

            task.setState(DownloadState.DOWNLOADING);
            task.setProgress((int) progress);
            task.setMaxProgress((int) maxProgress);

            // Percent from byte counts: 512 of 2048 gives 512 * 100 / 2048 = 25.
            long per = progress * 100 / maxProgress;
            task.setPercent((int) per);
            task.setSpeed((int)speed);

            Log.e(tag,"percent : " + per );
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).progressDialogShow("视频加载中 " + progress * 100 / maxProgress + "%");
                }
            });
        }
    }
}
