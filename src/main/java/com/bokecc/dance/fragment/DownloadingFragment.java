/*
 * Shows the user's downloads: video downloads recorded in TransferInfoStore and run by a bound
 * DownloadService, plus mp3 DownloadTasks from DownloadManager, merged into one list shown by
 * DownloadAdapter. reloadDownloadList rebuilds that shared list whenever a service broadcast, task
 * callback, deletion or permission grant arrives, always putting rows still in progress before
 * finished ones. A one-second timer feeds service progress into the in-progress rows, and a Wi-Fi
 * receiver restarts the head row when the network returns. Failed video downloads are retried up
 * to a fixed count. The list also supports a select mode for batch deletion and can play
 * downloaded mp3 files, pausing them while the phone rings.
 */
package com.bokecc.dance.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DownloadAdapter;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventDancePlayFinish;
import com.bokecc.dance.models.rxbusevent.StopMusicEvent;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.MediaUtil;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.record.widget.SurveyView;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.log.ActionLogger.LogSender;
import com.bokecc.log.ActionLogger.TrackEventBuilder;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.MP3Tip;
import com.ixdatia.datasdk.model.MyDownloadUserBean;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.SurveyModel;
import com.ixdatia.datasdk.model.VideoRankModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DownloadAdapter.SelectListener so the adapter can report taps on a row's video
 * checkbox (onVideoSelect) or mp3 checkbox (onMp3Select); the fragment keeps the selection counts
 * and checked lists itself.
 */
public class DownloadingFragment extends BaseFragment implements DownloadAdapter.SelectListener {
    private ListView listView;
    private DownloadAdapter adapter;
    /**
     * The single list instance handed to DownloadAdapter in buildListView; reloadDownloadList
     * clears and refills this same object rather than replacing it, so the adapter keeps seeing
     * current data. Rows still in progress come first, then finished rows.
     */
    private List<com.bokecc.dance.sdk.DownloadItem> videoList;
    /**
     * Rebuilt on every reload from the non-finished store records; index 0 is the head that
     * automatic restarts, retries and the finish handler all start next, and
     * ProgressMessageHandler writes progress into these entries.
     */
    private List<com.bokecc.dance.sdk.DownloadItem> downloadingVideos = new ArrayList();
    private List<com.bokecc.dance.sdk.DownloadItem> finishedVideos = new ArrayList();
    /**
     * Rows whose video part is ticked; a row with both a title and a task can sit in this list and
     * in checkedMp3Videos at once.
     */
    private List<com.bokecc.dance.sdk.DownloadItem> checkedVideos = new ArrayList();
    /**
     * Rows whose mp3 task is ticked (selectState 1); deleteSelected deletes each listed row's
     * task.
     */
    private List<com.bokecc.dance.sdk.DownloadItem> checkedMp3Videos = new ArrayList();
    private List<DownloadTask> taskItems;
    private List<DownloadTask> mp3Items;
    /**
     * Maps task name to server mp3 id for the tip request; cacheMp3Id caps it at 10 entries and
     * reloadDownloadList empties it first.
     */
    private HashMap<String, String> mp3Ids = new HashMap();
    /**
     * Name to not-yet-finished task; buildDownloadingList removes each entry it attaches to a
     * video row, and the leftovers become rows of their own.
     */
    private HashMap<String, DownloadTask> unfinishedItems;
    /**
     * Name to finished mp3 task, consumed the same way by buildDownloadingList and then
     * buildFinishedList; whatever remains becomes standalone finished rows.
     */
    private HashMap<String, DownloadTask> mp3ItemsMap;

    private TextView tvRom;
    private TextView tvEmptyRom;
    private View emptyView;

    private Context context;
    private FragmentActivity activity;

    /**
     * Megabytes of finished downloads as reported by the records or measured from files; filled by
     * computeDownloadSize and shown as the used-space text.
     */
    private double totalSizeMb;
    /**
     * Bytes of finished downloads read from the files themselves; used for the storage bar ratio.
     */
    private long totalSizeBytes;

    private RelativeLayout bottomBar;
    private LinearLayout deleteLayout;
    private TextView tvAllSelect;
    private TextView tvDelete;
    private TextView tvDownLook;
    private TextView tvRankCity;
    private TextView tvRankNum;
    /**
     * Ticked video parts; together with selectedMp3Count it must match the checked lists, and the
     * sum drives the delete button label and the all-selected test.
     */
    private int selectedVideoCount;
    private int selectedMp3Count;
    private boolean allSelected = false;
    /**
     * Page and module codes plus the caller's module, sent with every exposure event.
     */
    private String pageCode = "P015";
    private String moduleCode = "M022";
    private String fromModule = "";

    private ProgressBar skbarSDCard;
    private TextView tvPath;
    private LinearLayout pathContainer;
    public TextView cancelButton;
    private ProgressBar bufferProgressBar;
    private HashMap<String, DownloadTask> selectedItems;
    private HashMap<String, com.bokecc.dance.sdk.DownloadItem> selectedVideos;

    private NetworkConnectChangedReceiver mNetWorkReceiver;
    private DownloadingReceiver downloadingReceiver;
    private boolean needRebind;
    /**
     * Title the service is believed to be downloading; seeded from the host intent, the binder, or
     * broadcasts, and compared against row titles to decide whether a tap pauses or restarts the
     * running download.
     */
    private String currentDownloadTitle;
    private TextView tvBack;
    private ImageView ivDeleteAll;
    private ImageView ivBack;
    private TextView titleView;
    private DownloadedReceiver downloadedReceiver;
    /**
     * Non-null while an mp3 player exists; always paired with mp3title and mp3Dir, which
     * controlMp3Playback sets and clears together.
     */
    private android.media.MediaPlayer MediaPlayer;
    private String mp3title;
    private String mp3Dir;
    /**
     * Null until onServiceConnected runs; callers invoke it inside try blocks, so a call made
     * before the service connects fails quietly.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection;
    /**
     * Drives refreshTask once per second from creation until onDestroy cancels it.
     */
    private Timer refreshTimer = new Timer();
    /**
     * Sent as refreshno with the exposure parameters and each tracked exposure event.
     */
    private int refreshNo = 1;

    private boolean paused = false;
    /**
     * Video ids for which retryVideoDownload has already run, so each id goes through the URL
     * refresh path at most once during this fragment's life.
     */
    private HashSet<String> requestedVids = new HashSet<String>();

    /**
     * The module string is stored under "f_module" only when non-empty; onCreate reads it back, so
     * without it fromModule keeps its empty default.
     */
    public static DownloadingFragment newInstance(String module) {
        DownloadingFragment fragment = new DownloadingFragment();
        if (!TextUtils.isEmpty(module)) {
            Bundle args = new Bundle();
            args.putString("f_module", module);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromModule = getArguments().getString("f_module");
        }
    }

    /**
     * Called from the RxBus subscription in onCreateView; stops any playing mp3 one second later.
     */
    private void onStopMusicEvent(StopMusicEvent event) throws Exception{
        this.stopMusicDelayed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields hold the host activity; the title extra from the host intent seeds
        // currentDownloadTitle before the service reports its own.
        this.activity = getActivity();
        this.context = getHostActivity();
        currentDownloadTitle = activity.getIntent().getStringExtra("title");
        try{
            // Fires refreshTask immediately and then every 1000 ms; Timer.schedule throws
            // IllegalStateException if the task was already scheduled or the timer cancelled,
            // which this catch absorbs.
            refreshTimer.schedule(refreshTask,0,1000);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both receivers listen for the download service's own broadcasts and stay registered
        // until onDestroy.
        downloadingReceiver = new DownloadingReceiver();
        activity.registerReceiver(downloadingReceiver,new IntentFilter("com.bokecc.basic.download.service.downloading"));
        downloadedReceiver = new DownloadedReceiver();
        getActivity().registerReceiver(downloadedReceiver,new IntentFilter("com.bokecc.basic.download.service.downloaded"));
        // AutoDispose ties the subscription to this fragment's lifecycle, so it needs no manual
        // disposal.
        RxBus.getDefault().toObservable(StopMusicEvent.class).as(AutoDisposeUtils.bindLifecycle(this)).subscribe(event -> onStopMusicEvent(event));

        registerNetworkReceiver();
        // The bind starts the service if needed; downloadBinder arrives asynchronously, so code
        // below must not rely on it yet.
        bindDownloadService();
        // The bottom bar views are looked up in the host activity's layout, so that layout must
        // contain them before this runs.
        bindBottomBar();

        // Order matters: the header gets header_view_id first because the list and empty view are
        // placed below it, and loadSurvey must follow buildListView since it re-anchors the list's
        // layout params under the survey.
        RelativeLayout v = new RelativeLayout(context);
        addHeaderView(v,inflater);
        buildListView(v,inflater);
        loadSurvey(v);
        initExposure();
        loadVideoRank();

        // From API 23 the storage permission is asked at runtime; the list is loaded only after a
        // grant, and on denial a toast is shown and the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(getActivity().getApplicationContext())) {
            PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                @Override
                public void onClick(boolean isSuccess) {
                    if (isSuccess) {
                        reloadDownloadList();
                        markQueueItems();
                    } else {
                        ToastUtil.getInstance().showToast4("请在手机设置中，允许糖豆访问您的存储权限。", Toast.LENGTH_SHORT);
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            reloadDownloadList();
            markQueueItems();
        }
        // Lets an incoming call pause the mp3 being played and resume it when the call ends.
        registerPhoneListener();

        return v;
    }

    /**
     * Reloads the list when the fragment becomes visible; it returns early when onCreateView has
     * not yet set context. Without storage permission it asks for it, and the answer arrives in
     * onRequestPermissionsResult. The download directory is prepared in every other case.
     */
    @Override
    protected void lazyLoad() {
        if(context == null){
            return;
        }
        if (getActivity() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionHelper.hasStoragePermission(getActivity().getApplicationContext()))) {
            reloadDownloadList();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            PermissionHelper.requestStoragePermission(DownloadingFragment.this);
        }
        FileUtils2.initDownloadDir();
    }

    /**
     * Runs on the Timer's background thread, so it only posts the current title to messageHandler,
     * which updates the rows on the main thread. It sends nothing while the service is unbound or
     * stopped, no title is known, or the list is empty; the title is taken from the binder only
     * the first time it is missing.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            if(downloadBinder != null && !downloadBinder.isStop()){
                if(currentDownloadTitle == null){
                    currentDownloadTitle = downloadBinder.getTitle();
                }
                if(currentDownloadTitle != null && !videoList.isEmpty()){
                    Message msg = new Message();
                    msg.obj = currentDownloadTitle;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Inflates the title bar and gives it header_view_id so the list, empty view and survey can be
     * laid out below it; inflation errors are only logged.
     */
    private void addHeaderView(RelativeLayout rootLayout, LayoutInflater inflater) {
        try {
            View header = inflater.inflate(R.layout.com_header_sq, null, false);
            header.setId(R.id.header_view_id);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bindHeaderViews(header);
            rootLayout.addView(header, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the bottom bar: select-all toggles between selectAll and deselectAll before refreshing
     * the count, delete runs deleteSelected, and the watch button closes this screen, posts
     * EventDancePlayFinish and opens main tab 2. The bar starts hidden until select mode.
     */
    private void bindBottomBar() {
        bufferProgressBar = (ProgressBar) activity.findViewById(com.ixdatia.fitness.R.id.bufferProgressBar);
        bufferProgressBar.setVisibility(View.GONE);
        bottomBar = (RelativeLayout) activity.findViewById(com.ixdatia.fitness.R.id.rl_bottom);
        deleteLayout = (LinearLayout)activity.findViewById(com.ixdatia.fitness.R.id.ll_delete);
        tvAllSelect = (TextView) activity.findViewById(com.ixdatia.fitness.R.id.tv_all_select);
        tvDelete = (TextView) activity.findViewById(com.ixdatia.fitness.R.id.tv_delete);
        tvDownLook = (TextView)activity.findViewById(com.ixdatia.fitness.R.id.tv_down_look);
        tvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        tvDownLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                EventBus.getDefault().post(new EventDancePlayFinish());
                IntentUtils.openMainTab(activity, 2);
                StatUtils.onEvent(activity, "EVENT_A_DOWNLOAD_LOOK");
            }
        });
        bottomBar.setVisibility(View.GONE);
    }
    /**
     * Reports e_show_down once if any row carries a task, then numbers titled rows page "1",
     * positions from 1 so exposure events know where each row sat. The 500 ms delay lets the
     * ListView lay out its children before exposure is measured. resumeFirstDownload runs even
     * when the list is empty.
     */
    private void markQueueItems(){
        if(videoList.size()>0) {
            for(int num=0;num<videoList.size();num++){
                if(videoList.get(num).getDownloadTask() != null){
                    EventLog.reportEvent2("e_show_down");
                    break;
                }
            }
            for(int i=0;i<videoList.size();i++){
                com.bokecc.dance.sdk.DownloadItem item = videoList.get(i);
                if(item != null && !TextUtils.isEmpty(item.getTitle())) {
                    item.setPage("1");
                    item.setPosition(Integer.toString(i + 1));
                }
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerExposure(videoList, true);
                }
            },500);
        }
        resumeFirstDownload();
    }

    /**
     * With nothing ticked this just leaves select mode. Otherwise deletions run on a worker thread
     * behind a progress dialog, because deleteVideo and deleteMp3 touch files and the service;
     * they post their own list reloads to the main thread.
     */
    private void deleteSelected(){
        if(selectedVideoCount+selectedMp3Count == 0){
            exitSelectMode();
            showNormalBar();
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在删除请稍候…");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (checkedVideos != null) {
                    for (int i = 0; i < checkedVideos.size(); i++) {
                        com.bokecc.dance.sdk.DownloadItem item = checkedVideos.get(i);
                        // Rows with an empty title are mp3-only placeholders and have no video to
                        // delete.
                        if (!TextUtils.isEmpty(item.getTitle())) {
                            deleteVideo(item);
                        }
                    }
                }
                if (checkedMp3Videos != null) {
                    for (int i = 0; i < checkedMp3Videos.size(); i++) {
                        com.bokecc.dance.sdk.DownloadItem item = checkedMp3Videos.get(i);
                        if (item.getDownloadTask() != null) {
                            deleteMp3(item.getDownloadTask());
                        }
                    }
                }
                if (getActivity() != null) {
                    // Dialog, bars and adapter may only be touched on the main thread; if the
                    // fragment has already lost its activity this whole UI step is skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            exitSelectMode();
                            showNormalBar();
                            // The checked lists are still filled here because exitSelectMode
                            // resets only the counters, so this test still sees what was deleted
                            // and refetches mp3 titles.
                            if (checkedMp3Videos.size() > 0 || checkedVideos.size() > 0) {
                                loadMp3Tips();
                            }
                            ToastUtil.getInstance().showToast4("删除成功", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Swaps the header's trash icon for the cancel button, shows the bottom bar with its delete
     * row and makes the adapter draw checkboxes.
     */
    private void enterSelectMode(){
        cancelButton.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.GONE);
        tvDownLook.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the counters, label and bars and leaves the adapter's select mode, but does not clear
     * per-row flags or the checked lists; cancelSelectMode calls deselectAll first for that.
     */
    private void exitSelectMode(){
        selectedVideoCount = 0;
        selectedMp3Count = 0;
        updateDeleteCount();
        bottomBar.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        tvDownLook.setVisibility(View.GONE);
        allSelected = false;
        tvAllSelect.setText("全选");
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * The label shows videos and mp3s together, e.g. 2 ticked videos and 1 ticked mp3 give 3.
     */
    private void updateDeleteCount(){
        tvDelete.setText("删除（"+(selectedVideoCount+selectedMp3Count)+"）");
    }

    /**
     * Counts restart from zero and every titled row and every row with a task is counted
     * separately; for 3 rows where 2 have titles and 2 have tasks the delete label reads 4.
     * sortOrder 1 is the adapter's ticked flag for the video part, selectState 1 for the mp3 part.
     */
    private void selectAll(){
        selectedVideoCount = 0;
        selectedMp3Count = 0;
        for(int i=0;i<videoList.size();i++) {
            if (videoList.get(i) != null) {
                if(!TextUtils.isEmpty(videoList.get(i).getTitle())){
                    videoList.get(i).sortOrder = 1;
                    checkedVideos.add(videoList.get(i));
                    selectedVideoCount++;
                }
                if (videoList.get(i).getDownloadTask() != null) {
                    videoList.get(i).getDownloadTask().selectState = 1;
                    checkedMp3Videos.add(videoList.get(i));
                    selectedMp3Count++;
                }
            }
        }
        tvAllSelect.setText("取消全选");
        allSelected = true;
    }

    /**
     * Clears both ticked flags on every row and empties both checked lists; on an empty or missing
     * list it returns after zeroing the counters, leaving the label and lists untouched.
     */
    private void deselectAll(){
        selectedVideoCount = 0;
        selectedMp3Count = 0;
        if(videoList == null || videoList.size() == 0){
            return;
        }
        for(int i=0;i<videoList.size();i++){
            if(videoList.get(i)!=null) {
                if(!TextUtils.isEmpty(videoList.get(i).getTitle())){
                    videoList.get(i).sortOrder = 0;
                }
                if (videoList.get(i).getDownloadTask() != null) {
                    videoList.get(i).getDownloadTask().selectState = 0;
                }
            }
        }
        tvAllSelect.setText("全选");
        allSelected = false;
        checkedVideos.clear();
        checkedMp3Videos.clear();
    }

    //恢复未完成的下载任务
    private void resumeFirstDownload(){
        // Waits 2000 ms and acts only on a connected Wi-Fi network, and only for the head row. A
        // video in status 100 or 300 goes through startDownloadService; status 200 restarts the
        // service only when it is stopped. An attached mp3 task that is initialized, failed,
        // paused, or marked downloading without a running AsyncTask is started through
        // toggleMp3Download. Any exception, including a binder that is not yet bound, is only
        // logged.
        try {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videoList.size() > 0 &&  NetWorkHelper.isNetworkAvailable(context) && NetWorkHelper.isWifi(context)) {
                            com.bokecc.dance.sdk.DownloadItem item = videoList.get(0);
                            if (item.getStatus() == 300 || item.getStatus() == 100) {
                                startDownloadService(item);
                            } else if (item.getStatus() == 200) {
                                if (downloadBinder.isStop()) {
                                    Intent intent = new Intent(context, DownloadService.class);
                                    intent.putExtra("title", item.getTitle());
                                    intent.putExtra("videourl", item.getVideoUrl());
                                    intent.putExtra("userid", item.getUserId());
                                    intent.putExtra("userkey", item.getUserKey());
                                    intent.putExtra("iscc", false);
                                    intent.putExtra("downloadurl", item.getVideoUrl());
                                    activity.startService(intent);
                                    currentDownloadTitle = item.getTitle();
                                }
                            }
                            DownloadTask task = item.getDownloadTask();
                            if (task != null) {
                                if (task.getState() != null) {
                                    // Passing these states to toggleMp3Download starts the task,
                                    // since none of them reaches its pause branch.
                                    if (task.getState() == DownloadState.INITIALIZE || task.getState() == DownloadState.FAILED || task.getState() == DownloadState.PAUSE) {
                                        toggleMp3Download(task);
                                    } else if (task.getState() == DownloadState.DOWNLOADING) {
                                        AsyncTask downloadAsyncTask = DownloadManager.getInstance(context).getAsyncTask(task);
                                        // A task recorded as DOWNLOADING but without a running
                                        // worker would never progress, so it is restarted; one
                                        // with a running worker is left alone so it is not paused
                                        // by the toggle.
                                        if (downloadAsyncTask == null || downloadAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                            toggleMp3Download(task);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //绑定后台服务
    private void bindDownloadService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder is stored once
        // connected and onDestroy unbinds with this same connection object.
        Intent intent = new Intent(context, DownloadService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("service disconnected",""+name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadService.DownloadBinder) service;
            }
        };
        if(activity != null) {
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Holds the fragment weakly so the registered listener does not keep it alive. Ringing pauses
     * the current mp3 (type 0) and the idle state plays it again (type 1); both act only when a
     * player exists and a title is set.
     */
    private static class PhoneStateHandler extends WeakPhoneStateListener<DownloadingFragment>{

        public PhoneStateHandler(DownloadingFragment reference) {
            super(reference);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i("DownloadingFragment", "[Listener]电话号码:" + incomingNumber);
            DownloadingFragment fragment = getReference();
            if (fragment == null) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("DownloadingFragment", "[Listener]等待接电话:" + incomingNumber);
                    if (fragment.MediaPlayer != null && !TextUtils.isEmpty(fragment.mp3title)) {
                        fragment.controlMp3Playback(fragment.mp3title, 0,fragment.mp3Dir);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("DownloadingFragment", "[Listener]电话挂断:" + incomingNumber);
                    if (fragment.MediaPlayer != null && !TextUtils.isEmpty(fragment.mp3title)) {
                        fragment.controlMp3Playback(fragment.mp3title, 1,fragment.mp3Dir);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("DownloadingFragment", "[Listener]通话中:" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Only the first grant result is checked; on success the list is rebuilt and the head row
     * resumed, without the numbering and exposure done by markQueueItems.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("DownloadingFragment", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            reloadDownloadList();
            resumeFirstDownload();
        }
    }

    private PhoneStateHandler phoneStateListener;

    public void registerPhoneListener(){
        try{
            phoneStateListener = new PhoneStateHandler(this);
            TelephonyManager tm = (TelephonyManager)GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Registered through the application context for call state only;
            // unregisterPhoneListener removes it with LISTEN_NONE from onDestroy, and any failure
            // here is just logged.
            tm.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void unregisterPhoneListener(){
        try{
            if(phoneStateListener != null) {
                TelephonyManager tm = (TelephonyManager)GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets up the header for this screen: back arrow hidden, title set, trash icon shown, and the
     * cancel button given a left arrow drawable and wired to cancelSelectMode.
     */
    private void bindHeaderViews(View header) {
        tvBack = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) header.findViewById(com.ixdatia.fitness.R.id.ivback);
        titleView = (TextView) header.findViewById(butterknife.R.id.title);
        cancelButton = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tvfinish);

        ivBack.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("我的下载");
        ivDeleteAll = (ImageView) header.findViewById(com.ixdatia.fitness.R.id.ivfinish);
        ivDeleteAll.setImageResource(R.drawable.icon_dustbin);
        ivDeleteAll.setVisibility(View.VISIBLE);
        cancelButton.setText("取消");
        Drawable nav_Right = getResources().getDrawable(R.drawable.ic_space_back_b);
        nav_Right.setBounds(0, 0, nav_Right.getMinimumWidth(), nav_Right.getMinimumHeight());
        cancelButton.setCompoundDrawables(nav_Right, null, null, null);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelectMode();
            }
        });
        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows there is nothing to select, so select mode is not entered;
                // otherwise any playing mp3 is stopped and the adapter's playing marker reset
                // first.
                if(videoList.size() == 0){
                    return;
                }
                controlMp3Playback(mp3title,-1, null);
                if (adapter != null) {
                    adapter.resetPlayingPosition();
                }
                enterSelectMode();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    /**
     * Order: restore the normal bar, clear per-row flags and checked lists, then reset counters
     * and labels.
     */
    public void cancelSelectMode(){
        showNormalBar();
        deselectAll();
        exitSelectMode();
    }

    /**
     * Although registered for three actions, only the Wi-Fi network state change with a CONNECTED
     * state acts; resumeFirstDownload then applies its own delay and Wi-Fi check.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if("android.net.wifi.STATE_CHANGE".equals(intent.getAction())){
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(parcelableExtra !=null){
                    //获取联网状态的NetWorkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    //获取的State对象则代表着连接成功与否等状态
                    NetworkInfo.State state = networkInfo.getState();
                    //判断网络是否已经连接
                    if(state == NetworkInfo.State.CONNECTED){
                        resumeFirstDownload();
                    }
                }
            }
        }
    }

    /**
     * Must pair with registerNetworkReceiver on the same activity; called from onDestroy.
     */
    private void unregisterNetworkReceiver() {
        getActivity().unregisterReceiver(mNetWorkReceiver);
    }

    private void registerNetworkReceiver() {
        mNetWorkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(mNetWorkReceiver, filter);
    }

    /**
     * Returns header and bottom bar to their non-selecting state; unlike exitSelectMode it leaves
     * counters and labels alone.
     */
    private void showNormalBar(){
        ivDeleteAll.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        tvDownLook.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    //加载运动调查
    private void loadSurvey(final RelativeLayout rootLayout){
        // On a non-null survey, a SurveyView is inserted below the header and the list is
        // re-anchored below the survey, so the survey sits between them; closing it hides the
        // view, and a failed request leaves the layout as it was.
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getSurvey(1), new SimpleResponseCallback<SurveyModel>() {
            @Override
            public void onSuccess(SurveyModel rspData, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if(rspData != null){
                    SurveyView surveyView = new SurveyView(context);
                    surveyView.setId(R.id.surveyview);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.header_view_id);
                    rootLayout.addView(surveyView,params);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)listView.getLayoutParams();
                    params1.addRule(RelativeLayout.BELOW,R.id.surveyview);
                    surveyView.setSurvey(rspData);
                    surveyView.setOnClickListener(new SurveyView.OnSurveyActionListener() {
                        @Override
                        public void onClose() {
                            surveyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSubmit() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {

            }
        });
    }

    //重新加载整个下载列表
    private void reloadDownloadList() {
        // Rebuild order: clear the shared list in place, purge invalid tasks only when none are
        // pending, load unfinished and finished mp3 tasks, purge the queue and reload the store
        // from the database when the queue is empty, then append in-progress rows before finished
        // rows. A non-empty list triggers the mp3 title and user info requests.
        try {
            if (videoList == null) {
                videoList = new ArrayList<com.bokecc.dance.sdk.DownloadItem>();
            } else {
                videoList.clear();
            }
            if(mp3Ids.size() > 0){
                mp3Ids.clear();
            }
            if (!hasPendingTasks()) {
                clearInvalidTasks();
            }
            loadUnfinishedTasks();
            loadMp3Tasks();
            //队列为空时清理无效任务
            if (!hasQueueItems()) {
                clearQueue();
                TransferInfoStore.getInstance().loadFromDatabase();
            }
            buildDownloadingList();
            buildFinishedList();

            if(videoList.size()>0){
                for(int i=0;i<videoList.size();i++){
                    cacheMp3Id(videoList.get(i).getDownloadTask());
                }
                loadMp3Tips();
                loadUserInfo();
            }

            if (videoList == null || videoList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the storage bar and path text update even when building the
        // list failed.
        refreshStorageInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // Playback is released on pause only when the activity is finishing; otherwise music keeps
        // playing while the screen is paused.
        if (activity != null && activity.isFinishing()) {
            releasePlayer();
        }
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
    }

    /**
     * Once set, releasePlayer never runs again for this instance; it is set only when a player
     * actually existed.
     */
    private boolean mediaStopped;
    /**
     * Stops the player through controlMp3Playback and clears the adapter's playing marker.
     */
    private void releasePlayer() {
        if (mediaStopped) {
            return;
        }

        if (MediaPlayer != null) {
            mediaStopped = true;
            controlMp3Playback(mp3title, -1, mp3Dir);
            // controlMp3Playback returns early when mp3title is empty, so the field is cleared
            // here to be sure the player reference is dropped.
            MediaPlayer = null;
            if (adapter != null) {
                adapter.resetPlayingPosition();
            }
        }
    }

    /**
     * True when DownloadManager reports any pending task; a null list counts as none.
     */
    private boolean hasPendingTasks(){
        List<DownloadTask> pending = DownloadManager.getInstance(getActivity()).getPendingTasks();
        if(pending != null && pending.size() > 0){
            return true;
        }
        return false;
    }

    private void clearInvalidTasks(){
        List<DownloadTask> invalid = DownloadManager.getInstance(getActivity()).getInvalidTasks();
        if(invalid != null && invalid.size() > 0){
            for(int i=0;i<invalid.size();i++){
                DownloadManager.getInstance(getActivity()).removeTask(invalid.get(i));
            }
        }
    }

    /**
     * Every task not FINISHED gets a DownloadStateListener and is keyed by its name; two tasks
     * with the same name keep only the later one in the map.
     */
    private void loadUnfinishedTasks(){
        taskItems = DownloadManager.getInstance(getActivity()).getTasks();
        unfinishedItems = new HashMap<>();
        for(DownloadTask task:taskItems){
            if(!task.getState().equals(DownloadState.FINISHED)){
                Log.d("DownloadingFragment", "add listener");
                attachDownloadListener(task);
                unfinishedItems.put(task.getName(), task);
            }
        }
    }

    private void loadMp3Tasks(){
        mp3Items = DownloadManager.getInstance(getActivity()).getFinishedTasks();
        mp3ItemsMap = new HashMap<>();
        for (DownloadTask task :mp3Items){
            // Keeps finished tasks whose directory contains neither "/videoheader" nor
            // "/tinyvideo" and whose file ends in ".mp3"; e.g. file "a.mp3" in a download folder
            // is kept, the same name under a tinyvideo folder is not.
            if(!task.getDirPath().contains("/videoheader") && !task.getDirPath().contains("/tinyvideo") && task.getFileName().endsWith(".mp3")){
                mp3ItemsMap.put(task.getName(),task);
            }
        }
    }

    /**
     * True when the queue manager has any pending item; a null list counts as none.
     */
    private boolean hasQueueItems(){
        List<com.bokecc.dance.sdk.DownloadItem> queueItems = DownloadQueueManager.getInstance().getPendingItems();
        if(queueItems != null && queueItems.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Removes each item the queue manager reports as invalid.
     */
    private void clearQueue(){
        List<com.bokecc.dance.sdk.DownloadItem> invalidQueue = DownloadQueueManager.getInstance().getInvalidItems();
        if(invalidQueue != null && invalidQueue.size()>0){
            for(int i=0;i<invalidQueue.size();i++){
                DownloadQueueManager.getInstance().removeItem(invalidQueue.get(i));
            }
        }
    }

    /**
     * Keeps at most 10 ids: once 10 distinct names are stored further names are skipped, while a
     * repeated name just overwrites its entry, so the tip request covers at most 10 mp3s.
     */
    private void cacheMp3Id(DownloadTask task){
        if(task != null && !TextUtils.isEmpty(task.getMp3Id())) {
            if(mp3Ids.size()<10) {
                mp3Ids.put(task.getName(), task.getMp3Id());
            }
        }
    }

    /**
     * Walks the stored records and keeps every one whose status is not 400, attaching the
     * unfinished task with the same name and then, if one exists, the finished mp3 task instead.
     */
    private void buildDownloadingList() {
        downloadingVideos = new ArrayList<com.bokecc.dance.sdk.DownloadItem>();
        List<com.bokecc.dance.sdk.DownloadItem> downloadingVideoItems = TransferInfoStore.getInstance().getDownloadInfoList();
        for (com.bokecc.dance.sdk.DownloadItem item : downloadingVideoItems) {
            // Titles also form file paths (title plus ".mp4" or ".mp3") and map keys, so a slash
            // is removed in the stored record itself, e.g. "a/b" becomes "ab".
            if(item.getTitle().contains("/")){
                String replaceTitle = item.getTitle().replace("/","");
                item.setTitle(replaceTitle);
            }
            if (item.getStatus() != 400) {
                if (unfinishedItems.size() > 0 && unfinishedItems.containsKey(item.getTitle())) {
                    item.setDownloadTask(unfinishedItems.get(item.getTitle()));
                    unfinishedItems.remove(item.getTitle());
                }
                if (mp3ItemsMap.size() > 0 && mp3ItemsMap.containsKey(item.getTitle())) {
                    item.setDownloadTask(mp3ItemsMap.get(item.getTitle()));
                    mp3ItemsMap.remove(item.getTitle());
                }
                downloadingVideos.add(item);
            }
        }
        //没有对应视频的未完成mp3任务
        if (unfinishedItems.size() > 0) {
            // Each task without a matching video becomes a placeholder row with an empty title,
            // status 100 and size "0M"; the empty title is what selection and deletion use to skip
            // the video part.
            for (String key : unfinishedItems.keySet()) {
                com.bokecc.dance.sdk.DownloadItem item = new com.bokecc.dance.sdk.DownloadItem(null, "",
                        0, null, 100, new Date(), 0, null, null, null, "0M", null,
                        FileUtils2.getDownloadDir());
                item.setDownloadTask(unfinishedItems.get(key));
                downloadingVideos.add(item);
            }
            unfinishedItems.clear();
        }
        if(downloadingVideos.size()>0){
            videoList.addAll(downloadingVideos);
        }
    }

    /**
     * Keeps records with status 400; their task is reset first so a row only shows an mp3 whose
     * finished task matches its title.
     */
    private void buildFinishedList() {
        finishedVideos = new ArrayList<com.bokecc.dance.sdk.DownloadItem>();
        List<com.bokecc.dance.sdk.DownloadItem> downloadingVideoItems = TransferInfoStore.getInstance().getDownloadInfoList();
        for (com.bokecc.dance.sdk.DownloadItem item : downloadingVideoItems) {
            if (item.getStatus() == 400) {
                item.setDownloadTask((DownloadTask) null);
                if (mp3ItemsMap.size() > 0 && mp3ItemsMap.containsKey(item.getTitle())) {
                    item.setDownloadTask(mp3ItemsMap.get(item.getTitle()));
                    mp3ItemsMap.remove(item.getTitle());
                }
                finishedVideos.add(item);
            }
        }
        if(finishedVideos.size()>0){
            // Reverses store order for finished rows, e.g. records A, B, C show as C, B, A;
            // mp3-only rows are appended after the reversal and so stay at the end.
            Collections.reverse(finishedVideos);
        }
        //已完成的mp3，但是无视频
        if (mp3ItemsMap.size() > 0) {
            for (String key : mp3ItemsMap.keySet()) {
                com.bokecc.dance.sdk.DownloadItem item = new com.bokecc.dance.sdk.DownloadItem(null, "", 0,
                        null, 100, new Date(), 0, null, null, null,
                        "0M", null, FileUtils2.getDownloadDir());
                item.setDownloadTask(mp3ItemsMap.get(key));
                finishedVideos.add(item);
            }
        }
        if(finishedVideos.size()>0){
            videoList.addAll(finishedVideos);
        }
    }

    //加载mp3标题信息
    private void loadMp3Tips() {
        // Joins the cached ids with commas, e.g. ids 11 and 12 give "11,12"; HashMap iteration
        // decides the order. An empty result sends no request, and a failed request leaves the
        // titles as they were.
        if(mp3Ids.size() > 0) {
            String ids = null;
            for (String id : mp3Ids.values()) {
                if (TextUtils.isEmpty(ids)) {
                    ids = id;
                } else {
                    ids = ids + "," + id;
                }
            }
            if(TextUtils.isEmpty(ids)){
                return;
            }
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getMp3listTips(ids), new SimpleResponseCallback<List<MP3Tip>>() {
                @Override
                public void onSuccess(List<MP3Tip> rspData, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                    applyMp3Tips(rspData);
                }

                @Override
                public void onFailure(String message, int errorCode) throws Exception {

                }
            });
        }
    }
    //加载用户下载信息
    private void loadUserInfo(){
        // Joins every row's vid with commas; an empty vid at the front is skipped because the
        // string is still empty, e.g. "", "5", "7" give "5,7". Failures are ignored.
        String vids="";
        for(com.bokecc.dance.sdk.DownloadItem item : videoList){
            if(TextUtils.isEmpty(vids)){
                vids = item.getVid();
            }else{
                vids = vids+","+item.getVid();
            }
        }
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiClient.getInstance().getLiveApi().myDownloadUserInfoWithVids(vids).toObservable(), new SimpleResponseCallback<Map<String, MyDownloadUserBean>>() {
            @Override
            public void onSuccess(Map<String, MyDownloadUserBean> rspData, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                applyUserBeans(rspData);
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {

            }
        });
    }

    /**
     * Attaches the returned user info to each row whose vid appears in the map, then redraws.
     */
    private void applyUserBeans(Map<String, MyDownloadUserBean> result){
        for(com.bokecc.dance.sdk.DownloadItem item : videoList){
            MyDownloadUserBean userInfo = result.get(item.getVid());
            if(userInfo!=null) {
                item.userBean = userInfo;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * For every tip with a title, sets that title on each row whose task has the same mp3 id; the
     * adapter is notified only when at least one row changed.
     */
    private void applyMp3Tips(List<MP3Tip> result){
        if(result!=null && result.size()>0) {
            boolean needUpdate = false;
            for (int i = 0; i < result.size(); i++) {
                String title = result.get(i).title;
                String mp3Id = result.get(i).mp3id;
                if (!TextUtils.isEmpty(title)) {
                    for (int j = 0; j < videoList.size(); j++) {
                        DownloadTask task = videoList.get(j).getDownloadTask();
                        if (task != null) {
                            String id = task.getMp3Id();
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(mp3Id) && id.equals(mp3Id)) {
                                videoList.get(j).getDownloadTask().setDisplayTitle(title);
                                needUpdate = true;
                            }
                        }
                    }
                }
            }
            if(needUpdate){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs when the service reports a finished video: the first row with the same title is
     * reported with its create and finish times in seconds, and the list and storage info are then
     * refreshed whether or not a row matched.
     */
    private class DownloadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String title = intent.getStringExtra("title");
                if(!TextUtils.isEmpty(title) && videoList.size() > 0){
                    for(int i=0;i<videoList.size();i++){
                        if(videoList.get(i) != null && ! TextUtils.isEmpty(videoList.get(i).getTitle())
                                && videoList.get(i).getTitle().equals(title)) {
                            com.bokecc.dance.sdk.DownloadItem item = videoList.get(i);
                            item.getUserId();
                            Date BeginTime = item.getCreateTime();
                            int showIsHigh = item.getDefinition();
                            String cdnSource = item.getUserKey();
                            // Milliseconds are cut to whole seconds, e.g. a create time of 90,500
                            // ms is sent as 90.
                            long downloadBeginTime = BeginTime.getTime()/1000;
                            long downloadFinishTime = System.currentTimeMillis()/1000;
                            int ishigh = showIsHigh;
                            //清晰度为2时按0上报
                            if(showIsHigh == 2){
                                // Definition 2 is sent as 0; every other value is sent unchanged,
                                // and the record's user key goes out as the cdn source.
                                ishigh = 0;
                            }
                            reportDownloadSpeed(item.getVideoId(),""+ishigh,""+downloadBeginTime,""+downloadFinishTime,cdnSource);
                            break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            reloadDownloadList();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listView != null) {
                listView.invalidate();
            }
            refreshStorageInfo();
        }
    }

    /**
     * Public hook that makes the cancel button act as a delete trigger: with ticked mp3 tasks a
     * confirm dialog deletes them and any ticked videos, otherwise with ticked videos only those.
     * Leaving this mode hides the button and drops its click listener, replacing the one set in
     * bindHeaderViews.
     */
    public void setSelectMode(boolean isSelectMode){
        adapter.notifyDataSetChanged();
        if(isSelectMode){
            cancelButton.setVisibility(View.VISIBLE);
            if(selectedVideos != null) {
                selectedItems.clear();
            }
            if(selectedVideos != null) {
                selectedVideos.clear();
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedItems != null && selectedItems.size()>0){
                        DialogFactory.createGeneralDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for(Map.Entry<String, DownloadTask> selectedItem : selectedItems.entrySet()){
                                    deleteMp3(selectedItem.getValue());
                                }
                                selectedItems.clear();
                                if(selectedVideos != null && selectedVideos.size()>0) {
                                    for (Map.Entry<String, com.bokecc.dance.sdk.DownloadItem> selectedVideo : selectedVideos.entrySet()) {
                                        deleteVideo(selectedVideo.getValue());
                                    }
                                    selectedVideos.clear();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");
                    }else if(selectedVideos != null && selectedVideos.size()>0){
                        DialogFactory.createGeneralDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for(Map.Entry<String, com.bokecc.dance.sdk.DownloadItem> selectedVideo : selectedVideos.entrySet()){
                                    deleteVideo(selectedVideo.getValue());
                                }
                                selectedVideos.clear();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");
                    }
                }
            });
        }else{
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(null);
        }
    }

    /**
     * Starts a fresh video download for the row. Any existing record and file for the title are
     * removed first so the new file starts empty, and a failed file creation stops with a toast. A
     * new record with status 100 and size "0M" is stored and the list reloaded before the network
     * check, so the row appears even when the service is not started yet.
     */
    public void startDownloadTask(final com.bokecc.dance.sdk.DownloadItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getTitle())) {
                return;
            }
            TransferInfoStore.getInstance().removeDownloadInfo(activity, item.getTitle());
            MediaUtil.deleteMediaFile(item.getTitle(), item.getVideoPath());
            File target = MediaUtil.createMediaFile(item.getTitle());
            if (target == null) {
                ToastUtil.getInstance().showToastSafe(context, "创建文件失败");
                return;
            }
            com.bokecc.sdk.mobile.net.Downloader downloader = new com.bokecc.sdk.mobile.net.Downloader(item.getVideoUrl(), item.getUserId(),
                    item.getUserKey(), false, item.getVideoUrl());
            downloader.setFile(target);
            StatUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_START");
            downloader.setDefinition(item.getDefinition());
            final com.bokecc.dance.sdk.DownloadItem addedItem = new com.bokecc.dance.sdk.DownloadItem(item.getVideoId(),
                    item.getTitle(), 0, null, 100, new Date(), item.getDefinition(), item.getUserId(),
                    item.getUserKey(), item.getPic(), "0M", item.getVideoUrl(),
                    FileUtils2.getDownloadDir());
            TransferInfoStore.getInstance().addDownloadInfo(addedItem);
            reloadDownloadList();
            adapter.notifyDataSetChanged();

            try {
                // Without a network only a notice is shown; on mobile data the service starts only
                // if the user confirms, and on Wi-Fi it starts at once.
                if (!NetWorkHelper.isNetworkAvailable(context)) {
                    DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
                } else {
                    if (!NetWorkHelper.isWifi(context)) {
                        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadService(item);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
                    } else {
                        startDownloadService(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only one video downloads at a time. If the service is stopped it is started for this row and
     * the title remembered; if it is running the same title toggles it, status 200 pausing and
     * status 300 going through retryVideoDownload. A tap on a different title while the service
     * runs does nothing. An empty title returns at once, and a binder that is not yet bound fails
     * inside the catch.
     */
    public void startDownloadService(com.bokecc.dance.sdk.DownloadItem item){
        String title = item.getTitle();
        String videourl = item.getVideoUrl();
        String userid = item.getUserId();
        String userkey = item.getUserKey();

        if(TextUtils.isEmpty(title)){
            return;
        }
        try {
            if (downloadBinder.isStop()) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("title", title);
                intent.putExtra("videourl",videourl);
                intent.putExtra("userid", userid);
                intent.putExtra("userkey", userkey);
                intent.putExtra("iscc", false);
                intent.putExtra("downloadurl", videourl);
                activity.startService(intent);
                currentDownloadTitle = title;
            } else {
                //如果服务正在下载且下载视频与列表点击视频为同一个，服务只需开始或暂停该视频
                if (title.equals(currentDownloadTitle)) {
                    switch (downloadBinder.getStatus()) {
                        case 200:
                            downloadBinder.pause();
                            break;
                        case 300:
                            retryVideoDownload(item);
                            break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * May run on the worker thread of deleteSelected, so the list refresh is posted to the main
     * thread. The running download is cancelled only when it is this title, and the row is then
     * removed from the queue, the store and storage.
     */
    public void deleteVideo(com.bokecc.dance.sdk.DownloadItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getTitle())) {
                return;
            }
            try {
                final String title = item.getTitle();
                final String path = item.getVideoPath();
                int status = item.getStatus();
                //如果服务正在运行且视频正在下载时，删除该视频会使服务停止
                if (!downloadBinder.isStop() && title.equals(currentDownloadTitle)) {
                    downloadBinder.cancel();
                }
                DownloadQueueManager.getInstance().removeByTitle(title);
                TransferInfoStore.getInstance().removeDownloadInfo(activity, title);
                MediaUtil.deleteMediaFile(title, path);
                if(MediaPlayer != null){
                    // "stop" stands in for a title because controlMp3Playback returns early on an
                    // empty one; type -1 stops and drops the player.
                    controlMp3Playback("stop",-1,null);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadDownloadList();
                        adapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Restarts an mp3 download from scratch: the old task is deleted and cleared, then a new task
     * with the same URL, file name and name is added and the list reloaded. On mobile data the
     * continue button leaves the task as added and cancel pauses it; without a network only a
     * notice is shown.
     */
    public void retryMp3Download(final DownloadTask task) {
        if(task == null){
            return;
        }
        DownloadManager.getInstance(context).deleteTask(task);
        DownloadManager.getInstance(context).clearTask(task);
        final DownloadTask retryTask = new DownloadTask(task.getUrl(),
                null, task.getFileName(), task.getName(), null, null,
                null);
        DownloadManager.getInstance(context).addTask(retryTask,false);
        reloadDownloadList();
        adapter.notifyDataSetChanged();
        listView.invalidate();
        try {
            if (!NetWorkHelper.isNetworkAvailable(context)) {
                DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
            } else {
                if (!NetWorkHelper.isWifi(context)) {
                    DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.getInstance(context).pauseTask(retryTask);
                        }
                    }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INITIALIZE, PAUSE and FAILED start the task; DOWNLOADING pauses it when its AsyncTask is
     * running and starts it otherwise. FINISHED and other states are ignored, and a null state
     * makes the switch throw, which the catch absorbs.
     */
    public void toggleMp3Download(DownloadTask task) {
        if (task == null) {
            return;
        }
        try {
            switch (task.getState()) {
                case INITIALIZE:
                    DownloadManager.getInstance(context).startTask(task, false);
                    break;
                case PAUSE:
                    Log.i("DownloadingFragment", "PAUSE continue " + task.getFileName());
                    DownloadManager.getInstance(context).startTask(task, false);
                    break;
                case DOWNLOADING:
                    Log.i("DownloadingFragment", "DOWNLOADING pause " + task.getFileName());
                    AsyncTask downloadAsyncTask = DownloadManager.getInstance(context).getAsyncTask(task);
                    if (downloadAsyncTask != null && downloadAsyncTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
                        DownloadManager.getInstance(context).pauseTask(task);
                    } else {
                        DownloadManager.getInstance(context).startTask(task, false);
                    }
                    break;
                case FAILED:
                    Log.i("DownloadingFragment", "FAILED continue " + task.getFileName());
                    DownloadManager.getInstance(context).startTask(task, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the task, detaches it from any video record of the same name so that row keeps its
     * video, stops playback and deletes the file at directory plus separator plus file name, e.g.
     * folder "/d" and "a.mp3" give "/d/a.mp3". The refresh is posted to the main thread because
     * deleteSelected calls this from a worker thread.
     */
    public void deleteMp3(DownloadTask task) {
        if (task == null) {
            return;
        }
        try {
            DownloadManager.getInstance(context).deleteTask(task);
            if(TransferInfoStore.getInstance().hasDownloadInfo(task.getName())) {
                com.bokecc.dance.sdk.DownloadItem mp3Video = TransferInfoStore.getInstance().getDownloadInfo(task.getName());
                mp3Video.setDownloadTask((DownloadTask) null);
                TransferInfoStore.getInstance().updateDownloadInfo(mp3Video);
            }
            if(MediaPlayer != null){
                controlMp3Playback("stop",-1,null);
            }
            String filePath = task.getDirPath() + File.separator + task.getFileName();
            Log.d("DownloadingFragment",filePath);
            FileUtils2.deleteFile(filePath);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadDownloadList();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list below the header with a top section for storage and path, creates the
     * videoList instance shared with the adapter, reports exposure when scrolling stops, and adds
     * a hidden empty view in the same position. Failures are only logged.
     */
    private void buildListView(RelativeLayout v, LayoutInflater inflater) {
        try {
            v.setBackgroundColor(Color.parseColor("#F5F5F5"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.header_view_id);
            listView = new ListView(context);
            listView.setId(R.id.listview);
            listView.setDivider(null);
            listView.setSelector(new ColorDrawable(0));
            View header = inflater.inflate(R.layout.downlaoding_fragment_top, listView, false);
            pathContainer = (LinearLayout) header.findViewById(R.id.ll_down_path_container);
            skbarSDCard = (ProgressBar) header.findViewById(com.ixdatia.fitness.R.id.skbarRom);
            tvRom = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tvRom);
            tvPath = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tvPath);
            tvPath.setText(getActivity().getResources().getString(R.string.path, FileUtils2.getDownloadDir()));
            listView.addHeaderView(header);
            // The bar only displays used space and cannot be dragged.
            skbarSDCard.setEnabled(false);
            bindRankEntry(header);

            v.addView(listView,params);
            videoList = new ArrayList<>();
            adapter = new DownloadAdapter(activity, videoList,this);
            adapter.setSelectListener(this);
            adapter.setSourcePage(fromModule);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int firstVisible = 0;
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if(scrollState == SCROLL_STATE_IDLE){
                        AppLogger.debug("DownloadingFragment", "first"+"Item : "+firstVisible);
                    }
                    if (scrollState == SCROLL_STATE_IDLE) {
                        triggerExposure(videoList, false);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    firstVisible = firstVisibleItem;
                }
            });

            adapter.setEmptyStateListener(new DownloadAdapter.EmptyStateListener() {
                @Override
                public void onEmptyStateChanged(boolean empty) {
                    // The trash icon follows the empty state only outside select mode, which the
                    // visible cancel button signals.
                    if (cancelButton.getVisibility() != View.VISIBLE) {
                        ivDeleteAll.setVisibility(empty?View.GONE:View.VISIBLE);
                    }
                }
            });

            emptyView = inflater.inflate(R.layout.empty_downloading_view,listView,false);
            ((TextView)emptyView.findViewById(R.id.tvEmptyPath)).setText(getActivity().getResources().getString(R.string.path, FileUtils2.getDownloadDir()));
            ((ImageView)emptyView.findViewById(R.id.iv_nothing)).setImageResource(R.drawable.pic_nothing);
            tvEmptyRom = (TextView)emptyView.findViewById(R.id.tvEmptyRom);RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW, R.id.header_view_id);
            v.addView(emptyView,params1);
            emptyView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the rank entry only when MiscUtils.isBodyBuildTopOn allows it; a click logs the event
     * and opens the rank web page.
     */
    private void bindRankEntry(View header) {
        tvRankCity = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tv_rank_city);
        tvRankNum = (TextView) header.findViewById(com.ixdatia.fitness.R.id.tv_rank_num);
        if (MiscUtils.isBodyBuildTopOn(getHostActivity())) {
            header.findViewById(com.ixdatia.fitness.R.id.rl_xiuwu_top).setVisibility(View.VISIBLE);
            header.findViewById(com.ixdatia.fitness.R.id.rl_xiuwu_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLog.reportEventWithSource("e_showdance_bangdan_enter_click","0");
                    StatUtils.onEvent(getHostActivity(), "EVENT_XIUWU_BANGDAN", "0");
                    IntentUtils.openXiuwuRankWebView(getHostActivity(), "https://h5.dance.example/spa/hotrank/?is_full=1&p_source=1 ", 0);
                }
            });
        } else {
            header.findViewById(com.ixdatia.fitness.R.id.rl_xiuwu_top).setVisibility(View.GONE);
        }
    }

    /**
     * Skips everything when the activity is no longer alive; otherwise recomputes sizes, updates
     * the bar and rewrites both path texts from the current download directory.
     */
    public void refreshStorageInfo() {
        try {
            if (!ActivityUtils.isActivityAlive(getActivity()))
                return;
            computeDownloadSize();
            updateStorageBar(totalSizeMb,totalSizeBytes);
            ((TextView)emptyView.findViewById(R.id.tvEmptyPath)).setText(getActivity().getResources().getString(R.string.path, FileUtils2.getDownloadDir()));
            tvPath.setText(getActivity().getResources().getString(R.string.path, FileUtils2.getDownloadDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar shows downloaded bytes as a share of downloaded plus available space, e.g. 200 MB
     * downloaded and 800 MB free give 20; a zero total shows 100. The empty view always reports 0M
     * used, and any failure shows zeros in every field.
     */
    private void updateStorageBar(double downloadMb,long downloadSize) {
        try {
            Log.i("DownloadingFragment","Path--->"+FileUtils2.getDownloadDir());
            String downloadedSize = TextFormatUtils.formatDecimal(downloadMb) + "M";
            long availableSize = StorageUtils.getAvailableSize(FileUtils2.getDownloadDir());

            //进度条
            skbarSDCard.setMax(100);
            long totalSize = availableSize + downloadSize;
            if (totalSize != 0) {
                skbarSDCard.setProgress((int) ((downloadSize) * 100 / (totalSize)));
            } else {
                skbarSDCard.setProgress(100);
            }
            // Threshold for StorageUtils.checkLowMemory: 10 × 1024 × 1024 = 10,485,760 bytes.
            long minSize = 10 * 1024*1024;
            StorageUtils.checkLowMemory(getActivity(), minSize);
            String avaSize = StorageUtils.formatSize(availableSize);
            if (tvRom != null) {
                tvRom.setText("占用空间" + downloadedSize + ",可用空间" + avaSize);
            }

            if (tvEmptyRom != null) {
                tvEmptyRom.setText("占用空间0" + "M,可用空间" + avaSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(skbarSDCard != null) {
                skbarSDCard.setProgress(0);
            }
            if(tvRom != null) {
                tvRom.setText("占用空间0" + "M,可用空间0M");
            }
            if(tvEmptyRom != null) {
                tvEmptyRom.setText("占用空间0" + "M,可用空间0M");
            }
        }
    }

    /**
     * 计算已下载视频和mp3的总大小
     */
    private void computeDownloadSize() {
        // For every finished record, bytes come from the .mp4 file in its own folder or the
        // download folder, and megabytes from the recorded size with its unit removed, e.g.
        // "12.5M" adds 12.5, or from the measured file when the record says "0M". Every finished
        // DownloadManager task then adds its downloaded size, unfiltered by the mp3 rules of
        // loadMp3Tasks. A size that cannot be parsed throws into refreshStorageInfo, which then
        // skips the bar update.
        totalSizeMb = 0;
        totalSizeBytes = 0;
        List<com.bokecc.dance.sdk.DownloadItem> mItemDownloadeds = TransferInfoStore.getInstance().getDownloadInfoList();
        for (com.bokecc.dance.sdk.DownloadItem item1 : mItemDownloadeds) {
            if (item1.getStatus() == 400){
                String videoPath = item1.getVideoPath();
                String mp4Path="";
                if(TextUtils.isEmpty(videoPath)){
                    mp4Path = FileUtils2.getDownloadDir() + "/" + item1.getTitle() + ".mp4";
                }else{
                    mp4Path = videoPath + "/" + item1.getTitle() + ".mp4";
                }
                try {
                    totalSizeBytes = totalSizeBytes + FileUtils2.getFileSize(new File(mp4Path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String size = item1.getVideoSize();
                if (TextUtils.isEmpty(size) || TextUtils.isEmpty(size)) {
                    continue;
                }
                if (!size.equals("0M")) {

                    String sizeStr = TextFormatUtils.removeSizeUnit(size);
                    double sizeDouble = Double.parseDouble(sizeStr);
                    totalSizeMb = totalSizeMb + sizeDouble;
                } else {
                    try {
                        double videoSize = FileUtils2.toMegabytes(mp4Path, 3);
                        totalSizeMb = totalSizeMb + videoSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        List<DownloadTask> mItemDownloadeds2 = DownloadManager.getInstance(getActivity()).getFinishedTasks();
        for (DownloadTask mp3Video : mItemDownloadeds2) {
            double mp3Size = FileUtils2.toMegabytes(mp3Video.getDownloadedSize(), 3);
            totalSizeMb = totalSizeMb + mp3Size;
            totalSizeBytes = totalSizeBytes + mp3Video.getDownloadedSize();
        }
    }
    /**
     * Handles progress and error broadcasts from the video service: it updates the current title,
     * reloads the list, starts the next head row after a finish, and retries or gives up on
     * errors.
     */
    private class DownloadingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (needRebind) {
                    bindDownloadService();
                }

                if (intent.getStringExtra("title") != null) {
                    currentDownloadTitle = intent.getStringExtra("title");
                }
                int status = intent.getIntExtra("status", -1);
                // Status 200 clears the remembered title so the next tick of refreshTask takes it
                // from the binder again.
                if (status == 200) {
                    currentDownloadTitle = null;
                }
                reloadDownloadList();
                adapter.notifyDataSetChanged();
                listView.invalidate();
                // After a finish the store is saved and the head of the just-rebuilt
                // downloadingVideos is handed to the service; the return skips the error handling
                // below.
                if (status == 400) {
                    StatUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_FINISH");
                    try {
                        TransferInfoStore.getInstance().saveAllAsync(activity);
                    } catch (Exception e) {
                    }
                    if (!downloadingVideos.isEmpty()) {
                        currentDownloadTitle = downloadingVideos.get(0).getTitle();
                        Intent serviceIntent = new Intent(context, DownloadService.class);
                        String downUrl = downloadingVideos.get(0).getVideoUrl();
                        String userid = downloadingVideos.get(0).getUserId();
                        String userkey = downloadingVideos.get(0).getUserKey();
                        serviceIntent.putExtra("title", currentDownloadTitle);
                        serviceIntent.putExtra("videourl",downUrl);
                        serviceIntent.putExtra("userid", userid);
                        serviceIntent.putExtra("userkey", userkey);
                        Log.d("DownloadingFragment", "onReceive: userid " + userid + " videourl " + downUrl);
                        serviceIntent.putExtra("iscc", false);
                        serviceIntent.putExtra("downloadurl", downUrl);
                        activity.startService(serviceIntent);
                        return;
                    }
                }

                int errorCode = intent.getIntExtra("errorCode",-1);
                String errorMessage = intent.getStringExtra("errorMessage");
                int errorProgress = intent.getIntExtra("errorProgress",-1);
                String errorUrl = intent.getStringExtra("downloadurl");
                // Network and processing errors retry through scheduleRetry. restartCount rises by
                // one for each retry that actually runs, so the fourth failure sees 3, resets the
                // counter, shows a toast and reports the failure instead.
                if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                    Log.i("DownloadingFragment","ErrorCode--->"+errorCode);
                    StatUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_FAIL",""+errorCode);
                    if(restartCount == maxRetry){
                        Log.i("DownloadingFragment","ErrorCode--网络异常，请检查 111->"+errorCode);
                        restartCount = 0;
                        ToastUtil.getInstance().showToastSafe(context, "网络异常，请检查");
                        reportDownloadFailure(intent,errorMessage,errorProgress);
                        return;
                    }
                    scheduleRetry(errorCode);
                }
                else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                    StatUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_FAIL",""+errorCode);
                    if(restartCount == maxRetry){
                        Log.i("DownloadingFragment","ErrorCode--网络异常，请检查 222->"+errorCode);
                        restartCount = 0;
                        ToastUtil.getInstance().showToastSafe(context, "网络异常，请检查");
                        reportDownloadFailure(intent,errorMessage,errorProgress);
                        return;
                    }
                    scheduleRetry(errorCode);
                }
                else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                    // Invalid requests are reported at once with no retry.
                    StatUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_FAIL",""+errorCode);
                    ToastUtil.getInstance().showToastSafe(context, "下载失败，请检查帐户信息");
                    reportDownloadFailure(intent,errorMessage,errorProgress);
                }
                else if (errorCode == ErrorCode.IO_ERROR.Value()) {
                    if(restartCount == maxRetry){
                        restartCount = 0;
                        reportDownloadFailure(intent,errorMessage+"--downloadurl-->"+errorUrl,errorProgress);
                        // After the retries run out, the user may confirm to open the head video's
                        // play page and delete its broken download so it can be fetched again from
                        // there.
                        DialogFactory.createGeneralDialog(getHostActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(downloadingVideos != null && downloadingVideos.size()>0){
                                    TDVideoModel video = new TDVideoModel();
                                    video.setVid(downloadingVideos.get(0).getVideoId());
                                    video.setSiteid(downloadingVideos.get(0).getUserKey());
                                    video.setTitle(downloadingVideos.get(0).getTitle());
                                    video.setPic(downloadingVideos.get(0).getPic());
                                    IntentUtils.playVideo(getActivity(),video);
                                    if(!TextUtils.isEmpty(downloadingVideos.get(0).getTitle())) {
                                        deleteVideo(downloadingVideos.get(0));
                                    }
                                }else{
                                    ToastUtil.getInstance().showToastSafe(getActivity(),"请删除后重新去播放页下载");
                                }
                            }
                        }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");
                        return;
                    }
                    scheduleRetry(errorCode);
                }
                else if(errorCode == ErrorCode.STATE_ERROR.Value()){
                    if(restartCount == maxRetry){
                        restartCount = 0;
                        reportDownloadFailure(intent,errorMessage,errorProgress);
                        DialogFactory.createGeneralDialog(getHostActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(downloadingVideos != null && downloadingVideos.size()>0){
                                    TDVideoModel video = new TDVideoModel();
                                    video.setVid(downloadingVideos.get(0).getVideoId());
                                    video.setSiteid(downloadingVideos.get(0).getUserKey());
                                    video.setTitle(downloadingVideos.get(0).getTitle());
                                    video.setPic(downloadingVideos.get(0).getPic());
                                    IntentUtils.playVideo(getActivity(),video);
                                    if(!TextUtils.isEmpty(downloadingVideos.get(0).getTitle())) {
                                        deleteVideo(downloadingVideos.get(0));
                                    }
                                }else{
                                    ToastUtil.getInstance().showToastSafe(getActivity(),"请删除后重新去播放页下载");
                                }
                            }
                        }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");
                        return;
                    }
                    scheduleRetry(errorCode);
                }

            }catch (Exception e){

            }
        }
    }

    /**
     * Retries used for the current failure run; reset to 0 only when maxRetry is reached.
     */
    private int restartCount = 0;
    private final int maxRetry = 3;
    private void scheduleRetry(int errorCode){
        if(listView != null) {
            // Removing the pending runnable first folds several error broadcasts within one second
            // into a single restart.
            listView.removeCallbacks(restartRunnable);
            listView.postDelayed(restartRunnable, 1000);
        }
    }

    /**
     * Sends a failure log for the first row with the broadcast's title, with progress, times in
     * seconds, definition (2 sent as 0), the error text and the video URL encrypted by
     * AesCrypto.encryptDefault. No callback is attached.
     */
    private void reportDownloadFailure(Intent intent,String errorMsg,int errorProgress){
        try {
            String file_title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(file_title) && videoList.size() > 0) {
                for (int j = 0; j < videoList.size(); j++) {
                    if (videoList.get(j) != null && !TextUtils.isEmpty(videoList.get(j).getTitle())) {
                        if (videoList.get(j).getTitle().equals(file_title)) {
                            com.bokecc.dance.sdk.DownloadItem downloadItem = videoList.get(j);
                            String userId = downloadItem.getUserId();
                            Date createTime = downloadItem.getCreateTime();
                            int showIsHigh = downloadItem.getDefinition();
                            String sdk_key = downloadItem.getUserKey();
                            long downTime = System.currentTimeMillis() / 1000;
                            long createTimeSecond = createTime.getTime() / 1000;
                            int ishigh = showIsHigh;
                            //清晰度为2时按0上报
                            if (showIsHigh == 2) {
                                ishigh = 0;
                            }
                            HashMapReplaceNull<String, Object> hm = new HashMapReplaceNull<>();
                            hm.put("vid",downloadItem.getVideoId());
                            hm.put("ishigh",""+ishigh);
                            hm.put("cdn_source",sdk_key);
                            hm.put("rate",""+downloadItem.getProgress());
                            hm.put("down_fail_time",""+downTime);
                            hm.put("down_create_time",""+createTimeSecond);
                            String msg = "--errorProgress:"+errorProgress+"--errorMessage:"+errorMsg;
                            hm.put("content",msg);
                            hm.put("videourl", AesCrypto.encryptDefault(downloadItem.getVideoUrl()));
                            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().add_downlaod_fail_log(hm), null);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One listener per unfinished mp3 task, updating the same task object the rows hold so the
     * adapter shows new state without a reload; each update is posted to the main thread because
     * the adapter must only be touched there.
     */
    class DownloadStateListener implements DownloadListener2 {
        private DownloadTask downloadItem;

        public DownloadStateListener(DownloadTask item) {
            downloadItem = item;
        }

        @Override
        public void onDownloadFinish(String aliliyunPlayerUrl) {
            Log.d("DownloadingFragment", "onDownloadFinish");
            try {
                // A finished task leaves the unfinished set, so a full reload is needed to move it
                // to the finished rows.
                downloadItem.setState(DownloadState.FINISHED);
                downloadItem.setDownloadedSize(downloadItem.getTotalSize());
                downloadItem.setProgress(100);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadDownloadList();
                        try {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadStart() {
            if (downloadItem == null) {
                return;
            }
            downloadItem.setState(DownloadState.INITIALIZE);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
            }
        }

        @Override
        public void onDownloadPause() {
            Log.d("DownloadingFragment", "onDownloadPause");
            if (downloadItem == null) {
                return;
            }
            downloadItem.setState(DownloadState.PAUSE);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
            }
        }

        @Override
        public void onDownloadStop() {
            Log.d("DownloadingFragment", "onDownloadStop");
            if (downloadItem == null) {
                return;
            }
            // A stop is stored as PAUSE so toggleMp3Download will start the task again on the next
            // tap.
            downloadItem.setState(DownloadState.PAUSE);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
            }
        }

        @Override
        public void onDownloadFail() {
            Log.d("DownloadingFragment", "onDownloadFail");
            if (downloadItem == null) {
                return;
            }
            downloadItem.setState(DownloadState.FAILED);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(long downloadedSize, long totalSize, long downloadedSpeed) {
            try {
                downloadItem.setState(DownloadState.DOWNLOADING);
                downloadItem.setDownloadedSize(downloadedSize);
                downloadItem.setTotalSize(totalSize);
                // Percent as a whole number, e.g. 3,000,000 of 12,000,000 bytes gives 25; a zero
                // total throws ArithmeticException, which the catch absorbs before any field after
                // the size is set.
                downloadItem.setProgress((int) (downloadedSize * 100 / totalSize));
                downloadItem.setSpeed((int) downloadedSpeed);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from loadUnfinishedTasks for every unfinished task on each reload, so each task gets
     * a fresh listener bound to this fragment.
     */
    public void attachDownloadListener(DownloadTask task) {
        try {
            DownloadManager.getInstance(getActivity()).setListener(task, new DownloadStateListener(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only menu items in group 20000000 are handled; the row at the menu position is deleted.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 20000000) {
            return false;
        }
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int position = info.position;
        deleteVideo((com.bokecc.dance.sdk.DownloadItem) adapter.getItem(position));
        return getUserVisibleHint();
    }

    /**
     * Releases what onCreateView set up: the service binding, the timer and its task, both service
     * receivers, the network receiver and the phone listener.
     */
    @Override
    public void onDestroy() {
        activity.unbindService(serviceConnection);
        if(refreshTimer != null){
            refreshTimer.cancel();
        }
        refreshTimer = null;
        if(refreshTask != null){
            refreshTask.cancel();
        }
        refreshTask = null;
        needRebind = false;
        activity.unregisterReceiver(downloadingReceiver);
        activity.unregisterReceiver(downloadedReceiver);
        unregisterNetworkReceiver();
        unregisterPhoneListener();
        super.onDestroy();
    }

    /**
     * Redraws rows and refreshes storage info each time the fragment comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
        refreshStorageInfo();
    }

    /**
     * Created with the fragment and referenced weakly inside, so queued progress messages do not
     * keep a destroyed fragment alive.
     */
    private ProgressMessageHandler messageHandler = new ProgressMessageHandler(this);

    /**
     * Turns refreshTask's title messages into progress updates on the main thread. The row index
     * for a title is cached and looked up again only when the title changes. Progress comes from
     * the binder, and a value of 0 or one equal to the last seen is skipped so the list is not
     * redrawn needlessly.
     */
    private static class ProgressMessageHandler extends WeakHandler<DownloadingFragment>{

        private String currentTitle = null;
        private int currentIndex = -1;
        private int lastProgress = 0;

        public ProgressMessageHandler(DownloadingFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingFragment fragment = get2();
            if (fragment == null) {
                return;
            }
            String title = (String) msg.obj;
            if (title == null || fragment.downloadingVideos.isEmpty()) {
                return;
            }
            if (currentTitle == null) {
                findItemIndex(title,fragment);
            }
            if (currentTitle != null && ! currentTitle.equals(title)) {
                findItemIndex(title,fragment);
            }
            int downloadProgress = fragment.downloadBinder.getProgress();
            if (downloadProgress > 0
                    && currentIndex != -1) {
                if(lastProgress == downloadProgress){
                    //进度未变化时不刷新
                    return;
                }
                lastProgress = downloadProgress;
                // The list may have shrunk since the index was cached; an index equal to the size
                // is moved to the last entry.
                if(currentIndex == fragment.downloadingVideos.size()){
                    currentIndex-=1;
                }

                if(currentIndex<fragment.downloadingVideos.size()) {
                    // The item is taken out and put back at the same index, so order is unchanged
                    // while its progress is saved to the store.
                    com.bokecc.dance.sdk.DownloadItem item = fragment.downloadingVideos.remove(currentIndex);
                    item.setProgress(fragment.downloadBinder.getProgress());
                    item.setProgressText(fragment.downloadBinder.getProgressText());
                    TransferInfoStore.getInstance().updateDownloadInfo(item);
                    fragment.downloadingVideos.add(currentIndex, item);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.listView.invalidate();
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Takes the first row with the target title; when none matches, the cached title and index
         * stay as they were, so with no earlier match the index remains -1 and no update happens.
         */
        private void findItemIndex(String targetTitle,DownloadingFragment fragment){
            if(fragment == null){
                return;
            }
            for (com.bokecc.dance.sdk.DownloadItem item : fragment.downloadingVideos) {
                if (item.getTitle().equals(targetTitle)) {
                    currentTitle = targetTitle;
                    currentIndex = fragment.downloadingVideos.indexOf(item);
                    break;
                }
            }
        }
    }

    /**
     * Counts selectable parts, a titled row as one and a task as one more, e.g. a row with both
     * counts 2; the selection handlers compare the ticked total with this.
     */
    private int countVideoItems(){
        int videoCount = 0;
        int mp3Count = 0;
        for(int i = 0; i<videoList.size(); i++){
            if(videoList.get(i) != null && !TextUtils.isEmpty(videoList.get(i).getTitle())) {
                videoCount += 1;
            }
            if (videoList.get(i) != null && videoList.get(i).getDownloadTask() != null) {
                mp3Count += 1;
            }
        }
        return videoCount+mp3Count;
    }

    /**
     * The adapter reports a tap on a row's video checkbox; onItemSelected toggles it.
     */
    @Override
    public void onVideoSelect(int position) {
        onItemSelected(position);
    }

    /**
     * The adapter reports a tap on a row's mp3 checkbox; onItemDeselected toggles it.
     */
    @Override
    public void onMp3Select(int position) {
        onItemDeselected(position);
    }

    /**
     * Toggles the video flag of an in-range row and keeps checkedVideos and the counter in step;
     * when all parts are ticked, e.g. 2 of 2, the label switches to the cancel-all text and
     * allSelected is set.
     */
    private void onItemSelected(int position){
        if(videoList != null && videoList.size()-1>=position) {
            if(videoList.get(position) == null){
                return;
            }
            if(videoList.get(position).sortOrder == 0){
                videoList.get(position).sortOrder = 1;
                checkedVideos.add(videoList.get(position));
                selectedVideoCount++;
            }else{
                videoList.get(position).sortOrder = 0;
                checkedVideos.remove(videoList.get(position));
                selectedVideoCount--;
            }
            if(selectedVideoCount + selectedMp3Count == countVideoItems()){
                tvAllSelect.setText("取消全选");
                allSelected = true;
            }else{
                tvAllSelect.setText("全选");
                allSelected = false;
            }
            updateDeleteCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same toggle for the mp3 part; rows without a task are ignored.
     */
    private void onItemDeselected(int position){
        if(videoList != null && videoList.size()-1>=position) {
            if(videoList.get(position) == null || videoList.get(position).getDownloadTask() == null){
                return;
            }
            if(videoList.get(position).getDownloadTask().selectState == 0){
                videoList.get(position).getDownloadTask().selectState = 1;
                checkedMp3Videos.add(videoList.get(position));
                selectedMp3Count++;
            }else{
                videoList.get(position).getDownloadTask().selectState = 0;
                checkedMp3Videos.remove(videoList.get(position));
                selectedMp3Count--;
            }
            if(selectedVideoCount + selectedMp3Count == countVideoItems()){
                tvAllSelect.setText("取消全选");
                allSelected = true;
            }else{
                tvAllSelect.setText("全选");
                allSelected = false;
            }
            updateDeleteCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts the head row through startDownloadService; restartCount grows only when a head row
     * existed.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(!downloadingVideos.isEmpty()) {
                    Log.i("DownloadingFragment", "ErrorCode to restart--->"+restartCount);
                    currentDownloadTitle = downloadingVideos.get(0).getTitle();
                    startDownloadService(downloadingVideos.get(0));
                    restartCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports download start and stop times with the lite flag set to "1"; no callback is
     * attached.
     */
    private void reportDownloadSpeed(String vid,String ishigh,String downloadStart,String downloadStop,String cdn_source){
        HashMapReplaceNull<String, Object> hm = new HashMapReplaceNull<>();
        hm.put("vid",vid);
        hm.put("ishigh",ishigh);
        hm.put("download_start",downloadStart);
        hm.put("download_stop",downloadStop);
        hm.put("cdn_source",cdn_source);
        hm.put("lite", "1");
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().cdn_downdload_speed(hm), null);
    }

    /**
     * Resumes the running download with a usable URL. Without a network nothing happens and the id
     * is not recorded; an empty id is never recorded and so may repeat. A URL containing an IP
     * address or a record older than three days triggers a fresh play URL request; otherwise the
     * service resumes with the stored URL.
     */
    private void retryVideoDownload(com.bokecc.dance.sdk.DownloadItem item){
        if(!NetWorkHelper.isNetworkAvailable(getHostActivity().getApplicationContext())){
            return;
        }
        if (requestedVids.contains(item.getVideoId())) {
            return;
        }
        if (!TextUtils.isEmpty(item.getVideoId())) {
            requestedVids.add(item.getVideoId());
        }
        if(TextFormatUtils.containsIp(item.getVideoUrl()) || isUrlExpired(item.getCreateTime())){
            AppLogger.info("DownloadingFragment","下载地址包含ip地址或者已经大于3天，重新获取地址");
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getNewPlayUrlList(item.getVideoId()), new SimpleResponseCallback<DefinitionModel>() {
                @Override
                public void onSuccess(DefinitionModel rspData, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                    handleNewPlayUrl(rspData);
                }

                @Override
                public void onFailure(String message, int errorCode) throws Exception {
                    // When the new URL cannot be fetched the service resumes with the old one.
                    downloadBinder.resume(false,item.getVideoUrl());
                }

                void handleNewPlayUrl(DefinitionModel definitionModel) throws Exception {
                    // Uses the first standard-definition entry; a missing or empty list falls back
                    // to the old URL.
                    if (definitionModel == null || definitionModel.sd == null || definitionModel.sd.isEmpty()) {
                        downloadBinder.resume(false,item.getVideoUrl());
                        return;
                    }
                    PlayUrl playInfo = definitionModel.sd.get(0);
                    String url = playInfo.download;
                    // A value that is not an http URL is passed through AesCrypto.decryptDefault
                    // before use.
                    if (!TextFormatUtils.isHttpUrl(url)) {
                        url = AesCrypto.decryptDefault(url);
                    }
                    // An unchanged URL returns here without calling resume.
                    if(TextUtils.equals(item.getVideoUrl(), url)){
                        return;
                    }
                    // The new cdn source and URL are saved to the record so later restarts use
                    // them too.
                    item.setUserKey(playInfo.cdn_source);
                    item.setVideoUrl(url);
                    TransferInfoStore.getInstance().updateDownloadInfo(item);
                    if (DeviceInfo.debugMode){
                        ToastUtil.getInstance().showToastSafe(context, playInfo.cdn_source);
                    }
                    downloadBinder.resume(false,url);
                }
            });
        }else{
            AppLogger.info("DownloadingFragment","下载地址不不不包含ip地址");
            downloadBinder.resume(false,item.getVideoUrl());
        }
    }

    /**
     * True only when TimeUtils.daysBetween exceeds 3, so exactly 3 days is not expired; any
     * exception counts as not expired.
     */
    private boolean isUrlExpired(Date create){
        try {
            Date currentDate = new Date();
            long between_days = TimeUtils.daysBetween(currentDate, create);
            if(between_days > 3l) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Sets the shared parameters for every exposure and routes each exposed item to
     * reportExposure.
     */
    private void initExposure(){
        exposureHelper = new ExposureManager();
        exposureHelper.putParam("c_page", pageCode)
                .putParam("c_module",moduleCode)
                .putParam("f_module", fromModule)
                .putParam("refreshno",Integer.toString(refreshNo));
        exposureHelper.setVideoSendListener(exposureItem -> reportExposure(exposureItem));
    }

    /**
     * Only download rows are reported, each with its vid, rank, position, page and uid as set in
     * markQueueItems.
     */
    private void reportExposure(ExposureItem item) {
        if (item instanceof com.bokecc.dance.sdk.DownloadItem) {
            com.bokecc.dance.sdk.DownloadItem video = (com.bokecc.dance.sdk.DownloadItem) item;
            TrackEventBuilder builder = new TrackEventBuilder()
                    .setFModule(fromModule)
                    .setCPage(pageCode)
                    .setCModule(moduleCode)
                    .setRefreshNo(Integer.toString(refreshNo))
                    .setVid(video.getVid())
                    .setShowRank(video.getShowRank())
                    .setPosition(video.getPosition())
                    .setPage(video.getPage())
                    .setUid(video.getUid());
            LogSender.sendExposure(builder);
        }
    }

    /**
     * listChange is true for the first exposure pass after loading and false when scrolling stops.
     */
    private void triggerExposure(List<? extends ExposureItem> removes, boolean listChange){
        if(exposureHelper != null){
            exposureHelper.exposeListView(listView,removes,listChange,false);
        }
    }

    //加载秀舞排行
    private void loadVideoRank(){
        // Fills the rank texts only for a positive parsed rank; otherwise the header keeps its
        // default texts, and failures are ignored.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getVideoRank(), new SimpleResponseCallback<VideoRankModel>() {
            @Override
            public void onSuccess(@Nullable VideoRankModel response, ResponseCallback.ResponseInfo info) throws Exception {
                handleVideoRank(response);
            }

            @Override
            public void onFailure(@Nullable String msg, int errorCode) throws Exception {

            }

            void handleVideoRank(@Nullable VideoRankModel response) throws Exception {
                if (response != null) {
                    String rankNum = response.getRank();
                    int rank = TextFormatUtils.parseIntSafe(rankNum);
                    if(rank > 0) {
                        if (tvRankCity != null) {
                            tvRankCity.setText(response.getRegion() + "秀舞排行榜");
                        }
                        if (tvRankNum != null) {
                            tvRankNum.setText("您是第" + rank + "名" + " >");
                        }
                    }
                }
            }
        });
    }

    /**
     * type -1 stops the player and clears its title and folder, 0 pauses, any other value plays.
     * An empty title returns at once, which is why stop calls pass the placeholder "stop". Playing
     * a new title builds a looping player, or resets the existing one, from folder plus title plus
     * ".mp3", e.g. title "abc" with no folder reads download folder plus "/abc.mp3", and prepares
     * it synchronously; the same title simply resumes.
     */
    public void controlMp3Playback(String title, int type, String Dir) {
        Log.i("DownloadingFragment","title----"+title+"---type---"+type);
        if(TextUtils.isEmpty(title)){
            return;
        }
        try {
            if(type == -1) {
                if (MediaPlayer != null) {
                    MediaPlayer.stop();
                    MediaPlayer = null;
                    mp3title = null;
                    mp3Dir = null;
                }
            }else if(type == 0){
                if(MediaPlayer !=  null){
                    MediaPlayer.pause();
                }
            }else{
                try {
                    // No current title means no player yet, so one is created.
                    if (TextUtils.isEmpty(mp3title)) {
                        showVolumeHint();
                        mp3title = title;
                        mp3Dir = Dir;
                        MediaPlayer = new MediaPlayer();
                        MediaPlayer.setLooping(true);
                        if(!TextUtils.isEmpty(Dir)){
                            MediaPlayer.setDataSource(Dir + "/" + title + ".mp3");
                        }else{
                            MediaPlayer.setDataSource(FileUtils2.getDownloadDir() + "/" + title + ".mp3");
                        }
                        MediaPlayer.prepare();
                    } else if (mp3title.equals(title)) {
                        if(MediaPlayer != null) {
                            MediaPlayer.start();
                        }
                    } else {
                        // A different title reuses the existing player after reset rather than
                        // creating another.
                        if (MediaPlayer != null) {
                            showVolumeHint();
                            mp3title = title;
                            mp3Dir = Dir;
                            MediaPlayer.reset();
                            if(!TextUtils.isEmpty(Dir)){
                                MediaPlayer.setDataSource(Dir + "/" + title + ".mp3");
                            }else{
                                MediaPlayer.setDataSource(FileUtils2.getDownloadDir() + "/" + title + ".mp3");
                            }
                            MediaPlayer.prepare();
                        }
                    }
                    if (MediaPlayer != null) {
                        MediaPlayer.start();
                    }
                } catch (Exception e) {
                }
            }
            // Redraws so the adapter's playing indicator follows the new state, even when playback
            // failed silently.
            try {
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the music stream is at volume 0, a hint toast appears one second later.
     */
    private void showVolumeHint() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currentVolume == 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(context, "调大音量才能听到声音哦~");
                }
            },1000);
        }
    }

    /**
     * Stops playback one second after a StopMusicEvent and clears the adapter's playing marker;
     * the player is checked only when the event arrives.
     */
    private void stopMusicDelayed(){
        try {
            if(MediaPlayer != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlMp3Playback("stop", -1, null);
                        MediaPlayer = null;
                        if (adapter != null) {
                            adapter.resetPlayingPosition();
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            listView.invalidate();
                        }
                    }
                }, 1000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses PowerManager.isScreenOn; any failure counts as screen off.
     */
    private boolean isScreenOn3(){
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Music is stopped only when the app has left the foreground while the screen is still on;
     * with the screen off it keeps playing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!AppUtils.isAppInForeground() && isScreenOn3()){
            controlMp3Playback(mp3title, -1, null);
        }
    }
}
